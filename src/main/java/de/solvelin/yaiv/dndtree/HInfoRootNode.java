/*
 * Builds a whole info tree from a plain text listing read from a URL. Blank lines and lines
 * starting with # are skipped; the first remaining line names the root page and its title, and
 * each later line one page, its leading spaces or tabs giving its depth. Every page URL is
 * resolved against the listing's directory and also stored in wholeContent, so findChild is a
 * single map lookup by full URL. Read errors are printed and leave the tree as far as it was
 * built.
 */
package de.solvelin.yaiv.dndtree;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

public class HInfoRootNode extends HInfoNode {

  Map wholeContent = null;

  public HInfoRootNode ( HTreeNode parent,  HTreeModel model,
                         String listURL) {
    super(parent, model, null, null);

    String base = listURL;
    base = base.substring(0, base.lastIndexOf('/')+1);

    wholeContent = new HashMap();

    BufferedReader br = null;
    try {
      br = new BufferedReader(new InputStreamReader(new URL(listURL).openStream()));
      String line = br.readLine();
      while ((line != null)
             && (line.startsWith("#") || (line.trim().length() == 0))) {
        line = br.readLine();
      }
      if (line == null) {
        throw new IOException("no entry in " + listURL);
      }
      int mark = line.indexOf(' ');
      // An entry without a space gets a trailing space so the title taken after it comes out empty
      // instead of failing.
      if (mark == -1) { // no title
        mark = line.length();
        line += ' ';
      }

      // treenode name... first line
      url = new StringBuffer(base).append(line.substring(0,mark)).toString();
      title = line.substring(mark + 1);

      // stack holds the latest node at each depth, the root at 0, so a line indented by one
      // character hangs under the root and one indented by two under the most recent depth-one
      // entry.
      ArrayList stack = new ArrayList();
      HInfoNode dad = this;
      stack.add(dad);

      line = br.readLine();
      while ((line != null)
             && (line.startsWith("#") || (line.trim().length() == 0))) {
        line = br.readLine();
      }

      while (line != null) {
        // the indentation depth gives the level of the node
        int ws = 0;
        // Each space or tab counts as one level, so depth is a count of characters, not of visual
        // width.
        while ((line.charAt(ws) == ' ') || (line.charAt(ws) == '\t')) {
          ws++;
        }

        mark = line.indexOf(' ', ws);
        if (mark == -1) { // no title
          mark = line.length();
          line += ' ';
        }
        // An unindented line, or an indentation beyond the stack's size, aborts reading, so no
        // level can be skipped.
        if (ws == 0 || ws > stack.size()) {
          throw new IOException("entry not under the one before: " + line);
        }

	dad = (HInfoNode) stack.get(ws - 1);

        String cUrl = new StringBuffer(base).append(line.substring(ws,mark)).toString();
	HInfoNode child = new HInfoNode(dad, model, cUrl,
                                        line.substring(mark + 1));

	dad.addChildToModel(child);

	if (stack.size() <= ws) {
	  stack.add(child);
        }
	else {
	  stack.set(ws, child);
        }

	// A URL listed twice maps to its later node.
	wholeContent.put(cUrl, child);

        line = br.readLine();
        while ((line != null) && (line.startsWith("#")
                                  || (line.trim().length() == 0))) {
          line = br.readLine();
        }
      }
    }
    catch (MalformedURLException ex ) {
      System.err.println(ex);
      ex.printStackTrace();
    }
    catch (IOException ex ) {
      System.err.println(ex);
      ex.printStackTrace();
    }
    finally {
      try {
        if (br != null) br.close();
      } catch (IOException ex ) {}
    }
  }

  public HTreeNode findChild ( String findURL ) {
    return (HTreeNode) wholeContent.get(findURL);
  }

  public ImageIcon getIcon (  ) {
    return TypeMap.getInstance().getIcon("folder/info");
  }

  public ImageIcon getOpenIcon (  ) {
    return TypeMap.getInstance().getIcon("openfolder/info");
  }

  public boolean isLeaf (  ) {
    return false;
  }

  public String toString() {
    return title;
  }

}
