/*
 * Base dialog that picks up the application instance from Starter when it is created. A modal
 * dialog marks the UIManager as blocked in its constructor, and every dispose clears that flag
 * again. Label and message lookups are forwarded to the application's resource bundles. Escape can
 * be bound in the root pane to close the dialog.
 */
package com.dalvara.base.ui.dialog;

import com.dalvara.base.Starter;
import com.dalvara.base.core.AbstractApplication;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

public class AbstractApplicationDialog extends JDialog {

	private boolean allowEscape = false;

	/**
	 * Read once at construction, so Starter.startApplication must already have run, or the modal
	 * branch of the constructor fails on a null application.
	 */
	private AbstractApplication application = Starter.getApplication();

	public AbstractApplicationDialog(Window owner, Dialog.ModalityType modalityType) {
		super(owner, modalityType);

		// A null modality or MODELESS leaves the UI unblocked.
		if (modalityType != null && modalityType != Dialog.ModalityType.MODELESS) {
			application.getUIManager().setUIBlocked(true);
		}
	}

	@Override
	public void dispose() {
		super.dispose();

		// Cleared unconditionally, including for modeless dialogs that never set the flag.
		application.getUIManager().setUIBlocked(false);
	}

	public AbstractApplication getApplication() {
		return application;
	}

	public String getLabel(String id) {
		return application.getLabel(id);
	}

	public String getLabel(String id, Object... parameters) {
		return application.getLabel(id, parameters);
	}

	public String getMessage(String id) {
		return application.getMessage(id);
	}

	public String getMessage(String id, Object... parameters) {
		return application.getMessage(id, parameters);
	}

	public void setAllowEscapeToCloseDialog(boolean allowEscape) {
		setAllowEscapeToCloseDialog(allowEscape, new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Posting WINDOW_CLOSING, rather than disposing directly, lets the default close
				// operation and any window listeners handle Escape like a title-bar close.
				getToolkit()
						.getSystemEventQueue()
						.postEvent(
								new WindowEvent(
										AbstractApplicationDialog.this,
										WindowEvent.WINDOW_CLOSING));
			}
		});
	}

	/**
	 * Only a change of state touches the maps, so enabling twice keeps the first action and
	 * ignores the second.
	 */
	public void setAllowEscapeToCloseDialog(boolean allowEscape, Action action) {
		if (allowEscape == false) {
			if (this.allowEscape == true) {
				KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

				// Mapping the keystroke to null removes the Escape binding.
				rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
						stroke, null);
				rootPane.getActionMap().put("escape", null);
			}
		} else {
			if (this.allowEscape == false) {
				KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

				rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
						stroke, "escape");
				rootPane.getActionMap().put("escape", action);
			}
		}

		this.allowEscape = allowEscape;
	}

}
