package com.dravomex.dynamicpdf.pageelements.charting.values;

import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.pageelements.charting.PlotArea;
import com.dravomex.dynamicpdf.pageelements.charting.XYScatterDataLabel;
import com.dravomex.dynamicpdf.pageelements.charting.series.XYScatterSeries;

/** A point of an XY scatter series. */
public class XYScatterValue
{
	private final float x;
	private final float y;
	/**
	 * Set through setSeries. getPlotX, getPlotY and both draw methods need the series and its axes
	 * set first.
	 */
	private XYScatterSeries series;
	private XYScatterDataLabel dataLabel;

	public XYScatterValue(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	void setSeries(XYScatterSeries series)
	{
		this.series = series;
	}

	public float getScatterXValue()
	{
		return x;
	}

	public float getScatterYValue()
	{
		return y;
	}

	/** Gets the x coordinate of the point on the page. */
	public float getPlotX()
	{
		return series.getXAxis().getPosition(x);
	}

	/** Gets the y coordinate of the point on the page. */
	public float getPlotY()
	{
		return series.getYAxis().getPosition(y);
	}

	public XYScatterDataLabel getDataLabel()
	{
		return dataLabel;
	}

	public void setDataLabel(XYScatterDataLabel dataLabel)
	{
		this.dataLabel = dataLabel;
	}

	/* Moves to the first point, draws a line to each further one; strokes after the last unless the caller does. */
	void drawLine(PageWriter writer, int index, int last, boolean callerStrokes)
	{
		// With the series line hidden nothing is written, not even the stroke.
		if (!series.getLineDisplay())
		{
			return;
		}
		// Index 0 starts the path and every other index extends it, so points must be drawn in
		// index order.
		if (index == 0)
		{
			writer.write_m_(getPlotX(), getPlotY());
		}
		else
		{
			writer.write_l_(getPlotX(), getPlotY());
		}
		// callerStrokes lets the caller stroke the path itself after the last point.
		if (index == last && !callerStrokes)
		{
			writer.write_S();
		}
	}

	/* Draws the line from this point to the next one, cut to the plot area's height. */
	void drawClippedLine(PageWriter writer, int index, int last, boolean callerStrokes, XYScatterValue next)
	{
		if (!series.getLineDisplay())
		{
			return;
		}
		PlotArea plotArea = series.getPlotArea();
		float top = plotArea.getY();
		float bottom = plotArea.getY() + plotArea.getHeight();
		float x0 = getPlotX(), y0 = getPlotY(), x1 = next.getPlotX(), y1 = next.getPlotY();
		float t0 = 0, t1 = 1;
		float dy = y1 - y0;
		if (dy != 0)
		{
			// t runs from 0 at this point to 1 at the next. ta and tb are where the segment meets
			// the top and the bottom, and the kept part is their overlap with 0..1. For example,
			// y0 = 0, y1 = 100, top = 20 and bottom = 60 keep t from 0.2 to 0.6. Only y is cut.
			float ta = (top - y0) / dy;
			float tb = (bottom - y0) / dy;
			t0 = Math.max(t0, Math.min(ta, tb));
			t1 = Math.min(t1, Math.max(ta, tb));
		}
		else if (y0 < top || y0 > bottom)
		{
			return;
		}
		// No overlap means the whole segment lies above or below the plot area.
		if (t0 > t1)
		{
			return;
		}
		writer.write_m_(x0 + (x1 - x0) * t0, y0 + dy * t0);
		writer.write_l_(x0 + (x1 - x0) * t1, y0 + dy * t1);
		if (index == last && !callerStrokes)
		{
			writer.write_S();
		}
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof XYScatterValue && ((XYScatterValue) other).x == x && ((XYScatterValue) other).y == y;
	}

	@Override
	public int hashCode()
	{
		return Float.floatToIntBits(x) * 31 + Float.floatToIntBits(y);
	}
}
