package com.dalvara.base.configuration.menuConfig.jaxb;

/**
 * The kind of a configured menu entry; ITEM is a plain menu item.
 */
public enum EntryType {
	ITEM, SEPARATOR, CHECKBOX, WINDOW, SUBMENU;
}
