/*
 * Keeps an ordered list of chart titles and draws them stacked beside a chart, plot area or axis.
 * Each draw method walks the list forward or backward and passes each title the sum of the outer
 * heights of the titles drawn before it, so they do not overlap. The outer height is read after
 * each draw, which also measures a title whose height was unset. The loop direction for each
 * placement is chosen so that list order stays readable, as traced in the axis methods.
 */
package com.dravomex.dynamicpdf.pageelements.charting;

import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.pageelements.charting.axes.XAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.XAxisAnchorType;
import com.dravomex.dynamicpdf.pageelements.charting.axes.YAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.YAxisAnchorType;

import java.util.ArrayList;

public class TitleList {

	private Chart chart;
	/**
	 * Raw list of Title entries, cast back on every read; index order is insertion order.
	 */
	private ArrayList titles;

	public TitleList(Chart chart) {
		super();
		this.chart = chart;
		titles = new ArrayList();
	}

	Chart getChart() {
		return chart;
	}

	/**
	 * Walks from the last title back. With location 0, where Title.drawInArea stacks upward above
	 * the plot area, this leaves title 0 topmost. y is the gap from the plot area, and dy is the
	 * running stack height.
	 */
	void drawStacked(PageWriter pageWriter, PlotArea plotArea,
			DataLabelAlign2 location, float y) {
		float dy = 0;

		for (int i = titles.size() - 1; i >= 0; --i) {
			Title title = (Title) titles.get(i);
			title.drawInArea(pageWriter, plotArea, location, y, dy);
			dy += title.getOuterHeight();
		}
	}

	/**
	 * Example for position 0: titles of outer height 18 and 20 get offsets 0 and 18, so title 0
	 * sits nearest the plot area with title 1 below it. Positions that stack upward (1 and 3) loop
	 * backward, so title 0 still ends on top.
	 */
	public void drawForXAxis(PageWriter pageWriter, PlotArea plotArea,
			XAxis xaxis) {
		float dy = 0;
		switch (xaxis.getTitlePosition().getValue()) {
		case 0:
			for (int i = 0; i < titles.size(); i++) {
				Title title = (Title) titles.get(i);
				title.drawForXAxis(pageWriter, plotArea, xaxis, dy);
				dy += title.getOuterHeight();
			}
			break;
		case 1:
			for (int i = titles.size() - 1; i >= 0; --i) {
				Title title = (Title) titles.get(i);
				title.drawForXAxis(pageWriter, plotArea, xaxis, dy);
				dy += title.getOuterHeight();
			}
			break;
		case 4:

			// Title.drawForXAxis stacks downward for these anchors, so the forward loop keeps
			// title 0 on top.
			if (xaxis.getAnchorType() == XAxisAnchorType.BOTTOM
					|| xaxis.getAnchorType() == XAxisAnchorType.FLOATING) {
				for (int i = 0; i < titles.size(); i++) {
					Title title = (Title) titles.get(i);
					title.drawForXAxis(pageWriter, plotArea, xaxis, dy);
					dy += title.getOuterHeight();
				}
			} else {
				for (int i = titles.size() - 1; i >= 0; --i) {
					Title title = (Title) titles.get(i);
					title.drawForXAxis(pageWriter, plotArea, xaxis, dy);
					dy += title.getOuterHeight();
				}
			}

			break;
		case 3:
			for (int i = titles.size() - 1; i >= 0; --i) {
				Title title = (Title) titles.get(i);
				title.drawForXAxis(pageWriter, plotArea, xaxis, dy);
				dy += title.getOuterHeight();
			}
			break;
		case 2:
			for (int i = 0; i < titles.size(); i++) {
				Title title = (Title) titles.get(i);
				title.drawForXAxis(pageWriter, plotArea, xaxis, dy);
				dy += title.getOuterHeight();
			}
			break;
		}
	}

	/**
	 * Positions that stack leftward (0 and 2) loop backward and those that stack rightward (1 and
	 * 3) loop forward, so in each of these title 0 ends up as the leftmost rotated title.
	 */
	public void drawForYAxis(PageWriter pageWriter, PlotArea plotArea,
			YAxis yaxis) {
		float dx = 0;
		switch (yaxis.getTitlePosition().getValue()) {
		case 0:
			for (int i = titles.size() - 1; i >= 0; --i) {
				Title title = (Title) titles.get(i);
				title.drawForYAxis(pageWriter, plotArea, yaxis, dx);
				dx += title.getOuterHeight();
			}
			break;
		case 1:
			for (int i = 0; i < titles.size(); i++) {
				Title title = (Title) titles.get(i);
				title.drawForYAxis(pageWriter, plotArea, yaxis, dx);
				dx += title.getOuterHeight();
			}

			break;
		case 2:
			for (int i = titles.size() - 1; i >= 0; --i) {
				Title title = (Title) titles.get(i);
				title.drawForYAxis(pageWriter, plotArea, yaxis, dx);
				dx += title.getOuterHeight();
			}
			break;
		case 3:
			for (int i = 0; i < titles.size(); i++) {
				Title title = (Title) titles.get(i);
				title.drawForYAxis(pageWriter, plotArea, yaxis, dx);
				dx += title.getOuterHeight();
			}
			break;

		case 4:
			if (yaxis.getAnchorType() == YAxisAnchorType.FLOATING
					|| yaxis.getAnchorType() == YAxisAnchorType.LEFT) {
				for (int i = titles.size() - 1; i >= 0; --i) {
					Title title = (Title) titles.get(i);
					title.drawForYAxis(pageWriter, plotArea, yaxis, dx);
					dx += title.getOuterHeight();
				}
			} else {
				for (int i = 0; i < titles.size(); i++) {
					Title title = (Title) titles.get(i);
					title.drawForYAxis(pageWriter, plotArea, yaxis, dx);
					dx += title.getOuterHeight();
				}
			}
			break;
		}
	}

	/**
	 * Both cases pass isReverse true, so Title.drawInChart leaves out each title's own edge
	 * padding. VALUE_JUSTIFY walks forward, VALUE_AUTO walks backward, and other values draw
	 * nothing.
	 */
	void drawAll(PageWriter pageWriter, DataLabelAlign2 labelAlign) {
		float dy = 0;
		switch (labelAlign.getValue()) {
		case DataLabelAlign2.VALUE_JUSTIFY:
			for (int i = 0; i < titles.size(); i++) {
				Title title = (Title) titles.get(i);
				title.drawInChart(pageWriter, chart, labelAlign, dy, true);
				dy += title.getOuterHeight();
			}
			break;
		case DataLabelAlign2.VALUE_AUTO:
			for (int i = titles.size() - 1; i >= 0; --i) {
				Title title = (Title) titles.get(i);
				title.drawInChart(pageWriter, chart, labelAlign, dy, true);
				dy += title.getOuterHeight();
			}
			break;
		}
	}

	/**
	 * Titles already in the list keep the defaults taken from the previous chart; only later add
	 * calls use this one.
	 */
	void setChart(Chart chart) {
		this.chart = chart;
	}

	/**
	 * The title is appended even when null; defaults are applied only when both the chart and the
	 * title are present.
	 */
	public void add(Title title) {
		titles.add(title);
		if (chart != null && title != null)
			if (chart != null)
				title.applyChartDefaults(chart);
	}

	/**
	 * An empty list gives 0. Reading each outer height also measures and stores any unset title
	 * height.
	 */
	float getTotalHeight() {
		float totalHeight = 0f;
		for (int i = 0; i < titles.size(); ++i) {
			Title title = (Title) titles.get(i);
			totalHeight += title.getOuterHeight();
		}
		return totalHeight;
	}

	/**
	 * Forward counterpart of drawStacked: with location 1, where drawInArea stacks downward below
	 * the plot area, title 0 ends up topmost.
	 */
	void drawStackedReverse(PageWriter pageWriter, PlotArea plotArea,
			DataLabelAlign2 location, float y) {
		float dy = 0;

		for (int i = 0; i < titles.size(); ++i) {
			Title title = (Title) titles.get(i);
			title.drawInArea(pageWriter, plotArea, location, y, dy);
			dy += title.getOuterHeight();
		}
	}

	public Title getTitle(int index) {
		return (Title) titles.get(index);
	}

	public int size() {
		return titles.size();
	}
}
