/*
 * Holds an agency's id, name and address as plain mutable fields, each filled on its own through a
 * setter.
 */
package vn.ixvalia.core.dao;

/**
 * A card agency.
 */
public class Agency {
	private String id;
	private String name;
	private String address;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
