package com.dalvara.base.configuration.menuConfig.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The root element of the menu configuration: the menus of the menu bar in their order.
 */
@XmlRootElement(name = "menuBar")
@XmlAccessorType(XmlAccessType.FIELD)
public class MenuBarConfiguration {

	@XmlAttribute
	private String mainClass;

	@XmlElement(name = "menu")
	private List<Menu> menu = new ArrayList<Menu>();

	public String getMainClass() {
		return mainClass;
	}

	public List<Menu> getMenu() {
		return menu;
	}
}
