package com.dalvara.base.ui.menu;

import com.dalvara.base.ui.frame.AbstractApplicationWindow;

import javax.swing.JCheckBoxMenuItem;

/**
 * An item of the Window menu that stands for one window.
 */
public class JWindowMenuCheckBoxMenuItem extends JCheckBoxMenuItem {

	private AbstractApplicationWindow window;

	public JWindowMenuCheckBoxMenuItem(String text) {
		super(text);
	}

	public AbstractApplicationWindow getWindow() {
		return window;
	}

	public void setWindow(AbstractApplicationWindow window) {
		this.window = window;
	}
}
