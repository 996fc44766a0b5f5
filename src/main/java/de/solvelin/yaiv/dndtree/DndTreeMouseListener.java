/*
 * Tracks where a rubber-band drag selection starts and opens a node's context menu. A press
 * outside every row stores the start point and the nearest row in the tree's shared fields. With
 * Shift held, it also copies the current selection into previouslyExtraSelected. A release clears
 * that state. Press and release both check for the popup trigger, because Swing platforms differ
 * in which of the two events reports it.
 */
package de.solvelin.yaiv.dndtree;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

/**
 * extra listener handlers for DNDTree
 */
final class DndTreeMouseListener extends MouseAdapter
{
    private final DndTree tree;

    DndTreeMouseListener(DndTree tree)
    {
        this.tree = tree;
    }

    public void mouseReleased(MouseEvent e)
    {
        // Releasing the button ends a drag selection: the saved selection is dropped and the start
        // row goes back to -1.
        tree.previouslyExtraSelected.clear();
        tree.dragSelectStartRow = -1;
        maybeShowPopup(e);
    }

    public void mousePressed(MouseEvent e)
    {
        int r = tree.getRowForLocation(e.getX(), e.getY());
        // getRowForLocation gives -1 when the point hits no row, so only a press on empty tree
        // space starts a drag selection.
        if (r == -1)
        {
            tree.dragSelectStartX = e.getX();
            tree.dragSelectStartY = e.getY();
            // The closest row gives a usable start row even when the press lies beside or below
            // all rows.
            tree.dragSelectStartRow = tree.getClosestRowForLocation(e.getX(), e.getY());
            System.err.println("start dragSel on row " + tree.dragSelectStartRow);
            // OR-ing SHIFT_MASK leaves the modifiers unchanged only if that bit is already set, so
            // this is a test for Shift being held.
            if ((e.getModifiers() | InputEvent.SHIFT_MASK) == e.getModifiers())
            {
                tree.previouslyExtraSelected.clear();
                TreePath[] oldSel = tree.getSelectionPaths();
                for (int i = 0; oldSel != null && i < oldSel.length; i++)tree.previouslyExtraSelected.add(oldSel[i]);
            }
        }
        maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e)
    {
        if (e.isPopupTrigger())
        {
            int row = tree.getRowForLocation(e.getX(), e.getY());
            // A menu appears only for a row under the cursor, and only if that node returns a
            // non-null popup.
            if (row != -1)
            {
                HTreeNode node = (HTreeNode) tree.getPathForRow(row).getLastPathComponent();
                JPopupMenu popup = node.getPopupMenu(tree.selfForInnerClasses());
                if (popup != null)
                {
                    popup.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        }
    }
}
