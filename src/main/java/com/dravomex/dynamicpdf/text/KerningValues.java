package com.dravomex.dynamicpdf.text;

/**
 * The kerning of a text: its characters and, for each, the adjustment before it in 1/1000 em
 * (negative values move the character closer to the one before it).
 */
public class KerningValues
{
	private char[] text;
	private short[] kerningPositions;

	/**
	 * The arrays are held as given; kerningPositions[i] is the adjustment before text[i].
	 */
	public KerningValues(char[] text, short[] kerningPositions)
	{
		this.text = text;
		this.kerningPositions = kerningPositions;
	}

	public char[] getText()
	{
		return text;
	}

	public short[] getKerningPositions()
	{
		return kerningPositions;
	}
}
