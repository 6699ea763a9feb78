/*
 * One slice: a fixed value with a name and a fill colour, linked to the pie that added it. Its
 * border width is always its pie's, while its border colour is its own and gets filled in during
 * drawing if unset.
 */
package com.dravomex.dynamicpdf.pageelements.charting.series;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.pageelements.charting.PlotAreaElement;

/** A slice of a pie series. */
public class PieSeriesElement extends PlotAreaElement
{
	private final float value;
	private PieSeries owner;
	private Color borderColor;

	public PieSeriesElement(float value, String name, Color color)
	{
		super(name, color);
		this.value = value;
	}

	public float getValue()
	{
		return value;
	}

	public PieSeries getOwner()
	{
		return owner;
	}

	void setOwner(PieSeries owner)
	{
		this.owner = owner;
	}

	/** Gets the width of the slice's border, the owner's. */
	public float getBorderWidth()
	{
		// Fails with a NullPointerException for a slice never added to a pie.
		return owner.getBorderWidth();
	}

	public Color getBorderColor()
	{
		return borderColor;
	}

	public void setBorderColor(Color borderColor)
	{
		this.borderColor = borderColor;
	}
}
