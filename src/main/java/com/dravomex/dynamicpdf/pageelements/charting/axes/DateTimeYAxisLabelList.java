package com.dravomex.dynamicpdf.pageelements.charting.axes;

/** The labels of a date/time y axis. */
public class DateTimeYAxisLabelList extends AxisLabelList
{
	/**
	 * Typed add; the raw base list itself takes any AxisLabel.
	 */
	public void add(DateTimeYAxisLabel label)
	{
		addLabel(label);
	}
}
