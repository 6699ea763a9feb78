package com.dravomex.dynamicpdf.pageelements.barcoding;

import com.dravomex.dynamicpdf.GeneratorException;

/** Thrown when a bar code's value can't be held by its symbology. */
public class InvalidValueBarCodeException extends GeneratorException
{
	public InvalidValueBarCodeException(String message)
	{
		super(message);
	}
}
