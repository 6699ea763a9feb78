/*
 * Wraps a page entry so drawing it writes a reference rather than content, choosing a page
 * reference, a resource reference or null in that order.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.io.DocumentWriter;

class ReferenceWrapper extends PageEntry2 
{
	private PageEntry  source;
	
	ReferenceWrapper(PageEntry source)
	{
		super( source.getEntries() );
		this.source = source;
	}
	

	@Override
	public void draw(DocumentWriter writer) 
	{
		boolean skipChecks = PdfObject.skipChecks;
		if ( writer.getCurrentContext() != null )
		{
			source.writePageReference( writer );
			// With skipChecks set, the branches fall through and several values may be written.
			if ( !skipChecks )
				return;
		}
		
		if ( source.hasContents() )
		{
			source.writeResourceReference( writer );
			if ( !skipChecks )
				return;
		}
		writer.writeNull();
	}


	@Override
	CssColorParser getContent() 
	{
		return source;
	}
	
}
