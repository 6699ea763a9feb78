/*
 * Builds a chart from plot areas, header and footer titles and a legend that is created on first
 * use, and draws it in a set order. draw first prepares every plot area, which ranges the axes and
 * makes their labels. It then fills and places the legend at the right edge. When auto layout is
 * on and there is exactly one plot area, it fits that area inside the padding, the titles, the
 * axis label space and the legend. Preparing must come before this fitting, because the fitting
 * measures the axes' labels. Only then are the plot areas, titles and legend drawn.
 */
package com.dravomex.dynamicpdf.pageelements.charting;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.Grayscale;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.pageelements.TaggablePageElement;
import com.dravomex.dynamicpdf.pageelements.charting.series.PieSeries;
import com.dravomex.dynamicpdf.pageelements.charting.series.StackedSeries;

/**
 * A chart page element: plot areas with their series and axes, titles above and below, and a
 * legend at the right.
 */
public class Chart extends TaggablePageElement
{
	/**
	 * Position and size of the chart. y grows downward: the layout puts header titles below y and
	 * footer titles above y + height.
	 */
	private float x;
	private float y;
	private float width;
	private float height;
	private float angle;
	/**
	 * Chart-wide text defaults. Titles receive the chart through applyChartDefaults before they
	 * are measured or drawn.
	 */
	private Font font = Font.getHelvetica();
	private float fontSize = 10;
	private Color textColor = Grayscale.getBlack();
	/**
	 * There are no setters, so each padding stays 5 points.
	 */
	private float leftPadding = 5;
	private float rightPadding = 5;
	private float topPadding = 5;
	private float bottomPadding = 5;
	/**
	 * Used only when the chart has exactly one plot area; otherwise the plot areas keep their own
	 * bounds.
	 */
	private boolean autoLayout = true;
	private final PlotAreaList plotAreas = new PlotAreaList(this);
	private final TitleList headerTitles = new TitleList(this);
	private final TitleList footerTitles = new TitleList(this);
	/**
	 * Null until getLegend creates it.
	 */
	private Legend legend;

	public Chart(float x, float y, float width, float height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/** Gets the first plot area, made when the chart has none. */
	public PlotArea getPrimaryPlotArea()
	{
		return plotAreas.ensurePlotArea();
	}

	public PlotAreaList getPlotAreas()
	{
		return plotAreas;
	}

	public TitleList getHeaderTitles()
	{
		return headerTitles;
	}

	public TitleList getFooterTitles()
	{
		return footerTitles;
	}

	/** Gets the legend, which lists every series (or each element of a stacked or pie series). */
	public Legend getLegend()
	{
		if (legend == null)
		{
			legend = new Legend(this);
			// A new legend is laid out vertically by default.
			legend.setLayout(LayOut.VERTICAL);
		}
		return legend;
	}

	@Override
	public void draw(PageWriter writer)
	{
		super.draw(writer);
		// Computes the axes' ranges and labels, which the space measurements below depend on.
		// PlotArea.prepare runs only once, so the call inside PlotArea.draw does nothing
		// afterwards.
		for (int i = 0; i < plotAreas.size(); i++)
		{
			plotAreas.getPlotArea(i).prepare();
		}
		// The legend is laid out first so that its width can be kept free to the right of the plot
		// area.
		float legendWidth = layoutLegend();
		if (autoLayout && plotAreas.size() == 1)
		{
			PlotArea plotArea = plotAreas.getPlotArea(0);
			// Example: x 0, width 400, padding 5, y-axis labels 30 wide, no y-axis titles, legend
			// returning 65. left = 0 + 5 + 30 = 35 and right = 400 − 5 − 65 = 330.
			float left = x + leftPadding + (plotArea.getFirstYAxis() != null ? plotArea.getFirstYAxis().getSpaceLeft() + titlesHeight(plotArea.getFirstYAxis().getTitles()) : 0);
			float right = x + width - rightPadding - legendWidth - (plotArea.getFirstYAxis() != null ? plotArea.getFirstYAxis().getSpaceRight() : 0);
			float top = y + topPadding + headerTitles.getTotalHeight() + (plotArea.getFirstXAxis() != null ? plotArea.getFirstXAxis().getSpaceAbove() : 0);
			float bottom = y + height - bottomPadding - footerTitles.getTotalHeight()
					- (plotArea.getFirstXAxis() != null ? plotArea.getFirstXAxis().getSpaceBelow() + titlesHeight(plotArea.getFirstXAxis().getTitles()) : 0);
			// Extra room for the widest start and end padding over all plot areas.
			left += plotAreas.getMaxStartPadding();
			right -= plotAreas.getMaxEndPadding();
			// Width and height are the spans of the computed edges; in the example above the width
			// is 330 − 35 = 295.
			plotAreas.layout(left, new float[] { top }, new float[] { 0 }, right - left, bottom - top);
		}
		plotAreas.draw(writer);
		headerTitles.drawAll(writer, DataLabelAlign2.JUSTIFY);
		footerTitles.drawAll(writer, DataLabelAlign2.AUTO);
		// Drawn last, so it lies over the plot, and only when it is visible and has at least one
		// label.
		if (legend != null && legend.getVisible() && legend.getLegendLabelList().size() > 0)
		{
			legend.drawLegend(writer);
		}
	}

	private float titlesHeight(TitleList titles)
	{
		for (int i = 0; i < titles.size(); i++)
		{
			// Defaults are applied before measuring, so the height reflects the chart's font and
			// size.
			titles.getTitle(i).applyChartDefaults(this);
		}
		return titles.getTotalHeight();
	}

	/* Lists the series in the legend and places it at the right, centred; returns the room it takes. */
	private float layoutLegend()
	{
		// Also creates the legend, so it exists from here on.
		Legend legend = getLegend();
		if (!legend.getVisible())
		{
			return 0;
		}
		// Labels are gathered only when the list is empty. Labels added by hand are kept, and a
		// second draw does not add duplicates.
		if (legend.getLegendLabelList().size() == 0)
		{
			for (int p = 0; p < plotAreas.size(); p++)
			{
				PlotArea plotArea = plotAreas.getPlotArea(p);
				for (int i = 0; i < plotArea.getSeries().size(); i++)
				{
					PlotAreaElement element = plotArea.getSeries().get(i);
					// A stacked series adds one label per element, and so does a pie series; any
					// other series adds one label for itself.
					if (element instanceof StackedSeries)
					{
						StackedSeries stacked = (StackedSeries) element;
						for (int e = 0; e < stacked.getElementCount(); e++)
						{
							addLegendLabel(stacked.getElement(e));
						}
					}
					else if (element instanceof PieSeries)
					{
						PieSeries pie = (PieSeries) element;
						for (int e = 0; e < pie.size(); e++)
						{
							addLegendLabel(pie.getElement(e));
						}
					}
					else
					{
						addLegendLabel(element);
					}
				}
			}
		}
		if (legend.getLegendLabelList().size() == 0)
		{
			return 0;
		}
		float legendWidth = legend.getRequiredWidth();
		float legendHeight = legend.getRequiredHeight();
		legend.setWidth(legendWidth);
		legend.setHeight(legendHeight);
		// The legend sits against the right padding and is centred vertically. Example: y 0,
		// height 300, legend height 100 gives a legend y of 100.
		legend.setX(x + width - rightPadding - legendWidth);
		legend.setY(y + (height - legendHeight) / 2);
		// The extra 5 points leave a gap between the plot area and the legend.
		return legendWidth + 5;
	}

	private void addLegendLabel(PlotAreaElement element)
	{
		// A series with no name gets an empty label text.
		legend.getLegendLabelList().add(new LegendLabel(element, element.getName() == null ? "" : element.getName(), legend));
	}

	public float getX()
	{
		return x;
	}

	public void setX(float x)
	{
		this.x = x;
	}

	public float getY()
	{
		return y;
	}

	public void setY(float y)
	{
		this.y = y;
	}

	public float getWidth()
	{
		return width;
	}

	public void setWidth(float width)
	{
		this.width = width;
	}

	public float getHeight()
	{
		return height;
	}

	public void setHeight(float height)
	{
		this.height = height;
	}

	public float getAngle()
	{
		return angle;
	}

	public void setAngle(float angle)
	{
		this.angle = angle;
	}

	public Font getFont()
	{
		return font;
	}

	public void setFont(Font font)
	{
		this.font = font;
	}

	public float getFontSize()
	{
		return fontSize;
	}

	public void setFontSize(float fontSize)
	{
		this.fontSize = fontSize;
	}

	public Color getTextColor()
	{
		return textColor;
	}

	public void setTextColor(Color textColor)
	{
		this.textColor = textColor;
	}

	public boolean getAutoLayout()
	{
		return autoLayout;
	}

	public void setAutoLayout(boolean autoLayout)
	{
		this.autoLayout = autoLayout;
	}

	public float getLeftPadding()
	{
		return leftPadding;
	}

	public float getRightPadding()
	{
		return rightPadding;
	}

	public float getTopPadding()
	{
		return topPadding;
	}

	public float getBottomPadding()
	{
		return bottomPadding;
	}
}
