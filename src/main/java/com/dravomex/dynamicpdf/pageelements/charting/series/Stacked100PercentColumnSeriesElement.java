package com.dravomex.dynamicpdf.pageelements.charting.series;

import com.dravomex.dynamicpdf.Color;

/** A layer of a 100 % stacked column series: each category's layers are scaled to 100 %. */
public class Stacked100PercentColumnSeriesElement extends StackedColumnSeriesElement
{
	public Stacked100PercentColumnSeriesElement(String name, Color color)
	{
		super(name, color);
	}

	@Override
	boolean isPercentage()
	{
		// Only a stacked series' first element is asked, so this counts only there.
		return true;
	}
}
