package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.Resource;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a stream object holding the entry list, with the S and I offsets
 * in its dictionary.
 */
class CrossReferenceWriter extends PdfObjectWriter {
	
	private final static String errorPrefix = 
		xorDecode(toKeyChars(""));



	// Fixed parts of the object text
	
	private static byte[] prefixData = new byte[] {'/', 'L', 'e', 'n', 'g', 't', 'h'};
	private static byte[] middleData = new byte[] {'s', 't', 'r', 'e', 'a', 'm', '\n'};
	private static byte[] suffixData = new byte[] {'e', 'n', 'd', 's', 't', 'r', 'e', 'a', 'm'};
	
	private int m_length;
	private int m_separator;
	
	private int m_pageNumber = 0;
	
	// Length of the entry list after the node group was written
	private int m_mainLength = 0;
	
	// Length of the entry list after the resolver entries were written
	private int m_nextLength = 0;
	
	// Length of the entry list before the outline entries
	private int m_outlineLength = 0;
	
	
	private int m_pageIndex;
	
	private DocumentModel m_document;
	
	private OutputBuffer m_entryList;
	
	CrossReferenceWriter(DocumentModel document, int pageIndex)
	{
		m_pageIndex = pageIndex;
		m_document = document;
		m_entryList = new OutputBuffer(this);
		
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
					k = '9';
					break;
				
				case 1:
					k = '2';
					break;
				
				case 2:
					k = 'u';
					break;
				
				case 3:
					k = '{';
					break;
				
				default:
					k = '3';
				
			}
			p[j] = (char) ((int) p[j] ^ k);
			
		}
		
		return (new String(p)).intern();
		
	}
	
	private static char[] toKeyChars(String key)
	{
		char[] keychars = key.toCharArray();
		// Single character keys are flipped with the last mask value
		if (key.length() == 1)
			keychars[0] ^= '3';
		
		return keychars;
		
	}
	
	
	// Writes the object to the supplied output stream, with the entry list
	// placed at the marked position
	
	void writeTo(OutputStream ostream)
	{
		
		try {
			ostream.write(buffer, 0, m_separator);
			
			m_entryList.writeTo(ostream);
			
			
			ostream.write(buffer, m_separator, 
					position - m_separator);
			
			
		} catch (IOException ioe) {
			
			throw new GeneratorException(errorPrefix + ioe);
			
		}
		
		return;
		
	}
	
	
	void writeEntries(int entrySize)
	{
		final boolean licensed = true;
		final boolean verbose = IndirectObjectEntry.verbose;
		
		NodeGroup start = m_document.getWriter().getNodeGroup();
		start.layout(entrySize);
		
		ObjectResolver resolver = new ObjectResolver(m_document, start);
		
		start.write(m_entryList, resolver);
		
		m_mainLength = m_entryList.getLength();
		
		resolver.writeEntries(m_entryList);
		
		m_nextLength = m_entryList.getLength();
		
		
		m_entryList.add(
				m_document.getWriter().getPagesEntry().getObjectNumber());
		
		m_entryList.add(
				m_document.getWriter().getPagesEntry().getBaseOffset());
		
		m_entryList.add(1);
		
		m_entryList.add(m_document.getWriter().getPagesEntry().getLength());
		
		m_outlineLength = m_entryList.getLength();
		
		IndirectObjectEntry[] outlines = m_document.getOutlineEntries();
		
		if (outlines.length > 0)
		{
			int length = 0;
			for (int i = 0; i < outlines.length; i++)
				length += outlines[i].getLength();
			
			m_entryList.add(outlines[0].getObjectNumber());
			m_entryList.add(outlines[0].getBaseOffset());
			m_entryList.add(outlines.length);
			m_entryList.add(length);
		}
		
		
		
		// Compute the length of this object
		m_length = digitCount(m_pageIndex) + 50;
		
		m_length += digitCount(m_entryList.getLength());
		
		m_length += digitCount(m_mainLength);
		
		m_length += digitCount(m_nextLength);
		
		if (outlines.length > 0)
			m_length += 3 + digitCount(m_outlineLength);
		
		
		buffer = new byte[m_length];
		
		writeObjectHeader(m_pageIndex);
		
		// Write the object dictionary, including its length
		
		beginDictionary();
		
		writeKeyword(prefixData);
		writeSeparator();
		
		writeNumber(m_entryList.getLength());
		
		writeByte((byte) 'S');
		writeSeparator();
		
		writeNumber(m_mainLength);
		
		writeByte((byte) 'I');
		writeSeparator();
		
		writeNumber(m_nextLength);
		
		if (outlines.length > 0)
		{
			writeByte((byte) 'O');
			writeSeparator();
			
			writeNumber(m_outlineLength);
		}
		
		writeXrefStart();
		
		writeBytes(middleData);
		
		// Mark where the entry list goes when writing out
		
		m_separator = position;
		
		writeEnd();
		
		writeBytes(suffixData);
		
		writeFooter();
		
		
		return;
		
	}
	
	void setPageNumber(int number)
	{
		m_pageNumber = number;
	}
	
	int getPageNumber()
	{
		return m_pageNumber;
	}
	
	DocumentModel getDocument()
	{
		return m_document;
	}
	
	// Gets the number of bytes required to write this
	// object and its contents.
	int getLength()
	{
		return m_length + m_entryList.getLength();
	}
	
}
