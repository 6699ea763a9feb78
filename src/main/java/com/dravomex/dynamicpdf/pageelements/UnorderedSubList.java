package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Font;

/**
 * Represents a sub list of an unordered list.
 * 
 */
public class UnorderedSubList extends SubList
{
	private UnorderedListStyle bulletStyle;

	/**
	 * Creates a new unordered sub list.
	 */
	UnorderedSubList(float x, float y, Font font, float fontSize, 
        UnorderedListStyle bulletStyle, boolean rightToLeft)
	{
		super (x, y, font, fontSize, rightToLeft);
		this.bulletStyle = bulletStyle;
		super.setListItems(new UnorderedListItemList(this));
	}

	/**
	 * Gets the bullet style of the sub list.
     *
	 * @return The bullet style of the sub list.
	 */	
	public UnorderedListStyle getBulletStyle()
	{
		return bulletStyle;
	}
	
	/**
	 * Sets the bullet style of the sub list.
     * 
     * @param bulletStyle The bullet style of the sub list.
     */
	public void setBulletStyle(UnorderedListStyle bulletStyle)
	{
		this.bulletStyle = bulletStyle;
	}
}
