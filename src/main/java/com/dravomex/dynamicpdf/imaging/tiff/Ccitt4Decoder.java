package com.dravomex.dynamicpdf.imaging.tiff;

import com.dravomex.dynamicpdf.imaging.TiffImageData;

/**
 * TIFF compression 4: CCITT Group 4 fax coding, two-dimensional.
 */
public class Ccitt4Decoder extends Ccitt3Decoder
{
	public Ccitt4Decoder(TiffImageData image, TiffDirectory directory)
	{
		super(image, directory);
	}

	protected int getK()
	{
		// A K below 0 selects pure two-dimensional Group 4 coding.
		return -1;
	}
}
