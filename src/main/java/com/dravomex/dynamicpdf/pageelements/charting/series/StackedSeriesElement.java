package com.dravomex.dynamicpdf.pageelements.charting.series;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.pageelements.charting.PlotAreaElement;

import java.util.ArrayList;
import java.util.Calendar;

/** Base class of the elements of a stacked series: one layer of values, one a category. */
public abstract class StackedSeriesElement extends PlotAreaElement
{
	private StackedSeries series;
	private final ArrayList<Float> values = new ArrayList<Float>();
	private final ArrayList<Calendar> dates = new ArrayList<Calendar>();

	protected StackedSeriesElement(String name, Color color)
	{
		super(name, color);
	}

	public void add(float value)
	{
		// values and dates always stay the same length. A value added without a date gets null.
		values.add(value);
		dates.add(null);
	}

	public void add(float value, Calendar date)
	{
		values.add(value);
		dates.add(date);
	}

	public float getValue(int index)
	{
		// Past the end a layer counts as 0, so layers of different lengths still stack.
		return index < values.size() ? values.get(index) : 0;
	}

	Calendar getDate(int index)
	{
		// This returns null past the end or for a value added without a date.
		return index < dates.size() ? dates.get(index) : null;
	}

	public int size()
	{
		return values.size();
	}

	/** Gets whether the layers are scaled to 100 % of each category's total. */
	boolean isPercentage()
	{
		return false;
	}

	public StackedSeries getSeries()
	{
		return series;
	}

	void setSeries(StackedSeries series)
	{
		// Set by StackedSeries.add.
		this.series = series;
	}
}
