package com.dravomex.dynamicpdf.forms;

/**
 * Represents a combo box field in a PDF Form.
 */

public abstract class ComboBoxField extends ChoiceField
{	

	/**
	 * Base constructor for a ComboBoxField
	 * 
	 * @param name
	 *            Name of the ComboBoxField.
	 * @param flags
	 *            Flags for the ComboBoxField.
	 */
	public ComboBoxField(String name, FormFieldFlags flags) {
		super(name, flags);
	}
	
	/**
	 * Gets the options for this ComboBoxField.
	 * 
	 * @return Options.
	 */
	public abstract String[] getOptions();

	/**
	 * {@link FormField#hasValue()}
	 */
	@Override
	public boolean hasValue(){
		return true;
	}
}
