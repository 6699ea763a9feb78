package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.GeneratorException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the cross reference section covering the entries before the
 * split index, followed by its trailer.
 *
 */
class PageOffsetWriter extends PdfObjectWriter {
	
	private final static String errorPrefix = 
		xorDecode(toKeyChars(""));
	
	private int m_pageIndex = 0;
	private DocumentModel m_document;
	
	private int endPage;
	private int m_totalSize;
	private int offsetBase;
	
	
	PageOffsetWriter(DocumentModel document)
	{
		
		m_document = document;
		
		endPage = document.getSplitIndex() + 1;
		
		m_totalSize = (endPage * 20) + (digitCount(
				
				endPage) * 2) + /*Value after startxref*/

			digitCount(document.getCatalogWriter().getPageIndex()) + 44 + 73;
		
		offsetBase = super.digitCount(document.getSplitIndex() + 1) + 
			7;
		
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
					k = '^';
					break;
				
				case 1:
					k = 'J';
					break;
				
				case 2:
					k = '\r';
					break;
				
				case 3:
					k = 'z';
					break;
				
				default:
					k = '~';
				
			}
			p[j] = (char) ((int) p[j] ^ k);
			
		}
		
		return (new String(p)).intern();
		
	}
	
	private static char[] toKeyChars(String key)
	{
		
		char[] keychars = key.toCharArray();
		
		// Single character keys are flipped with the last mask value
		if (keychars.length == 1)
			keychars[0] ^= '~';
		
		return keychars;
		
		
	}
	
	void writeTo(OutputStream ostream)
	{
		
		int i = 0;
		
		buffer = new byte[m_totalSize];
		
		
		writeBytes(XREF_PAGES);
		
		writeNumber(endPage);
		writeBytes(PAGE_LIST);
		
		if (IndirectObjectEntry.verbose || i < m_document.getSplitIndex())
		{
			do
			{
				
				writeReference(m_document.getEntry(i).getOffset());
				
				i++;
				
			} while (i < m_document.getSplitIndex());
		}
		
		
		writeBytes(OBJECT_START);
		
		beginDictionary();
		
		writeKeyword(OBJECT_END);
		
		writeSeparator();
		
		writeNumber(endPage);
		
		writeKeyword(DICT_END);
		
		endDictionary();
		
		writeObjectHeader(m_document.getWriter().getFileId());
		
		writeObjectHeader(m_document.getWriter().getFileId());
		
		
		writeXrefEntries();
		
		
		writeXrefStart();
		
		writeBytes(STARTXREF);
		
		writeNumber(m_document.getCatalogWriter().getPageIndex());
		
		writeBytes(TRAILER_END);
		
		
		try {
			
			ostream.write(buffer, 0, position);
			
		} catch (IOException ioe) {
			
			throw new GeneratorException(errorPrefix + ioe);
			
		}
		
		return;
		
	}
	
	void setPageIndex(int index)
	{
		m_pageIndex = index;
	}
	
	
	int getPageIndex()
	{
		return m_pageIndex;
	}
	
	// Returns the reserved length of the entire entry
	int getLength()
	{
		return m_totalSize;
	}
	
	// Returns the stored value shifted by the length of the section header
	int getOffset()
	{
		return m_pageIndex + offsetBase;
	}
	
}
