/*
 * Pairs a group title with its search results; both start null, and setItems keeps the caller's
 * list by reference rather than a copy.
 */
package com.eldarel.helpers;

import com.eldarel.classes.SearchResult;

import java.util.ArrayList;

/**
 * A named group of search results in the results list.
 */
public class ResultsExpandable {

	private String name;
	private ArrayList<SearchResult> items;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<SearchResult> getItems() {
		return items;
	}

	public void setItems(ArrayList<SearchResult> items) {
		this.items = items;
	}
}
