package com.dravomex.dynamicpdf.pageelements.charting.axes;

import java.util.ArrayList;

/** The y axes of a plot area. */
public class YAxisList
{
	/**
	 * Kept in insertion order; get throws for an index outside that order.
	 */
	private final ArrayList<YAxis> axes = new ArrayList<YAxis>();

	public void add(YAxis axis)
	{
		axes.add(axis);
	}

	public YAxis get(int index)
	{
		return axes.get(index);
	}

	public int size()
	{
		return axes.size();
	}

}
