package com.dravomex.dynamicpdf.pageelements.charting.axes;

/** A label of a numeric x axis at its value. */
public class NumericXAxisLabel extends AxisLabel
{
	private float value;

	public NumericXAxisLabel(String text, float value)
	{
		super(text);
		this.value = value;
	}

	public float getValue()
	{
		return value;
	}

	@Override
	float getPlotValue()
	{
		// The value is plotted as given, with no scaling.
		return value;
	}
}
