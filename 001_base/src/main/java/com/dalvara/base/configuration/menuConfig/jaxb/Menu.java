/*
 * Holds one menu element of the menu XML as JAXB fills it, with its top-level entries;
 * MenuConfiguration matches menus by type.
 */
package com.dalvara.base.configuration.menuConfig.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * One menu of the menu bar with its entries.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Menu {

	@XmlAttribute
	private String id;

	@XmlAttribute
	private MenuType type;

	@XmlAttribute
	private String label;

	/**
	 * Only the top-level entries; submenu entries hang below their own Entry.
	 */
	@XmlElement(name = "entry")
	private List<Entry> entry = new ArrayList<Entry>();

	public String getId() {
		return id;
	}

	public MenuType getType() {
		return type;
	}

	public String getLabel() {
		return label;
	}

	public List<Entry> getEntry() {
		return entry;
	}
}
