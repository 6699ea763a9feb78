package com.dravomex.dynamicpdf.pageelements.charting.axes;

/** The labels of a indexed y axis. */
public class IndexedYAxisLabelList extends AxisLabelList
{
	/**
	 * Typed add; the raw base list itself takes any AxisLabel.
	 */
	public void add(IndexedYAxisLabel label)
	{
		addLabel(label);
	}
}
