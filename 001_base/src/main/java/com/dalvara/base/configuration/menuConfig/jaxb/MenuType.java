package com.dalvara.base.configuration.menuConfig.jaxb;

/**
 * The kind of a configured menu.
 */
public enum MenuType {
	APPLICATION, DEFAULT, WINDOW, HELP;
}
