/*
 * Pairs a country's id with its name, both plain strings that never change after construction.
 */
package com.eldarel.classes;

public class Country {

	private String id;
	private String country;

	public Country(String id, String country) {
		this.id = id;
		this.country = country;
	}

	public String getId() {
		return id;
	}

	public String getCountry() {
		return country;
	}
}
