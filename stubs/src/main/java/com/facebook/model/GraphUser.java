package com.facebook.model;

import java.util.Map;

/** Stand-in for the Facebook SDK's Graph user: its id, name and other properties. */
public class GraphUser {
	private final Map<String, Object> properties;

	public GraphUser(Map<String, Object> properties) {
		this.properties = properties;
	}

	public String getId() {
		return (String) properties.get("id");
	}

	public String getName() {
		return (String) properties.get("name");
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}
}
