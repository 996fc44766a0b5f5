/*
 * Tree node for one entry inside a zip archive, which derives a display name from the entry path
 * and builds a jar: URL by chaining names up to the archive node. That URL drives both the cached
 * mime type guess and the viewer component.
 */
package de.solvelin.yaiv.dndtree;

import java.awt.Component;
import java.util.zip.ZipEntry;

public class HZipElementNode extends HDefaultTreeNode implements PanelProducer {
  HZipFileNode fileNode=null;
  ZipEntry entry = null;
  String name = null;
  String mime = null;

  public HZipElementNode(HTreeNode parent, HTreeModel model, HZipFileNode fileNode, ZipEntry entry) {
    super(parent, model);
    this.entry = entry;
    this.fileNode = fileNode;
    if(entry!=null){
      // Direct children of the archive node keep the full entry name; deeper nodes keep only the
      // last path segment. Example: entry a/b/ gives nm a/b, slashIdx 1 and name b/, the trailing
      // slash kept so child names can be appended directly.
      if(parent==null || parent instanceof HZipFileNode) name = entry.getName();
      else {
        String nm = entry.getName();
        if(nm.endsWith("/"))nm = nm.substring(0,nm.length()-1);
        int slashIdx = nm.lastIndexOf('/');
        if(slashIdx!=-1)name = entry.getName().substring(slashIdx+1);
        else name = entry.getName();
      }
    }
  }

  public Component createComponent(){
    return StaticTools.createComponent(getURLString(),getMimeType());
  }

  /**
   * Nodes with entries compare by ZipEntry; nodes without one compare by parent and name, matching
   * hashCode below.
   */
  public boolean equals(Object o){
    if(o==null) return false;
    else if(o instanceof HZipElementNode){
      HZipElementNode en = (HZipElementNode)o;
      if(entry==null && en.entry==null){
        if(parent.equals(en.parent) && name.equals(en.name)) return true;
        else return false;
      } else if (entry!=null && en.entry!=null) return entry.equals(en.entry);
      else return false;
    }
    else return false;
  }

  public String getMimeType(){
    // Guessed once from the URL and cached for later calls.
    if(mime==null){
      mime = TypeMap.getInstance().guessMimeType(getURLString());
    }
    return mime;
  }

  public String getToolTipText() {
    if (entry != null) {
      String tip = "";
      // ZipEntry reports -1 for an unknown size or time, so those parts are left out of the tip.
      long size = entry.getSize();
      if (size >= 0) tip += HFileNode.sizeString(size) + " ";
      long time = entry.getTime();
      if (time != -1) tip += HFileNode.dateString(time);
      return tip;
    } else return null;
  }

  public String getURLString(){
    // Example: name b/ under the archive node gives jar:<archive URL>!/b/, and its child c then
    // gets jar:<archive URL>!/b/c.
    if(parent==fileNode) return "jar:" + fileNode.getURLString() + "!/"+name;
    else return parent.getURLString()+name;
  }
  
  public int hashCode(){
    if(entry!=null)return entry.hashCode();
    else return name.hashCode();
  }

  public boolean isLeaf(){return true;}

  public String toString(){
    return name;
  }
}
