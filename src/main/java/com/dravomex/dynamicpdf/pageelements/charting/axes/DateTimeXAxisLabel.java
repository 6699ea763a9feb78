package com.dravomex.dynamicpdf.pageelements.charting.axes;

import java.util.Calendar;

/** A label of a date/time x axis: its date and its position (the time units elapsed since the axis' first date). */
public class DateTimeXAxisLabel extends AxisLabel
{
	private Calendar value;
	/**
	 * -1 means the label is not yet placed; DateTimeXAxis fills it in from the date during layout.
	 */
	private int position = -1;

	public DateTimeXAxisLabel(String text, Calendar value)
	{
		super(text);
		this.value = value;
	}

	public Calendar getValue()
	{
		return value;
	}

	/** Gets the label's position on the axis. */
	public int getIndex()
	{
		return position;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	public boolean hasPosition()
	{
		return position >= 0;
	}

	@Override
	float getPlotValue()
	{
		return position;
	}
}
