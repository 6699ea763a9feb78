package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.GeneratorException;

/**
 * Thrown when a table's cell is asked for what it can't give.
 */
public class TableException extends GeneratorException {

	/**
	 * The message is passed unchanged to GeneratorException.
	 */
	public TableException(String message) {
		super(message);
	}
}
