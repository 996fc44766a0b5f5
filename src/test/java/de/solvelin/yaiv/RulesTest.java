/*
 * Checks, one at a time, the rules the jobs rest on: rename suggestions, conflict answers from the
 * options and from the dialog, stepping through rows, and the outcomes of moving and copying
 * nodes. It also covers type lookups, help lists, HTTP and zip node trees, and XML quoting. Tests
 * that need dialogs or the selection use the shared window through Ui. The others build their own
 * HTreeModel, add nodes to it and work on the file system directly.
 */
package de.solvelin.yaiv;

import static de.solvelin.yaiv.Ui.*;
import static org.junit.Assert.*;

import de.solvelin.yaiv.dndtree.HDirNode;
import de.solvelin.yaiv.dndtree.HInfoRootNode;
import de.solvelin.yaiv.dndtree.HTTPTreeNode;
import de.solvelin.yaiv.dndtree.HTreeModel;
import de.solvelin.yaiv.dndtree.HTreeNode;
import de.solvelin.yaiv.dndtree.HZipFileNode;
import de.solvelin.yaiv.dndtree.StaticTools;
import de.solvelin.yaiv.dndtree.TransferOptions;
import de.solvelin.yaiv.dndtree.TypeMap;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;

/** The rules that the jobs rest on. */
public class RulesTest {

   @Test public void renameSuggestionCountsOnPastTakenNames() throws Exception {
      File d = folder("t/a.txt", "t/a_2.txt", "a.txt");
      go(d);
      YaivTransferOptions o = new YaivTransferOptions(0, 0, 0, 0);
      // t already holds a.txt and a_2.txt, so the suggestion counts past both to a_3.txt.
      assertEquals("a_3.txt", o.createRenameSuggestion(node(new File(d, "a.txt")), node(new File(d, "t"))));
   }

   @Test public void replaceIdenticalStillAsksForASameSizedDifferentFile() throws Exception {
      File d = folder("t/", "a.txt");
      // a.txt and t/a.txt are both 5 bytes, but "a.txt" and "b.txt" differ, so the two files match
      // only in size.
      write(new File(d, "t/a.txt"), "b.txt");
      go(d);
      model().setTransferOptions(new YaivTransferOptions(YaivTransferOptions.REPLACE_IDENTICAL, 0, 0, 0));
      try {
         select(new File(d, "a.txt"));
         act(() -> tree().moveSelectedTo(new File(d, "t").toURL().toString()));
         waitFor("file conflict", () -> dialog("File Conflict") != null);
         // Even with replace-identical on, the dialog appears and says the files differ; its
         // auto-replace box is already ticked from the options.
         assertEquals("(they seem NOT to be identical)", FileConflictDialog.getInstance().getIdenticalInfo().getText());
         assertTrue(FileConflictDialog.getInstance().getAutoReplaceIdentical().isSelected());
         // Skipping leaves both files as they were.
         answer("File Conflict", "Skip");
         assertTrue(new File(d, "a.txt").exists());
         assertEquals("b.txt", new String(Files.readAllBytes(new File(d, "t/a.txt").toPath())));
      } finally {
         // The model's options are reset even if an assertion fails, so later tests do not inherit
         // REPLACE_IDENTICAL.
         model().setTransferOptions(new YaivTransferOptions(0, 0, 0, 0));
      }
   }

   @Test public void answersForLaterConflictsAndCancel() throws Exception {
      // a.txt and b.txt clash with files already in t; c.txt and e.txt do not.
      File d = folder("t/a.txt", "t/b.txt", "a.txt", "b.txt", "c.txt", "e.txt");
      go(d);
      String t = new File(d, "t").toURL().toString();
      select(new File(d, "a.txt"), new File(d, "b.txt"), new File(d, "c.txt"));
      act(() -> tree().copyOrMoveSelectedTo(t));
      waitFor("file conflict", () -> dialog("File Conflict") != null);
      // Ticking "skip all other file conflicts" before answering the first conflict lets the
      // second one pass as skipped, with no dialog.
      edt(() -> button(dialog("File Conflict"), "skip all other file conflicts").doClick());
      answer("File Conflict", "Skip");
      assertNull(dialog("File Conflict"));
      assertTrue(new File(d, "a.txt").exists() && new File(d, "b.txt").exists());
      // The file without a clash still reaches t.
      assertTrue(new File(d, "t/c.txt").exists());

      select(new File(d, "a.txt"), new File(d, "e.txt"));
      act(() -> tree().copyOrMoveSelectedTo(t));
      // Cancel at a.txt's conflict ends the transfer, and e.txt, listed after it, is still in
      // place.
      answer("File Conflict", "Cancel");
      assertTrue(new File(d, "e.txt").exists());
   }

   @Test public void stepWrapsAroundAndCyclesAmongSelectedRows() throws Exception {
      go(folder("1", "2", "3", "4"));
      // All steps run in one task on the event thread, so the tree cannot change between them.
      edt(() -> {
         int r = tree().getLeadSelectionRow(), last = tree().getRowCount() - 1;
         tree().setSelectionRow(last);
         // From the last row, one step forward wraps to row 0, and one step back from row 0 wraps
         // to the last row.
         tree().step(1);
         assertEquals(0, tree().getLeadSelectionRow());
         tree().step(false);
         assertEquals(last, tree().getLeadSelectionRow());
         // From here on, stepping cycles only over the selected rows; the lead is r+4.
         tree().setSelectionRows(new int[] {r + 1, r + 3, r + 4});
         // From r+4 a step forward wraps to r+1, and all three rows stay selected.
         tree().step(true);
         assertEquals(r + 1, tree().getLeadSelectionRow());
         assertEquals(3, tree().getSelectionCount());
         // One step back from r+1 wraps to r+4.
         tree().step(-1);
         assertEquals(r + 4, tree().getLeadSelectionRow());
         // Two steps from r+4 go to r+1 and then to r+3.
         tree().step(2);
         assertEquals(r + 3, tree().getLeadSelectionRow());
      });
   }

   /**
    * Returns options that answer every file conflict with answer and suggest name for every
    * rename, so acceptMove and acceptCopy run without a dialog.
    */
   static TransferOptions answering(final int answer, final String name) {
      return new TransferOptions() {
         public int solveFileConflict(HTreeNode item, HTreeNode newParent) { return answer; }
         public String getRenameSuggestion(HTreeNode item, HTreeNode newParent) { return name; }
      };
   }

   @Test public void acceptMoveAndCopyOutcomes() throws Exception {
      File d = folder("a.txt", "t/a.txt", "s/y.txt", "t/s/x.txt", "c/x.txt", "t/c/x.txt");
      // A standalone model: the folder node is added under the model's root with no window
      // involved.
      HTreeModel m = new HTreeModel();
      HDirNode top = new HDirNode((HTreeNode)m.getRoot(), m, d);
      m.add(top);
      HTreeNode t = top.getChild("t");
      // Skip and Cancel give different results and both leave a.txt in place.
      assertEquals(TransferOptions.TRANSFER_SKIPPED, t.acceptMove(top.getChild("a.txt"), answering(TransferOptions.SKIP, null)));
      assertEquals(TransferOptions.TRANSFER_CANCEL, t.acceptMove(top.getChild("a.txt"), answering(TransferOptions.CANCEL, null)));
      assertTrue(new File(d, "a.txt").exists());
      // Rename moves a.txt under the given name with its content, and the nodes follow: the parent
      // loses a.txt and t gains a_9.txt.
      assertEquals(TransferOptions.TRANSFER_OK, t.acceptMove(top.getChild("a.txt"), answering(TransferOptions.RENAME, "a_9.txt")));
      assertEquals("a.txt", new String(Files.readAllBytes(new File(d, "t/a_9.txt").toPath())));
      assertNull(top.getChild("a.txt"));
      assertNotNull(t.getChild("a_9.txt"));

      // Plain options merge folder s into the existing t/s without asking.
      assertEquals(TransferOptions.TRANSFER_OK, t.acceptMove(top.getChild("s"), new TransferOptions()));
      assertTrue(new File(d, "t/s/x.txt").exists() && new File(d, "t/s/y.txt").exists());
      assertFalse(new File(d, "s").exists());

      // Copying c onto the existing t/c with Skip leaves both the target file's content and the
      // source.
      assertEquals(TransferOptions.TRANSFER_SKIPPED, t.acceptCopy(top.getChild("c"), answering(TransferOptions.SKIP, null)));
      assertEquals("t/c/x.txt", new String(Files.readAllBytes(new File(d, "t/c/x.txt").toPath())));
      assertTrue(new File(d, "c/x.txt").exists());

      // Copying t into its own subfolder t/s is refused and creates nothing.
      assertFalse(m.fsCopyTo(t.getTreePath(), t.getChild("s").getTreePath()));
      assertFalse(new File(d, "t/s/t").exists());
   }

   @Test public void typeMapBySuffixWithIconFallback() {
      TypeMap m = TypeMap.getInstance();
      // The suffix is matched regardless of case.
      assertEquals("image/jpeg", m.guessMimeType("/x/Photo.JPG"));
      // A name without a suffix and one with an unknown suffix both fall back to
      // application/octet-stream.
      assertEquals("application/octet-stream", m.guessMimeType("/x/README"));
      assertEquals("application/octet-stream", m.guessMimeType("/x/a.unknown"));
      // image/png gets the same icon object as "application", and "folder/dir" the same one as
      // "folder", while those two icons differ.
      assertSame(m.getIcon("application"), m.getIcon("image/png"));
      assertSame(m.getIcon("folder"), m.getIcon("folder/dir"));
      assertNotSame(m.getIcon("application"), m.getIcon("folder"));
      // Zip files map to the zip node class.
      assertSame(HZipFileNode.class, m.getImplementation("application/zip"));
   }

   @Test public void helpListNestsByIndentation() throws Exception {
      File d = folder();
      // The list has a "#" line and a blank line, then the root page, one entry indented by a
      // space, one by two spaces and one by a tab.
      write(new File(d, "list"), "# help\n\nroot.html Root Page\n a.html A\n  a1.html A One\n\tb.html B\n");
      HTreeModel m = new HTreeModel();
      HInfoRootNode r = new HInfoRootNode((HTreeNode)m.getRoot(), m, new File(d, "list").toURL().toString());
      String base = d.toURL().toString();
      // The first entry becomes the root node itself, with its link resolved against the list's
      // folder.
      assertEquals("Root Page", r.toString());
      assertEquals(base + "root.html", r.getURLString());
      // The tab puts B on the same level as A, while two spaces put A One under A.
      assertEquals("A,B", names(r));
      assertEquals("A One", names(r.getChild(0)));
      // findChild reaches the nested page by its full URL.
      assertSame(r.getChild(0).getChild(0), r.findChild(base + "a1.html"));
   }

   @Test public void httpNodeBuildsThePathOnce() throws Exception {
      HTreeModel m = new HTreeModel();
      HTTPTreeNode site = new HTTPTreeNode((HTreeNode)m.getRoot(), m, new URL("http://127.0.0.1:1"));
      // Looking up a deep URL creates the nodes along its path.
      HTreeNode pic = site.findChild("http://127.0.0.1:1/a/b/pic.png");
      assertEquals("http://127.0.0.1:1/a/b/pic.png", pic.getURLString());
      assertEquals("pic.png", pic.toString());
      site.findChild("http://127.0.0.1:1/a/c.png");
      // The second lookup reuses the existing "a/" node, so the site still has one child, the host
      // node.
      assertEquals("127.0.0.1:1/", names(site));
      // Below the host node, "a/" holds "b/" and "c.png".
      assertEquals("b/,c.png", names(site.getChild(0).getChild(0)));
      // A URL on another host is not found.
      assertNull(site.findChild("http://other/"));
   }

   @Test public void zipNestsFolders() throws Exception {
      File d = folder("a/b/c.txt", "top.txt"), zip = new File(d, "z.zip");
      zip(zip, d, "a/", "a/b/", "a/b/c.txt", "top.txt");
      HTreeModel m = new HTreeModel();
      HZipFileNode z = new HZipFileNode((HTreeNode)m.getRoot(), m, zip);
      // Folder entries nest by their paths: a/ and top.txt are at the top, and b/ is inside a/.
      assertEquals("a/,top.txt", names(z));
      HTreeNode b = z.getChild(0).getChild(0);
      assertEquals("b/", b.toString());
      String url = "jar:" + zip.toURL() + "!/a/b/c.txt";
      assertEquals(url, b.getChild(0).getURLString());
      // findChild reaches the entry by its jar URL.
      assertSame(b.getChild(0), z.findChild(url));
   }

   @Test public void xmlQuote() {
      // <, > and & become entities, and ä becomes the numeric &#228;.
      assertEquals("a &lt;b&gt; &amp; &#228;", StaticTools.xmlQuote("a <b> & \u00e4"));
      assertNull(StaticTools.xmlQuote(null));
   }
}
