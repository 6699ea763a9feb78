/*
 * Turns one TIFF image directory into a PDF image XObject. draw asks getStreamData for the bytes
 * first, since their length goes into the dictionary. By default getStreamData reads every strip
 * and runs each through the subclass's decodeStrip. It then joins the rows, undoes horizontal
 * differencing, fixes 16-bit byte order, drops extra samples and Flate-compresses the result.
 * Subclasses either supply decodeStrip or override getStreamData and writeFilter to pass data on
 * under their own filter. Every directory lookup calls moveBackTo with a tag number and reads only
 * when that returns true.
 */
package com.dravomex.dynamicpdf.imaging.tiff;

import com.dravomex.dynamicpdf.imaging.ImageParsingException;
import com.dravomex.dynamicpdf.imaging.TiffImageData;
import com.dravomex.dynamicpdf.io.DocumentWriter;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * Writes the image of a TIFF directory as a PDF image XObject. Each compression has its decoder: the
 * base class joins the decoded strips and writes them Flate compressed; the CCITT and JPEG decoders
 * hand their data on to the PDF filter of the same name.
 */
public abstract class ImageDecoder
{
	private TiffImageData image;
	private TiffDirectory directory;

	protected ImageDecoder(TiffImageData image, TiffDirectory directory)
	{
		this.image = image;
		this.directory = directory;
	}

	protected TiffImageData getImage()
	{
		return image;
	}

	protected TiffDirectory getDirectory()
	{
		return directory;
	}

	/** Decodes one strip to its samples, rows packed as in an uncompressed TIFF. */
	protected abstract byte[] decodeStrip(byte[] strip, int expectedLength);

	protected int getRowsPerStrip()
	{
		// The strip height is capped at the image height, and the mask reads the value as unsigned
		// before the cap. Without the entry, the whole image counts as one strip.
		if (directory.moveBackTo(278))
			return (int) Math.min(directory.readShortOrLong() & 0xFFFFFFFFL, image.getHeight());
		return image.getHeight();
	}

	/** The bytes of each strip, as the file holds them. */
	protected byte[][] readStrips()
	{
		if (!directory.moveBackTo(273))
			throw new ImageParsingException("TIFF image without strip offsets");
		int[] offsets = directory.readLongArray();
		if (!directory.moveBackTo(279))
			throw new ImageParsingException("TIFF image without strip byte counts");
		int[] counts = directory.readLongArray();
		byte[][] strips = new byte[offsets.length][];
		for (int i = 0; i < offsets.length; i++)
			strips[i] = directory.getReader().readBytes(offsets[i], i < counts.length ? counts[i] : 0);
		if (fillOrderReversed())
			for (int i = 0; i < strips.length; i++)
				for (int j = 0; j < strips[i].length; j++)
					strips[i][j] = (byte) (Integer.reverse(strips[i][j] & 0xFF) >>> 24);
		return strips;
	}

	private boolean fillOrderReversed()
	{
		return directory.moveBackTo(266) && directory.readShort() == 2;
	}

	protected int getColorComponents()
	{
		switch (image.getPhotometricInterpretation())
		{
		case 2:
		case 6:
			return 3;
		case 5:
			return 4;
		default:
			return 1;
		}
	}

	// a file without BitsPerSample has one bit a sample
	protected int getBitsPerComponent()
	{
		int[] bits = image.getBitsPerSample();
		return bits.length > 0 ? bits[0] : 1;
	}

	/** The data of the stream: by default the decoded samples, Flate compressed. */
	protected byte[] getStreamData()
	{
		int samples = Math.max(image.getSamplesPerPixel(), 1);
		int bits = getBitsPerComponent();
		// Each row is padded to a whole byte. For example, width 10 with 1 sample of 1 bit gives
		// (10 + 7) / 8 = 2 bytes a row.
		int rowBytes = (image.getWidth() * samples * bits + 7) / 8;
		int rowsPerStrip = getRowsPerStrip();
		byte[][] strips = readStrips();
		ByteArrayOutputStream joined = new ByteArrayOutputStream(rowBytes * image.getHeight());
		for (int i = 0; i < strips.length; i++)
		{
			// Rows still needed from this strip. With height 100 and 32 rows a strip, the strips
			// hold 32, 32, 32 and 4 rows, and any strips beyond the height are ignored.
			int rows = Math.min(rowsPerStrip, image.getHeight() - i * rowsPerStrip);
			if (rows <= 0)
				break;
			byte[] decoded = decodeStrip(strips[i], rowBytes * rows);
			// Decoded output longer than expected is cut to size; shorter output fails the whole
			// image.
			if (decoded.length < rowBytes * rows)
				throw new ImageParsingException("TIFF strip " + i + " holds too few rows");
			joined.write(decoded, 0, rowBytes * rows);
		}
		byte[] data = joined.toByteArray();
		// Only 8-bit samples are undifferenced here. 16-bit samples wait until they have been
		// swapped to big-endian.
		if (directory.moveBackTo(317) && directory.readShort() == 2 && bits == 8)
			undoHorizontalDifferencing(data, rowBytes, samples);
		// PDF stores 16-bit samples big-endian, so data from little-endian files is byte-swapped
		// in place.
		if (bits == 16 && image.isLittleEndian())
			for (int i = 0; i + 1 < data.length; i += 2)
			{
				byte b = data[i];
				data[i] = data[i + 1];
				data[i + 1] = b;
			}
		if (bits == 16 && directory.moveBackTo(317) && directory.readShort() == 2)
			undoHorizontalDifferencing16(data, rowBytes, samples);
		// A palette image keeps one index per pixel, whatever getColorComponents returns.
		int components = image.getPhotometricInterpretation() == 3 ? 1 : getColorComponents();
		// Extra samples, such as alpha, are dropped only when samples are whole bytes. Packed
		// sub-byte samples pass through unchanged.
		if (samples > components && bits % 8 == 0)
			data = dropExtraSamples(data, samples, components, bits / 8);
		return deflate(data);
	}

	private static void undoHorizontalDifferencing(byte[] data, int rowBytes, int samples)
	{
		for (int row = 0; row + rowBytes <= data.length; row += rowBytes)
			for (int i = samples; i < rowBytes; i++)
				data[row + i] += data[row + i - samples];
	}

	// the samples are big-endian here
	private static void undoHorizontalDifferencing16(byte[] data, int rowBytes, int samples)
	{
		int step = samples * 2;
		for (int row = 0; row + rowBytes <= data.length; row += rowBytes)
			for (int i = step; i + 1 < rowBytes; i += 2)
			{
				// Adds the same sample of the previous pixel as a 16-bit big-endian value. The
				// byte casts keep only the low 16 bits, so sums wrap at 65536.
				int v = (((data[row + i] & 0xFF) << 8) | (data[row + i + 1] & 0xFF))
					+ (((data[row + i - step] & 0xFF) << 8) | (data[row + i - step + 1] & 0xFF));
				data[row + i] = (byte) (v >> 8);
				data[row + i + 1] = (byte) v;
			}
	}

	// keeps the colour samples of each pixel and drops alpha and other extra samples
	private static byte[] dropExtraSamples(byte[] data, int samples, int components, int sampleBytes)
	{
		int pixelBytes = samples * sampleBytes;
		int keep = components * sampleBytes;
		// Example: RGBA at 8 bits has pixelBytes 4 and keep 3, so 8 bytes become 6. A trailing
		// partial pixel is dropped.
		byte[] result = new byte[data.length / pixelBytes * keep];
		for (int p = 0, q = 0; p + pixelBytes <= data.length; p += pixelBytes, q += keep)
			System.arraycopy(data, p, result, q, keep);
		return result;
	}

	protected static byte[] deflate(byte[] data)
	{
		return DocumentWriter.deflate(data, data.length, Deflater.DEFAULT_COMPRESSION);
	}

	/** Writes the filter entries of the image dictionary. */
	protected void writeFilter(DocumentWriter writer)
	{
		writer.writeName("Filter");
		writer.writeName("FlateDecode");
	}

	protected void writeColorSpace(DocumentWriter writer)
	{
		writer.writeName("ColorSpace");
		switch (image.getPhotometricInterpretation())
		{
		case 0:
		case 1:
			writer.writeName("DeviceGray");
			break;
		case 3:
			writePalette(writer);
			break;
		case 5:
			writer.writeName("DeviceCMYK");
			break;
		default:
			writer.writeName(getColorComponents() == 1 ? "DeviceGray" : "DeviceRGB");
		}
	}

	// the colour map holds every red value, then every green, then every blue, 16 bits each
	private void writePalette(DocumentWriter writer)
	{
		if (!directory.moveBackTo(320))
			throw new ImageParsingException("TIFF palette image without a colour map");
		int[] map = directory.readLongArray();
		int entries = map.length / 3;
		byte[] lookup = new byte[entries * 3];
		for (int i = 0; i < entries; i++)
		{
			// Keeps the high byte of each 16-bit entry, so 0xFFFF becomes 0xFF.
			lookup[i * 3] = (byte) (map[i] >> 8);
			lookup[i * 3 + 1] = (byte) (map[entries + i] >> 8);
			lookup[i * 3 + 2] = (byte) (map[2 * entries + i] >> 8);
		}
		writer.writeArrayOpen();
		writer.writeName("Indexed");
		writer.writeName("DeviceRGB");
		// The high value is the last index, so a map of 768 values gives 256 entries and 255 here.
		writer.writeNumber(entries - 1);
		writer.writeText(lookup);
		writer.writeArrayClose();
	}

	public void draw(DocumentWriter writer)
	{
		byte[] data = getStreamData();
		writer.writeBeginObject();
		writer.writeDictionaryOpen();
		writer.writeName("Type");
		writer.writeName("XObject");
		writer.writeName("Subtype");
		writer.writeName("Image");
		writer.writeName("Width");
		writer.writeNumber(image.getWidth());
		writer.writeName("Height");
		writer.writeNumber(image.getHeight());
		writer.writeName("BitsPerComponent");
		writer.writeNumber(getBitsPerComponent());
		writeColorSpace(writer);
		// A photometric value of 0 gets Decode [1 0], which inverts the samples. Ccitt3Decoder
		// output never gets it.
		if (image.getPhotometricInterpretation() == 0 && !(this instanceof Ccitt3Decoder))
		{
			writer.writeName("Decode");
			writer.writeArrayOpen();
			writer.writeNumber1();
			writer.writeNumber0();
			writer.writeArrayClose();
		}
		writeFilter(writer);
		writer.writeName("Length");
		writer.writeNumber(data.length);
		writer.writeDictionaryClose();
		writer.writeStream(data, data.length);
		writer.writeEndObject();
	}
}
