/*
 * A stacked line layer that carries its stroke settings: a solid line one unit wide by default,
 * and an optional marker that is null when none is set. Its values and owning series come from
 * StackedSeriesElement.
 */
package com.dravomex.dynamicpdf.pageelements.charting.series;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.LineStyle;
import com.dravomex.dynamicpdf.pageelements.charting.Marker;

/** A layer of a stacked line series. */
public class StackedLineSeriesElement extends StackedSeriesElement
{
	private LineStyle lineStyle = LineStyle.getSolid();
	private float width = 1;
	private Marker marker;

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

	public StackedLineSeriesElement(String name, Color color)
	{
		super(name, color);
	}
}
