package com.dravomex.dynamicpdf.pageelements.charting.series;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.pageelements.charting.Axis;
import com.dravomex.dynamicpdf.pageelements.charting.PlotArea;
import com.dravomex.dynamicpdf.pageelements.charting.PlotAreaElement;
import com.dravomex.dynamicpdf.pageelements.charting.ScalarDataLabel;
import com.dravomex.dynamicpdf.pageelements.charting.axes.DateTimeAxisHelper;
import com.dravomex.dynamicpdf.pageelements.charting.axes.DateTimeXAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.DateTimeYAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.XAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.YAxis;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Base class of the series drawn against an x and a y axis. A value is either a plain
 * number at the next index, or a number at a date.
 */
public abstract class XYSeries extends PlotAreaElement
{
	private PlotArea plotArea;
	private XAxis xAxis;
	private YAxis yAxis;
	private ScalarDataLabel dataLabel;
	/**
	 * values and dates are parallel lists: both add methods append to each, so index i of one
	 * belongs to index i of the other. A value added without a date has null in dates.
	 */
	protected final ArrayList<Float> values = new ArrayList<Float>();
	protected final ArrayList<Calendar> dates = new ArrayList<Calendar>();
	/* The range that the axis asking last gets: positions or values, set by the calculate methods. */
	protected float minValue;
	protected float maxValue;

	protected XYSeries(String name, Color color)
	{
		super(name, color);
	}

	/** Adds a value at the next index. */
	public void add(float value)
	{
		values.add(value);
		dates.add(null);
	}

	/** Adds a value at a date. */
	public void add(float value, Calendar date)
	{
		values.add(value);
		dates.add(date);
	}

	public float getValue(int index)
	{
		return values.get(index);
	}

	public int size()
	{
		return values.size();
	}

	/** Creates the x axis that the series is drawn against when none is set. */
	public abstract XAxis createXAxis();

	/** Creates the y axis that the series is drawn against when none is set. */
	public abstract YAxis createYAxis();

	/** Draws the series. */
	public abstract void draw(PageWriter writer);

	/** Sets the range to the indexes of the values. */
	public void calculateMinPosition()
	{
		minValue = 0;
	}

	public void calculateMaxPosition()
	{
		// Positions are the indexes 0 to size - 1, so 5 values give 0 to 4. Math.max keeps an
		// empty series at 0 instead of -1.
		maxValue = Math.max(0, size() - 1);
	}

	/** Sets the range to the values. */
	public void calculateMinValue()
	{
		// Starting at the largest float lets the first value always replace it. An empty series is
		// set to 0 below instead of keeping Float.MAX_VALUE.
		minValue = Float.MAX_VALUE;
		for (int i = 0; i < size(); i++)
		{
			minValue = Math.min(minValue, getValue(i));
		}
		if (size() == 0)
		{
			minValue = 0;
		}
	}

	public void calculateMaxValue()
	{
		// This is -Float.MAX_VALUE, not Float.MIN_VALUE. Float.MIN_VALUE is the smallest positive
		// float, and a series of only negative values would never beat it.
		maxValue = -Float.MAX_VALUE;
		for (int i = 0; i < size(); i++)
		{
			maxValue = Math.max(maxValue, getValue(i));
		}
		if (size() == 0)
		{
			maxValue = 0;
		}
	}

	public float getMinValue()
	{
		return minValue;
	}

	public float getMaxValue()
	{
		return maxValue;
	}

	/** Gets the least x value; series with x values override it. */
	public float getMinXValue()
	{
		return minValue;
	}

	public float getMaxXValue()
	{
		return maxValue;
	}

	public Calendar getMinDate()
	{
		// Undated values are skipped, and the result is null when no value has a date.
		Calendar min = null;
		for (Calendar date : dates)
		{
			if (date != null && (min == null || date.before(min)))
			{
				min = date;
			}
		}
		return min;
	}

	public Calendar getMaxDate()
	{
		Calendar max = null;
		for (Calendar date : dates)
		{
			if (date != null && (max == null || date.after(max)))
			{
				max = date;
			}
		}
		return max;
	}

	/** Gets where value i stands on a category axis: its index, or on a date/time axis its date. */
	protected float categoryOf(int index, Axis axis)
	{
		Calendar date = dateAt(index);
		// A date is used only when the axis is a date/time axis, the value has a date and the axis
		// has a minimum date. The position is then the axis minimum plus the time elapsed since
		// that minimum date, in the axis's date/time type. Otherwise the index is used.
		if (axis instanceof DateTimeYAxis && date != null && axis.getMinimumDate() != null)
		{
			DateTimeYAxis dateAxis = (DateTimeYAxis) axis;
			return axis.getMinimum() + (float) DateTimeAxisHelper.getInstance().elapsedTime(date, axis.getMinimumDate(), dateAxis.getDateTimeType());
		}
		if (axis instanceof DateTimeXAxis && date != null && axis.getMinimumDate() != null)
		{
			return axis.getMinimum() + (float) DateTimeAxisHelper.getInstance().elapsedTime(date, axis.getMinimumDate(), ((DateTimeXAxis) axis).getDateTimeType());
		}
		return index;
	}

	/** Gets the date of value i, or null. */
	protected Calendar dateAt(int index)
	{
		// An index past the end of dates gives null instead of throwing.
		return index < dates.size() ? dates.get(index) : null;
	}

	/** Draws the value labels when the series has a data label. */
	protected void drawValueLabel(PageWriter writer, float x, float y, float value)
	{
		if (dataLabel == null || !dataLabel.getShowValue())
		{
			return;
		}
		// plotArea is dereferenced here, so setPlotArea must have been called before labels with
		// showValue are drawn.
		dataLabel.applyChartDefaults(plotArea.getChart());
		// "0.##" keeps at most two decimals and drops trailing zeros: 3.5 gives "3.5", 2.0 gives
		// "2" and 1.236 gives "1.24".
		String text = dataLabel.getPrefix() + new DecimalFormat("0.##").format(value) + dataLabel.getSuffix();
		char[] chars = text.toCharArray();
		// The same width serves as the wrap width for getTextLines and to centre the label on x.
		// The label is offset from y by 1.2 times the font size.
		float width = dataLabel.getFont().getTextWidth(chars, dataLabel.getFontSize()) + 1;
		dataLabel.draw(writer, x - width / 2, y - dataLabel.getFontSize() * 1.2f, text,
				dataLabel.getFont().getTextLines(chars, width, dataLabel.getFontSize()));
	}

	public ScalarDataLabel getValueLabel()
	{
		return dataLabel;
	}

	public void setValueLabel(ScalarDataLabel dataLabel)
	{
		this.dataLabel = dataLabel;
	}

	public PlotArea getPlotArea()
	{
		return plotArea;
	}

	public void setPlotArea(PlotArea plotArea)
	{
		this.plotArea = plotArea;
	}

	public XAxis getXAxis()
	{
		return xAxis;
	}

	public void setXAxis(XAxis xAxis)
	{
		this.xAxis = xAxis;
	}

	public YAxis getYAxis()
	{
		return yAxis;
	}

	public void setYAxis(YAxis yAxis)
	{
		this.yAxis = yAxis;
	}
}
