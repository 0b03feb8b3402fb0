/*
 * Pairs a group title with its appointments for ExpandListAdapter; both start null and the list is
 * kept by reference, so setItems must run before the adapter counts children.
 */
package com.eldarel.helpers;

import com.eldarel.classes.Appointment;

import java.util.ArrayList;

/**
 * A named group of appointments in the appointments list.
 */
public class ExpandListGroup {

	private String name;
	private ArrayList<Appointment> items;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<Appointment> getItems() {
		return items;
	}

	public void setItems(ArrayList<Appointment> items) {
		this.items = items;
	}
}
