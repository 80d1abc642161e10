/*
 * Shows a JFileChooser for opening files. It uses a Quaqua sheet on OS X when a parent is given
 * and sheets are enabled, and a modal chooser with the UIManager blocked otherwise. Every overload
 * ends in the four-argument form. The single-file variants pass multipleSelection as false and
 * unwrap the first element. The result travels through the files field, which is reset at the
 * start of each call, so null means nothing was approved. The selection mode and the sheet flag
 * persist across calls on the same instance.
 */
package com.dalvara.base.ui.dialog;

import ch.randelshofer.quaqua.JSheet;
import ch.randelshofer.quaqua.SheetEvent;
import ch.randelshofer.quaqua.SheetListener;

import com.dalvara.base.Starter;
import com.dalvara.base.core.AbstractApplication;

import java.awt.Component;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;

public class JExtendedOpenDialog {

	private File[] files = null;
	private String title = null;

	/**
	 * Passed unchanged to the chooser, so it takes JFileChooser mode constants.
	 */
	private int fileSelectionMode = JFileChooser.FILES_ONLY;

	private boolean isSheetEnabled = true;

	public JExtendedOpenDialog(String title) {
		this.title = title;
	}

	public boolean isSheetEnabled() {
		return isSheetEnabled;
	}

	public void setSheetEnabled(boolean isSheetEnabled) {
		this.isSheetEnabled = isSheetEnabled;
	}

	public void setFileSelectionMode(int fileSelectionMode) {
		this.fileSelectionMode = fileSelectionMode;
	}

	public File[] showOpenDialog(Component parent, boolean multipleSelection) {
		// A null searchPath makes JFileChooser open in the user's default directory.
		return showOpenDialog(parent, null, multipleSelection);
	}

	public File showOpenDialog(Component parent) {
		return showOpenDialog(parent, null);
	}

	public File[] showOpenDialog(String searchPath, boolean multipleSelection) {
		return showOpenDialog(null, searchPath, multipleSelection);
	}

	public File showOpenDialog(String searchPath) {
		return showOpenDialog(null, searchPath);
	}

	public File[] showOpenDialog(Component parent, String searchPath,
			boolean multipleSelection) {
		return showOpenDialog(parent, null, searchPath, multipleSelection);
	}

	public File showOpenDialog(Component parent, String searchPath) {
		return showOpenDialog(parent, null, searchPath);
	}

	public File showOpenDialog(Component parent, JComponent accessory,
			String searchPath) {
		File[] chosenFiles = showOpenDialog(parent, accessory, searchPath, false);

		// Returns null both when nothing was approved and when the array is empty.
		if (chosenFiles != null && chosenFiles.length > 0) {
			return chosenFiles[0];
		}

		return null;
	}

	public File[] showOpenDialog(Component parent, JComponent accessory,
			String searchPath, final boolean multipleSelection) {
		try {
			// Nothing is chosen until this call's chooser is approved.
			files = null;
			final JFileChooser chooser = new JFileChooser(searchPath);
			chooser.setDialogTitle(title);
			chooser.setMultiSelectionEnabled(multipleSelection);
			chooser.setFileSelectionMode(fileSelectionMode);

			if (accessory != null) {
				chooser.setAccessory(accessory);
			}

			if (Starter.getApplication().getPlatform() == AbstractApplication.Platform.OS_X
					&& parent != null && isSheetEnabled == true) {

				JSheet.showOpenSheet(chooser, parent, new SheetListener() {

					@Override
					public void optionSelected(SheetEvent evt) {
						// Only approval stores files; cancelling leaves the field null.
						if (evt.getOption() == JFileChooser.APPROVE_OPTION) {
							// Without multi-selection the chooser holds its one file apart.
							files = multipleSelection ? chooser.getSelectedFiles() : new File[] { chooser.getSelectedFile() };
						}
					}
				});

			} else {
				Starter.getApplication().getUIManager().setUIBlocked(true);

				if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
					files = multipleSelection ? chooser.getSelectedFiles() : new File[] { chooser.getSelectedFile() };
				}
			}

			// On the sheet path, this returns whatever the listener stored by the time
			// showOpenSheet returned.
			return files;
		} finally {
			// Clears the flag on both paths, even though only the modal path set it.
			Starter.getApplication().getUIManager().setUIBlocked(false);
		}
	}
}
