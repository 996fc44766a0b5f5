package de.solvelin.yaiv.dndtree;

/**
 * Solves transfer problems when transfering an item in a HTreeModel from 
 * one position to another.
 */
public class TransferOptions
{
   /**
    * should be the return value of fileConflict and directoryConflict
    */
   public static final int TRANSFER_OK = 1;
   /**
    * should be the return value of fileConflict and directoryConflict
    * this solution indicates, that the transfer should be cancelled
    */
   public static final int TRANSFER_CANCEL = 2;
   /**
    * should be the return value of fileConflict and directoryConflict
    * this solution indicates, that the item should be skipped from the
    * transfer
    */
   public static final int TRANSFER_SKIPPED = 4;
   /**
    * should be the return value of fileConflict and directoryConflict
    * this solution indicates, that the item can not be transferred
    * and the transfer should be cancelled
    */
   public static final int TRANSFER_IMPOSSIBLE = 8;
   /**
    * action about transferring a directory.
    *
    */
   public static final int CANCEL    =  2;
   /**
    * action about transferring a directory.
    *
    */
   public static final int SKIP      =  4;
   /**
    * action about transferring a directory.
    *
    */
   public static final int RENAME    =  8;
   /**
    * action about transferring a directory.
    *
    */
   public static final int OVERWRITE = 16;
   /**
    * action about transferring a directory.
    *
    */
   public static final int MERGE     = 32;

   /**
    * what to do if a directory would overwrite a file.
    */
   protected int standardDirAnswer = 0;
   /**
    * what to do if a file would overwrite.
    */
   protected int standardFileAnswer = 0;
   /**
    * what to do if an item disappears inadvertantly.
    */
   protected int standardDelAnswer = 0;
   /**
    * what to do if an item could not be written.
    */
   protected int standardNoWriteAnswer = 0;

   /**
    * clears any stored transation information
    */
   public void clearTransactionInfo()
   {
   }

   /**
    * gets a rename suggestion for an item to rename, so it does not 
    * overwrite  an item which has just been written into the 
    * parent item.
    */
   public String getRenameSuggestion(HTreeNode item, HTreeNode newParent)
   {
      // This default never has a suggestion. It returns null, matching hasRenameSuggestion
      // returning false.
      System.err.println(new StringBuffer("no rename suggestion for putting ").append(item).append(" into ").append(newParent).toString());
      return null;
   }

   /**
    * tells whether a rename suggestion is available for putting the
    * item into the parent item.
    */
   public boolean hasRenameSuggestion(HTreeNode item, HTreeNode newParent)
   {
      return false;
   }

   /**
    * sets what to do when deleting an item fails inexplicably.
    *
    */
   public void setDelAnswer(int answer)
   {
      // Stored as given, with no range check. Every answer starts at 0, which matches no constant.
      standardDelAnswer = answer;
   }

   /**
    * sets what is to done when a directory would overwrite 
    * a file unconditionally for all files.
    *
    */
   public void setDirAnswer(int answer)
   {
      standardDirAnswer = answer;
   }

   /**
    * sets what is to done when a file would overwrite
    * another file unconditionally for all files.
    *
    */
   public void setFileAnswer(int answer)
   {
      standardFileAnswer = answer;
   }

   /**
    * sets what to do when writing an item to the target fails.
    *
    */
   public void setNoWriteAnswer(int answer)
   {
      standardNoWriteAnswer = answer;
   }

   /**
    * presents a solution to the transaction if writing an item fails.
    * If not overridden this item will present the solution of cancelling
    * the transfer operation
    */
   public int solveCanNotWriteConflict(HTreeNode item, HTreeNode newParent)
   {
      System.err.println(new StringBuffer("no WriteFailure solution for putting ").append(item).append(" into ").append(newParent).toString());
      // TRANSFER_CANCEL and CANCEL share the value 2, so this reads as a cancel in both sets of
      // constants.
      return TRANSFER_CANCEL;
   }

   /**
    * presents a solution to the transaction if trying to delete an item.
    * If not overridden this item will present the solution of cancelling
    * the transfer operation
    */
   public int solveDeleteConflict(HTreeNode item)
   {
      System.err.println(new StringBuffer("no delete failure solution for ").append(item).toString());
      // Same value 2 as CANCEL, so callers checking either constant see a cancel.
      return TRANSFER_CANCEL;
   }

   /**
    * presents a solution to the transaction, if the target folder
    * already contains a folder where the item should be moved into
    * If not overridden this item will present the solution of
    * doing a unconditional merge.
    */
   public int solveDirConflict(HTreeNode item, HTreeNode newParent)
   {
      System.err.println(new StringBuffer("no dirConflict solution for putting ").append(item).append(" into ").append(newParent).toString());
      // MERGE (32) matches none of the TRANSFER_ constants. Callers must test it against the
      // action constants.
      return MERGE;
   }

   /**
    * presents a solution to the transaction, if the target folder
    * already contains a file where the item should be copied into
    * If not overridden this item will present the solution of
    * skipping the item and carry to the next item.
    */
   public int solveFileConflict(HTreeNode item, HTreeNode newParent)
   {
      System.err.println(new StringBuffer("no fileConflict solution for putting ").append(item).append(" into ").append(newParent).toString());
      // SKIP and TRANSFER_SKIPPED share 4. Likewise RENAME and TRANSFER_IMPOSSIBLE share 8, so a
      // result cannot tell those apart.
      return SKIP;
   }
}
