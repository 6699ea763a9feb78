/*
 * Draws a series as horizontal bars. Each value becomes a filled rectangle, with an optional
 * one-point outline, that runs along the numeric x axis from a base position to the value, at its
 * category's place on the indexed y axis. Bar series sharing a plot area split each category's
 * band into equal slots, so their bars lie next to each other.
 */
package com.dravomex.dynamicpdf.pageelements.charting.series;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.pageelements.charting.axes.IndexedYAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.NumericXAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.XAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.YAxis;

/** A series drawn as horizontal bars, one a category (an index, or a date on a date/time y axis). */
public class BarSeries extends XYSeries
{
	private Color borderColor;

	public BarSeries(String name, Color color)
	{
		super(name, color);
	}

	@Override
	public XAxis createXAxis()
	{
		return new NumericXAxis();
	}

	@Override
	public YAxis createYAxis()
	{
		return new IndexedYAxis();
	}

	@Override
	public void draw(PageWriter writer)
	{
		int[] slot = getPlotArea().getSeries().slotOf(this);
		float category = getYAxis().getPointsPerUnit();
		// The bars of a group fill half the category band together, and slot[1] is used as the
		// group's count. With 40 points a category and two series, each bar is 10 points high.
		float height = category * 0.5f / slot[1];
		float base = getXAxis().getPosition(AreaSeries.baseValue(getXAxis().getMinimum(), getXAxis().getMaximum()));
		writer.setGraphicsMode();
		for (int i = 0; i < size(); i++)
		{
			// The group's band starts a quarter category below the category's position, and
			// slot[0] is used as this series' place in it.
			float y = getYAxis().getPosition(categoryOf(i, getYAxis())) - category * 0.25f + slot[0] * height;
			float x = getXAxis().getPosition(getValue(i));
			writer.setFillColor(getColor());
			// Min and abs let a value on the far side of the base draw back from it.
			writer.write_re(Math.min(x, base), y, Math.abs(x - base), height);
			writer.write_f();
			if (borderColor != null)
			{
				writer.setLineWidth(1f);
				writer.setStrokeColor(borderColor);
				writer.write_re(Math.min(x, base), y, Math.abs(x - base), height);
				writer.write_S();
			}
			drawValueLabel(writer, x + 12, y + height, getValue(i));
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
