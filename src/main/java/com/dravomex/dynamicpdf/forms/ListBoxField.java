package com.dravomex.dynamicpdf.forms;

/**
 * A List Box Field object.
 */
public abstract class ListBoxField extends ChoiceField
{
/**
 * Initializes a new instance of ListBoxField with the specified name and flags.
 * @param name The name of the list box field.
 * @param flags The flags that specify various characteristics of the list box field.
 */
	public ListBoxField(String name, FormFieldFlags flags)
	{
		super(name, flags);
	}

	/**
	 * Returns a string array containing the values of the list box field.
	 * @return A string array containing the values of the list box field.
	 */
	public abstract String[] getValues();

	/**
	 * Sets the values of the list box field.
	 * @param values A string array containing the values of the list box field.
	 */
	public abstract void setValues(String[] values);

	/**
	 * Returns the selected index of the list box field.
	 * @return The selected index of the list box field.
	 */
	public abstract int getSelectedIndex();

	/**
	 * Returns the index of the specified list box value.
	 * @param value The list box value.
	 * @return The index of the specified list box value.
	 */
	public abstract int indexOfValue(String value);

	/**
	 * Returns a Boolean indicating whether or not the list box field has a value.
	 * @return A Boolean indicating whether or not the list box field has a value.
	 */
	public boolean hasValue()
	{
		return true;
	}

}
