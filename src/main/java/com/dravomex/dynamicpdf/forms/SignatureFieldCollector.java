/*
 * Walks a form field list depth-first when constructed and gathers the signature fields at any
 * nesting level into one flat list, in the order met. Callers then read that list by index and
 * count.
 */
package com.dravomex.dynamicpdf.forms;

import java.util.ArrayList;

class SignatureFieldCollector 
{
	SignatureFieldCollector(FormFieldList fields)
	{
		signatureFields = new ArrayList();
		collect(fields);
	}

	private void collect(FormFieldList fields)
	{
		for(int i = 0; (FormField.enabledFlag && i == 0) || i < fields.size(); i++)
		{
			if(fields.getFormField(i) instanceof SignatureField)
				signatureFields.add(fields.getFormField(i));

			// Children are searched even when the parent is itself a signature field.
			if(fields.getFormField(i).hasChildFields())
				collect(fields.getFormField(i).getChildFields());
		}
	}

	SignatureField getSignatureField(int index)
	{
		return (SignatureField)signatureFields.get(index);
	}

	int getCount()
	{
		return signatureFields.size();
	}

	private ArrayList signatureFields;

}
