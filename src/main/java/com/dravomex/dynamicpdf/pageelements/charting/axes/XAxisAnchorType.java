package com.dravomex.dynamicpdf.pageelements.charting.axes;

import com.dravomex.dynamicpdf.Enums;

/** Where a x axis stands against its plot area. */
public final class XAxisAnchorType extends Enums
{
	public static final XAxisAnchorType BOTTOM = new XAxisAnchorType(0);
	public static final XAxisAnchorType TOP = new XAxisAnchorType(1);
	/** The axis crosses the plot area at its offset, a value of the other axis. */
	public static final XAxisAnchorType FLOATING = new XAxisAnchorType(2);

	private XAxisAnchorType(int value)
	{
		super(value);
	}

	@Override
	public String getName()
	{
		switch (getValue())
		{
			case 0: return "BOTTOM";
			case 1: return "TOP";
			// Any value other than 0 or 1 is named FLOATING.
			default: return "FLOATING";
		}
	}
}
