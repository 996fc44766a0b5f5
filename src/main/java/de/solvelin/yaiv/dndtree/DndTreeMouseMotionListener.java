/*
 * Passes every mouse drag over the tree straight to DndTree.selectByDrag, which extends the drag
 * selection that the mouse listener started.
 */
package de.solvelin.yaiv.dndtree;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * forwards mouse drags to the tree's drag selection
 */
final class DndTreeMouseMotionListener extends MouseMotionAdapter
{
    private final DndTree tree;

    DndTreeMouseMotionListener(DndTree tree)
    {
        this.tree = tree;
    }

    public void mouseDragged(MouseEvent e)
    {
        tree.selectByDrag(e);
    }
}
