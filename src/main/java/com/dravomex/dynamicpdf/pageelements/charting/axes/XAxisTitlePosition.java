/*
 * Lists where an x axis' titles can stand: below or above the plot area, below or above the axis,
 * or chosen automatically.
 */
package com.dravomex.dynamicpdf.pageelements.charting.axes;

import com.dravomex.dynamicpdf.Enums;

/** Where the titles of an x axis stand. */
public final class XAxisTitlePosition extends Enums
{
	public static final XAxisTitlePosition BELOW_PLOTAREA = new XAxisTitlePosition(0);
	public static final XAxisTitlePosition ABOVE_PLOTAREA = new XAxisTitlePosition(1);
	public static final XAxisTitlePosition BELOW_XAXIS = new XAxisTitlePosition(2);
	public static final XAxisTitlePosition ABOVE_XAXIS = new XAxisTitlePosition(3);
	public static final XAxisTitlePosition AUTOMATIC = new XAxisTitlePosition(4);

	private XAxisTitlePosition(int value)
	{
		super(value);
	}

	@Override
	public String getName()
	{
		// The name is only the number, so ABOVE_XAXIS gives "3", not a word as in the other enums
		// here.
		return String.valueOf(getValue());
	}
}
