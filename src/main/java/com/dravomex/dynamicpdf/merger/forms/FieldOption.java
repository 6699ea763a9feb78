/*
 * Pairs an option's position in a choice field's options array with its string, as PdfChoiceField
 * builds it.
 */
package com.dravomex.dynamicpdf.merger.forms;

import com.dravomex.dynamicpdf.merger.PdfString;

class FieldOption {
	
	private int index = 0;
	private PdfString value = null;


	FieldOption(int index, PdfString value) {
		this.index = index;
		this.value = value;
	}
	
	int getIndex() {
		return this.index;
	}
	
	PdfString getValue() {
		return this.value;
	}
}
