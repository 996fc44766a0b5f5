/*
 * A directory node like HDirNode in every other respect, but reporting the fixed type
 * "folder/home".
 */
package de.solvelin.yaiv.dndtree;

import java.io.File;

public class HHomeDirNode extends HDirNode {

  public HHomeDirNode (  HTreeNode parent,  HTreeModel model,  File file ) {
    super(parent, model, file);
  }

  public String getMimeType () {
    return "folder/home";
  }

}
