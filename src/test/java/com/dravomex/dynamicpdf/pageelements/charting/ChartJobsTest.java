/*
 * Puts one chart per test on an A4 portrait page with 36-point margins, draws the document and
 * reads it back with PDFBox. The draw helper keeps two views of the first page: its text, with
 * whitespace runs collapsed to single spaces, and the names of its content-stream operators in
 * order. Tests then check that titles, legend entries and data labels appear as text, and that the
 * expected path operators occur: m and l build paths, S strokes, f fills, re adds rectangles, c
 * adds curves and h closes a path. The date/time test walks the operator stream itself, keeping
 * operands, to measure x positions.
 */
package com.dravomex.dynamicpdf.pageelements.charting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravomex.dynamicpdf.Document;
import com.dravomex.dynamicpdf.Page;
import com.dravomex.dynamicpdf.PageOrientation;
import com.dravomex.dynamicpdf.PageSize;
import com.dravomex.dynamicpdf.RgbColor;
import com.dravomex.dynamicpdf.pageelements.charting.axes.DateTimeXAxis;
import com.dravomex.dynamicpdf.pageelements.charting.series.AreaSeries;
import com.dravomex.dynamicpdf.pageelements.charting.series.BarSeries;
import com.dravomex.dynamicpdf.pageelements.charting.series.ColumnSeries;
import com.dravomex.dynamicpdf.pageelements.charting.series.LineSeries;
import com.dravomex.dynamicpdf.pageelements.charting.series.PieSeries;
import com.dravomex.dynamicpdf.pageelements.charting.series.PieSeriesElement;
import com.dravomex.dynamicpdf.pageelements.charting.series.Stacked100PercentAreaSeriesElement;
import com.dravomex.dynamicpdf.pageelements.charting.series.StackedColumnSeriesElement;
import com.dravomex.dynamicpdf.pageelements.charting.series.StackedSeries;
import com.dravomex.dynamicpdf.pageelements.charting.series.XYScatterSeries;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

/** Each series family drawn in a chart on a page, read back from the document. */
public class ChartJobsTest
{
	/** The page's text (the small watermark of an unlicensed document among it) and its operators. */
	private static final class Drawn
	{
		/**
		 * Collapsing whitespace lets a check such as "Jan 1 Jan 2" match no matter how the
		 * stripper broke lines.
		 */
		String text;
		/**
		 * Only operator names are kept; their operands are dropped.
		 */
		List<String> ops = new ArrayList<String>();
	}

	private static Drawn draw(Chart chart) throws Exception
	{
		Document document = new Document();
		Page page = new Page(PageSize.A4, PageOrientation.PORTRAIT, 36);
		page.getElements().add(chart);
		document.getPages().add(page);
		Drawn drawn = new Drawn();
		// try-with-resources closes the PDDocument even when parsing or an assertion fails.
		try (PDDocument pdf = Loader.loadPDF(document.draw()))
		{
			drawn.text = new PDFTextStripper().getText(pdf).replaceAll("\\s+", " ");
			// The parser returns operands and operators as one flat token list; only the operators
			// are recorded.
			for (Object token : new PDFStreamParser(pdf.getPage(0)).parse())
			{
				if (token instanceof Operator)
				{
					drawn.ops.add(((Operator) token).getName());
				}
			}
		}
		return drawn;
	}

	private static void assertHas(Drawn drawn, String... parts)
	{
		for (String part : parts)
		{
			// Each part only has to appear somewhere in the page text; the failure message
			// includes the whole text.
			assertTrue(part + " in " + drawn.text, drawn.text.contains(part));
		}
	}

	@Test
	public void lineSeriesDrawsItsPathTitleLegendAndValueLabels() throws Exception
	{
		Chart chart = new Chart(0, 0, 400, 300);
		chart.getHeaderTitles().add(new Title("Monthly sales"));
		LineSeries line = new LineSeries("Sales", RgbColor.getRed());
		line.add(3.25f);
		line.add(7.75f);
		line.add(5.5f);
		line.setMarker(new Marker(3));
		line.setValueLabel(new ScalarDataLabel(true));
		chart.getPrimaryPlotArea().getSeries().add(line);
		Drawn drawn = draw(chart);
		// Value labels are expected exactly as the values were given: "5.5", not padded to two
		// decimals.
		assertHas(drawn, "Monthly sales", "Sales", "3.25", "7.75", "5.5");
		// m, l and S draw the stroked line; BT and Tj come from the titles, legend and labels.
		assertTrue(drawn.ops.toString(), drawn.ops.containsAll(List.of("m", "l", "S", "BT", "Tj")));
	}

	/** Days 1, 2, 10 and 11 on a date/time x axis: the line's points stand a day, eight days and a day apart. */
	@Test
	public void lineOnADateTimeXAxisPlacesItsPointsByDate() throws Exception
	{
		Chart chart = new Chart(0, 0, 400, 300);
		LineSeries line = new LineSeries("Visits", RgbColor.getRed());
		for (int day : new int[] { 1, 2, 10, 11 })
		{
			// Each value equals its day number. GregorianCalendar months are zero-based, so 0 is
			// January.
			line.add(day, new GregorianCalendar(2024, 0, day));
		}
		line.setXAxis(new DateTimeXAxis());
		chart.getPrimaryPlotArea().getSeries().add(line);
		Document document = new Document();
		Page page = new Page(PageSize.A4, PageOrientation.PORTRAIT, 36);
		page.getElements().add(chart);
		document.getPages().add(page);
		List<Float> xs = new ArrayList<Float>();
		try (PDDocument pdf = Loader.loadPDF(document.draw()))
		{
			// the line's path is the first after its red stroke colour (the legend's comes later): x of its m and l
			List<Object> operands = new ArrayList<Object>();
			// Set by the first RG with operands 1 0 0 (a pure red stroke colour). Because of the
			// |= it stays set, so later colour changes do not turn it off.
			boolean red = false;
			for (Object token : new PDFStreamParser(pdf.getPage(0)).parse())
			{
				if (!(token instanceof Operator))
				{
					// Operands come before their operator, so they are collected until the
					// operator arrives and cleared after it.
					operands.add(token);
					continue;
				}
				String name = ((Operator) token).getName();
				// The comparison relies on the operands being parsed as integers; a red written as
				// 1.0 would not match.
				red |= name.equals("RG") && operands.toString().equals("[COSInt{1}, COSInt{0}, COSInt{0}]");
				if (red && (name.equals("m") || name.equals("l")))
				{
					// The first operand of m or l is the point's x coordinate.
					xs.add(((COSNumber) operands.get(0)).floatValue());
				}
				if (red && name.equals("S"))
				{
					// Stopping at the first stroke after the red keeps only the line's own path,
					// not the legend sample drawn later in the same colour.
					break;
				}
				operands.clear();
			}
		}
		assertEquals(4, xs.size());
		// For example, if days 1 and 2 sit 30 points apart, days 2 and 10 must sit 240 apart,
		// within 0.1, and days 10 and 11 again 30 apart. The check that the gap exceeds 10 rules
		// out points collapsed together.
		float day = xs.get(1) - xs.get(0);
		assertTrue(xs.toString(), day > 10);
		assertEquals(8 * day, xs.get(2) - xs.get(1), 0.1f);
		assertEquals(day, xs.get(3) - xs.get(2), 0.1f);
	}

	/** An axis with only its first date set runs from that date to the line's last date, a label a day. */
	@Test
	public void aDateTimeXAxisWithOnlyItsMinimumSetLabelsEachDayToTheLastPoint() throws Exception
	{
		Chart chart = new Chart(0, 0, 400, 300);
		LineSeries line = new LineSeries("Visits", RgbColor.getRed());
		line.add(1, new GregorianCalendar(2024, 0, 3));
		line.add(2, new GregorianCalendar(2024, 0, 5));
		DateTimeXAxis axis = new DateTimeXAxis();
		// Only the minimum is set, so the axis end comes from the line's last point, the fifth
		// day.
		axis.setMin(new GregorianCalendar(2024, 0, 1));
		// The quoted Jan is literal text and d is the day of the month, which gives labels such as
		// "Jan 3".
		axis.setLabelFormat("'Jan' d");
		line.setXAxis(axis);
		chart.getPrimaryPlotArea().getSeries().add(line);
		Drawn drawn = draw(chart);
		// All five days appear in one run, including days 1, 2 and 4, which have no point.
		assertHas(drawn, "Jan 1 Jan 2 Jan 3 Jan 4 Jan 5");
	}

	@Test
	public void areaSeriesAndPercentStackedAreasFillTheirShapes() throws Exception
	{
		Chart chart = new Chart(0, 0, 400, 300);
		AreaSeries area = new AreaSeries("Rain", RgbColor.getBlue());
		area.add(2);
		area.add(6);
		area.add(4);
		chart.getPrimaryPlotArea().getSeries().add(area);
		StackedSeries stacked = new StackedSeries("shares");
		Stacked100PercentAreaSeriesElement north = new Stacked100PercentAreaSeriesElement("North", RgbColor.getGreen());
		north.add(1);
		north.add(3);
		Stacked100PercentAreaSeriesElement south = new Stacked100PercentAreaSeriesElement("South", RgbColor.getRed());
		// North 1,3 and South 3,1 sum to 4 in each category, so both categories scale to 100.
		south.add(3);
		south.add(1);
		stacked.add(north);
		stacked.add(south);
		// The second chart is drawn into its own document by draw, so its y of 320 does not
		// matter; each chart is checked alone.
		Chart percent = new Chart(0, 320, 400, 300);
		percent.getPrimaryPlotArea().getSeries().add(stacked);
		Drawn drawn = draw(chart);
		assertHas(drawn, "Rain");
		assertTrue(drawn.ops.toString(), drawn.ops.containsAll(List.of("m", "l", "f")));
		drawn = draw(percent);
		// "100" must appear in the text, the top of a percent scale.
		assertHas(drawn, "North", "South", "100");
		assertTrue(drawn.ops.toString(), drawn.ops.containsAll(List.of("m", "l", "f")));
	}

	@Test
	public void barAndStackedColumnSeriesFillRectangles() throws Exception
	{
		Chart bars = new Chart(0, 0, 400, 300);
		BarSeries bar = new BarSeries("Widgets", RgbColor.getBlue());
		bar.add(4.5f);
		bar.add(9.25f);
		bar.setValueLabel(new ScalarDataLabel(true));
		bars.getPrimaryPlotArea().getSeries().add(bar);
		ColumnSeries column = new ColumnSeries("Gadgets", RgbColor.getRed());
		column.add(2);
		column.add(8);
		Chart columns = new Chart(0, 0, 400, 300);
		columns.getPrimaryPlotArea().getSeries().add(column);
		StackedSeries stacked = new StackedSeries("stack");
		StackedColumnSeriesElement low = new StackedColumnSeriesElement("Low", RgbColor.getGreen());
		low.add(1);
		low.add(2);
		StackedColumnSeriesElement high = new StackedColumnSeriesElement("High", RgbColor.getBlue());
		high.add(3);
		high.add(4);
		stacked.add(low);
		stacked.add(high);
		columns.getPrimaryPlotArea().getSeries().add(stacked);

		Drawn drawn = draw(bars);
		assertHas(drawn, "Widgets", "4.5", "9.25");
		// Bars are filled rectangles: re followed by f.
		assertTrue(drawn.ops.toString(), drawn.ops.containsAll(List.of("re", "f")));
		drawn = draw(columns);
		assertHas(drawn, "Gadgets", "Low", "High");
		// Two plain columns plus two categories of two stacked elements give at least six
		// rectangles; legend swatches may add more, hence the at-least check.
		assertTrue(drawn.ops.toString(), drawn.ops.stream().filter(op -> op.equals("re")).count() >= 2 + 4);
	}

	@Test
	public void scatterSeriesDrawsMarkersAndXYLabels() throws Exception
	{
		Chart chart = new Chart(0, 0, 400, 300);
		XYScatterSeries scatter = new XYScatterSeries("Points", RgbColor.getRed());
		// Pairs of x and y: (1.5, 120) and (4.5, 310).
		scatter.getValues().add(1.5f, 120);
		scatter.getValues().add(4.5f, 310);
		scatter.setMarker(new Marker(4));
		// The assertion below shows that these flags print both the x and the y value of each
		// point.
		scatter.setDataLabel(new XYScatterDataLabel(true, true, false));
		chart.getPrimaryPlotArea().getSeries().add(scatter);
		Drawn drawn = draw(chart);
		assertHas(drawn, "Points", "1.5", "120", "4.5", "310");
		assertTrue(drawn.ops.toString(), drawn.ops.containsAll(List.of("m", "l", "S", "f")));
	}

	@Test
	public void pieSeriesDrawsASliceEachWithItsLabel() throws Exception
	{
		Chart chart = new Chart(0, 0, 400, 300);
		PieSeries pie = new PieSeries("Share");
		pie.add(new PieSeriesElement(30, "Apples", RgbColor.getRed()));
		pie.add(new PieSeriesElement(90, "Pears", RgbColor.getGreen()));
		// The assertion shows that this label prints percentages: 30 of 120 is 25% and 90 of 120
		// is 75%.
		pie.setDataLabel(new ScalarDataLabel(false, true, false));
		chart.getPrimaryPlotArea().getSeries().add(pie);
		Drawn drawn = draw(chart);
		assertHas(drawn, "Apples", "Pears", "25%", "75%");
		// Slices are curved outlines, c closed by h, then filled with f.
		assertTrue(drawn.ops.toString(), drawn.ops.containsAll(List.of("m", "l", "c", "h", "f")));
	}
}
