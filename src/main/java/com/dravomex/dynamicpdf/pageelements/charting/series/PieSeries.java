/*
 * Draws a pie centred in its plot area, with each slice sized by the absolute value of its
 * element, so -3 and 3 take equal room. draw sums those values, fills and then outlines each slice
 * in turn, and finally places an optional label at each slice's middle angle. The plot area must
 * be set before draw, as SeriesList.add does. Elements must come in through add so that they know
 * their owner for border width and colour.
 */
package com.dravomex.dynamicpdf.pageelements.charting.series;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.pageelements.charting.PlotArea;
import com.dravomex.dynamicpdf.pageelements.charting.PlotAreaElement;
import com.dravomex.dynamicpdf.pageelements.charting.ScalarDataLabel;

import java.text.DecimalFormat;
import java.util.ArrayList;

/** A pie: its elements are slices in proportion to their values, drawn clockwise from the top. */
public class PieSeries extends PlotAreaElement
{
	/**
	 * List order is drawing order, clockwise from the top.
	 */
	private final ArrayList<PieSeriesElement> elements = new ArrayList<PieSeriesElement>();
	private PlotArea plotArea;
	private Color borderColor;
	/**
	 * Zero or less skips the slice outlines.
	 */
	private float borderWidth = 1;
	/**
	 * Null means no labels.
	 */
	private ScalarDataLabel dataLabel;

	public PieSeries(String name)
	{
		// The pie has no colour of its own; each slice carries its own fill colour.
		super(name, null);
	}

	public void add(PieSeriesElement element)
	{
		elements.add(element);
		element.setOwner(this);
	}

	public PieSeriesElement getElement(int index)
	{
		return elements.get(index);
	}

	public int size()
	{
		return elements.size();
	}

	/** Draws the slices, their borders and data labels. */
	public void draw(PageWriter writer)
	{
		// Every angle below is a share of this sum of absolute values.
		float total = 0;
		for (PieSeriesElement element : elements)
		{
			total += Math.abs(element.getValue());
		}
		// Empty or all-zero pies draw nothing, which also avoids dividing by zero in the sweeps.
		if (total == 0)
		{
			return;
		}
		// For example, a 200 by 120 plot area gives radius 60, centred 100 across and 60 down.
		float radius = Math.min(plotArea.getWidth(), plotArea.getHeight()) / 2f;
		float cx = plotArea.getX() + plotArea.getWidth() / 2f;
		float cy = plotArea.getY() + plotArea.getHeight() / 2f;
		double start = 0;
		writer.setGraphicsMode();
		for (PieSeriesElement element : elements)
		{
			// For example, values 1, 1 and 2 give a total of 4 and sweeps of 90, 90 and 180
			// degrees.
			double sweep = 360.0 * Math.abs(element.getValue()) / total;
			writer.setFillColor(element.getColor());
			// The slice path is built twice, because PDF painting ends the current path; the first
			// copy is filled and the second is stroked.
			slice(writer, cx, cy, radius, start, sweep);
			writer.write_f();
			if (borderWidth > 0)
			{
				// Fills in a missing border colour from the pie, or white, and stores it on the
				// slice.
				plotArea.getSeries().applyBorderColor(element);
				writer.setLineWidth(borderWidth);
				writer.setStrokeColor(element.getBorderColor());
				slice(writer, cx, cy, radius, start, sweep);
				writer.write_S();
			}
			// The next slice starts where this one ends.
			start += sweep;
		}
		if (dataLabel != null)
		{
			dataLabel.applyChartDefaults(plotArea.getChart());
			start = 0;
			for (PieSeriesElement element : elements)
			{
				double sweep = 360.0 * Math.abs(element.getValue()) / total;
				// For example, start 90 and sweep 90 put the label at 135 degrees.
				double middle = Math.toRadians(start + sweep / 2);
				// Labels sit at 65 % of the radius and use slice's convention of 0 at the top,
				// with angles turning clockwise.
				float lx = cx + (float) Math.sin(middle) * radius * 0.65f;
				float ly = cy - (float) Math.cos(middle) * radius * 0.65f;
				String text = labelText(element, total);
				char[] chars = text.toCharArray();
				// The measured width plus one is used both to centre the label and as its wrap
				// width.
				float width = dataLabel.getFont().getTextWidth(chars, dataLabel.getFontSize()) + 1;
				dataLabel.draw(writer, lx - width / 2, ly - dataLabel.getFontSize() / 2, text,
						dataLabel.getFont().getTextLines(chars, width, dataLabel.getFontSize()));
				start += sweep;
			}
		}
	}

	/* The label's parts that it shows, joined by its separator. */
	String labelText(PieSeriesElement element, float total)
	{
		// Each part is preceded by the separator only after an earlier part was written; for
		// example, value 3 of total 12 with value and percentage shown gives prefix + "3" +
		// separator + "25%" + suffix.
		StringBuilder text = new StringBuilder(dataLabel.getPrefix());
		String separator = "";
		if (dataLabel.getShowElement())
		{
			text.append(element.getName());
			separator = dataLabel.getSeperator();
		}
		if (dataLabel.getShowValue())
		{
			// The value keeps its sign here, while the percentage below uses the absolute value.
			text.append(separator).append(new DecimalFormat("0.##").format(element.getValue()));
			separator = dataLabel.getSeperator();
		}
		if (dataLabel.getShowPercentage())
		{
			// One decimal at most: 1 of a total of 3 gives "33.3%".
			text.append(separator).append(new DecimalFormat("0.#").format(Math.abs(element.getValue()) * 100 / total)).append('%');
		}
		return text.append(dataLabel.getSuffix()).toString();
	}

	/* Outlines a slice from angle start (clockwise from the top), in arcs of at most 90 degrees. */
	private static void slice(PageWriter writer, float cx, float cy, float r, double start, double sweep)
	{
		// The path runs from the centre to the arc's start, along the arc, and closes back to the
		// centre.
		writer.write_m_(cx, cy);
		writer.write_l_(cx + (float) (r * Math.sin(Math.toRadians(start))), cy - (float) (r * Math.cos(Math.toRadians(start))));
		// For example, a sweep of 180 gives 2 arcs of 90 degrees, and a sweep of 100 gives 2 arcs
		// of 50 degrees.
		int parts = (int) Math.ceil(sweep / 90.0);
		// The guard stops a zero sweep from dividing by zero; that sweep draws no curve at all.
		double step = sweep / Math.max(parts, 1);
		for (int i = 0; i < parts; i++)
		{
			double a0 = Math.toRadians(start + i * step);
			double a1 = Math.toRadians(start + (i + 1) * step);
			// This is the cubic Bézier control distance for a circular arc, 4/3·tan(θ/4), about
			// 0.5523 for 90 degrees.
			double k = 4.0 / 3.0 * Math.tan((a1 - a0) / 4);
			float x0 = (float) Math.sin(a0), y0 = (float) -Math.cos(a0);
			float x1 = (float) Math.sin(a1), y1 = (float) -Math.cos(a1);
			// The control points lie on the tangents at each end; the tangent at angle a is (cos
			// a, sin a), which is (-y, x) in these unit coordinates.
			writer.write_c(cx + r * (x0 - (float) k * y0), cy + r * (y0 + (float) k * x0),
					cx + r * (x1 + (float) k * y1), cy + r * (y1 - (float) k * x1),
					cx + r * x1, cy + r * y1);
		}
		writer.write_h();
	}

	public PlotArea getPlotArea()
	{
		return plotArea;
	}

	public void setPlotArea(PlotArea plotArea)
	{
		this.plotArea = plotArea;
	}

	public Color getBorderColor()
	{
		return borderColor;
	}

	/**
	 * This colour is the fallback for slices that have no border colour; when both are null, white
	 * is used.
	 */
	public void setBorderColor(Color borderColor)
	{
		this.borderColor = borderColor;
	}

	public float getBorderWidth()
	{
		return borderWidth;
	}

	public void setBorderWidth(float borderWidth)
	{
		this.borderWidth = borderWidth;
	}

	public ScalarDataLabel getDataLabel()
	{
		return dataLabel;
	}

	public void setDataLabel(ScalarDataLabel dataLabel)
	{
		this.dataLabel = dataLabel;
	}
}
