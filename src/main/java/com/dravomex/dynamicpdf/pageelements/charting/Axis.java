package com.dravomex.dynamicpdf.pageelements.charting;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Grayscale;
import com.dravomex.dynamicpdf.LineStyle;
import com.dravomex.dynamicpdf.pageelements.charting.axes.AxisLabel;
import com.dravomex.dynamicpdf.pageelements.charting.axes.AxisLabelList;
import com.dravomex.dynamicpdf.pageelements.charting.axes.DateTimeXAxisLabel;
import com.dravomex.dynamicpdf.pageelements.charting.axes.DateTimeYAxisLabel;
import com.dravomex.dynamicpdf.pageelements.charting.axes.IndexedXAxisLabel;
import com.dravomex.dynamicpdf.pageelements.charting.axes.IndexedYAxisLabel;
import com.dravomex.dynamicpdf.pageelements.charting.axes.NumericXAxisLabel;
import com.dravomex.dynamicpdf.pageelements.charting.axes.NumericYAxisLabel;
import com.dravomex.dynamicpdf.pageelements.charting.axes.PercentageXAxisLabel;
import com.dravomex.dynamicpdf.pageelements.charting.axes.PercentageYAxisLabel;
import com.dravomex.dynamicpdf.pageelements.charting.axes.XAxisLabelList;
import com.dravomex.dynamicpdf.pageelements.charting.series.XYSeries;

import java.util.ArrayList;
import java.util.Calendar;

/** 
/* Base class for all Axis types.
 */
public abstract class Axis {

	private Color lineColor = Grayscale.getBlack();
	
	private LineStyle lineStyle = LineStyle.getSolid();
	
	private float labelOffset;
	
	protected AxisLabelList labels;

	protected String labelListFormat;

	private float lineWidth = 1.0f;

	private PlotArea plotArea;

	private float categorySpacing = 0.0f;

	private boolean visible = true; 
	
	protected float interval = 0;
	
	protected float offset = 0;
	
	protected float minimum = Float.MAX_VALUE;
	
	protected float maximum = -Float.MAX_VALUE;
	
	protected Calendar maximumDate = null;
	
	protected Calendar minimumDate = null;
	
	protected boolean changeInterval = false;

	/**
	 * Initializes a new instance of the <b>Axis</b> class.
	 */
	public Axis() {}

	/**
	 * Initializes a new instance of the <b>Axis</b> class with the given offset.
	 * @param offset Offset for the chart axis.
	 */
	public Axis(float offset) {
		this.offset = offset;
	}

	/** 
	 * Returns a float value that applies a vertical offset (in points) to the chart axis label.
	 * @return Value indicating the vertical offset (in points) to the chart axis label.
	 */
	public float getLabelOffset() {
		return labelOffset;
	}

	/**
	 * Gets the color of the axis line.
	 * @return Color of the axis line.
	 */
	public Color getLineColor() {
		return lineColor;
	}
	
	/** 
	 * Returns a value that represents the line style of the axis line.
	 * @return Value that represents the line style of the axis line.
	 */
	public LineStyle getLineStyle() {
		return lineStyle;
	}
	
	/**
	 * Returns a value that represents the width of the axis line in points.
	 * @return Value that represents the width of the axis line in points.
	 */
	public float getLineWidth() {
		return lineWidth;
	}
	
	
	/**
	 * Returns the AxisLabelList containing <b>AxisLabel</b> objects for the <b>Axis</b>.
	 * @return AxisLabelList containing <b>AxisLabel</b> objects for the <b>Axis</b>.
	 */
	public AxisLabelList getLabels() {
		return labels;
	}
	
	/**
	 * Sets the category spacing value in <b>Axis</b>.
	 * @param categorySpacing float value indicating the category spacing.
	 */
	public void setCategorySpacing(float categorySpacing) {
		this.categorySpacing = categorySpacing;
	}
	
	/**
	 * Sets the chart area graphical area of chart in which axes, series, and gridlines are plotted.
	 * @param plotArea Value indicating the chart area graphical area of chart in which axes, series, and gridlines are plotted.
	 */
	public void setPlotArea(PlotArea plotArea) {
		this.plotArea = plotArea;
	}
	
	/** 
	 * Returns chart area graphical area of chart in which axes, series, and gridlines are plotted.
	 * @return Chart area graphical area of chart in which axes, series, and gridlines are plotted.
	 */
	public PlotArea getPlotArea() {
		return plotArea;
	}
	
	/**
	 * Sets an <b>AxisLabelList</b> object containing the labels of the <b>Axis</b>.
	 * @param labels Labels of the <b>Axis</b>.<br>
	 * <b>null</b> values are not accepted. A NullPointerException exception is thrown.
	 */  
	public void setLabels(AxisLabelList labels) {
		initLabels();
		applyStyle(labels);
		
		ArrayList newLabels = new ArrayList();
		boolean exists;
		
		for (int m = 0; m < this.labels.size(); m++) {
			AxisLabel oldLabel = this.labels.getLabel(m);
			
			exists = false;
			
			L0: for (int n = 0; n < labels.size(); n++) {
				AxisLabel newLabel = labels.getLabel(n);
				
				exists = this.sameLabel(oldLabel, newLabel);
				
				if (!oldLabel.isStyleApplied() && exists) {
					newLabel.setText(oldLabel.getText());
					newLabel.setFont(oldLabel.getFont());
					newLabel.setFontSize(oldLabel.getFontSize());
					newLabel.setTextColor(oldLabel.getTextColor());
					newLabel.setStyleApplied(oldLabel.isStyleApplied());
					break L0;
				}
			}
				
			if (!oldLabel.isStyleApplied() && !exists) {
				newLabels.add(oldLabel);
			}
		}
		
		for (int p = 0; p < newLabels.size(); p++) {
			AxisLabel label = (AxisLabel)newLabels.get(p);
			if (!labels.getLabelList().contains(label)) {
				labels.getLabelList().add(label);
			}
		}
		
		if (labels instanceof XAxisLabelList) {
			((XAxisLabelList)labels).setAngle(((XAxisLabelList)this.labels).getAngle());
		}
		
		labels.setWidth(this.labels.getWidth());
		
		labels.setWrapText(this.labels.getWrapText());
		
		this.labels = labels;
	}
	
	private boolean sameLabel(AxisLabel oldLabel, AxisLabel newLabel) {
		if (oldLabel instanceof NumericYAxisLabel && newLabel instanceof NumericYAxisLabel) {
			if (((NumericYAxisLabel) oldLabel).getValue() == ((NumericYAxisLabel) newLabel).getValue()) {
				return true; 
			}
		}
		
		if (oldLabel instanceof NumericXAxisLabel && newLabel instanceof NumericXAxisLabel) {
			if (((NumericXAxisLabel) oldLabel).getValue() == ((NumericXAxisLabel) newLabel).getValue()) {
				return true; 
			}
		}
		
		if (oldLabel instanceof DateTimeXAxisLabel && newLabel instanceof DateTimeXAxisLabel) {
			int difference = ((DateTimeXAxisLabel) oldLabel).getIndex() - 
				((DateTimeXAxisLabel) newLabel).getIndex();
			
			if (difference == 0) {
				if (((DateTimeXAxisLabel) newLabel).getValue().equals(((DateTimeXAxisLabel) oldLabel).getValue())) {
					return true; 
				}
			}
		
			if (difference < interval) {
				if (((DateTimeXAxisLabel) newLabel).getValue().equals(((DateTimeXAxisLabel) oldLabel).getValue())) {
					return true; 
				}
			}
		}
		
		if (oldLabel instanceof DateTimeYAxisLabel && newLabel instanceof DateTimeYAxisLabel) {
			int difference = ((DateTimeYAxisLabel) oldLabel).getIndex() - 
				((DateTimeYAxisLabel) newLabel).getIndex();
			
			if (difference == 0) {
				if (((DateTimeYAxisLabel) newLabel).getValue().equals(((DateTimeYAxisLabel) oldLabel).getValue())) {
					return true; 
				}
			}
		
			if (difference < interval) {
				if (((DateTimeYAxisLabel) newLabel).getValue().equals(((DateTimeYAxisLabel) oldLabel).getValue())) {
					return true; 
				}
			}
		}		
		
		if (oldLabel instanceof PercentageXAxisLabel && newLabel instanceof PercentageXAxisLabel)  {
			if (((PercentageXAxisLabel) oldLabel).getValue() == ((PercentageXAxisLabel) newLabel).getValue()) {
				return true; 
			}
		}
		
		if (oldLabel instanceof PercentageYAxisLabel && newLabel instanceof PercentageYAxisLabel)  {
			if (((PercentageYAxisLabel) oldLabel).getValue() == ((PercentageYAxisLabel) newLabel).getValue()) {
				return true; 
			}
		
		}
		
		if (oldLabel instanceof IndexedXAxisLabel && newLabel instanceof IndexedXAxisLabel) {
			int diff =  ((IndexedXAxisLabel) oldLabel).getValue() - 
				((IndexedXAxisLabel) newLabel).getValue();
			
			if (((IndexedXAxisLabel) oldLabel).getValue() == ((IndexedXAxisLabel) newLabel).getValue()) {
				return true;
			}
			
			if (diff >= 0 && diff < interval) {
				return true;
			}
		}
				
		if (oldLabel instanceof IndexedYAxisLabel && newLabel instanceof IndexedYAxisLabel) {
			int diff =  ((IndexedYAxisLabel) oldLabel).getValue() - 
				((IndexedYAxisLabel) newLabel).getValue();
			
			if (((IndexedYAxisLabel) oldLabel).getValue() == ((IndexedYAxisLabel) newLabel).getValue()) {
				return true;
			}
			
			if (diff >= 0 && diff < interval) {
				return true;
			}
		}
		
		return false;
	}
	
	private void applyStyle(AxisLabelList labels) {
		labels.setAxis(this);
		
		if (labels.getTextColor() == null) {
			labels.setTextColor(this.labels.getTextColor());
		}
		
		if (labels.getFont() == null) {
			labels.setFont(this.labels.getFont());
		}
		
		if (labels.getFontSize() <= 0) {
			labels.setFontSize(this.labels.getFontSize());
		}
		
		labels.setMaxLabelWidth(this.labels.getMaxLabelWidth());
		labels.setMaxLabelHeight(this.labels.getMaxLabelHeight());
		
		for (int i = 0; i < labels.size(); i++) {
			AxisLabel label = labels.getLabel(i);
			label.setFont(labels.getFont());
			label.setFontSize(labels.getFontSize());
			label.setTextColor(labels.getTextColor());
			label.setStyleApplied(true);
		}
	}
	
	/** 
	 * Loads data series on to the axis.
	 * @param series The data series loaded on to the axis.
	 */
	public abstract void loadSeries(XYSeries series);
	
	/**
	 * Applies to minimum value of a <b>DateTimeXAxis</b> or <b>DateTimeYAxis</b> object.
	 * @param minimumDate The date depicting the minimum value.
	 */
	public void setMinimumDate(Calendar minimumDate) {
		this.minimumDate = minimumDate;
	}
	
	/**
	 * Returns the category spacing value in <b>Axis</b>.
	 * @return float value indicating the category spacing.
	 */
	public float getCategorySpacing() {
		return categorySpacing;
	}
	
	/**
	 * Sets the <b>Interval</b> value between axis values and labels.
	 * @param interval Interval value between axis values and labels.
	 */
	public void setInterval(float interval) {
		this.interval = interval;
		this.changeInterval = true;
	}
	
	/**
	 * Applies to maximum value of a <b>DateTimeXAxis</b> or <b>DateTimeYAxis</b> object.
	 * @param maximumDate The date depicting the maximum value.
	 */
	public void setMaximumDate(Calendar maximumDate) {
		this.maximumDate = maximumDate;
	}
	
	/**
	 * Returns the <b>Interval</b> value between axis values and labels.
	 * @return An interval value between axis values and labels.
	 */
	public float getInterval() {
		return interval;
	}
	
	/**
	 * Sets the minimum value for the chart axis.
	 * @param minimum Value indicating the minimum value for the chart axis.
	 */
	public void setMinimum(float minimum) {
		this.minimum = minimum;
	}
	
	/**
	 * Sets the maximum value for the chart axis.
	 * @param maximum Value indicating the maxiumum value for the chart axis.
	 */
	public void setMaximum(float maximum) {
		this.maximum = maximum;
	}
	
	/**
	 * Used to compute the interval values on axis.
	 * @param max Maximum value.
	 */
	public void computeInterval(float max) {
		int integerLength = 0, decimalPlaces;
		float scaledMax = max;
		
		// values between 0 and 1 are scaled up to whole numbers first
		if (max > 0 && max < 1) {
			String delta = String.valueOf(max);
			delta = delta.substring((delta.indexOf('.') + 1));
			decimalPlaces = delta.length();
			scaledMax = (int) Math.pow(10, decimalPlaces) * max; 
		}
		
		if (scaledMax > 0) {
			integerLength = String.valueOf(Math.round(scaledMax)).length();
		}
		
		float intervalA = (float) Math.pow(10, integerLength - 1);
		float intervalB = 5 * (float) Math.pow(10, integerLength - 2);
		float intervalC = (float) Math.pow(10, integerLength - 2) * 2;

		float intervalDiff1 = Math.abs((scaledMax / intervalA) - 10);
		float intervalDiff2 = Math.abs((scaledMax / intervalB) - 10);
		float intervalDiff3 = Math.abs((scaledMax / intervalC) - 10);
		
		float nearestInterval = Math.min(Math.min(intervalDiff1, intervalDiff2), intervalDiff3);
		
		if (nearestInterval == intervalDiff1) {
			interval = intervalA;
		} else if (nearestInterval == intervalDiff2) {
			interval = intervalB;
		} else if (nearestInterval == intervalDiff3) {
			interval = intervalC;
		}

		if (max > 0 && max < 1) {
			String delta = String.valueOf(max);
			delta = delta.substring((delta.indexOf('.') + 1));
			decimalPlaces = delta.length();
			interval = interval / (float) Math.pow(10, decimalPlaces);
		}
	}
	
	/**
	 * Returns a float value indicating the minimum value for the chart axis.
	 * @return Value indicating the minimum value for the chart axis.
	 */
	public float getMinimum() {
		return minimum;
	}
	
	/**
	 * Returns a float value indicating the maximum value for the chart axis.
	 * @return Value indicating the maximum value for the chart axis.
	 */
	public float getMaximum() {
		return maximum;
	}

	/**
	 * Returns a String that applies formatting to the chart axis labels.
	 * @return String that applies formatting to the chart axis labels.
	 */
	public String getLabelFormat() {
		return labelListFormat;	
	}
	
	/**
	 * Prepares the layout of the axis.
	 */
	public abstract void prepareLayout();
	
	/**
	 * Initializes the style of labels in the <b>Axis</b> object.
	 */
	public void initLabels() {
		labels.setAxis(this);
		
		if (labels.getTextColor() == null) {
			labels.setTextColor(plotArea.getChart().getTextColor());
		}
		
		if (labels.getFont() == null) {
			labels.setFont(plotArea.getChart().getFont());
		}
		
		if (labels.getFontSize() <= 0) {
			labels.setFontSize(plotArea.getChart().getFontSize());
		}
		
		ArrayList newLabels = new ArrayList();
		
		for (int i = 0; i < labels.size(); i++) {
			AxisLabel label = labels.getLabel(i);
			
			if (!label.isStyleApplied()) {
				if (label.getFont() == null) {
					label.setFont(labels.getFont());
				}
				
				if (label.getFontSize() <= 0) {
					label.setFontSize(labels.getFontSize());
				}
				
				if (label.getTextColor() == null) {
					label.setTextColor(labels.getTextColor());
				}
				
				newLabels.add(label);
			}
		}
		
		if (!newLabels.isEmpty()) {
			labels.setLabelList(newLabels);
		}
	}
	
	/**
	 * Applies default spacing.
	 */
	public void applyDefaultSpacing() {
		if (categorySpacing == 0) {
			categorySpacing = 0.5f;
		}
	}

	/** 
	 * Returns a value that indicates if the <b>Axis</b> is visible.
	 * @return Value that indicates if the <b>Axis</b> is visible.
	 */
	public boolean isVisible() {
		return visible;
	}

	/** 
	 * Applies a vertical offset (in points) to the chart axis label.
	 * @param labelOffset Value indicating the vertical offset (in points) to the chart axis label.
	 */
	public void setLabelOffset(float labelOffset) {
		this.labelOffset = labelOffset;
	}

	/** 
	 * Sets the <b>Color</b> of the axis line.
	 * @param lineColor <b>Color</b> of the axis line.
	 */
	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	/** 
	 * Sets the <b>LineStyle</b> of the axis line.
	 * @param lineStyle Value indicating the <b>LineStyle</b> of the axis line.
	 */
	public void setLineStyle(LineStyle lineStyle) {
		this.lineStyle = lineStyle;
	}

	/**
	 * Sets the line width of the axis line in points.
	 * @param lineWidth Value indicating the line width of the axis line in points.
	 */
	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}
	
	/** 
	 * Sets a <b>String</b> that applies formatting to the chart label.
	 * @param labelFormat <b>String</b> that applies formatting to the chart  label.
	 */
	public void setLabelFormat(String labelFormat) {
		this.labelListFormat = labelFormat;
	}

	/**
	 * Sets an offset for the chart axis.
	 * @param offset Value indicating the offset for the chart axis.
	 */
	public void setOffset(float offset) {
		this.offset = offset;
	}
	
	/**
	 * Returns the offset for the chart axis.
	 * @return Value indicating the offset for the chart axis.
	 */
	public float getOffset() {
		return offset;
	}
	
	/**
	 * Returns the minimum value of a <b>DateTimeXAxis</b> or <b>DateTimeYAxis</b> object.
	 * @return The date depicting the minimum value.
	 */
	public Calendar getMinimumDate() {
		return minimumDate;
	}

	/**
	 * Returns the maximum value of a <b>DateTimeXAxis</b> or <b>DateTimeYAxis</b> object.
	 * @return The date depicting the maximum value.
	 */
	public Calendar getMaximumDate() {
		return maximumDate;
	}

	/** 
	 * Sets a value that indicates if the <b>Axis</b> is visible.
	 * @param visible Value that indicates if the <b>Axis</b> is visible.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
