package com.dravomex.dynamicpdf.forms;

import com.dravomex.dynamicpdf.io.DocumentWriter;

/**
 * A Signature Field object.
 */
public abstract class SignatureField extends FormField 
{
	/**
	 * Creates a new instance of the SignatureField class with the specified name and flag values.
	 * @param name The name of the signature field to create.
	 * @param flags The field flags for the signature field.
	 */
	protected SignatureField(String name, FormFieldFlags flags)
	{
		super(name, flags);
	}

	/**
	 * Draws the specified dictionary entries from the signature field to the specified DocumentWriter.
	 * @param writer The DocumentWriter where the dictionary entries are written.
	 */
	protected void drawDictionary(DocumentWriter writer)
	{
		if(this.getParent() == null || !(this.getParent() instanceof SignatureField))
		{
			writer.writeName(FormField.fieldTypeKey);
			writer.writeName(typeName);
		}
		super.drawDictionary(writer);
	}

	private static byte[] typeName;

	static
	{
		typeName = new byte[]{'S', 'i', 'g'};
	}
}
