/*
 * Base window that routes label and message lookups to the application taken at construction, and
 * adds two opt-in behaviours: closing the window with Escape and toggling exclusive full screen on
 * the window's screen device.
 */
package com.dalvara.base.ui.frame;

import com.dalvara.base.Starter;
import com.dalvara.base.core.AbstractApplication;

import java.awt.GraphicsDevice;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.MenuSelectionManager;

/**
 * Base of the program's windows, which the UIManager registers and lists in the Window menus.
 */
public abstract class AbstractApplicationWindow extends JFrame {

	private boolean allowEscape = false;

	private boolean windowCanFullScreen = false;

	/**
	 * Taken from Starter when the window is built, so the application must exist before any window
	 * is created.
	 */
	private AbstractApplication application = Starter.getApplication();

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

	public void setAllowEscapeToCloseWindow(boolean allowEscape) {
		setAllowEscapeToCloseWindow(allowEscape, new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Posts a closing event instead of disposing, so the window's own close handling
				// and listeners run as if the user had closed it.
				getToolkit().getSystemEventQueue().postEvent(
						new WindowEvent(AbstractApplicationWindow.this, WindowEvent.WINDOW_CLOSING));
			}
		});
	}

	public void setAllowEscapeToCloseWindow(boolean allowEscape, final Action action) {
		// Bindings change only when the flag flips, so calling again with true and another action
		// keeps the action already bound. Turning it off puts null for both the key and the action
		// entry.
		if (allowEscape != this.allowEscape) {
			KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
			rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(stroke, allowEscape ? "escape" : null);
			rootPane.getActionMap().put("escape", allowEscape ? new AbstractAction() {

				// Escape with a menu of the window open closes only that menu.
				@Override
				public void actionPerformed(ActionEvent e) {
					if (MenuSelectionManager.defaultManager().getSelectedPath().length > 0) {
						MenuSelectionManager.defaultManager().clearSelectedPath();
					} else {
						action.actionPerformed(e);
					}
				}
			} : null);
		}
		this.allowEscape = allowEscape;
	}

	public void setWindowCanFullScreen(boolean windowCanFullScreen) {
		this.windowCanFullScreen = windowCanFullScreen;
	}

	public boolean isWindowFullScreen() {
		// True only while this window is its device's full-screen window.
		return getGraphicsConfiguration().getDevice().getFullScreenWindow() == this;
	}

	/**
	 * Switches the window into or out of full screen, once full screen is enabled for it.
	 */
	public void toggleFullScreen() {
		// Does nothing until setWindowCanFullScreen(true); passing null to setFullScreenWindow
		// leaves full screen.
		if (windowCanFullScreen) {
			GraphicsDevice device = getGraphicsConfiguration().getDevice();
			device.setFullScreenWindow(isWindowFullScreen() ? null : this);
		}
	}
}
