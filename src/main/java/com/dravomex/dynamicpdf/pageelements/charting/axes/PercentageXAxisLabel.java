package com.dravomex.dynamicpdf.pageelements.charting.axes;

/** A label of a percentage x axis at its percentage. */
public class PercentageXAxisLabel extends AxisLabel
{
	private float value;

	public PercentageXAxisLabel(String text, float value)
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
		// The percentage is plotted as given; no scaling to 0..100 happens here.
		return value;
	}
}
