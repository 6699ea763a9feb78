/*
 * Builds a subset of a CFF font with FDSelect and FDArray data and writes it to a ContentBuffer.
 * From the buffer's glyph selection, the constructor derives a charset of kept glyph runs, a
 * smaller CharStrings INDEX, a format 3 FDSelect in new glyph numbering, and a font dict INDEX
 * that holds only the font dicts FDSelect still uses. write() precomputes the size of every
 * rewritten dict. That lets the top dict, font dicts and private dicts carry offsets as fixed
 * 5-byte integers before the data they point to is written. Sections are written in the order
 * those offsets assume, so a change to the order or to any size calculation must be mirrored in
 * the others.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.IntRef;
import com.dravomex.dynamicpdf.Resource;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

class FontSubsetWriter 
{

	/**
	 * Destination of every write; its getSelected() flags mark which original glyphs the subset
	 * keeps.
	 */
	ContentBuffer out;

	/**
	 * Charset ranges of kept glyphs other than glyph 0, built by buildRuns; its computeSize() is
	 * part of the FDSelect, CharStrings and FDArray offsets.
	 */
	RangeIndex runs;

	/**
	 * Format 3 FDSelect in new glyph numbering; filterBlocks remaps its font dict numbers to
	 * positions in code.
	 */
	CmapSubtable table;

	/**
	 * Private dict bytes for each kept font dict, in the same order as code; a null entry has no
	 * private dict to write.
	 */
	byte[][] codeBlocks;

	/**
	 * For each kept font dict, an INDEX written after all private dicts; its length moves the
	 * Subrs offsets of later private dicts.
	 */
	CffIndex[] blockRefs;

	/**
	 * Written first after the fixed leading bytes; its length is part of every absolute offset.
	 */
	CffIndex header;

	/**
	 * Source top dict INDEX; only its first entry, read up to getOffset(1), is copied and
	 * rewritten.
	 */
	CffIndex content;

	/**
	 * CharStrings INDEX holding glyph 0 and each selected glyph, built by extractSegments.
	 */
	CffIndex lookup;

	/**
	 * Font dict INDEX reduced to the dicts that FDSelect refers to.
	 */
	CffIndex code;

	/**
	 * trailer and then padding are copied unchanged right after the top dict INDEX.
	 */
	CffIndex trailer;

	CffIndex padding;

	/**
	 * Order matters here. The charset and CharStrings subset come from the selection, and the
	 * FDSelect needs both: the CharStrings count is its end bound and the charset is how it walks
	 * kept glyphs. filterBlocks remaps the FDSelect in place and fills codeBlocks and blockRefs,
	 * so the arrays passed in serve only as its source. ranges.maxEnd() + 1 sizes the per-glyph
	 * font dict map.
	 */
	FontSubsetWriter(ContentBuffer out, CffIndex header, CffIndex content,
			CffIndex trailer, CffIndex padding, RangeIndex ranges,
			CmapSubtable table, CffIndex glyphStringData, CffIndex codeData,
			byte[][] codeBlocks, CffIndex[] blockRefs)
	{
		super();
		this.out = out;
		this.header = header;
		this.content = content;
		this.trailer = trailer;
		this.padding = padding;
		runs = buildRuns(out.getSelected());
		lookup = extractSegments(out.getSelected(), glyphStringData);
		this.table = buildTable((ranges.maxEnd()) + 1, lookup, runs, table);
		code = filterBlocks(this.table, codeData, codeBlocks, blockRefs);

	}

	/**
	 * Writes the top dict INDEX and returns its byte length. headerSize is the combined length of
	 * every other section ahead of the private dicts, so headerSize plus the returned length is
	 * where the private dicts start. Each rewritten offset follows the write order in write():
	 * charset, then FDSelect, then CharStrings, then FDArray.
	 */
	private int writeHeader(int headerSize)
	{
		boolean guardFlag = OpenTypeFontBase.guardFlag;
		int size = computeTopDictSize();
		// The 4 counts the fixed leading bytes; adding padding and the INDEX size below gives the
		// start of the charset.
		int headerOffset = header.getDataLength() + 4
				+ trailer.getDataLength();
		int dataOffset = padding.getDataLength() + headerOffset;
		out.writeShort(1);
		int indexSize = 0;
		// One entry with offsets 1 and size + 1; a 1-byte offset must hold size + 1, so 253 is the
		// largest size here. Length is 2 count bytes + 1 offSize byte + 2 offsets + size, so size
		// 100 gives 105.
		if (size < 254)
		{
			out.writeByte((byte) (1));
			out.writeByte((byte) (1));
			out.writeByte((byte) ((size + 1)));
			indexSize = size + 5;
		}
		// Two-byte offsets add two bytes to the INDEX length, so size 300 gives 307.
		if (size >= 254 || guardFlag)
		{
			out.writeByte((byte) (2));
			out.writeShort(1);
			out.writeShort((size + 1));
			indexSize = size + 7;
		}
		dataOffset += indexSize;
		int index = 0;
		int end = content.getOffset(1);
		CffDictEntry opS = new CffDictEntry();
		// Each decode reads one entry's operands and operator, leaves the operator in opS and
		// moves ref past the entry.
		if (guardFlag || index < end)
		{
			do
			{
				IntRef ref = new IntRef(index);
				CffFont2.decodeCharString(ref, content.getData(), opS);
				int nextIndex = ref.value;
				// offset operators are rewritten with 4-byte operands; with the guard flag set each case falls through
				switch (opS.getOperator())
				{
				case 15:
				{
					out.writeByte((byte) (29));
					out.writeBytes(new byte[] { (byte) (dataOffset >> 24),
							(byte) (dataOffset >> 16),
							(byte) (dataOffset >> 8), (byte) (dataOffset) });
					out.writeByte((byte) (15));
					if (!guardFlag)
					{
						break;
					}
				}
				case 17:
				{
					int offset = runs.computeSize() + dataOffset + table.getSize();
					out.writeByte((byte) (29));
					out.writeBytes(new byte[] { (byte) (offset >> 24),
							(byte) (offset >> 16), (byte) (offset >> 8),
							(byte) (offset) });
					out.writeByte((byte) (17));
					if (!guardFlag)
					{
						break;
					}
				}
				case 3108:
				{
					int offset1 = runs.computeSize() + dataOffset + table.getSize() + lookup.getDataLength();
					out.writeByte((byte) (29));
					out.writeBytes(new byte[] { (byte) (offset1 >> 24),
							(byte) (offset1 >> 16), (byte) (offset1 >> 8),
							(byte) (offset1) });
					out.writeByte((byte) (12));
					out.writeByte((byte) (36));
					if (!guardFlag)
					{
						break;
					}
				}
				case 18:
				{
					// The top dict's own private dict starts the private dict area and takes the
					// rewritten size of codeBlocks[0].
					int offset2 = headerSize + indexSize;
					int privSize = blockSize(0);
					out.writeByte((byte) (29));
					out.writeBytes(new byte[] {
							(byte) (privSize >> 24),
							(byte) (privSize >> 16),
							(byte) (privSize >> 8),
							(byte) (privSize) });
					out.writeByte((byte) (29));
					out.writeBytes(new byte[] { (byte) (offset2 >> 24),
							(byte) (offset2 >> 16), (byte) (offset2 >> 8),
							(byte) (offset2) });
					out.writeByte((byte) (18));
					if (!guardFlag)
					{
						break;
					}
				}
				case 3109:
				{
					int offset3 = runs.computeSize() + dataOffset;
					out.writeByte((byte) (29));
					out.writeBytes(new byte[] { (byte) (offset3 >> 24),
							(byte) (offset3 >> 16), (byte) (offset3 >> 8),
							(byte) (offset3) });
					out.writeByte((byte) (12));
					out.writeByte((byte) (37));
					if (!guardFlag)
					{
						break;
					}
				}
				// Entries without an offset operand are copied byte for byte, so
				// computeTopDictSize counts them at their original length.
				default:
					out.writeBytes(content.getData(), index,
							nextIndex - index);
				}
				index = nextIndex;
			}
			while (index < end);
		}
		return indexSize;
	}

	/**
	 * Fills offsets with the 1-based INDEX offsets of each font dict as it will be written, with
	 * each private dict entry grown to 11 bytes, and returns the total data length. offsets needs
	 * code.getCount() + 1 slots; for example, dicts of 40 and 50 rewritten bytes give 1, 41, 91
	 * and return 90.
	 */
	private int layoutBlocks(int[] offsets)
	{
		boolean guard = OpenTypeFontBase.guardFlag;
		CffDictEntry opStack = new CffDictEntry();
		int size = 0;
		int end = 0;
		int index = 0;
		if (guard || index < code.getCount())
		{
			do
			{
				int offset = end;
				// Dict data is contiguous, so only the first dict takes its start from getOffset;
				// each later one begins where the previous ended.
				if (index == 0)
				{
					offset = code.getOffset(index);
					if (guard)
					{
						offset = end;
					}
				}
				offsets[index] = size + 1;
				end = code.getOffset(index + 1);
				if (guard || offset < end)
				{
					do
					{
						IntRef ref = new IntRef(offset);
						CffFont2.decodeCharString(ref, code.getData(), opStack);
						int nextOffset = ref.value;
						switch (opStack.getOperator())
						{
						case 18:
							// the private dict operator is rewritten as two 5-byte operands plus the operator
							size += 11;
							if (!guard)
							{
								offset = nextOffset;
								continue;
							}
						}
						size += nextOffset - offset;
						offset = nextOffset;
					}
					while (offset < end);
				}
				index++;
			}
			while (index < code.getCount());
		}
		offsets[code.getCount()] = size + 1;
		return size;
	}

	/**
	 * Builds the subset's format 3 FDSelect. It first expands the source table into codeMap, one
	 * font dict number per original glyph. It then walks kept glyphs in charset order, numbering
	 * them 1, 2, ... after glyph 0, and starts a new segment whenever the font dict changes.
	 * getLanguage() serves as the segment count and getExtra() as the last segment's end bound.
	 * For example, keeping glyphs 0, 5 and 6 with font dicts 0, 1, 1 gives segments (0, 0) and (1,
	 * 1) with end bound 3.
	 */
	private CmapSubtable buildTable(int glyphMaxIndex, CffIndex lookup,
			RangeIndex runs, CmapSubtable _table)
	{

		boolean guard = OpenTypeFontBase.guardFlag;
		CmapSubtable newTable = new CmapSubtable((byte) 3);

		// A source of format 10 becomes a single segment that maps every glyph to font dict 0.
		if (_table.getFormat() == 10)
		{
			newTable.setSegments(new CmapEntry[1]);

			newTable.getSegments()[0] = new CmapEntry(0, (byte) 0);
			newTable.setLanguage(1);
			newTable.setExtra(lookup.getCount());
			if (!guard)
			{
				return newTable;
			}
		}

		byte[] codeMap = new byte[glyphMaxIndex];
		// Each segment covers codes from its own first glyph up to the next segment's first glyph;
		// the last segment runs up to getExtra().
		if (_table.getFormat() == 3)
		{
			int index = 0;
			if (guard || index < _table.getLanguage() - 1)
			{
				do
				{
					int code = _table.getSegments()[index].getFirst();
					if (guard || code < _table.getSegments()[index + 1].getFirst())
					{
						do
						{
							codeMap[code] = _table.getSegments()[index].getSecond();
							code++;
						}
						while (code < _table.getSegments()[index + 1].getFirst());
					}
					index++;
				}
				while (index < _table.getLanguage() - 1);
			}
			int code = _table.getSegments()[_table.getLanguage() - 1]
					.getFirst();
			if (guard || code < _table.getExtra())
			{
				do
				{
					codeMap[code] = _table.getSegments()[_table.getLanguage() - 1]
							.getSecond();
					code++;
				}
				while (code < _table.getExtra());
			}
		}
		else if (_table.getFormat() == 0)
		{
			// Format 0 lists one font dict per glyph, copied as it is.
			int index = 0;
			if (guard || index < _table.getGlyphIdArray().length)
			{
				do
				{
					codeMap[index] = _table.getGlyphIdArray()[index];
					index++;
				}
				while (index < _table.getGlyphIdArray().length);
			}
		}

		// Each kept glyph can start at most one segment, so the CharStrings count bounds this
		// array.
		CmapEntry[] segments = new CmapEntry[lookup.getCount()];
		int current = 0;
		int count = 0;
		int segStart = 0;
		int prevStart = 0;
		byte value = codeMap[0];
		int rangeIndex = 0;
		if (guard || rangeIndex < runs.getRanges().length)
		{
			do
			{
				int code = runs.getRanges()[rangeIndex].getFirst();
				// A range covers getFirst() through getFirst() + getCount() inclusive, because the
				// count excludes the range's first glyph.
				if (guard || code <= (runs.getRanges()[rangeIndex].getFirst() + runs
						.getRanges()[rangeIndex].getCount()))
				{
					do
					{
						// After the increment, count is the new glyph number of code.
						count++;
						if (codeMap[code] != value)
						{
							segments[current] = new CmapEntry(segStart, value);
							value = codeMap[code];
							current++;
							prevStart = segStart;
							segStart = count;
						}
						code++;
					}
					while (code <= (runs.getRanges()[rangeIndex].getFirst() + runs
							.getRanges()[rangeIndex].getCount()));
				}
				rangeIndex++;
			}
			while (rangeIndex < runs.getRanges().length);
		}
		// Closes the last open segment; with no kept glyphs beyond glyph 0, this still adds the
		// segment for glyph 0.
		if ((count == 0) || (prevStart != count))
		{
			segments[current++] = new CmapEntry(segStart, value);
		}
		newTable.setExtra(lookup.getCount());
		newTable.setLanguage(current);
		newTable.setSegments(new CmapEntry[current]);
		int index = 0;
		if (guard || index < current)
		{
			do
			{
				newTable.getSegments()[index] = segments[index];
				index++;
			}
			while (index < current);
		}
		return newTable;
	}

	/**
	 * Keeps only the font dicts that some FDSelect segment uses. Their INDEX entries are copied in
	 * original order, codeBlocks and blockRefs are compacted the same way into the fields, and
	 * each segment's font dict number becomes its new position. Numbers are bytes read with &
	 * 0xFF, so positions run from 0 to 255. If the segments use dicts 0 and 2 of three, dict 2
	 * becomes 1 and the result holds two entries.
	 */
	private CffIndex filterBlocks(CmapSubtable table, CffIndex index,
			byte[][] codeBlocks, CffIndex[] blockRefs)
	{
		boolean guard = OpenTypeFontBase.guardFlag;
		IndexBuilder builder = new IndexBuilder();
		boolean[] selectedBlocks = new boolean[index.getCount()];
		byte[] newIndexes = new byte[index.getCount()];
		int i1 = 0;
		if (guard || i1 < table.getSegments().length)
		{
			do
			{
				selectedBlocks[(table.getSegments()[i1].getSecond() & 0xFF)] = true;
				i1++;
			}
			while (i1 < table.getSegments().length);
		}
		i1 = 0;
		if (guard || i1 < selectedBlocks.length)
		{
			do
			{
				if (selectedBlocks[i1])
				{
					int offset = index.getOffset(i1);
					int length = index.getOffset(i1 + 1) - offset;
					newIndexes[i1] = (byte) builder.getCount();
					builder.addBytes(index.getData(), offset, length);
				}
				i1++;
			}
			while (i1 < selectedBlocks.length);
		}
		index = builder.toIndex();
		this.codeBlocks = new byte[index.getCount()][];
		this.blockRefs = new CffIndex[index.getCount()];
		int i2 = 0;
		i1 = 0;
		if (guard || i1 < selectedBlocks.length)
		{
			do
			{
				if (selectedBlocks[i1])
				{
					this.codeBlocks[i2] = codeBlocks[i1];
					this.blockRefs[i2] = blockRefs[i1];
					i2++;
				}
				i1++;
			}
			while (i1 < selectedBlocks.length);
		}
		i1 = 0;
		if (guard || i1 < table.getSegments().length)
		{
			do
			{
				table.getSegments()[i1].setSecond(newIndexes[(table
						.getSegments()[i1].getSecond() & 0xFF)]);
				i1++;
			}
			while (i1 < table.getSegments().length);
		}
		return index;
	}

	/**
	 * Builds the subset CharStrings INDEX: glyph 0 is always copied, then each glyph i ≥ 1 whose
	 * flag is set, in order, so new glyph numbers match the charset walk. Offsets are 1-based, and
	 * the smallest offset size that holds the last one is chosen; glyphs of 10 and 20 bytes give
	 * offsets 1, 11, 31 and size 1.
	 */
	private CffIndex extractSegments(boolean[] arr, CffIndex index)
	{

		boolean guard = OpenTypeFontBase.guardFlag;
		CffIndex newIndex = new CffIndex();
		ByteArrayOutputStream glyphs = new ByteArrayOutputStream();
		ArrayList offsets = new ArrayList();
		offsets.add(new Integer(1));
		int offset = index.getOffset(0);
		int length = index.getOffset(1) - offset;
		glyphs.write(index.getData(), offset, length);
		offsets.add(new Integer((glyphs.size() + 1)));
		int i = 1;
		if (guard || i < arr.length)
		{
			do
			{
				if (arr[i])
				{
					offset = index.getOffset(i);
					length = index.getOffset((i + 1)) - offset;
					glyphs.write(index.getData(), offset, length);
					offsets.add(new Integer((glyphs.size() + 1)));
				}
				i++;
			}
			while (i < arr.length);
		}
		// The offset list carries the leading 1, so it holds one more entry than the glyph count.
		newIndex.setCount(offsets.size() - 1);
		int last = ((Integer) offsets.get((offsets.size() - 1))).intValue();
		if (last < 255)
		{
			newIndex.setOffsetSize((byte) 1);
		}
		if (last >= 255 || guard)
		{
			if (last < 65535)
			{
				newIndex.setOffsetSize((byte) 2);
			}
			if (last >= 65535 || guard)
			{
				if (last < 16777215)
				{
					newIndex.setOffsetSize((byte) 3);
					if (guard)
					{
						newIndex.setOffsetSize((byte) 4);
					}
				}
				else
				{
					newIndex.setOffsetSize((byte) 4);
				}
			}
		}
		newIndex.setOffsets(new byte[(newIndex.getCount() + 1)
				* newIndex.getOffsetSize()]);
		i = 0;
		if (guard || i < offsets.size())
		{
			do
			{
				newIndex.setOffset(i, ((Integer) offsets.get(i)).intValue());
				i++;
			}
			while (i < offsets.size());
		}
		newIndex.setData(glyphs.toByteArray());
		return newIndex;
	}

	/**
	 * Groups consecutive selected glyphs from 1 upward into charset ranges of first glyph and
	 * glyphs left after it; glyph 0 never joins a range. Selected 3, 4, 5 and 9 give (3, 2) and
	 * (9, 0). A range with more than 255 glyphs left switches the charset to format 2, which has a
	 * 2-byte count field.
	 */
	private RangeIndex buildRuns(boolean[] arr)
	{
		boolean guard = OpenTypeFontBase.guardFlag;
		int start = 0;
		int count = 0;
		RangeIndex runs = new RangeIndex((byte) 1);
		int i = 1;
		if (guard || i < arr.length)
		{
			do
			{
				// the first glyph of a run is not counted: a range stores the glyphs left after its first one
				if (arr[i])
				{
					if (start == 0)
					{
						start = i;
						if (guard)
						{
							count++;
						}
					}
					else
					{
						count++;
					}
				}
				// An unselected glyph closes the current run.
				if ((!arr[i] || guard) && start > 0)
				{
					runs.addRange(new CharsetRange(start, count));
					if (count > 255)
					{
						runs.setFormat((byte) 2);
					}
					start = 0;
					count = 0;
				}
				i++;
			}
			while (i < arr.length);
		}
		// A run that reaches the end of arr is closed here.
		if (start > 0)
		{
			runs.addRange(new CharsetRange(start, count));
			if (count > 255)
			{
				runs.setFormat((byte) 2);
			}
		}
		return runs;
	}

	/**
	 * Writes the font dict INDEX: count, offSize, the layoutBlocks offsets as big-endian
	 * offSize-byte values, then each dict with its private entry replaced by the rewritten size
	 * and offset. offset is the absolute start of the first private dict and grows by each dict's
	 * size, so writeWithRefs must emit private dicts in this same order.
	 */
	private void writeBlocks(byte offSize, int[] offsets, int offset)
	{
		boolean guard = OpenTypeFontBase.guardFlag;
		out.writeShort(code.getCount());
		out.writeByte(offSize);
		if (offSize == 1)
		{
			int i = 0;
			if (guard || i < offsets.length)
			{
				do
				{
					out.writeByte((byte) offsets[i]);
					i++;
				}
				while (i < offsets.length);
			}
		}
		else if (offSize == 2)
		{
			int i = 0;
			if (guard || i < offsets.length)
			{
				do
				{
					out.writeShort(offsets[i]);
					i++;
				}
				while (i < offsets.length);
			}
		}
		else if (offSize == 3)
		{
			int i = 0;
			if (guard || i < offsets.length)
			{
				do
				{
					out.writeByte((byte) (offsets[i] >> 16));
					out.writeByte((byte) (offsets[i] >> 8));
					out.writeByte((byte) offsets[i]);
					i++;
				}
				while (i < offsets.length);
			}
		}
		else
		{
			int i = 0;
			if (guard || i < offsets.length)
			{
				do
				{
					out.writeByte((byte) (offsets[i] >> 24));
					out.writeByte((byte) (offsets[i] >> 16));
					out.writeByte((byte) (offsets[i] >> 8));
					out.writeByte((byte) offsets[i]);
					i++;
				}
				while (i < offsets.length);
			}
		}
		CffDictEntry opStack = new CffDictEntry();
		int end = 0;
		int index = 0;
		if (guard || index < code.getCount())
		{
			do
			{
				int position = end;
				if (index == 0)
				{
					position = code.getOffset(index);
					if (guard)
					{
						position = end;
					}
				}
				end = code.getOffset(index + 1);
				if (guard || position < end)
				{
					do
					{
						IntRef ref = new IntRef(position);
						CffFont2.decodeCharString(ref, code.getData(), opStack);
						int nextPosition = ref.value;
						switch (opStack.getOperator())
						{
						case 18:
							// private dict reference: new size and offset as 4-byte operands
							if (codeBlocks[index] != null)
							{
								int size = blockSize(index);
								out.writeByte((byte) (29));
								out
										.writeBytes(new byte[] {
												(byte) (size >> 24),
												(byte) (size >> 16),
												(byte) (size >> 8), (byte) (size) });
								out.writeByte((byte) (29));
								out
										.writeBytes(new byte[] {
												(byte) (offset >> 24),
												(byte) (offset >> 16),
												(byte) (offset >> 8),
												(byte) (offset) });
								out.writeByte((byte) 18);
								offset += size;
								if (guard)
								{
									out.writeBytes(code.getData(), position, nextPosition
											- position);
								}
							}
							break;
						default:
							out.writeBytes(code.getData(), position, nextPosition
									- position);
						}
						position = nextPosition;
					}
					while (position < end);
				}
				index++;
			}
			while (index < code.getCount());
		}
	}

	/**
	 * Writes each subroutine INDEX after all private dicts, in font dict order, skipping null
	 * entries.
	 */
	private void writeSubStreams(ContentBuffer output)
	{
		if (this.blockRefs != null)
		{
			int i = 0;
			if (OpenTypeFontBase.guardFlag || i < this.blockRefs.length)
			{
				do
				{
					if (this.blockRefs[i] != null)
					{
						this.blockRefs[i].writeTo(output);
					}
					i++;
				}
				while (i < this.blockRefs.length);
			}
		}
	}

	/**
	 * Sums the rewritten length of every private dict, with each Subrs entry grown to 6 bytes
	 * (5-byte operand plus operator). The total is where the first subroutine INDEX starts,
	 * relative to the first private dict.
	 */
	private int computeSize()
	{
		boolean guard = OpenTypeFontBase.guardFlag;
		CffDictEntry opStack = new CffDictEntry();
		int size = 0;
		int i = 0;
		if (guard || i < codeBlocks.length)
		{
			do
			{
				if (codeBlocks[i] != null)
				{
					int end = codeBlocks[i].length;
					int offset = 0;
					if (guard || offset < end)
					{
						do
						{
							IntRef ref = new IntRef(offset);
							CffFont2.decodeCharString(ref, codeBlocks[i], opStack);
							int nextOffset = ref.value;
							switch (opStack.getOperator())
							{
							case 19:
								size += 6;
								if (!guard)
								{
									offset = nextOffset;
									continue;
								}
							}
							size += nextOffset - offset;
							offset = nextOffset;
						}
						while (offset < end);
					}
				}
				i++;
			}
			while (i < codeBlocks.length);
		}
		return size;

	}

	/**
	 * Returns the rewritten length of one private dict, or 0 when codeBlocks[index] is null;
	 * computeSize sums the same per-dict values.
	 */
	private int blockSize(int index)
	{
		boolean guard = OpenTypeFontBase.guardFlag;
		int size = 0;
		CffDictEntry opStack = new CffDictEntry();
		if (codeBlocks[index] != null)
		{
			int end = codeBlocks[index].length;
			int offset = 0;
			if (guard || offset < end)
			{
				do
				{
					IntRef ref = new IntRef(offset);
					CffFont2.decodeCharString(ref, codeBlocks[index], opStack);
					int nextOffset = ref.value;
					switch (opStack.getOperator())
					{
					case 19:
						size += 6;
						if (!guard)
						{
							offset = nextOffset;
							break;
						}
					default:
						size += nextOffset - offset;
						offset = nextOffset;
					}
				}
				while (offset < end);
			}
		}
		return size;
	}

	/**
	 * Writes each private dict with its Subrs operand replaced by an offset relative to that
	 * dict's own start. gsbrOffset starts at the total private dict length, grows by each
	 * subroutine INDEX written, and shrinks by each dict's size as the next one begins. With dicts
	 * of 30 and 20 bytes and a 100-byte INDEX for the first, they get 50 and 120.
	 */
	private void writeWithRefs(ContentBuffer output)
	{

		boolean guard = OpenTypeFontBase.guardFlag;
		CffDictEntry opStack = new CffDictEntry();
		int gsbrOffset = computeSize();
		int index = 0;
		if (guard || index < codeBlocks.length)
		{
			do
			{
				if (codeBlocks[index] != null)
				{
					int end = codeBlocks[index].length;
					int offset = 0;
					if (guard || offset < end)
					{
						do
						{
							IntRef ref = new IntRef(offset);
							CffFont2.decodeCharString(ref, codeBlocks[index], opStack);
							int nextOffset = ref.value;
							switch (opStack.getOperator())
							{
							case 19:
								out.writeByte((byte) (29));
								out.writeBytes(new byte[] { (byte) (gsbrOffset >> 24),
										(byte) (gsbrOffset >> 16),
										(byte) (gsbrOffset >> 8), (byte) (gsbrOffset) });
								out.writeByte((byte) 19);
								gsbrOffset += blockRefs[index].getDataLength();
								if (guard)
								{
									out.writeBytes(codeBlocks[index], offset, nextOffset
											- offset);
								}
								break;
							default:
								out.writeBytes(codeBlocks[index], offset, nextOffset
										- offset);
							}
							offset = nextOffset;
						}
						while (offset < end);
					}
					gsbrOffset -= blockSize(index);
				}
				index++;
			}
			while (index < codeBlocks.length);
		}
	}

	/**
	 * Returns the top dict's length after rewriting. Charset and CharStrings entries take 6 bytes,
	 * the private entry 11, and the two escaped entries 7 (5-byte operand plus two operator
	 * bytes); the rest keep their length. writeHeader must emit exactly these sizes.
	 */
	private int computeTopDictSize()
	{
		boolean guard = OpenTypeFontBase.guardFlag;
		int size = 0;
		int end = content.getOffset(1);
		CffDictEntry opStack = new CffDictEntry();
		int index = 0;
		if (guard || index < end)
		{
			do
			{
				IntRef ref = new IntRef(index);
				CffFont2.decodeCharString(ref, content.getData(), opStack);
				int nextIndex = ref.value;
				// offset operators are written with fixed-width 4-byte operands
				switch (opStack.getOperator())
				{
				case 15:
				case 17:
					size += 6;
					if (!guard)
					{
						break;
					}
				case 18:
					size += 11;
					if (!guard)
					{
						break;
					}
				case 3108:
				case 3109:
					size += 7;
					if (!guard)
					{
						break;
					}
				case 16:
				default:
					size += nextIndex - index;
				}
				index = nextIndex;
			}
			while (index < end);
		}
		return size;
	}

	/**
	 * Writes the complete subset. The top dict needs the private dict start, which lies past the
	 * font dict INDEX, so that INDEX is laid out first. blocksLength plus 3 header bytes plus
	 * offsets.length × offSize gives its length, and dataEnd adds every other section before the
	 * private dicts except the top dict.
	 */
	void write()
	{
		boolean guard = OpenTypeFontBase.guardFlag;
		out.writeBytes(CffFont2.getEmptyBytes());
		header.writeTo(out);
		int[] offsets = new int[code.getCount() + 1];
		int blocksLength = layoutBlocks(offsets);
		int dataEnd = header.getDataLength() + 4 + trailer.getDataLength()
				+ padding.getDataLength() + runs.computeSize()
				+ table.getSize() + lookup.getDataLength();
		int offSize;
		int last = offsets[offsets.length - 1];
		// The last offset picks the narrowest offset size that holds it; 300, for example, needs 2
		// bytes.
		if (last <= 255 && !guard)
		{
			offSize = 1;
		}
		else if (last <= 65535 && !guard)
		{
			offSize = 2;
		}
		else if (last <= 16777215)
		{
			offSize = guard ? 4 : 3;
		}
		else
		{
			offSize = 4;
		}
		int headerOffset = blocksLength + ((offsets.length * offSize) + 3) + dataEnd;

		// Adding the top dict INDEX length returned by writeHeader gives the private dict start
		// passed to writeBlocks.
		int privateOffset = headerOffset + writeHeader(headerOffset);
		trailer.writeTo(out);
		padding.writeTo(out);
		runs.writeTo(out);
		table.writeTo(out);
		lookup.writeTo(out);
		writeBlocks((byte) offSize, offsets, privateOffset);
		writeWithRefs(out);
		writeSubStreams(out);
		// When Resource.count is nonzero, guardFlag is inverted after each write, which changes
		// how every method here runs on the next subset.
		if (Resource.count != 0)
		{
			OpenTypeFontBase.guardFlag = guard ? false : true;
		}
	}
}
