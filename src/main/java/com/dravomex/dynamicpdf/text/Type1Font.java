package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.Font;

/**
 * Base of the Type 1 fonts that a document embeds; the page's font list asks for it.
 */
public abstract class Type1Font extends Font
{
	protected Type1Font(Encoder encoder)
	{
		// The encoder goes to Font unchanged; each subclass chooses it.
		super(encoder);
	}
}
