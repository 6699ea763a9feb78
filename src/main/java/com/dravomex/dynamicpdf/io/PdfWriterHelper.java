package com.dravomex.dynamicpdf.io;

/**
 * Keeps cached values for an indirect object entry and forwards writes
 * to its segment list.
 */
class PdfWriterHelper {
	
	// Cached position value
	private int m_position = 0;
	
	// Cached size of the segment list
	
	private int m_size = 0;
	
	// Delta between a given value and the entry's base offset.
	
	private int m_delta = 0;
	
	private IndirectObjectEntry m_output = null;
	
	
	PdfWriterHelper(IndirectObjectEntry output)
	{
		
		m_output = output;
		
		return;
		
	}
	
	void flushBuffer()
	{
		
		m_output.getSegments().flush();
		
	}
	
	// Writes the specified value to the segment list
	
	void writeValue(int value)
	{
		
		m_output.getSegments().addValue(value);
		
	}
	
	// Adds the specified buffer to the segment list
	
	void writeSegment(OutputBuffer buffer)
	{
		
		m_output.getSegments().addBuffer(buffer);
		
		return;
		
	}
	
	// Adds the specified buffer with a resolver to the segment list
	
	void writeSegmentRange(OutputBuffer buffer, int max, ObjectResolver resolver)
	{
		
		m_output.getSegments().addRange(buffer, max, resolver);
		
		return;
	}
	
	IndirectObjectEntry getOutput()
	{
		return m_output;
	}
	
	void setDelta(int delta)
	{
		m_delta = delta;
		
		return;
		
	}
	
	int getDelta()
	{
		return m_delta;
	}
	
	public void setPosition(int value)
	{
		m_position = value;
	}
	
	public int getPosition()
	{
		return m_position;
	}
	
	// Stores the difference between the given start and the entry's
	// base offset
	
	void updateDelta(int start)
	{
		m_delta = start - m_output.getBaseOffset();
		return;
		
	}
	
	public int getSize()
	{
		return m_size;
	}
	
	void capture()
	{
		m_position = m_output.getPosition();
		
		m_size = m_output.getSegments().getCount();
		
		return;
		
	}
	
	void restore()
	{
		
		m_position = m_output.getCurrentOffset();
		
		
		return;
		
	}
	
}
