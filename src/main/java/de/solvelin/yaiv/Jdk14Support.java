package de.solvelin.yaiv;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * class Jdk14Support
 * bundles methods of YAIV which brake compatibility to 
 * pre - jdk1.4 laguage version.
 * jdk 1.4 language is used by accessing these methods 
 * if isJDK14=true only.
 */
public class Jdk14Support {

  /**
   * Each wheel notch is passed on as a step count: negative when rotated away from the user,
   * positive toward them, and larger for several notches at once.
   */
  public static void addWheelSupportToButtonPanel(final Investigator i) {
    JPanel buttonPanel = i.getButtonPanel();
    try {
      // extended scroll wheel support...
      buttonPanel.addMouseWheelListener(new MouseWheelListener() {
        public void mouseWheelMoved(MouseWheelEvent e) {
          i.getTree().getTree().step(e.getWheelRotation());
        }
      });
    } catch (Throwable t) {
      System.err.println(t);
      t.printStackTrace();
    }
  }

  public static void removeTransferHandler(JComponent comp) {
    try {
      System.err.println("remove jdk14 transferhandler from "+comp);
      // Removes the component's drag-and-drop and cut/paste handling; setTransferHandler exists
      // only from 1.4.
      comp.setTransferHandler(null);
    } catch (Throwable t) {
      System.err.println(t);
      t.printStackTrace();
    }
  }
}
