/*
 * Holds a plot area's series in the order they were added and answers the axes' range queries over
 * them. add links XY and pie series to the plot area. Each range query picks the XY series bound
 * to the given axis, makes each recompute its minValue and maxValue, and merges the results.
 * Because XYSeries keeps a single min/max pair, each query overwrites whatever range an earlier
 * query left in a series.
 */
package com.dravomex.dynamicpdf.pageelements.charting.series;

import com.dravomex.dynamicpdf.Grayscale;
import com.dravomex.dynamicpdf.pageelements.charting.Axis;
import com.dravomex.dynamicpdf.pageelements.charting.PlotArea;
import com.dravomex.dynamicpdf.pageelements.charting.PlotAreaElement;
import com.dravomex.dynamicpdf.pageelements.charting.axes.DateTimeYAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.IndexedXAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.IndexedYAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.NumericXAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.NumericYAxis;

import java.util.ArrayList;
import java.util.Calendar;

/** The series of a plot area. */
public class SeriesList
{
	private final ArrayList<PlotAreaElement> series = new ArrayList<PlotAreaElement>();
	private final PlotArea plotArea;

	public SeriesList(PlotArea plotArea)
	{
		this.plotArea = plotArea;
	}

	/** Adds an XY series or a pie series to the plot area. */
	public void add(PlotAreaElement element)
	{
		// Elements of any other type are kept in the list but get no plot area.
		series.add(element);
		if (element instanceof XYSeries)
		{
			((XYSeries) element).setPlotArea(plotArea);
		}
		else if (element instanceof PieSeries)
		{
			((PieSeries) element).setPlotArea(plotArea);
		}
	}

	public PlotAreaElement get(int index)
	{
		return series.get(index);
	}

	public int size()
	{
		return series.size();
	}

	/** Gets the number of series. */
	public int getExtent()
	{
		return series.size();
	}

	/** Recomputes the value range of each XY series. */
	public void update()
	{
		// Recomputes value ranges only, not index positions.
		for (PlotAreaElement element : series)
		{
			if (element instanceof XYSeries)
			{
				((XYSeries) element).calculateMinValue();
				((XYSeries) element).calculateMaxValue();
			}
		}
	}

	/** Gets {index, count} of an XY series among the series of its class on its axes. */
	public int[] slotOf(XYSeries target)
	{
		// For example, of three line series on one x axis, the second gets {1, 3}.
		int index = 0;
		int count = 0;
		for (PlotAreaElement element : series)
		{
			// The cast holds because the element has exactly the target's class; series of a
			// subclass or superclass are not counted.
			if (element.getClass() == target.getClass() && ((XYSeries) element).getXAxis() == target.getXAxis())
			{
				if (element == target)
				{
					// If the target is not in the list, the index stays 0.
					index = count;
				}
				count++;
			}
		}
		// Count is at least 1, so an absent target still gets {0, 1}.
		return new int[] { index, Math.max(count, 1) };
	}

	/** Gives a slice without a border colour its pie's, or white. */
	public void applyBorderColor(PieSeriesElement element)
	{
		// An explicit border colour is kept, and the filled-in one is stored on the slice.
		if (element.getBorderColor() == null)
		{
			element.setBorderColor(element.getOwner().getBorderColor() != null ? element.getOwner().getBorderColor() : Grayscale.getWhite());
		}
	}

	private float[] valueRange(Axis axis, boolean positions)
	{
		// The range starts inverted so that the first matching series sets both ends.
		float[] range = { Float.MAX_VALUE, -Float.MAX_VALUE };
		for (PlotAreaElement element : series)
		{
			// A series counts if the axis is either its x axis or its y axis.
			if (element instanceof XYSeries && (((XYSeries) element).getXAxis() == axis || ((XYSeries) element).getYAxis() == axis))
			{
				XYSeries s = (XYSeries) element;
				// Positions are indexes from 0 to size-1, as used for indexed axes.
				if (positions)
				{
					s.calculateMinPosition();
					s.calculateMaxPosition();
				}
				else
				{
					s.calculateMinValue();
					s.calculateMaxValue();
				}
				// A scatter series contributes its x range on its x axis; every other case
				// contributes the min/max just computed.
				boolean xValues = s instanceof XYScatterSeries && s.getXAxis() == axis;
				range[0] = Math.min(range[0], xValues ? s.getMinXValue() : s.getMinValue());
				range[1] = Math.max(range[1], xValues ? s.getMaxXValue() : s.getMaxValue());
			}
		}
		// With no matching series the range is 0 to 0.
		if (range[0] > range[1])
		{
			range[0] = 0;
			range[1] = 0;
		}
		return range;
	}

	public float getMinValue(NumericYAxis axis)
	{
		return valueRange(axis, false)[0];
	}

	public float getMaxValue(NumericYAxis axis)
	{
		return valueRange(axis, false)[1];
	}

	public float getMinValue(NumericXAxis axis)
	{
		return valueRange(axis, false)[0];
	}

	public float getMaxValue(NumericXAxis axis)
	{
		return valueRange(axis, false)[1];
	}

	public int getMinValue(IndexedXAxis axis)
	{
		// Positions are whole numbers, so truncating them loses nothing.
		return (int) valueRange(axis, true)[0];
	}

	public int getMaxValue(IndexedXAxis axis)
	{
		return (int) valueRange(axis, true)[1];
	}

	public int getMinValue(IndexedYAxis axis)
	{
		return (int) valueRange(axis, true)[0];
	}

	public int getMaxValue(IndexedYAxis axis)
	{
		return (int) valueRange(axis, true)[1];
	}

	public Calendar getMinDate(DateTimeYAxis axis)
	{
		// Only series on this y axis count, and the result is null when none of them has a dated
		// value.
		Calendar min = null;
		for (PlotAreaElement element : series)
		{
			if (element instanceof XYSeries && ((XYSeries) element).getYAxis() == axis)
			{
				Calendar date = ((XYSeries) element).getMinDate();
				// Equal dates keep the first one found.
				if (date != null && (min == null || date.before(min)))
				{
					min = date;
				}
			}
		}
		return min;
	}

	public Calendar getMaxDate(DateTimeYAxis axis)
	{
		Calendar max = null;
		for (PlotAreaElement element : series)
		{
			if (element instanceof XYSeries && ((XYSeries) element).getYAxis() == axis)
			{
				Calendar date = ((XYSeries) element).getMaxDate();
				if (date != null && (max == null || date.after(max)))
				{
					max = date;
				}
			}
		}
		return max;
	}
}
