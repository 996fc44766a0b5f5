/*
 * Remembers visited web addresses as a tree whose nodes are created on demand, one path segment at
 * a time, as findChild is asked for URLs below an existing node. Children sit in a list plus a
 * name-to-position map keyed by their display name; each add and removal fires the matching model
 * event, and a node is a leaf until it gets its first child. The MIME type is guessed lazily from
 * the URL, and equality and hashing follow the URL. Deleting only removes nodes from the tree.
 */
package de.solvelin.yaiv.dndtree;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class HTTPTreeNode extends HDefaultTreeNode
  implements PanelProducer {

  public HTTPTreeNode ( HTreeNode parent, HTreeModel model,
                        URL url ) {
    super(parent, model);
    this.url = url;
  }

  public void addChildToModel (  HTreeNode child ) {
    if (children == null) {
      children = new ArrayList();
      indices = new HashMap();
    }
    children.add(child);
    indices.put(child.toString(), new Integer(children.size() - 1));
    Object newChild[] = { child };
    model.fireNodesInserted(model.getTreePath(this), newChild);
  }

  public Component createComponent (  ) {
    return StaticTools.createComponent(getURLString(), getMimeType());
  }

  /**
   * Each child removes itself through removeChildFromModel, so the first child is a different one
   * every round; if one refuses, the children deleted so far stay gone and false is returned.
   */
  public boolean deleteYourself (  ) {
    while (getChildCount() > 0) {
      HTreeNode child = getChild(0);
      boolean deletable = child.deleteYourself();
      if (! deletable) {
        // i give up now.
        return false;
      }
    }
    parent.removeChildFromModel (this);
    return true;
  }

  public boolean equals (  Object other ) {
    if (! (other instanceof HTTPTreeNode)) {
      return false;
    }
    HTTPTreeNode ot = (HTTPTreeNode) other;
    return url.equals(ot.url);
  }

  /**
   * A URL equal to this one, with or without a trailing slash, is this node. For a URL below it,
   * an existing child that matches or is a folder containing it takes over; otherwise the next
   * segment becomes a new child. E.g. from base/ a search for base/b/c.html creates base/b/, which
   * then creates base/b/c.html and returns it.
   */
  public HTreeNode findChild (  String findURL ) {
    String myURL = getURLString();
    if (findURL.equals(myURL)
        || findURL.equals(myURL + '/')) {
      return this;
    }
    if (findURL.startsWith(myURL)) {
      for (int i = 0; i < getChildCount(); i++) {
        HTreeNode subNode = getChild(i);
        String url = subNode.getURLString();
        if (findURL.equals(url)
            || findURL.equals(url + '/')) {
          return subNode;
        }
        // The first folder whose URL prefixes the target gets the search, and its result, even
        // null, is returned.
        if (url.endsWith("/") && findURL.startsWith(url)) { // only folders hold more
          return subNode.findChild(findURL);
        }
      }
      // create the next path level as a new child node
      String sequel = findURL.substring(myURL.length());
      int slashIndex = sequel.indexOf('/');
      if (slashIndex != -1) {
        sequel = sequel.substring(0, slashIndex + 1);
      }
      try {
        URL childURL = new URL(myURL + sequel);
        HTTPTreeNode child = new HTTPTreeNode(this, model, childURL);
        addChildToModel(child);
        return child.findChild(findURL);
      }
      catch (MalformedURLException ex ) {
        System.err.println(ex);
        ex.printStackTrace();
      }
    }
    return null;
  }

  /**
   * No children or an index out of range gives null rather than an exception.
   */
  public HTreeNode getChild ( int index ) {
    if (children == null || children.size() <= index) {
      return null;
    }
    return (HTreeNode) children.get(index);
  }

  public int getChildCount (  ) {
    if (children != null) {
      return children.size();
    }
    return 0;
  }

  public int getIndexOfChild ( HTreeNode child ) {
    if (children == null) return -1;
    Integer i = (Integer) indices.get(child.toString());
    if (i == null) return -1;
    return i.intValue();
  }

  public String getMimeType () {
    if (mime == null) {
      // A trailing slash is taken as a directory page; otherwise the fragment and then the query
      // are cut off before guessing, so x.png?s=1#t is judged as x.png.
      if (url.toString().endsWith("/")) {
        mime = "text/html";
      }
      else {
        String str = url.toString();
        int i = str.indexOf('#');
        if (i != -1) {
          str = str.substring(0, i);
        }
        i = str.indexOf('?');
        if (i != -1) {
          str = str.substring(0, i);
        }
        mime = TypeMap.getInstance().guessMimeType(str);
      }
    }
    return mime;
  }

  public ImageIcon getOpenIcon (  ) {
    return getIcon();
  }

  public JPopupMenu getPopupMenu (  final Component parentComponent ) {
    JPopupMenu popup = new JPopupMenu();
    JMenuItem item = new JMenuItem("forget");
    item.addActionListener(new ActionListener () {
        public void actionPerformed (  ActionEvent e ) {
          deleteYourself();
        }
      });
    popup.add(item);
    return popup;
  }

  public String getURLString (  ) {
    return url.toString();
  }

  public int hashCode (  ) {
    return url.hashCode();
  }

  public boolean isLeaf (  ) {
    if (children == null) {
      return true;
    }
    return false;
  }

  public boolean isWritable (  ) {
    return false;
  }

  public void removeChildFromModel (  HTreeNode child ) {
    int ind[] = new int[1];
    Integer i = (Integer) indices.get(child.toString());
    ind[0] = i.intValue();
    Object obj[] = { child };

    children.remove(ind[0]);
    indices.remove(child.toString());
    for (int j = ind[0]; j < children.size(); j++) {
      indices.put(children.get(j).toString(), new Integer(j));
    }
    model.fireNodesRemoved(model.getTreePath(this), ind, obj);
  }

  /**
   * Nodes below another HTTP node show only their last path segment, keeping a folder's trailing
   * slash, e.g. base/b/ shows as b/.
   */
  public String toString() {
    // if the parent is no HTTP node, show the whole URL
    if (!(parent instanceof HTTPTreeNode)) {
      return url.toString();
    }

    // else: show only the last path element
    String s = url.toString();
    boolean needsSlash = false;
    if (s.endsWith("/")) {
      s = s.substring(0, s.length() - 1);
      needsSlash = true;
    }
    int index = s.lastIndexOf('/');
    if (index != -1) {
      s = s.substring(index + 1);
    }
    if (needsSlash) {
      s = s + '/';
    }
    return s;
  }

  URL url = null;
  List children = null;
  Map indices = null;
  boolean wasLoaded = false;
  String mime = null;

}
