package com.dravomex.dynamicpdf.pageelements.charting;

/** The data label of the points of an XY scatter series. */
public class XYScatterDataLabel extends XYDataLabel
{
	private boolean showXValue;
	private boolean showYValue;
	private boolean showSeries;

	/**
	 * The three flags are kept as given; nothing here requires any of them to be set.
	 */
	public XYScatterDataLabel(boolean showXValue, boolean showYValue, boolean showSeries)
	{
		this.showXValue = showXValue;
		this.showYValue = showYValue;
		this.showSeries = showSeries;
	}

	/** Takes the chart's font, size and colour where none is set. */
	public void attachChart(Chart chart)
	{
		applyChartDefaults(chart);
	}

	public boolean getShowXValue()
	{
		return showXValue;
	}

	public boolean getShowYValue()
	{
		return showYValue;
	}

	/** Gets whether the label shows the series name. */
	public boolean getSeries()
	{
		return showSeries;
	}
}
