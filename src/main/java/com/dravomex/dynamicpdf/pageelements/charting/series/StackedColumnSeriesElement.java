/*
 * A stacked column layer that adds only an optional border colour, which is null until set, to the
 * shared layer values.
 */
package com.dravomex.dynamicpdf.pageelements.charting.series;

import com.dravomex.dynamicpdf.Color;

/** A layer of a stacked column series. */
public class StackedColumnSeriesElement extends StackedSeriesElement
{
	private Color borderColor;

	public Color getBorderColor()
	{
		return borderColor;
	}

	public void setBorderColor(Color borderColor)
	{
		this.borderColor = borderColor;
	}

	public StackedColumnSeriesElement(String name, Color color)
	{
		super(name, color);
	}
}
