/*
 * Acts as the invisible top of the tree, holding the top-level nodes in a list with a
 * name-to-position map keyed by toString. It refuses copies, moves and deletion and reports the
 * fixed URL about:root. Searches by URL visit the children class by class in a priority order that
 * priorize extends, and adding or removing a child fires the matching model event.
 */
package de.solvelin.yaiv.dndtree;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

public class HRootTreeNode implements HTreeNode {

  public HRootTreeNode (  HTreeModel model ) {
    this.model = model;
    // HTreeNode matches every child, so the final pass of findChild covers whatever the
    // prioritized classes left out.
    searchorder.add(HTreeNode.class);
  }

  private ArrayList al = new ArrayList();

  private HashMap indices = new HashMap();

  public int acceptCopy (  HTreeNode source,  TransferOptions opts ) {
    return TransferOptions.TRANSFER_IMPOSSIBLE;
  }

  public int acceptMove (  HTreeNode source,  TransferOptions opts ) {
    return TransferOptions.TRANSFER_IMPOSSIBLE;
  }

  /**
   * The insertion event carries the root path and the new node but no index.
   */
  public void add (  HTreeNode node ) {
    al.add(node);
    indices.put(node.toString(), new Integer(al.size() - 1));
    TreePath tp = new TreePath(this);
    Object newChild[] = {node};
    model.fireNodesInserted(tp, newChild);
  }

  public void addChildToModel (  HTreeNode child ) {
    add (child);
  }

  public List buildPath () {
    List al = new ArrayList();
    al.add(this);
    return al;
  }

  public boolean deleteYourself (  ) {
    return false;
  }

  /**
   * searchorder is walked from its end, so classes given to priorize later are tried first; e.g.
   * after priorize(HTTPTreeNode.class) the HTTP children are searched before the rest. nodesDone
   * keeps a child matched by an earlier class from being searched twice. An exact URL match wins
   * at once; otherwise the first non-null result of a child's own search is returned.
   */
  public HTreeNode findChild (  String findURL ) {
    HTreeNode found = null;
    Set nodesDone = new HashSet();
    // the most recently priorized classes are searched first
    for (int c = searchorder.size()-1; c >= 0; c--) {
      Class cls = (Class) searchorder.get(c);
      for (int i = 0; i < getChildCount(); i++) {
        HTreeNode subNode = getChild(i);
        if (cls.isInstance(subNode) && ! nodesDone.contains(subNode)) {
          nodesDone.add(subNode);
          if (findURL.equals(subNode.getURLString())) {
            return subNode;
          }
          else if ((subNode instanceof HFSNode)
                   && (((HFSNode) subNode).children == null)) {
            if (findURL.startsWith(subNode.getURLString())) {
              found = subNode.findChild(findURL);
            }
          }
          else {
            found = subNode.findChild(findURL);
          }

          if (found != null) {
            return found;
          }
        }
      }
    }
    return null;
  }

  public HTreeNode getChild ( int index ) {
    return (HTreeNode) al.get(index);
  }

  public HTreeNode getChild (  String name ) {
    Integer i = (Integer) indices.get(name);
    if (i != null) {
      return (HTreeNode) al.get(i.intValue());
    }
    return null;
  }

  public int getChildCount (  ) {
    return al.size();
  }

  public File getFile () {
    return null;
  }

  public ImageIcon getIcon (  ) {
    return null;
  }

  public int getIndexOfChild ( HTreeNode child ) {
    Integer i = (Integer) indices.get(child.toString());
    // Unlike the lookup by name, an unknown child is an error here.
    if (i == null) throw new RuntimeException("unknown child " + child + " in root node " + this);
    return i.intValue();
  }

  public String getMimeType () {
    return "folder/none";
  }

  public ImageIcon getOpenIcon (  ) {
    return null;
  }

  public HTreeNode getParent () {
    return null;
  }

  public JPopupMenu getPopupMenu (  Component parent ) {
    return null;
  }

  public String getToolTipText (  ) {
    return null;
  }

  public TreePath getTreePath (  ) {
    return new TreePath (this);
  }

  public String getURLString (  ) {
    return "about:root";
  }

  public boolean isLeaf (  ) {
    return false;
  }

  public boolean isWritable (  ) {
    return false;
  }

  public void priorize (  Class cls ) {
    searchorder.add(cls);
  }

  /**
   * When there are children, each is purged and then the list and map are dropped; after that the
   * root can no longer hold or look up children.
   */
  public void purge (  ) {
    if (al != null && al.size() > 0) {
      Iterator it = al.iterator();
      while (it.hasNext()) {
        HTreeNode node = (HTreeNode) it.next();
        node.purge();
      }
      al.clear();
      al = null;
      indices.clear();
      indices = null;
    }
  }

  /**
   * The child must be present; every child after it moves down one position in the map, and the
   * event gives its old index.
   */
  public void removeChildFromModel (  HTreeNode child ) {
    int ind[] = new int[1];
    Integer i = (Integer) indices.get(child.toString());
    ind[0] = i.intValue();
    Object obj[] = new Object[1];
    obj[0] = child;

    al.remove(ind[0]);
    indices.remove(child.toString());
    for (int j = ind[0]; j < al.size(); j++) {
      indices.put(al.get(j).toString(), new Integer(j));
    }
    model.fireNodesRemoved(model.getTreePath(this), ind, obj);
  }

  public String toString () {
    return "ROOT";
  }

  List searchorder = new ArrayList();
  HTreeModel model = null;

}
