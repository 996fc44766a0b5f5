/*
 * Draws each tree cell with a blue line border when its row equals the tree's dropRow, and with
 * the icons and tooltip of HTreeNode values; other values get the default icons and no tooltip.
 * Every property is set before delegating to the superclass, which picks the leaf, open or closed
 * icon from them.
 */
package de.solvelin.yaiv.dndtree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders tree nodes with their own icons and borders the current drop row.
 */
final class DndCellRenderer extends DefaultTreeCellRenderer{
        Border highlight;
	private final DndTree tree;
	
	DndCellRenderer(DndTree tree){
		this.tree=tree;
                highlight=new LineBorder(Color.blue);
	}

        public Component getTreeCellRendererComponent(JTree jtree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus){
	        // The one renderer component is reused for all cells, so the border must be cleared on
	        // every other row; setDropRow fires node changes for the old and new rows so both
	        // repaint.
	        if (tree.dropRow == row){
        		setBorder(highlight);
	        } else {
	                setBorder(null);
	        }

	        if (value instanceof HTreeNode){
        		HTreeNode node=(HTreeNode)value;
			setToolTipText(node.getToolTipText());
                        ImageIcon icn=node.getIcon();
			if (leaf) {
	                        setLeafIcon(icn);
	                } else {
		                setClosedIcon(icn);
                	        setOpenIcon(node.getOpenIcon());
	                }
        	} else {
			setToolTipText(null);
			if (leaf) {
        	                setLeafIcon(getDefaultLeafIcon());
	                } else {
		                setClosedIcon(getDefaultClosedIcon());
                	        setOpenIcon(getDefaultOpenIcon());
	                }
        	}
        	return super.getTreeCellRendererComponent(jtree, value, sel, expanded, leaf, row, hasFocus);
        }
}
