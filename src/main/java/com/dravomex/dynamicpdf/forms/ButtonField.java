package com.dravomex.dynamicpdf.forms;

import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.pageelements.forms.Behavior;

/**
 * Represents a button field in a PDF Form.
 */

public abstract class ButtonField extends FormField
{
	

	private static byte[] buttonTypeValue = {'B', 't', 'n'};

	protected static final byte[] text_CA = new byte[] { 67, 65 }; 

	protected static final byte[] text_AC = new byte[] { 65, 67 };

	protected static final byte[] text_RC = new byte[] { 82, 67 };

	
	
	private String caption;

	/**
	 * Behavior of a pushbutton widget.
	 */
	private Behavior behavior = null;	





	/**
	 * ButtonField base Constructor.
	 * 
	 * @param name
	 *            Field name.
	 * @param flags
	 *            Field Flags.
	 */
	protected ButtonField(String name, FormFieldFlags flags) {
		super(name, flags);
	}



	/**
	 * Sets the object which defines the pushbutton widget's behavior.
	 * 
	 * @param behavior
	 *            Button widget's behavior.
	 */
	public void setBehavior(Behavior behavior) {
		this.behavior = behavior;
	}

	/**
	 * Sets the caption of this button.
	 * 
	 * @param caption
	 *            Button caption.
	 */
	public void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * Write the annotation dictionary for this button.
	 * 
	 * @param writer
	 *            Document Writer.
	 */
	@Override
	protected void drawDictionary(DocumentWriter writer) {

		if( getParent() == null || !( getParent() instanceof ButtonField ) ) {
			writer.writeName( FormField.fieldTypeKey );
			writer.writeName( ButtonField.buttonTypeValue );
		}

		super.drawDictionary( writer );
	}

	/**
	 * Gets the Button caption.
	 * 
	 * @return Button caption.
	 */
	public String getCaption() 
	{
		return caption;
	}


	/**
	 * Gets the behavior of the Button object.
	 * 
	 * @return Behavior of the Button object.
	 */
	public Behavior getBehavior() 
	{
		return behavior;
	}


	
}
