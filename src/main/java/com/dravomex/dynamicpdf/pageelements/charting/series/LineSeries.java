/*
 * Draws a line series whose points sit at category positions: draw strokes one path through all
 * plotted values, then draws each point's marker and value label on top of it. Each point's page
 * position comes from the x and y axes the series holds, so both must be set before draw runs.
 * createXAxis and createYAxis supply an indexed x axis and a numeric y axis.
 */
package com.dravomex.dynamicpdf.pageelements.charting.series;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.LineStyle;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.pageelements.charting.Marker;
import com.dravomex.dynamicpdf.pageelements.charting.axes.IndexedXAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.NumericYAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.XAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.YAxis;

/** A series drawn as a line through its values, one value a category. */
public class LineSeries extends XYSeries
{
	private LineStyle lineStyle = LineStyle.getSolid();
	private float width = 1;
	/**
	 * Null means no markers are drawn.
	 */
	private Marker marker;

	public LineSeries(String name, Color color)
	{
		super(name, color);
	}

	@Override
	public XAxis createXAxis()
	{
		return new IndexedXAxis();
	}

	@Override
	public YAxis createYAxis()
	{
		return new NumericYAxis();
	}

	@Override
	public void draw(PageWriter writer)
	{
		// An empty series draws nothing, so no empty path is stroked.
		if (size() == 0)
		{
			return;
		}
		writer.setGraphicsMode();
		writer.setStrokeColor(getColor());
		writer.setLineWidth(width);
		writer.setLineStyle(lineStyle);
		for (int i = 0; i < size(); i++)
		{
			// categoryOf gives the value's index, or its date offset on a date/time axis; for
			// example, an undated third value lands at category 2.
			float x = getXAxis().getPosition(categoryOf(i, getXAxis()));
			float y = getYAxis().getPosition(getValue(i));
			// The first point starts the path with a move; each later point extends it with a
			// line.
			if (i == 0)
			{
				writer.write_m_(x, y);
			}
			else
			{
				writer.write_l_(x, y);
			}
		}
		// A single stroke over the whole polyline uses the colour, width and style set above.
		writer.write_S();
		// This second pass runs after the stroke so that markers and labels sit over the line.
		for (int i = 0; i < size(); i++)
		{
			float x = getXAxis().getPosition(categoryOf(i, getXAxis()));
			float y = getYAxis().getPosition(getValue(i));
			if (marker != null)
			{
				// The series colour is stored on the marker itself, so it stays set after this
				// draw.
				if (marker.getBorderColor() == null)
				{
					marker.setBorderColor(getColor());
				}
				marker.draw(writer, x, y);
			}
			drawValueLabel(writer, x, y, getValue(i));
		}
	}

	public LineStyle getLineStyle()
	{
		return lineStyle;
	}

	public void setLineStyle(LineStyle lineStyle)
	{
		this.lineStyle = lineStyle;
	}

	public float getWidth()
	{
		return width;
	}

	public void setWidth(float width)
	{
		this.width = width;
	}

	public Marker getMarker()
	{
		return marker;
	}

	public void setMarker(Marker marker)
	{
		this.marker = marker;
	}
}
