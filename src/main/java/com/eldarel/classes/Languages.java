/*
 * Pairs a language's id with its display name, both strings fixed at construction.
 */
package com.eldarel.classes;

public class Languages {

	private String id;
	private String name;

	public Languages(String id, String name) {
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
