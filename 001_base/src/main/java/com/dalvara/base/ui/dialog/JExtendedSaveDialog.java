/*
 * Shows a save chooser as a Quaqua sheet on OS X when a parent is given and sheets are enabled,
 * and as a modal dialog with the UIManager blocked otherwise. It returns the approved file, or
 * null. The file field is reset on each call and written only on approval.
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

public class JExtendedSaveDialog {

	private File file = null;
	private String title = null;

	private boolean isSheetEnabled = true;

	public JExtendedSaveDialog(String title) {
		this.title = title;
	}

	public boolean isSheetEnabled() {
		return isSheetEnabled;
	}

	public void setSheetEnabled(boolean isSheetEnabled) {
		this.isSheetEnabled = isSheetEnabled;
	}

	public File showSaveDialog(Component parent) {
		return showSaveDialog(parent, null);
	}

	public File showSaveDialog(Component parent, String searchPath) {
		return showSaveDialog(parent, null, searchPath);
	}

	public File showSaveDialog(Component parent, JComponent accessory,
			String searchPath) {
		try {
			// Nothing is chosen until this call's chooser is approved.
			file = null;
			// A null searchPath opens the chooser in the user's default directory.
			final JFileChooser chooser = new JFileChooser(searchPath);
			chooser.setDialogTitle(title);

			if (accessory != null) {
				chooser.setAccessory(accessory);
			}

			if (Starter.getApplication().getPlatform() == AbstractApplication.Platform.OS_X
					&& parent != null && isSheetEnabled == true) {

				JSheet.showSaveSheet(chooser, parent, new SheetListener() {

					@Override
					public void optionSelected(SheetEvent evt) {
						if (evt.getOption() == JFileChooser.APPROVE_OPTION) {
							// Cancel or close leaves file null.
							file = chooser.getSelectedFile();
						}
					}
				});

			} else {
				Starter.getApplication().getUIManager().setUIBlocked(true);

				if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
					file = chooser.getSelectedFile();
				}
			}

			// On the sheet path, this returns whatever the listener set by the time showSaveSheet
			// returned.
			return file;
		} finally {
			// Clears the blocked flag on both paths.
			Starter.getApplication().getUIManager().setUIBlocked(false);
		}
	}

}
