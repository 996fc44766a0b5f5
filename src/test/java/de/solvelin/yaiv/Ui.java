/*
 * Static helpers drive one YAIV window from the test thread. They get the window and run code on
 * the Swing event thread, waiting for the result. They also poll, make temporary folders, pictures
 * and zips, find nodes by URL and components by test, and simulate popup menus, keys, typing and
 * drops. Anything that touches Swing goes through get() or edt(), which block until the event
 * thread has run it. Steps that may open a modal dialog go through act(), which returns while the
 * dialog is up, so answer() can then wait for the dialog and press its button.
 */
package de.solvelin.yaiv;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.solvelin.yaiv.dndtree.DndTree;
import de.solvelin.yaiv.dndtree.HTreeModel;
import de.solvelin.yaiv.dndtree.HTreeNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/** Test helpers: one YAIV window started as main starts it, driven on the event thread. */
public abstract class Ui {
   /**
    * Like Runnable, but allowed to throw checked exceptions.
    */
   interface Task { void run() throws Exception; }

   static Investigator inv() throws Exception {
      // The window is made once, by main without arguments, and is then reused by every helper.
      if (Investigator.getInstance() == null)
         Investigator.main(new String[0]);
      return Investigator.getInstance();
   }
   static DndTree tree() throws Exception { return inv().getTree().getTree(); }
   static HTreeModel model() throws Exception { return inv().getTreeModel(); }

   static <T> T get(Callable<T> c) throws Exception {
      // invokeAndWait would throw when called on the event thread, so the callable runs directly
      // there.
      if (SwingUtilities.isEventDispatchThread()) return c.call();
      FutureTask<T> f = new FutureTask<T>(c);
      SwingUtilities.invokeAndWait(f);
      try {
         return f.get();
      } catch (ExecutionException e) {
         if (e.getCause() instanceof Error) throw (Error)e.getCause();
         throw (Exception)e.getCause();
      }
   }
   /**
    * Runs t on the event thread and waits for it, discarding the null result.
    */
   static void edt(final Task t) throws Exception { get(() -> { t.run(); return null; }); }

   /** runs t on the event thread without waiting for a modal dialog it may open */
   static void act(final Task t) throws Exception {
      SwingUtilities.invokeLater(() -> {
         // Runnable cannot throw checked exceptions, so they are wrapped.
         try { t.run(); } catch (Exception e) { throw new RuntimeException(e); }
      });
      // Waits for an empty task queued behind t. If t opened a modal dialog, the dialog's own
      // event loop still runs this task, so act returns with the dialog open.
      edt(() -> {});
   }

   static void waitFor(String what, Callable<Boolean> c) throws Exception {
      // 150 checks 100 ms apart give about 15 seconds before the test fails.
      for (int i = 0; i < 150; i++) {
         if (Boolean.TRUE.equals(get(c))) return;
         Thread.sleep(100);
      }
      fail("timed out waiting for " + what);
   }

   /** a new folder; names ending in / are folders, the others files holding their own name */
   static File folder(String... names) throws Exception {
      // The canonical path resolves links in the temporary location, so File comparisons and URL
      // lookups in the tests use one spelling of the path.
      File d = Files.createTempDirectory("yaiv").toFile().getCanonicalFile();
      // collapsing the file system root forgets its loaded folders, so the tree finds the new one
      TreePath fs = node(new File("/")).getTreePath();
      edt(() -> { tree().expandPath(fs); tree().collapsePath(fs); });
      for (String n : names) {
         File f = new File(d, n);
         // Parents are made first, so nested names such as "t/a.txt" work.
         f.getParentFile().mkdirs();
         if (n.endsWith("/")) f.mkdir(); else write(f, n);
      }
      return d;
   }
   /**
    * Stores the text's bytes in the platform's default charset.
    */
   static void write(File f, String text) throws Exception { Files.write(f.toPath(), text.getBytes()); }
   static void png(File f, int w, int h, Color c) throws Exception {
      BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
      // Every pixel gets c, so stageHas can match its exact RGB value.
      for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, c.getRGB());
      ImageIO.write(img, "png", f);
   }

   /** packs the named files of dir into zip; names ending in / become folder entries */
   static void zip(File zip, File dir, String... names) throws Exception {
      ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
      for (String n : names) {
         // Entries keep the given order, and folder entries carry no data.
         out.putNextEntry(new ZipEntry(n));
         if (!n.endsWith("/")) out.write(Files.readAllBytes(new File(dir, n).toPath()));
      }
      out.close();
   }

   static HTreeNode node(String url) throws Exception {
      return get(() -> {
         TreePath p = model().pathForURL(url);
         // Returns null when the model has no path for the URL.
         return p == null ? null : (HTreeNode)p.getLastPathComponent();
      });
   }
   static HTreeNode node(File f) throws Exception { return node(f.toURL().toString()); }
   static String names(HTreeNode n) throws Exception {
      return get(() -> {
         StringBuffer b = new StringBuffer();
         // The children's labels are joined with commas; a node without children gives "".
         for (int i = 0; i < n.getChildCount(); i++) b.append(i > 0 ? "," : "").append(n.getChild(i));
         return b.toString();
      });
   }
   /**
    * goToURL is given the plain path and must report success.
    */
   static void go(File f) throws Exception { edt(() -> assertTrue(tree().goToURL(f.getPath(), true))); }
   static void select(File... fs) throws Exception {
      TreePath[] ps = new TreePath[fs.length];
      // Nodes are looked up first, so every file must already be in the tree.
      for (int i = 0; i < fs.length; i++) ps[i] = node(fs[i]).getTreePath();
      edt(() -> tree().setSelectionPaths(ps));
   }
   static HTreeNode selected() throws Exception {
      // getSelectionPath gives the first selected path; with nothing selected this throws a
      // NullPointerException.
      return get(() -> (HTreeNode)tree().getSelectionPath().getLastPathComponent());
   }
   /**
    * Returns what the main scroll pane shows: a text area, an editor pane or the image stage.
    */
   static Component view() throws Exception { return get(() -> inv().getJScrollPane1().getViewport().getView()); }
   static String status() throws Exception {
      // The status is the text of the component named "Message", searched for anywhere in the
      // window.
      return get(() -> ((JLabel)find(inv(), c -> "Message".equals(c.getName()))).getText());
   }
   static boolean stageHas(Color color) throws Exception {
      return get(() -> {
         ImagePanel stage = inv().getImageStage();
         // A stage with zero width or height makes BufferedImage throw IllegalArgumentException.
         BufferedImage img = new BufferedImage(stage.getWidth(), stage.getHeight(), BufferedImage.TYPE_INT_RGB);
         // Paints the stage off screen at its current size, then scans every pixel for an exact
         // RGB match.
         stage.paint(img.getGraphics());
         for (int x = 0; x < img.getWidth(); x++)
            for (int y = 0; y < img.getHeight(); y++)
               if (img.getRGB(x, y) == color.getRGB()) return true;
         return false;
      });
   }

   static Component find(Container in, Predicate<Component> p) {
      // The search is depth first, and each component is tested before its children; the first
      // match wins, and null means none was found.
      for (Component c : in.getComponents()) {
         if (p.test(c)) return c;
         if (c instanceof Container) {
            Component f = find((Container)c, p);
            if (f != null) return f;
         }
      }
      return null;
   }
   static AbstractButton button(Container in, String text) {
      // The button's text must match exactly.
      return (AbstractButton)find(in, c -> c instanceof AbstractButton && text.equals(((AbstractButton)c).getText()));
   }
   static JDialog dialog(String title) {
      for (Window w : Window.getWindows())
         if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog)w).getTitle())) return (JDialog)w;
      return null;
   }
   /** waits for the modal dialog and presses its button */
   static void answer(String title, String button) throws Exception {
      waitFor(title, () -> dialog(title) != null);
      // The click goes through act(), so a dialog it opens in turn does not block the test.
      act(() -> button(dialog(title), button).doClick());
   }

   /** opens c's popup menu at x,y as a right click does and chooses the item */
   static void menu(Component c, int x, int y, String item) throws Exception {
      JPopupMenu popup = get(() -> {
         // Sends a right-button press marked as a popup trigger.
         c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, true, MouseEvent.BUTTON3));
         // The popup may sit in a window of its own, so every window is searched for a showing
         // popup invoked by c.
         for (Window w : Window.getWindows()) {
            Component m = find(w, p -> p instanceof JPopupMenu && p.isShowing() && ((JPopupMenu)p).getInvoker() == c);
            if (m != null) return (JPopupMenu)m;
         }
         return null;
      });
      assertNotNull("popup of " + c.getName(), popup);
      // The popup is hidden before its item is clicked.
      AbstractButton b = get(() -> { popup.setVisible(false); return button(popup, item); });
      assertNotNull("menu item " + item, b);
      // The item runs through act(), since it may open a dialog.
      act(() -> b.doClick());
   }
   static void menu(HTreeNode n, String item) throws Exception {
      // The path is scrolled into view first so its bounds fall in the visible tree; the click
      // lands 5 px in from the row's left edge, halfway down.
      Rectangle r = get(() -> { tree().scrollPathToVisible(n.getTreePath()); return tree().getPathBounds(n.getTreePath()); });
      menu(tree(), r.x + 5, r.y + r.height / 2, item);
   }
   /**
    * Opens the image stage's popup at 10,10.
    */
   static void stageMenu(String item) throws Exception { menu(inv().getImageStage(), 10, 10, item); }

   static void key(Component c, int code) throws Exception {
      // Only a KEY_PRESSED event is sent, and it goes through act() because a key such as Delete
      // opens a confirmation dialog.
      act(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED)));
   }
   /** types text into the location bar and presses enter */
   static void type(String text) throws Exception {
      edt(() -> {
         // Sets the combo editor's text and fires its action, as pressing Enter does.
         inv().getLocationBar().getEditor().setItem(text);
         ((JTextField)inv().getLocationBar().getEditor().getEditorComponent()).postActionEvent();
      });
   }

   /** drops the lines of text at p, as a drag from the tree does */
   static void drop(DropTarget target, Point p, int action, String text) throws Exception {
      act(() -> target.drop(
         new DropTargetDropEvent(target.getDropTargetContext(), p, action, DnDConstants.ACTION_COPY_OR_MOVE) {
            // The text is handed over directly, and accepting or rejecting does nothing, so no
            // real drag session is needed.
            public Transferable getTransferable() { return new StringSelection(text); }
            public void acceptDrop(int a) {}
            public void rejectDrop() {}
         }));
   }
   static Point center(HTreeNode n) throws Exception {
      Rectangle r = get(() -> tree().getPathBounds(n.getTreePath()));
      // Returns the middle of the node's row bounds.
      return new Point(r.x + r.width / 2, r.y + r.height / 2);
   }
}
