/*
 * Pairs a relative's id with their name, both strings fixed at construction.
 */
package com.eldarel.classes;

public class Relatives {

	private String id;
	private String name;

	public Relatives(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
