/*
 * Shows the selected tree node inside the main scroll pane's viewport: as an image scaled down and
 * centred to fit, as the full-size image, as a Swing component produced by a PanelProducer node,
 * or as the node's icon when loading fails. set swaps in a new node, reusing the image that
 * preload prepared when the node is the next one, and then keeps the node it replaced as the new
 * next. imageUpdate receives loading progress from the AWT image loader, repaints, and starts the
 * preload once the current image has fully arrived. The current/next fields are shared state,
 * changed under this panel's lock by set, preload and imageUpdate. A popup menu built in init
 * toggles scaling, thumbnail generation, the Investigator layout and two transfer-option bits.
 */
package de.solvelin.yaiv;

import de.solvelin.yaiv.dndtree.HFileNode;
import de.solvelin.yaiv.dndtree.HTreeNode;
import de.solvelin.yaiv.dndtree.IconRememberer;
import de.solvelin.yaiv.dndtree.PanelProducer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * a panel to show images, or - if no image is loaded, either the icon of the
 * current node, or a diagonally crossed pane, indicating a missing image
 */
public class ImagePanel
   extends JPanel
{
   /**
    * Stays null until set is first called with a node.
    */
   private HTreeNode current    = null;   //the node to be displayed
   private Image     currentImage = null; //the corresponding image to the node to be displayed
   /**
    * Non-null only while the current node is a PanelProducer whose createComponent returned a
    * component; size, scroll and paint methods then defer to it.
    */
   private Component  currentComponent = null; //the corresponding component which has to be displayed
   /**
    * Set on a load error, an abort or a malformed URL; paint then draws a red cross over the
    * fallback icon image.
    */
   private boolean   currentImageError = false;
   /**
    * Becomes true on ALLBITS in imageUpdate; preload only starts loading the next image once this
    * is true.
    */
   private boolean   currentIsLoaded = false;
   /**
    * Milliseconds set by paint; imageUpdate uses it to limit repaints for partial data to one
    * every 333 ms.
    */
   long              lastRepaint  = 0L; //the last time we painted our resource image

   /**
    * After set, this holds the node that was shown before, so stepping back reuses its image.
    */
   private HTreeNode next   = null; //the node to be preloaded
   private Image     nextImage = null; //the corresponding image to the node to be preloaded

   private boolean   nextImageError = false;
   /**
    * Copied into currentIsLoaded when set promotes the next node to current.
    */
   private boolean   nextIsPreloaded = false;

   /**
    * When true, needSize reports the viewport size and paint shrinks large images; setScaleDown
    * toggles it from the popup.
    */
   boolean scaleDownToFit = true;

   /**
    * A value of -1 means the size is not yet known; set resets both, needSize polls until they are
    * known, and paint refreshes them while scaling.
    */
   private int       imageWidth = -1 ;
   private int       imageHeight = -1;

   private Color     bgcolor    = Color.gray;

   /**
    * When true, images being loaded also become thumbnail icons for IconRememberer nodes, and
    * failed image loads clear those nodes' icons.
    */
   boolean           thumbsOnTheFly = false;
   /**
    * Thumbnail height in pixels, used by createIcon.
    */
   int               thumbHeight = 32;

   public
   ImagePanel ()
   {
      super ();
      // Each constructor ends in init, so the popup listener and BorderLayout are installed
      // whichever constructor is used.
      init();
   }

   private
   ImageIcon
   createIcon(Image img)
   {
      ImageIcon icn;
      // A width of -1 lets getScaledInstance keep the aspect ratio: a 640x480 image becomes about
      // 43x32 for a height of 32.
      icn = new ImageIcon(img.getScaledInstance(-1, thumbHeight, Image.SCALE_SMOOTH));
      return icn;
   }
   final ImagePanel
   getImPan()
   {
      // Lets the anonymous listener in init pass the outer panel to popup.show.
      return this;
   }

  public
  ImagePanel (LayoutManager layout)
  {
    super (layout);
    // init sets a BorderLayout, replacing the layout passed here.
    init();
  }

  public
  ImagePanel (LayoutManager layout, boolean isDoubleBuffered)
  {
    super (layout, isDoubleBuffered);
    init();
  }

  public
  ImagePanel (boolean isDoubleBuffered)
  {
    super (isDoubleBuffered);
    init();
  }

/**
 *we provide the logic for scrolling according to a scrollable component
 *here, otherwise the size depends on the image.
 */
  public Dimension
  getMaximumSize()
  {
     // With a plugin component shown, its own size hints are returned; otherwise needSize, which
     // may block while it waits for the image dimensions.
     if(currentComponent!=null){
        return currentComponent.getMaximumSize();
     }
     else{
        return needSize();
     }
  }

  public Dimension
  getMinimumSize()
  {
     if(currentComponent!=null){
        return currentComponent.getMinimumSize();
     }
     else{
        return needSize();
     }
  }

  public Dimension
  getPreferredScrollableViewportSize()
  {
     if(currentComponent!=null && currentComponent instanceof Scrollable){
        return ((Scrollable)currentComponent).getPreferredScrollableViewportSize();
     }
     else{
        return needSize();
     }
  }

  public Dimension
  getPreferredSize()
  {
     if(currentComponent!=null){
        return currentComponent.getPreferredSize();
     }
     else{
        return needSize();
     }
  }
  public int
  getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
  {
     if(currentComponent!=null && currentComponent instanceof Scrollable){
        return ((Scrollable)currentComponent).getScrollableBlockIncrement(visibleRect, orientation, direction);
     }
     else{
        // Without a Scrollable component, a vertical block step is half the visible height (300
        // for a 600-pixel view) and a horizontal one is a full visible width.
        if (orientation == SwingConstants.VERTICAL) {
            return visibleRect.height / 2;
        } else {
            return visibleRect.width;
        }
     }
  }
  public boolean
  getScrollableTracksViewportHeight()
  {
     if(currentComponent!=null && currentComponent instanceof Scrollable){
        return ((Scrollable)currentComponent).getScrollableTracksViewportHeight();
     }
     else{
        // Returning false lets an unscaled image be taller than the viewport, so a scroll bar
        // appears instead of the image being squeezed.
        return false;
     }
  }


  public boolean
  getScrollableTracksViewportWidth()
  {
     if(currentComponent!=null && currentComponent instanceof Scrollable){
        return ((Scrollable)currentComponent).getScrollableTracksViewportWidth();
     }
     else{
        return false;
     }
  }

  public int
  getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
  {
     if(currentComponent!=null && currentComponent instanceof Scrollable){
        return ((Scrollable)currentComponent).getScrollableUnitIncrement(visibleRect, orientation, direction);
     }
     else{
        // Fixed 10-pixel step for arrow-key and wheel scrolling over an image.
        return 10;
     }
  }

  /**
  * checks if there is new information about our current or preloaded image
  */
  public synchronized boolean
  imageUpdate(java.awt.Image img, int infoflags, int x, int y, int width, int height)
  {
    // Called by the image loader for each image requested with this panel as observer; identity
    // decides whether the update is for the shown or the preloaded image, and returning false ends
    // updates for that image.
    if(img==currentImage){
      if((infoflags & ImageObserver.ERROR )==ImageObserver.ERROR){
         System.out.println("image error");
         // The node's icon image replaces the broken one so paint has something to draw under the
         // red cross.
         currentImage = current.getIcon().getImage();
         currentImageError = true;
         // With thumbnail generation on, the remembered icon of an image node is cleared after a
         // failed load.
         if(thumbsOnTheFly && current instanceof IconRememberer && current.getMimeType().startsWith("image/")){
            ((IconRememberer)current).setIcon(null);
         }
      ((JComponent)this.getParent()).revalidate();
         this.repaint();
         Investigator.getInstance().setMessage("error loading "+current.getURLString());
         return false;
      }
      if((infoflags & ImageObserver.ABORT )==ImageObserver.ABORT){
         System.out.println("image abort");
         currentImage = current.getIcon().getImage();
         currentImageError = true;
         if(thumbsOnTheFly && current instanceof IconRememberer && current.getMimeType().startsWith("image/")){
            ((IconRememberer)current).setIcon(null);
         }
        ((JComponent)this.getParent()).revalidate();
        this.repaint();
         Investigator.getInstance().setMessage("error loading "+current.getURLString());
         return false;
       }
      // The full image has arrived: the panel relayouts and repaints, then starts the preload
      // unless the next slot holds this same Image, in which case loading is reported finished.
      if((infoflags & ImageObserver.ALLBITS )==ImageObserver.ALLBITS){
         System.out.println("load current finished: "+current);
         ((JComponent)this.getParent()).revalidate();
         currentIsLoaded = true;
         this.repaint();
         if(img!=nextImage){
            this.startPreload();
         }
         else{
            Investigator.getInstance().setMessage("finished loading "+current.getURLString());
         }
         return false;
      }
      if((infoflags & ImageObserver.SOMEBITS )==ImageObserver.SOMEBITS){
         // Partial data: repaints at most every 333 ms after the last paint; returning true keeps
         // further updates coming.
         if( System.currentTimeMillis()-lastRepaint > 333)//(millisec)
            this.repaint();
         return true;
      }
      // Other flags, such as width or height becoming known, mean loading is still in progress.
      currentIsLoaded = false;
      return true; //needs to be updated
   }
   else if(img==nextImage){
      // Failures of the preloaded image get the same icon fallback but no repaint, since it is not
      // on screen.
      if((infoflags & ImageObserver.ERROR )==ImageObserver.ERROR){
         System.out.println("preload image error");
         nextImage = next.getIcon().getImage();
         nextImageError = true;
         if(thumbsOnTheFly && next instanceof IconRememberer && next.getMimeType().startsWith("image/")){
            ((IconRememberer)next).setIcon(null);
         }
         Investigator.getInstance().setMessage("error preloading "+next.getURLString());
         return false;
      }
            if((infoflags & ImageObserver.ABORT )==ImageObserver.ABORT){
         System.out.println("preload image abort");
         nextImage = next.getIcon().getImage();
         nextImageError = true;
         if(thumbsOnTheFly && next instanceof IconRememberer && next.getMimeType().startsWith("image/")){
            ((IconRememberer)next).setIcon(null);
         }
         Investigator.getInstance().setMessage("error preloading "+next.getURLString());
         return false;
       }

      // The preloaded image is complete; set will find nextIsPreloaded true if this node is shown
      // next.
      if((infoflags & ImageObserver.ALLBITS )==ImageObserver.ALLBITS){
         nextIsPreloaded = true;
         Investigator.getInstance().setMessage("finished preloading "+next.getURLString());
         System.out.println("preload of "+next+" finished");
         return false;
      }
      nextIsPreloaded = false;
      return true;
   }
   else{
      // The image is neither current nor next, so it belongs to a node left behind; flush frees
      // its data and false stops its updates.
      System.out.println("aborting image load"+img);
      img.flush();
      return false;
   }
  }
  private void
  init(){
   // Both pressed and released are checked because platforms differ in which of the two is the
   // popup trigger.
   this.addMouseListener(new MouseAdapter() {
      public void mouseReleased(MouseEvent e) {
         maybeShowPopup(e);
      }

      public void mousePressed(MouseEvent e) {
         maybeShowPopup(e);
      }

      private void maybeShowPopup(
         MouseEvent e) {
         if (e.isPopupTrigger()) {
            // The menu is rebuilt on each trigger, so every label reflects the state at that
            // moment.
            JPopupMenu popup = new JPopupMenu();
            JMenuItem item = null;

            if(ImagePanel.this.scaleDownToFit){
               item = new JMenuItem("don't scale down");
               item.addActionListener(new
                                      ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                     ImagePanel.this.setScaleDown(false);
                  }
               });
            }
            else{
               item = new JMenuItem("scale down");
               item.addActionListener(new
                 ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                     ImagePanel.this.setScaleDown(true);
                  }
               });
            }
            popup.add(item);

            if(ImagePanel.this.thumbsOnTheFly){
               item = new JMenuItem("don't gen. thumbs");
            }
            else{
               item = new JMenuItem("gen. thumbs");
            }
            item.addActionListener(new
                                   ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  // One listener serves both labels because it simply inverts the flag.
                  ImagePanel.this.thumbsOnTheFly= !ImagePanel.this.thumbsOnTheFly;
               }
            });
            popup.add(item);

            popup.add(new JSeparator());
            // The label and action follow the location bar's current visibility.
            if(Investigator.getInstance().getLocationBar().isVisible()){
               item = new JMenuItem("hide location bar");
               item.addActionListener(new
                                      ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                    Investigator.getInstance().getLocationBar().setVisible(false);
                  }
               });

            }
            else{
               item = new JMenuItem("show location bar");
               item.addActionListener(new
                                      ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                    Investigator.getInstance().getLocationBar().setVisible(true);
                  }
               });
            }
            popup.add(item);

            // The label follows the first split pane's orientation; the action calls hflip either
            // way.
            if(Investigator.getInstance().getJSplitPane1().getOrientation() == JSplitPane.HORIZONTAL_SPLIT){
               item = new JMenuItem("swap left,right");
            }
            else{
               item = new JMenuItem("swap top,bottom");
            }
            item.addActionListener(new
                                   ActionListener() {
               public void actionPerformed(ActionEvent e) {
                 Investigator.getInstance().hflip();
               }
            });
            popup.add(item);

            // Same for the second split pane, whose action calls vflip.
            if(Investigator.getInstance().getJSplitPane2().getOrientation() == JSplitPane.HORIZONTAL_SPLIT){
               item = new JMenuItem("swap left,right");
            }
            else{
               item = new JMenuItem("swap top,bottom");
            }
            item.addActionListener(new
                                   ActionListener() {
               public void actionPerformed(ActionEvent e) {
                 Investigator.getInstance().vflip();
               }
            });
            popup.add(item);

            item = new JMenuItem("swap target position");
            item.addActionListener(new
                                   ActionListener() {
               public void actionPerformed(ActionEvent e) {
                 Investigator.getInstance().targetFlip();
               }
            });
            popup.add(item);

            item = new JMenuItem("swap H/V dividers");
            item.addActionListener(new
                                   ActionListener() {
               public void actionPerformed(ActionEvent e) {
                 Investigator.getInstance().swapHVDividers();
               }
            });
            popup.add(item);

            popup.add(new JSeparator());

            YaivTransferOptions opts = (YaivTransferOptions)Investigator.getInstance().getTreeModel().getTransferOptions();
            // A bit is set exactly when OR-ing it in leaves the value unchanged, which is what the
            // two tests below check.
            int fileOpts = opts.getFileDefaults();
            //0x80: replace identical files
            if( fileOpts == (fileOpts | YaivTransferOptions.REPLACE_IDENTICAL) ){
               item = new JMenuItem("don't auto replace identical files");
               item.addActionListener(new
                                      ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                    // Options are read again at click time rather than reusing fileOpts, and a new
                    // YaivTransferOptions is built with only this bit cleared and the dir,
                    // no-write and delete defaults copied.
                    YaivTransferOptions opt = (YaivTransferOptions)Investigator.getInstance().getTreeModel().getTransferOptions();
                    Investigator.getInstance().getTreeModel().setTransferOptions(
                       new YaivTransferOptions(opt.getFileDefaults() & ~YaivTransferOptions.REPLACE_IDENTICAL,
                                               opt.getDirDefaults(),
                                               opt.getNoWriteDefaults(),
                                               opt.getDelDefaults())
                       );
                  }
               });
            }
            else{
               item = new JMenuItem("auto replace identical files");
               item.addActionListener(new
                                      ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                    // Same rebuild, with the bit set instead of cleared.
                    YaivTransferOptions opt = (YaivTransferOptions)Investigator.getInstance().getTreeModel().getTransferOptions();
                    Investigator.getInstance().getTreeModel().setTransferOptions(
                       new YaivTransferOptions(opt.getFileDefaults() | YaivTransferOptions.REPLACE_IDENTICAL,
                                               opt.getDirDefaults(),
                                               opt.getNoWriteDefaults(),
                                               opt.getDelDefaults())
                       );
                  }
               });
            }
            popup.add(item);

            //0x40: rename files
            if( fileOpts == (fileOpts | YaivTransferOptions.AUTORENAME) ){
               item = new JMenuItem("don't auto rename files");
               item.addActionListener(new
                                      ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                    // Same rebuild pattern, clearing the auto-rename bit.
                    YaivTransferOptions opt = (YaivTransferOptions)Investigator.getInstance().getTreeModel().getTransferOptions();
                    Investigator.getInstance().getTreeModel().setTransferOptions(
                       new YaivTransferOptions(opt.getFileDefaults() & ~YaivTransferOptions.AUTORENAME,
                                               opt.getDirDefaults(),
                                               opt.getNoWriteDefaults(),
                                               opt.getDelDefaults())
                       );
                  }
               });
            }
            else{
               item = new JMenuItem("auto rename files");
               item.addActionListener(new
                                      ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                    // Same rebuild pattern, setting the auto-rename bit.
                    YaivTransferOptions opt = (YaivTransferOptions)Investigator.getInstance().getTreeModel().getTransferOptions();
                    Investigator.getInstance().getTreeModel().setTransferOptions(
                       new YaivTransferOptions(opt.getFileDefaults() | YaivTransferOptions.AUTORENAME,
                                               opt.getDirDefaults(),
                                               opt.getNoWriteDefaults(),
                                               opt.getDelDefaults())
                       );
                  }
               });
            }
            popup.add(item);

            // The popup opens at the mouse position relative to this panel.
            popup.show(getImPan(), e.getX(), e.getY());
         }
      }
   }
   );
    // Set after the listener, so a layout passed to a constructor does not stay in place.
    this.setLayout(new BorderLayout());
  }//end init method

  /**
   * Needs a real size only for an unscaled image with no plugin component; getWidth and getHeight
   * return -1 until known, and passing this as observer starts the load.
   */
  public Dimension
  needSize()
  {
     //wait until we know the imagesize
     int loopCount = 0;
     while( currentComponent == null && currentImage!=null && !scaleDownToFit && (imageWidth==-1 || imageHeight==-1) ){
        imageWidth  = currentImage.getWidth(this);
        imageHeight = currentImage.getHeight(this);
        // Gives up on the 32nd pass after 31 sleeps of 100 ms, about 3.1 seconds, marks the image
        // as failed and falls back to the viewport size.
        if(loopCount++>30){
           currentImageError = true;
           System.out.println("waiting for imageSize took too long");
           return parentSize();
        }
        if( currentComponent == null && currentImage!=null && !scaleDownToFit && (imageWidth==-1 || imageHeight==-1) ){
           Sleeper.sleep(100);
        }
     }
     //otherwise use the viewport size

     if(currentComponent == null && currentImage!=null && !scaleDownToFit){
        // Unscaled images ask for their pixel size, so the scroll pane shows scroll bars when the
        // image is larger than the view.
        return new Dimension(imageWidth, imageHeight);
     }
     else{
        // Otherwise the panel asks for exactly the viewport extent, so the image is fitted inside
        // it.
        return parentSize();
     }
  }


  public void
  paint(Graphics g)
  {
    int x=0,y=0;
    int w,h;
    // The drawing area is the scroll pane's viewport extent, not this panel's own bounds.
    Dimension frame = parentSize();
    int fw = (int) frame.getWidth();
    int fh = (int) frame.getHeight();


    // A plugin component is painted by the normal JPanel painting instead of the image code.
    if(currentComponent != null){
          super.paint(g);
       }
       else{
       //we get the size of the viewport and draw the image
       //so that it fits into it centralized
       g.setColor(bgcolor);
       g.fillRect(0,0,fw,fh);

       // Lets imageUpdate throttle repaints for partial data.
       lastRepaint = System.currentTimeMillis();

       if(currentImage != null){
          if(scaleDownToFit){
           //on each paint we compute these values
            imageHeight = currentImage.getHeight(this);
            imageWidth  = currentImage.getWidth(this);

            if(imageHeight > 0 && imageWidth > 0){
               // Scales only when the image is larger than the viewport in some dimension; smaller
               // images keep their size.
               if(fh < imageHeight || fw < imageWidth){

                  // The larger ratio picks the limiting side: a 2000x1000 image in an 800x600 view
                  // gives 1.67 against 2.5, so width wins, w=800, h=400 and y=(600-400)/2=100.
                  if( (float)imageHeight/(float)fh > (float)imageWidth/(float)fw ){//scale to fit height
                     w = (imageWidth*fh)/imageHeight;
                     h = fh;
                     x = (fw-w)/2;
                  }
                  else{//scale to fit wdth
                     w = fw;
                     h = (imageHeight*fw)/imageWidth;
                     y = (fh-h)/2;
                  }
               }
               else{//we don't need to scale so we center
                  // Centres the image at its natural size: 400x300 in 800x600 starts at x=200,
                  // y=150.
                  x = (fw-imageWidth)/2;
                  y = (fh-imageHeight)/2;
                  w = imageWidth;
                  h = imageHeight;
               }

               g.drawImage(currentImage, x,y, w,h, this);
               // Marks a failed load over the fallback icon image.
               if(currentImageError){
                  g.setColor(Color.red);
                  g.drawLine(x,y,x+w,y+h);
                  g.drawLine(x+w,y,x,y+h);
               }
            }
            else{
               // The dimensions are not known yet, so nothing is drawn; a later repaint from
               // imageUpdate draws it.
               System.err.println("not computed: h="+imageHeight+", w="+imageWidth);
            }
          }
          else{
             // Unscaled images are drawn at the origin at full size; needSize gives the panel
             // matching dimensions for scrolling.
             g.drawImage(currentImage, 0,0,this);
          }
       }
       else{
          // With no image at all, two diagonals are drawn across the viewport area.
          g.drawLine(0,0,fw,fh);
          g.drawLine(fw,0,0,fh);
       }
       }//end if else current component

  }//end paint

  private Dimension
  parentSize()
  {
     // Both paint and needSize size against this viewport, taken from the Investigator singleton.
     Dimension d = Investigator.getInstance().getJScrollPane1().getViewport().getExtentSize();
     return d;
  }

  public synchronized void
  preload(HTreeNode node)
  {
    // Asking again for the same node keeps its image and its loading state.
    if(next != node){
       System.out.println("set next to "+node);

       next = node;
       nextImage = null;
       nextImageError = false;
       nextIsPreloaded = false;

       if(next.getMimeType().startsWith("image/")){
          // File nodes load from their absolute path and other nodes from their URL;
          // Toolkit.getImage returns at once and fetches pixels only when an observer asks for
          // them.
          if(next instanceof HFileNode){
             String fname = next.getFile().getAbsolutePath();
             nextImage = Toolkit.getDefaultToolkit().getImage(fname);
          }
          else{
             try{
                URL url = new URL(next.getURLString());
                nextImage = Toolkit.getDefaultToolkit().getImage(url);
             }
             catch(MalformedURLException e){
                // A malformed URL falls back to the icon and marks the preload as failed.
                nextImage = next.getIcon().getImage();
                nextImageError = true;
                System.err.println(e);
             }
          }
       }
       else{
          // Non-image nodes only have their icon to show.
          nextImage = next.getIcon().getImage();
       }
       // While the current image is still loading, the ALLBITS branch of imageUpdate starts the
       // preload later instead, so the current image is fetched first.
       if(currentIsLoaded)this.startPreload();
    }
    else{
       System.out.println("reusing preloaded next "+next);
    }
  }


  /**
  *shows the given node, reusing the preloaded image if it is the next node.
  */
  public synchronized void
  set (HTreeNode node)
  {
    // Showing the node already shown does nothing.
    if(current != node){
      JScrollPane scroll = Investigator.getInstance().getJScrollPane1();

      if(current!=null && currentImage!=null && currentImage != current.getIcon().getImage()){
         //the old image is kept as next
      }
      // If a plugin component was in the viewport, the viewport shows this panel again before the
      // switch.
      if(current!=null && currentComponent!=null){
          scroll.getViewport().setView(this);
       }

      // The outgoing node's state is saved because it becomes the next node once the switch is
      // done.
      HTreeNode oldCurrent = current;
      Image     oldCurrentImage = currentImage;
      boolean   oldCurrentImageError  = currentImageError;
      boolean   oldCurrentIsLoaded  = currentIsLoaded;



      current = node;
      currentImage = null;
      currentComponent = null;
      currentImageError = false;
      // Reset so needSize waits for the new image's size.
      imageHeight  =-1;
      imageWidth  =-1;


      if(node != null){
         // Matched with equals here, while preload compares by identity.
         if(node.equals(next)){//the new node is our next,
            //we have preloaded before
            //maybe it even is still loaded
            System.out.println("using preloaded "+node);
            // The preloaded image, its error flag and its loaded state move into the current slot.
            currentImage = nextImage;

            currentImageError = nextImageError;
            currentIsLoaded = nextIsPreloaded;
            if(currentIsLoaded || current != null)((JComponent)this.getParent()).revalidate();

            //- or a plugin using JComponent as ContentPane
            //we have to display the component instead of an image
            if(current instanceof PanelProducer){
               Investigator.getInstance().setMessage("preparing panel "+current.getURLString()+" ...");
               currentComponent = ((PanelProducer)current).createComponent();
               if(currentComponent != null){
                  scroll.getViewport().setView(currentComponent);
               }
               else{
                  Investigator.getInstance().setMessage("no display for "+current.getURLString()+" ...");
               }
            }
        }
        else{//node wasn't preloaded
           if(node.getMimeType().startsWith("image/")){
              currentIsLoaded = false;
              System.out.println("not using preloaded... load "+node);
             //new image needs to be loaded
              try{
                 // The URL is built for file nodes too, so a malformed URL sends them to the icon
                 // fallback as well.
                 URL url = new URL(node.getURLString());
                 if(node instanceof HFileNode){
                    String fname = node.getFile().getAbsolutePath();
                    System.out.println("try to load "+fname);
                    currentImage = Toolkit.getDefaultToolkit().getImage(fname);
                 }
                 else{
                    currentImage = Toolkit.getDefaultToolkit().getImage(url);
                 }
                 // getWidth with this as observer starts the load; -1 means the size is not known
                 // yet, so a loading message is shown.
                 if( currentImage.getWidth(this)==-1){
                    Investigator.getInstance().setMessage("loading "+url+" ...");
                 }
                 // A thumbnail is made only for nodes that have no icon yet.
                 if(thumbsOnTheFly && current instanceof IconRememberer && !((IconRememberer)current).hasIcon()){
                    thumbLater((IconRememberer)current, currentImage);
                 }
              }
              catch(MalformedURLException e){
                 currentImage = node.getIcon().getImage();
                 currentImageError = true;
                 System.err.println(e);
              }
           }
           else{//current is not recognized as an image
                // Non-image nodes show their icon unless a plugin supplies a component.
                currentImage = node.getIcon().getImage();
                if(node instanceof PanelProducer){//let the plugin generate the panel
                   Investigator.getInstance().setMessage("preparing panel "+current.getURLString()+" ...");
                   currentComponent = ((PanelProducer)node).createComponent();
                   if(currentComponent != null){
                      scroll.getViewport().setView(currentComponent);
                   }
                   else{
                      Investigator.getInstance().setMessage("no display for "+current.getURLString()+" ...");
                   }

                }
            }
        }
     }
     // The old preloaded image is flushed unless it was just promoted or is only the icon: viewing
     // A with B preloaded and switching to C flushes B, and A becomes next.
     if(current!=next && nextImage!=null && nextImage!=next.getIcon().getImage()){
        nextImage.flush();
     }

     // Stepping back to the previous node will then reuse its image without loading it again.
     next = oldCurrent;
     nextImage = oldCurrentImage;

     nextImageError = oldCurrentImageError;
     nextIsPreloaded = oldCurrentIsLoaded;

     this.repaint();

    }
  }

  /**
  *sets the thumbnail once this panel's lock is free: the image loader
  *needs it in imageUpdate before the scaled image can be waited for.
  */
  private void
  thumbLater(final IconRememberer node, final Image img)
  {
     SwingUtilities.invokeLater(new Runnable() {
        public void run() {
           // Runs later on the event thread, after the lock held by set or startPreload has been
           // released.
           node.setIcon(createIcon(img));
        }
     });
  }

  /**
  *switches between scaling the image down to fit the viewport
  *and showing it in its full size.
  */
  public void
  setScaleDown(boolean scale)
  {
     // No change, no work; otherwise revalidate is needed because needSize switches between the
     // image size and the viewport size.
     if(this.scaleDownToFit != scale){
        this.scaleDownToFit = scale;
       ((JComponent)this.getParent()).revalidate();
        this.repaint();
     }
  }

/**
 * starts preloading the next image if we don't load the current
 */
  private void
  startPreload()
  {
     // Only image nodes with an image object have anything to load.
     if(next != null && nextImage!=null && next.getMimeType().startsWith("image/")){
        //start loading it in background
           nextImage.getWidth(this);
           Investigator.getInstance().setMessage("preloading "+next.getURLString()+" ...");
           if(thumbsOnTheFly && next instanceof IconRememberer && !((IconRememberer)next).hasIcon()){
              thumbLater((IconRememberer)next, nextImage);
           }
     }
  }




}//end class
