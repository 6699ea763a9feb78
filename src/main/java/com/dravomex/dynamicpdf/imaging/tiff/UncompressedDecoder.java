package com.dravomex.dynamicpdf.imaging.tiff;

import com.dravomex.dynamicpdf.imaging.TiffImageData;

/**
 * TIFF compression 1: the strips hold the samples as they are.
 */
public class UncompressedDecoder extends ImageDecoder
{
	public UncompressedDecoder(TiffImageData image, TiffDirectory directory)
	{
		super(image, directory);
	}

	protected byte[] decodeStrip(byte[] strip, int expectedLength)
	{
		// The strip is passed on as it stands, whatever expectedLength says.
		return strip;
	}
}
