/*
 * Holds one legend entry's text, font, size and colour, and measures it. The width defaults to the
 * text's one-line width, and the height defaults to the height of the text laid out at that width;
 * draw lays the text out the same way. The constructor takes its style from the legend and links
 * itself to its plot area element, so the element points back at its label.
 */
package com.dravomex.dynamicpdf.pageelements.charting;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.TextAlign;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.text.TextLineList;

/** The text and symbol of one plot area element in a legend. */
public class LegendLabel
{
	private final PlotAreaElement element;
	private String text;
	private Font font;
	private float fontSize;
	private Color textColor;
	private boolean visible = true;
	private float symbolWidth;
	/**
	 * A negative width or height means unset, and the getters then measure the text instead.
	 */
	private float labelWidth = -1;
	private float labelHeight = -1;

	public LegendLabel(PlotAreaElement element, String text, Legend legend)
	{
		this.element = element;
		this.text = text;
		// Font, size and colour are taken from the legend once, here, so later changes to the
		// legend don't reach this label.
		this.font = legend.getFont();
		this.fontSize = legend.getFontSize();
		this.textColor = legend.getTextColor();
		// Replaces any label the element had, so the element points at the newest label made for
		// it.
		element.setLegendLabel(this);
	}

	public PlotAreaElement getPlotAreaElement()
	{
		return element;
	}

	public String getText()
	{
		return text;
	}

	public boolean getVisible()
	{
		return visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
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

	public void setTextColor(Color textColor)
	{
		this.textColor = textColor;
	}

	public float getSymbolWidth()
	{
		return symbolWidth;
	}

	public void setSymbolWidth(float symbolWidth)
	{
		this.symbolWidth = symbolWidth;
	}

	/** Gets the width that the text needs on one line. */
	public float getRequiredWidth()
	{
		return font.getTextWidth(text.toCharArray(), fontSize);
	}

	public float getLabelWidth()
	{
		return labelWidth < 0 ? getRequiredWidth() : labelWidth;
	}

	public void setLabelWidth(float labelWidth)
	{
		this.labelWidth = labelWidth;
	}

	public float getLabelHeight()
	{
		if (labelHeight < 0)
		{
			// Lays the text out at the label width plus one, the same width draw uses, so the
			// height matches the drawn lines; for example, with no width set and a text 40 wide,
			// the lines are made 41 wide.
			return font.getTextLines(text.toCharArray(), getLabelWidth() + 1, fontSize).getTextHeight();
		}
		return labelHeight;
	}

	public void setLabelHeight(float labelHeight)
	{
		this.labelHeight = labelHeight;
	}

	/** Draws the text with its top left corner at (x, y). */
	void draw(PageWriter writer, float x, float y)
	{
		// Uses the same width as getLabelHeight; changing one without the other makes the measured
		// height and the drawn text disagree.
		TextLineList lines = font.getTextLines(text.toCharArray(), getLabelWidth() + 1, fontSize);
		lines.draw(writer, x, y, TextAlign.LEFT, textColor, false, false);
	}
}
