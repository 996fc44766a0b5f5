package de.solvelin.yaiv.dndtree;

import java.util.EventListener;

/**
 * listens to the transfer conflicts in a drag&drop operation
 */

public interface TransferConflictListener extends EventListener
{
   public TransferOptions getDefaultOptions();
   /**
    * Both conflict callbacks should return one of the TransferOptions TRANSFER_ constants.
    */
   public int directoryConflict(HTreeNode item, HTreeNode newParent, TransferOptions options);
   public int fileConflict(HTreeNode item, HTreeNode newParent, TransferOptions options);
}
