/*
 * Signature field read from a source PDF; it adds no data beyond the inherited field, and
 * newFormField wraps it as a MergedSignatureField.
 */
package com.dravomex.dynamicpdf.merger.forms;

import com.dravomex.dynamicpdf.forms.FormField;
import com.dravomex.dynamicpdf.merger.DictionaryObject;
import com.dravomex.dynamicpdf.merger.ResourceSource;

public class PdfSignatureField extends PdfFormField {

	PdfSignatureField(ResourceSource rsc, PdfForm container, int number, PdfFormField parent, DictionaryObject fieldObject)  {
		super(rsc, container, number, parent, fieldObject);
	}

	@Override
	public FormField newFormField(int index) {
		return new MergedSignatureField(this, index);
	}
}
