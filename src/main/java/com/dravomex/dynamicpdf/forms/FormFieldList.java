package com.dravomex.dynamicpdf.forms;

import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.merger.SignatureFieldFlatteningOptions;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * A collection of form fields.
 */
public class FormFieldList {

	protected FormFieldList(Form form, FormField owner)
	{
		fieldsByName = new Hashtable();
		fields = new ArrayList();
		this.form = form;
		this.owner = owner;
	}

	private SignatureFieldCollector getSignatureFields()
	{
		return new SignatureFieldCollector(this);
	}

	/**
	 * Writes the signature field object references to the specified DocumentWriter.
	 * @param writer The DocumentWriter where the references are written.
	 */
	public void writeSignatureReferences(DocumentWriter writer)
	{
		SignatureFieldCollector sigFields = getSignatureFields();
		for(int i = 0; (FormField.enabledFlag && i == 0) || i < sigFields.getCount(); i++)
		{
			SignatureField field = sigFields.getSignatureField(i);
			if(field != null)
				writer.writeReference(field);
		}
	}

	/**
	 * Removes the specified form field from the collection.
	 * @param field FormField to be removed from the collection.
	 * @return True if operation is successful.
	 */
	public boolean remove(FormField field)
	{
		fieldsByName.remove(field.getName());
		return fields.remove(field);
	}

	void renameField(String oldName, String newName)
	{
		fieldsByName.put(newName, fieldsByName.get(oldName));
		fieldsByName.remove(oldName);
	}

	/**
	 * Returns the TextFieldList for the collection.
	 * @return TextFieldList for the collection.
	 */
	public TextFieldList getTextFields()
	{
		return new TextFieldList(this);
	}

	/**
	 * Adds the specified form field to the collection.
	 * @param field The form field to be added.
	 * @return An int representing the index of the form field.
	 */
	public int add(FormField field)
	{
		if(!field.getName().equals(""))
		{
			int count = 2;

			if(fieldsByName.containsKey(field.getName()))
			{
				count = count + ((FormField.enabledFlag)?1:0);
				while(fieldsByName.containsKey(field.getName() + "(" + "" + (count++) + ")"))
				{
				}
				field.setName(field.getName() + "(" + "" + (count-1) + ")");
			}

			fieldsByName.put(new String(field.getName()), field);
		}
		field.attachTo(form, owner);
		fields.add(field);
		return fields.indexOf(field);
	}

	/**
	 * Returns a Boolean indicating whether the collection contains any signature fields.
	 * @return A Boolean indicating whether the collection contains any signature fields.
	 */
	public boolean hasSignatureFields()
	{
		return getSignatureFields().getCount() > 0;
	}

	/**
	 * Returns the number of items in the collection.
	 * @return The number of items in the collection.
	 */
	public int getSize()
	{
		return fields.size();
	}

	/**
	 * Returns the number of items in the collection.
	 * @return The number of items in the collection.
	 */
	public int size()
	{
		return fields.size();
	}

	/**
	 * Adds the object references for the specified kids to the specified DocumentWriter.
	 * @param writer The DocumentWriter where the object references are written.
	 */
	public void drawKidReferences(DocumentWriter writer)
	{
		if(owner != null)
			fields = owner.withChildren(fields);

		if(writer.getDocument().getFormFlattening() == null)
		{
			for(int i = 0; (FormField.enabledFlag && i == 0) || i < fields.size(); i++)
			{
				Resource field = (Resource)fields.get(i);
				if(field != null)
					writer.writeReference(field);
			}
		}
		else if(writer.getDocument().getFormFlattening().getDigitalSignatures() == SignatureFieldFlatteningOptions.RETAIN)
		{
			for(int i = 0; (FormField.enabledFlag && i == 0) || i < fields.size(); i++)
			{
				Resource field = (Resource)fields.get(i);
				if(field instanceof SignatureField)
				{
					if(field != null)
						writer.writeReference(field);
				}
			}
		}
	}

	/**
	 * Returns the specified forms object.
	 * @param name The name of the specified forms object.
	 * @return The specified forms object.
	 */
	public FormField getFormField(String name)
	{
		FormField field;
		int period = name.indexOf('.');
		if(period < 0)
			field = (FormField)fieldsByName.get(name);
		else {
			field = (FormField)fieldsByName.get(name.substring(0, period));
			if(field != null)
				field = field.getChildFields().getFormField(name.substring(period + 1));
		}
		return field;
	}

	/**
	 * Returns the specified forms object.
	 * @param index The index of the forms object.
	 * @return The specified forms object.
	 */
	public FormField getFormField(int index)
	{
		return (FormField)fields.get(index);
	}

	/**
	 * Returns the owner of the collection.
	 * @return The owner of the collection.
	 */
	public FormField getOwner()
	{
		return owner;
	}

	/**
	 * Returns an iterator for the collection.
	 * @return An iterator for the collection.
	 * @see java.util.Iterator
	 */
	public Iterator getIterator()
	{
		return fields.iterator();
	}

	private Form form;

	private FormField owner;

	private ArrayList fields;

	private Hashtable fieldsByName;
}
