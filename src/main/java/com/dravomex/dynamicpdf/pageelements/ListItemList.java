package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.ListStack;
import com.dravomex.dynamicpdf.Tag;
import com.dravomex.dynamicpdf.io.PageWriter;

import java.util.ArrayList;

/**
 * The items of a sub-list: it measures them, finds where they must be split
 * for the height that is left, and lays them out (the bullets are drawn by
 * the ordered and unordered kinds).
 */
public abstract class ListItemList {

	private final SubList subList;
	/**
	 * Holds only ListItem objects; getItem casts to that type.
	 */
	private final ArrayList items = new ArrayList();
	private ListStack lastPosition;
	// The height of the area the items are laid out in; -1 until it is set.
	private float maxHeight = -1;

	ListItemList(SubList subList) {
		this.subList = subList;
	}

	/**
	 * Adds an item with the given text.
	 *
	 * @param text the text of the item.
	 * @return the new item.
	 */
	public ListItem add(String text) {
		// The item takes the sub-list's width and height as they are when it is added.
		ListItem item = new ListItem(subList.getWidth(), subList.getHeight(), subList, text);
		items.add(item);
		return item;
	}

	public ListItem getItem(int index) {
		return (ListItem) items.get(index);
	}

	public int size() {
		return items.size();
	}

	public int getCount() {
		return items.size();
	}

	abstract float layoutItems(PageWriter writer, float x, float y, ListStack listStack, float height);

	/** The height of the whole area the list is laid out in. */
	float getMaxHeight() {
		return maxHeight;
	}

	/**
	 * Sets the height of the whole area; the sub-list hands on its container
	 * size, which its callers fill with the area's height.
	 */
	void setWidth(float value) {
		maxHeight = value;
	}

	/**
	 * Measures the items from the position the stack holds (all of them if
	 * it is null).
	 */
	float measureItems(ListStack listStack) {
		int start = 0;
		if (listStack != null) {
			// The stack's top holds the index of the item to start from; anything below it is that
			// item's own position.
			Integer index = (Integer) listStack.pop();
			if (index != null) {
				start = index;
			}
		}
		float height = 0;
		for (int i = start; i < items.size(); i++) {
			// Only the first item gets the stack, so it is measured from where it left off; the
			// ones after it are measured whole.
			height += getItem(i).getRequiredHeight(i == start ? listStack : null);
		}
		return height;
	}

	/**
	 * Finds the item, and its line, where the height runs out, and records
	 * that position in the locate stack; it stays empty when all fits.
	 */
	void locate(ListStack measureListStack, ListStack locateListStack, float height) {
		// Stays the empty locate stack when every item fits.
		lastPosition = locateListStack;
		int start = 0;
		if (measureListStack != null) {
			Integer index = (Integer) measureListStack.pop();
			if (index != null) {
				start = index;
			}
		}
		for (int i = start; i < items.size(); i++) {
			ListItem item = getItem(i);
			ListStack pending = i == start ? measureListStack : null;
			// A clone is measured so the original, still unpopped, can be handed to split.
			float needed = item.getRequiredHeight(pending == null ? null : pending.cloneMe());
			// An item needing exactly the height left is split, not placed. Example: 100 left and
			// items of 40 and 60 split the second, with 60 left for it.
			if (needed < height) {
				height -= needed;
				continue;
			}
			// The item's index goes under whatever split pushes, matching the order measureItems
			// and locate pop.
			locateListStack.push(Integer.valueOf(i));
			item.split(pending, locateListStack, height);
			lastPosition = item.getPendingState();
			return;
		}
	}

	ListStack getLastPosition() {
		return lastPosition;
	}

	/**
	 * Opens the list item's tag before its bullet and text are drawn.
	 */
	void tagListItem(PageWriter writer, ListItem item, float x, float y, boolean bulletOnTop) {
		Tag tag = item.getListItemTag();
		if (tag != null) {
			tag.writeBegin(writer, item, x, y);
		}
	}
}
