package com.dravomex.dynamicpdf.imaging;

import com.dravomex.dynamicpdf.GeneratorException;

/**
 * Thrown when image data can not be read: an unknown format, a damaged or truncated file.
 */
public class ImageParsingException extends GeneratorException
{
	/**
	 * Callers catching GeneratorException also catch these parse failures.
	 */
	public ImageParsingException(String message)
	{
		super(message);
	}
}
