package com.dravomex.dynamicpdf.forms;

import com.dravomex.dynamicpdf.Align;
import com.dravomex.dynamicpdf.io.DocumentWriter;

/**
 * A Text Field object.
 */
public abstract class TextField extends FormField
{
	/**
	 * Creates a new instance of the TextField class with the specified alignment and field flags.
	 * @param alignment The alignment of text in the field.
	 * @param flags The flags for the text field.
	 */
	protected TextField(String name, FormFieldAlign alignment, FormFieldFlags flags) 
	{
		super(name, flags);
		this.alignment = alignment;
	}

	/**
	 * Draws the specified dictionary entries from the text field to the specified DocumentWriter.
	 * @param writer The DocumentWriter where the dictionary entries are written.
	 */
	protected void drawDictionary(DocumentWriter writer)
	{
		if(this.getParent() == null || !(this.getParent() instanceof TextField))
		{
			writer.writeName(FormField.fieldTypeKey);
			writer.writeName(typeName);
		}
		super.drawDictionary(writer);
		if(writer.getDocument().getForm().getDefaultAlign().getValue() != alignment.getValue())
		{
			writer.writeName((byte)81);
			writer.writeNumber(alignment.getValue());
		}
	}

	/**
	 * Returns the maximum length allowed for the text field.
	 * @return The maximum length allowed for the text field.
	 */
	public abstract int getMaximumLength();

	/**
	 * Returns a Boolean value indicating whether the text field has a value.
	 * @return A Boolean value indicating whether the text field has a value.
	 */
	public boolean hasValue()
	{
		return true;
	}

	/**
	 * Returns a FormFieldFlags object for the text field.
	 * @return A FormFieldFlags object for the text field.
	 */
	public abstract FormFieldFlags getFlags2();

	/**
	 * Returns the text of the text field.
	 * @return The text of the text field.
	 */
	public abstract String getText();

	/**
	 * Returns the chosen alignment.
	 * @return The chosen alignment.
	 */
	public FormFieldAlign getAlignment()
	{
		return alignment;
	}

	/**
	 * Returns alignment of the text.
	 * @return Alignment of the text.
	 */
	public Align getAlign()
	{
		Align alignment;
		switch(this.alignment.getValue())
		{
			case FormFieldAlign.VAR_CENTER:
				alignment = Align.CENTER;
				break;
			case FormFieldAlign.VAR_RIGHT:
				alignment = Align.RIGHT;
				break;
			default:
				alignment = Align.LEFT;
				break;
		}
		return alignment;
	}

	/**
	 * Sets alignment of the text.
	 * @param align Alignment of the text.
	 */
	public void setAlignment(FormFieldAlign align)
	{
		alignment = align;
	}

	private FormFieldAlign alignment;

	private static byte[] typeName = new byte[] {84, 120};
}
