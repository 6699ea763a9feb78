/*
 * Stacks several elements in each category and draws each one as blocks, a filled band or a line,
 * according to its element class. The value and category axes swap when the first element is a bar
 * element. Values first become stack values, which are a percent of the category's absolute total
 * when the first element is a percentage one. Stack values then become lower and upper ends, with
 * positives added upward and negatives downward from zero. Those ends drive both the value range
 * found by calculateMinValue and calculateMaxValue and every drawing method, so each element added
 * changes both.
 */
package com.dravomex.dynamicpdf.pageelements.charting.series;

import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.pageelements.charting.axes.IndexedXAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.IndexedYAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.NumericXAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.NumericYAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.XAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.YAxis;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A series whose elements are stacked on each other in each category: lines, areas, columns or
 * (horizontal) bars, by the kind of its elements; 100 % elements scale each category's total to 100.
 */
public class StackedSeries extends XYSeries
{
	/**
	 * Kept in stacking order: element 0 lies next to zero, and each later one sits on the earlier
	 * ones of the same sign.
	 */
	private final ArrayList<StackedSeriesElement> elements = new ArrayList<StackedSeriesElement>();
	private Calendar minDate;
	private Calendar maxDate;

	public StackedSeries(String name)
	{
		super(name, null);
	}

	public void add(StackedSeriesElement element)
	{
		elements.add(element);
		element.setSeries(this);
	}

	public StackedSeriesElement getElement(int index)
	{
		return elements.get(index);
	}

	public int getElementCount()
	{
		return elements.size();
	}

	@Override
	public int size()
	{
		// The number of categories is the size of the longest element.
		int size = 0;
		for (StackedSeriesElement element : elements)
		{
			size = Math.max(size, element.size());
		}
		return size;
	}

	boolean isPercentage()
	{
		// Only the first element decides, so a mix of percentage and plain elements follows the
		// first one.
		return !elements.isEmpty() && elements.get(0).isPercentage();
	}

	boolean isHorizontal()
	{
		return !elements.isEmpty() && elements.get(0) instanceof StackedBarSeriesElement;
	}

	/** Gets the value of element e in category i as it is stacked: scaled to percent of the category's total for 100 % series. */
	public float getStackValue(int element, int index)
	{
		float value = elements.get(element).getValue(index);
		if (isPercentage())
		{
			// Example: values 3, -2 and 5 give a total of 10 and stack values 30, -20 and 50. A
			// category whose values are all zero yields 0 rather than dividing by zero.
			float total = 0;
			for (StackedSeriesElement e : elements)
			{
				total += Math.abs(e.getValue(index));
			}
			return total == 0 ? 0 : value * 100f / total;
		}
		return value;
	}

	/** Gets the lower and upper end of element e in category i: [lower, upper]. */
	public float[] getStackRange(int element, int index)
	{
		float positive = 0;
		float negative = 0;
		float[] range = new float[2];
		// Each element's ends are found by summing again from element 0, with separate positive
		// and negative totals. Example: values 3, -2 and 4 give [0, 3], [0, -2] and [3, 7] for
		// elements 0, 1 and 2.
		for (int e = 0; e <= element; e++)
		{
			float value = getStackValue(e, index);
			if (value >= 0)
			{
				range[0] = positive;
				positive += value;
				range[1] = positive;
			}
			else
			{
				range[0] = negative;
				negative += value;
				range[1] = negative;
			}
		}
		return range;
	}

	@Override
	public void calculateMinValue()
	{
		// Starts at zero so the range always includes the base. range[1] is the outer end of each
		// block, which for a negative stack is the lowest one.
		minValue = 0;
		for (int i = 0; i < size(); i++)
		{
			for (int e = 0; e < elements.size(); e++)
			{
				minValue = Math.min(minValue, getStackRange(e, i)[1]);
			}
		}
	}

	@Override
	public void calculateMaxValue()
	{
		maxValue = 0;
		for (int i = 0; i < size(); i++)
		{
			for (int e = 0; e < elements.size(); e++)
			{
				maxValue = Math.max(maxValue, getStackRange(e, i)[1]);
			}
		}
	}

	/** Finds the first date of the elements' values. */
	public void calculateMinDatePosition()
	{
		minDate = null;
		for (StackedSeriesElement element : elements)
		{
			for (int i = 0; i < element.size(); i++)
			{
				Calendar date = element.getDate(i);
				if (date != null && (minDate == null || date.before(minDate)))
				{
					minDate = date;
				}
			}
		}
	}

	/** Finds the last date of the elements' values. */
	public void calculateMaxDatePosition()
	{
		maxDate = null;
		for (StackedSeriesElement element : elements)
		{
			for (int i = 0; i < element.size(); i++)
			{
				Calendar date = element.getDate(i);
				if (date != null && (maxDate == null || date.after(maxDate)))
				{
					maxDate = date;
				}
			}
		}
	}

	@Override
	public Calendar getMinDate()
	{
		return minDate;
	}

	@Override
	public Calendar getMaxDate()
	{
		return maxDate;
	}

	@Override
	public XAxis createXAxis()
	{
		// The conditional needs a cast to a common type because its two branches are different
		// axis classes.
		return isHorizontal() ? (XAxis) new NumericXAxis() : new IndexedXAxis();
	}

	@Override
	public YAxis createYAxis()
	{
		return isHorizontal() ? (YAxis) new IndexedYAxis() : new NumericYAxis();
	}

	@Override
	public void draw(PageWriter writer)
	{
		writer.setGraphicsMode();
		for (int e = 0; e < elements.size(); e++)
		{
			StackedSeriesElement element = elements.get(e);
			if (element instanceof StackedColumnSeriesElement || element instanceof StackedBarSeriesElement)
			{
				drawBlocks(writer, e, element instanceof StackedBarSeriesElement);
			}
			else if (element instanceof StackedAreaSeriesElement)
			{
				drawArea(writer, e);
			}
			else
			{
				// Any element that isn't a column, bar or area element is taken to be a line
				// element; any other kind makes this cast throw ClassCastException.
				drawLine(writer, e, (StackedLineSeriesElement) element);
			}
		}
	}

	private void drawBlocks(PageWriter writer, int e, boolean horizontal)
	{
		StackedSeriesElement element = elements.get(e);
		writer.setFillColor(element.getColor());
		for (int i = 0; i < size(); i++)
		{
			float[] range = getStackRange(e, i);
			if (horizontal)
			{
				// Stacked blocks aren't split into slots. Each takes the middle half of its
				// category band, for example 20 points of a 40-point band, centred on the
				// category's position.
				float height = getYAxis().getPointsPerUnit() * 0.5f;
				float y = getYAxis().getPosition(categoryOf(i, getYAxis())) - height / 2;
				float x0 = getXAxis().getPosition(range[0]);
				float x1 = getXAxis().getPosition(range[1]);
				writer.write_re(Math.min(x0, x1), y, Math.abs(x1 - x0), height);
			}
			else
			{
				float width = getXAxis().getPointsPerUnit() * 0.5f;
				float x = getXAxis().getPosition(categoryOf(i, getXAxis())) - width / 2;
				float y0 = getYAxis().getPosition(range[0]);
				float y1 = getYAxis().getPosition(range[1]);
				writer.write_re(x, Math.min(y0, y1), width, Math.abs(y1 - y0));
			}
			writer.write_f();
		}
	}

	private void drawArea(PageWriter writer, int e)
	{
		int n = size();
		if (n == 0)
		{
			// With no categories there is no point to start the path from.
			return;
		}
		writer.setFillColor(elements.get(e).getColor());
		for (int i = 0; i < n; i++)
		{
			// The path runs forward along the upper ends, then back along the lower ends, so the
			// filled band lies between this element and the ones stacked below it.
			float x = getXAxis().getPosition(categoryOf(i, getXAxis()));
			float y = getYAxis().getPosition(getStackRange(e, i)[1]);
			if (i == 0)
			{
				writer.write_m_(x, y);
			}
			else
			{
				writer.write_l_(x, y);
			}
		}
		for (int i = n - 1; i >= 0; i--)
		{
			writer.write_l_(getXAxis().getPosition(categoryOf(i, getXAxis())), getYAxis().getPosition(getStackRange(e, i)[0]));
		}
		writer.write_h();
		writer.write_f();
	}

	private void drawLine(PageWriter writer, int e, StackedLineSeriesElement element)
	{
		int n = size();
		writer.setStrokeColor(element.getColor());
		writer.setLineWidth(element.getWidth());
		writer.setLineStyle(element.getLineStyle());
		for (int i = 0; i < n; i++)
		{
			float x = getXAxis().getPosition(categoryOf(i, getXAxis()));
			float y = getYAxis().getPosition(getStackRange(e, i)[1]);
			if (i == 0)
			{
				writer.write_m_(x, y);
			}
			else
			{
				writer.write_l_(x, y);
			}
		}
		writer.write_S();
		if (element.getMarker() != null)
		{
			// A marker without its own border takes the element's colour. This is set on the
			// marker object itself, so it stays for later draws.
			if (element.getMarker().getBorderColor() == null)
			{
				element.getMarker().setBorderColor(element.getColor());
			}
			for (int i = 0; i < n; i++)
			{
				element.getMarker().draw(writer, getXAxis().getPosition(categoryOf(i, getXAxis())), getYAxis().getPosition(getStackRange(e, i)[1]));
			}
		}
	}

	@Override
	protected Calendar dateAt(int index)
	{
		// A category's date comes from the first element that has one there; the result is null
		// when none does.
		for (StackedSeriesElement element : elements)
		{
			if (element.getDate(index) != null)
			{
				return element.getDate(index);
			}
		}
		return null;
	}
}
