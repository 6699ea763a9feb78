package com.dravomex.dynamicpdf;

import java.util.ArrayList;

/**
 * The position reached in a nested list: one index per nesting level, read
 * from the front while the list is laid out again on the next page.
 */
public class ListStack {

	/**
	 * Entries are never removed. Reading only moves front, so reset() can replay every entry.
	 */
	private ArrayList items = new ArrayList();
	// The index of the last entry read; -1 before the first.
	private int front = -1;

	public ListStack() {
	}

	/**
	 * Appends an index at the end.
	 *
	 * @param value the index.
	 */
	public void push(Object value) {
		items.add(value);
	}

	/**
	 * Moves the front to the next entry and reads it.
	 *
	 * @return the index, or null when none is left.
	 */
	public Object pop() {
		// At the end, null is returned and front stays where it is.
		if (front + 1 >= items.size()) {
			return null;
		}
		return items.get(++front);
	}

	/**
	 * Reads the entry after the front without moving it.
	 *
	 * @return the index, or null when none is left.
	 */
	public Object getNext() {
		if (front + 1 >= items.size()) {
			return null;
		}
		return items.get(front + 1);
	}

	public int getFront() {
		return front;
	}

	public int length() {
		return items.size();
	}

	/** Moves the front back before the first entry. */
	public void reset() {
		front = -1;
	}

	/**
	 * The entry list is copied, so later pushes to either stack do not reach the other. The
	 * entries themselves are shared, and the copy starts at the same front.
	 */
	public ListStack cloneMe() {
		ListStack copy = new ListStack();
		copy.items = new ArrayList(items);
		copy.front = front;
		return copy;
	}
}
