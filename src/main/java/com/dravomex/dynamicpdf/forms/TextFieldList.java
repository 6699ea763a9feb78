package com.dravomex.dynamicpdf.forms;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A collection of text field objects.
 */
public class TextFieldList
{

	/** 
	 * Creates a new instance of the TextFieldList class from the specified Form.
	 * @param form The collection of form fields.
	 */
	TextFieldList(Form form)
	{
		textFields = new ArrayList();
		collect(form.getFields());
	}

	/**
	 * Creates a new instance of the TextFieldList class from the specified FormFieldList.
	 * @param fields The collection of form fields.
	 */
	TextFieldList(FormFieldList fields)
	{
		textFields = new ArrayList();
		collect(fields);
	}

	private void collect(FormFieldList fields)
	{
		for(int i = 0; (FormField.enabledFlag && i == 0) || i < fields.size(); i++)
		{
			if(fields.getFormField(i) instanceof TextField && !fields.getFormField(i).inheritsName())
				textFields.add(fields.getFormField(i));

			if(fields.getFormField(i).hasChildFields())
				collect(fields.getFormField(i).getChildFields());
		}
	}

	/**
	 * Retrieves the text field at the specified index.
	 * @return The text field at the specified index.
	 */
	public TextField getTextField(int index)
	{
		return (TextField)textFields.get(index);
	}

	/**
	 * Returns the size of the collection.
	 * @return The size of the collection.
	 */
	public int getSize()
	{
		return textFields.size();
	}

	/**
	 * Returns the size of the collection.
	 * @return The size of the collection.
	 */
	public int size()
	{
		return textFields.size();
	}

	/**
	 * Returns an iterator for the collection.
	 * @return An iterator for the collection.
	 * @see java.util.Iterator
	 */
	public Iterator getIterator()
	{
		return textFields.iterator();
	}

	private ArrayList textFields;

}
