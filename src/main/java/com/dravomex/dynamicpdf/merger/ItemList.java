/*
 * Holds a raw ArrayList and returns the live list itself, so callers change it directly.
 */
package com.dravomex.dynamicpdf.merger;

import java.util.ArrayList;

class ItemList {

	private ArrayList items = new ArrayList();

	ArrayList getItems() {
		return items;
	}
}
