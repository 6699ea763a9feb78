/*
 * Wraps any parsed PdfObject as a Resource and writes the wrapped object between the writer's
 * begin-object and end-object calls. The one-argument constructor uses ResourceType.DEFAULT.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.ResourceType;
import com.dravomex.dynamicpdf.io.DocumentWriter;

public class ObjectResource extends Resource
{
	private ResourceType resourceType;
	
	public ObjectResource(PdfObject source)
	{
		this(source, ResourceType.DEFAULT);
	}
	
	public ObjectResource(PdfObject source, ResourceType resourceType)
	{
		this.resourceType = ResourceType.DEFAULT;
		object = source;
		this.resourceType = resourceType;
	}
	
	@Override
	public void draw(DocumentWriter output)
	{
		output.writeBeginObject();
		object.draw(output);
		output.writeEndObject();
	}
	
	@Override
	public int getRequiredPdfObjects()
	{
		// Each instance asks for exactly one object number, because draw writes a single object.
		return 1;
	}
	
	@Override
	public ResourceType getResourceType()
	{
		return resourceType;
	}

	// Fields
    private PdfObject object;
    
    public PdfObject getObject()
    {
    	return object;
    }
}
