/*
 * Holds x/y points in an XYScatterValueList and draws them against numeric x and y axes. The
 * update methods only ever widen running extremes. The calculate methods and getMin/MaxXValue turn
 * those extremes into the ranges SeriesList reads, or into 0 for an empty series. draw hands the
 * list the job of drawing lines and then labels; while lines are drawn it swaps the line style to
 * none if line display is off, and restores it afterwards.
 */
package com.dravomex.dynamicpdf.pageelements.charting.series;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.LineCap;
import com.dravomex.dynamicpdf.LineJoin;
import com.dravomex.dynamicpdf.LineStyle;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.pageelements.charting.Marker;
import com.dravomex.dynamicpdf.pageelements.charting.XYScatterDataLabel;
import com.dravomex.dynamicpdf.pageelements.charting.axes.NumericXAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.NumericYAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.XAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.YAxis;
import com.dravomex.dynamicpdf.pageelements.charting.values.XYScatterValueList;

/** A series of points with an x and a y value, drawn as markers, optionally joined by a line. */
public class XYScatterSeries extends XYSeries
{
	/**
	 * The list is given this series, so its points can reach the axes and line settings.
	 */
	private final XYScatterValueList values = new XYScatterValueList(this);
	private Marker marker;
	private boolean lineDisplay = true;
	private LineStyle lineStyle = LineStyle.getSolid();
	private LineCap lineCap = LineCap.BUTT;
	private LineJoin lineJoin = LineJoin.MITER;
	private float width = 1;
	private XYScatterDataLabel dataLabel;
	private String xValueFormat = "0.##";
	private String yValueFormat = "0.##";
	/**
	 * The extremes start inverted so that the first update sets them; the methods below report 0
	 * while the list is empty.
	 */
	private float minX = Float.MAX_VALUE;
	private float maxX = -Float.MAX_VALUE;
	private float minY = Float.MAX_VALUE;
	private float maxY = -Float.MAX_VALUE;

	public XYScatterSeries(String name, Color color)
	{
		super(name, color);
	}

	public XYScatterValueList getValues()
	{
		return values;
	}

	@Override
	public int size()
	{
		return values.size();
	}

	public void updateMinXValue(float x)
	{
		minX = Math.min(minX, x);
	}

	public void updateMaxXValue(float x)
	{
		maxX = Math.max(maxX, x);
	}

	public void updateMinYValue(float y)
	{
		minY = Math.min(minY, y);
	}

	public void updateMaxYValue(float y)
	{
		maxY = Math.max(maxY, y);
	}

	@Override
	public void calculateMinValue()
	{
		// The y range comes from the tracked extremes rather than from a scan of values.
		minValue = values.size() == 0 ? 0 : minY;
	}

	@Override
	public void calculateMaxValue()
	{
		maxValue = values.size() == 0 ? 0 : maxY;
	}

	@Override
	public float getMinXValue()
	{
		return values.size() == 0 ? 0 : minX;
	}

	@Override
	public float getMaxXValue()
	{
		return values.size() == 0 ? 0 : maxX;
	}

	@Override
	public XAxis createXAxis()
	{
		return new NumericXAxis();
	}

	@Override
	public YAxis createYAxis()
	{
		return new NumericYAxis();
	}

	@Override
	public void draw(PageWriter writer)
	{
		if (values.size() == 0)
		{
			return;
		}
		// The chosen style is restored after drawing, so getLineStyle still returns it.
		LineStyle style = lineStyle;
		if (!lineDisplay)
		{
			lineStyle = LineStyle.getNone();
		}
		values.drawLines(writer, true);
		lineStyle = style;
		// Labels are drawn after the lines so that they sit on top.
		values.drawLabels(writer);
	}

	public Marker getMarker()
	{
		return marker;
	}

	public void setMarker(Marker marker)
	{
		this.marker = marker;
	}

	public boolean getLineDisplay()
	{
		return lineDisplay;
	}

	public void setLineDisplay(boolean lineDisplay)
	{
		this.lineDisplay = lineDisplay;
	}

	public LineStyle getLineStyle()
	{
		return lineStyle;
	}

	public void setLineStyle(LineStyle lineStyle)
	{
		this.lineStyle = lineStyle;
	}

	/**
	 * Cap and join have no setters here, so they stay BUTT and MITER.
	 */
	public LineCap getLineCap()
	{
		return lineCap;
	}

	public LineJoin getLineJoin()
	{
		return lineJoin;
	}

	public float getWidth()
	{
		return width;
	}

	public void setWidth(float width)
	{
		this.width = width;
	}

	public XYScatterDataLabel getDataLabel()
	{
		return dataLabel;
	}

	public void setDataLabel(XYScatterDataLabel dataLabel)
	{
		this.dataLabel = dataLabel;
	}

	public String getXValueFormat()
	{
		return xValueFormat;
	}

	public void setXValueFormat(String xValueFormat)
	{
		this.xValueFormat = xValueFormat;
	}

	public String getYValueFormat()
	{
		return yValueFormat;
	}

	public void setYValueFormat(String yValueFormat)
	{
		this.yValueFormat = yValueFormat;
	}
}
