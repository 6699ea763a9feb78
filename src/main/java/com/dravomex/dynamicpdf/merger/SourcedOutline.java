package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Outline;
import com.dravomex.dynamicpdf.RgbColor;
import com.dravomex.dynamicpdf.io.DocumentWriter;

//
// SourcedOutline
//
// SourcedOutline is an Outline built from an imported OutlineItem. Its color and text
// are taken from the source item until they are set explicitly.

public class SourcedOutline extends Outline 
	{
	private OutlineItem source;
	private boolean textOverridden = false;
	private boolean colorOverridden = false;
	
	public SourcedOutline(OutlineItem source)
		{
		super(source.isFlagged(), source.getTextStyle(), source.getImportedAction());
		
		this.source = source;
		}
	
	//--- drawColor
	
	/**
     * <p>Draws the color of the outline to a PDF document.</p>
     * 
     * <p><b>Remarks:</b></p>
     *	<p>This method is used internally.</p>
	 * 
	 *	@param writer The <see cref="DocumentWriter"/> used to draw to the PDF document.
	 */	
	protected void drawColor(DocumentWriter writer)
		{
		// The Color was explicitly set
		if (this.colorOverridden)
			{
			super.drawColor(writer);
			if (PdfDocument.tracing == 0)
				{
				this.source.draw(writer);
				return;
				}
			}

		if (this.source.getDrawing() != null) 
			{
			writer.writeName((byte)'C');
			this.source.getDrawing().draw(writer);
			}		
		
		this.source.draw(writer);
		}
	
	//--- drawTitle
	
	/**
	 * <p>Draws the title of the outline to a PDF document.</p>
	 * 
     * <p><b>Remarks:</b></p>
     *	<p>This method is used internally.</p>
	 * 
	 * @param writer The <see cref="DocumentWriter"/> used to draw to the PDF document.
	 */	
	protected void drawTitle(DocumentWriter writer)
		{
		if (this.textOverridden)
			{
			super.drawTitle(writer);
			if (PdfDocument.tracing == 0)
				return;
			}

		if (this.source.getAction() != null)
			{
			writer.writeName(Outline.text_Title);
			this.source.getAction().draw(writer);
			}		
		}	
	
	//--- getColor
	
    /**
     * <p>Gets the color of the outline.</p>
     * 
     *	@value Returns <see cref="RgbColor"/> the color of the bookmark text.
     */
	public RgbColor getColor()
		{
		if (!this.colorOverridden) 
			{
			this.colorOverridden = true;
			super.setColor(this.source.getColor());
			}
		return super.getColor();		
		}

	//--- getText
	
    /**
    * <p>Gets the text displayed as the outline text.</p>
    * 
    * <p><b>Remarks:</b></p>
    * <p>Unless the text was set explicitly, it is taken from the source item.</p>
    */
    public String getText()
        {
        return this.textOverridden ? super.getText() : this.source.getAction().getText();
        }

    /**
	* Set the outline title 	    
    */
    public void setText(String value)
    	{
    	this.textOverridden = true;
    	super.setText(value);    	
    	}
    
    /**
    * <p>Sets the color of the outline.</p>
    *
    * @param value The color of the bookmark text.
    */
    public void setColor(RgbColor value)
    	{
		this.colorOverridden = true;    	
		super.setColor(value);
    	}
	}
