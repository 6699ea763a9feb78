package com.dravomex.dynamicpdf.pageelements.barcoding;

import com.dravomex.dynamicpdf.Enums;

/** The parity set of an EAN digit: even (set B) or odd (set A). */
public final class BarWidth extends Enums
{
	public static final BarWidth EVEN = new BarWidth(0);
	public static final BarWidth ODD = new BarWidth(1);

	private BarWidth(int value)
	{
		super(value);
	}

	@Override
	public String getName()
	{
		// Any value other than 0 is named Odd.
		return getValue() == 0 ? "Even" : "Odd";
	}
}
