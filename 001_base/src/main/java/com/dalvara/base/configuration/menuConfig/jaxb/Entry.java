/*
 * Holds one entry element of the menu XML as JAXB fills it: each attribute maps to the field of
 * the same name, and nested entry elements become the child entries. MenuConfiguration reads
 * entries only through these getters and walks the children recursively when it looks up an id.
 */
package com.dalvara.base.configuration.menuConfig.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * One menu entry: an item, a separator, a check box, a window item or a submenu with entries of
 * its own.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Entry {

	@XmlAttribute
	private String id;

	@XmlAttribute
	private EntryType type;

	@XmlAttribute
	private String label;

	@XmlAttribute
	private String text;

	@XmlAttribute
	private String accelerator;

	/**
	 * Boolean rather than boolean, so an entry without the enabled attribute keeps null, and
	 * isEnabled then returns null, not false.
	 */
	@XmlAttribute
	private Boolean enabled;

	@XmlAttribute
	private String handlerClass;

	@XmlAttribute
	private String handlerMethod;

	@XmlAttribute
	private String data;

	/**
	 * Starts empty, so an entry with no nested entries yields an empty list and the recursive id
	 * search stops there.
	 */
	@XmlElement(name = "entry")
	private List<Entry> entry = new ArrayList<Entry>();

	public String getId() {
		return id;
	}

	public EntryType getType() {
		return type;
	}

	public String getLabel() {
		return label;
	}

	public String getText() {
		return text;
	}

	public String getAccelerator() {
		return accelerator;
	}

	public Boolean isEnabled() {
		return enabled;
	}

	public String getHandlerClass() {
		return handlerClass;
	}

	public String getHandlerMethod() {
		return handlerMethod;
	}

	public String getData() {
		return data;
	}

	public List<Entry> getEntry() {
		return entry;
	}
}
