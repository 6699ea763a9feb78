package com.dravomex.dynamicpdf.pageelements.charting;

import com.dravomex.dynamicpdf.Color;

/** Base class of what a plot area draws and a legend lists: series and their elements. */
public abstract class PlotAreaElement
{
	/** Guard flag read by the data labels; it stays 0. */
	public static int formatCode = 0;

	/**
	 * A null name is shown as an empty label in the legend.
	 */
	private String name;
	private Color color;
	/**
	 * Set by the LegendLabel constructor. An element holds one label; a later label replaces it.
	 */
	private LegendLabel legendLabel;

	protected PlotAreaElement(String name, Color color)
	{
		this.name = name;
		this.color = color;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Color getColor()
	{
		return color;
	}

	public void setColor(Color color)
	{
		this.color = color;
	}

	/** Gets the label that shows the element in the legend, or null. */
	public LegendLabel getLegendLabel()
	{
		return legendLabel;
	}

	public void setLegendLabel(LegendLabel legendLabel)
	{
		this.legendLabel = legendLabel;
	}
}
