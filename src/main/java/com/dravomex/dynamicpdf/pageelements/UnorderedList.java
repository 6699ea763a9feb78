package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.ListStack;

/**
 * Defines an unordered list to be rendered on a page.
 */
public class UnorderedList extends List {
	// Overflow bulletlist.
	private ListStack overflowBuffer = null;

	private ListStack sourceBuffer = null;

	// The default bullet style.
	private UnorderedListStyle bulletStyle = UnorderedListStyle.DISC;

	// Text direction state.
	private boolean rightToLeft = false;

	// The sublist for this list.
	private UnorderedSubList subList;

	/**
	 * Creates a unordered list with the specified x-coordinate, y-coordinate,
	 * width and height values.
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public UnorderedList(float x, float y, float width, float height) {
		super(x, y, width, height);
		subList = new UnorderedSubList(width, height,
				com.dravomex.dynamicpdf.Font.getHelvetica(), 12, bulletStyle,
				rightToLeft);
		super.setSubList(subList);
	}

	/**
	 * Creates a unordered list with the specified x-coordinate, y-coordinate,
	 * width, height and font values.
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param font
	 * @param fontSize
	 */
	public UnorderedList(float x, float y, float width, float height,
			Font font, float fontSize) {
		super(x, y, width, height);
		subList = new UnorderedSubList(width, height, font, fontSize,
				bulletStyle, rightToLeft);
		super.setSubList(subList);

	}

	/**
	 * Creates an unordered list with the specified x-coordinate, y-coordinate,
	 * width, height, font, fontsize and bullet style values.
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param font
	 * @param fontSize
	 * @param bulletStyle
	 */
	public UnorderedList(float x, float y, float width, float height,
			com.dravomex.dynamicpdf.Font font, float fontSize,
			UnorderedListStyle bulletStyle) {
		super(x, y, width, height);

		this.bulletStyle = bulletStyle;

		subList = new UnorderedSubList(width, height, font, fontSize,
				this.bulletStyle, rightToLeft);
		super.setSubList(subList);
	}

	// Overflow page element.
	UnorderedList(float x, float y, float width, float height,
			ListStack overflowindex, UnorderedSubList subList) {
		super(x, y, width, height);
		this.subList = subList;
		super.setSubList(this.subList);

		sourceBuffer = overflowindex;
		super.setContentStack(sourceBuffer);
	}

	/**
	 * Returns the bullet style of the unordered list.
	 * 
	 * @return
	 */
	public UnorderedListStyle getBulletStyle() {
		return subList.getBulletStyle();
	}

	/**
	 * Returns an unordered list containing the overflow page element.
	 * 
	 * @return
	 */
	public UnorderedList getOverFlowList() {
		return getOverFlowList(super.getX(), super.getY());
	}

	/**
	 * Returns an unordered list containing the overflow page element.
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public UnorderedList getOverFlowList(float x, float y) {
		UnorderedList overflowList = null;
		if (subList.getListItems().size() > 0
				&& subList.getListItems().getItem(0).getLineCount() >= 1) {
			overflowBuffer = new ListStack();

			subList.setContainerWidth(getHeight());
			subList.locate(sourceBuffer, overflowBuffer, getHeight());
			overflowBuffer = subList.getLastPosition();

			if (sourceBuffer != null) {
				sourceBuffer.reset();
			}
			overflowBuffer.reset();

			if (overflowBuffer.length() >= 1) {
				overflowList = new UnorderedList(x, y, getWidth(), getHeight(),
						overflowBuffer, subList);
			}
		}
		return overflowList;
	}

	/**
	 * Returns the total height for the items in the unordered list after
	 * building the lines for all items.
	 * 
	 * @return
	 */
	public float getRequiredHeight() {
		float height = subList.measureItems(sourceBuffer) + 0.001F;
		if (sourceBuffer != null) {
			sourceBuffer.reset();
		}
		return height;
	}

	/**
	 * Sets the bullet style for the unordered list.
	 * 
	 * @param bulletStyle
	 */
	public void setBulletStyle(UnorderedListStyle bulletStyle) {
		subList.setBulletStyle(bulletStyle);
	}

}
