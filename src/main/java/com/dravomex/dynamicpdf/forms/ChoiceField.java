package com.dravomex.dynamicpdf.forms;

import com.dravomex.dynamicpdf.io.DocumentWriter;

/**
 * Represents a choice field in a PDF form.
 */

public abstract class ChoiceField extends FormField
{
	protected static final byte[] text_Opt = new byte[] {'O', 'p', 't'}; 

	private static byte[] choiceTypeValue = { 67, 104 };

	/**
	 * ChoiceField base constructor.
	 * 
	 * @param name
	 *            Field name.
	 * @param flags
	 *            Field flags.
	 */
	protected ChoiceField(String name, FormFieldFlags flags) {
		super(name, flags);
	}	





	/**
	 * Writes the dictionary for a choice field.
	 * 
	 * @param writer
	 *            Document writer in use.
	 */
	@Override
	protected void drawDictionary(DocumentWriter writer) {		
		
		/*
		 * the field type is written unless a choice
		 * field parent already supplies it.
		 */
		if( getParent() == null || !( getParent() instanceof ChoiceField ) ) {
			writer.writeName( FormField.fieldTypeKey );
			writer.writeName( ChoiceField.choiceTypeValue );
		}

		super.drawDictionary( writer );
	}

	/**
	 * Gets the default value for this ChoiceField.
	 * 
	 * @return Default value.
	 */
	public abstract String getDefault();

}
