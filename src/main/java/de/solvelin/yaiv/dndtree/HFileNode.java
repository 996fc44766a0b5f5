/*
 * Represents one file on disk as a leaf in the drag-and-drop tree, with equality and hashing taken
 * from the wrapped File. The MIME type is guessed once through TypeMap and kept, while the tooltip
 * of size and modification time is rebuilt only when the file's timestamp moves. A popup offers
 * deletion of the whole current selection, confirmed in a dialog and handed to the model. An
 * optional special icon set from outside replaces the inherited one and is announced to the model
 * as a node change; purge drops it again.
 */
package de.solvelin.yaiv.dndtree;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

public class HFileNode extends HDefaultTreeNode 
  implements IconRememberer, PanelProducer {

  File file = null;
  String mime = null;
  public static int format = 3;

  public HFileNode (HTreeNode parent, HTreeModel model, File file ) {
    super (parent, model);
    this.file = file;
  }

  public Component createComponent (  ) {
    System.out.println(this + ".getPanel()");
    return StaticTools.createComponent(getURLString(), getMimeType());
  }

  /**
   * Formats a millisecond timestamp in local time as year-month-day hour:minute.second, each part
   * zero-padded to four or two digits; note the dot, not a colon, before the seconds.
   */
  public static String dateString ( long mtime ) {
    Date dt = new Date(mtime);
    String date = new StringBuffer(leftzeropad(dt.getYear()+1900,4)).append('-')
      .append(leftzeropad(dt.getMonth()+1,2)).append('-')
      .append(leftzeropad(dt.getDate(),2)).append(' ')
      .append(leftzeropad(dt.getHours(),2)).append(':')
      .append(leftzeropad(dt.getMinutes(),2)).append('.')
      .append(leftzeropad(dt.getSeconds(),2)).toString();
    return date;
  }

  /**
   * Removes the file on disk first and only then the node from the tree; if the disk delete fails
   * the tree is left as it was. The parent must be an HDirNode or the cast fails.
   */
  public boolean deleteYourself (  ) {
    if (file.delete()){
      ((HDirNode)parent).removeChildFromModel(this);
      return true;
    }
    return false;
  }

  /**
   * A node without a file compares unequal to everything, itself included.
   */
  public boolean equals ( Object o ) {
    if ((o == null) || (file == null)) {
      return false;
    }
    if ((o instanceof HFileNode)
      && file.equals(((HFileNode)o).file)) {
      return true;
    }
    return false;
  }

  public File getFile (  ) {
    return file;
  }

  ImageIcon specialIcon = null;

  public ImageIcon getIcon (  ) {
    if (specialIcon == null) {
      return super.getIcon();
    }
    return specialIcon;
  }

  /**
   * Guessed from the absolute path on the first call and then served from mime.
   */
  public String getMimeType (  ) {
    if (mime == null) {
      mime = TypeMap.getInstance().guessMimeType(file.getAbsolutePath());
    }
    return mime;
  }

  public JPopupMenu getPopupMenu (final Component parentComponent ) {
    JPopupMenu popup = new JPopupMenu();
    JMenuItem item = new JMenuItem("delete...");
    item.addActionListener(new ActionListener () {
        public void actionPerformed (ActionEvent e ) {
          StringBuffer buf = new StringBuffer("really delete ");
          // The component the menu is shown on must be a DndTree; its whole current selection is
          // what gets deleted, not only this node.
          TreePath[] paths = ((DndTree)parentComponent).getSelectionPaths();
          if (paths.length == 1) {
            buf.append(paths[0].getLastPathComponent());
          }
          else {
            buf.append("these files");
          }
          buf.append("?");
          JOptionPane pane = new JOptionPane(buf.toString(),
                                             JOptionPane.WARNING_MESSAGE,
                                             JOptionPane.YES_NO_OPTION);
          pane.setInitialSelectionValue(new Integer(1));
          JDialog dialog = pane.createDialog(parentComponent.getParent().getParent(),
                                             "really delete?");
          dialog.show();
          // A null value means the dialog was closed without a choice and "0" is the YES option,
          // so only an explicit yes deletes anything.
          if (pane.getValue() != null && pane.getValue().toString().equals("0")) {
            // All selected paths go to the model in one call; false means at least one could not
            // be deleted and brings up the error dialog.
            if (!model.fsDelete(Arrays.asList(paths))) {
               pane = new JOptionPane("could not delete everything you selected",
                                                  JOptionPane.ERROR_MESSAGE,
                                                  JOptionPane.OK_CANCEL_OPTION);
               dialog = pane.createDialog(parentComponent.getParent().getParent(),
                                          "delete failed");
               dialog.show();
            }
          }
        }
      });
    popup.add(item);
    return popup;
  }

  /**
   * Timestamp the cached toolTip was built for; since it starts at 0, a file whose lastModified is
   * 0, as for a missing file, never gets a tooltip and null is returned.
   */
  long mtime = 0;
  String toolTip = null;

  public String getToolTipText (  ) {
    // Size is read again only when the timestamp changed, so a size change without a new timestamp
    // is not shown.
    if (mtime != file.lastModified()) {
      mtime = file.lastModified();
      long size = file.length();
      String sz = sizeString(size);
      toolTip = new StringBuffer(sz).append(", ").append(dateString(mtime)).toString();
    }
    return toolTip;
  }

  public String getURLString (  ) {
    try {
      return file.toURL().toString();
    }
    catch (MalformedURLException e) {
      // Only the message is carried into the unchecked exception, not the original cause.
      throw new RuntimeException(e.getMessage());
    }
  }

  public int hashCode (  ) {
    return file.hashCode();
  }

  public boolean hasIcon (  ) {
    if (specialIcon != null) {
      return true;
    }
    return false;
  }

  public boolean isLeaf () {
    return true;
  }

  public boolean isWritable (  ) {
    return file.canWrite();
  }

  /**
   * Prepends zeros one at a time until the text reaches the wanted length; longer values come back
   * unchanged, e.g. (7,2) gives "07" and (123,2) gives "123".
   */
  public static String leftzeropad ( int val, int digits ) {
    String s = Integer.toString(val);
    while (s.length() < digits) {
      s = new StringBuffer(String.valueOf('0')).append(s).toString();
    }
    return s;
  }

  public void purge (  ) {
    specialIcon = null;
    super.purge();
  }

  /**
   * The event names the parent's path with this node as the changed child, so views redraw it with
   * the new icon.
   */
  public void setIcon ( ImageIcon icon ) {
    System.out.println("set icon on " + this);
    specialIcon = icon;
    Object uNode[] = { this };
    model.fireNodesChanged(parent.getTreePath(), uNode);
  }

  /**
   * Uses decimal steps of 1000 and float division: 999 gives "999 B" and 1500 gives "1.5 K". For
   * megabytes the size is first cut to whole kilobytes, so 2345678 becomes 2345 and then "2.345
   * M".
   */
  public static String sizeString ( long size ) {
    String sz = null;
    if (size < 1000) {
      sz = new StringBuffer(size+"").append(" B").toString();
    }
    else if (size < 1000000) {
      sz = new StringBuffer(size/1000f+"").append(" K").toString();
    }
    else {
      size = size / 1000;
      sz = new StringBuffer(size/1000f+"").append(" M").toString();
    }
    return sz;
  }

  /**
   * Shows the file name without its directory.
   */
  public String toString() {
    return file.getName();
  }

}
