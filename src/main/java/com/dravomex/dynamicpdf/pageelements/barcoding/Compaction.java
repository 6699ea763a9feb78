package com.dravomex.dynamicpdf.pageelements.barcoding;

import com.dravomex.dynamicpdf.Enums;

/** The compaction with which a PDF417 symbol's data is turned into codewords. */
public final class Compaction extends Enums
{
	/**
	 * The only compaction; Pdf417Encoder encodes every value with byte compaction.
	 */
	public static final Compaction AUTOMATIC = new Compaction(0);

	private Compaction(int value)
	{
		super(value);
	}

	@Override
	public String getName()
	{
		return "Automatic";
	}
}
