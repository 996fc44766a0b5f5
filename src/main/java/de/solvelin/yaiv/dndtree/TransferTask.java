/*
 * Runs a drop's file transfer later: DndTree.drop builds it from the drop action, the model, the
 * source paths parsed from the dropped URL lines and the target directory path, then hands it to
 * SwingUtilities.invokeLater after calling dropComplete(true).
 */
package de.solvelin.yaiv.dndtree;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.util.ArrayList;

import javax.swing.tree.TreePath;

/**
 * Copies or moves dropped items into the target path.
 */
final class TransferTask implements Runnable {
    private final int action;

    private final HTreeModel model;

    private final ArrayList sources;

    private final TreePath path;

    private final DropTargetDropEvent dtde;

    TransferTask(int action, HTreeModel model, ArrayList sources, TreePath path, DropTargetDropEvent dtde) {
            this.action=action;
            this.model=model;
            this.sources=sources;
            this.path=path;
            this.dtde=dtde;
    }

    public void run(){
            if (action == DnDConstants.ACTION_COPY){
                    model.fsCopyTo(sources, path);
            } else if (action == DnDConstants.ACTION_MOVE){
                    model.fsMoveTo(sources, path);
            } else {
                    // Only copy and move reach the model; any other action, such as ACTION_LINK,
                    // which dragOver lets through, is logged and the drop is rejected.
                    System.out.println(
                            new StringBuffer("what action is ")
                                    .append(action)
                                    .toString());
                    dtde.rejectDrop();
            }
    }
}
