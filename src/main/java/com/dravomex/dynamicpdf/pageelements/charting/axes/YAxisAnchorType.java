package com.dravomex.dynamicpdf.pageelements.charting.axes;

import com.dravomex.dynamicpdf.Enums;

/** Where a y axis stands against its plot area. */
public final class YAxisAnchorType extends Enums
{
	public static final YAxisAnchorType LEFT = new YAxisAnchorType(0);
	public static final YAxisAnchorType RIGHT = new YAxisAnchorType(1);
	/** The axis crosses the plot area at its offset, a value of the other axis. */
	public static final YAxisAnchorType FLOATING = new YAxisAnchorType(2);

	private YAxisAnchorType(int value)
	{
		super(value);
	}

	@Override
	public String getName()
	{
		switch (getValue())
		{
			case 0: return "LEFT";
			case 1: return "RIGHT";
			// Any value other than 0 or 1 is named FLOATING.
			default: return "FLOATING";
		}
	}
}
