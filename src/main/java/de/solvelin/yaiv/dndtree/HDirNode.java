/*
 * Represents a directory on disk whose children are read lazily on first access through getChild,
 * getChildCount, getIndexOfChild or addChildToModel. The children list is sorted directories
 * first, then by name ignoring case. The indices map takes each child's toString to its list
 * position, so the two must always change together. Copies and moves into this directory settle
 * name clashes through TransferOptions, recurse into subdirectories and report every change to the
 * model so the tree view stays in step. The popup menu offers refresh, new folder, add to targets,
 * delete and toggling hidden entries.
 */
package de.solvelin.yaiv.dndtree;

import de.solvelin.yaiv.Investigator;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * node representing a file system-dir
 *
 * Title:        Yet another image viewer
 * Description:  a utility for archivers (Investigator)
 */
public class HDirNode extends HFileNode
{
    /**
     * children is null until the directory is first listed; null therefore means "not loaded",
     * while an empty list means an empty directory. indices maps names to positions in children.
     * wasLoaded tells the first load, which fires no event, apart from a reload. mtime caches the
     * lastModified value the tooltip was built from, and 0 forces a rebuild.
     */
    List           children  = null;
    Map            indices   = null;
    boolean        wasLoaded = false;
    long           mtime     = 0;
    private boolean showHidden = false;
    public HDirNode(HTreeNode parent, HTreeModel model, File file)
    {
        super(parent, model, file);
    }
    
    /**
     * Builds new lists and swaps them in whole, so the node never exposes a half-filled listing.
     */
    protected void _load()
    {
        System.out.println("loading " + this);
        ArrayList    newChildren = new ArrayList();
        HashMap      newIndices  = new HashMap();
        // listFiles returns null when the path is not a readable directory, which leaves the node
        // with an empty child list.
        File[]       elements = file.listFiles();
        if (elements != null)
        {
            for (int i = 0; i < elements.length; i++)
            {
                // Unless showHidden is set, both entries the OS marks hidden and names starting
                // with a dot are dropped.
                if (!showHidden &&
                    (elements[i].isHidden() ||
                     elements[i].getName().startsWith(".")))
                {
                    continue;
                }
                HTreeNode node = createChildObject(elements[i]);
                newChildren.add(node);
            }
            // Sorting comes before indexing so that every index stored in the map matches the
            // final list position.
            Collections.sort(newChildren, new NodeOrderComparator());
            for (int i = 0; i < newChildren.size(); i++)
            {
                // Keys are the child's toString. If two children print the same, the later
                // position wins.
                newIndices.put(newChildren.get(i).toString(), new Integer(i));
            }
        }
        children = newChildren;
        indices = newIndices;
        // Resetting mtime makes the following getToolTipText rebuild the text with the new child
        // count.
        mtime = 0;
        getToolTipText();
        System.out.println(getToolTipText());
        // The first load fires no event. Later reloads, such as a refresh, tell the model the
        // whole subtree changed.
        if (wasLoaded)
        {
            model.fireStructurechanged(model.getTreePath(this));
        }
        wasLoaded = true;
    }
    
    /**
     * Returns one of the TRANSFER_* codes. A directory is copied recursively, and a file is copied
     * byte by byte, then given the source's timestamp and read-only flag.
     */
    public int acceptCopy(HTreeNode copyee, TransferOptions opt)
    {
        System.out.println("accept copy of " + copyee
                           + " into " + this);

        // copying INTO dir!
        File newFile = null;
        if (!isWritable())
        {
            return opt.solveCanNotWriteConflict(copyee, this);
        }
        String newName = copyee.toString();
        // A rename suggestion, when present, is applied before the clash check, so the clash test
        // uses the suggested name.
        if (opt.hasRenameSuggestion(copyee, this))
        {
            newName = opt.getRenameSuggestion(copyee, this);
        }
        HTreeNode  existingChild = getChild(newName);
        if (existingChild != null) /* bad luck here, conflict */
        {
            int      solution = TransferOptions.CANCEL;
            // Only a directory meeting a directory counts as a directory clash; any pairing that
            // involves a file goes to solveFileConflict.
            if (!copyee.isLeaf() && !existingChild.isLeaf())
            {
                solution = opt.solveDirConflict(copyee, this);
            } else
            {
                solution = opt.solveFileConflict(copyee, this);
            }
            if (solution == TransferOptions.CANCEL)
            {
                return TransferOptions.TRANSFER_CANCEL;
            }
            if (solution == TransferOptions.SKIP)
            {
                return TransferOptions.TRANSFER_SKIPPED;
            }
            if (solution == TransferOptions.RENAME)
            {
                newName = opt.getRenameSuggestion(copyee, this);
            }
            // OVERWRITE takes its target name from getRenameSuggestion and deletes that node
            // first. If the delete fails, the answer from solveDeleteConflict becomes cancel,
            // skipped or impossible.
            if (solution == TransferOptions.OVERWRITE)
            {
                newName = opt.getRenameSuggestion(copyee, this);
                HTreeNode overwritee = getChild(newName);
                if (overwritee != null && !(overwritee.deleteYourself()))
                {
                    solution = opt.solveDeleteConflict(overwritee);
                    if (solution == TransferOptions.TRANSFER_CANCEL)
                    {
                        return TransferOptions.TRANSFER_CANCEL;
                    }
                    if (solution == TransferOptions.TRANSFER_SKIPPED)
                    {
                        return TransferOptions.TRANSFER_SKIPPED;
                    }
                    return TransferOptions.TRANSFER_IMPOSSIBLE;
                }
            }
        }
        newFile = new File(file, newName);
        if (!copyee.isLeaf())
        {
            System.out.println("copy dir " + copyee);
            // When merging into a directory that already exists, the existing child node is
            // reused. A fresh directory is created and announced to the model only when nothing
            // exists on disk.
            HTreeNode newChild = existingChild;
            if (!newFile.exists())
            {
                if (newFile.mkdir())
                {
                    newChild = createChildObject(newFile);                
                    addChildToModel(newChild);
                } else
                {
                    return TransferOptions.TRANSFER_IMPOSSIBLE;
                }
            }
            if (newChild == null) // exists on disk but is not listed
            {
                newChild = createChildObject(newFile);
            }
            boolean transferredAll = true;
            // Each source child is copied into the target directory. A cancel stops at once, while
            // skipped or impossible children only downgrade the overall result to
            // TRANSFER_SKIPPED.
            for (int i = 0; i < copyee.getChildCount(); i++)
            {
                HTreeNode copyeeChild = copyee.getChild(i);
                int subRes = newChild.acceptCopy(copyeeChild, opt);
                // a cancel aborts the whole transfer, a skipped or impossible child is left behind
                if (subRes == TransferOptions.TRANSFER_CANCEL)
                {
                    return subRes;
                }
                if (subRes == TransferOptions.TRANSFER_SKIPPED || subRes == TransferOptions.TRANSFER_IMPOSSIBLE)
                {
                    transferredAll = false;
                }
            }
            File src = copyee.getFile();
            // The timestamp and read-only flag are set after the children are written, so creating
            // the children cannot change the copied time and the read-only flag cannot block those
            // writes.
            newFile.setLastModified(src.lastModified());
            if (!src.canWrite())
                newFile.setReadOnly();
            if (transferredAll)
            {
                return TransferOptions.TRANSFER_OK;
            } else
            {
                return TransferOptions.TRANSFER_SKIPPED;
            }
        }
        try
        {
            // createNewFile returns false when the name is already taken on disk, and that case
            // goes to the can-not-write handler.
            if (!newFile.createNewFile())
            {
                return opt.solveCanNotWriteConflict(copyee, this);
            }
            File src = copyee.getFile();
            FileInputStream  fis = new FileInputStream(src);
            FileOutputStream fos = new FileOutputStream(newFile);
            byte []          buf = new byte[2048];
            try
            {
                // read returns -1 at end of stream, so the loop copies chunks of at most 2048
                // bytes until nothing is left. The finally block closes both streams even if a
                // write throws.
                for(int i = fis.read(buf); i > 0; i = fis.read(buf))
                {
                    fos.write(buf, 0, i);
                }
            } finally
            {
                fis.close();
                fos.close();
            }
            newFile.setLastModified(src.lastModified());
            if (!src.canWrite())
                newFile.setReadOnly();
            HTreeNode newChild = createChildObject(newFile);
            addChildToModel(newChild);
            return TransferOptions.TRANSFER_OK;
        } catch(IOException e)
        {
            System.err.println("IOException " + e);
            e.printStackTrace();
            return TransferOptions.TRANSFER_IMPOSSIBLE;
        }        
    }

    /**
     * Works like acceptCopy, except that a rename suggestion is only used once a clash has been
     * found.
     */
    public int acceptMove(HTreeNode movee, TransferOptions opt)
    {
        System.out.println("accept move of " + movee
                           + " into " + this);

        File newFile = null;
        if (!isWritable())
        {
            return opt.solveCanNotWriteConflict(movee, this);
        }
        String newName = movee.toString();
        HTreeNode  existingChild = getChild(newName);

        if (existingChild != null) /* bad luck here, conflict */
        {
            int      solution = TransferOptions.CANCEL;
            if (!movee.isLeaf() && !existingChild.isLeaf())
            {
                solution = opt.solveDirConflict(movee, this);
            } else
            {
                solution = opt.solveFileConflict(movee, this);
            }
            if (solution == TransferOptions.CANCEL)
            {
                return TransferOptions.TRANSFER_CANCEL;
            }
            if (solution == TransferOptions.SKIP)
            {
                return TransferOptions.TRANSFER_SKIPPED;
            }
            if (solution == TransferOptions.RENAME)
            {
                newName = opt.getRenameSuggestion(movee, this);
            }
            if (solution == TransferOptions.OVERWRITE)
            {
                newName = opt.getRenameSuggestion(movee, this);
                HTreeNode overwritee = getChild(newName);
                if (overwritee != null && !(overwritee.deleteYourself()))
                {
                    solution = opt.solveDeleteConflict(overwritee);
                    if (solution == TransferOptions.TRANSFER_CANCEL)
                    {
                        return TransferOptions.TRANSFER_CANCEL;
                    }
                    if (solution == TransferOptions.TRANSFER_SKIPPED)
                    {
                        return TransferOptions.TRANSFER_SKIPPED;
                    }
                    return TransferOptions.TRANSFER_IMPOSSIBLE;
                }
            }
        }
        newFile = new File(file, newName);
        // First it tries a plain rename. On success, the node leaves its old parent's model and a
        // new node is added here.
        if (movee.getFile().renameTo(newFile))
        {
            movee.getParent().removeChildFromModel(movee);
            addChildToModel(createChildObject(newFile));
            return TransferOptions.TRANSFER_OK;
        }
        // If the rename fails, a file is copied and then the source is deleted. A failed delete
        // returns TRANSFER_SKIPPED, because both copies then exist.
        if (movee.isLeaf())
        {
            int transferRes = acceptCopy(movee, opt);
            if (transferRes == TransferOptions.TRANSFER_OK)
            {
                if (movee.deleteYourself())
                {
                    return TransferOptions.TRANSFER_OK;
                }
                return TransferOptions.TRANSFER_SKIPPED;
            } else
            {
                return transferRes;
            }                
        }
        // we have a dir here ...
        HTreeNode newChild = existingChild;
        if (!newFile.exists())
        {
            if (newFile.mkdir())
            {
                newChild = createChildObject(newFile);                
                addChildToModel(newChild);
            } else
            {
                return TransferOptions.TRANSFER_IMPOSSIBLE;
            }
        }
        if (newChild == null) // exists on disk but is not listed
        {
            newChild = createChildObject(newFile);
        }
        // Children are moved only if the target is a writable directory; otherwise the move is
        // impossible.
        if (newFile.isDirectory() && newFile.canWrite())
        {
            boolean transferredAll = true;
            // The children are copied into a snapshot first, because each move removes a child
            // from movee's list and would shift the indices during the loop.
            ArrayList tmp = new ArrayList();
            for (int i = 0; i < movee.getChildCount(); i++)
            {
                tmp.add(movee.getChild(i));
            }
            for (Iterator it = tmp.iterator(); it.hasNext();)
            {
                HTreeNode moveeChild = (HTreeNode) it.next();
                int subRes = newChild.acceptMove(moveeChild, opt);
                if (subRes == TransferOptions.TRANSFER_CANCEL)
                {
                    return subRes;
                }
                if (subRes == TransferOptions.TRANSFER_SKIPPED || subRes == TransferOptions.TRANSFER_IMPOSSIBLE)
                {
                    transferredAll = false;
                }
            }
            File src = movee.getFile();
            newFile.setLastModified(src.lastModified());
            if (!src.canWrite())
                newFile.setReadOnly();
            // Because of the &&, the source directory is only deleted once every child has moved;
            // otherwise it stays and the result is TRANSFER_SKIPPED.
            if (transferredAll && movee.deleteYourself())
            {
                return TransferOptions.TRANSFER_OK;
            }
            return TransferOptions.TRANSFER_SKIPPED;
        }
        return TransferOptions.TRANSFER_IMPOSSIBLE;
    }

    public void addChildToModel(HTreeNode child)
    {
        // An unloaded directory simply loads itself from disk, and that listing already includes
        // the new entry, so nothing is appended.
        if (children == null)
        {
            _load();
        } else
        {
            // The child is appended at the end, not in sorted order, with its index set to the old
            // size: with 3 children the new one gets index 3.
            children.add(child);
            indices.put(child.toString(), new Integer(children.size() - 1));
            Object[]     newChild = new Object[1];
            newChild[0] = child;
            model.fireNodesInserted(model.getTreePath(this), newChild);
        }
    }

    /**
     * creates the node matching the type of the given file
     */
    public HTreeNode createChildObject(File f)
    {
        // directories get an HDirNode, known types their own node class,
        // everything else an HFileNode
        HTreeNode node = null;
        if (f.isDirectory())
        {
            node = new HDirNode(this, model, f);
        } else
        {
            TypeMap m = TypeMap.getInstance();
            String mime = m.guessMimeType(f.getName());
            // The implementation class from TypeMap is compared by identity, so only these two
            // classes get their own node type.
            Class c = m.getImplementation(mime);
            if (c == HTestNode.class)
            {
                node = new HTestNode(this, model, f);
            } else
            {
                if (c == HZipFileNode.class)
                {
                    node = new HZipFileNode(this, model, f);
                } else
                {
                    node = new HFileNode(this, model, f);
                }
            }
        }
        return node;
    }

    public void createNewFolder()
    {
        File   newFile = new File(file, "newFolder");
        int    i = 1;
        // Tries "newFolder", then "newFolder_2" up to "newFolder_100", because i is
        // pre-incremented from 1. When i reaches 101 it throws instead.
        while(newFile.exists())
        {
            newFile = new File(file, "newFolder_" + (++i));
            if (i > 100)
            {
                throw new RuntimeException("sure you wanted to create 100 new folders ???");
            }
        }
        if (!newFile.mkdir())
        {
            throw new RuntimeException("can not mkdir " + newFile.getAbsolutePath());
        }
        // A loaded directory gets the new node at the front, not sorted, and all indices are
        // rebuilt. An unloaded one picks the folder up on its next load.
        if (children != null)
        {
            ArrayList newChildren = new ArrayList();
            HTreeNode node = createChildObject(newFile);
            newChildren.add(node);
            newChildren.addAll(children);
            Map       newIndices  = new HashMap();
            for (i = 0; i < newChildren.size(); i++)
            {
                newIndices.put(newChildren.get(i).toString(), new Integer(i));
            }
            children.clear();
            children = newChildren;
            indices.clear();
            indices = newIndices;
            model.fireNewTreeItem(node);
        }
    }
    
    public boolean deleteYourself()
    {
        // The loop ends only when getChildCount reaches 0, so each successful child delete has to
        // shrink this list. A child that is not an HFileNode, or that fails to delete, stops the
        // loop with false and leaves the directory in place.
        while(getChildCount() > 0)
        {
            HTreeNode child = getChild(0);
            if (!(child instanceof HFileNode &&
                  ((HFileNode) child).deleteYourself()))
            {
                return false;
            }
        }
        return super.deleteYourself();
    }

    /**
     * finds the node for the given URL in this subtree
     */
    public HTreeNode findChild(String findURL)
    {
        // There are three stages. First an exact match on this node. Then a walk into the first
        // child whose URL is a prefix of the target; its result is returned even if it is null.
        // Finally, if the target has a colon, the text before the first colon is dropped, and if
        // the rest starts with this URL every child is searched in full. For "x:file:/a/b" the
        // stripped form is "file:/a/b".
        if (findURL.equals(getURLString()))
        {
            return this; // yup, it's me
        }
        String   myURL = getURLString();
        if (findURL.startsWith(myURL))
        {
            // go recurs
            for (int i = 0; i < getChildCount(); i++)
            {
                HTreeNode  subNode = getChild(i);
                String url = subNode.getURLString();
                if (findURL.equals(url))
                {
                    return subNode; // yip
                }
                if (findURL.startsWith(url))
                {
                    return subNode.findChild(findURL);
                }
            }
        }
        int index = findURL.indexOf(':');
        if (index != -1)
        {
            String unmangled = findURL.substring(index+1);
            if (unmangled.startsWith(myURL))
            {
                // go recurs
                for (int i = 0; i < getChildCount(); i++)
                {
                    HTreeNode  subNode = getChild(i);
                    String url = subNode.getURLString();
                    if (findURL.equals(url))
                    {
                        return subNode; // yip
                    }
                    HTreeNode found = subNode.findChild(findURL);
                    if (found != null)
                    {
                        return found;
                    }
                }
                return null;
            }
        }
        return null;
    }

    public HTreeNode getChild(int index)
    {
        // Loads lazily. An index out of range throws from the list.
        if (children == null)
        {
            _load();
        }
        return (HTreeNode) children.get(index);
    }

    public HTreeNode getChild(String name)
    {
        if (children == null)
        {
            _load();
        }
        // Looks the name up in indices; returns null if no child has that name.
        Integer i = (Integer) indices.get(name);
        if (i != null)
        {
            return (HTreeNode) children.get(i.intValue());
        }
        return null;
    }

    public int getChildCount()
    {
        if (children == null)
        {
            _load();
        }
        return children.size();
    }
    
    public int getIndexOfChild(HTreeNode child)
    {
        if (children == null)
        {
            _load();
        }
        Integer  i = (Integer) indices.get(child.toString());
        if (i == null)
        {
            return -1;
        }
        return i.intValue();
    }

    public String getMimeType()
    {
        return "folder/dir";
    }

    public JPopupMenu getPopupMenu(Component parent)
    {
        // A new menu is built on every call, so the show-hidden label always matches the current
        // setting.
        JPopupMenu popup = null;
        if(popup == null)
            popup = new JPopupMenu();
        JMenuItem item = new JMenuItem("refresh");
        item.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // Zeroing mtime and calling _load re-reads the directory. Since the node
                        // is already loaded, _load fires a structure change.
                        mtime = 0;
                        _load();
                    }
                });
        popup.add(item);
        item = new JMenuItem("new Folder");
        item.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        createNewFolder();
                    }
                });
        popup.add(item);
        
        item = new JMenuItem("add to targets");
        item.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        Investigator.getInstance().getTargetPanel1().addButtonForDir(HDirNode.this);
                    }
                });
        popup.add(item);

        item = new JMenuItem("delete...");
        item.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        deleteYourself();
                    }
                });
        popup.add(item);

        item = new JMenuItem((showHidden ? "don't " : "") + "show hidden");
        item.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // Purging discards all loaded children, so _load rebuilds the list under
                        // the new hidden-file filter before the view is told the structure
                        // changed.
                        showHidden = !showHidden;
                        purge();
                        _load();
                        model.fireStructurechanged(model.getTreePath(HDirNode.this.self()));
                    }
                });
        popup.add(item);
        
        return popup;
    }

    public String getToolTipText()
    {
        // The text is rebuilt only when the directory's lastModified differs from the cached
        // mtime. With 12 loaded children it reads "12 Elements, " followed by the dateString text.
        if (mtime != file.lastModified())
        {
            mtime = file.lastModified();
            toolTip = dateString(mtime);
            if (children != null)
            {
                toolTip  = children.size() + " Elements, " + toolTip;
            }
        }
        return toolTip;
    }
    
    public boolean isLeaf()
    {
        return false;
    }

    public boolean isWritable()
    {
        // With no file the directory counts as not writable.
        if (file != null)
        {
            return file.canWrite();
        }
        return false;
    }

    public void purge()
    {
        // Children are purged recursively first. Both fields then go to null, so the next access
        // reloads from disk.
        if (children != null && children.size() > 0)
        {
            Iterator it = children.iterator();
            while(it.hasNext())
            {
                HTreeNode node = (HTreeNode) it.next();
                node.purge();
            }
            children.clear();
            indices.clear();
        }
        children = null;
        indices = null;
        super.purge();
    }
    
    public void removeChildFromModel(HTreeNode child)
    {        
        int ind[] = new int[1];
        

        // The child must be listed here, because its position comes from indices and is unboxed
        // directly.
        Integer i = (Integer) indices.get(child.toString());
        ind[0] = i.intValue();
        Object[] obj = new Object[1];
        obj[0] = child;
        children.remove(ind[0]);
        indices.remove(child.toString());
        // reindex the children behind the removed one
        for (int j = ind[0]; j < children.size(); j++)
            indices.put(children.get(j).toString(), new Integer(j));
        model.fireNodesRemoved(model.getTreePath(this), ind, obj);
    }

    public void replaceChild(HTreeNode oldChild, HTreeNode newChild)
    {
        // A replaced child keeps its old position and is stored under the new child's name. An
        // unknown old child is appended at the end instead. Either way a structure change is
        // fired.
        Integer i = (Integer) indices.get(oldChild.toString());
        if (i != null)
        {
            indices.remove(oldChild.toString());
            children.set(i.intValue(), newChild);
        } else
        {
            children.add(newChild);
            i = new Integer(children.size() - 1);
        }
        indices.put(newChild.toString(), i);
        model.fireStructurechanged(model.getTreePath(this));
    }

    public String suggestName(String original)
    {
        return null;
    }
}
