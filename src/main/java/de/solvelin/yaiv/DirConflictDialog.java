/*
 * A modal Swing dialog that asks how to resolve a conflict between two directory paths, offering
 * Merge, Replace, Rename, Skip and Cancel buttons, a field for a new name, and radio buttons that
 * pick a policy for later conflicts. Every component is built lazily by a getter that caches it in
 * a field, and initialize() assembles them into the content pane, wires the five buttons to one
 * shared handler and groups the radio buttons. Callers fill the path labels and name field through
 * the public getters, show the dialog, and after it hides read getResult() and the radio buttons.
 * getInstance() hands out one shared dialog, so its components and selections are reused across
 * calls.
 */
package de.solvelin.yaiv;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DirConflictDialog extends JDialog {
	private JPanel ivjButtonPanel = null;
	private JPanel ivjConflictTexts = null;
	private JLabel ivjFile1 = null;
	private JLabel ivjFile2 = null;
	private JLabel ivjIconQ = null;
	private JPanel ivjJDialogContentPane = null;
	private JLabel ivjJLabel1 = null;
	private JLabel ivjJLabel2 = null;
	private JLabel ivjJLabel3 = null;
	private JRadioButton ivjAutoAsk = null;
	private JRadioButton ivjAutoRename = null;
	private JRadioButton ivjAutoSkip = null;
	private JButton ivjCancel = null;
	private JLabel ivjJLabel4 = null;
	private JLabel ivjJLabel5 = null;
	private JPanel ivjJPanel1 = null;
	private JTextField ivjNewName = null;
	private JButton ivjRename = null;
	private JButton ivjReplace = null;
	private JButton ivjSkip = null;
	/**
	 * The component whose action closed the dialog, compared by identity against the button
	 * getters (for example result == getMerge()). The window listener set up in initialize()
	 * writes Cancel here when the window is closed.
	 */
	JComponent result = null;
	/**
	 * Shared dialog created on the first getInstance() call and returned unchanged afterwards.
	 */
	private static DirConflictDialog instance = null;
	/**
	 * Makes the five policy radio buttons mutually exclusive; AutoAsk starts selected, so the
	 * default policy is to ask again.
	 */
	private ButtonGroup bGrp = new ButtonGroup();

	/**
	 * Matches the event source by identity against the cached buttons, which works because each
	 * getter returns the same instance every time; every match ends in userDecision(), so the
	 * pressed button itself becomes the result.
	 */
	class IvjEventHandler implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent e) {
			if (e.getSource() == DirConflictDialog.this.getReplace())
				connEtoC1(e);
			if (e.getSource() == DirConflictDialog.this.getRename())
				connEtoC2(e);
			if (e.getSource() == DirConflictDialog.this.getSkip())
				connEtoC3(e);
			if (e.getSource() == DirConflictDialog.this.getCancel())
				connEtoC4(e);
			if (e.getSource() == DirConflictDialog.this.getMerge())
				connEtoC6(e);
		};
	};
	/**
	 * One handler instance, registered on all five buttons by initConnections().
	 */
	IvjEventHandler ivjEventHandler = new IvjEventHandler();
	private JRadioButton ivjAutoReplaceAll = null;
	private JRadioButton ivjAutoMerge = null;
	private JButton ivjMerge = null;

	public DirConflictDialog() {
		super();
		initialize();
	}
	public DirConflictDialog(Dialog owner) {
		super(owner);
		initialize();
	}
	public DirConflictDialog(Dialog owner, String title) {
		super(owner, title);
		initialize();
	}
	/**
	 * initialize() calls setModal(true) after the superclass constructor, so a false modal
	 * argument here and in the Frame variant is overridden.
	 */
	public DirConflictDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
		initialize();
	}
	public DirConflictDialog(Dialog owner, boolean modal) {
		super(owner, modal);
		initialize();
	}
	public DirConflictDialog(Frame owner) {
		super(owner);
		initialize();
	}
	public DirConflictDialog(Frame owner, String title) {
		super(owner, title);
		initialize();
	}
	public DirConflictDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		initialize();
	}
	public DirConflictDialog(Frame owner, boolean modal) {
		super(owner, modal);
		initialize();
	}
	/**
	 * Hiding a modal dialog makes the caller's blocked show() call return, after which getResult()
	 * yields Cancel.
	 */
	public void cancel_ActionEvents() {
		result = getCancel();
		hide();
	}
	/**
	 * Wraps the call so any Throwable is printed by handleException() instead of reaching the
	 * event dispatch thread; connEtoC2 to connEtoC8 follow the same pattern.
	 */
	private void connEtoC1(java.awt.event.ActionEvent arg1) {
		try {
			userDecision(arg1);
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		};
	}
	private void connEtoC2(java.awt.event.ActionEvent arg1) {
		try {
			userDecision(arg1);
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		};
	}
	private void connEtoC3(java.awt.event.ActionEvent arg1) {
		try {
			userDecision(arg1);
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		};
	}
	private void connEtoC4(java.awt.event.ActionEvent arg1) {
		try {
			userDecision(arg1);
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		};
	}

	private void connEtoC5(java.awt.event.ActionEvent arg1) {
		try {
			newName_ActionPerformed(arg1);
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		};
	}
	private void connEtoC6(java.awt.event.ActionEvent arg1) {
		try {
			userDecision(arg1);
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		};
	}
	private void connEtoC8(java.awt.event.ActionEvent arg1) {
		try {
			jButton1_ActionPerformed(arg1);
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		};
	}
	/**
	 * Bounds are absolute because the hosting JPanel1 has a null layout; being selected by
	 * default, this option is the policy when the user changes nothing.
	 */
	public JRadioButton getAutoAsk() {
		if (ivjAutoAsk == null) {
			try {
				ivjAutoAsk = new JRadioButton();
				ivjAutoAsk.setName("AutoAsk");
				ivjAutoAsk.setSelected(true);
				ivjAutoAsk.setText("ask again for other conflicts");
				ivjAutoAsk.setBounds(137, 60, 317, 22);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjAutoAsk;
	}
	public JRadioButton getAutoMerge() {
		if (ivjAutoMerge == null) {
			try {
				ivjAutoMerge = new JRadioButton();
				ivjAutoMerge.setName("AutoMerge");
				ivjAutoMerge.setText("automatically merge all other conflicts");
				ivjAutoMerge.setBounds(137, 166, 310, 22);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjAutoMerge;
	}
	public JRadioButton getAutoRename() {
		if (ivjAutoRename == null) {
			try {
				ivjAutoRename = new JRadioButton();
				ivjAutoRename.setName("AutoRename");
				ivjAutoRename.setText("automatically rename other conflicts");
				ivjAutoRename.setBounds(137, 115, 322, 22);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjAutoRename;
	}
	public JRadioButton getAutoReplaceAll() {
		if (ivjAutoReplaceAll == null) {
			try {
				ivjAutoReplaceAll = new JRadioButton();
				ivjAutoReplaceAll.setName("AutoReplaceAll");
				ivjAutoReplaceAll.setText("automatically replace all other conflicts");
				ivjAutoReplaceAll.setBounds(137, 141, 310, 22);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjAutoReplaceAll;
	}
	public JRadioButton getAutoSkip() {
		if (ivjAutoSkip == null) {
			try {
				ivjAutoSkip = new JRadioButton();
				ivjAutoSkip.setName("AutoSkip");
				ivjAutoSkip.setText("skip all other directory conflicts");
				ivjAutoSkip.setBounds(137, 88, 244, 22);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjAutoSkip;
	}
	private static void getBuilderData() {}
	/**
	 * The recursive getButtonPanel() calls return the cached panel because the field is assigned
	 * first; the add order fixes the left-to-right button order Merge, Replace, Rename, Skip,
	 * Cancel in the FlowLayout.
	 */
	private JPanel getButtonPanel() {
		if (ivjButtonPanel == null) {
			try {
				ivjButtonPanel = new JPanel();
				ivjButtonPanel.setName("ButtonPanel");
				ivjButtonPanel.setLayout(new FlowLayout());
				getButtonPanel().add(getMerge(), getMerge().getName());
				getButtonPanel().add(getReplace(), getReplace().getName());
				getButtonPanel().add(getRename(), getRename().getName());
				getButtonPanel().add(getSkip(), getSkip().getName());
				getButtonPanel().add(getCancel(), getCancel().getName());
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjButtonPanel;
	}
	public JButton getCancel() {
		if (ivjCancel == null) {
			try {
				ivjCancel = new JButton();
				ivjCancel.setName("Cancel");
				ivjCancel.setText("Cancel");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjCancel;
	}
	private JPanel getConflictTexts() {
		if (ivjConflictTexts == null) {
			try {
				ivjConflictTexts = new JPanel();
				ivjConflictTexts.setName("ConflictTexts");
				ivjConflictTexts.setPreferredSize(new java.awt.Dimension(574, 70));
				ivjConflictTexts.setLayout(new FlowLayout());
				getConflictTexts().add(getJLabel1(), getJLabel1().getName());
				getConflictTexts().add(getFile1(), getFile1().getName());
				getConflictTexts().add(getJLabel2(), getJLabel2().getName());
				getConflictTexts().add(getFile2(), getFile2().getName());
				getConflictTexts().add(getJLabel3(), getJLabel3().getName());
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjConflictTexts;
	}
	/**
	 * Callers put a full path here; the rename listener takes this text's parent directory as the
	 * place where the new name is checked.
	 */
	public JLabel getFile1() {
		if (ivjFile1 == null) {
			try {
				ivjFile1 = new JLabel();
				ivjFile1.setName("File1");
				ivjFile1.setBorder(BorderFactory.createLineBorder(Color.red));
				ivjFile1.setText("file1");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjFile1;
	}
	public JLabel getFile2() {
		if (ivjFile2 == null) {
			try {
				ivjFile2 = new JLabel();
				ivjFile2.setName("File2");
				ivjFile2.setBorder(BorderFactory.createLineBorder(Color.blue));
				ivjFile2.setText("file2");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjFile2;
	}
	/**
	 * The field is assigned before the icon is loaded, so if loading the classpath resource
	 * throws, the error is printed and a label without an icon is kept.
	 */
	private JLabel getIconQ() {
		if (ivjIconQ == null) {
			try {
				ivjIconQ = new JLabel();
				ivjIconQ.setName("IconQ");
				ivjIconQ.setIcon(
					new ImageIcon(
						getClass().getResource("/rsrc/qelogo.gif")));
				ivjIconQ.setText("");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjIconQ;
	}
	public static DirConflictDialog getInstance() {
		if (instance == null)
			instance = new DirConflictDialog();
		return instance;
	}
	/**
	 * BorderLayout regions: question icon West, conflict sentence North, rename field and policy
	 * options Center, buttons South.
	 */
	private JPanel getJDialogContentPane() {
		if (ivjJDialogContentPane == null) {
			try {
				ivjJDialogContentPane = new JPanel();
				ivjJDialogContentPane.setName("JDialogContentPane");
				ivjJDialogContentPane.setLayout(new BorderLayout());
				getJDialogContentPane().add(getIconQ(), "West");
				getJDialogContentPane().add(getButtonPanel(), "South");
				getJDialogContentPane().add(getConflictTexts(), "North");
				getJDialogContentPane().add(getJPanel1(), "Center");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJDialogContentPane;
	}
	private JLabel getJLabel1() {
		if (ivjJLabel1 == null) {
			try {
				ivjJLabel1 = new JLabel();
				ivjJLabel1.setName("JLabel1");
				ivjJLabel1.setText("I am about to overwrite");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel1;
	}
	private JLabel getJLabel2() {
		if (ivjJLabel2 == null) {
			try {
				ivjJLabel2 = new JLabel();
				ivjJLabel2.setName("JLabel2");
				ivjJLabel2.setText("with");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel2;
	}
	private JLabel getJLabel3() {
		if (ivjJLabel3 == null) {
			try {
				ivjJLabel3 = new JLabel();
				ivjJLabel3.setName("JLabel3");
				ivjJLabel3.setText("    ... what am i supposed to do ?");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel3;
	}
	private JLabel getJLabel4() {
		if (ivjJLabel4 == null) {
			try {
				ivjJLabel4 = new JLabel();
				ivjJLabel4.setName("JLabel4");
				ivjJLabel4.setText("rename to:");
				ivjJLabel4.setBounds(22, 18, 109, 14);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel4;
	}
	private JLabel getJLabel5() {
		if (ivjJLabel5 == null) {
			try {
				ivjJLabel5 = new JLabel();
				ivjJLabel5.setName("JLabel5");
				ivjJLabel5.setText("in the furure:");
				ivjJLabel5.setBounds(22, 62, 107, 14);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel5;
	}
	/**
	 * With the null layout every child relies on its own setBounds: labels sit at x=22 and
	 * controls at x=137, and the radio buttons stack at y 60, 88, 115, 141 and 166.
	 */
	private JPanel getJPanel1() {
		if (ivjJPanel1 == null) {
			try {
				ivjJPanel1 = new JPanel();
				ivjJPanel1.setName("JPanel1");
				ivjJPanel1.setLayout(null);
				getJPanel1().add(getJLabel4(), getJLabel4().getName());
				getJPanel1().add(getNewName(), getNewName().getName());
				getJPanel1().add(getJLabel5(), getJLabel5().getName());
				getJPanel1().add(getAutoAsk(), getAutoAsk().getName());
				getJPanel1().add(getAutoSkip(), getAutoSkip().getName());
				getJPanel1().add(getAutoRename(), getAutoRename().getName());
				getJPanel1().add(getAutoReplaceAll(), getAutoReplaceAll().getName());
				getJPanel1().add(getAutoMerge(), getAutoMerge().getName());
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJPanel1;
	}
	public JButton getMerge() {
		if (ivjMerge == null) {
			try {
				ivjMerge = new JButton();
				ivjMerge.setName("Merge");
				ivjMerge.setText("Merge");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjMerge;
	}
	/**
	 * Every edit of this field's document triggers the existence check added in initialize().
	 */
	public JTextField getNewName() {
		if (ivjNewName == null) {
			try {
				ivjNewName = new JTextField();
				ivjNewName.setName("NewName");
				ivjNewName.setText("newName");
				ivjNewName.setBounds(137, 15, 291, 20);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjNewName;
	}
	public JButton getRename() {
		if (ivjRename == null) {
			try {
				ivjRename = new JButton();
				ivjRename.setName("Rename");
				ivjRename.setText("Rename");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjRename;
	}
	public JButton getReplace() {
		if (ivjReplace == null) {
			try {
				ivjReplace = new JButton();
				ivjReplace.setName("Replace");
				ivjReplace.setSelected(false);
				ivjReplace.setText("Replace");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjReplace;
	}
	/**
	 * Null until a button is pressed or the window is closed; no shown method clears the field, so
	 * on the shared instance it keeps the last decision until a new one overwrites it.
	 */
	public JComponent getResult() {
		return result;
	}
	public JButton getSkip() {
		if (ivjSkip == null) {
			try {
				ivjSkip = new JButton();
				ivjSkip.setName("Skip");
				ivjSkip.setText("Skip");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjSkip;
	}
	/**
	 * Prints to standard output and does not rethrow, so a getter whose setup failed may return a
	 * partly configured component, or null if the constructor itself threw.
	 */
	private void handleException(Throwable exception) {
		System.out.println("--------- UNCAUGHT EXCEPTION ---------");
		exception.printStackTrace(System.out);
	}
	/**
	 * Only the five buttons are wired here; the radio buttons and name field are read by the
	 * caller after the dialog closes.
	 */
	private void initConnections() throws java.lang.Exception {
		getReplace().addActionListener(ivjEventHandler);
		getRename().addActionListener(ivjEventHandler);
		getSkip().addActionListener(ivjEventHandler);
		getCancel().addActionListener(ivjEventHandler);
		getMerge().addActionListener(ivjEventHandler);
	}
	/**
	 * Sets size 544x342 and forces modality, then builds the whole component tree through
	 * getJDialogContentPane() before wiring, because initConnections() relies on the cached
	 * buttons.
	 */
	private void initialize() {
		try {
			setName("DirConflictDialog");
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setSize(544, 342);
			setModal(true);
			setTitle("Directory Conflict");
			setContentPane(getJDialogContentPane());
			initConnections();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
		// Registered outside the try block, so closing the window records Cancel even if the setup
		// above failed; callers can treat closing like pressing Cancel.
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent e) {
				result = getCancel();
			}
		});
		bGrp.add(getAutoAsk());
		bGrp.add(getAutoRename());
		bGrp.add(getAutoReplaceAll());
		bGrp.add(getAutoSkip());
		bGrp.add(getAutoMerge());
		// label the rename button according to whether the target name already exists
		getNewName().getDocument().addDocumentListener(new DocumentListener() {
			// Checks whether the typed name already exists next to the first path: with file1
			// "/a/b/photos" and name "old" it tests "/a/b/old". If file1 has no parent,
			// getParentFile() gives null and the name is resolved against the working directory.
			// Comparing the current button text first means setText runs only when the label
			// actually has to change.
			private void sync(DocumentEvent e) {
				String newName = getNewName().getText();
				File f = new File(getFile1().getText()).getParentFile();
				f = new File(f, newName);
				String currentRen = getRename().getText();
				// The text changes to "Rename replacing" only while it still reads "Rename", and
				// the branch below restores it only when it reads something else.
				if (f.exists() && currentRen.equals("Rename")) {
					getRename().setText("Rename replacing");
				} else if (!f.exists() && !currentRen.equals("Rename")) {
					getRename().setText("Rename");
				}
			}
			// All three document notifications route to sync(), so typing, deleting and attribute
			// changes keep the button label current.
			public void changedUpdate(DocumentEvent e) {
				sync(e);
			}
			public void insertUpdate(DocumentEvent e) {
				sync(e);
			}
			public void removeUpdate(DocumentEvent e) {
				sync(e);
			}
		});
	}
	/**
	 * Throws unconditionally; when reached through connEtoC8 the exception is caught and printed
	 * rather than propagated.
	 */
	public void jButton1_ActionPerformed(ActionEvent actionEvent) {
		throw new RuntimeException("debug");
	}
	/**
	 * Standalone preview of the dialog; closing its window ends the whole JVM through System.exit.
	 */
	public static void main(java.lang.String[] args) {
		try {
			DirConflictDialog aFileConflictDialog;
			aFileConflictDialog = new DirConflictDialog();
			aFileConflictDialog.setModal(true);
			aFileConflictDialog.addWindowListener(new java.awt.event.WindowAdapter() {
				public void windowClosing(java.awt.event.WindowEvent e) {
					System.exit(0);
				}
			});
			// Blocks here because the dialog is modal; the lines below run only after a button
			// hides it.
			aFileConflictDialog.show();
			java.awt.Insets insets = aFileConflictDialog.getInsets();
			// Grows the size by the window insets, for example from width 544 to 560 with 8-pixel
			// left and right insets, before showing the dialog again.
			aFileConflictDialog.setSize(aFileConflictDialog.getWidth() + insets.left + insets.right, aFileConflictDialog.getHeight() + insets.top + insets.bottom);
			aFileConflictDialog.setVisible(true);
		} catch (java.lang.Throwable exception) {
			System.err.println("Exception occurred in main() of javax.swing.JDialog");
			exception.printStackTrace(System.out);
		}
	}
	/**
	 * Records the Rename button as the decision and closes, exactly as rename_ActionPerformed
	 * does.
	 */
	public void newName_ActionPerformed(ActionEvent actionEvent) {
		result = getRename();
		hide();
	}
	public void rename_ActionPerformed(ActionEvent actionEvent) {
		result = getRename();
		hide();
	}
	/**
	 * Stores whichever component fired the event rather than a fixed button.
	 */
	public void replace_ActionPerformed(ActionEvent actionEvent) {
		result = (JComponent) actionEvent.getSource();
		hide();
	}
	public void skip_ActionPerformed(ActionEvent actionEvent) {
		result = getSkip();
		hide();
	}
	/**
	 * Reached from all five buttons through the shared handler; the cast assumes the source is a
	 * JComponent, and a ClassCastException here is caught and printed by the connEtoC wrapper.
	 */
	public void userDecision(ActionEvent actionEvent) {
		result = (JComponent) actionEvent.getSource();
		hide();
	}

}
