package de.solvelin.yaiv.dndtree;

import java.util.EventListener;

/**
 * interface for any listener waiting for new items in the tree
 */

public interface NewTreeItemListener extends EventListener
{
   /**
    * Receives each node newly added to the tree.
    */
   public void newTreeItem(HTreeNode node);
}
