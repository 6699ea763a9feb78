package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.FontFamily;

/**
 * The font settings of a formatted text run: family, size and colour.
 */
public class FontStyle
{
	public FontFamily face;
	public float size;
	public Color color;

	public FontStyle(FontFamily face, float size, Color color)
	{
		this.face = face;
		this.size = size;
		this.color = color;
	}

	/**
	 * Copies references: the new style shares the face and color objects with from.
	 */
	public FontStyle(FontStyle from)
	{
		this(from.face, from.size, from.color);
	}
}
