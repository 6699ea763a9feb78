package com.dravomex.dynamicpdf.imaging.tiff;

import com.dravomex.dynamicpdf.imaging.TiffImageData;

/**
 * TIFF compression 2: CCITT modified Huffman run lengths, one-dimensional, each row starting on a new
 * byte and without end-of-line codes.
 */
public class ModifiedHuffmanDecoder extends Ccitt3Decoder
{
	public ModifiedHuffmanDecoder(TiffImageData image, TiffDirectory directory)
	{
		super(image, directory);
	}

	protected int getK()
	{
		// One-dimensional coding only, with each row starting on a byte (EncodedByteAlign).
		return 0;
	}

	protected boolean isByteAligned()
	{
		return true;
	}
}
