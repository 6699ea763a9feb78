package com.dravomex.dynamicpdf.pageelements.charting.axes;

/** The labels of a date/time x axis. */
public class DateTimeXAxisLabelList extends XAxisLabelList
{
	/**
	 * Typed add: DateTimeXAxis casts each entry to DateTimeXAxisLabel during layout.
	 */
	public void add(DateTimeXAxisLabel label)
	{
		addLabel(label);
	}
}
