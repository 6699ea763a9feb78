package com.dravomex.dynamicpdf.pageelements.charting;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.io.PageWriter;

/** A square marker drawn at the points of a line or scatter series. */
public class Marker
{
	private float size;
	private Color color;
	private Color borderColor;

	public Marker(float size)
	{
		this.size = size;
	}

	public Marker(float size, Color color)
	{
		this.size = size;
		this.color = color;
	}

	public float size()
	{
		return size;
	}

	public Color getBorderColor()
	{
		return borderColor;
	}

	public void setBorderColor(Color borderColor)
	{
		this.borderColor = borderColor;
	}

	public Color getColor()
	{
		return color;
	}

	/** Draws the marker centred on (x, y). */
	public void draw(PageWriter writer, float x, float y)
	{
		writer.setGraphicsMode();
		// The line width is set on every draw, so earlier drawing can't change the border.
		writer.setLineWidth(1f);
		// Without a colour the border colour fills. With neither set, the writer's current colours
		// are used.
		Color fill = color != null ? color : borderColor;
		if (fill != null)
		{
			writer.setFillColor(fill);
		}
		if (borderColor != null)
		{
			writer.setStrokeColor(borderColor);
		}
		// size is half a side: size 3 draws a 6 by 6 square.
		writer.write_re(x - size, y - size, size * 2, size * 2);
		// The PDF B operator fills and strokes the square.
		writer.write_B();
	}

	/** Draws the marker at a point of a scatter series. */
	public void drawAt(PageWriter writer, float x, float y)
	{
		draw(writer, x, y);
	}
}
