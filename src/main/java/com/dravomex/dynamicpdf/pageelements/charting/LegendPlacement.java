/*
 * Names the two legend placements, to the right or below the chart, each with its value.
 */
package com.dravomex.dynamicpdf.pageelements.charting;

import com.dravomex.dynamicpdf.Enums;

/** Where a chart places its legend. */
public final class LegendPlacement extends Enums
{
	public static final LegendPlacement RIGHT_CENTER = new LegendPlacement(0);
	public static final LegendPlacement BOTTOM_CENTER = new LegendPlacement(1);

	private LegendPlacement(int value)
	{
		super(value);
	}

	@Override
	public String getName()
	{
		// Any value other than 0 is named BottomCenter.
		return getValue() == 0 ? "RightCenter" : "BottomCenter";
	}
}
