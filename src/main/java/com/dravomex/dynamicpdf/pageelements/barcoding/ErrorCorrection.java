package com.dravomex.dynamicpdf.pageelements.barcoding;

import com.dravomex.dynamicpdf.Enums;

/** The error correction level of a PDF417 symbol: level n adds 2^(n+1) codewords. */
public final class ErrorCorrection extends Enums
{
	/**
	 * Level n gives 2^(n+1) codewords: LEVEL1 gives 4, LEVEL8 gives 512.
	 */
	public static final ErrorCorrection LEVEL1 = new ErrorCorrection(1);
	public static final ErrorCorrection LEVEL2 = new ErrorCorrection(2);
	public static final ErrorCorrection LEVEL3 = new ErrorCorrection(3);
	public static final ErrorCorrection LEVEL4 = new ErrorCorrection(4);
	public static final ErrorCorrection LEVEL5 = new ErrorCorrection(5);
	public static final ErrorCorrection LEVEL6 = new ErrorCorrection(6);
	public static final ErrorCorrection LEVEL7 = new ErrorCorrection(7);
	public static final ErrorCorrection LEVEL8 = new ErrorCorrection(8);
	/** The level is chosen from the number of data codewords. */
	public static final ErrorCorrection AUTO = new ErrorCorrection(9);

	private ErrorCorrection(int value)
	{
		super(value);
	}

	@Override
	public String getName()
	{
		// Levels are named from their value, as "Level3"; value 9 is "Auto".
		return getValue() == 9 ? "Auto" : "Level" + getValue();
	}
}
