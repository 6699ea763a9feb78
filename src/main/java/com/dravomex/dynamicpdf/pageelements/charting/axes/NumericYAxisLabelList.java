package com.dravomex.dynamicpdf.pageelements.charting.axes;

/** The labels of a numeric y axis. */
public class NumericYAxisLabelList extends AxisLabelList
{
	/**
	 * Typed add; the raw base list itself takes any AxisLabel.
	 */
	public void add(NumericYAxisLabel label)
	{
		addLabel(label);
	}
}
