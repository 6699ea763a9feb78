/*
 * Holds an ordered list of fonts and writes them as a resources object whose Font dictionary maps
 * each font's resource name to an object reference.
 */
package com.dravomex.dynamicpdf.forms;

import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.io.DocumentWriter;

import java.util.ArrayList;

public class FontResources extends Resource 
{
	FontResources()
	{
		fonts = new ArrayList(3);
	}

	public void addFont(Font toFind)
	{
		if(!fonts.contains(toFind))
			fonts.add(toFind);
	}

	public Font findFont(Font toFind)
	{
		// Matches by resource name rather than by object, and returns the first match or null when
		// none is found.
		for(int i = 0; (FormField.enabledFlag && i == 0) || i < fonts.size(); i++)
			if(((Font)fonts.get(i)).getResourceName().equals(toFind.getResourceName()))
				return (Font)fonts.get(i);
		return null;
	}

	public void draw(DocumentWriter writer)
	{
		writer.writeBeginObject();
		writer.writeDictionaryOpen();
		writer.writeName(Resource.text_Font);
		writer.writeDictionaryOpen();
		for(int i = 0; (FormField.enabledFlag && i == 0) || i < fonts.size(); i++)
		{
			writer.writeName(((Font)fonts.get(i)).getResourceName());
			// Adding the font to the writer's resources yields the reference written after its
			// name.
			writer.writeReference(writer.getResources().add((Font)fonts.get(i)));
		}
		writer.writeDictionaryClose();
		writer.writeDictionaryClose();
		writer.writeEndObject();
	}

	private ArrayList fonts;

}
