package de.solvelin.yaiv.dndtree;

import de.solvelin.yaiv.Investigator;
import de.solvelin.yaiv.Jdk14Support;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * JTree with AWT drag and drop. A drag carries the URLs of the selected nodes, and a drop is
 * accepted on rows that are not selected, not leaves and are HDirNodes. It also emulates selecting
 * by dragging and opens the editor on new model items.
 */
public class DndTree extends JTree
implements DragGestureListener, DragSourceListener, DropTargetListener, NewTreeItemListener{
	
	DropTarget dT=null;
	DragSource dS=null;
	/**
	 * Row drawn with a border by DndCellRenderer; -1 means no row is highlighted.
	 */
	int dropRow=-1;
	
	/**
	 * Paths removed from the selection by the last selection change that qualified in
	 * selectionChanged. They are added back when a drag starts, so a press that narrowed the
	 * selection does not shrink what is dragged.
	 */
	Set previouslyExtraSelected = new HashSet();
	
	private boolean dndInProgress = false;
	private boolean dragSelectInProgress = false;
	/**
	 * -1 means no drag-select start row is set, and selectByDrag does nothing.
	 */
	int dragSelectStartRow = -1;
	int dragSelectStartX = -1;
	int dragSelectStartY = -1;
	
	public DndTree(){
		super();
		init();
	}
	
	public DndTree(Object[] value) {
		super(value);
		init();
	}
	public DndTree(Hashtable value) {
		super(value);
		init();
	}
	public DndTree(Vector value) {
		super(value);
		init();
	}
	public DndTree(TreeModel newModel) {
		super(newModel);
		init();
	}
	public DndTree(TreeNode root) {
		super(root);
		init();
	}
	public DndTree(TreeNode root, boolean asksAllowsChildren) {
		super(root, asksAllowsChildren);
		init();
	}
	
	/**
	 * Copies or moves all currently selected things to the list on destUrl.
	 * 
	 * @param destURL the URL of the list to shift things to
	 * @return returns false if the destination does not accept the things or the operation was canceled
	 */
	public boolean copyOrMoveSelectedTo(String destURL){
		TreePath destPath = ((HTreeModel)getModel()).pathForURL(destURL);
		if (destPath == null){
			System.err.println(
				new StringBuffer("can not copy or move a thing to ")
				.append(destURL)
				.toString());
			return false;
		}
		
		HTreeNode destNode=(HTreeNode)(destPath.getLastPathComponent());
		if (destNode.isLeaf() || !destNode.isWritable()){
			System.err.println(
				new StringBuffer()
				.append(destPath)
				.append("does not accept copy or move")
				.toString());
			return false;
		}
		
		TreePath[] paths = getSelectionPaths();
		TransferOptions opts=((HTreeModel)getModel()).getTransferOptions();
		opts.setDelAnswer(TransferOptions.TRANSFER_SKIPPED);
		
		
		//select the next item in the list after the operation..
		TreePath pathAfter = null;
		// The lead row is -1 when there is no lead, so row 0 here means there is nothing to select
		// afterwards.
		int row = getSelectionModel().getLeadSelectionRow() + 1;
		if (row != 0) {
			pathAfter = getPathForRow(row);
		}
		
		//start moving/copying, 2 and 8 mean the operation was canceled
		int result = 0;
		HTreeNode node=null;
		// Stops at the first cancel or impossible result, and items already handled stay handled.
		// Only the last result decides the return value. With no selection the loop doesn't run
		// and true is returned.
		for (int i = 0; paths != null && i < paths.length; i++){
			node=(HTreeNode)paths[i].getLastPathComponent();
			result = destNode.acceptMove(node,opts);
			if (
				result == TransferOptions.TRANSFER_CANCEL
			|| result == TransferOptions.TRANSFER_IMPOSSIBLE){
				break;
			}
		}
		if (
			result == TransferOptions.TRANSFER_CANCEL
		|| result == TransferOptions.TRANSFER_IMPOSSIBLE){
			return false;
		}
		
		if (pathAfter != null){
			setSelectionPath(pathAfter);
			scrollPathToVisible(pathAfter);
		}
		return true;
	}
	
	/**
	 * Copies all currently selected things to the list on destUrl
	 * if that can't be done this and the acting HTreeModel in this tree remain
	 * unchanged.
	 * 
	 * @param destURL the URL of the list to shift things to
	 * @return returns true if the copy was successful
	 */
	public boolean copySelectedTo(String destURL){
		TreePath destPath = ((HTreeModel)getModel()).pathForURL(destURL);
		if (destPath == null){
			System.err.println(
				new StringBuffer("can not copy a thing to ")
				.append(destURL)
				.toString());
			return false;
		}
		if (getSelectionPaths() == null)
			return false;
		List selected=java.util.Arrays.asList(getSelectionPaths());
		TreePath path=null;
		int row=getSelectionModel().getLeadSelectionRow() + 1;
		if (row != 0)
			path=getPathForRow(row);
		boolean result=((HTreeModel)getModel()).fsCopyTo(selected, destPath);
		if (result && path != null){
			setSelectionPath(path);
			scrollPathToVisible(path);
		} else
			System.out.println("move returned false or path=null");
		return result;
	}
	
	/** deletes all that is selected after asking the user */
	public void deleteSelected(){
		StringBuffer buf=new StringBuffer();
		buf.append("really delete ");
		TreePath[] paths=getSelectionPaths();
		if (paths == null)
			return;
		if (paths.length == 1)
			buf.append(paths[0].getLastPathComponent());
		else
			buf.append("these files");
		buf.append("?");
		JOptionPane pane=new JOptionPane(buf.toString(), JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
		// The dialog is owned by the tree's grandparent container, so the tree must sit inside at
		// least two containers.
		JDialog dialog=pane.createDialog(getParent().getParent(), "really delete?");
		dialog.show();
		Object retVal=pane.getValue();
		// The dialog is modal. With the default YES_NO_CANCEL options the value is an Integer
		// index, and "0" is the yes button. Closing the dialog leaves null.
		if (retVal != null && retVal.toString().equals("0")){
			if (!((HTreeModel)getModel()).fsDelete(java.util.Arrays.asList(paths))){
				pane=new JOptionPane("could not delete everything you selected",
									JOptionPane.ERROR_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
				dialog=pane.createDialog(getParent().getParent(), "delete dailed");
				dialog.show();
			}
		}
	}
	
	/* start DropSource and DragTargetListeners */
	
	public void dragDropEnd(DragSourceDropEvent dsde){
		if (dsde.getDropSuccess()){
			System.out.println(
				new StringBuffer("dropEnd (src): ")
				.append(dsde)
				.append(" should i remove something?").toString());
		}
		// Restores the state set up in dragGestureRecognized: the saved paths, the highlight and
		// editing.
		previouslyExtraSelected.clear();
		setDropRow(-1);
		setEditable(true);
	}
	
	public void dragEnter(DragSourceDragEvent dsde){
		System.out.println(new StringBuffer("dragEnter (src) ").append(dsde).toString());
	}
	
	public void dragEnter(DropTargetDragEvent event){
		System.out.println(new StringBuffer("dragEnter (dst) ").append(event).toString());
	}
	
	public void dragExit(DragSourceEvent dse){
		// Clears the highlight when the pointer leaves the tree.
		setDropRow(-1);
		System.out.println(new StringBuffer("dragExit (src) ").append(dse).toString());
	}
	
	public void dragExit(DropTargetEvent dte){
		setDropRow(-1);
		System.out.println(new StringBuffer("dragExit (dst) ").append(dte).toString());
	}
	
	/** starts dragging the URLs of all selected items */
	public void dragGestureRecognized(DragGestureEvent dge){
		System.out.println(new StringBuffer("gesture reck: ").append(dge).toString());
		
		// check if cursor points to item
		int hitItem=getRowForLocation((int)dge.getDragOrigin().getX(), (int)dge.getDragOrigin().getY());
		// A drag only starts when its origin lies on a row.
		if (hitItem == -1){
			System.out.println("nothing hit");
			return; // no action
		}
		System.out.println(new StringBuffer("hit row ").append(hitItem).toString());
		
		//do not "edit" while dragging and dropping
		stopEditing();
		// Any open edit is ended first, because editing stays off until dragDropEnd.
		setEditable(false);
		
		// The set is copied to an array first. Each addSelectionPath runs selectionChanged, which
		// clears previouslyExtraSelected, so iterating the set directly would see it change.
		if (previouslyExtraSelected.size() > 0){
			TreePath[] prev=new TreePath[previouslyExtraSelected.size()];
			Iterator it=previouslyExtraSelected.iterator();
			int i=0;
			while(it.hasNext())
				prev[i++]=(TreePath)it.next();
			for(i=0;i<prev.length;i++)
				addSelectionPath(prev[i]);
		}
		boolean allCanBeMoved=true;
		TreePath[] paths=getSelectionPaths();
		if (paths != null && paths.length > 0){
			HTreeNode node=null;
			StringBuffer buf=new StringBuffer();
			for(int i=0;i<paths.length;i++){
				node=(HTreeNode)(paths[i].getLastPathComponent());
				// A single selected node under a non-writable parent makes the cursor show a copy
				// instead of a move.
				if (!node.getParent().isWritable())
					allCanBeMoved=false;
				// One URL per line with a trailing newline. drop() splits on "\n", and
				// StringTokenizer skips the empty last token.
				buf.append(node.getURLString()).append('\n');
			}
			StringSelection text = new StringSelection(buf.toString());
			// Stops selectByDrag from changing the selection while the drag runs.
			dndInProgress = true;
			dragSelectInProgress = false;
			dS.startDrag(dge, (allCanBeMoved ? DragSource.DefaultMoveDrop : DragSource.DefaultCopyDrop), text, this);
		}else
			System.out.println("nothing was selected");
	}
	
	public void dragOver(DragSourceDragEvent dsde){ /* intentionally left blank */ }
											 
	public void dragOver(DropTargetDragEvent dtde){
		boolean accept=false;
		
		Point pt = dtde.getLocation();
		int row = getRowForLocation(pt.x, pt.y);
		if (row != -1){
			//scroll, if dragged to an edge row
			if (row>0) scrollRowToVisible(row-1);
			if (row<getRowCount()-1) scrollRowToVisible(row+1);
			
			// dropping onto a selected item is not accepted
			TreePath path=getPathForRow(row);
			// Selected rows are rejected so items can't be dropped onto themselves or onto other
			// dragged items.
			if (isPathSelected(path)){
				row=-1;
			} else if (path == null){
				row=-1;
			} else {
				HTreeNode node=(HTreeNode)(path.getLastPathComponent());
				// Only a non-leaf HDirNode accepts, and only for copy, move or link actions.
				if (node.isLeaf() || (dtde.getDropAction() != DnDConstants.ACTION_COPY
				                 && dtde.getDropAction() != DnDConstants.ACTION_MOVE
				                 && dtde.getDropAction() != DnDConstants.ACTION_LINK)){
					row=-1; // drop not accepted for leaves
				} else
					if (node instanceof HDirNode)
						accept=true;
					else
						row=-1;
			}
		}
		// The highlight follows the pointer even when the drag is rejected; -1 clears it.
		setDropRow(row);
		if (!accept)
			dtde.rejectDrag();
		else
			dtde.acceptDrag(DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY);
	}
	
	public void drop(DropTargetDropEvent dtde){
		System.out.println(new StringBuffer("drop ").append(dtde).toString());
		try {
			Transferable transferable = dtde.getTransferable();
			if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				// The drop has to be accepted before getTransferData is called on a drop event.
				dtde.acceptDrop(DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY);
				int action=dtde.getDropAction();
				String s=(String)transferable.getTransferData(DataFlavor.stringFlavor);
				
				// what did we get dropped to?
				Point pt = dtde.getLocation();
				int row=getRowForLocation(pt.x, pt.y);
				if (row!=-1){
					TreePath path=getPathForRow(row);
					HTreeNode node=(HTreeNode)(path.getLastPathComponent());
					HTreeModel model=(HTreeModel)getModel();
					System.out.println(new StringBuffer("accepting data (")
						.append(action)
						.append( ") into ")
						.append(node)
						.append(":\n")
						.append(s)
						.append("\n-----").toString());
					if (node instanceof HDirNode){
						File dest=((HDirNode)node).file;
						// The directory is checked again when the drop happens, because it may
						// have changed since dragOver.
						if (dest.isDirectory() && dest.canWrite()){
							// we got compatible items
							java.util.StringTokenizer tk=new java.util.StringTokenizer(s, "\n");
							ArrayList sources=new ArrayList();
							String url;
							TreePath srcPath;
							while (tk.hasMoreTokens()){
								url=tk.nextToken();
								srcPath=model.pathForURL(url);
								// URLs the model doesn't know are skipped, so sources may be
								// empty.
								if (srcPath != null){
									sources.add(srcPath);
								} else
									System.err.println(new StringBuffer("what kind of item is ").append(url).append("???"));
							}
							try {
								// run the transfer later on the event dispatch thread
								SwingUtilities.invokeLater(new TransferTask(action, model, sources, path, dtde));
								
								dtde.getDropTargetContext().dropComplete(true);
							} catch (Exception ex){
								System.err.println(ex);
								ex.printStackTrace();
								dtde.rejectDrop();	
							}
						} else // not writable or not a directory: nothing is done
							dtde.dropComplete(false);
					} else {
						System.out.println(new StringBuffer("can not write to ").append(node).toString());
						dtde.rejectDrop();
					}
				} else // can't find out what i was dropped onto
					dtde.rejectDrop();
			} else // we don't support that flavor in here
				dtde.rejectDrop();
		} catch(IOException exception){ exception.printStackTrace();
			System.err.println(new StringBuffer("Exception").append(exception.getMessage()));
			dtde.rejectDrop();
		} catch(UnsupportedFlavorException ufException){ ufException.printStackTrace();
			System.err.println(new StringBuffer("Exception").append(ufException.getMessage()));
			dtde.rejectDrop() ;
		}
		// Runs on every path, so the highlight is cleared whether the drop was taken or not.
		setDropRow(-1);
	}
	
	public void dropActionChanged(DragSourceDragEvent dsde){
		System.out.println(new StringBuffer("action changed (src): ").append(dsde).toString());
	}
	
	public void dropActionChanged(DropTargetDragEvent dtde){
		System.out.println(new StringBuffer("action changed (dst): ").append(dtde).toString());
	}
	
	/* end DropSource and DragTargetListeners */
	
	public TransferOptions getDefaultOptions(){
		return new TransferOptions();
	}
	
	/** the preferred size of the tree can be larger then JTrees-preferred size */
	public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		// The height is at least rows times row height, e.g. 20 rows of 16 pixels give 320. With a
		// row height of 0 or less, super's height wins.
		dim.setSize((int)dim.getWidth(), Math.max((int)dim.getHeight(), getRowCount() * getRowHeight()));
		return dim;
	}
	
	/**
	 * the dndTree brings the item to given URL in view if its in the tree.
	 * all parts known to the remainder of the tree will be expanded
	 * @param urlQuery the URL that will be expanded and brought into view
	 * @return true if the item was found and selected
	 */
	public boolean goToURL(String urlQuery, boolean expand){
		HTreeModel model=(HTreeModel)getModel();
		TreePath path=model.pathForURL(urlQuery);
		// An unknown URL is tried first as an existing file, then as an http address. Either case
		// adds a new node under the root.
		if (path==null){
			// this is the first acting on dir- and fsNodes
			File f=new File(urlQuery);
			if (f.exists()){
				// TODO this (if the url is a canonical path) may bring a site/dir twice into the view
				try {
					//TODO treat drives better.. e.g. C: -> C:/ (or even better if possible to C://My Documents]
					f=f.getCanonicalFile();
					urlQuery=f.toURL().toString();
					path=model.pathForURL(urlQuery);
					if (path==null){
						HRootTreeNode root=(HRootTreeNode)model.getRoot();
						root.add(new HFSNode(root, model, f));
						path=model.pathForURL(urlQuery);
					}
				} catch(MalformedURLException ex){
					System.err.println(ex);
				} catch(IOException ex){
					System.err.println(ex);
				}
			} else if (urlQuery.startsWith("http://")){
				// this is the second acting on webNodes
				HRootTreeNode root=(HRootTreeNode)model.getRoot();
				String site=urlQuery;
				int index=site.indexOf('/', 8);
				if (index==-1){
					site+="/";
					urlQuery+="/";
				}else
					site=site.substring(0,index);
					// The else covers only the substring line, so this block runs in both
					// branches.
					try {
						URL url=new URL(site);
						root.add(new HTTPTreeNode(root, model, url));
						path=model.pathForURL(urlQuery);
					} catch(MalformedURLException ex){
						System.err.println(ex);
					}
			}
		}
		if (path!=null){
			System.out.println(
				new StringBuffer("found goto path: ").append(path).toString());
			HTreeNode node=(HTreeNode)(path.getLastPathComponent());
			// The last child is scrolled into view before the node itself, so the node ends up
			// visible with as many children below it as fit.
			if (!node.isLeaf() && node.getChildCount() > 0){
				HTreeNode child=node.getChild(node.getChildCount() - 1);
				scrollPathToVisible(child.getTreePath());
			}
			scrollPathToVisible(path);
			setSelectionPath(path);
			if (expand)
				expandPath(path);
			repaint();
			return true;
		}
		System.out.println("can not select "+urlQuery);
		return false;
	}
	/** initialise everything that remains the same with all constructors */
	private void init(){
		// On JDK 1.4 and later, Swing's own TransferHandler is removed from the tree, the renderer
		// and the editor, so only the AWT drag and drop here handles drags.
		if (Investigator.isJDK14())
			Jdk14Support.removeTransferHandler(DndTree.this);
		else
			System.out.println("no attempts at removing swingDND from DNDTree");
		// An edit cut short by stopEditing, at drag start or by a selection change, is committed
		// instead of being discarded.
		setInvokesStopCellEditing(true);
		dT = new DropTarget(this, this);
		dS = new DragSource();
		dS.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
		
		//the renderer highlights the drop row and shows the node icons
		TreeCellRenderer ctr=new DndCellRenderer(this);	
		if (Investigator.isJDK14()){
			Jdk14Support.removeTransferHandler((JComponent)ctr);
			if (getCellEditor() != null)
				Jdk14Support.removeTransferHandler((JComponent)getCellEditor());
		} else
			System.out.println("no attempts at removing swingDND from CTR");
		setCellRenderer(ctr);
		
		//watch selection changes
		getSelectionModel().addTreeSelectionListener(
			new TreeSelectionListener(){
				public void valueChanged(TreeSelectionEvent e){
					selectionChanged(e);
				}
			});
			
		addMouseListener(new DndTreeMouseListener(this));
		
		addMouseMotionListener(new DndTreeMouseMotionListener(this));
		
		TreeModel newModel=getModel();
		if ((newModel != null) && (newModel instanceof HTreeModel)){
			HTreeModel hModel=(HTreeModel)newModel;
			hModel.addNewTreeItemListener(this);
		}
	}
	
	/** moves the currently selecteted things to the list on destUrl
	*   if that can't be done this and the acting HTreeModel in this tree remain
	*   unchanged.
	*   @param destURL the URL of the list to shift things to
	*   @return returns true if the move was successful
	*/
	public boolean moveSelectedTo(String destURL){
		TreePath destPath=((HTreeModel)getModel()).pathForURL(destURL);
		if (destPath==null){
			System.err.println("can not move a thing to " +  destURL);
			return false;
		}
		if (getSelectionPaths() == null)
			return false;
		List selected=java.util.Arrays.asList(getSelectionPaths());
		TreePath path=null;
		// As in copyOrMoveSelectedTo, row 0 means no lead, and a row past the end gives a null
		// path.
		int row=getSelectionModel().getLeadSelectionRow()+1;
		if (row != 0)
			path=getPathForRow(row);
		boolean result=((HTreeModel)getModel()).fsMoveTo(selected, destPath);
		if (result && path != null){
			setSelectionPath(path);
			scrollPathToVisible(path);
		} else
			System.out.println("move returned false or path=null");
		return result;
	}
	
	/** just a little hook that starts the editor on the new node */
	public void newTreeItem(HTreeNode node){
		System.out.println(new StringBuffer("DNDTree: fireNewItem ").append(node).toString());
		// The tree must be editable for this to open an editor. Editing is off while a drag runs.
		startEditingAtPath(node.getTreePath());
	}
	
	/** to emulate the selecting by dragging thing*/
	final void selectByDrag(MouseEvent e){
		if (dndInProgress) return; // TODO this might be useless...
		// TODO add a variable that ignores any selection if the mouse dragged is not in dragSelect context
		int xo=dragSelectStartX-e.getX();
		int yo=dragSelectStartY-e.getY();
		// The pointer must move more than 4 pixels from the start point. With dx 3 and dy 3 the
		// squared distance is 18, which is over 16, so selecting begins.
		if (dragSelectStartRow!=-1 && (xo*xo+yo*yo>16)){
			// The closest row is used, so dragging below the last row still selects up to it.
			int currentRow=getClosestRowForLocation(e.getX(), e.getY());
			int low=Math.min(currentRow, dragSelectStartRow);
			int high=Math.max(currentRow, dragSelectStartRow);
			// True only when the shift bit is already set in the modifiers.
			boolean keepOld = (e.getModifiers() | MouseEvent.SHIFT_MASK) == e.getModifiers();
			int[] selRows=getSelectionModel().getSelectionRows();
			for (int i=0;selRows!=null && i<selRows.length;i++){
				if (selRows[i]<low || selRows[i] > high){
					// With shift held, rows outside the range stay selected unless they are in
					// previouslyExtraSelected.
					if (keepOld && !previouslyExtraSelected.contains(getPathForRow(selRows[i]))){
						continue;
					}
					removeSelectionRow(selRows[i]);
				}
			}
			for (int i=low;i<=high;i++){
				if (!getSelectionModel().isRowSelected(i))
					addSelectionRow(i);
			}
		}
	}
	
	/**
	 * Records the paths removed by a change whose new lead is not one of the changed paths. Every
	 * qualifying change clears the previous record, including one that only adds paths.
	 */
	private void selectionChanged(TreeSelectionEvent e){
		TreePath[] paths = e.getPaths();
		if (paths == null)
			return;
		TreePath p = e.getNewLeadSelectionPath();
		if (p == null){
			// TODO this might be wrong to ignore..
			// my problem was i had not set the treeSelection to '[somePackage.]DefaultTreeSelectionModel.DISCONTINUOUS_TREE_SELECTION'
			// in jdk1.1 you can only get one path at a time anyway so there is nothing to care in here
			return;
		}
		for (int i=0;i<paths.length;i++){
			// Compared by identity, not equals.
			if (paths[i] == p){
				// obviously the same path appears in the selection list more than one iff its added to selection
				// in another call
				return;
			}
		}
		int count = 0;
		for (int i=0;i<paths.length;i++){
			if (!e.isAddedPath(paths[i]))
				count++;
		}
		previouslyExtraSelected.clear();
		if (count == 0) // only adding new items to selection - bye
			return;
		for (int i=0;i<paths.length;i++)
			if (!e.isAddedPath(paths[i]))
				previouslyExtraSelected.add(paths[i]);
		if (previouslyExtraSelected.size()>0)
			System.out.println(new StringBuffer("sel dropped ").append(previouslyExtraSelected.size()));
	}
	
	/**for usage inside inner classes*/
	public DndTree selfForInnerClasses(){
		return this; // oh... what a simple thing this is...
	}
	/**
	 * Both the old and the new row must still map to a path, because getPathForRow is used without
	 * a null check. Firing nodesChanged makes the renderer repaint those rows.
	 */
	public void setDropRow(int newDropRow){
		int oldDropRow=dropRow;
		dropRow=newDropRow;
		if (oldDropRow != newDropRow){
			if (oldDropRow != -1){
				Object[] buf=new Object[1];
				buf[0]=getPathForRow(oldDropRow).getLastPathComponent();
				((HTreeModel)getModel()).fireNodesChanged(getPathForRow(oldDropRow).getParentPath(), buf);
			}
			if (newDropRow != -1){
				Object[] buf=new Object[1];
				buf[0]=getPathForRow(newDropRow).getLastPathComponent();
				((HTreeModel)getModel()).fireNodesChanged(getPathForRow(newDropRow).getParentPath(), buf);
			}
		}
	}
	
	/** we eventually just point at the currently active model if it changes*/
	public void setModel(TreeModel newModel){
		// Moves this tree's NewTreeItemListener from the old model to the new one. JTree's
		// constructors also call this method.
		TreeModel oldModel=getModel();
		if ((oldModel != null) && (oldModel instanceof HTreeModel)){
			HTreeModel hModel=(HTreeModel)oldModel;
			hModel.removeNewTreeItemListener(this);
		}
		super.setModel(newModel);
		if ((newModel != null) && (newModel instanceof HTreeModel)){
			HTreeModel hModel=(HTreeModel)newModel;
			hModel.addNewTreeItemListener(this);
		}
	}
	
	//TODO this should wrap around clever
	/** step to the next selected row */
	public void step(boolean forward){
		step(forward ? 1 : -1);
	}
	
	/** step by units among the selected rows, or among all rows if at most one is selected */
	public void step(int units){
		int[] selected=getSelectionRows();
		int gotoRow=0;
		int current=getSelectionModel().getLeadSelectionRow();
		// With more than one row selected, the step cycles through the sorted selected rows;
		// otherwise it moves over all rows. If the lead is not among the selected rows, gotoRow
		// stays 0.
		if (selected != null && selected.length > 1){ // step between the selected
			java.util.Arrays.sort(selected);
			for (int i=0;i<selected.length;i++){
				if (selected[i] == current){ // walk over the previously selected
					// Java's % can be negative. For example, with 3 selected rows, the lead at
					// index 0 and units -1, i becomes -1 and then 2, the last selected row.
					i=(i+units) % selected.length; //.. by one
					while (i<0){ //now go to the end - if we went < 0
						i+=selected.length;
					}
					gotoRow=selected[i];
					break;
				}
			}
			scrollRowToVisible(gotoRow);
			// Removing and re-adding the row makes it the lead without dropping the rest of the
			// selection.
			removeSelectionRow(gotoRow); //workaround for the ungreyification problem
			addSelectionRow(gotoRow); //of moving treePaths outside of the selected in a multiselect tree
		} else { //step on the clicklist
			// With no lead, current is -1, so units 1 go to row 0.
			gotoRow=(current+units)%getRowCount();
			while(gotoRow<0 && getRowCount()>0){
				gotoRow+=getRowCount();
			} //click one step further..
			System.out.println("going to row " + gotoRow);
			scrollRowToVisible(gotoRow); //TODO also give a jumpto button
			setSelectionRow(gotoRow);
		}
	}
}
