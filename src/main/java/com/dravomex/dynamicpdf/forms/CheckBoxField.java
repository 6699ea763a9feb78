package com.dravomex.dynamicpdf.forms;

import com.dravomex.dynamicpdf.pageelements.forms.Symbol;

/**
 * Represents a check box field in a PDF Form.
 */

public abstract class CheckBoxField extends ButtonField
{	
	/**
	 * Base constructor for a CheckBoxField
	 * 
	 * @param name
	 *            Name of the CheckBoxField.
	 * @param flags
	 *            Flags for the field.
	 */
	public CheckBoxField(String name, FormFieldFlags flags) {
		super(name, flags);
	}
	
	/**
	 * Gets the symbol used for the check box field.
	 * 
	 * @return Symbol used for the CheckBoxField.
	 */
	public abstract Symbol getSymbol();
	

	/**
	 * {@link FormField#hasValue()}
	 */
	@Override
	public boolean hasValue(){
		return true;
	}
}
