package com.dravomex.dynamicpdf.xmp;

/**
 * Represents abstract grouping of another object types.
 */
public abstract class XmpCollection extends XmpDataType {

	/**
	 * Gets number of items in this collection.
	 * @return Number of items in this collection.
	 */
	public abstract int getSize();
	
	/**
	 * Gets number of items in this collection.
	 * @return number of items in this collection.
	 */
	public abstract int size();

}
