package com.dalvara.base.ui.event;

import com.dalvara.base.Starter;

import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;

/**
 * Keeps the Window menus current when a registered window changes its state, e.g. is minimized.
 */
public class DefaultWindowStateListener implements WindowStateListener {

	@Override
	public void windowStateChanged(WindowEvent e) {
		Starter.getApplication().getUIManager().updateWindowMenus();
	}
}
