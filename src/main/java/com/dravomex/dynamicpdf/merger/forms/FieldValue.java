/*
 * Pairs a field name object with an optional string value; getName returns the value's text when
 * one was given, and otherwise the field's own name.
 */
package com.dravomex.dynamicpdf.merger.forms;

import com.dravomex.dynamicpdf.merger.NameObject;
import com.dravomex.dynamicpdf.merger.PdfString;

class FieldValue 
{
	private NameObject field;	
	private PdfString value;

	
	FieldValue(NameObject field)
	{
		this(field, null);
	}
	
	FieldValue(NameObject field, PdfString value)
	{
		this.field = field;
		this.value = value;
	}
	
	NameObject getField()
	{
		return this.field;
	}
	
	PdfString getValue()
	{
		return this.value;
	}
	
	String getName()
	{
		return this.value == null ? this.field.getName() : this.value.getText();
	}
}
