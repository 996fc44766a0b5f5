/*
 * Presents an opened zip archive as a tree node whose children are built lazily from the archive's
 * entries. Each accessor calls _load on first use while children is still null. _load walks the
 * entries once and hangs each one either under a directory node seen earlier or directly under
 * this node. It records every node in wholeContent by URL string, so nested parents and findChild
 * can find them. Direct children are kept in the children list, and indices maps each child's
 * toString name to its position.
 */
package de.solvelin.yaiv.dndtree;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class HZipFileNode extends HFileNode
{
   /**
    * Stays null when the archive cannot be opened; the node then loads with no children.
    */
   ZipFile zf = null;
   List children = null;
   Map indices = null;
   Map wholeContent = null;
   boolean wasLoaded = false;

   public HZipFileNode(HTreeNode par, HTreeModel m, File f)
   {
      super(par, m, f);
      try
      {
         zf = new ZipFile(f);
      }

      catch(ZipException e)
      {
         System.err.println(e);
         e.printStackTrace();
      }

      catch(IOException e)
      {
         System.err.println(e);
         e.printStackTrace();
      }
   }

   private void _load()
   {
      children = new ArrayList();
      indices = new HashMap();
      wholeContent = new HashMap();
      // Registers the archive node itself, so findChild with this node's own URL returns it.
      wholeContent.put(getURLString(), this);
      if (zf != null)
      {
         Enumeration entries = zf.entries();
         int count = 0;
         while (entries.hasMoreElements())
         {
            ZipEntry entry = (ZipEntry)entries.nextElement();
            count++;
            String name = entry.getName();
            // Leading and trailing slashes are stripped, so 'a/b/' becomes 'a/b' and its parent
            // prefix is 'a/'.
            if (name.startsWith("/"))
            {
               name = name.substring(1);
            }
            if (name.endsWith("/"))
            {
               name = name.substring(0, name.length() - 1);
            }
            int slashIndex = name.lastIndexOf('/');
            HZipDirNode dir = null;
            if (slashIndex != -1)
            {
               // For 'a/b/c.txt' the last slash is at index 3, so the parent is looked up as
               // jar:<this URL>!/a/b/. An entry is nested only if an earlier entry was registered
               // under exactly that key; otherwise it is placed at top level.
               String parURL = new StringBuffer("jar:").append(getURLString()).append("!/").append(name.substring(0, slashIndex + 1)).toString();
               dir = (HZipDirNode)wholeContent.get(parURL);
            }
            HZipElementNode element;
            if (entry.isDirectory())
            {
               if (dir != null)
               {
                  element = new HZipDirNode(dir, model, this, entry, null);
                  dir.addChildToModel(element);
               }
               else
               {
                  element = new HZipDirNode(this, model, this, entry, null);
                  Integer index = new Integer(children.size());
                  children.add(element);
                  indices.put(element.toString(), index);
               }
            }
            else if (dir != null)
            {
               element = new HZipElementNode(dir, model, this, entry);
               dir.addChildToModel(element);
            }
            else
            {
               element = new HZipElementNode(this, model, this, entry);
               Integer index = new Integer(children.size());
               children.add(element);
               indices.put(element.toString(), index);
            }
            wholeContent.put(element.getURLString(), element);
         }
         System.out.println(new StringBuffer("found ").append(count).append(" elements in zipfile ").append(this).toString());
      }
      // Only a repeated load notifies the model; the first lazy load fires no event.
      if (wasLoaded)
      {
         model.fireStructurechanged(model.getTreePath(this));
      }
      wasLoaded = true;
   }

   public void addChildToModel(HTreeNode child)
   {
      if (children == null)
      {
         // Before the first load, the archive is read instead and the passed child is not appended
         // by this call.
         _load();
      }
      else
      {
         children.add(child);
         // The new child takes the last slot of the list, keyed by its toString name as
         // getChild(String) and getIndexOfChild expect.
         indices.put(child.toString(), new Integer(children.size() - 1));
         Object [] newChild = new Object [1];
         newChild[0] = child;
         model.fireNodesInserted(model.getTreePath(this), newChild);
      }
   }

   public HTreeNode findChild(String findURL)
   {
      if (children == null)
      {
         _load();
      }
      // Searches every loaded node at any depth by full URL string, not only direct children.
      return (HTreeNode) wholeContent.get(findURL);
   }

   public HTreeNode getChild(int index)
   {
      if (children == null)
      {
         _load();
      }
      return (HTreeNode)children.get(index);
   }

   public HTreeNode getChild(String name)
   {
      if (children == null)
      {
         _load();
      }
      Integer index = (Integer)indices.get(name);
      if (index != null)
      {
         return (HTreeNode)children.get(index);
      }
      else
      {
         return null;
      }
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
      // Matching is by toString name, so a later child with the same name overwrites the earlier
      // index entry; unknown names give -1.
      Integer i = (Integer)indices.get(child.toString());
      if (i == null)
      {
         return -1;
      }
      return i.intValue();
   }

   public boolean isLeaf()
   {
      return false;
   }

   public boolean isWritable()
   {
      return false;
   }
}
