/*
 * Loads a MIME table once per process and answers three lookups from it: icon by MIME type,
 * implementing class by MIME type, and MIME type by file name suffix. Without a directory, the
 * table comes from the classpath resource /mime/mime.map; with one, it comes from mime.map in that
 * directory, and icons are resolved the same way. init creates the single instance with
 * double-checked locking on the volatile field. Only the first init or getInstance call decides
 * the source; later calls return the existing instance and ignore their argument.
 */
package de.solvelin.yaiv.dndtree;

import java.awt.MediaTracker;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;

public class TypeMap
{
   private static volatile TypeMap instance = null;
   /**
    * Maps a MIME type to its loaded ImageIcon; types whose icon could not be read are absent.
    */
   HashMap map;
   /**
    * Maps a suffix without the dot to a MIME type, filled from the trailing tokens of each line.
    */
   HashMap extensions;
   /**
    * Maps a MIME type to a Class resolved by name; names that cannot be resolved are logged and
    * left out.
    */
   HashMap implementations;

   private TypeMap(File dir)
   {
      map = new HashMap();
      extensions = new HashMap();
      implementations = new HashMap();
      BufferedReader r = null;
      try 
      {
         boolean eof = false;
         if (dir == null)
         {
            URL url =  getClass().getResource("/mime/mime.map");
            System.out.println(new StringBuffer("read ressources from ").append(url).toString());
            r = new BufferedReader(new InputStreamReader(url.openStream()));
         }
         else
         {
            r = new BufferedReader(new InputStreamReader(new FileInputStream(new File(dir, "mime.map"))));
         }
         while (!eof)
         {
            String line = r.readLine();
            if (line == null)
            {
               eof = true;
            }
            else
            {
               line = line.trim();
               if (line.length() != 0 && !line.startsWith("#"))
               {
                  // Tokens are split on whitespace: type, icon name or '-', an optional class name
                  // that is skipped when it starts with '-', then suffixes. Suffixes are read only
                  // when a class token is present, and later lines overwrite earlier ones for the
                  // same key.
                  StringTokenizer tk = new StringTokenizer(line);
                  if (tk.hasMoreTokens())
                  {
                     String type = tk.nextToken();
                     if (tk.hasMoreTokens())
                     {
                        String iconName = tk.nextToken();
                        if (!iconName.equals("-"))
                        {
                           ImageIcon icn = null;
                           if (dir == null)
                           {
                              icn = new ImageIcon(getClass().getResource(new StringBuffer("/mime/").append(iconName).toString()));
                           }
                           else
                           {
                              icn = new ImageIcon(new File(dir, iconName).getAbsolutePath());
                           }
                           if (icn.getImageLoadStatus() == MediaTracker.ERRORED)
                           {
                              // As a last try, the icon name is used as a path or file name on its
                              // own.
                              icn = new ImageIcon(iconName);
                           }
                           if (icn.getImageLoadStatus() != MediaTracker.ERRORED)
                           {
                              map.put(type, icn);
                           }
                           else
                           {
                              System.err.println(new StringBuffer("can not read icon ").append(iconName).toString());
                           }
                        }
                        if (tk.hasMoreTokens())
                        {
                           String clsname = tk.nextToken();
                           if (!clsname.startsWith("-"))
                           {
                              try 
                              {
                                 Class cls = Class.forName(clsname);
                                 implementations.put(type, cls);
                              }
                              catch (ClassNotFoundException e)
                              {
                                 System.err.println(new StringBuffer("class ").append(clsname).append(", implementing ").append(type).append(" not found").toString());
                              }
                           }
                           while (tk.hasMoreTokens())
                           {
                              String suffix = tk.nextToken();
                              extensions.put(suffix, type);
                           }
                        }
                     }
                  }
               }
            }
         }
      }
      catch (IOException e)
      {
         System.err.println(e);
         e.printStackTrace();
      }
      finally
      {
      try 
      {
         if (r != null)
         {
            r.close();
         }
      }
      catch (IOException e) {}
      }
   }

   public ImageIcon getIcon(String mimetype)
   {
      Object icn = map.get(mimetype);
      if (icn == null)
      {
         // Falls back from, for example, 'image/png' to the 'image' entry and then to
         // 'application'; the result is null if none of these has an icon.
         int i = mimetype.indexOf('/');
         if (i != -1)
         {
            icn = map.get(mimetype.substring(0, i));
         }
      }
      if (icn == null)
      {
         icn = map.get("application");
      }
      return (ImageIcon)icn;
   }

   public Class getImplementation(String mimeType)
   {
      return (Class)implementations.get(mimeType);
   }

   public static TypeMap getInstance()
   {
      if (instance == null)
      {
         init(null);
      }
      return instance;
   }

   public String guessMimeType(String fileName)
   {
      int i = fileName.lastIndexOf('.');
      // For 'dir.v2/readme' the dot at index 3 comes before the slash at index 6, so the whole
      // name 'readme' is looked up; for 'Photo.JPG' the suffix is 'jpg'.
      if (i < fileName.lastIndexOf('/') || i < fileName.lastIndexOf('\\')) // the dot is in a folder's name
      {
         i = -1;
      }
      if (i == -1)
      {
         i = fileName.lastIndexOf('/');
      }
      if (i == -1)
      {
         i = fileName.lastIndexOf('\\');
      }
      if (i != -1)
      {
         fileName = fileName.substring(i + 1);
      }
      // Lookups are lowercased, so only lowercase suffixes in the table can match; names without a
      // known suffix map to application/octet-stream.
      fileName = fileName.toLowerCase();
      String mime = (String)extensions.get(fileName);
      if (mime == null)
      {
         mime = "application/octet-stream";
      }
      return mime;
   }

   public static TypeMap init(File dir)
   {
      // The unsynchronized check avoids locking once the instance exists, and the second check
      // inside the lock stops two threads from both building it.
      if (instance == null)
      {
         synchronized (TypeMap.class)
         {
            if (instance == null)
            {
               instance = new TypeMap(dir);
            }
         }
      }
      return instance;
   }
}
