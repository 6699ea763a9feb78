/*
 * Reserves a fixed byte size for a cross reference section and its trailer, then fills and writes
 * it. The constructor sums digit counts, 20 bytes per entry, the data lengths of the info, pages
 * and optional outlines entries, and a fixed 136, into m_totalSize. writeTo allocates a buffer of
 * that size and writes into it: entry offsets from the split index onward, then the trailer
 * dictionary and file identifiers. It pads the rest with separators, sends the buffer to the
 * stream, and wraps any IOException in a GeneratorException.
 */
package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.Resource;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a cross reference section followed by its trailer.
 */
class CatalogWriter extends PdfObjectWriter {
	
	private final static String errorPrefix = 
		xorDecode(toKeyChars(""));
	
	private int m_pageIndex = 0;
	private DocumentModel m_document = null;
	
	private IndirectObjectEntry m_info = null;
	private IndirectObjectEntry m_pages = null;
	
	// Only set when the document has outlines
	private IndirectObjectEntry m_outlines = null;
	
	
	private int m_firstEntry;
	private int m_objectCount;
	
	private int m_trailerOffset;
	private int m_totalSize;
	
	// Computes the size of the buffer needed to write the object
	
	CatalogWriter(DocumentModel document)
	{
		
		m_document = document;
		m_info = document.getWriter().getInfoEntry();
		m_pages = document.getWriter().getPagesEntry();
		m_outlines = document.getWriter().getOutlinesEntry();
		
		// Entries after the split index belong to this section, so numbering starts one past it; a
		// split index of 9 gives 10.
		m_firstEntry = document.getSplitIndex() + 1;
		
		// Counts the entries from m_firstEntry to the end plus 3 extra; with 25 entries and split
		// index 9 that is 25 - 10 + 3 = 18, reserving 360 bytes.
		m_objectCount = (document.getEntryCount() - m_firstEntry) + 3;
		
		
		// Each cross reference entry takes 20 bytes
		int filesize = digitCount(m_firstEntry) + digitCount(m_objectCount)
				+ (m_objectCount * 20) + digitCount(
				m_document.getEntryCount() + 3);
		 
		
		// One byte more than the digits of the estimated file length; an estimate of 123456 gives
		// 7.
		m_trailerOffset = digitCount(document.getWriter().getEstimatedLength()) +
		
			1;
		
		filesize += m_trailerOffset;
		
		filesize += m_info.getDataLength() + 4;
		
		filesize += m_pages.getDataLength() + 4;
		
		// The outlines reference and its 13 extra bytes are counted only when outlines exist,
		// matching the conditional write in writeTo.
		if (m_outlines != null)
			filesize += 13 + m_outlines.getDataLength();
		
		
		m_totalSize = filesize + 136;
		
		return;
		
		
	}
	
	// Decodes a string masked with a repeating five value key
	private static String xorDecode(char[] p)
	{
		int l = p.length;
		
		int k = 0;
		
		for (int j = 0; l > j; j++)
		{
			
			switch(j % 5)
			{
				
				case 0:
					k = '=';
					break;
				
				case 1:
					k = '$';
					break;
				
				case 2:
					k = '*';
					break;
				
				case 3:
					k = '%';
					break;
				
				default:
					k = ' ';
				
			}
			p[j] = (char) ((int) p[j] ^ k);
			
		}
		
		return (new String(p)).intern();
		
	}
	
	private static char[] toKeyChars(String key)
	{
		
		
		char[] keychars = key.toCharArray();
		
		// Single character keys are flipped with the last mask value
		if (keychars.length==1)
			keychars[0] ^= ' ';
		
		return keychars;
		
	}

	void writeTo(OutputStream ostream)
	{
		
		boolean verbose = IndirectObjectEntry.verbose;
		byte[] prefixData = HEADER;
		byte[] objectStart = OBJECT_START;
		byte[] objectEnd = OBJECT_END;
		byte[] trailerEnd = TRAILER_END;
		
		
		// Every later write goes into this array, so the constructor's size must cover all of
		// them.
		buffer = new byte[m_totalSize];
		
		writeBytes(prefixData);
		
		writeNumber(m_firstEntry);
		
		writeSeparator();
		
		writeNumber(m_objectCount);
		
		writeEnd();
		
		writeReference(m_document.getLinearizedHeaderWriter().getPrefixLength());
		
		int l = m_document.getSplitIndex();
		if (verbose)
			Resource.count++;
		// Writes one offset per entry from the split index through the last entry.
		if (verbose || l < m_document.getEntryCount())
		{
			do
			{
				writeReference(m_document.getEntry(l).getOffset());
				l++;
			} while (l < m_document.getEntryCount());
		}

		
		writeReference(m_document.getCrossReferenceWriter().getPageNumber());
		
		writeBytes(objectStart);
		
		beginDictionary();
		
		writeKeyword(objectEnd);
		
		writeSeparator();
		
		writeNumber(m_document.getEntryCount() + 3);
		
		
		writeKeyword(PAGE_LAYOUT_KEY);
		
		writeSeparator();
		
		writeNumber(m_document.getPageOffsetWriter().getPageIndex());
		
		writeKeyword(ROOT_KEY);
		
		writeSeparator();
		
		writeEntry(m_info);
		
		writeKeyword(PAGE_MODE_KEY);
		
		writeSeparator();
		
		writeEntry(m_pages);
		
		if (m_outlines != null)
		{
			writeKeyword(OUTLINES_KEY);
			
			writeSeparator();
			
			writeEntry(m_outlines);
			
		}
		
		
		writeKeyword(DICT_END);
		
		endDictionary();
		
		writeObjectHeader(m_document.getWriter().getFileId());
		
		writeObjectHeader(m_document.getWriter().getFileId());
		
		writeXrefEntries();
		
		
		writeXrefStart();
		
		writeBytes(STARTXREF);
		
		buffer[position++] = (byte) '0';
		
		
		writeBytes(trailerEnd);
		
		if (verbose)
			writeSeparator();
		
		
		// Pad up to the reserved size
		while (position < (m_totalSize - 1))
			writeSeparator();
		
		writeEnd();
		
		try {
			
			ostream.write(buffer, 0, position);
			
		} catch (IOException ioe) {
			
			// A stream failure surfaces as an unchecked GeneratorException that carries the
			// IOException text.
			throw new GeneratorException(errorPrefix + ioe);
			
		}
		
		return;
		
	}
	
	/**
	 * Stored only for callers; writeTo does not read it.
	 */
	void setPageIndex(int index)
	{
		m_pageIndex = index;
	}
	
	int getPageIndex()
	{
		return m_pageIndex;
	}
	
	
	// Returns the reserved size of this entry
	int getSize()
	{
		return m_totalSize;
	}
	
}
