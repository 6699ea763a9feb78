package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.Resource;

/**
 * Extends the <code>DocumentResourceList</code> class functionality to allow
 * for the writing of resource lists.
 */
class ResourceListWriter extends DocumentResourceList {
	
	private int m_index = 0;
	
	private int m_offsetIndex = 0;
	
	private int[] m_offsets;
	
	ResourceListWriter(int size, int count)
	{
		
		super(size);
		
		m_offsets = new int[count];
		
		return;
		
	}
	
	
	void writeResources(ContentWriter writer)
	{
		
		Resource currentResource = null;
		
		// Write each resource not yet written
		while (m_index < getResourceList().size())
		{
			
			// Get the current resource
			currentResource = (Resource) getResourceList().get(m_index);
			
			// Write the type of the resource
			writer.writeByte(
					(byte) currentResource.getResourceType().getValue());
			
			// Let the resource write itself out
			currentResource.draw(writer);
			
			// Advance to the next resource
			m_index++;
			
		}
		
		// Write the resource list terminator
		writer.writeByte((byte) 0);
		
		return;
		
	}
	
	// Records the current offset
	
	void recordOffset()
	{
		
		m_offsets[m_offsetIndex++] = super.getOffset();
		
		return;
		
	}
	
}
