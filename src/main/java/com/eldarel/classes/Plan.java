/*
 * Pairs a plan's id with its display name, both strings fixed at construction.
 */
package com.eldarel.classes;

public class Plan {

	private String id;
	private String name;

	public Plan(String id, String name) {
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
