/*
 * Directory node for a file system root, shown by its absolute path. It differs from HDirNode in
 * its mime type, in giving drive roots a "file:/X:/" URL, and in using the path as its tooltip
 * while mtime is 0.
 */
package de.solvelin.yaiv.dndtree;

import java.io.File;

public class HFSNode extends HDirNode
{    
    public HFSNode(HTreeNode parent, HTreeModel model, File file)
    {
        super(parent, model, file);
    }
    
    public String getMimeType()
    {
        return "folder/filesystem";
    }

    public String getToolTipText()
    {
        // While mtime is 0, which _load and the refresh action set, the tooltip is the absolute
        // path.
        if (mtime > 0L)
        {
            if (mtime != file.lastModified())
            {
                mtime = file.lastModified();
                toolTip = dateString(mtime);
                if (children != null)
                {
                    toolTip  = children.size() + " Elements, " + toolTip;
                }
            }
        } else
        {
            toolTip = toString();
        }
        return toolTip;
    }

    public String getURLString()
    {
        String drive = file.getAbsolutePath();
        // A three-character path ending in ":\" is a drive root, so "C:\" becomes "file:/C:/".
        if (drive.length() == 3 && drive.endsWith(":\\"))
            return "file:/" + drive.charAt(0) + ":/";
        return super.getURLString();
    }

    public String toString()
    {
        return file.getAbsolutePath();
    }
}
