package com.dravomex.dynamicpdf.imaging.tiff;

import com.dravomex.dynamicpdf.imaging.TiffImageData;
import com.dravomex.dynamicpdf.io.DocumentWriter;

import java.io.ByteArrayOutputStream;

/**
 * TIFF compression 6: JPEG. The interchange stream that the JPEGInterchangeFormat field points to,
 * or else the strips, are handed on to the PDF DCTDecode filter.
 */
public class JpegDecoder extends ImageDecoder
{
	public JpegDecoder(TiffImageData image, TiffDirectory directory)
	{
		super(image, directory);
	}

	protected byte[] decodeStrip(byte[] strip, int expectedLength)
	{
		return strip;
	}

	protected int getBitsPerComponent()
	{
		return 8;
	}

	protected byte[] getStreamData()
	{
		TiffDirectory directory = getDirectory();
		// 513 is JPEGInterchangeFormat, the offset of a whole JPEG stream, and 514 its length.
		if (directory.moveBackTo(513))
		{
			int offset = directory.readShortOrLong();
			// moveTo goes on from 513, as tags stand in ascending order.
			if (directory.moveTo(514))
				return directory.getReader().readBytes(offset, directory.readShortOrLong());
		}
		// Without both fields the strips are joined into one stream.
		byte[][] strips = readStrips();
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		for (int i = 0; i < strips.length; i++)
			joined.write(strips[i], 0, strips[i].length);
		return joined.toByteArray();
	}

	protected void writeFilter(DocumentWriter writer)
	{
		writer.writeName("Filter");
		writer.writeName("DCTDecode");
	}
}
