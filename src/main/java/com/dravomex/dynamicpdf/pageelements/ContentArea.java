package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.io.PageWriter;

/** Represents an area containing page elements.*/
public class ContentArea extends Group
{
	private float contentX;
	private float contentY;
	private float contentWidth;
	private float contentHeight;

	/** Creates an area containing page elements based on X and Y transformation and width and height delimitation.
     *
	 * @param x X position of the upper left corner of the area (in points)
	 * @param y Y position of the upper left corner of the area (in points)
	 * @param width Width of the area (in points)
	 * @param height Height of the area (in points)
	 */
	public ContentArea(float x, float y, float width, float height)
	{
		contentX = x;
		contentY = y;
		contentWidth = width;
		contentHeight = height;
	}

	/**
	 * @suppress
	 */
	@Override
	public void draw(PageWriter writer)
	{
		if(this.hasPageElements())
		{
			writer.setDimensionsShift(contentX, contentY, contentWidth, contentHeight);
			super.draw(writer);
			writer.resetDimensions();
		}
	}

	/** Gets the height of the area on the page.*/
	public float getHeight()
	{
		return contentHeight;
	}

	/** Gets the width of the area on the page.*/
	public float getWidth()
	{
		return contentWidth;
	}

	/** Gets the X position of the upper left corner of the area on the page.*/
	public float getX()
	{
		return contentX;
	}

	/** Gets the Y position of the upper left corner of the area on the page.*/
	public float getY()
	{
		return contentY;
	}

	/** Sets the height of the area on the page.*/

	public void setHeight(float contentHeight)
	{
		this.contentHeight = contentHeight;
	}

	/** Sets the width of the area on the page.*/

	public void setWidth(float contentWidth)
	{
		this.contentWidth = contentWidth;
	}

	/** Sets the X position of the upper left corner of the area on the page.*/

	public void setX(float contentX)
	{
		this.contentX = contentX;
	}

	/** Sets the Y position of the upper left corner of the area on the page.*/

	public void setY(float contentY)
	{
		this.contentY = contentY;
	}

}
