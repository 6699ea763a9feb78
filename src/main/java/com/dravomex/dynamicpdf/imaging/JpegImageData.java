/*
 * Reads a JPEG file's segments up to its start-of-frame header to learn the size, sample precision
 * and component count, takes the pixel scale from a JFIF segment, and notes whether there is an
 * Adobe segment. draw writes the whole file unchanged as a DCTDecode image XObject and chooses the
 * colour space from the component count.
 */
package com.dravomex.dynamicpdf.imaging;

import com.dravomex.dynamicpdf.io.DocumentWriter;

/**
 * A JPEG image, written as it is with the DCTDecode filter. Its size and colour components come from
 * the start-of-frame segment, its resolution from a JFIF segment.
 */
public class JpegImageData extends ImageData
{
	private byte[] data;
	private int width;
	private int height;
	private int components;
	private int bitsPerComponent = 8;
	private boolean adobe;
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;

	public JpegImageData(byte[] data)
	{
		this.data = data;
		if (!isValid(data))
			throw new ImageParsingException("Not a JPEG image");
		try
		{
			readSegments(new JpegSegmentReader(data));
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			throw new ImageParsingException("The JPEG data ends before its frame header");
		}
	}

	public static boolean isValid(byte[] header)
	{
		return header.length > 3 && (header[0] & 0xFF) == 0xFF && (header[1] & 0xFF) == 0xD8;
	}

	private void readSegments(JpegSegmentReader reader)
	{
		while (true)
		{
			int marker = reader.nextMarker();
			if (marker == 0xE0)
			{
				// JFIF: identifier (5 bytes), version (2), units, X and Y density
				reader.skip(7);
				int units = reader.readByte() & 0xFF;
				int xDensity = reader.readUnsignedShort();
				int yDensity = reader.readUnsignedShort();
				// JFIF unit 1 is dots per inch and unit 2 dots per centimetre, so the unit is
				// points per inch or per centimetre; 300 dpi gives a pixel 72 / 300 = 0.24 points
				// wide. Unit 0, or a zero density, keeps the default scale of 1.
				float unit = units == 1 ? 72.0f : units == 2 ? 28.346457f : 0;
				if (unit > 0 && xDensity > 0 && yDensity > 0)
				{
					scaleX = unit / xDensity;
					scaleY = unit / yDensity;
				}
			}
			else if (marker == 0xEE)
			{
				adobe = true;
			}
			else if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC)
			{
				// The start-of-frame markers exclude C4, C8 and CC; the frame header stores the
				// height before the width.
				bitsPerComponent = reader.readByte() & 0xFF;
				height = reader.readUnsignedShort();
				width = reader.readUnsignedShort();
				components = reader.readByte() & 0xFF;
				return;
			}
			else if (marker == 0xD9 || marker == 0xDA)
			{
				// Reaching the scan or the end of the image first means there is no frame header.
				throw new ImageParsingException("JPEG data without a frame header");
			}
		}
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public float getScaleX()
	{
		return scaleX;
	}

	public float getScaleY()
	{
		return scaleY;
	}

	public void draw(DocumentWriter writer)
	{
		writer.writeBeginObject();
		writer.writeDictionaryOpen();
		writer.writeName("Type");
		writer.writeName("XObject");
		writer.writeName("Subtype");
		writer.writeName("Image");
		writer.writeName("Width");
		writer.writeNumber(width);
		writer.writeName("Height");
		writer.writeNumber(height);
		writer.writeName("BitsPerComponent");
		writer.writeNumber(bitsPerComponent);
		writer.writeName("ColorSpace");
		// Any component count other than 1 or 4 is written as RGB.
		writer.writeName(components == 1 ? "DeviceGray" : components == 4 ? "DeviceCMYK" : "DeviceRGB");
		if (components == 4 && adobe)
		{
			// Adobe's CMYK JPEGs hold inverted values
			writer.writeName("Decode");
			writer.writeArrayOpen();
			for (int i = 0; i < 4; i++)
			{
				// A Decode range of 1 0 for each component maps the stored values in reverse.
				writer.writeNumber1();
				writer.writeNumber0();
			}
			writer.writeArrayClose();
		}
		writer.writeName("Filter");
		writer.writeName("DCTDecode");
		writer.writeName("Length");
		writer.writeNumber(data.length);
		writer.writeDictionaryClose();
		writer.writeStream(data, data.length);
		writer.writeEndObject();
	}
}
