/*
 * Contract each node in the file tree fulfils for HTreeModel: navigation by index or name, display
 * data such as icons, tool tip and popup menu, and file-system actions. acceptCopy and acceptMove
 * return a TransferOptions status, of which the model treats only TRANSFER_OK as success.
 */
package de.solvelin.yaiv.dndtree;

import java.awt.Component;
import java.io.File;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

public interface HTreeNode{
  int acceptCopy(HTreeNode src, TransferOptions opts);
  int acceptMove(HTreeNode src, TransferOptions opts);
  HTreeNode findChild(String name);
  HTreeNode getChild(int index);
  HTreeNode getChild(String toString);
  HTreeNode getParent();
  
  TreePath getTreePath();
  
  String getToolTipText();
  
  ImageIcon getIcon();
  ImageIcon getOpenIcon();
  
  File getFile();
  String getMimeType();
  int getChildCount();
  int getIndexOfChild(HTreeNode c);
  JPopupMenu getPopupMenu(Component src);
  String getURLString();
  boolean isLeaf();
  void addChildToModel(HTreeNode child);
  void removeChildFromModel(HTreeNode child);
  boolean isWritable();
  void purge();
  List buildPath();
  boolean deleteYourself();
}
