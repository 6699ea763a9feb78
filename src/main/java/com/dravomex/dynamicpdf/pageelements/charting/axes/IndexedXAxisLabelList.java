package com.dravomex.dynamicpdf.pageelements.charting.axes;

/** The labels of a indexed x axis. */
public class IndexedXAxisLabelList extends XAxisLabelList
{
	/**
	 * Typed add; the raw base list itself takes any AxisLabel.
	 */
	public void add(IndexedXAxisLabel label)
	{
		addLabel(label);
	}
}
