package com.dalvara.base.configuration.menuConfig;

import com.dalvara.base.configuration.menuConfig.jaxb.Entry;
import com.dalvara.base.configuration.menuConfig.jaxb.Menu;
import com.dalvara.base.configuration.menuConfig.jaxb.MenuBarConfiguration;
import com.dalvara.base.configuration.menuConfig.jaxb.MenuType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * The program's menus, read from the menu XML on the class path.
 */
public class MenuConfiguration {

	/**
	 * The classpath location of the program's menu XML.
	 */
	public static final String MENU_CONFIGURATION_RESOURCE = "/resources/menuConfiguration.xml";

	private final MenuBarConfiguration menuBarConfiguration;

	public MenuConfiguration() {
		try {
			menuBarConfiguration = (MenuBarConfiguration) JAXBContext.newInstance(MenuBarConfiguration.class)
					.createUnmarshaller().unmarshal(MenuConfiguration.class.getResource(MENU_CONFIGURATION_RESOURCE));
		} catch (JAXBException e) {
			throw new IllegalStateException("Unable to read " + MENU_CONFIGURATION_RESOURCE, e);
		}
	}

	public MenuBarConfiguration getMenuBarConfiguration() {
		return menuBarConfiguration;
	}

	/**
	 * Returns the entries of the menu of the given type, or an empty list if there is none.
	 */
	public List<Entry> getEntriesForMenuType(MenuType menuType) {
		for (Menu menu : menuBarConfiguration.getMenu()) {
			if (menu.getType() == menuType) {
				return menu.getEntry();
			}
		}
		return new ArrayList<Entry>();
	}

	/**
	 * Searches all menus, submenus included, for the entry with the given id.
	 * 
	 * @return the entry, or null if absent
	 */
	public Entry getEntryByID(String id) {
		for (Menu menu : menuBarConfiguration.getMenu()) {
			Entry entry = findEntry(menu.getEntry(), id);
			if (entry != null) {
				return entry;
			}
		}
		return null;
	}

	private Entry findEntry(List<Entry> entries, String id) {
		for (Entry entry : entries) {
			if (id.equals(entry.getId())) {
				return entry;
			}
			Entry child = findEntry(entry.getEntry(), id);
			if (child != null) {
				return child;
			}
		}
		return null;
	}
}
