package com.dravomex.dynamicpdf.pageelements.charting.axes;

/** Base class of the label lists of x axes. */
public abstract class XAxisLabelList extends AxisLabelList
{
	/**
	 * Zero by default; nothing in this class limits or checks it.
	 */
	private float angle;

	public float getAngle()
	{
		return angle;
	}

	public void setAngle(float angle)
	{
		this.angle = angle;
	}
}
