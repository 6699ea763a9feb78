/*
 * Holds an axis label's text and its own font, size and colour, and leaves getPlotValue to
 * subclasses to give the axis value the label stands at.
 */
package com.dravomex.dynamicpdf.pageelements.charting.axes;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Font;

/** Base class of the labels along an axis. */
public abstract class AxisLabel
{
	private String text;
	/**
	 * Font and colour start null and the size zero until set; nothing here falls back to a list's
	 * style.
	 */
	private Font font;
	private float fontSize;
	private Color textColor;
	/**
	 * Only stored here; it starts false and this class never reads it.
	 */
	private boolean styleApplied;

	protected AxisLabel(String text)
	{
		this.text = text;
	}

	/** Gets the value on the axis at which the label stands. */
	abstract float getPlotValue();

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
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

	public boolean isStyleApplied()
	{
		return styleApplied;
	}

	public void setStyleApplied(boolean styleApplied)
	{
		this.styleApplied = styleApplied;
	}
}
