package com.dravomex.dynamicpdf.pageelements.charting.series;

import com.dravomex.dynamicpdf.Color;

/** A layer of a stacked area series. */
public class StackedAreaSeriesElement extends StackedSeriesElement
{
	/**
	 * This is drawn as the band between its stack range's ends across all categories.
	 */
	public StackedAreaSeriesElement(String name, Color color)
	{
		super(name, color);
	}
}
