/*
 * Holds one page of an info tree, a URL plus a title used as its label, with children kept in a
 * list and a name-to-position map keyed by each child's toString. The node is a leaf until its
 * first child is added. Adding fires no model event, while removal does.
 */
package de.solvelin.yaiv.dndtree;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

public class HInfoNode extends HDefaultTreeNode 
  implements PanelProducer {

  protected String url = null;
  protected String title = null;
  protected List children = null;
  protected Map indices = null;

  public HInfoNode ( HTreeNode parent, HTreeModel model,
                     String url, String title ) {
    super(parent, model);
    this.url = url;
    this.title = title;
  }

  /**
   * Both containers are created on the first add; a later child with the same name takes over the
   * map entry of the earlier one.
   */
  public void addChildToModel (  HTreeNode child ) {
    if (children == null) {
      children = new ArrayList();
      indices = new HashMap();
    }
    children.add(child);
    indices.put(child.toString(), new Integer(children.size()-1));
  }

  public Component createComponent (  ) {
    System.out.println(this + ".getPanel()");
    return StaticTools.createComponent(getURLString(), getMimeType());
  }

  public HTreeNode getChild ( int index ) {
    return (HTreeNode) children.get(index);
  }

  public HTreeNode getChild (  String name ) {
    Integer i = (Integer) indices.get(name);
    if (i != null) {
      return (HTreeNode) children.get(i.intValue());
    }
    return null;
  }

  public int getChildCount (  ) {
    if (children == null) {
      return 0;
    }
    return children.size();
  }

  public ImageIcon getIcon (  ) {
    return TypeMap.getInstance().getIcon("folder/infonode");
  }

  public String getMimeType (  ) {
    return "text/html";
  }

  public ImageIcon getOpenIcon (  ) {
    return TypeMap.getInstance().getIcon("folder/infonode");
  }

  public String getURLString (  ) {
    return url;
  }

  public boolean isLeaf (  ) {
    if (children == null) {
      return true;
    }
    return false;
  }

  /**
   * Every child after the removed one is reindexed, e.g. removing B from A, B, C moves C from 2 to
   * 1, and the event names the old position 1.
   */
  public void removeChildFromModel (  HTreeNode child ) {
    int ind[] = new int[1];
    Integer i = (Integer) indices.get(child.toString());
    ind[0] = i.intValue();
    Object obj[] = new Object[1];
    obj[0] = child;

    children.remove(ind[0]);
    indices.remove(child.toString());
    for (int j = ind[0]; j < children.size(); j++) {
      indices.put(children.get(j).toString(), new Integer(j));
    }
    model.fireNodesRemoved(model.getTreePath(this), ind, obj);
  }

  public String toString() {
    return title;
  }
}
