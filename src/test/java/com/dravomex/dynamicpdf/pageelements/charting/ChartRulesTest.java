/*
 * Builds small charts, adds one series to a chart's primary plot area and prepares it, then checks
 * the axis ranges, intervals and labels that preparation leaves, and the sums a stacked series
 * works out on its own. Most tests go through plotAreaWith, which adds the series before calling
 * prepare. The date helper range first switches off auto labels and returns the axis' minimum and
 * maximum as one string, so each case fits in one assertion. The stacking test calls the calculate
 * methods directly and needs no plot area.
 */
package com.dravomex.dynamicpdf.pageelements.charting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravomex.dynamicpdf.RgbColor;
import com.dravomex.dynamicpdf.pageelements.charting.axes.AxisLabelList;
import com.dravomex.dynamicpdf.pageelements.charting.axes.DateTimeYAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.DateTimeYAxisLabel;
import com.dravomex.dynamicpdf.pageelements.charting.axes.IndexedXAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.IndexedXAxisLabel;
import com.dravomex.dynamicpdf.pageelements.charting.axes.IndexedYAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.IndexedYAxisLabel;
import com.dravomex.dynamicpdf.pageelements.charting.axes.NumericYAxisLabel;
import com.dravomex.dynamicpdf.pageelements.charting.series.BarSeries;
import com.dravomex.dynamicpdf.pageelements.charting.series.LineSeries;
import com.dravomex.dynamicpdf.pageelements.charting.series.Stacked100PercentBarSeriesElement;
import com.dravomex.dynamicpdf.pageelements.charting.series.StackedColumnSeriesElement;
import com.dravomex.dynamicpdf.pageelements.charting.series.StackedSeries;
import com.dravomex.dynamicpdf.pageelements.charting.series.XYScatterSeries;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/** The rules under a chart's drawing: axis ranges and ticks, stacking sums, 100 % scaling. */
public class ChartRulesTest
{
	/**
	 * The chart is 400 by 300 points. The series goes in before prepare so that prepare has its
	 * values, and the returned plot area is only read afterwards.
	 */
	private static PlotArea plotAreaWith(com.dravomex.dynamicpdf.pageelements.charting.PlotAreaElement series)
	{
		PlotArea plotArea = new Chart(0, 0, 400, 300).getPrimaryPlotArea();
		plotArea.getSeries().add(series);
		plotArea.prepare();
		return plotArea;
	}

	@Test
	public void numericAxisRoundsItsRangeToTicksThatHoldTheValues()
	{
		LineSeries line = new LineSeries("line", RgbColor.getRed());
		line.add(3);
		line.add(7);
		line.add(5);
		PlotArea plotArea = plotAreaWith(line);
		// Values 3, 7 and 5 give a range of 0 to 8 with an interval of 1, so the labels run 0, 1,
		// ..., 8: nine of them, the last one holding 8.
		assertEquals(0, plotArea.getFirstYAxis().getMinimum(), 0);
		assertEquals(8, plotArea.getFirstYAxis().getMaximum(), 0);
		assertEquals(1, plotArea.getFirstYAxis().getInterval(), 0);
		assertEquals(9, plotArea.getFirstYAxis().getLabels().size());
		assertEquals(8, ((NumericYAxisLabel) plotArea.getFirstYAxis().getLabels().getLabel(8)).getValue(), 0);
		// The indexed x axis counts the three values from index 0 to 2.
		assertEquals(0, plotArea.getFirstXAxis().getMinimum(), 0);
		assertEquals(2, plotArea.getFirstXAxis().getMaximum(), 0);
		// a value's position: 7 of 0..8 on a 300 point high plot area
		assertEquals(plotArea.getY() + plotArea.getHeight() / 8, plotArea.getFirstYAxis().getPosition(7), 0.01);
	}

	@Test
	public void scatterPointsWidenTheXAxisByTheirXAndTheYAxisByTheirY()
	{
		XYScatterSeries scatter = new XYScatterSeries("xy", RgbColor.getRed());
		scatter.getValues().add(1, 100);
		scatter.getValues().add(5, 300);
		PlotArea plotArea = plotAreaWith(scatter);
		// The x range must reach 5 but stay below 100, which would mean the y values had widened
		// it.
		assertTrue(plotArea.getFirstXAxis().getMaximum() >= 5 && plotArea.getFirstXAxis().getMaximum() < 100);
		assertTrue(plotArea.getFirstYAxis().getMaximum() >= 300 && plotArea.getFirstYAxis().getMinimum() <= 100);
	}

	@Test
	public void dateTimeAxisSpansTheDaysOfItsSeries()
	{
		BarSeries bars = new BarSeries("days", RgbColor.getRed());
		bars.add(4, new GregorianCalendar(2024, 0, 1));
		bars.add(9, new GregorianCalendar(2024, 0, 5));
		bars.setYAxis(new DateTimeYAxis());
		PlotArea plotArea = plotAreaWith(bars);
		DateTimeYAxis axis = (DateTimeYAxis) plotArea.getFirstYAxis();
		// Values on the first and fifth day of one month give a day axis from 1 to 5 with one
		// label per day.
		assertEquals(DateTimeType.DAY, axis.getDateTimeType());
		assertEquals(1, axis.getMinimum(), 0);
		assertEquals(5, axis.getMaximum(), 0);
		assertEquals(5, axis.getLabels().size());
		// with no label format each label still holds its own day
		for (int i = 0; i < 5; i++)
		{
			assertEquals(i + 1, ((DateTimeYAxisLabel) axis.getLabels().getLabel(i)).getValue().get(Calendar.DAY_OF_MONTH));
		}
	}

	/** A date axis that lays out the user's labels runs on past the end of its larger unit: an hour axis through the afternoon and past midnight into a new month. */
	@Test
	public void aDateAxisRunsOnIntoTheNextDayMonthYearHourAndMinute()
	{
		assertEquals("8.0 20.0", range(new GregorianCalendar(2024, 0, 30, 8, 0), new GregorianCalendar(2024, 0, 30, 20, 0), DateTimeType.HOUR));
		// From 22:00 to 2:00 the next day the hour axis counts on to 26 instead of starting again
		// at 2; in the day case below, the 30th and 31st of a 31-day month are followed by 32 and
		// 33 for the next month's first two days.
		assertEquals("22.0 26.0", range(new GregorianCalendar(2024, 0, 31, 22, 0), new GregorianCalendar(2024, 1, 1, 2, 0), DateTimeType.HOUR));
		// day, minute and second axes run on past the end of the year, the hour (noon too) and the minute
		assertEquals("30.0 33.0", range(new GregorianCalendar(2023, 11, 30), new GregorianCalendar(2024, 0, 2), DateTimeType.DAY));
		// Minutes from 11:50 to 12:10 are counted as 50 to 70 from the hour the range starts in;
		// the second case does the same for 10:59:50 to 11:00:10.
		assertEquals("50.0 70.0", range(new GregorianCalendar(2024, 0, 30, 11, 50), new GregorianCalendar(2024, 0, 30, 12, 10), DateTimeType.MINUTE));
		assertEquals("50.0 70.0", range(new GregorianCalendar(2024, 0, 30, 10, 59, 50), new GregorianCalendar(2024, 0, 30, 11, 0, 10), DateTimeType.SECOND));
	}

	private static String range(GregorianCalendar first, GregorianCalendar last, DateTimeType type)
	{
		BarSeries bars = new BarSeries("dates", RgbColor.getRed());
		bars.add(4, first);
		bars.add(9, last);
		DateTimeYAxis axis = new DateTimeYAxis();
		// Auto labels are off before the axis is attached, so the range checked is that of an axis
		// laying out user labels.
		axis.getLabels().setAutoLabels(false);
		bars.setYAxis(axis);
		plotAreaWith(bars);
		// The axis picks its unit itself; this checks it chose the expected unit before the range
		// is compared.
		assertEquals(type, axis.getDateTimeType());
		// Minimum and maximum are doubles, so they print as 8.0 and 20.0.
		return axis.getMinimum() + " " + axis.getMaximum();
	}

	/** A label the user adds keeps to its own index: one below the axis' first index does not rename the first auto label. */
	@Test
	public void aUserLabelOnAnIndexedAxisReplacesOnlyTheAutoLabelAtItsIndex()
	{
		LineSeries line = new LineSeries("line", RgbColor.getRed());
		line.add(3);
		line.add(7);
		line.add(5);
		IndexedXAxis x = new IndexedXAxis();
		// Label -1 lies below the first index 0, while label 1 matches the second auto label.
		x.getLabels().add(new IndexedXAxisLabel("before", -1));
		x.getLabels().add(new IndexedXAxisLabel("one", 1));
		line.setXAxis(x);
		plotAreaWith(line);
		// The auto labels 0, 1 and 2 stay in place except index 1, which shows the user's text;
		// the label at -1 is kept and comes last.
		assertEquals("0 one 2 before", texts(x.getLabels()));

		BarSeries bars = new BarSeries("bars", RgbColor.getRed());
		bars.add(3);
		bars.add(7);
		IndexedYAxis y = new IndexedYAxis();
		y.getLabels().add(new IndexedYAxisLabel("before", -1));
		bars.setYAxis(y);
		plotAreaWith(bars);
		// Two bars give auto labels 0 and 1; the label at -1 replaces neither and is listed after
		// them.
		assertEquals("0 1 before", texts(y.getLabels()));
	}

	private static String texts(AxisLabelList labels)
	{
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < labels.size(); i++)
		{
			// A space goes before every text but the first, so three labels read as "a b c".
			texts.append(i > 0 ? " " : "").append(labels.getLabel(i).getText());
		}
		return texts.toString();
	}

	@Test
	public void stackedElementsAddUpAndPercentElementsScaleToTheCategoryTotal()
	{
		StackedSeries stacked = new StackedSeries("stacked");
		StackedColumnSeriesElement first = new StackedColumnSeriesElement("a", RgbColor.getRed());
		first.add(1);
		first.add(2);
		StackedColumnSeriesElement second = new StackedColumnSeriesElement("b", RgbColor.getBlue());
		second.add(3);
		second.add(-4);
		stacked.add(first);
		stacked.add(second);
		// Both calculate methods run before any getter is read.
		stacked.calculateMinValue();
		stacked.calculateMaxValue();
		// Category 0 stacks 1 and 3 to 4. Category 1 has 2 above zero and -4 below it, so the
		// minimum is -4 and not the sum -2.
		assertEquals(4, stacked.getMaxValue(), 0);
		assertEquals(-4, stacked.getMinValue(), 0);
		// The second element in category 0 starts where the first ends, at 1, and reaches 1 + 3 =
		// 4. In category 1 its negative value ends at -4, stacked down from zero rather than from
		// the first element's 2.
		assertEquals(1, stacked.getStackRange(1, 0)[0], 0);
		assertEquals(4, stacked.getStackRange(1, 0)[1], 0);
		assertEquals(-4, stacked.getStackRange(1, 1)[1], 0);

		StackedSeries percent = new StackedSeries("percent");
		Stacked100PercentBarSeriesElement low = new Stacked100PercentBarSeriesElement("low", RgbColor.getRed());
		low.add(1);
		Stacked100PercentBarSeriesElement high = new Stacked100PercentBarSeriesElement("high", RgbColor.getBlue());
		high.add(3);
		percent.add(low);
		percent.add(high);
		percent.calculateMaxValue();
		// Values 1 and 3 total 4, so the lower element is 1 / 4 = 25 % and the upper one starts at
		// 25; the whole stack reaches 100.
		assertEquals(25, percent.getStackValue(0, 0), 0.001);
		assertEquals(25, percent.getStackRange(1, 0)[0], 0.001);
		assertEquals(100, percent.getMaxValue(), 0.001);
	}

	@Test
	public void anEmptySeriesLeavesTheAxesARange()
	{
		PlotArea plotArea = plotAreaWith(new LineSeries("empty", RgbColor.getRed()));
		// A series with no values still leaves the y axis a span and a positive interval.
		assertTrue(plotArea.getFirstYAxis().getMaximum() > plotArea.getFirstYAxis().getMinimum());
		assertTrue(plotArea.getFirstYAxis().getInterval() > 0);
	}
}
