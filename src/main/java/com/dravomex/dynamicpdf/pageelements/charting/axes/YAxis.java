/*
 * Base of the vertical axes of a plot area. The Axis hooks loadSeries and prepareLayout are routed
 * to the subclasses' includeSeries and calculateRange, which PlotArea calls once for each series
 * and then once to finish. Values are mapped to y coordinates with larger values placed higher,
 * because page y grows downward. The widest label decides the space that Chart reserves left or
 * right of the plot area. draw strokes the line, ticks and labels at the anchor x.
 */
package com.dravomex.dynamicpdf.pageelements.charting.axes;

import com.dravomex.dynamicpdf.TextAlign;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.pageelements.charting.Axis;
import com.dravomex.dynamicpdf.pageelements.charting.PlotArea;
import com.dravomex.dynamicpdf.pageelements.charting.TitleList;
import com.dravomex.dynamicpdf.pageelements.charting.series.XYSeries;

/** Base class of the vertical axes of a plot area. */
public abstract class YAxis extends Axis
{
	/**
	 * RIGHT reserves space to the right of the plot. LEFT and FLOATING both reserve it on the
	 * left, although FLOATING draws the line at the first x axis's position for this axis's
	 * offset.
	 */
	private YAxisAnchorType anchorType = YAxisAnchorType.LEFT;
	private YAxisTitlePosition titlePosition = YAxisTitlePosition.AUTOMATIC;
	private TitleList titles;

	protected YAxis(float offset)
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

	/** Gets the width that the labels take beside the axis. */
	public float calculateSize()
	{
		if (labels == null || !labels.isVisible() || !isVisible() || labels.size() == 0)
		{
			return 0;
		}
		float width = 0;
		for (int i = 0; i < labels.size(); i++)
		{
			AxisLabel label = labels.getLabel(i);
			// Single-line width of the label; the widest one counts.
			float w = label.getFont().getTextWidth(label.getText().toCharArray(), label.getFontSize());
			if (w > width)
			{
				width = w;
			}
		}
		// The 4 covers the 3-point tick and the 1-point gap used in draw. Example: widest label
		// 30, label offset 2, gives 36.
		return width + getLabelOffset() + 4;
	}

	/** Gets the space the axis takes right of the plot area. */
	public float getSpaceRight()
	{
		return anchorType == YAxisAnchorType.RIGHT ? calculateSize() : 0;
	}

	/** Gets the space the axis takes left of the plot area. */
	public float getSpaceLeft()
	{
		return anchorType == YAxisAnchorType.RIGHT ? 0 : calculateSize();
	}

	/** Gets the width of the axis' labels. */
	public float getLabelsWidth()
	{
		return calculateSize();
	}

	/** Gets the points per unit of the axis. */
	public float getPointsPerUnit()
	{
		// Category axes add 1 so that each category gets a slot of full height; a span of zero or
		// less yields 0 instead of a division.
		float span = maximum - minimum + (isCategoryAxis() ? 1 : 0);
		return span <= 0 ? 0 : getPlotArea().getHeight() / span;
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
		return this instanceof IndexedYAxis || this instanceof DateTimeYAxis;
	}

	/** Gets the y coordinate of a value of the axis. */
	public float getPosition(float value)
	{
		// Measured up from the bottom edge. Example: plot y 50, height 200, range 0 to 100 gives 2
		// points per unit, so value 25 maps to 50 + 200 − 50 = 200.
		return getPlotArea().getY() + getPlotArea().getHeight() - (value + getZeroShift() + getCategoryShift()) * getPointsPerUnit();
	}

	/** Gets the x coordinate of the axis line. */
	public float getAnchorX()
	{
		PlotArea plotArea = getPlotArea();
		if (anchorType == YAxisAnchorType.RIGHT)
		{
			return plotArea.getX() + plotArea.getWidth();
		}
		if (anchorType == YAxisAnchorType.FLOATING && plotArea.getFirstXAxis() != null)
		{
			// Without an x axis, a floating axis falls back to the left edge.
			return plotArea.getFirstXAxis().getPosition(getOffset());
		}
		return plotArea.getX();
	}

	/** Draws the axis line, its ticks and labels. */
	public void draw(PageWriter writer)
	{
		if (!isVisible())
		{
			return;
		}
		PlotArea plotArea = getPlotArea();
		float x = getAnchorX();
		// Ticks and labels go left of the line unless the axis is anchored right.
		boolean left = anchorType != YAxisAnchorType.RIGHT;
		writer.setGraphicsMode();
		writer.setStrokeColor(getLineColor());
		writer.setLineWidth(getLineWidth());
		writer.setLineStyle(getLineStyle());
		writer.write_m_(x, plotArea.getY());
		writer.write_l_(x, plotArea.getY() + plotArea.getHeight());
		writer.write_S();
		if (labels == null || !labels.isVisible())
		{
			return;
		}
		for (int i = 0; i < labels.size(); i++)
		{
			AxisLabel label = labels.getLabel(i);
			float y = getPosition(label.getPlotValue());
			writer.setGraphicsMode();
			writer.write_m_(x, y);
			writer.write_l_(left ? x - 3 : x + 3, y);
			writer.write_S();
			char[] text = label.getText().toCharArray();
			float width = label.getFont().getTextWidth(text, label.getFontSize()) + 1;
			float height = label.getFont().getTextLines(text, width, label.getFontSize()).getTextHeight();
			// On the left the text box ends 4 points plus the label offset before the line; on the
			// right it starts that far after it.
			float textX = left ? x - 4 - getLabelOffset() - width : x + 4 + getLabelOffset();
			label.getFont().getTextLines(text, width, label.getFontSize())
					.draw(writer, textX, y - height / 2, left ? TextAlign.RIGHT : TextAlign.LEFT, label.getTextColor(), false, false);
		}
	}

	public YAxisAnchorType getAnchorType()
	{
		return anchorType;
	}

	public void setAnchorType(YAxisAnchorType anchorType)
	{
		this.anchorType = anchorType;
	}

	public YAxisTitlePosition getTitlePosition()
	{
		return titlePosition;
	}

	public void setTitlePosition(YAxisTitlePosition titlePosition)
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
