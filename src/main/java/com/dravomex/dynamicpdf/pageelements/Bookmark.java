package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Outline;
import com.dravomex.dynamicpdf.PageElement;
import com.dravomex.dynamicpdf.RgbColor;
import com.dravomex.dynamicpdf.TextStyle;
import com.dravomex.dynamicpdf.XYDestination;
import com.dravomex.dynamicpdf.io.PageWriter;

/**
 * Page element that adds an outline entry pointing at a position on the page it is drawn on.
 */
public class Bookmark extends PageElement implements ICoordinate
{
	private float x, y;
	private Outline parentOutline = null;
	private TextStyle style = TextStyle.REGULAR;
	private RgbColor color = null;
	private String text;
	
	public Bookmark(String text, float x, float y)
	{
		this(text, x, y, null);
	}
	
	/**
	 * A null parentOutline makes this a top-level bookmark.
	 */
	public Bookmark(String text, float x, float y, Outline parentOutline)
	{
   
		this.text = text;
		this.x = x;
		this.y = y;
		this.parentOutline = parentOutline;
	}
	
	@Override
	protected void checkLicense(long key) { }
	
	/**
	 * Each call adds a new outline entry, so drawing the same bookmark twice yields two entries.
	 */
	public void draw(PageWriter writer)
	{
		Outline toReturn;
		// With no parent the entry goes to the document's top-level outlines; otherwise it becomes
		// a child of parentOutline.
		if(parentOutline == null)
			toReturn = writer.getDocument().getOutlines().add(text, new XYDestination(writer.getPageNumber(), x, y));
		else
			toReturn = parentOutline.getChildOutlines().add(text, new XYDestination(writer.getPageNumber(), x, y));
		
		// Color and style are applied after the entry is created, so a null color is passed
		// through as is.
		toReturn.setColor(color);
		toReturn.setStyle(style);
	}

	public float getX()
	{
		return x;
	}

	public float getY()
	{
		return y;
	}

	public void setX(float x)
	{
		this.x = x;
	}

	public void setY(float y)
	{
		this.y = y;
	}

   /**
    * Gets the <code>RGBColor</code> for this <code>Bookmark</code>.
    * @return The <code>RgbColor</code> object or null.
    */
	public RgbColor getColor()
	{
		return color;
	}
	
	/**
	 * Gets the bookmark's parent.
	 * @return The parent <code>Outline</code> to which the bookmark belongs or null
	 * if the bookmark is a top-level bookmark.
	 */
	public Outline getParentOutline()
	{
		return parentOutline;
	}

	/**
	 * Gets this <code>Bookmark</code>'s TextStyle.
	 * @return The <code>TextStyle</code> reference.
	 */
	public TextStyle getStyle()
	{
		return style;
	}

	/**
	 * Gets the <code>Bookmark</code>'s text.
	 * @return The <code>String</code> text for the bookmark.
	 */
	public String getText()
	{
		return text;
	}

	/**
	 * Sets the color for this <code>Bookmark</code>.
	 * @param color The <code>RGBColor</code> for this <code>Bookmark</code>.
	 */
	public void setColor(RgbColor color)
	{
		this.color = color;
	}

	/**
	 * Sets the new parent <code>Outline</code>.
	 * @param parentOutline The parent <code>Outline</code>.
	 */
	public void setParentOutline(Outline parentOutline)
	{
		this.parentOutline = parentOutline;
	}

	/**
	 * Sets the new <code>Bookmark</code> style.
	 * @param style The new <code>TextStyle</code> for the bookmark.
	 */
	public void setStyle(TextStyle style)
	{
		this.style = style;
	}

	/**
	 * Sets the new bookmark text.
	 * @param text The text to set for the bookmark.
	 */
	public void setText(String text)
	{
		this.text = text;
	}

}
