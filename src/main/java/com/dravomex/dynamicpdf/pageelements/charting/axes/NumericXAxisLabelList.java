package com.dravomex.dynamicpdf.pageelements.charting.axes;

/** The labels of a numeric x axis. */
public class NumericXAxisLabelList extends XAxisLabelList
{
	/**
	 * Typed add; the raw base list itself takes any AxisLabel.
	 */
	public void add(NumericXAxisLabel label)
	{
		addLabel(label);
	}
}
