/*
 * Swing tree model over HTreeNode objects that also changes the file system: copy, move, delete
 * and in-place rename are carried out through the nodes and reported back to the views. Structural
 * queries such as getChild, getChildCount and isLeaf are passed straight to the nodes. Node code
 * calls the fire methods after it has changed its children, and those methods turn the change into
 * TreeModelEvents for each registered TreeModelListener. One EventListenerList holds both the tree
 * listeners and the NewTreeItemListeners. One TransferOptions object is shared by all transfers
 * and cleared before each operation.
 */
package de.solvelin.yaiv.dndtree;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree model for the file tree; performs copy, move, delete and rename
 * on the file system and notifies the registered listeners.
 */
public class HTreeModel implements TreeModel {
  /**
   * Holds TreeModelListener and NewTreeItemListener entries side by side; getListenerList returns
   * them as flat [class, listener] pairs, which is why the fire loops step by two and compare the
   * class slot.
   */
  EventListenerList listeners = new EventListenerList();
  /**
   * Created in the constructor with a back reference to this model, so it is set for the model's
   * whole life; getRoot returns it.
   */
  HRootTreeNode root = null;
  private boolean replaceDir = false;
  /**
   * Created lazily by getTransferOptions and reused for every later transfer.
   */
  TransferOptions trans = null;

  public HTreeModel() {
    root = new HRootTreeNode(this);
  }

  public void add(HTreeNode node) {
    root.add(node);
  }

  public void addNewTreeItemListener(NewTreeItemListener l) {
    listeners.add(de.solvelin.yaiv.dndtree.NewTreeItemListener.class, l);
  }

  public void addTreeModelListener(TreeModelListener l) {
    listeners.add(javax.swing.event.TreeModelListener.class, l);
  }

  /**
   * The dialog from createDialog is modal, so this call blocks until the user closes it; the
   * chosen option is only printed, not returned.
   */
  public void errorDialog(String message) {
    JOptionPane op = new JOptionPane(message,
        JOptionPane.ERROR_MESSAGE,
        JOptionPane.OK_CANCEL_OPTION);
    JDialog dialog = op.createDialog(null, "Error");
    dialog.show();
    System.out.println("dialog answer: " + op.getValue());
  }

  /**
   * Reports a node that already sits in its parent: first a nodesInserted event on the parent's
   * path, then a direct newTreeItem call to each NewTreeItemListener. The node needs a parent,
   * because the event path is built from it.
   */
  public void fireNewTreeItem(HTreeNode n) {
    Object[] obj = new Object[] {
      n
    };
    fireNodesInserted(getTreePath(n.getParent()), obj);

    System.out.println("model: fireNewItem " + n);

    EventListenerList list = listeners;
    int count =
        list.getListenerCount(de.
        solvelin.yaiv.dndtree.NewTreeItemListener.class);
    // With no NewTreeItemListener registered, only the tree event above has been sent.
    if (count == 0)
      return;
    NewTreeItemListener them;
    Object[] interested = listeners.getListenerList();
    for (int i = 0; i < interested.length; i += 2) {
      if (interested[i] ==
          de.solvelin.yaiv.dndtree.NewTreeItemListener.class) {
        them = (NewTreeItemListener)interested[i + 1];
        them.newTreeItem(n);
      }
    }
  }

  /**
   * Each child must already be present under the last component of q, because its index is looked
   * up there.
   */
  public void fireNodesChanged(TreePath q, Object[] children) {
    EventListenerList list = listeners;
    int count =
        list.getListenerCount(javax.swing.event.TreeModelListener.class);
    // Skips the index lookups and event creation when nobody listens.
    if (count == 0)
      return;

    int[] indices = new int[children.length];

    Object last = q.getLastPathComponent();
    for (int i = 0; i < children.length; i++) {
      indices[i] = getIndexOfChild(last, children[i]);
    }
    TreeModelEvent e = new TreeModelEvent(this, //source
        q, //path to parent
        indices, children);
    TreeModelListener them;
    Object[] interested = listeners.getListenerList();
    for (int i = 0; i < interested.length; i += 2) {
      if (interested[i] ==
          javax.swing.event.TreeModelListener.class) {
        them = (TreeModelListener)interested[i + 1];
        them.treeNodesChanged(e);
      }
    }
  }

  /**
   * Call only after the children have been added to the node at the end of q, since their indices
   * are read back from it; a child appended as third entry is sent with index 2.
   */
  public void fireNodesInserted(TreePath q, Object[] children) {
    EventListenerList list = listeners;
    int count =
        list.getListenerCount(javax.swing.event.TreeModelListener.class);
    if (count == 0) {
      return;
    }

    int[] indices = new int[children.length];
    Object last = q.getLastPathComponent();
    for (int i = 0; i < children.length; i++) {
      indices[i] = getIndexOfChild(last, children[i]);
    }
    TreeModelEvent e = new TreeModelEvent(this, //source
        q, //path to parent
        indices, children);
    TreeModelListener them;
    Object[] interested = listeners.getListenerList();
    for (int i = 0; i < interested.length; i += 2) {
      if (interested[i] ==
          javax.swing.event.TreeModelListener.class) {
        them = (TreeModelListener)interested[i + 1];
        them.treeNodesInserted(e);
      }
    }
  }

  /**
   * Indices are passed in rather than looked up, because removed children can no longer be found
   * under their parent.
   */
  public void fireNodesRemoved(TreePath q, int[] indices, Object[] children) {
    EventListenerList list = listeners;
    int count =
        list.getListenerCount(javax.swing.event.TreeModelListener.class);
    if (count == 0) {
      return;
    }

    TreeModelEvent e = new TreeModelEvent(this, //source
        q, //path to parent
        indices, children);
    TreeModelListener them;
    Object[] interested = listeners.getListenerList();
    for (int i = 0; i < interested.length; i += 2) {
      if (interested[i] ==
          javax.swing.event.TreeModelListener.class) {
        them = (TreeModelListener)interested[i + 1];
        them.treeNodesRemoved(e);
      }
    }
  }

  /**
   * Sends an event holding only the path, telling listeners to reload everything below q.
   */
  public void fireStructurechanged(TreePath q) {
    System.out.println("structure changed: " + q);
    EventListenerList list = listeners;
    int count =
        list.getListenerCount(javax.swing.event.TreeModelListener.class);
    if (count == 0) {
      return;
    }

    TreeModelEvent e = new TreeModelEvent(this, //source
        q //path to parent
    );
    TreeModelListener them;
    Object[] interested = listeners.getListenerList();
    for (int i = 0; i < interested.length; i += 2) {
      if (interested[i] ==
          javax.swing.event.TreeModelListener.class) {
        them = (TreeModelListener)interested[i + 1];
        System.out.println(them + ".treeStructureChanged" + q);
        them.treeStructureChanged(e);
      }
    }
  }

  /**
   * Tries every source even after a failure and returns false if any one failed. All items share
   * one TransferOptions, cleared once here, so transaction info recorded during one item is still
   * visible to the following ones.
   */
  public boolean fsCopyTo(List sources, TreePath dest) {
    System.out.println("ougth to copy " + sources + " to " + dest);
    Iterator it = sources.iterator();
    TransferOptions opts = getTransferOptions();
    boolean ret = true;
    while (it.hasNext()) {
      TreePath tp = (TreePath)it.next();
      if (!fsCopyTo(tp, dest, opts))
        ret = false;
    }
    return ret;
  }

  public boolean fsCopyTo(TreePath src, TreePath destDir) {
    return fsCopyTo(src, destDir, getTransferOptions());
  }

  public boolean fsCopyTo(TreePath src, TreePath destDir, TransferOptions opts) {
    // check if source is parent of dest
    HTreeNode toDir = (HTreeNode)destDir.getLastPathComponent();
    HTreeNode fromFile = (HTreeNode)src.getLastPathComponent();
    // Refuses three cases: the source is the target itself, the target already holds the source as
    // its child of the same name (copying a file into its own folder), or the target's URL is
    // found beneath the source (copying a folder into one of its subfolders).
    if (fromFile.equals(toDir) ||
        fromFile.equals(toDir.getChild(fromFile.toString()))
        || (fromFile.findChild(toDir.getURLString()) != null)) {
      System.err.println("can not copy " + fromFile + " into itself!");
      return false;
    } else {
      // The target node performs the copy and returns a TransferOptions status; only TRANSFER_OK
      // counts as success.
      int result = toDir.acceptCopy(fromFile, opts);
      System.out.println("copy " + fromFile + " to " + toDir + " => " +
                         result);

      if (result == TransferOptions.TRANSFER_OK) {
        return true;
      }
      return false;
    }
  }

  /**
   * Handles only HFileNode items whose parent directory is writable. It stops at the first item
   * that fails and returns false; items deleted before it stay deleted, and the remaining ones are
   * not tried.
   */
  public boolean fsDelete(List treePaths) {
    Iterator it = treePaths.iterator();
    while (it.hasNext()){
      TreePath tp = (TreePath)it.next();
      HTreeNode node = (HTreeNode)tp.getLastPathComponent();
      if(node instanceof HFileNode){
        HFileNode file = (HFileNode)node;
        HDirNode parent = (HDirNode)file.parent;
        if(parent!=null && parent.isWritable()){
          if(file.deleteYourself()){
            // ok, continue...
          } else return false; // failed
        } else {
          System.err.println("can not delete "+tp);
          return false;
        }
      } else {
        System.err.println("can not delete "+tp);
        return false;
      }
    }
    return true;
  }



  /**
   * Same batch rules as the list form of fsCopyTo: every source is tried, one cleared
   * TransferOptions is shared, and any failure makes the result false.
   */
  public boolean fsMoveTo(List sources, TreePath dest) {
    System.out.println("ougth to move " + sources + " to " + dest);
    TransferOptions opts = getTransferOptions();
    Iterator it = sources.iterator();
    boolean answer = true;
    while (it.hasNext()) {
      TreePath tp = (TreePath)it.next();
      if (!fsMoveTo(tp, dest, opts))
        answer = false;
    }
    return answer;
  }

  public boolean fsMoveTo(TreePath src, TreePath destDir) {
    return fsMoveTo(src, destDir, getTransferOptions());
  }

  public boolean fsMoveTo(TreePath src, TreePath destDir, TransferOptions opts) {
    // check if source is parent of dest
    HTreeNode toDir = (HTreeNode)destDir.getLastPathComponent();
    HTreeNode fromFile = (HTreeNode)src.getLastPathComponent();

    // The same three self-transfer cases as in fsCopyTo are refused before the target node is
    // asked to accept the move.
    if (fromFile.equals(toDir) ||
        fromFile.equals(toDir.getChild(fromFile.toString()))
        || (fromFile.findChild(toDir.getURLString()) != null)) {
      System.err.println("can not move " + fromFile + " into itself!");
      return false;
    } else {
      int result = toDir.acceptMove(fromFile, opts);
      System.out.println("move " + fromFile + " to " + toDir + " => " +
                         result);
      if (result == TransferOptions.TRANSFER_OK) {
        return true;
      }
    }
    return false;
  }

  /**
   * Renames the file on disk within its own directory, then swaps the node for a fresh child built
   * from the new file so the tree shows the new name; failures are shown in an error dialog
   * instead of being returned.
   */
  public void fsRename(TreePath src, String newValue) {
    HTreeNode srcNode = (HTreeNode)src.getLastPathComponent();
    if (srcNode instanceof HFileNode) {
      HFileNode fNode = (HFileNode)srcNode;
      TreePath parPath = src.getParentPath();

      // The parent must be an HDirNode, since it builds and swaps in the replacement node.
      HDirNode parent = (HDirNode)parPath.getLastPathComponent();

      File org = fNode.file;
      File dest = new File(org.getParentFile(), newValue);
      System.out.println("ought to rename : " +
                         org.getAbsolutePath() + " to " +
                         dest.getAbsolutePath()
          );
      // renameTo would replace an existing sibling; a change of case alone is none where case is ignored
      boolean caseOnly = newValue.equalsIgnoreCase(org.getName()) &&
                         !java.util.Arrays.asList(org.getParentFile().list()).contains(newValue);
      // Example: renaming Photo.jpg to photo.jpg where case is ignored makes dest.exists() true,
      // as both name the same file, but the listing holds no exact photo.jpg, so caseOnly lets the
      // rename go ahead; renaming onto any other existing name is refused.
      if ((!dest.exists() || caseOnly) && org.renameTo(dest)) {
        HTreeNode newNode = parent.createChildObject(dest);
        parent.replaceChild(fNode, newNode);
        System.out.println("renamed  " +
            org.getAbsolutePath() + " to " +
            dest.getAbsolutePath()
          );
      } else {
        errorDialog("could not rename " + org.getAbsolutePath() +
                    " to " + newValue);
      }
    } else {
      errorDialog("" + srcNode + " is not a file... \n(" +
                  srcNode.getClass().getName() + ")");
    }
  }

  /**
   * Every node handed to the model must implement HTreeNode, since each query casts and delegates
   * to the node.
   */
  public Object getChild(Object parent, int index) {
    return ( (HTreeNode)parent).getChild(index);
  }

  public int getChildCount(Object parent) {
    return ( (HTreeNode)parent).getChildCount();
  }

  public int getIndexOfChild(Object parent, Object child) {
    return ( (HTreeNode)parent).getIndexOfChild( (HTreeNode)child);
  }

  public Object getRoot() {
    return root;
  }

  /**
   * Each call clears the transaction info of the shared object, so a new operation starts without
   * choices left by an earlier one.
   */
  public TransferOptions getTransferOptions() {
    if (trans == null) trans = new TransferOptions();
    trans.clearTransactionInfo();
    return trans;
  }

  /**
   * Walks the parent links twice: once to count the depth, once to fill the array from its end so
   * the root lands first. Example: a file under a dir under the root gives count 3 and buf [root,
   * dir, file]. A path of more than 256 nodes, or a cycle in the parent links, ends in a
   * RuntimeException.
   */
  public TreePath getTreePath(HTreeNode node) {
    HTreeNode n = node;
    int count = 0;
    while (n != null) {
      if (count > 255)throw new RuntimeException("recursion exceeded");
      count++;
      n = n.getParent();
    }
    Object[] buf = new Object[count];
    n = node;
    while (count > 0) {
      count--;
      buf[count] = n;
      n = n.getParent();
    }
    return new TreePath(buf);
  }

  public boolean isLeaf(Object node) {
    return ( (HTreeNode)node).isLeaf();
  }

  /**
   * Searches from the root by URL string and returns null when no node matches.
   */
  public TreePath pathForURL(String path) {
    HTreeNode match = root.findChild(path);
    if (match != null) {
      return match.getTreePath();
    } else return null;
  }

  /**
   * Copies a file or a whole directory tree into destDir under the source's name, reusing one
   * buffer for all reads. Directories are copied depth first and stop at the first failing entry;
   * overwrite decides whether an existing target may be written.
   */
  private boolean recursiveCopy(File source, File destDir,
                                boolean overwrite, byte[] buffer) {
    if (source.isDirectory()) {
      File dirInDest = new File(destDir, source.getName());
      // check if destDir exists and auto replace is disabled
      if (!overwrite && dirInDest.exists()) {
        return false;
      }
      // create dir
      if (!dirInDest.mkdir()) {
        System.err.println("can not mkdir " + dirInDest.getAbsolutePath());
        return false;
      }

      // copy directory recursive
      File[] files = source.listFiles();
      for (int i = 0; files != null && i < files.length; i++) {
        if (!recursiveCopy(files[i], dirInDest, overwrite, buffer))
          return false;
      }
      // Set after the children are written, since creating them changes the directory's
      // modification time.
      dirInDest.setLastModified(source.lastModified());
      if (!source.canWrite())dirInDest.setReadOnly();
      return true;
    } else {
      // must be a file or broken link...
      File fileInDest;
      try {
        fileInDest = new File(destDir, source.getName());
        // createNewFile is true only when the file did not exist; with overwrite an existing file
        // is rewritten from the start.
        if (fileInDest.createNewFile() || overwrite) {
          FileOutputStream out = new FileOutputStream(fileInDest);
          FileInputStream in = new FileInputStream(source);
          // read returns -1 at end of file, which ends the loop.
          int n = in.read(buffer);
          while (n > 0) {
            out.write(buffer, 0, n);
            n = in.read(buffer);
          }
          in.close();
          out.close();
          fileInDest.setLastModified(source.lastModified());
          if (!source.canWrite()) fileInDest.setReadOnly();
          return true;
        } else return false;
      } catch (IOException e) {
        System.err.println("IOException " + e);
        e.printStackTrace();
      }
      // Reached only after an IOException.
      return false;
    }
  }

  public void removeNewTreeItemListener(NewTreeItemListener l) {
    listeners.remove(de.
                     solvelin.yaiv.dndtree.NewTreeItemListener.class, l);
  }

  public void removeTransferConflictListener(TransferConflictListener l) {
    listeners.remove(de.
                     solvelin.yaiv.dndtree.TransferConflictListener.class, l);
  }

  public void removeTreeModelListener(TreeModelListener l) {
    listeners.remove(javax.swing.event.TreeModelListener.class, l);
  }

  /**
   * Replaces the shared options; the next getTransferOptions call still clears their transaction
   * info.
   */
  public void setTransferOptions(TransferOptions opts) {
    this.trans = opts;
  }

  /**
   * Called when a tree cell edit ends; the rename runs only when the edited text differs from the
   * node's current name.
   */
  public void valueForPathChanged(TreePath path, Object newValue) {
    if (!path.getLastPathComponent().toString().equals(newValue.toString())) {
      fsRename(path, newValue.toString());
    }
  }
}
