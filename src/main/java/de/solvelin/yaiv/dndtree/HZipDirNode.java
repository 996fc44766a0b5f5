/*
 * Directory entry of a zip archive shown as a tree node, keeping its children in insertion order
 * plus a name-to-position map for fast lookup by name.
 */
package de.solvelin.yaiv.dndtree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;

/**
 * directory inside a zip archive in the filetree
 */
public class HZipDirNode extends HZipElementNode {
  /**
   * A child's position is its index in this list; tree events and getChild(int) rely on it.
   */
  List children = new ArrayList();
  /**
   * Maps a child's toString to its position in children; a repeated name overwrites the entry, so
   * lookups find the last child added under that name.
   */
  Map indices = new HashMap();

  public HZipDirNode(HTreeNode parent, HTreeModel model, HZipFileNode file,
                     ZipEntry entry, String alternateName) {
    super(parent, model, file, entry);
    // Replaces the name the superclass derived from the entry.
    if(alternateName!=null)name = alternateName;
  }

  public void addChildToModel(HTreeNode child) {
    children.add(child);
    indices.put(child.toString(), new Integer(children.size() - 1));
    // Fired after both structures are updated, because fireNodesInserted looks the new child's
    // index up again through getIndexOfChild.
    model.fireNodesInserted(model.getTreePath(this), new Object[] {child});
  }

  public HTreeNode getChild(int index) {
    return (HTreeNode)children.get(index);
  }

  public HTreeNode getChild(String name) {
    Integer idx = (Integer)indices.get(name);
    if (idx != null) {
      return (HTreeNode)children.get(idx);
    } else return null;
  }

  public int getChildCount() {
    return children.size();
  }

  public int getIndexOfChild(HTreeNode child) {
    Integer i = (Integer)indices.get(child.toString());
    if(i==null) return -1;
    else return i.intValue();
  }

  public String getMimeType(){
    return "application/ziparchive";
  }

  public boolean isLeaf(){return false;}
  
}
