package com.dravomex.dynamicpdf.forms;

import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.io.DocumentWriter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Specifies the calculation order to be followed when calculating the values of fields in a PDF document.
 */

public class FormCalculationOrder {

	/**
	 * Key of the calculation order entry.
	 */
	private static byte[] calculationOrderKey = new byte[] { 67, 79 };

	private ArrayList formFields = new ArrayList();

	FormCalculationOrder() {

	}

	/**
	 * Writes the calculation order to the PDF document.
	 * 
	 * @param out
	 *            Document writer in use.
	 */
	void writeCalculationOrder(DocumentWriter out) {

		out.writeName( FormCalculationOrder.calculationOrderKey );
		out.writeArrayOpen();

		for (int index = 0; (FormField.enabledFlag && index == 0) || index < formFields.size(); index++) 
		{
			out.writeReference( (Resource)formFields.get( index ) );
		}
		out.writeArrayClose();
	}

	/**
	 * Adds a field to the calculation order collection.
	 * 
	 * @param ff
	 *            Field to add.
	 * @return Index of the field in the calculation order collection.
	 */
	public int add(FormField ff) {
		formFields.add( ff );

		return formFields.size() - 1;
	}

	/**
	 * Gets the Form field at a specified index.
	 * 
	 * @param index
	 *            Index of the Form field to get.
	 * @return Form field at the specified index.
	 */
	public FormField getFormField(int index) {
		return (FormField) formFields.get( index );
	}
	
	
	 /**
     * Gets the Iterator for the formFields arraylist 
     * @return Iterator
     */
    public Iterator getIterator() {       
       return formFields.iterator();
    }

	/**
	 * Gets the number of form fields in the collection.
	 * 
	 * @return number of form fields in the collection.
	 */
	public int getSize() {
		return formFields.size();
	}
	/**
	 * Gets the number of form fields in the collection.
	 * 
	 * @return number of form fields in the collection.
	 */
	public int size() {
		return formFields.size();
	}
}
