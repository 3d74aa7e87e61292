package com.google.android.gms.plus.model.people;

/** Stand-in for a Google+ person. */
public class Person {
	private final String id;

	public Person(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
