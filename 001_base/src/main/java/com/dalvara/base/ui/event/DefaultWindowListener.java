package com.dalvara.base.ui.event;

import com.dalvara.base.Starter;
import com.dalvara.base.ui.frame.AbstractApplicationWindow;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Keeps the Window menus current when a registered window is activated, deactivated or iconified,
 * and unregisters a window once it is closed.
 */
public class DefaultWindowListener extends WindowAdapter {

	@Override
	public void windowActivated(WindowEvent e) {
		Starter.getApplication().getUIManager().updateWindowMenus();
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
		Starter.getApplication().getUIManager().updateWindowMenus();
	}

	@Override
	public void windowIconified(WindowEvent e) {
		Starter.getApplication().getUIManager().updateWindowMenus();
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
		Starter.getApplication().getUIManager().updateWindowMenus();
	}

	@Override
	public void windowClosed(WindowEvent e) {
		Starter.getApplication().getUIManager().unregisterApplicationWindow((AbstractApplicationWindow) e.getWindow());
	}
}
