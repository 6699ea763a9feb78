package com.dravomex.dynamicpdf.pageelements.charting.axes;

/** A label of an indexed x axis at its index. */
public class IndexedXAxisLabel extends AxisLabel
{
	private int value;

	public IndexedXAxisLabel(String text, int value)
	{
		super(text);
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}

	@Override
	float getPlotValue()
	{
		// The integer index is plotted as it is, widened to a float.
		return value;
	}
}
