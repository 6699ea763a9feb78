package com.dravomex.dynamicpdf.text;

/**
 * The kind of glyph outlines an OpenType font holds: TrueType (glyf) or PostScript (CFF).
 */
public class OutLineType
{
	/**
	 * These are the only two instances, since the constructor is private, so values can be
	 * compared with ==.
	 */
	public static final OutLineType TRUE_TYPE_OUTLINE = new OutLineType(0);
	public static final OutLineType POST_SCRIPT_OUTLINE = new OutLineType(1);

	private int value;

	private OutLineType(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
