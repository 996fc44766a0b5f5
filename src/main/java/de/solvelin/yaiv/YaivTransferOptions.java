/*
 * Decides how a file tree transfer resolves name clashes, unwritable targets and failed deletes.
 * It keeps a standing answer for each kind of problem. Those answers start from the constructor's
 * defaults, and clearTransactionInfo restores them. For a directory or file clash, a nonzero
 * standing answer is returned at once; otherwise a shared dialog asks the user, and the auto
 * option they pick becomes the standing answer for later clashes. Chosen target names are stored
 * under a key built from the source and target tree paths, and getRenameSuggestion reads them
 * back.
 */
package de.solvelin.yaiv;

import de.solvelin.yaiv.dndtree.HTreeNode;
import de.solvelin.yaiv.dndtree.TransferOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

public class YaivTransferOptions extends TransferOptions {
	
	/**
	 * Maps source and target of a rename to the new name.
	 */
	Map transientRenameSuggestions = null;
	
	/**
	 * Standing answer that gives each clash a free name from createRenameSuggestion, records it
	 * and returns RENAME.
	 */
	public static final int AUTORENAME = 64;
    /**
     * Flag bit OR-ed onto the file answer; when it is set, byte-identical leaf files are
     * overwritten without asking and the rest of the answer still applies.
     */
    public static final int REPLACE_IDENTICAL = 128;

	/**
	 * Zero in any of these means no standing answer: directory and file clashes then open a
	 * dialog, while the no-write and delete cases cancel.
	 */
	protected int defDirAnswer = 0;
	protected int defFileAnswer = 0;
	protected int defDelAnswer = 0;
	protected int defNoWriteAnswer = 0;
	
	/**
	 * The parameter order (file, dir, no-write, delete) differs from the order the fields are
	 * declared in.
	 */
	public YaivTransferOptions(int fileDef, int dirDef, int noWriteDef, int delDef) {
		this.defDirAnswer = dirDef;
		this.defFileAnswer = fileDef;
		this.defDelAnswer = delDef;
		this.defNoWriteAnswer = noWriteDef;
	}
	
	
	/**
	 * Very simplistic but quite expensive way to check if contents of two binary files
	 * are identical.
	 */
	protected static boolean binaryEqual(File f1, File f2) {
		// Differing lengths settle it without opening either file; two empty files pass this
		// check, both first reads return -1, and they count as equal.
		if (f1.length() != f2.length())
			return false;
		
		boolean diffFound = false;
		FileInputStream fi1 = null, fi2 = null;
		try {
			fi1 = new FileInputStream(f1);
			fi2 = new FileInputStream(f2);
			byte[] buf1 = new byte[2048];
			byte[] buf2 = new byte[2048];
			int i = readBytes(fi1, buf1);
			int j = readBytes(fi2, buf2);
			// Blocks are compared only while both reads return the same positive count; since
			// readBytes fills each buffer unless the stream ends, files of equal length stay in
			// step.
			while (i > 0 && j > 0 && i == j) {
				for (int k=0; k<i; k++)
					if (buf1[k] != buf2[k]) {
						diffFound = true;
						break;
					}
				i = readBytes(fi1, buf1);
				j = readBytes(fi2, buf2);
			}
			// A count mismatch on exit, such as one stream at -1 while the other still gives
			// bytes, means the files differ.
			if (j != i)
				diffFound = true;
			fi1.close();
			fi2.close();
			return !diffFound;
		} catch (java.io.IOException e) {
			System.err.println(e);
			System.err.println("comparing "+f1.getAbsolutePath()+" to "+f2.getAbsolutePath());
			e.printStackTrace();
			return false;
		} finally {
			// Closing again here covers the path where an exception skipped the explicit closes.
			try {
				if (fi1 != null) fi1.close();
				if (fi2 != null) fi2.close();
			} catch (java.io.IOException e) {}
		}
	}



	/**
	 * Call between transfers: it restores each standing answer to its constructor default and
	 * forgets all recorded names, so choices made in one transfer do not carry over.
	 */
	public void clearTransactionInfo() {
		transientRenameSuggestions = null;
		standardDirAnswer = defDirAnswer;
        standardFileAnswer = defFileAnswer;
        standardDelAnswer = defDelAnswer;
        standardNoWriteAnswer = defNoWriteAnswer;
	}

	
	protected String createRenameSuggestion(HTreeNode item, HTreeNode newParent) {
		String name = item.toString();
		
		// The plain name is kept when the target has no child by that name.
		if (newParent.getChild(name) == null)
			return name;
		
		String pre = name;
		String post = "";
		// Splits at the last dot so the counter goes before the extension: with photo.jpg and
		// photo_2.jpg present the result is photo_3.jpg, while a name without a dot, such as
		// notes, becomes notes2.
		int index = pre.lastIndexOf('.');
		if (index != -1) {
			post = name.substring(index);
			pre = name.substring(0,index)+"_";
		}
		int counter = 2;
		while (newParent.getChild(pre+counter+post) != null)
			counter++;
		return pre+counter+post;
	}
	
	public int getDelDefaults() {
		return defDelAnswer;
	}

	public int getDirDefaults() {
		return defDirAnswer;
	}

	public int getFileDefaults() {
		return defFileAnswer;
	}

	public int getNoWriteDefaults() {
		return defNoWriteAnswer;
	}

	
	/**
	 * Looks up the name that a dialog choice or an autorename recorded for this source and target
	 * pair.
	 */
	public String getRenameSuggestion(HTreeNode item, HTreeNode newParent) {
		if (transientRenameSuggestions != null && transientRenameSuggestions.containsKey(handle(item, newParent)))
			return (String) transientRenameSuggestions.get(handle(item, newParent));
		return item.toString(); // a replace without a recorded name keeps the item's own
	}
	
	protected String handle(HTreeNode item, HTreeNode newParent) {
		// The key joins the two tree path strings, so the same pair of paths always maps to the
		// same entry.
		return item.getTreePath().toString() + newParent.getTreePath().toString();
	}
	
	/** 
	 * Reads into the buffer until it is full or the stream ends.
	 */
	private static int readBytes(InputStream in, byte[] buf) throws IOException {
		int got=0;
		// Returns -1 only when the first read hits the end of the stream; otherwise it reads on at
		// the next offset until the buffer is full or the stream ends, so a 3000-byte file yields
		// 2048, then 952, then -1.
		int i = in.read(buf);
		if (i == -1 || i == buf.length)
			return i;
		got = i;
		i = in.read(buf, got, buf.length - got);		
		while (i != -1 && got + i < buf.length) {
			got += i;
			i = in.read(buf, got, buf.length - got);
		}
		if (i != -1)
			got += i; // the read that filled the buffer
		return got;
	}
	
	
	/**
	 * Returns the standing no-write answer, or TRANSFER_CANCEL when none is set.
	 */
	public int solveCanNotWriteConflict(HTreeNode item, HTreeNode newParent) {
		if (standardNoWriteAnswer != 0) 
			return standardNoWriteAnswer;
			
		return TRANSFER_CANCEL;
	}
	
	public int solveDeleteConflict(HTreeNode item) {
		
		if (standardDelAnswer != 0) 
			return standardDelAnswer;
			
		System.err.println("no delete failure solution for "+item);
		return TRANSFER_CANCEL;
	}
	
	public int solveDirConflict(HTreeNode item, HTreeNode newParent) {
		// The existing child with the same name, whose path and icon the dialog shows.
		HTreeNode org = newParent.getChild(item.toString());
		
		if (standardDirAnswer != 0) {
			
			int answer = standardDirAnswer;
			// AUTORENAME picks and records a free name, then reports RENAME; any other standing
			// answer is returned unchanged.
			if (answer == AUTORENAME) { 
				String newName = createRenameSuggestion(item, newParent);
				if (transientRenameSuggestions == null)
					transientRenameSuggestions = new HashMap();
				transientRenameSuggestions.put(handle(item, newParent), newName);
				return RENAME;
			}
			else
				return answer;
		}		
			
		// One shared dialog is refilled on each call, and its state is read after show returns.
		DirConflictDialog dcd = DirConflictDialog.getInstance();
		
		dcd.getFile1().setText(org.getFile().getAbsolutePath());
		dcd.getFile1().setIcon(org.getIcon());
		dcd.getFile2().setText(item.getFile().getAbsolutePath());
		dcd.getFile2().setIcon(item.getIcon());
		dcd.getNewName().setText(createRenameSuggestion(item, newParent));
		// Ask is preselected, so the standing answer stays zero unless the user picks an auto
		// option.
		dcd.getAutoAsk().setSelected(true);
		dcd.getRename().setText("Rename");
		
		dcd.show();
		
		// The first selected auto option becomes the standing answer for later clashes; if none is
		// selected, the answer stays zero.
		if (dcd.getAutoAsk().isSelected())
			standardDirAnswer = 0;
		else if (dcd.getAutoRename().isSelected())
			standardDirAnswer = AUTORENAME;
		else if (dcd.getAutoReplaceAll().isSelected())
			standardDirAnswer = OVERWRITE;
		else if (dcd.getAutoSkip().isSelected())
			standardDirAnswer = SKIP;
		else if (dcd.getAutoMerge().isSelected())
			standardDirAnswer = MERGE;
		
		JComponent result = dcd.getResult();
		// Replace records the item's own name, and Rename records the typed name but also returns
		// OVERWRITE, so the caller gets the name through getRenameSuggestion.
		if (result == dcd.getReplace()) {
			
			if (transientRenameSuggestions == null)
				transientRenameSuggestions = new HashMap();
			transientRenameSuggestions.put(handle(item, newParent), item.toString());
			return OVERWRITE;
		}
		if (result == dcd.getRename()) {
			if (transientRenameSuggestions == null)
				transientRenameSuggestions = new HashMap();
			transientRenameSuggestions.put(handle(item, newParent), dcd.getNewName().getText());
			
			return OVERWRITE;
		}            	
		if (result == dcd.getSkip())
			return SKIP;
		
		if (result == dcd.getMerge())
			return MERGE;
		
		// that's the cancel case
		return CANCEL;
	}
	
	
	public int solveFileConflict(HTreeNode item, HTreeNode newParent) {
		HTreeNode org = newParent.getChild(item.toString());

		if (standardFileAnswer != 0) {
			
			int answer = standardFileAnswer;
			// replace identical ?
			if ((answer | REPLACE_IDENTICAL) == answer) {
				if (org.isLeaf() && item.isLeaf() && binaryEqual(org.getFile(),item.getFile())) {
					System.out.println(item+": replace identical !");
					return OVERWRITE;
				}
				else {
					answer = answer - REPLACE_IDENTICAL;
					// might still have normal transfer options
				}
			}
			if (answer != 0) { 
				
				if (answer == AUTORENAME) {
					
					String newName = createRenameSuggestion(item, newParent);
					if (transientRenameSuggestions == null)
						transientRenameSuggestions = new HashMap();
					transientRenameSuggestions.put(handle(item, newParent), newName);
					return RENAME;
				}
				else
					return answer;	
			}
		}		
			
		FileConflictDialog fcd = FileConflictDialog.getInstance();
		
		fcd.getFile1().setText(org.getFile().getAbsolutePath());
		fcd.getFile1().setIcon(org.getIcon());
		fcd.getFile2().setText(item.getFile().getAbsolutePath());
		fcd.getFile2().setIcon(item.getIcon());
		// Compares the two leaf files so the dialog can tell the user whether they look identical.
		if (org.isLeaf() && item.isLeaf() && binaryEqual(item.getFile(), org.getFile()))
			fcd.getIdenticalInfo().setText("(they seem to be identical)");
		else
			fcd.getIdenticalInfo().setText("(they seem NOT to be identical)");
		fcd.getNewName().setText(createRenameSuggestion(item, newParent));
		// Preselects the replace-identical box from the current flag.
		fcd.getAutoReplaceIdentical().setSelected(standardFileAnswer == (standardFileAnswer | REPLACE_IDENTICAL));
		fcd.getAutoAsk().setSelected(true);
		
		fcd.show();
		
		if (fcd.getAutoAsk().isSelected())
			standardFileAnswer = 0;
		else if (fcd.getAutoRename().isSelected())
			standardFileAnswer = AUTORENAME;
		else if (fcd.getAutoReplaceAll().isSelected())
			standardFileAnswer = OVERWRITE;
		else if (fcd.getAutoSkip().isSelected())
			standardFileAnswer = SKIP;
		
		// The flag is added after the auto choice, so Ask plus this box stores 128: later
		// identical files are overwritten silently and the others still open the dialog.
		if (fcd.getAutoReplaceIdentical().isSelected())
			standardFileAnswer = standardFileAnswer | REPLACE_IDENTICAL;
		
		JComponent result = fcd.getResult();
		if (result == fcd.getReplace()) {
			if (transientRenameSuggestions == null)
				transientRenameSuggestions = new HashMap();
			transientRenameSuggestions.put(handle(item, newParent), item.toString());
			return OVERWRITE;
		}
		if (result == fcd.getRename()) {
			if (transientRenameSuggestions == null)
				transientRenameSuggestions = new HashMap();
			transientRenameSuggestions.put(handle(item, newParent), fcd.getNewName().getText());
			return OVERWRITE;
		}            	
		if (result == fcd.getSkip())
			return SKIP;
		
		// that's the cancel case
		return CANCEL;
	}

}
