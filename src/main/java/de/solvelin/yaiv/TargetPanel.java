package de.solvelin.yaiv;

import de.solvelin.yaiv.dndtree.HDirNode;
import de.solvelin.yaiv.dndtree.HTreeModel;
import de.solvelin.yaiv.dndtree.HTreeNode;
import de.solvelin.yaiv.dndtree.TypeMap;

import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.tree.TreePath;

/**
 * Row of target buttons, one per directory URL. Dropping newline-separated URLs of tree
 * directories adds buttons, and clicking a button moves the tree selection there.
 */
public class TargetPanel
	extends JPanel
	implements DropTargetListener {

	ImageIcon folderIcon = null;
	private DropTarget dT =null;
	Border stdborder= null;
	Border targetborder= null;
	boolean kidsEnabled = true;
	private static TargetPanel instance=null;
	private Map hotkeyButtons = new HashMap(); //hotkey number -> button
	private Map buttonHotkeys= new HashMap(); //button -> hotkey number
	/**
	 * Hotkey numbers not yet given to a button, kept in ascending order so the lowest free number
	 * is handed out first.
	 */
	private List freeHotkeys = new ArrayList();
	private FlowLayout layout=null;

	public TargetPanel() {
		super();
		initialize();
	}
	public TargetPanel(LayoutManager layout) {
		super(layout);
		init();
	}
	public TargetPanel(LayoutManager layout, boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
		init();
	}
	public TargetPanel(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
		init();
	}
	public void addButtonForDir(HDirNode dir) {
		ImageIcon icon = dir.getIcon();
		JButton b=createButtonForNode(dir,icon);
		if(b!=null) {
			b.setEnabled(kidsEnabled);
			add(b,b.getName());
			System.out.println("added "+b.getName());
		}
		// Queued on the event dispatch thread, so the layout runs after the current event has
		// finished.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				revalidate();
			}
		});
	}
	public JButton createButtonForNode(HTreeNode node,ImageIcon icon) {
		String label=node.toString();
		Integer fkey = null;
		// When all ten numbers are taken, the button is still created but has no hotkey and no
		// [Fn] suffix.
		if(freeHotkeys.size()>0) {
			fkey=(Integer) freeHotkeys.get(0);
			freeHotkeys.remove(0);
		}
		if(fkey!=null)
			label+=" [F"+fkey+"]";
		final JButton b=new JButton(label);
		// The node's URL is the button's identity: every action reads it back through getName, and
		// add uses it as the constraint.
		b.setName(node.getURLString());
		if(icon==null)
			icon=folderIcon;
		if(icon!=null)
			b.setIcon(icon);
		b.setToolTipText(" move/copy selected to "
			+node.getURLString());
		b.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				maybeShowPopup(e);
			}

			public void mousePressed(MouseEvent e) {
				maybeShowPopup(e);
			}
			private void maybeShowPopup(MouseEvent e) {
				if(e.isPopupTrigger()) {
					JPopupMenu popup = new JPopupMenu();
					JMenuItem item = new JMenuItem("go here in tree");
					item.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							Investigator.
								getInstance().
									getTree().
										getTree().
										goToURL(b.getName(),true);
						}
					});
					popup.add(item);
					item = new JMenuItem("remove from panel");
					item.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							getTP().removeButton(b);
						}
					});
					popup.add(item);
					popup.show(b,e.getX(),e.getY());
				}
			}
		});
		// hotkeyButtons and buttonHotkeys are filled together and emptied together in
		// removeButton, so each stays the inverse of the other.
		if(fkey!=null){
			hotkeyButtons.put(fkey,b);
			buttonHotkeys.put(b,fkey);
			// hotkey n is bound to function key Fn
			b.registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Investigator.getInstance().
							getTree().
								getTree().
									copyOrMoveSelectedTo(b.getName());
					}
				},
				"whatever",
				KeyStroke.getKeyStroke(KeyEvent.VK_F1+fkey.intValue()-1,0),
				WHEN_IN_FOCUSED_WINDOW
			);
		}
		b.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Investigator.getInstance().getTree().getTree().moveSelectedTo(b.getName());
				}
			}
		);
		return b;
	}
	/**
	 * Called while a drag operation is ongoing, when the mouse pointer enters
	 * the operable part of the drop site for the DropTarget
	 * registered with this listener.
	 * 
	 * @param event the <code>DropTargetDragEvent</code>
	 */

	public void dragEnter(DropTargetDragEvent event) {
		System.out.println("dragEnter (dst) "+event);
		setBorder(targetborder);
		// Every drag is accepted on entry and dragOver checks nothing, so the flavor is tested
		// only in drop.
		event.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
	}

	/**
	 * The drag operation has departed the DropTarget without dropping.
	 * 
	 * @param dte the <code>DropTargetEvent</code>
	 */

	public void dragExit(DropTargetEvent dte) {
		System.out.println("dragExit (dst) "+dte);
		setBorder(stdborder);
	}

	/**
	 * Called when a drag operation has encountered the <code>DropTarget</code>.
	 * 
	 * @param dtde the <code>DropTargetDragEvent</code>
	 */

	public void dragOver(DropTargetDragEvent dtde) {}

	/**
	 * Called when the drag operation has terminated with a drop on the operable part of the drop site for the <code>DropTarget</code> registered with this listener.<P>
	 * This method is responsible for undertaking the transfer of the data associated with the gesture. The <code>DropTargetDropEvent</code> provides a means to obtain a <code>Transferable</code> object that represents the data object(s) to be transfered.<P>
	 * From this method, the <code>DropTargetListener</code> shall accept or reject the drop via the acceptDrop(int dropAction) or rejectDrop() methods of the <code>DropTargetDropEvent</code> parameter.<P>
	 * Subsequent to acceptDrop(), but not before, <code>DropTargetDropEvent</code>'s getTransferable() method may be invoked, and data transfer may be performed via the returned <code>Transferable</code>'s getTransferData() method.<P>
	 * At the completion of a drop, an implementation of this method is required to signal the success/failure of the drop by passing an appropriate <code>boolean</code> to the <code>DropTargetDropEvent</code>'s dropComplete(boolean success) method.<P>
	 * Note: The <code>dropAction</code> should be whatever the only ( or last if there are multiple ) drop gesture was at the instant drop() was called.
	 * 
	 * @param dtde the <code>DropTargetDropEvent</code>
	 */

	public void drop(DropTargetDropEvent dtde) {
		System.out.println("drop "+dtde);
		setBorder(stdborder);
		try {
			Transferable transferable = dtde.getTransferable();
			if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				dtde.getDropAction();
				String s =
					(String) transferable.getTransferData(DataFlavor.stringFlavor);
				// Each non-empty line is one URL, so "a\nb" yields two candidates and blank lines
				// are skipped.
				StringTokenizer tk=new StringTokenizer(s,"\n");
				HTreeModel tm=Investigator.getInstance().getTreeModel();
				while(tk.hasMoreTokens()){
					String url=tk.nextToken();
					// URLs that are not in the tree, or are not directories, are only logged. The
					// drop still completes successfully.
					TreePath p=tm.pathForURL(url);
					if(p!=null){
						if(p.getLastPathComponent() instanceof HDirNode) {
							addButtonForDir( (HDirNode) p.getLastPathComponent());
						} else {
							System.out.println(url + " is not a directory");
						}
					} else {
						System.out.println(url + " is not a valid path");
					}
				}
				dtde.acceptDrop(DnDConstants.ACTION_COPY);
				dtde.dropComplete(true);
				return;
			}
		} catch (IOException exception) {
			exception.printStackTrace();
			System.err.println(
				"Exception" + exception.getMessage());
		} catch (UnsupportedFlavorException ufException) {
			ufException.printStackTrace();
			System.err.println(
				"Exception" + ufException.getMessage());
		}
		// Reached when the data is not a string or reading it fails.
		dtde.rejectDrop();
	}

	/**
	 * Called if the user has modified the current drop gesture.
	 * 
	 * @param dtde the <code>DropTargetDragEvent</code>
	 */

	public void dropActionChanged(DropTargetDragEvent dtde) {}
	/**
	 * Buttons added later take kidsEnabled in addButtonForDir, so they follow the current state
	 * too.
	 */
	public void enableKids(boolean enableState) {
		if(enableState!=kidsEnabled){
			kidsEnabled=enableState;
			for(int i=getComponentCount()-1;i>=0;--i)
				getComponent(i).setEnabled(kidsEnabled);
		}
	}
	private static void getBuilderData() {}
	public static TargetPanel getInstance() {
		return instance;
	}
	/**
	 * Inside an anonymous listener, this refers to the listener, so the panel is reached through
	 * this method.
	 */
	final TargetPanel getTP(){
		return this;
	}
	private void handleException(java.lang.Throwable exception) {
	}
	/**
	 * Every constructor ends here, so getInstance returns the panel built last. A second call on
	 * the same panel would add 3..12 to freeHotkeys again and hand out duplicate numbers.
	 */
	public void init() {
		instance = this;

		stdborder = new javax.swing.border.TitledBorder(
			new javax.swing.border.LineBorder(java.awt.Color.black, 1),
			"targets");
		targetborder =
			new javax.swing.border.TitledBorder(
				new javax.swing.border.LineBorder(java.awt.Color.blue, 1),
				"targets");
		setBorder(stdborder);
		layout=new java.awt.FlowLayout();
		layout.setVgap(2);
		layout.setAlignment(FlowLayout.CENTER);
		setLayout(layout);
		dT = new DropTarget(this,this);
		folderIcon =
		TypeMap.getInstance().getIcon("openfolder/dir");
		for(int i=3;i<13;++i)
			freeHotkeys.add(new Integer(i));
	}
	private void initialize() {
		try {
			setName("TargetPanel");
			// This null layout is replaced by the FlowLayout that init sets right after.
			setLayout(null);
			setSize(160, 120);
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
		init();
	}
	/**
	 * Starts the application.
	 * @param args an array of command-line arguments
	 */
	public static void main(java.lang.String[] args) {
		try {
			javax.swing.JFrame frame = new javax.swing.JFrame();
			TargetPanel aTargetPanel;
			aTargetPanel = new TargetPanel();
			frame.setContentPane(aTargetPanel);
			frame.setSize(aTargetPanel.getSize());
			frame.addWindowListener(new java.awt.event.WindowAdapter() {
				public void windowClosing(java.awt.event.WindowEvent e) {
					System.exit(0);
				}
			});
			frame.show();
			// The frame is enlarged by its insets so the content area keeps the panel's size.
			java.awt.Insets insets = frame.getInsets();
			frame.setSize(
				frame.getWidth() + insets.left + insets.right,
				frame.getHeight() + insets.top + insets.bottom);
			frame.setVisible(true);
		} catch (Throwable exception) {
			System.err.println(
				"Exception occurred in main() of javax.swing.JPanel");
			exception.printStackTrace(System.out);
		}
	}
	public void removeButton(final JButton b) {
		// Buttons without a hotkey have no entry, so only the panel child is removed.
		Object fkey=buttonHotkeys.remove(b);
		if(fkey!=null) {
			hotkeyButtons.remove(fkey);
			freeHotkeys.add(fkey);
			// Sorting keeps the lowest free number first. For example, returning 4 to [5, 9] gives
			// [4, 5, 9].
			Collections.sort(freeHotkeys);
		}
		remove(b);
		revalidate();
		repaint();
	}
}
