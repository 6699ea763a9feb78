/*
 * Holds the series of one chart area and the axes they are drawn against. prepare runs once: it
 * gives each XY series an x and a y axis, reusing an axis of the same class when one exists, and
 * registers those axes here. It then widens every axis to its series and computes the axis labels
 * and layout. Chart calls prepare before it sets this area's bounds, and draw calls it again as a
 * no-op. The bounds are what the axes use to turn values into coordinates.
 */
package com.dravomex.dynamicpdf.pageelements.charting;

import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.pageelements.charting.axes.IndexedXAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.IndexedYAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.XAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.XAxisList;
import com.dravomex.dynamicpdf.pageelements.charting.axes.YAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.YAxisList;
import com.dravomex.dynamicpdf.pageelements.charting.series.PieSeries;
import com.dravomex.dynamicpdf.pageelements.charting.series.SeriesList;
import com.dravomex.dynamicpdf.pageelements.charting.series.XYSeries;

/** The area of a chart in which series are drawn against their axes. */
public class PlotArea
{
	private float x;
	private float y;
	private float width;
	private float height;
	/**
	 * Set through setChart; used to apply chart text defaults to axis titles and by the axes when
	 * they create their title lists.
	 */
	private Chart chart;
	private final SeriesList series = new SeriesList(this);
	private final XAxisList xAxes = new XAxisList();
	private final YAxisList yAxes = new YAxisList();
	private boolean clipToPlotArea = true;
	/**
	 * Once true, later prepare calls return at once, so series or axes added afterwards are not
	 * ranged.
	 */
	private boolean prepared;

	public PlotArea(float x, float y, float width, float height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/** Gives each XY series its axes (one axis a kind, shared) and computes the axes' ranges and labels. */
	void prepare()
	{
		if (prepared)
		{
			return;
		}
		prepared = true;
		for (int i = 0; i < series.size(); i++)
		{
			if (series.get(i) instanceof XYSeries)
			{
				XYSeries s = (XYSeries) series.get(i);
				// Only series without an axis get one; axes set by hand are kept.
				if (s.getXAxis() == null)
				{
					s.setXAxis(sharedXAxis(s));
				}
				if (s.getYAxis() == null)
				{
					s.setYAxis(sharedYAxis(s));
				}
				// Runs inside the loop, so a later series already finds this axis in the list and
				// shares it.
				attach(s.getXAxis(), s.getYAxis());
			}
		}
		for (int a = 0; a < xAxes.size(); a++)
		{
			// All x axes are ranged before the y axes. Indexed axes take the series' positions;
			// other axes take their values.
			loadAxis(xAxes.get(a), xAxes.get(a) instanceof IndexedXAxis);
		}
		for (int a = 0; a < yAxes.size(); a++)
		{
			loadAxis(yAxes.get(a), yAxes.get(a) instanceof IndexedYAxis);
		}
	}

	private XAxis sharedXAxis(XYSeries s)
	{
		// A fresh axis is always created, but it is returned only when no registered axis has
		// exactly the same class. Example: two series that each create the same axis type share
		// the axis registered for the first. Subclasses do not match.
		XAxis axis = s.createXAxis();
		for (int a = 0; a < xAxes.size(); a++)
		{
			if (xAxes.get(a).getClass() == axis.getClass())
			{
				return xAxes.get(a);
			}
		}
		return axis;
	}

	private YAxis sharedYAxis(XYSeries s)
	{
		YAxis axis = s.createYAxis();
		for (int a = 0; a < yAxes.size(); a++)
		{
			if (yAxes.get(a).getClass() == axis.getClass())
			{
				return yAxes.get(a);
			}
		}
		return axis;
	}

	private void attach(XAxis xAxis, YAxis yAxis)
	{
		// Compares the plot area by identity, so an axis is added to the list only once.
		if (xAxis.getPlotArea() != this)
		{
			xAxis.setPlotArea(this);
			xAxes.add(xAxis);
		}
		if (yAxis.getPlotArea() != this)
		{
			yAxis.setPlotArea(this);
			yAxes.add(yAxis);
		}
	}

	/* Widens the axis to each of its series that has values, its positions for a category axis, else its values; then lays it out. */
	private void loadAxis(Axis axis, boolean positions)
	{
		for (int i = 0; i < series.size(); i++)
		{
			if (series.get(i) instanceof XYSeries)
			{
				XYSeries s = (XYSeries) series.get(i);
				// Only series that use this axis and hold at least one value affect its range; an
				// empty series leaves it as it is.
				if ((s.getXAxis() == axis || s.getYAxis() == axis) && s.size() > 0)
				{
					if (positions)
					{
						// The series' minimum and maximum are computed before loadSeries reads
						// them.
						s.calculateMinPosition();
						s.calculateMaxPosition();
					}
					else
					{
						s.calculateMinValue();
						s.calculateMaxValue();
					}
					axis.loadSeries(s);
				}
			}
		}
		// Labels are initialised before prepareLayout, which for the shown axes runs
		// calculateRange.
		axis.initLabels();
		axis.prepareLayout();
	}

	/** Draws the series, then the axes and their titles. */
	void draw(PageWriter writer)
	{
		prepare();
		// Series are drawn first so that the axes and titles lie on top. Series that are neither
		// XY nor pie are not drawn here.
		for (int i = 0; i < series.size(); i++)
		{
			if (series.get(i) instanceof XYSeries)
			{
				((XYSeries) series.get(i)).draw(writer);
			}
			else if (series.get(i) instanceof PieSeries)
			{
				((PieSeries) series.get(i)).draw(writer);
			}
		}
		for (int a = 0; a < xAxes.size(); a++)
		{
			XAxis axis = xAxes.get(a);
			axis.draw(writer);
			// Defaults are applied just before the titles are drawn, so they follow the chart's
			// current text settings.
			applyTitleDefaults(axis.getTitles());
			axis.getTitles().drawForXAxis(writer, this, axis);
		}
		for (int a = 0; a < yAxes.size(); a++)
		{
			YAxis axis = yAxes.get(a);
			axis.draw(writer);
			applyTitleDefaults(axis.getTitles());
			axis.getTitles().drawForYAxis(writer, this, axis);
		}
	}

	private void applyTitleDefaults(TitleList titles)
	{
		for (int i = 0; i < titles.size(); i++)
		{
			titles.getTitle(i).applyChartDefaults(chart);
		}
	}

	/** Gets the first x axis, or null. */
	public XAxis getFirstXAxis()
	{
		// Chart's layout and the floating anchors of the axes use only this first axis.
		return xAxes.size() > 0 ? xAxes.get(0) : null;
	}

	/** Gets the first y axis, or null. */
	public YAxis getFirstYAxis()
	{
		return yAxes.size() > 0 ? yAxes.get(0) : null;
	}

	public SeriesList getSeries()
	{
		return series;
	}

	public XAxisList getXAxes()
	{
		return xAxes;
	}

	public YAxisList getYAxes()
	{
		return yAxes;
	}

	public Chart getChart()
	{
		return chart;
	}

	void setChart(Chart chart)
	{
		this.chart = chart;
	}

	public boolean getClipToPlotArea()
	{
		return clipToPlotArea;
	}

	public void setClipToPlotArea(boolean clipToPlotArea)
	{
		this.clipToPlotArea = clipToPlotArea;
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
}
