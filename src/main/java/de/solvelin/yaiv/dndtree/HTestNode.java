/*
 * Makes a sample tree node for testing: given a real file it reports the type folder/test and
 * holds five leaf children labelled 0 to 4. Each child has no file, reports text/html and takes
 * its parent's URL plus #label as its own. The label doubles as the child's index and is added to
 * the parent's hash.
 */
package de.solvelin.yaiv.dndtree;

import java.io.File;

public class HTestNode extends HFileNode {

  public HTestNode ( HTreeNode parent, HTreeModel model, File file){
    super(parent, model, file);
    // A null file yields a leaf with no children, since elements is then never created.
    if (file != null) {
      elements = new HTestNode[5];
      for (int i = 0; i < elements.length; i++) {
        elements[i] = new HTestNode(this,model,i);
      }
    }
  }

  private HTestNode ( HTreeNode parent, HTreeModel model, int index){
    super(parent, model, null);
    label = index;
  }

  public HTreeNode getChild ( int index ) {
    return elements[index];
  }

  public int getChildCount (  ) {
    return file == null? 0 :elements.length;
  }

  public int getIndexOfChild ( HTreeNode child ) {
    return ((HTestNode)child).label;
  }

  public String getMimeType () {
    return file == null? "text/html" : "folder/test";
  }

  public String getToolTipText () {
    return null;
  }

  public String getURLString () {
    if (file != null) {
      return super.getURLString();
    }
    return parent.getURLString()+"#"+label;
  }

  public int hashCode() {
    if (file != null)
      { return file.hashCode(); }
    else {
      return parent.hashCode() + label;
    }
  }

  public boolean isLeaf () {
    return file == null;
  }

  public boolean isWritable () {
    return false;
  }

  public String toString() {
    if (file != null) {
      return file.getName();
    }
    return "TEST "+label;
  }

  HTestNode[] elements = null;
  int label = 0;
}
