/*
 * Holds an axis' labels in a raw list, in the order added, with shared style and layout values
 * such as font, size, colour, widest and tallest label, width, wrapping and visibility. Subclasses
 * add typed labels through addLabel, and getLabel casts each item back to AxisLabel, so any other
 * object placed in the list through setLabelList fails there with a ClassCastException.
 */
package com.dravomex.dynamicpdf.pageelements.charting.axes;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.pageelements.charting.Axis;

import java.util.ArrayList;

/** Base class of the label lists of the axes. */
public abstract class AxisLabelList
{
	/**
	 * getLabelList hands out this same list object, so changes made through it show up here.
	 */
	private ArrayList labels = new ArrayList();
	private Axis axis;
	private Color textColor;
	private Font font;
	private float fontSize;
	/**
	 * Stored only; nothing here computes the widest or tallest label.
	 */
	private float maxLabelWidth;
	private float maxLabelHeight;
	private float width;
	private boolean wrapText;
	private boolean visible = true;
	private boolean autoLabels = true;

	protected void addLabel(AxisLabel label)
	{
		labels.add(label);
	}

	public AxisLabel getLabel(int index)
	{
		return (AxisLabel) labels.get(index);
	}

	public int size()
	{
		return labels.size();
	}

	public ArrayList getLabelList()
	{
		return labels;
	}

	public void setLabelList(ArrayList labels)
	{
		// Replaces the whole list, and every item must be an AxisLabel for getLabel to work.
		this.labels = labels;
	}

	public Axis getAxis()
	{
		return axis;
	}

	public void setAxis(Axis axis)
	{
		this.axis = axis;
	}

	public Color getTextColor()
	{
		return textColor;
	}

	public void setTextColor(Color textColor)
	{
		this.textColor = textColor;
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

	public float getMaxLabelWidth()
	{
		return maxLabelWidth;
	}

	public void setMaxLabelWidth(float maxLabelWidth)
	{
		this.maxLabelWidth = maxLabelWidth;
	}

	public float getMaxLabelHeight()
	{
		return maxLabelHeight;
	}

	public void setMaxLabelHeight(float maxLabelHeight)
	{
		this.maxLabelHeight = maxLabelHeight;
	}

	public float getWidth()
	{
		return width;
	}

	public void setWidth(float width)
	{
		this.width = width;
	}

	public boolean getWrapText()
	{
		return wrapText;
	}

	public void setWrapText(boolean wrapText)
	{
		this.wrapText = wrapText;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	/** Gets whether the axis makes its labels from its range (true until labels are set by hand). */
	public boolean getAutoLabels()
	{
		return autoLabels;
	}

	public void setAutoLabels(boolean autoLabels)
	{
		this.autoLabels = autoLabels;
	}
}
