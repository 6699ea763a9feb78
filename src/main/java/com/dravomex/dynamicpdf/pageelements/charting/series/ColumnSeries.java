/*
 * Draws a series as vertical columns. Each value becomes a filled rectangle, with an optional
 * one-point outline, between a base position on the numeric y axis and the value, inside its
 * category's band on the indexed x axis.
 */
package com.dravomex.dynamicpdf.pageelements.charting.series;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.pageelements.charting.axes.IndexedXAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.NumericYAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.XAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.YAxis;

/** A series drawn as vertical columns, one a category; the column series of a plot area stand side by side. */
public class ColumnSeries extends XYSeries
{
	private Color borderColor;

	public ColumnSeries(String name, Color color)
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
		int[] slot = getPlotArea().getSeries().slotOf(this);
		float category = getXAxis().getPointsPerUnit();
		// Columns of a group share half the category band, and slot[1] is used as the group's
		// count.
		float width = category * 0.5f / slot[1];
		float base = getYAxis().getPosition(AreaSeries.baseValue(getYAxis().getMinimum(), getYAxis().getMaximum()));
		writer.setGraphicsMode();
		for (int i = 0; i < size(); i++)
		{
			// The group's band starts a quarter category left of the category's position, and
			// slot[0] picks this series' place in it. With 40 points a category and two series,
			// slot 0 spans centre-10 to centre and slot 1 spans centre to centre+10.
			float x = getXAxis().getPosition(categoryOf(i, getXAxis())) - category * 0.25f + slot[0] * width;
			float y = getYAxis().getPosition(getValue(i));
			writer.setFillColor(getColor());
			// Min and abs let a value below the base draw downward from it.
			writer.write_re(x, Math.min(y, base), width, Math.abs(base - y));
			writer.write_f();
			if (borderColor != null)
			{
				writer.setLineWidth(1f);
				writer.setStrokeColor(borderColor);
				writer.write_re(x, Math.min(y, base), width, Math.abs(base - y));
				writer.write_S();
			}
			drawValueLabel(writer, x + width / 2, y, getValue(i));
		}
	}

	public Color getBorderColor()
	{
		return borderColor;
	}

	public void setBorderColor(Color borderColor)
	{
		this.borderColor = borderColor;
	}
}
