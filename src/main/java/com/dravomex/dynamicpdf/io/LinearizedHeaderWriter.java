package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.GeneratorException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the linearized PDF header information.
 */
class LinearizedHeaderWriter extends PdfObjectWriter {
	
	private final static String errorPrefix = 
		xorDecode(toKeyChars(""));


	private DocumentModel m_document;
	
	private IndirectObjectEntry m_start;
	
	private int m_pageIndex;
	
	// Number of pages
	private int m_pageCount;
	
	// Digit count of the largest expected value plus one
	private int m_startLength;
	
	// Reserved length of this object
	private int m_totalLength;
	
	
	LinearizedHeaderWriter(DocumentModel document, int index)
	{
		
		m_document = document;
		
		m_start = document.getWriter().getNodeGroup().getFirst().getOutput();
		
		m_pageIndex = index;
		
		m_pageCount = document.getWriter().getDocument().getPages().size();
		
		m_startLength = digitCount(document.getWriter().getEstimatedLength()) + 1;
		
		// Compute the length of this object
		m_totalLength = digitCount(index) + (
				
				(m_startLength) * 5) + m_start.getDataLength() + digitCount(
				m_pageCount) + 53;
		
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
					k = 't';
					break;
				
				case 1:
					k = 'K';
					break;
				
				case 2:
					k = '\007';
					break;
				
				case 3:
					k = 'x';
					break;
				
				default:
					k = '\001';
				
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
			keychars[0] ^= '\u0001';
		
		
		
		return keychars;
		
		
	}
	
	void writeTo(OutputStream ostream)
	{
		
		buffer = new byte[m_totalLength];
		
		
		writeObjectHeader(m_pageIndex);
		writeSeparator();
		
		beginDictionary();
		
		writeKeyword(XREF_SEPARATOR);
		writeSeparator();
		
		buffer[position++] = (byte) '1';
		
		writeByte((byte) 'L');
		writeSeparator();
		
		writeNumber(m_document.getFileLength());
		writeByte((byte) 'O');
		writeSeparator();
		
		
		m_start.copyDataTo(buffer, position);
		
		position += m_start.getDataLength();
		
		writeByte((byte) 'E');
		writeSeparator();
		
		writeNumber(m_document.getFirstPageEnd());
		writeByte((byte) 'N');
		writeSeparator();
		
		
		// Number of pages in the document
		writeNumber(m_pageCount);
		writeByte((byte) 'T');
		writeSeparator();
		
		writeNumber(m_document.getPageOffsetWriter().getOffset());
		writeByte((byte) 'H');
		writeSeparator();
		
		
		endDictionary();
		writeSeparator();
		
		writeNumber(m_document.getCrossReferenceWriter().getPageNumber());
		
		writeSeparator();
		
		writeNumber(m_document.getCrossReferenceWriter().getLength());
		
		
		
		writeXrefEntries();
		
		
		
		writeXrefStart();
		
		writeFooter();
		
		if (IndirectObjectEntry.verbose)
			writeSeparator();
		
		// Pad up to the reserved size
		while (position < m_totalLength - 1)
			writeSeparator();
		
		
		writeEnd();
		
		
		try {
			
			ostream.write(buffer, 0, position);
			
		} catch (IOException ioe) {
			
			throw new GeneratorException(errorPrefix + ioe);
			
		}
		
		return;
		
	}
	
	int getPrefixLength()
	{
		return 15;
	}
	
	
	// Gets the number of bytes reserved for this object.
	int getLength()
	{
		return m_totalLength;
	}
	
	
}
