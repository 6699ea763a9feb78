package com.dravomex.dynamicpdf.imaging.tiff;

import com.dravomex.dynamicpdf.imaging.TiffImageData;
import com.dravomex.dynamicpdf.io.DocumentWriter;

import java.io.ByteArrayOutputStream;

/**
 * TIFF compression 3: CCITT Group 3 fax coding, one-dimensional or, when bit 0 of the T4 options is
 * set, two-dimensional. The coded strips are handed on to the PDF CCITTFaxDecode filter.
 */
public class Ccitt3Decoder extends ImageDecoder
{
	public Ccitt3Decoder(TiffImageData image, TiffDirectory directory)
	{
		super(image, directory);
	}

	protected byte[] decodeStrip(byte[] strip, int expectedLength)
	{
		// The coded data is not decoded here; the PDF filter decodes it.
		return strip;
	}

	/** The K parameter of the filter: 0 for one-dimensional coding, 1 for mixed, -1 for Group 4. */
	protected int getK()
	{
		// Field 292 is T4Options; bit 0 set means two-dimensional coding.
		return getDirectory().moveBackTo(292) && (getDirectory().readShortOrLong() & 1) != 0 ? 1 : 0;
	}

	/** Whether each coded row starts on a byte boundary. */
	protected boolean isByteAligned()
	{
		return false;
	}

	protected int getBitsPerComponent()
	{
		return 1;
	}

	protected byte[] getStreamData()
	{
		// The strips are joined as they are into one coded stream, read by the filter as Rows
		// rows.
		byte[][] strips = readStrips();
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		for (int i = 0; i < strips.length; i++)
			joined.write(strips[i], 0, strips[i].length);
		return joined.toByteArray();
	}

	protected void writeColorSpace(DocumentWriter writer)
	{
		writer.writeName("ColorSpace");
		writer.writeName("DeviceGray");
	}

	// The codes give white and black runs; with BlackIsZero the decoded 0 bits are the black pixels.
	protected void writeFilter(DocumentWriter writer)
	{
		writer.writeName("Filter");
		writer.writeName("CCITTFaxDecode");
		writer.writeName("DecodeParms");
		writer.writeDictionaryOpen();
		writer.writeName("K");
		writer.writeNumber(getK());
		writer.writeName("Columns");
		writer.writeNumber(getImage().getWidth());
		writer.writeName("Rows");
		writer.writeNumber(getImage().getHeight());
		writer.writeName("BlackIs1");
		writer.writeBoolean(getImage().getPhotometricInterpretation() == 1);
		if (isByteAligned())
		{
			// Tells the filter that each coded row starts on a byte.
			writer.writeName("EncodedByteAlign");
			writer.writeTrue();
		}
		writer.writeDictionaryClose();
	}
}
