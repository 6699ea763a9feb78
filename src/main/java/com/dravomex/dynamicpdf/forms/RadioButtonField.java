package com.dravomex.dynamicpdf.forms;

import com.dravomex.dynamicpdf.pageelements.forms.Symbol;

/**
 * A Radio Button Form Field object.
 */
public class RadioButtonField extends ButtonField
{
	/**
	 * Creates a new instance of the RadioButtonField with the specified name and flag values.
	 * @param name The name of the radio field button to create.
	 * @param flags The flags for the radio button field.
	 */
	public RadioButtonField(String name, FormFieldFlags flags)
	{
		super(name, flags);
	}

	/**
	 * Returns a Boolean value indicating whether the radio button field has a value.
	 * @return A Boolean value indicating whether the radio button field has a value.
	 */
	public boolean hasValue()
	{
		return true;
	}

	/**
	 * Returns the symbol to display for the button.
	 * @return The symbol to display for the button.
	 */
	public Symbol getSymbol()
	{
		return Symbol.CIRCLE;
	}
}
