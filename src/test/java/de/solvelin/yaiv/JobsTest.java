/*
 * Drives the one YAIV window through the Ui helpers, each test walking a user job: starting up,
 * browsing, viewing text, HTML, images, archives and web pages, then moving, copying, renaming,
 * deleting and rearranging the layout. Each test makes its own temporary folder with folder() and
 * opens it with go() or the location bar. It then acts through popup menus, keys, buttons, dialogs
 * and simulated drops, and checks the file system and the tree. The window and its stage options
 * outlive each test, so a test that switches an option on switches it off again before it ends.
 * Steps that can open a modal dialog run through act() and are answered with answer().
 */
package de.solvelin.yaiv;

import static de.solvelin.yaiv.Ui.*;
import static org.junit.Assert.*;

import de.solvelin.yaiv.dndtree.HInfoRootNode;
import de.solvelin.yaiv.dndtree.HTTPTreeNode;
import de.solvelin.yaiv.dndtree.HTestNode;
import de.solvelin.yaiv.dndtree.HTreeNode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** One test a job of ../shared/JOBS.md, through the window that Investigator.main opens. */
public class JobsTest {

   @Test public void job01StartShowsLicenseOrGivenFolder() throws Exception {
      Investigator.main(new String[0]);
      // Started with no argument, the selection lands on the license page of the built-in help.
      assertTrue(selected().getURLString().endsWith("/help/license.html"));
      // The page text arrives after the selection, so it is polled for up to about 15 seconds
      // instead of being read at once.
      waitFor("license page", () -> view() instanceof JEditorPane && ((JEditorPane)view()).getText().contains("License"));
      String roots = names((HTreeNode)model().getRoot());
      // The root's children, joined by names(), start with the home folder's own name, then the
      // file system root "/", then "YAIV".
      assertTrue(roots, roots.startsWith(new File(System.getProperty("user.home")).getName() + ",/,YAIV"));

      File d = folder("a.txt");
      // A folder given as the argument is selected and its row expanded.
      Investigator.main(new String[] {d.getPath()});
      assertEquals(d, selected().getFile());
      assertTrue(get(() -> tree().isExpanded(tree().getSelectionPath())));
   }

   @Test public void job02BrowseSortsHidesAndRefreshes() throws Exception {
      // The files created here hold their own names, so b.txt is 5 bytes long.
      File d = folder("b.txt", "A.png", "Zed/", "alpha/", ".hidden");
      go(d);
      HTreeNode n = node(d);
      // Folders come first, then files, and each group is ordered without regard to case ("alpha"
      // before "Zed", "A.png" before "b.txt"); the dot file is left out.
      assertEquals("alpha,Zed,A.png,b.txt", names(n));
      // The tooltip begins with the size: 5 B for the five characters "b.txt".
      assertTrue(node(new File(d, "b.txt")).getToolTipText().startsWith("5 B, 20"));
      // The folder counts 4 elements, because the hidden file is not counted.
      assertTrue(n.getToolTipText(), n.getToolTipText().startsWith("4 Elements, 20"));
      assertNotNull(node(new File(d, "A.png")).getIcon());
      menu(n, "show hidden");
      // Once shown, ".hidden" sorts first among the files because '.' comes before letters.
      assertEquals("alpha,Zed,.hidden,A.png,b.txt", names(n));
      menu(n, "don't show hidden");
      // c.txt is written after the folder was loaded; the refresh rereads the folder so the new
      // file joins the sorted list.
      write(new File(d, "c.txt"), "c");
      menu(n, "refresh");
      assertEquals("alpha,Zed,A.png,b.txt,c.txt", names(n));
   }

   @Test public void job03ImageScalesThumbsAndMarksBrokenFiles() throws Exception {
      File d = folder("c.txt");
      png(new File(d, "a.png"), 300, 200, Color.BLUE);
      png(new File(d, "b.png"), 40, 30, Color.BLUE);
      write(new File(d, "e.jpg"), "broken");
      go(d);
      // Thumbnails are switched on before anything is selected, so b.png gets one.
      stageMenu("gen. thumbs");
      select(new File(d, "a.png"));
      // The image loads in the background, so the stage is painted and scanned for a blue pixel
      // until one appears.
      waitFor("picture", () -> stageHas(Color.BLUE));
      // The thumbnail icon of the 40×30 picture ends up 32 pixels high.
      waitFor("thumb", () -> node(new File(d, "b.png")).getIcon().getIconHeight() == 32);
      stageMenu("don't gen. thumbs");
      stageMenu("don't scale down");
      // With scaling off, the stage asks for exactly the picture's 300×200.
      assertEquals(new Dimension(300, 200), get(() -> inv().getImageStage().getPreferredSize()));
      stageMenu("scale down");
      // With scaling on, the stage asks for just the visible extent of the scroll pane.
      assertEquals(get(() -> inv().getJScrollPane1().getViewport().getExtentSize()),
                   get(() -> inv().getImageStage().getPreferredSize()));
      select(new File(d, "e.jpg"));
      // A .jpg holding text fails to load; the status label reports it and the stage paints red.
      waitFor("error", () -> status().startsWith("error loading file:"));
      assertTrue(stageHas(Color.RED));
   }

   @Test public void job04TextAndHtmlWithLinks() throws Exception {
      File d = folder("b.txt", "q.html");
      // The first link points at a file beside the page, the second at an anchor in another page.
      write(new File(d, "p.html"), "<html><body><a href=b.txt>b</a> <a href=q.html#x>q</a></body></html>");
      go(d);
      select(new File(d, "b.txt"));
      JTextArea text = (JTextArea)view();
      // The text view shows the file's five characters followed by a newline, in a monospaced
      // font.
      assertEquals("b.txt\n", text.getText());
      assertEquals("Monospaced", text.getFont().getFamily());
      select(new File(d, "p.html"));
      JEditorPane page = (JEditorPane)view();
      // Activating a link to a file moves the tree selection to that file.
      edt(() -> page.fireHyperlinkUpdate(new HyperlinkEvent(page, HyperlinkEvent.EventType.ACTIVATED, new File(d, "b.txt").toURL())));
      assertEquals(new File(d, "b.txt"), selected().getFile());
      // The previous link replaced the view, so the page is selected again and its new editor pane
      // fetched.
      select(new File(d, "p.html"));
      JEditorPane page2 = (JEditorPane)view();
      // Resolved against q.html itself, "q.html#x" gives q.html with anchor x in the same folder.
      URL q = new URL(new File(d, "q.html").toURL(), "q.html#x");
      edt(() -> page2.fireHyperlinkUpdate(new HyperlinkEvent(page2, HyperlinkEvent.EventType.ACTIVATED, q)));
      // A link carrying an anchor loads into the pane itself, while the tree selection stays on
      // p.html.
      waitFor("page q", () -> q.equals(page2.getPage()));
      assertEquals(new File(d, "p.html"), selected().getFile());
   }

   @Test public void job05HelpTreeShowsItsPages() throws Exception {
      // The loop keeps the last HInfoRootNode among the root's children.
      HTreeNode root = (HTreeNode)model().getRoot(), help = null;
      for (int i = 0; i < root.getChildCount(); i++)
         if (root.getChild(i) instanceof HInfoRootNode) help = root.getChild(i);
      final HTreeNode page = help;
      // The help node has a single child, the license page.
      assertEquals("License", names(help));
      edt(() -> tree().setSelectionPath(page.getTreePath()));
      // Selecting the help node itself shows its index page.
      waitFor("index page", () -> ((JEditorPane)view()).getPage().toString().endsWith("/help/index.html"));
   }

   @Test public void job06ArchiveShowsEntries() throws Exception {
      File d = folder("in/t.txt"), zip = new File(d, "d.zip");
      png(new File(d, "in/c.png"), 50, 50, Color.GREEN);
      // The zip gets one folder entry and two files, in this order.
      zip(zip, d, "in/", "in/t.txt", "in/c.png");
      go(zip);
      // The archive shows one child, its folder entry "in/".
      assertEquals("in/", names(node(zip)));
      // Archive entries are addressed as jar:<zip URL>!/<entry path>.
      String in = "jar:" + zip.toURL() + "!/in/";
      // Children follow the entry order in the zip, so t.txt comes before c.png even though c.png
      // sorts first alphabetically.
      assertEquals("t.txt,c.png", names(node(in)));
      // Selection goes through setSelectionPath on the node's path, since select() takes files and
      // these entries have no file of their own.
      edt(() -> tree().setSelectionPath(node(in + "t.txt").getTreePath()));
      assertEquals("in/t.txt\n", ((JTextArea)view()).getText());
      edt(() -> tree().setSelectionPath(node(in + "c.png").getTreePath()));
      waitFor("picture from the archive", () -> stageHas(Color.GREEN));
   }

   @Test public void job07WebLocationsAddAndForget() throws Exception {
      File f = new File(folder(), "pic.png");
      png(f, 20, 20, Color.MAGENTA);
      byte[] pic = Files.readAllBytes(f.toPath());
      // Port 0 lets the system pick a free port on the loopback address; the port is read back
      // below through getAddress().
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/", ex -> {
         // Any path ending in .png gets the picture's bytes and every other path the same small
         // HTML page, all with status 200.
         byte[] body = ex.getRequestURI().getPath().endsWith(".png") ? pic : "<html><body>web page</body></html>".getBytes();
         ex.sendResponseHeaders(200, body.length);
         ex.getResponseBody().write(body);
         ex.close();
      });
      server.start();
      try {
         String site = "http://127.0.0.1:" + server.getAddress().getPort();
         // Typing a URL adds the site to the tree and selects the typed location.
         type(site + "/dir/page.html");
         assertEquals(site + "/dir/page.html", selected().getURLString());
         waitFor("web page", () -> ((JEditorPane)view()).getText().contains("web page"));
         type(site + "/dir/pic.png");
         waitFor("web picture", () -> stageHas(Color.MAGENTA));
         // Both locations hang below one site node of the HTTP kind.
         HTreeNode siteNode = node(site);
         assertTrue(siteNode instanceof HTTPTreeNode);
         // The dir/ node holds both visited locations.
         assertEquals("page.html,pic.png", names(node(site + "/dir/")));
         menu(siteNode, "forget");
         // "forget" removes the site from the root, so looking it up by its URL yields null.
         assertNull(((HTreeNode)model().getRoot()).getChild(site));
      } finally {
         // The server is stopped even when an assertion fails, which frees its port.
         server.stop(0);
      }
   }

   @Test public void job08LocationBarFollowsAndLeads() throws Exception {
      File d = folder("a.txt");
      // A typed folder path is selected in the tree.
      type(d.getPath());
      assertEquals(d, selected().getFile());
      select(new File(d, "a.txt"));
      // The bar follows the tree: selecting a file shows that file's path.
      assertEquals(new File(d, "a.txt").getPath(), get(() -> inv().getLocationBar().getSelectedItem()));
      type(new File(d, "none").getPath());
      // A path that does not exist leaves the selection where it was.
      assertEquals(new File(d, "a.txt"), selected().getFile());
   }

   @Test public void job09StepButtonsKeysAndWheel() throws Exception {
      // Seven files named 1 to 7 sit in the rows right below the folder.
      File d = folder("1", "2", "3", "4", "5", "6", "7");
      go(d);
      // After go() the folder's own row is the lead.
      int row = get(() -> tree().getLeadSelectionRow());
      edt(() -> inv().getNextButton().doClick());
      key(inv().getNextButton(), KeyEvent.VK_SPACE);
      key(inv().getPrevButton(), KeyEvent.VK_BACK_SPACE);
      key(inv().getButtonPanel(), KeyEvent.VK_DOWN);
      key(inv().getButtonPanel(), KeyEvent.VK_DOWN);
      key(inv().getButtonPanel(), KeyEvent.VK_UP);
      edt(() -> inv().getButtonPanel().dispatchEvent(new MouseWheelEvent(inv().getButtonPanel(),
         MouseEvent.MOUSE_WHEEL, 0, 0, 5, 5, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 2)));
      // The moves add up to four rows: click +1, space on next +1, backspace on previous −1, down
      // +1, down +1, up −1, and the wheel's two notches +2. Row + 4 is therefore the fourth child,
      // file 4.
      assertEquals(row + 4, (int)get(() -> tree().getLeadSelectionRow()));
      assertEquals(new File(d, "4"), selected().getFile());
   }

   @Test public void job10SortTargets() throws Exception {
      File d = folder("t/", "u/", "a.txt", "b.txt");
      go(d);
      TargetPanel targets = inv().getTargetPanel1();
      // A folder added to the targets becomes a button labelled with its name and the first free
      // function key.
      menu(node(new File(d, "t")), "add to targets");
      JButton t = (JButton)button(targets, "t [F3]");
      assertNotNull(t);
      edt(() -> tree().clearSelection());
      // A target button is enabled only while something is selected in the tree.
      assertFalse(t.isEnabled());
      select(new File(d, "a.txt"));
      assertTrue(t.isEnabled());
      edt(() -> t.doClick());
      // Clicking the button puts the selected file into the target folder.
      assertTrue(new File(d, "t/a.txt").exists());
      select(new File(d, "b.txt"));
      // F3 on the tree triggers the target holding that key.
      key(tree(), KeyEvent.VK_F3);
      assertTrue(new File(d, "t/b.txt").exists());

      // Dropping a folder's URL line on the panel adds it as a second target, which takes F4.
      drop(targets.getDropTarget(), new Point(5, 5), DnDConstants.ACTION_MOVE, new File(d, "u").toURL() + "\n");
      JButton u = (JButton)button(targets, "u [F4]");
      // The button's own popup can select its folder in the tree.
      menu(u, 5, 5, "go here in tree");
      assertEquals(new File(d, "u"), selected().getFile());
      menu(t, 5, 5, "remove from panel");
      menu(u, 5, 5, "remove from panel");
      assertNull(button(targets, "t [F3]"));
      menu(node(new File(d, "u")), "add to targets");
      // With both targets removed, re-adding u gives it F3, so a key goes by the free slot rather
      // than staying with its folder.
      assertNotNull(button(targets, "u [F3]"));
      // The panel is left empty for later tests.
      menu((JButton)button(targets, "u [F3]"), 5, 5, "remove from panel");
   }

   @Test public void job11DropInTreeMovesOrCopies() throws Exception {
      File d = folder("t/", "a.txt", "b.txt");
      go(d);
      HTreeNode t = node(new File(d, "t"));
      // The drop point is the middle of t's row, which makes t the drop target; the action decides
      // between moving and copying.
      drop(tree().getDropTarget(), center(t), DnDConstants.ACTION_MOVE, new File(d, "a.txt").toURL() + "\n");
      // Moving removes the source.
      waitFor("move", () -> new File(d, "t/a.txt").exists() && !new File(d, "a.txt").exists());
      drop(tree().getDropTarget(), center(t), DnDConstants.ACTION_COPY, new File(d, "b.txt").toURL() + "\n");
      // Copying keeps the source.
      waitFor("copy", () -> new File(d, "t/b.txt").exists() && new File(d, "b.txt").exists());
   }

   @Test public void job12ConflictsAskOrFollowTheStageOptions() throws Exception {
      // t already holds a.txt and a folder s, so moving a.txt and then s into t collides both
      // times.
      File d = folder("t/a.txt", "t/s/x.txt", "s/y.txt");
      write(new File(d, "a.txt"), "new");
      go(d);
      String t = new File(d, "t").toURL().toString();
      select(new File(d, "a.txt"));
      // moveSelectedTo opens a modal dialog, so it is posted with act() rather than waited on.
      act(() -> tree().moveSelectedTo(t));
      waitFor("file conflict", () -> dialog("File Conflict") != null);
      // The dialog suggests a_2.txt as the new name.
      assertEquals("a_2.txt", FileConflictDialog.getInstance().getNewName().getText());
      answer("File Conflict", "Rename");
      // The renamed file holds the moved file's content, "new".
      assertEquals("new", new String(Files.readAllBytes(new File(d, "t/a_2.txt").toPath())));

      select(new File(d, "s"));
      act(() -> tree().moveSelectedTo(t));
      // A folder meeting a folder of the same name asks in its own dialog; Merge puts x.txt and
      // y.txt together and removes the source.
      answer("Directory Conflict", "Merge");
      assertTrue(new File(d, "t/s/x.txt").exists() && new File(d, "t/s/y.txt").exists());
      assertFalse(new File(d, "s").exists());

      select(d);
      // With auto rename on, the next clash is settled without a dialog; since a.txt and a_2.txt
      // are taken, the file arrives as a_3.txt.
      stageMenu("auto rename files");
      write(new File(d, "a.txt"), "newer");
      // The fresh a.txt is written after loading, so the folder is refreshed before the file can
      // be selected.
      menu(node(d), "refresh");
      select(new File(d, "a.txt"));
      act(() -> tree().moveSelectedTo(t));
      assertEquals("newer", new String(Files.readAllBytes(new File(d, "t/a_3.txt").toPath())));
      select(d);
      stageMenu("don't auto rename files");

      stageMenu("auto replace identical files");
      // This a.txt holds "t/a.txt", the same bytes as the file of that name in t.
      write(new File(d, "a.txt"), "t/a.txt");
      menu(node(d), "refresh");
      select(new File(d, "a.txt"));
      act(() -> tree().moveSelectedTo(t));
      assertFalse(new File(d, "a.txt").exists());
      // The identical file replaced the one in t, leaving t with a.txt, a_2.txt, a_3.txt and s.
      assertEquals(4, new File(d, "t").list().length);
      select(d);
      stageMenu("don't auto replace identical files");
   }

   @Test public void job13RenameByEditingTheLabel() throws Exception {
      File d = folder("a.txt", "c.txt", "sub/");
      go(d);
      rename(new File(d, "a.txt"), "b.txt");
      assertTrue(new File(d, "b.txt").exists());
      // After the rename the list is sorted again: the folder first, then b.txt before c.txt.
      assertEquals("sub,b.txt,c.txt", names(node(d)));
      // A name with a slash is refused with an error dialog, and the folder keeps its name.
      rename(new File(d, "sub"), "no/such");
      answer("Error", "OK");
      assertTrue(new File(d, "sub").exists());
      // Renaming onto an existing name is refused as well; b.txt still holds "a.txt", the content
      // it was created with, and c.txt is untouched.
      rename(new File(d, "b.txt"), "c.txt");
      answer("Error", "OK");
      assertEquals("a.txt", new String(Files.readAllBytes(new File(d, "b.txt").toPath())));
      assertEquals("c.txt", new String(Files.readAllBytes(new File(d, "c.txt").toPath())));
   }

   /**
    * Edits a node's label as a user would: it starts editing the node's path and types the name
    * into the tree's text field editor. It stops editing through act(), because a refused name
    * opens a modal error dialog.
    */
   private static void rename(File f, String name) throws Exception {
      HTreeNode n = node(f);
      edt(() -> tree().startEditingAtPath(n.getTreePath()));
      edt(() -> ((JTextField)find(tree(), c -> c instanceof JTextField)).setText(name));
      act(() -> tree().stopEditing());
   }

   @Test public void job14DeleteWithConfirmation() throws Exception {
      File d = folder("a.txt", "b.txt", "sub/c.txt");
      go(d);
      select(new File(d, "a.txt"));
      // The Delete key asks for confirmation before the file goes.
      key(tree(), KeyEvent.VK_DELETE);
      answer("really delete?", "Yes");
      assertFalse(new File(d, "a.txt").exists());
      select(new File(d, "b.txt"));
      // The popup entry asks the same question.
      menu(node(new File(d, "b.txt")), "delete...");
      answer("really delete?", "Yes");
      assertFalse(new File(d, "b.txt").exists());
      menu(node(new File(d, "sub")), "delete...");
      assertFalse(new File(d, "sub").exists());
      // Nothing is left in the folder.
      assertEquals("", names(node(d)));
   }

   @Test public void job15NewFolderStartsEditing() throws Exception {
      File d = folder();
      go(d);
      menu(node(d), "new Folder");
      // The new folder is created at once under the name "newFolder", and its label is being
      // edited.
      assertTrue(new File(d, "newFolder").isDirectory());
      assertEquals(node(new File(d, "newFolder")).getTreePath(), get(() -> tree().getEditingPath()));
      // Cancelling the edit keeps the folder under its first name.
      edt(() -> tree().cancelEditing());
      menu(node(d), "new Folder");
      // A second new folder gets the suffix _2, since the first name is taken.
      assertTrue(new File(d, "newFolder_2").isDirectory());
      edt(() -> tree().cancelEditing());
   }

   @Test public void job16LayoutSwaps() throws Exception {
      go(folder());
      // h is the outer split and v the inner one; at the start the tree is h's left part and the
      // button panel is v's top.
      JSplitPane h = inv().getJSplitPane1(), v = inv().getJSplitPane2();
      stageMenu("hide location bar");
      assertFalse(inv().getLocationBar().isVisible());
      stageMenu("show location bar");
      assertTrue(inv().getLocationBar().isVisible());
      stageMenu("swap left,right");
      // Swapping left and right puts the inner split on the left.
      assertSame(v, h.getLeftComponent());
      stageMenu("swap top,bottom");
      // Swapping top and bottom puts the view's scroll pane on top.
      assertSame(inv().getJScrollPane1(), v.getTopComponent());
      // Each swap is undone by running it once more, so the next check starts from the earlier
      // arrangement.
      stageMenu("swap top,bottom");
      stageMenu("swap target position");
      assertSame(inv().getJScrollPane1(), h.getLeftComponent());
      assertSame(inv().getTree(), v.getBottomComponent());
      stageMenu("swap target position");
      stageMenu("swap H/V dividers");
      // Swapping the dividers exchanges the orientations of the two splits.
      assertEquals(JSplitPane.VERTICAL_SPLIT, h.getOrientation());
      assertEquals(JSplitPane.HORIZONTAL_SPLIT, v.getOrientation());
      stageMenu("swap H/V dividers");
      stageMenu("swap left,right");
      // With every swap undone, the layout is back to its start for later tests.
      assertSame(inv().getTree(), h.getLeftComponent());
      assertSame(inv().getButtonPanel(), v.getTopComponent());
   }

   @Test public void job17TestNodesHaveFiveChildren() throws Exception {
      File d = folder("x.test");
      go(d);
      // A file ending in .test is shown by a test node.
      HTreeNode n = node(new File(d, "x.test"));
      assertTrue(n instanceof HTestNode);
      // The node has five children, TEST 0 to TEST 4.
      assertEquals("TEST 0,TEST 1,TEST 2,TEST 3,TEST 4", names(n));
      edt(() -> tree().setSelectionPath(n.getChild(0).getTreePath()));
      // A child's location is its parent's URL plus "#" and its index.
      assertEquals(n.getURLString() + "#0", get(() -> inv().getLocationBar().getSelectedItem()));
   }

   @Test public void job18ActivatePrintsUrls() throws Exception {
      File d = folder("a.txt", "b.txt");
      go(d);
      select(new File(d, "a.txt"), new File(d, "b.txt"));
      PrintStream old = System.out;
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Output is captured with autoflush, so the printed activations can be checked.
      System.setOut(new PrintStream(out, true));
      try {
         key(tree(), KeyEvent.VK_ENTER);
         Point p = center(node(new File(d, "b.txt")));
         // A pressed event with click count 2 on b.txt acts as a double click.
         edt(() -> tree().dispatchEvent(new MouseEvent(tree(), MouseEvent.MOUSE_PRESSED, 0, 0, p.x, p.y, 2, false, MouseEvent.BUTTON1)));
      } finally {
         // Standard output is restored even if a step throws.
         System.setOut(old);
      }
      String b = new File(d, "b.txt").toURL() + "\n";
      // Enter prints "activate:" and then one URL line per selected file.
      assertTrue(out.toString(), out.toString().contains("activate: \n" + new File(d, "a.txt").toURL() + "\n" + b));
      // The double click prints only the clicked file.
      assertTrue(out.toString(), out.toString().endsWith("activate: \n" + b));
   }
}
