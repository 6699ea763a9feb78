package com.dravomex.dynamicpdf.merger.forms;

import com.dravomex.dynamicpdf.GeneratorException;

/**
 * Thrown when the font that a form field needs can not be found.
 */
public class FontNotFoundException extends GeneratorException
{
	public FontNotFoundException(String message)
	{
		super(message);
	}
}
