package com.dravomex.dynamicpdf.pageelements.barcoding;

import com.dravomex.dynamicpdf.Enums;

/** Whether a bar code appends its check digit: always, never, or when the value's length calls for one. */
public final class Calculate extends Enums
{
	public static final Calculate YES = new Calculate(0);
	public static final Calculate NO = new Calculate(1);
	public static final Calculate AUTO = new Calculate(2);

	private Calculate(int value)
	{
		super(value);
	}

	@Override
	public String getName()
	{
		switch (getValue())
		{
			case 0: return "Yes";
			case 1: return "No";
			// Any value other than 0 or 1 is also named Auto.
			default: return "Auto";
		}
	}
}
