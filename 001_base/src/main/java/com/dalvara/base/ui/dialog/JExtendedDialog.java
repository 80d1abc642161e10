/*
 * Holds a JOptionPane that the setter calls configure, and shows it in one of two ways. It appears
 * as a Quaqua sheet when running on OS X with a parent and sheets not disabled. Otherwise it
 * appears as a standard modal dialog, with the UIManager blocked while it is open. Setters must be
 * called before showDialog or showInputDialog, because both read the pane's current state. A
 * sheet's result comes back through a listener that writes retValue, which the method then
 * returns. Both paths clear the blocked flag in a finally block.
 */
package com.dalvara.base.ui.dialog;

import ch.randelshofer.quaqua.JSheet;
import ch.randelshofer.quaqua.SheetEvent;
import ch.randelshofer.quaqua.SheetListener;

import com.dalvara.base.Starter;
import com.dalvara.base.core.AbstractApplication;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public class JExtendedDialog {

	public static int INFORMATION_MESSAGE = JOptionPane.INFORMATION_MESSAGE;
	public static int WARNING_MESSAGE = JOptionPane.WARNING_MESSAGE;
	public static int QUESTION_MESSAGE = JOptionPane.QUESTION_MESSAGE;
	public static int ERROR_MESSAGE = JOptionPane.ERROR_MESSAGE;
	public static int PLAIN_MESSAGE = JOptionPane.PLAIN_MESSAGE;

	public static int CANCEL_OPTION = JOptionPane.CANCEL_OPTION;

	private String title = null;
	private JOptionPane pane = null;
	/**
	 * Written by the sheet listeners and returned only by the sheet path of the show methods.
	 */
	private Object retValue = null;

	public JExtendedDialog(String title, String message, int messageType) {
		this.title = title;
		// Options, selection values and icon are added later on this same pane.
		this.pane = new JOptionPane(message, messageType);
	}

	public void setOptions(Object[] options) {
		pane.setOptions(options);
	}

	public void setSelectionValues(Object[] selectionValues) {
		pane.setSelectionValues(selectionValues);
	}

	public void setInitialValue(Object newInitialValue) {
		pane.setInitialValue(newInitialValue);
	}

	public void setInitialSelectionValue(Object initialSelectionValue) {
		pane.setInitialSelectionValue(initialSelectionValue);
	}

	public void setIcon(Icon newIcon) {
		pane.setIcon(newIcon);
	}

	public Object showDialog() {
		return showDialog(null);
	}

	public Object showInputDialog(Component parentComponent) {
		try {
			// All three conditions must hold; for example, the property set to "FALSE" fails the
			// exact equals("false") test, so the standard dialog is used.
			if (Starter.getApplication().getPlatform() == AbstractApplication.Platform.OS_X
					&& parentComponent != null
					&& System.getProperty(
							"com.dalvara.base.core.Application.disableSheets",
							"false").equals("false")) {
				JSheet.showInputSheet(parentComponent, pane.getMessage(),
						pane.getMessageType(), pane.getIcon(),
						pane.getSelectionValues(),
						pane.getInitialSelectionValue(), new SheetListener() {
							public void optionSelected(SheetEvent evt) {
								// The cancel option maps to null; any other button yields the
								// entered or selected input value.
								if ((Integer) evt.getValue() != CANCEL_OPTION) {
									retValue = evt.getInputValue();
								} else {
									retValue = null;
								}
							}
						});

				// Returns whatever the listener has stored by the time showInputSheet returns.
				return retValue;
			} else {
				Starter.getApplication().getUIManager().setUIBlocked(true);

				// The title is used only on this path, because the sheet call is not given it.
				return JOptionPane.showInputDialog(parentComponent,
						pane.getMessage(), title, pane.getMessageType(),
						pane.getIcon(), pane.getSelectionValues(),
						pane.getInitialSelectionValue());
			}
		} finally {
			// Runs on both paths, so the flag is also cleared after a sheet, which never set it.
			Starter.getApplication().getUIManager().setUIBlocked(false);
		}
	}

	public Object showDialog(Component parent) {
		try {
			if (Starter.getApplication().getPlatform() == AbstractApplication.Platform.OS_X
					&& parent != null
					&& System.getProperty(
							"com.dalvara.base.core.Application.disableSheets",
							"false").equals("false")) {
				JSheet.showSheet(pane, parent, new SheetListener() {
					public void optionSelected(SheetEvent evt) {
						retValue = evt.getValue();
					}
				});

				return retValue;
			} else {
				Starter.getApplication().getUIManager().setUIBlocked(true);

				// createDialog builds a modal dialog, so setVisible returns only once it closes,
				// and pane.getValue then reads the user's choice.
				pane.createDialog(parent, title).setVisible(true);

				return pane.getValue();
			}
		} finally {
			Starter.getApplication().getUIManager().setUIBlocked(false);
		}
	}

}
