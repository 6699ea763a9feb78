/*
 * Parses a GIF file's bytes into a palette, a size, an optional transparent index and one frame of
 * 8-bit colour indices, then writes them as a Flate-compressed indexed image XObject. The
 * constructor runs parse, which walks the blocks up to the first image descriptor, decodes its LZW
 * data and reorders interlaced rows; draw then uses the fields that parse set. A transparent index
 * becomes a colour-key Mask. Data that runs out partway through parse is reported as an
 * ImageParsingException.
 */
package com.dravomex.dynamicpdf.imaging;

import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.LzwStreamDecoder;

import java.util.zip.Deflater;

/**
 * A GIF image: its first frame as an indexed image, with the transparent colour, if one is named, as
 * a colour key mask.
 */
public class GifImageData extends ImageData
{
	private int width;
	private int height;
	private byte[] palette;
	private int transparentIndex = -1;
	private byte[] pixels;

	public GifImageData(byte[] data)
	{
		try
		{
			parse(data);
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			throw new ImageParsingException("The GIF data ends before its image");
		}
	}

	public static boolean isValid(byte[] header)
	{
		return header.length >= 6 && header[0] == 'G' && header[1] == 'I' && header[2] == 'F';
	}

	private static int readShort(byte[] data, int position)
	{
		return (data[position] & 0xFF) | (data[position + 1] & 0xFF) << 8;
	}

	private void parse(byte[] data)
	{
		if (!isValid(data))
			throw new ImageParsingException("Not a GIF image");
		// These are the packed flags of the logical screen descriptor: the 6-byte header plus
		// width and height put them at offset 10, and the descriptor ends at 13.
		int flags = data[10] & 0xFF;
		int pos = 13;
		if ((flags & 0x80) != 0)
		{
			// The low three bits n give 2^(n+1) entries of 3 bytes each, so n = 7 gives 256
			// entries and 768 bytes; a local table read later replaces this one.
			int size = 3 * (2 << (flags & 7));
			palette = new byte[size];
			System.arraycopy(data, pos, palette, 0, size);
			pos += size;
		}
		while (true)
		{
			int block = data[pos++] & 0xFF;
			if (block == 0x21)
			{
				int label = data[pos++] & 0xFF;
				// graphic control extension: bit 0 of its flags names a transparent colour index
				if (label == 0xF9 && (data[pos + 1] & 1) != 0)
					transparentIndex = data[pos + 4] & 0xFF;
				pos = skipSubBlocks(data, pos);
			}
			else if (block == 0x2C)
			{
				// pos is past the 0x2C; the left and top offsets take four bytes, so width is at
				// +4, height at +6 and the flags at +8.
				width = readShort(data, pos + 4);
				height = readShort(data, pos + 6);
				int imageFlags = data[pos + 8] & 0xFF;
				pos += 9;
				if ((imageFlags & 0x80) != 0)
				{
					int size = 3 * (2 << (imageFlags & 7));
					palette = new byte[size];
					System.arraycopy(data, pos, palette, 0, size);
					pos += size;
				}
				if (palette == null)
					throw new ImageParsingException("GIF image without a colour table");
				skipSubBlocks(data, pos + 1);
				byte[] lzw = new byte[data.length - pos];
				System.arraycopy(data, pos, lzw, 0, lzw.length);
				// Each pixel gets one index byte, so the decoder fills width × height bytes.
				byte[] indices = new byte[width * height];
				new LzwStreamDecoder(lzw).decode(indices, 0);
				pixels = (imageFlags & 0x40) != 0 ? deinterlace(indices) : indices;
				return;
			}
			else
			{
				throw new ImageParsingException("GIF data without an image");
			}
		}
	}

	private static int skipSubBlocks(byte[] data, int pos)
	{
		int length;
		while ((length = data[pos++] & 0xFF) != 0)
			pos += length;
		return pos;
	}

	// interlaced rows come in four passes: every 8th row from 0, every 8th from 4, every 4th from 2, every 2nd from 1
	private byte[] deinterlace(byte[] indices)
	{
		byte[] rows = new byte[indices.length];
		int[] starts = { 0, 4, 2, 1 };
		int[] steps = { 8, 8, 4, 2 };
		int source = 0;
		for (int pass = 0; pass < 4; pass++)
			for (int row = starts[pass]; row < height; row += steps[pass])
			{
				// Rows arrive in pass order, so source counts the decoded rows; for height 10 the
				// target rows are 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
				System.arraycopy(indices, source * width, rows, row * width, width);
				source++;
			}
		return rows;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public int getTransparentIndex()
	{
		return transparentIndex;
	}

	public void draw(DocumentWriter writer)
	{
		byte[] data = DocumentWriter.deflate(pixels, pixels.length, Deflater.DEFAULT_COMPRESSION);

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
		writer.writeNumber(8);
		writer.writeName("ColorSpace");
		writer.writeArrayOpen();
		writer.writeName("Indexed");
		writer.writeName("DeviceRGB");
		// This is the highest palette index: a 768-byte table gives 255.
		writer.writeNumber(palette.length / 3 - 1);
		writer.writeText(palette);
		writer.writeArrayClose();
		if (transparentIndex >= 0)
		{
			writer.writeName("Mask");
			writer.writeArrayOpen();
			writer.writeNumber(transparentIndex);
			writer.writeNumber(transparentIndex);
			writer.writeArrayClose();
		}
		writer.writeName("Filter");
		writer.writeName("FlateDecode");
		writer.writeName("Length");
		writer.writeNumber(data.length);
		writer.writeDictionaryClose();
		writer.writeStream(data, data.length);
		writer.writeEndObject();
	}
}
