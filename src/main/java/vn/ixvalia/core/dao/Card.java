/*
 * Holds a card type's code, display name and icon as plain mutable fields, each filled on its own
 * through a setter.
 */
package vn.ixvalia.core.dao;

/**
 * A scratch-card type.
 */
public class Card {
	private String type;
	private String name;
	private String icon;

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
