/*
 * Wraps a PageEntry as a Resource that writes it between begin-object and end-object calls, and
 * carries an object number, a structure element and a flag set by callers. The object number is -1
 * until setIndex runs. isFiltered reports the flag from setInlineFlag, while isInline asks the
 * wrapped entry's hasForm.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.io.DocumentWriter;

public class StreamContentResource extends Resource
{
	StreamContentResource(PageEntry entry, int index)
	{
		content = entry;
	}
	
	@Override
	public void setIndex(int index)
	{
		objectNumber = index;
	}
	
	public void setStructureElement(StructureElement element)
	{
		structureElement = element;
	}
	
	public void setInlineFlag(boolean inline)
	{
		inlineFlag = inline;
	}
	
	@Override
	public void draw(DocumentWriter output)
	{
		output.writeBeginObject();
		content.draw(output);
		output.writeEndObject();
	}
	
	@Override
	public int getIndex()
	{
		return objectNumber;
	}

	@Override
	public boolean isFiltered()
	{
		return inlineFlag;
	}
	
	@Override
	public boolean isInline()
	{
		return content.hasForm();
	}
	
	public StructureElement getStructureElement()
	{
		return structureElement;
	}
	
	// Fields
    private int objectNumber = -1;
    private StructureElement structureElement;
    private boolean inlineFlag;
    private PageEntry content;
}
