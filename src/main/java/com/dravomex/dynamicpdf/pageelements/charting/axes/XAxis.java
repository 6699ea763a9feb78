/*
 * Base of the horizontal axes of a plot area. The Axis hooks loadSeries and prepareLayout are
 * routed to the subclasses' includeSeries and calculateRange, which PlotArea calls once for each
 * series and then once to finish. Values are mapped to x coordinates across the plot area's width,
 * with category axes centring each value in a slot one unit wide. The label height measured here
 * is what Chart reserves above or below the plot area. draw strokes the line, ticks and labels at
 * the anchor y.
 */
package com.dravomex.dynamicpdf.pageelements.charting.axes;

import com.dravomex.dynamicpdf.TextAlign;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.pageelements.charting.Axis;
import com.dravomex.dynamicpdf.pageelements.charting.PlotArea;
import com.dravomex.dynamicpdf.pageelements.charting.TitleList;
import com.dravomex.dynamicpdf.pageelements.charting.series.XYSeries;

/** Base class of the horizontal axes of a plot area. */
public abstract class XAxis extends Axis
{
	/** Guard flag read by the date/time helper; it stays false. */
	public static boolean flowFlag = false;

	/**
	 * TOP reserves space above the plot. BOTTOM and FLOATING both reserve it below, although
	 * FLOATING draws the line at the first y axis's position for this axis's offset.
	 */
	private XAxisAnchorType anchorType = XAxisAnchorType.BOTTOM;
	private XAxisTitlePosition titlePosition = XAxisTitlePosition.AUTOMATIC;
	private TitleList titles;

	protected XAxis(float offset)
	{
		super(offset);
	}

	/** Widens the axis' range to the series' values. */
	public abstract void includeSeries(XYSeries series);

	/** Computes the axis' range, interval and labels. */
	public abstract void calculateRange();

	@Override
	public void loadSeries(XYSeries series)
	{
		includeSeries(series);
	}

	@Override
	public void prepareLayout()
	{
		calculateRange();
	}

	/** Widens the axis' range to a value. */
	public void update(float value)
	{
		// Only ever widens the range; it never narrows it.
		if (value < minimum)
		{
			minimum = value;
		}
		if (value > maximum)
		{
			maximum = value;
		}
	}

	/** Styles labels that were set by hand. */
	public void layoutLabels()
	{
		initLabels();
	}

	/** Takes the labels made from the range. */
	public void applyLabels(AxisLabelList list)
	{
		setLabels(list);
	}

	/** Gets the height that the labels take below (or above) the axis. */
	public float calculateSize()
	{
		if (labels == null || !labels.isVisible() || !isVisible() || labels.size() == 0)
		{
			return 0;
		}
		float height = 0;
		for (int i = 0; i < labels.size(); i++)
		{
			AxisLabel label = labels.getLabel(i);
			// Measured with an almost unbounded width so that the label does not wrap; the tallest
			// label counts.
			float h = label.getFont().getTextLines(label.getText().toCharArray(), Float.MAX_VALUE / 4, label.getFontSize()).getTextHeight();
			if (h > height)
			{
				height = h;
			}
		}
		// The 3 matches the tick length in draw. Example: tallest label 12, label offset 2, gives
		// 17.
		return height + getLabelOffset() + 3;
	}

	/** Gets the space the axis takes below the plot area. */
	public float getSpaceBelow()
	{
		return anchorType == XAxisAnchorType.TOP ? 0 : calculateSize();
	}

	/** Gets the space the axis takes above the plot area. */
	public float getSpaceAbove()
	{
		return anchorType == XAxisAnchorType.TOP ? calculateSize() : 0;
	}

	/** Gets the height of the axis' labels. */
	public float getLabelsHeight()
	{
		return calculateSize();
	}

	/** Gets the points per unit of the axis. */
	public float getPointsPerUnit()
	{
		// Category axes add 1 so that every category gets a full slot. Example: categories 0 to 4
		// on a 500-point width give a span of 5, which is 100 points per unit.
		float span = maximum - minimum + (isCategoryAxis() ? 1 : 0);
		// A span of zero or less yields 0, so every value maps to the plot area's left edge and
		// nothing is divided by zero.
		return span <= 0 ? 0 : getPlotArea().getWidth() / span;
	}

	/** Gets the divisor of an offset given in units of the axis. */
	public float getOffsetDivisor()
	{
		return 1;
	}

	/** Gets the shift of the axis' first value to zero. */
	public float getZeroShift()
	{
		return -minimum;
	}

	/** Gets the shift of a category to its centre. */
	public float getCategoryShift()
	{
		return isCategoryAxis() ? 0.5f : 0;
	}

	boolean isCategoryAxis()
	{
		// Date axes count as category axes, so dates are centred in their slots as indexed values
		// are.
		return this instanceof IndexedXAxis || this instanceof DateTimeXAxis;
	}

	/** Gets the x coordinate of a value of the axis. */
	public float getPosition(float value)
	{
		// Example: categories 0 to 4, 100 points per unit, value 2 gives the plot x + (2 − 0 +
		// 0.5) × 100, which is the plot x + 250, the centre of the third slot.
		return getPlotArea().getX() + (value + getZeroShift() + getCategoryShift()) * getPointsPerUnit();
	}

	/** Gets the y coordinate of the axis line. */
	public float getAnchorY()
	{
		PlotArea plotArea = getPlotArea();
		if (anchorType == XAxisAnchorType.TOP)
		{
			return plotArea.getY();
		}
		if (anchorType == XAxisAnchorType.FLOATING && plotArea.getFirstYAxis() != null)
		{
			// Without a y axis, a floating axis falls back to the bottom edge.
			return plotArea.getFirstYAxis().getPosition(getOffset());
		}
		// The bottom edge, since y grows downward.
		return plotArea.getY() + plotArea.getHeight();
	}

	/** Draws the axis line, its ticks and labels. */
	public void draw(PageWriter writer)
	{
		if (!isVisible())
		{
			return;
		}
		PlotArea plotArea = getPlotArea();
		float y = getAnchorY();
		// Ticks and labels go down from the line when it is below the plot, and up when it is at
		// the top.
		boolean below = anchorType != XAxisAnchorType.TOP;
		writer.setGraphicsMode();
		writer.setStrokeColor(getLineColor());
		writer.setLineWidth(getLineWidth());
		writer.setLineStyle(getLineStyle());
		writer.write_m_(plotArea.getX(), y);
		writer.write_l_(plotArea.getX() + plotArea.getWidth(), y);
		writer.write_S();
		if (labels == null || !labels.isVisible())
		{
			return;
		}
		for (int i = 0; i < labels.size(); i++)
		{
			AxisLabel label = labels.getLabel(i);
			float x = getPosition(label.getPlotValue());
			writer.setGraphicsMode();
			writer.write_m_(x, y);
			writer.write_l_(x, below ? y + 3 : y - 3);
			writer.write_S();
			char[] text = label.getText().toCharArray();
			// The text box is one point wider than the measured text and is centred on the tick
			// through x − width / 2.
			float width = label.getFont().getTextWidth(text, label.getFontSize()) + 1;
			float height = label.getFont().getTextLines(text, width, label.getFontSize()).getTextHeight();
			// Below the line: the tick's 3 points plus the label offset. Above it: the same amount
			// plus the text's height, so the text ends above the tick.
			float top = below ? y + 3 + getLabelOffset() : y - 3 - getLabelOffset() - height;
			label.getFont().getTextLines(text, width, label.getFontSize())
					.draw(writer, x - width / 2, top, TextAlign.CENTER, label.getTextColor(), false, false);
		}
	}

	public XAxisAnchorType getAnchorType()
	{
		return anchorType;
	}

	public void setAnchorType(XAxisAnchorType anchorType)
	{
		this.anchorType = anchorType;
	}

	public XAxisTitlePosition getTitlePosition()
	{
		return titlePosition;
	}

	public void setTitlePosition(XAxisTitlePosition titlePosition)
	{
		this.titlePosition = titlePosition;
	}

	/** Gets the titles of the axis. */
	public TitleList getTitles()
	{
		if (titles == null)
		{
			// Created on first call with the chart of the plot area at that time, or with null
			// when the axis is not attached yet.
			titles = new TitleList(getPlotArea() != null ? getPlotArea().getChart() : null);
		}
		return titles;
	}
}
