package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.ListStack;
import com.dravomex.dynamicpdf.io.PageWriter;

/**
 * Base of the ordered and unordered lists: a box on the page that lays out
 * the items of its top sub-list, and continues from a position when it is
 * an overflow list.
 */
public abstract class List extends TaggablePageElement {

	/**
	 * Position and size are kept here rather than in the base, and can be changed before drawing.
	 */
	private float x;
	private float y;
	private float width;
	private float height;
	private SubList subList;
	private ListStack contentStack = null;

	protected List(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	void setSubList(SubList subList) {
		this.subList = subList;
	}

	void setContentStack(ListStack contentStack) {
		this.contentStack = contentStack;
	}

	@Override
	public void draw(PageWriter writer) {
		super.draw(writer);
		subList.setContainerWidth(height);
		subList.layoutItems(writer, x, y, contentStack, height);
		// contentStack is null unless the list continues from an earlier position; only then is it
		// reset after layout.
		if (contentStack != null) {
			contentStack.reset();
		}
	}

	/**
	 * Gets the items of the list.
	 *
	 * @return the list's items.
	 */
	public ListItemList getItems() {
		return subList.getListItems();
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setHeight(float height) {
		this.height = height;
	}
}
