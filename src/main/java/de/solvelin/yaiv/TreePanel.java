/*
 * Builds a scrollable drag-and-drop tree and reacts to what the user selects in it. The model
 * holds the home directory, one node per filesystem root and a help node. getScrollPane and
 * getTreeModel both create the tree lazily through getTree. On each selection change, show writes
 * the lead node's location into the shared location bar, passes the node to the image stage,
 * preloads the next visible row, and enables or disables the target panel's buttons.
 */
package de.solvelin.yaiv;

import de.solvelin.yaiv.dndtree.DndTree;
import de.solvelin.yaiv.dndtree.HFSNode;
import de.solvelin.yaiv.dndtree.HFileNode;
import de.solvelin.yaiv.dndtree.HHomeDirNode;
import de.solvelin.yaiv.dndtree.HInfoRootNode;
import de.solvelin.yaiv.dndtree.HRootTreeNode;
import de.solvelin.yaiv.dndtree.HTreeModel;
import de.solvelin.yaiv.dndtree.HTreeNode;

import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class TreePanel
	extends JPanel
{
	private JScrollPane ivjScrollPane = null;
	DndTree ivjTree = null;
	private HTreeModel treeModel = null;
	private String currentLoc = null;
	/**
	 * Set to true only while show is replacing the location bar's entry, and reset to false
	 * straight afterwards; getLocationLock exposes it.
	 */
	boolean locationLock = false;

/**
 * Only this constructor adds the scroll pane and tree; the other constructors leave the panel
 * empty.
 */
public TreePanel() {
	super();
	initialize();
}
public TreePanel(java.awt.LayoutManager layout) {
	super(layout);
}
public TreePanel(java.awt.LayoutManager layout, boolean isDoubleBuffered) {
	super(layout, isDoubleBuffered);
}
public TreePanel(boolean isDoubleBuffered) {
	super(isDoubleBuffered);
}
	/**
	 * Only logs the URL of each selected node; a null array prints "null" and the loop then does
	 * nothing.
	 */
	final void activate(TreePath[]ps){
		System.out.println("activate: " +((ps==null)?"null":""));
		for(int i=0;ps!=null && i<ps.length;++i) {
			System.out.println(((HTreeNode)ps[i].getLastPathComponent()).
				getURLString());
		}
	}
	private static void getBuilderData() {}
	public String getCurrentLoc() {
		return this.currentLoc;
	}
	public boolean getLocationLock() {
		return locationLock;
	}
	private JScrollPane getScrollPane() {
		if (ivjScrollPane == null) {
			try {
				ivjScrollPane = new javax.swing.JScrollPane();
				ivjScrollPane.setName("ScrollPane");
				// ivjScrollPane is already assigned, so this call returns it rather than
				// recursing, and getTree builds the tree and its model as a side effect.
				getScrollPane().setViewportView(getTree());
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjScrollPane;
	}
	public DndTree getTree() {
		if (ivjTree == null) {
			try {
				ivjTree = new DndTree();
				ivjTree.setName("Tree");
				ivjTree.setAutoscrolls(true);
				ivjTree.setLargeModel(true);
				ivjTree.setBounds(0, 0, 160, 120);
				ivjTree.setRootVisible(true);
				ivjTree.setEditable(true);
				treeModel= new HTreeModel();
				// The home directory node is added only when the property is set and the directory
				// exists.
				String homedir= System.getProperty("user.home");
				if(homedir!=null) {
					File home= new File(homedir);
					if(home.exists()) {
						treeModel.add(
							new HHomeDirNode(
								(HTreeNode)treeModel.getRoot(),
								treeModel,
								home
							)
						);
					}
				}
				File[] roots = File.listRoots();
				for (int i = 0; i < roots.length; i++) {
					treeModel.add(
						new HFSNode(
							(HTreeNode)treeModel.getRoot(),
							treeModel,
							roots[i])
					);
				}
				// If the resource is absent, url is null and toString throws; handleException then
				// logs it, leaving the tree without a model.
				URL url= getClass().getResource("/help/list");
				treeModel.add(
					new HInfoRootNode(
						(HTreeNode)treeModel.getRoot(),
						treeModel,
						url.toString()
					)
				);
				((HRootTreeNode)treeModel.getRoot()).priorize(
					HInfoRootNode.class
				);
				treeModel.setTransferOptions(
					new YaivTransferOptions(0,0,0,0)
				);
				// The model is attached only after all top nodes are added; hiding the root shows
				// those nodes as top-level entries with handles.
				ivjTree.setModel(treeModel);
				ivjTree.setRootVisible(false);
				ivjTree.setShowsRootHandles(true);
				ivjTree.setLargeModel(true);
				ivjTree.setEditable(true);
				ivjTree.addTreeExpansionListener(new TreeExpansionListener(){
					// Collapsing calls purge on every direct child of the collapsed node, last to
					// first; the children themselves stay in the tree.
					public void treeCollapsed(TreeExpansionEvent e){
						Object o=e.getPath().getLastPathComponent();
						if(o instanceof HTreeNode){
							HTreeNode n=(HTreeNode)o;
							for(int i=n.getChildCount()-1;i>=0;--i){
								n.getChild(i).purge();
							}
						}
					}
					public void treeExpanded(TreeExpansionEvent e){
					}
				});
				ivjTree.getSelectionModel().addTreeSelectionListener(
					new TreeSelectionListener() {
						public void valueChanged(TreeSelectionEvent e) {
							TreePath[] paths=e.getPaths();
							if(paths!=null){
								// The new lead can be null when the selection is cleared; show
								// then gets a null lead and row -1.
								TreePath p=e.getNewLeadSelectionPath();
								HTreeNode n=null;
								int row=-1;
								if(p!=null){
									n=
										(HTreeNode)
											p.getLastPathComponent();
									row=ivjTree.getRowForPath(p);
								}
								show(n,row,ivjTree.getSelectionPaths());
							}
						}
					}
				);
				// Enter while the tree has focus and a double click both lead to activate with the
				// current selection.
				ivjTree.registerKeyboardAction(
					new java.awt.event.ActionListener() {
						public void actionPerformed(
							java.awt.event.ActionEvent e
						) {
							activate(ivjTree.getSelectionPaths());
						}
					},
					"ACTIVATE",
					KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),
					JComponent.WHEN_FOCUSED
				);
				ivjTree.registerKeyboardAction(
					new java.awt.event.ActionListener() {
						public void actionPerformed(
							java.awt.event.ActionEvent e
						) {
							ivjTree.deleteSelected();
						}
					},
					"DELETE",
					KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0),
					JComponent.WHEN_FOCUSED
				);
				ivjTree.addMouseListener(
					new java.awt.event.MouseAdapter() {
						public void mousePressed(java.awt.event.MouseEvent e) {
							// Only a press whose click count is exactly 2 triggers; a third quick
							// press counts 3 and is ignored.
							if(e.getClickCount()==2) {
								activate(ivjTree.getSelectionPaths());
							}
						}
					}
				);
				ToolTipManager.sharedInstance().registerComponent(ivjTree);
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjTree;
	}
	public HTreeModel getTreeModel() {
		if(treeModel==null)
			getTree();
		return treeModel;
	}
	/**
	 * Logs the stack trace to standard output and swallows the exception.
	 */
	private void handleException(java.lang.Throwable exception) {
		System.out.println("--------- UNCAUGHT EXCEPTION ---------");
		exception.printStackTrace(System.out);
	}
private void initialize() {
	try {
		setName("TreePanel");
		setLayout(new java.awt.BorderLayout());
		// main copies this size to the frame before adding the insets.
		setSize(211, 366);
		add(getScrollPane(), "Center");
	} catch (java.lang.Throwable ivjExc) {
		handleException(ivjExc);
	}
}
/**
 * Starts the application.
 * @param args an array of command-line arguments
 */
public static void main(java.lang.String[] args) {
	try {
		javax.swing.JFrame frame = new javax.swing.JFrame();
		TreePanel aTreePanel;
		aTreePanel = new TreePanel();
		frame.setContentPane(aTreePanel);
		frame.setSize(aTreePanel.getSize());
		frame.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent e) {
				System.exit(0);
			}
		});
		frame.show();
		java.awt.Insets insets = frame.getInsets();
		// Grows the frame by its insets so the content area keeps the panel's size, e.g. insets of
		// 30 top and 8 elsewhere turn 211x366 into 227x404.
		frame.setSize(
			frame.getWidth() + insets.left + insets.right,
			frame.getHeight() + insets.top + insets.bottom);
		frame.setVisible(true);
	} catch (java.lang.Throwable exception) {
		System.err.println(
			"Exception occurred in main() of javax.swing.JPanel");
		exception.printStackTrace(System.out);
	}
}
	private void show(
		HTreeNode lead,
		int leadRow,
		TreePath[] paths
	) {
		System.out.println(
			"show  : " +
				((lead != null) ? lead.getURLString() : "null")
		);
		locationLock = true;
		String loc=null;
		if(lead!=null){
			// File nodes that have a file use its absolute path; all other nodes fall back to
			// their URL string.
			if(lead instanceof HFileNode && lead.getFile()!=null) { // the children of a test node have no file
				loc = lead.getFile().getAbsolutePath();
			} else {
				loc = lead.getURLString();
			}
		}
		currentLoc = loc;
		if (loc != null) {
			JComboBox bar = Investigator.getInstance().getLocationBar();
			Object sel = bar.getSelectedItem();
			// The entry is replaced only when it differs: the selected item is removed and loc is
			// appended and selected. For example, items [a, b] with b selected and loc c become
			// [a, c] with index 1 selected.
			if (sel == null || !loc.equals(sel.toString())) {
				System.out.println(
					"should replace location "
						+ sel
						+ " to "
						+ loc);
				if (sel != null) {
					int index = bar.getSelectedIndex();
					if (index != -1) {
						System.out.println(
							"remove item "
								+ bar.getItemAt(index)
								+ " at index "
								+ index);
						bar.removeItemAt(index);
					}
				}
				bar.insertItemAt(loc, bar.getItemCount());
				bar.setSelectedIndex(bar.getItemCount() - 1);
			}
		}
		locationLock = false;
		ImagePanel stage=Investigator.getInstance().getImageStage();
		HTreeNode preload=null;
		// The node on the row below the lead is preloaded; with row -1 or on the last row there is
		// nothing to preload.
		if(leadRow>=0){
			TreePath nextPath=ivjTree.getPathForRow(leadRow+1);
			if(nextPath!=null) {
				preload=(HTreeNode)nextPath.getLastPathComponent();
			}
		}
		if(lead!=null)
			stage.set(lead);
		if(preload!=null)
			stage.preload(preload);

		// Target buttons are enabled only while at least one path is selected.
		TargetPanel.getInstance().enableKids(paths!=null&&paths.length>0);
	}
}
