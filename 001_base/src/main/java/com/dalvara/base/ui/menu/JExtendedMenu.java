package com.dalvara.base.ui.menu;

import javax.swing.JMenu;

/**
 * A menu that knows which kind of menu it is.
 */
public class JExtendedMenu extends JMenu {

	public enum MenuType {
		APPLICATION, HELP, WINDOW, DEFAULT, SUBMENU;
	}

	private MenuType menuType;

	public JExtendedMenu() {
		super();
	}

	public JExtendedMenu(String text) {
		super(text);
	}

	public MenuType getMenuType() {
		return menuType;
	}

	public void setMenuType(MenuType menuType) {
		this.menuType = menuType;
	}
}
