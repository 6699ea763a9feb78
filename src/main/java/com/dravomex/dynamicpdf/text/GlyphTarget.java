/*
 * Gathers TrueType table bytes in a growing buffer and records each table's offset and length by
 * table number. toFontProgram copies only the recorded tables into a new array behind an offset
 * table and a tag-sorted directory with checksums, and writeTo streams that array. A table is
 * placed by calling beginTable, which aligns to 4 bytes and marks the start, and by giving its
 * length through addTableEntry, either before or after its bytes are written. The used-glyph and
 * glyph-offset arrays are only kept here and handed out through getters.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.io.DocumentWriter;

import java.util.Arrays;

/**
 * Builds the TrueType font program that a document embeds: the font tables write themselves into it
 * under their table numbers (0 head, 1 hhea, 2 hmtx, 3 cvt, 4 fpgm, 5 maxp, 6 prep, 7 glyf, 8 loca),
 * and writeTo puts the table directory in front of them and writes the font file stream.
 */
public class GlyphTarget
{
	public static boolean guardFlag;
	public static boolean forceLoops;

	/**
	 * The index is the table number; each tag must be exactly four characters because
	 * toFontProgram copies four, which is why "cvt " ends in a space.
	 */
	private static final String[] tableTags = { "head", "hhea", "hmtx", "cvt ", "fpgm", "maxp", "prep", "glyf", "loca" };

	private byte[] buffer = new byte[65536];
	private int position;
	private int tableStart;
	/**
	 * An offset of -1 means the table was never recorded and is left out of the program.
	 */
	private int[] tableOffsets = new int[tableTags.length];
	private int[] tableLengths = new int[tableTags.length];
	private boolean[] usedGlyphs;
	private int[] glyphOffsets;
	private int glyphDataLength;

	public GlyphTarget(boolean[] usedGlyphs)
	{
		this.usedGlyphs = usedGlyphs;
		glyphOffsets = new int[usedGlyphs.length];
		Arrays.fill(glyphOffsets, -1);
		Arrays.fill(tableOffsets, -1);
	}

	private void ensureCapacity(int size)
	{
		// The buffer doubles, or grows to the exact need when that is larger: at position 60000
		// with 10000 more bytes wanted, 65536 grows to 131072.
		if (position + size > buffer.length)
			buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, position + size));
	}

	/** Pads the program to a 4 byte boundary, where each table starts. */
	public void align()
	{
		// The padding is zero when the position is already aligned: position 13 gives 3 and
		// position 16 gives 0.
		int padding = (4 - position % 4) % 4;
		ensureCapacity(padding);
		position += padding;
	}

	public void reset()
	{
		beginTable();
	}

	public void beginTable()
	{
		align();
		tableStart = position;
	}

	public void beginTable(int table, int length)
	{
		beginTable();
		addTableEntry(table, length);
	}

	/**
	 * Records the entry at the current table start without aligning or moving it.
	 */
	public void writeHeader(int table, int length)
	{
		addTableEntry(table, length);
	}

	public void addTableEntry(int table, int length)
	{
		addTableEntry(table, tableStart, length);
	}

	public void addTableEntry(int table, int offset, int length)
	{
		// A second call for the same table replaces the first one.
		tableOffsets[table] = offset;
		tableLengths[table] = length;
	}

	public void write(byte[] data)
	{
		write(data, 0, data.length);
	}

	public void write(byte[] data, int offset, int length)
	{
		ensureCapacity(length);
		System.arraycopy(data, offset, buffer, position, length);
		position += length;
	}

	public void writeBlock(byte[] data)
	{
		write(data);
	}

	public void writeBytes(byte[] data)
	{
		write(data);
	}

	/**
	 * Reserves space that writeIntAt or writeShortAt can fill later; those two never grow the
	 * buffer or move the position, so their offset must already be reserved.
	 */
	public void skip(int length)
	{
		ensureCapacity(length);
		position += length;
	}

	public void writeIntAt(int offset, int value)
	{
		buffer[offset] = (byte) (value >> 24);
		buffer[offset + 1] = (byte) (value >> 16);
		buffer[offset + 2] = (byte) (value >> 8);
		buffer[offset + 3] = (byte) value;
	}

	public void writeShortAt(int offset, int value)
	{
		buffer[offset] = (byte) (value >> 8);
		buffer[offset + 1] = (byte) value;
	}

	public int getPosition()
	{
		return position;
	}

	public boolean[] getUsedGlyphs()
	{
		return usedGlyphs;
	}

	public int[] getGlyphOffsets()
	{
		return glyphOffsets;
	}

	public int getGlyphDataLength()
	{
		return glyphDataLength;
	}

	public void setGlyphDataLength(int glyphDataLength)
	{
		this.glyphDataLength = glyphDataLength;
	}

	/** The font program: offset table, table directory sorted by tag, then the tables. */
	public byte[] toFontProgram()
	{
		Integer[] order = new Integer[tableTags.length];
		int count = 0;
		for (int i = 0; i < tableTags.length; i++)
			if (tableOffsets[i] >= 0)
				order[count++] = i;
		Integer[] tables = Arrays.copyOf(order, count);
		// The directory must be sorted by tag; plain string order puts "cvt " first and "prep"
		// last.
		Arrays.sort(tables, (a, b) -> tableTags[a].compareTo(tableTags[b]));
		// The offset table takes 12 bytes, and each directory record takes 16.
		int headerLength = 12 + 16 * count;
		int dataLength = 0;
		for (int i = 0; i < count; i++)
			dataLength += (tableLengths[tables[i]] + 3) & ~3;
		byte[] font = new byte[headerLength + dataLength];
		// Finds the largest power of two not above count: for 9 tables, power is 8 and log is 3,
		// so searchRange is 128, entrySelector 3 and rangeShift 144 - 128 = 16.
		int power = 1;
		int log = 0;
		while (power * 2 <= count)
		{
			power *= 2;
			log++;
		}
		putInt(font, 0, 0x00010000);
		putShort(font, 4, count);
		putShort(font, 6, power * 16);
		putShort(font, 8, log);
		putShort(font, 10, count * 16 - power * 16);
		int offset = headerLength;
		for (int i = 0; i < count; i++)
		{
			int table = tables[i];
			int length = tableLengths[table];
			System.arraycopy(buffer, tableOffsets[table], font, offset, length);
			int entry = 12 + 16 * i;
			for (int c = 0; c < 4; c++)
				font[entry + c] = (byte) tableTags[table].charAt(c);
			// The checksum is taken over the copied bytes, with the recorded unpadded length.
			putInt(font, entry + 4, checksum(font, offset, length));
			putInt(font, entry + 8, offset);
			putInt(font, entry + 12, length);
			offset += (length + 3) & ~3;
		}
		return font;
	}

	private static int checksum(byte[] data, int offset, int length)
	{
		int sum = 0;
		for (int i = 0; i < length; i += 4)
		{
			int value = 0;
			for (int c = 0; c < 4; c++)
				value = value << 8 | (i + c < length ? data[offset + i + c] & 0xFF : 0);
			// The sum wraps as a 32-bit int on overflow.
			sum += value;
		}
		return sum;
	}

	private static void putInt(byte[] data, int offset, int value)
	{
		data[offset] = (byte) (value >> 24);
		data[offset + 1] = (byte) (value >> 16);
		data[offset + 2] = (byte) (value >> 8);
		data[offset + 3] = (byte) value;
	}

	private static void putShort(byte[] data, int offset, int value)
	{
		data[offset] = (byte) (value >> 8);
		data[offset + 1] = (byte) value;
	}

	/** Writes the font file stream and, after it, the object that holds its length. */
	public void writeTo(DocumentWriter writer)
	{
		byte[] font = toFontProgram();
		writer.writeBeginObject();
		writer.writeDictionaryOpen();
		writer.writeName(Font.nameLength());
		// The compressed length is known only after the stream is written, so /Length refers to
		// the object written right after it, which holds the returned length.
		writer.writeReference(writer.getObjectNumber(1));
		writer.writeName("Length1");
		// Length1 is the size of the font program before compression.
		writer.writeNumber(font.length);
		writer.writeName(Font.nameFilter());
		writer.writeName(Font.nameFlateDecode());
		writer.writeDictionaryClose();
		int length = writer.writeStreamWithCompression(font, font.length);
		writer.writeEndObject();
		writer.writeBeginObject();
		writer.writeNumber(length);
		writer.writeEndObject();
	}
}
