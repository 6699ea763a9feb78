/*
 * Decodes each strip of a TIFF LZW image by handing the strip and its expected decoded length to
 * the io package's LZW decoder, and returns the bytes that decoder gives back.
 */
package com.dravomex.dynamicpdf.imaging.tiff;

import com.dravomex.dynamicpdf.imaging.TiffImageData;

/**
 * TIFF compression 5: LZW, decoded by the library's LZW decoder.
 */
public class LzwDecoder extends ImageDecoder
{
	public LzwDecoder(TiffImageData image, TiffDirectory directory)
	{
		super(image, directory);
	}

	protected byte[] decodeStrip(byte[] strip, int expectedLength)
	{
		com.dravomex.dynamicpdf.io.LzwDecoder decoder = new com.dravomex.dynamicpdf.io.LzwDecoder(strip, expectedLength);
		return decoder.getData();
	}
}
