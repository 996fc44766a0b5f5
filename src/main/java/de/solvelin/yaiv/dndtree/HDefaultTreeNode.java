/*
 * Base node that supplies inert defaults: no children, every copy or move refused with
 * TRANSFER_IMPOSSIBLE, delete reporting false, and null for file, popup and tooltip. It holds a
 * parent link and the model. buildPath climbs the parent links recursively, and getTreePath wraps
 * the result for Swing. Icons come from TypeMap by mime type, and open icons use the same type
 * with an "open" prefix. getURLString throws here, so findChild only works in subclasses that
 * supply a URL.
 */
package de.solvelin.yaiv.dndtree;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

/**
 * <pre>
 * set most of methods to "no op" or "return null", as it should be.
 *
 * in order to facilitate use of these nodes, they contain instances of their
 * model and parents and other methods that do not really belong here.
 * </pre>
 */
public class HDefaultTreeNode implements HTreeNode
{
    /**
     * A null parent marks the root, which is where buildPath stops recursing.
     */
    HTreeNode parent = null;
    HTreeModel model = null;

    public HDefaultTreeNode(HTreeNode parent, HTreeModel model)
    {
        this.parent = parent;
        this.model = model;
    }

    public int acceptCopy(HTreeNode source, TransferOptions opts)
    {
        return TransferOptions.TRANSFER_IMPOSSIBLE;
    }

    public int acceptMove(HTreeNode source, TransferOptions opts)
    {
        return TransferOptions.TRANSFER_IMPOSSIBLE;
    }

    public void addChildToModel(HTreeNode child)
    {
    }

    /**
     * The root creates a fresh list and each level appends itself on the way back, so the list
     * runs root first. For root R, directory D and file F, F.buildPath() gives [R, D, F].
     */
    public List buildPath()
    {
        List al = null;
        if (parent == null)
        {
            al = new ArrayList();
            al.add(this);            
            return al;
        }
        al = parent.buildPath();
        al.add(this);
        return al;
    }

    public boolean deleteYourself()
    {
        return false;
    }

    public HTreeNode findChild(String findURL)
    {
        // Compares against this node's own URL. In this class getURLString throws, so the call
        // only succeeds through a subclass override.
        if (findURL.equals(getURLString()))
        {
            return this;
        }
        return null;
    }

    public HTreeNode getChild(int index)
    {
        return null;
    }

    public HTreeNode getChild(String name)
    {
        return null;
    }

    public int getChildCount()
    {
        return 0;
    }

    public File getFile()
    {
        return null;
    }

    public ImageIcon getIcon()
    {
        return TypeMap.getInstance().getIcon(getMimeType());
    }

    public int getIndexOfChild(HTreeNode child)
    {
        return -1;
    }

    public String getMimeType()
    {
        return null;
    }
    
    public ImageIcon getOpenIcon()
    {
        // The open icon key is "open" glued in front of the mime type. For a directory's
        // "folder/dir" the key is "openfolder/dir".
        return TypeMap.getInstance().getIcon("open" + getMimeType());
    }

    public HTreeNode getParent()
    {
        return parent;
    }

    public JPopupMenu getPopupMenu(Component parent)
    {
        return null;
    }
    
    public String getToolTipText()
    {
        return null;
    }
    
    public TreePath getTreePath()
    {
        Object[] path = buildPath().toArray();
        return new TreePath(path);
    }

    public String getURLString()
    {
        throw new RuntimeException("no URL for you here!");
    }

    public boolean isLeaf()
    {
        return false;
    }

    public boolean isWritable()
    {
        return false;
    }

    public void purge()
    {        
    }

    public void removeChildFromModel(HTreeNode child)
    {
    }

    /**
     * Returns this node typed as HDefaultTreeNode. HDirNode calls it from an anonymous listener as
     * HDirNode.this.self().
     */
    public HDefaultTreeNode self()
    {
        return this;
    }
}
