/*
 * Text field read from a source PDF: the constructor keeps its maximum-length entry, newFormField
 * wraps the field as a MergedTextField, and text values come from the inherited entries, with
 * fixed fallbacks when those entries are absent.
 */
package com.dravomex.dynamicpdf.merger.forms;

import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.forms.FormField;
import com.dravomex.dynamicpdf.merger.DictionaryEntry;
import com.dravomex.dynamicpdf.merger.DictionaryObject;
import com.dravomex.dynamicpdf.merger.NumberToken;
import com.dravomex.dynamicpdf.merger.PdfString;
import com.dravomex.dynamicpdf.merger.ResourceSource;

public class PdfTextField extends PdfFormField
{
	private NumberToken maxLengthEntry = null;


	PdfTextField(ResourceSource rsc, PdfForm container, int number, PdfFormField parent, DictionaryObject fieldObject) 
	{
		super(rsc, container, number, parent, fieldObject);

		DictionaryEntry entry = fieldObject.getFirstEntry();
		while (entry != null)
		{
			switch (entry.getKey().getNumber())
			{
				case 226984715:
					// Resolved so that an indirect number is read as the number itself.
					this.maxLengthEntry = (NumberToken) entry.getValue().resolve(rsc);
					break;
			}

			entry = entry.getNext();
		}
	}

	NumberToken getMaxLengthEntry() 
	{
		return this.maxLengthEntry;
	}

	@Override
	public FormField newFormField(int index) 
	{
		return new MergedTextField(this, index);
	}

	/**
	 * @throws ClassCastException
	 */
	@Override
	public String getDefaultValue() 
	{
		if (super.getBorderEntry() == null)
		{
			return " ";
		}

		return ((PdfString) super.getBorderEntry()).getText();
	}

	@Override
	public Font getFont() 
	{
		return super.getFont();
	}

	/**
	 * Uses the field's own entry first, then the value inherited through each parent that is a
	 * text field, and otherwise -1: a field without the entry whose parent holds 10 returns 10.
	 */
	public int getMaximumLength() 
	{
		if (this.maxLengthEntry != null)
		{
			return this.maxLengthEntry.getInt();
		}
		else
		{
			if (getParent() instanceof PdfTextField)
			{
				return ((PdfTextField) getParent()).getMaximumLength();
			}
			else
			{
				return -1;
			}
		}
	}

	/**
	 * @throws ClassCastException
	 */
	public String getText() 
	{
		// An absent rect entry gives "", while getDefaultValue gives " " for an absent border
		// entry.
		if (super.getRectEntry() == null)
		{
			return "";
		}
		
		return ((PdfString) super.getRectEntry()).getText();
	}

	@Override
	public String getValue() 
	{
		return getText();
	}
}
