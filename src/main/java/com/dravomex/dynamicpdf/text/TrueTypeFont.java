package com.dravomex.dynamicpdf.text;

import java.io.FileNotFoundException;

/**
 * A TrueType font read from a file; it is embedded like any OpenType font.
 */
public class TrueTypeFont extends OpenTypeFont
{
	public TrueTypeFont(String filePath) throws FileNotFoundException
	{
		// Reading and embedding are left to OpenTypeFont; the path is passed on as given.
		super(filePath);
	}
}
