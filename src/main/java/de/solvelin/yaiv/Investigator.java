/*
 * Builds the viewer's main Swing panel. A location bar sits on top and a status label at the
 * bottom. The centre is a horizontal split with the tree panel on one side and, on the other, a
 * vertical split of the button panel over a scrolling image stage. Each part is created lazily by
 * its getter and cached in a field, so the getters wire the whole layout as a chain started from
 * initialize. Navigation from the location bar, the buttons, the keys and main all goes through
 * getTree().getTree(), and the flip methods rearrange the two split panes at runtime.
 */
package de.solvelin.yaiv;

import de.solvelin.yaiv.dndtree.HTreeModel;
import de.solvelin.yaiv.dndtree.TypeMap;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;

/**
 * Investigator.java
 * Main panel of the YAIV program.
 */
public class Investigator extends JPanel {
   /**
    * Outer split, which starts with the tree on the left and the inner split on the right; hflip,
    * swapHVDividers and targetFlip change its children and orientation.
    */
   private JSplitPane ivjJSplitPane1 = null;
   /**
    * Inner split, which starts with the button panel on top and the image scroll pane below.
    */
   private JSplitPane ivjJSplitPane2 = null;
   private JLabel ivjMessage = null;
   private TreePanel ivjTree = null;
   private TargetPanel ivjTargetPanel1 = null;
   private HTreeModel treeModel = null;
   /**
    * Assigned by initialize, so it stays null until a panel is built with the no-argument
    * constructor and then refers to the last one built.
    */
   private static Investigator instance = null;
   private JScrollPane ivjJScrollPane1 = null;
   private ImagePanel ivjImageStage = null;
   private JComboBox ivjLocationBar = null;
   private JPanel buttonPanel = null;
   private JPanel prevNextPanel = null;
   private JButton prevButton = null;
   private JButton nextButton = null;
   /**
    * Set once in initialize from the java.version property, and decides whether wheel support is
    * attempted.
    */
   private static boolean isJDK14 = false;


   /**
    * Only this constructor runs initialize, so only it builds the child components and becomes the
    * shared instance.
    */
   public Investigator() {
      super();
      initialize();
   }

   /**
    * @param layout java.awt.LayoutManager
    */
   public Investigator(java.awt.LayoutManager layout) {
      // Builds a bare panel with the given layout; initialize is not called, so no children are
      // added and getInstance is not changed, and the same holds for the two constructors below.
      super(layout);
   }

   /**
    * @param layout java.awt.LayoutManager
    * @param isDoubleBuffered boolean
    */
   public Investigator(java.awt.LayoutManager layout, boolean isDoubleBuffered) {
      super(layout, isDoubleBuffered);
   }

   /**
    * @param isDoubleBuffered boolean
    */
   public Investigator(boolean isDoubleBuffered) {
      super(isDoubleBuffered);
   }

   private static void getBuilderData() {
   }
   /**
    * Holds prev/next on the west and the target panel filling the rest; initialize also attaches
    * the up/down keys and the wheel listener to this panel.
    */
   public JPanel getButtonPanel() {
     if (buttonPanel == null) {
       buttonPanel = new JPanel();
       buttonPanel.setName("ButtonPanel");
       buttonPanel.setLayout(new BorderLayout());
       buttonPanel.add(getPrevNextPanel(),BorderLayout.WEST );
       buttonPanel.add(getTargetPanel1(),BorderLayout.CENTER );
     }
     return buttonPanel;
   }

   public ImagePanel getImageStage() {
      if (ivjImageStage == null) {
         try {
            // A failure here is only printed and leaves the field null, so the next call tries to
            // build the panel again.
            ivjImageStage = new ImagePanel();
            ivjImageStage.setName("ImageStage");
            ivjImageStage.setLocation(0, 0);
         } catch (Throwable ivjExc) {
            handleException(ivjExc);
         }
      }
      return ivjImageStage;
   }
   /**
    * methode: 
    * Investigator getInstance()
    * @return de.solvelin.yaiv.Investigator
    */
   public static Investigator getInstance() {
      return instance;
   }
   public JScrollPane getJScrollPane1() {
      if (ivjJScrollPane1 == null) {
         try {
            ivjJScrollPane1 = new JScrollPane();
            ivjJScrollPane1.setName("JScrollPane1");
            // The very large preferred size lets the scroll pane ask for all the room the split
            // can give, while the small minimum still lets the divider shrink it to 30 pixels.
            ivjJScrollPane1.setPreferredSize(new Dimension(10000,10000));
            ivjJScrollPane1.setMinimumSize(new Dimension(30, 30));
            // This getter call does not recurse endlessly because the field is already assigned,
            // so it returns this same scroll pane.
            getJScrollPane1().setViewportView(getImageStage());
         } catch (Throwable ivjExc) {
            handleException(ivjExc);
         }
      }
      return ivjJScrollPane1;
   }
   public JSplitPane getJSplitPane1() {
      if (ivjJSplitPane1 == null) {
         try {
            ivjJSplitPane1 = new JSplitPane();
            ivjJSplitPane1.setName("JSplitPane1");
            ivjJSplitPane1.setDividerSize(4);
            // The "left" and "right" constraint strings choose the split side, and the divider
            // then starts 200 pixels from the left edge.
            ivjJSplitPane1.add(getTree(),"left");
            ivjJSplitPane1.add(getJSplitPane2(),"right");
            ivjJSplitPane1.setDividerLocation(200);
         } catch (Throwable ivjExc) {
            handleException(ivjExc);
         }
      }
      return ivjJSplitPane1;
   }
   public JSplitPane getJSplitPane2() {
      if (ivjJSplitPane2 == null) {
         try {
            ivjJSplitPane2 = new JSplitPane();
            ivjJSplitPane2.setName("JSplitPane2");
            ivjJSplitPane2.setDividerSize(4);
            ivjJSplitPane2.setOrientation(JSplitPane.VERTICAL_SPLIT);
            ivjJSplitPane2.add(getButtonPanel(),"top");
            ivjJSplitPane2.add(getJScrollPane1(),"bottom");
            // Places the divider from the preferred sizes of the button panel and the scroll pane.
            ivjJSplitPane2.resetToPreferredSizes();
         } catch (Throwable ivjExc) {
            handleException(ivjExc);
         }
      }
      return ivjJSplitPane2;
   }
   public JComboBox getLocationBar() {
      if (ivjLocationBar == null) {
         try {
            ivjLocationBar = new JComboBox();
            ivjLocationBar.setName("LocationBar");
            ivjLocationBar.setEditable(true);
            ivjLocationBar.addActionListener(new ActionListener() {
                                       public void actionPerformed(ActionEvent e) {
                                          // Nothing happens while the tree reports its location
                                          // lock. Otherwise the entered text is compared with the
                                          // tree's current location, so choosing the location
                                          // already shown does not navigate again.
                                          if (!getTree().getLocationLock()) {
                                             try {
                                                // If nothing is selected, getSelectedItem returns
                                                // null and this toString throws; the catch below
                                                // only prints it.
                                                System.out.println("LocBar: ActionPerformed: "+ivjLocationBar.getSelectedItem().toString());
                                                String newLocation = ivjLocationBar.getSelectedItem().toString();
                                                String treePosition = getTree().getCurrentLoc();
                                                if (!newLocation.equals(treePosition)) {
                                                   System.out.println("trying to go to "+newLocation);
                                                   // After a successful jump the text is added to the
                                                   // dropdown history only if getIndexOf finds no equal
                                                   // entry, so repeats do not pile up. On failure the
                                                   // bar is left as typed and only an error is printed.
                                                   if (getTree().getTree().goToURL(newLocation, false)) {
                                                      if (((javax.swing.DefaultComboBoxModel)ivjLocationBar.getModel()).getIndexOf(newLocation) == -1)
                                                         ivjLocationBar.addItem(newLocation);
                                                      getTree().getTree().requestFocus();
                                                   } else {
                                                      System.err.println("can not go to "+newLocation);
                                                   }
                                                }
                                             } catch (Exception ex) {System.out.println(ex); ex.printStackTrace();}
                                          }
                                       }
                                 });
         } catch (Throwable ivjExc) {
            handleException(ivjExc);
         }
      }
      return ivjLocationBar;
   }
   private JLabel getMessage() {
      if (ivjMessage == null) {
         try {
            ivjMessage = new JLabel();
            ivjMessage.setName("Message");
            // Placeholder text shown until setMessage replaces it.
            ivjMessage.setBorder(new javax.swing.border.EtchedBorder());
            ivjMessage.setText("StatusMessage");
         } catch (Throwable ivjExc) {
            handleException(ivjExc);
         }
      }
      return ivjMessage;
   }
   public JButton getNextButton() {
     if (nextButton == null) {
       nextButton = new JButton();
       nextButton.setName("Next");
       nextButton.setToolTipText("next");
       nextButton.setText("");
       nextButton.setMaximumSize(new Dimension(24,20));
       nextButton.setIcon(new ImageIcon(getClass().getResource("/rsrc/next.gif")));
       nextButton.setPreferredSize(new Dimension(24,20));
       nextButton.setMinimumSize(new Dimension(24, 20));	
       // A click and the space key both step forward; the key binding works only while this button
       // has focus.
       nextButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
           getTree().getTree().step(true);
         }
       });
       nextButton.registerKeyboardAction(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
           getTree().getTree().step(true);
         }
       },"SPACE",KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,0),WHEN_FOCUSED);
     }
     return nextButton;
   }
   public JButton getPrevButton() {
     if (prevButton == null) {
       prevButton = new JButton();
       prevButton.setName("Prev");
       prevButton.setToolTipText("previous");
       prevButton.setText("");
       prevButton.setMaximumSize(new Dimension(24,20));
       prevButton.setIcon(new ImageIcon(getClass().getResource("/rsrc/prev.gif")));
       prevButton.setPreferredSize(new Dimension(24,20));
       prevButton.setMinimumSize(new Dimension(24, 20));
       // A click and the backspace key both step backward; the key binding works only while this
       // button has focus.
       prevButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
           getTree().getTree().step(false);
         }
       });
       prevButton.registerKeyboardAction(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
           getTree().getTree().step(false);
         }
       },"BACKSPACE",KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE,0),WHEN_FOCUSED);
     }
     return prevButton;
   }
   public JPanel getPrevNextPanel() {
     if (prevNextPanel == null) {
       prevNextPanel = new JPanel();
       prevNextPanel.setName("ButtonPanel");
       // FlowLayout keeps the two buttons side by side at their fixed 24 by 20 size.
       prevNextPanel.setLayout(new FlowLayout());
       prevNextPanel.add(getPrevButton());
       prevNextPanel.add(getNextButton());
     }
     return prevNextPanel;
   }
   public TargetPanel getTargetPanel1() {
      if (ivjTargetPanel1 == null) {
         try {
            ivjTargetPanel1 = new TargetPanel();
            ivjTargetPanel1.setName("TargetPanel1");
            ivjTargetPanel1.setToolTipText("drag folders here to act as sort targets");
            ivjTargetPanel1.setMinimumSize(new Dimension(20, 16));
            ivjTargetPanel1.setPreferredSize(new Dimension(20, 16));
         } catch (Throwable ivjExc) {
            handleException(ivjExc);
         }
      }
      return ivjTargetPanel1;
   }
   public TreePanel getTree() {
      if (ivjTree == null) {
         try {
            ivjTree = new TreePanel();
            ivjTree.setName("Tree");
            ivjTree.setPreferredSize(new Dimension(100,300));
            ivjTree.setMinimumSize(new Dimension(100, 22));
         } catch (Throwable ivjExc) {
            handleException(ivjExc);
         }
      }
      return ivjTree;
   }
   public HTreeModel getTreeModel() {
      // The model is fetched from the tree panel once and cached, so a model the tree panel
      // returns later is not seen here.
      if (treeModel==null)
         treeModel = getTree().getTreeModel();
      return treeModel;
   }
   /**
    * Prints and continues, so the calling getter returns whatever its field holds, possibly null.
    */
   private void handleException(Throwable exception) {
      System.out.println("--------- UNCAUGHT EXCEPTION ---------");
      exception.printStackTrace(System.out);
   }
   /**
    * Swaps the two sides of the outer split and mirrors the divider so each side keeps its width.
    * For example, width 800 with the divider at 200 becomes 600. Both children are removed first
    * so neither slot still holds a component when it is given to the other side.
    */
   public void hflip() {
      System.out.println("hflip");
      JSplitPane h = getJSplitPane1();
      Component left,right;
      left = h.getLeftComponent();
      h.remove(left);
      right = h.getRightComponent();
      h.remove(right);
      h.setLeftComponent(right);
      h.setRightComponent(left);
      h.setDividerLocation(h.getWidth()-h.getDividerLocation());
   }
   private void initialize() {
      try {
         // Set first, so code run while the children are built can already reach this panel
         // through getInstance.
         instance = this;
         TypeMap.init(null);
         //test if jsdk >= 1.4
         String version = System.getProperty("java.version");
         // This is a string comparison: it is true when the version sorts at or after "1.4". For
         // example, "1.3.1" gives false and "1.4.2" gives true.
         if ("1.4".compareTo(version) <= 0) {
            isJDK14=true;
            System.out.println("set isJDK14 to true: "+version);
         } else {
            System.out.println("set isJDK14 to false: "+version);
         }
         setName("Investigator");
         setLayout(new BorderLayout());
         // main copies this 800 by 600 size to the frame.
         setSize(800, 600);
         add(getJSplitPane1(), BorderLayout.CENTER);
         add(getLocationBar(), BorderLayout.NORTH);
         add(getMessage(), BorderLayout.SOUTH);
      } catch (Throwable ivjExc) {
         handleException(ivjExc);
      }
      // This lies outside the try above, so it runs even if building the layout threw.
      if (!isJDK14) {
        System.out.println("JVM ver = "+System.getProperty("java.version")+" < 1.4 - don't try fancy wheel stuff");
      } else { // register jdk1.4 stuff..
        // extended scroll wheel support...
        System.out.println("JVM ver = "+System.getProperty("java.version")+" >= 1.4 - try to add wheel support to target panel");
        try {
          // The wheel listener lives in a separate class so this class never refers to wheel types
          // directly. Any Throwable, including a class loading error, is printed and the panel
          // works without the wheel.
          Jdk14Support.addWheelSupportToButtonPanel(this);
        } catch (Throwable t) {
          System.err.println(t);
        }
      }
     // Up and down arrows call step with -1 and 1 rather than the boolean form the buttons use;
     // they act only while the button panel itself has focus.
     getButtonPanel().registerKeyboardAction(new ActionListener() {
       public void actionPerformed(ActionEvent e) {
         getTree().getTree().step(-1);
       }
     },"BACK",KeyStroke.getKeyStroke(KeyEvent.VK_UP,0),WHEN_FOCUSED);
     getButtonPanel().registerKeyboardAction(new ActionListener() {
       public void actionPerformed(ActionEvent e) {
         getTree().getTree().step(1);
       }
     },"FORWARD",KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,0),WHEN_FOCUSED);
   }
   /**
    * static methode: isJDK14
    * @return boolean 
    */
   public static boolean isJDK14() {
     return isJDK14;
   }
   public void locationBar_ActionPerformed(java.awt.event.ActionEvent actionEvent) {
      // Ignores the event and calls goToURL with an empty string and the flag true.
      this.getTree().getTree().goToURL("", true);
   }
   /**
    * Wraps a new panel in a frame whose closing exits the JVM. An argument is resolved to a
    * canonical file URL, so a relative path resolves against the working directory, and opened
    * with flag true; without one the bundled license page is opened with false. Any failure is
    * printed.
    */
   public static void main(java.lang.String[] args) {
      try {
         javax.swing.JFrame frame = new JFrame();
         Investigator aInvestigator = new Investigator();
         frame.setContentPane(aInvestigator);
         frame.setSize(aInvestigator.getSize());
         frame.addWindowListener(new WindowAdapter() {
               public void windowClosing(WindowEvent e) {
                  System.out.println("hard exit");
                  System.exit(0);
               }});
         frame.setTitle("YAIV");
         frame.show();
         frame.getInsets();
         frame.setSize(800, 600);
         frame.setVisible(true);
         
         // go to command line or default local
         if (args!=null && args.length>0) {
            // getInstance here returns aInvestigator, since its constructor just ran initialize.
            getInstance().getTree().getTree().goToURL(new File(args[0]).getCanonicalFile().toURL().toString(), true);
         } else {
            URL url = aInvestigator.getClass().getResource("/help/license.html");
            // If the help page is absent, getResource gives null and toString throws; the catch
            // below prints it.
            getInstance().getTree().getTree().goToURL(url.toString(), false);
         }
        
      } catch (Throwable exception) {
         System.err.println("Exception occurred in main() of javax.swing.JPanel");
         exception.printStackTrace(System.out);
      }
   }
   /**
    * sets the text of the status line.
    * @param s
    */
   public void setMessage(String s) {
      // The label is created on first use, so this works before or after the layout is shown.
      getMessage().setText(s);
   }
   /*
    * treat as user interface methods...
    */
   /**
    * swapHVDividers : replaces the orientations of
    * the h and v dividers (switches from horizontal
    * to vertical dividers and vice versa)
    *  
    */
   public void swapHVDividers() {
      System.out.println("HV flip");
      JSplitPane v = getJSplitPane2();
      JSplitPane h = getJSplitPane1();
      // The orientations are toggled together so the two splits always end up perpendicular. The
      // children stay in their slots, so a left child becomes the top one and a right child the
      // bottom one.
      if (v.getOrientation()==v.HORIZONTAL_SPLIT) {
         v.setOrientation(v.VERTICAL_SPLIT);
         h.setOrientation(h.HORIZONTAL_SPLIT);
      } else {
         h.setOrientation(h.VERTICAL_SPLIT);
         v.setOrientation(v.HORIZONTAL_SPLIT);
      }
   }
   public void targetFlip() {
      System.out.println("target flip");
      JSplitPane v = getJSplitPane2();
      JSplitPane h = getJSplitPane1();
      // Both divider positions are saved before any component is moved, because the swaps and
      // hflip shift them; they are restored at the end.
      int hD = h.getDividerLocation();
      int vD = v.getDividerLocation();
      Component vComponent,hComponent;
      // swap the component opposite the button panel with the non-split side of the h divider
      if (v.getTopComponent()==getButtonPanel()) {
         if (h.getLeftComponent() instanceof JSplitPane) {
            vComponent = v.getBottomComponent();
            hComponent = h.getRightComponent();
            v.remove(vComponent);
            h.remove(hComponent);
            v.setBottomComponent(hComponent);
            h.setRightComponent(vComponent);
         } else {
            vComponent = v.getBottomComponent();
            hComponent = h.getLeftComponent();
            v.remove(vComponent);
            h.remove(hComponent);
            v.setBottomComponent(hComponent);
            h.setLeftComponent(vComponent);
         }
      } else {
         if (h.getLeftComponent() instanceof JSplitPane) {
            vComponent = v.getTopComponent();
            hComponent = h.getRightComponent();
            v.remove(vComponent);
            h.remove(hComponent);
            v.setTopComponent(hComponent);
            h.setRightComponent(vComponent);
         } else {
            vComponent = v.getTopComponent();
            hComponent = h.getLeftComponent();
            v.remove(vComponent);
            h.remove(hComponent);
            v.setTopComponent(hComponent);
            h.setLeftComponent(vComponent);
         }
      }
      hflip();
      System.out.println("set dividers: h="+hD+", v="+vD);
      h.setDividerLocation(hD);
      v.setDividerLocation(vD);
      
   }
   /*
    * Target Flip Methods....
    */
   /**
    * vflip : just swap top and bottom comp of vdivider.
    *  
    */
   public void vflip() {
      // Swaps top and bottom of the inner split and mirrors the divider so each keeps its height.
      // For example, height 600 with the divider at 100 becomes 500.
      System.out.println("vflip");
      JSplitPane v = getJSplitPane2();
      Component top,bottom;
      top = v.getTopComponent();
      v.remove(top);
      bottom = v.getBottomComponent();
      v.remove(bottom);
      v.setTopComponent(bottom);
      v.setBottomComponent(top);
      v.setDividerLocation(v.getHeight()-v.getDividerLocation());
   }
}
