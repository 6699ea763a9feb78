/*
 * Wraps a font dictionary as a FONT resource and marks the entry with key number 3808101
 * invisible, stopping at the first match unless skipChecks is set.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.ResourceType;

class FontResource extends ObjectResource
{
	FontResource(DictionaryObject source)
	{
		super(source, ResourceType.FONT);
		
        final boolean skipChecks = PdfObject.skipChecks;
		DictionaryEntry entry = source.getFirstEntry();
		
		if (!skipChecks && entry == null)
		{
			return;
		}
		
		do
		{
			if (entry.getKey().getNumber() == 3808101)
			{
				entry.setVisible(false);
				
				if (!skipChecks)
				{
					return;
				}
			}
			
			entry = entry.getNext();
		}
		while (entry != null);
	}
}
