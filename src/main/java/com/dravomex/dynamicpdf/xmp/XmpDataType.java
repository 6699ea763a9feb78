package com.dravomex.dynamicpdf.xmp;

/**
 * Represents the base class for the XMP data types.
 */

public abstract class XmpDataType {
	
	/**
	 * Draws this object.
	 * @param xw Instance of XmpWriter that prepares XMP data for rendering.
	 */
	public abstract void draw(XmpWriter xw);
	
	// Branch flag read by the drawing and adding code.
	public static int guard = 0;

}
