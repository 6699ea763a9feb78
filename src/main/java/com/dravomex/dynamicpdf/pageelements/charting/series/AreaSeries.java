/*
 * Draws a series on an indexed x axis and a numeric y axis as one filled polygon, running from the
 * base line up through each value and back down, then draws a value label at each point.
 */
package com.dravomex.dynamicpdf.pageelements.charting.series;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.pageelements.charting.axes.IndexedXAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.NumericYAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.XAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.YAxis;

/** A series drawn as the filled area between its values and the base line. */
public class AreaSeries extends XYSeries
{
	public AreaSeries(String name, Color color)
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
		// An empty series draws nothing, since the path below needs a first and a last point.
		if (size() == 0)
		{
			return;
		}
		// The base line is zero clamped into the y range; for example, min 5 and max 20 give 5,
		// min -10 and max 20 give 0, and min -30 and max -5 give -5.
		float base = getYAxis().getPosition(baseValue(getYAxis().getMinimum(), getYAxis().getMaximum()));
		writer.setGraphicsMode();
		writer.setFillColor(getColor());
		writer.write_m_(getXAxis().getPosition(categoryOf(0, getXAxis())), base);
		for (int i = 0; i < size(); i++)
		{
			writer.write_l_(getXAxis().getPosition(categoryOf(i, getXAxis())), getYAxis().getPosition(getValue(i)));
		}
		writer.write_l_(getXAxis().getPosition(categoryOf(size() - 1, getXAxis())), base);
		// Closes the path back to its start on the base line before filling; the labels come after
		// the fill so it doesn't paint over them.
		writer.write_h();
		writer.write_f();
		for (int i = 0; i < size(); i++)
		{
			drawValueLabel(writer, getXAxis().getPosition(categoryOf(i, getXAxis())), getYAxis().getPosition(getValue(i)), getValue(i));
		}
	}

	/* Zero where the axis holds it, else the axis end nearest to zero. */
	static float baseValue(float minimum, float maximum)
	{
		return Math.max(minimum, Math.min(0, maximum));
	}
}
