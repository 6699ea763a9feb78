/*
 * Wraps a button field read from a source PDF (a PdfButtonField) so it can be written out again as
 * a radio button. The style getters pass through to the wrapped field; the font and font size do
 * so only when none is set on this object. The value is inherited from the parent, set locally
 * through setValue, or taken from the source field. writeAppearanceAt either generates a symbol or
 * copies the source appearance stream for the chosen state. drawDictionary then writes the field's
 * dictionary entries, reflecting any earlier setValue.
 */
package com.dravomex.dynamicpdf.merger.forms;

import com.dravomex.dynamicpdf.DeviceColor;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.RgbColor;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.StructureTreeRoot;
import com.dravomex.dynamicpdf.forms.FormField;
import com.dravomex.dynamicpdf.forms.RadioButtonField;
import com.dravomex.dynamicpdf.io.ContentBuffer;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.io.RadioButtonAppearance;
import com.dravomex.dynamicpdf.merger.ObjectStreamReader;
import com.dravomex.dynamicpdf.pageelements.forms.BorderStyle;

import java.util.ArrayList;

public class MergedRadioButtonField extends RadioButtonField {

	/**
	 * Source field this object wraps; assigned once in the constructor and used by nearly every
	 * method.
	 */
	private PdfButtonField field;
	
	private int pageIndex;
	/**
	 * Becomes true on the first non-inherited setValue and is never cleared. It is the value
	 * isChecked returns when the value is not inherited.
	 */
	private boolean hasLocalValue = false;
	/**
	 * Entry matched by the last local value. It is null when that value matched nothing, even
	 * though hasLocalValue is then true.
	 */
	private FieldValue localValue = null;
	private byte[] appearanceBytes = null;
	
	/**
	 * Two state names computed at class load. Index 0 selects appearance style 1 in drawSymbol;
	 * index 1 is the fallback state key in writeAppearanceAt.
	 */
	private static String[] stateNames = {
		    decode(toDecodableChars("")),
		    decode(toDecodableChars(""))
		    };

	private static byte[] emptyName = new byte[0]; 
	
	/**
	 * Package-private, so only code in this package builds these wrappers. It copies the name,
	 * flags and annotation flag, and sets the alternate and mapping names only when the matching
	 * source entries exist.
	 */
	MergedRadioButtonField(PdfButtonField field, int pageIndex)
	{
		super(field.getName(), field.getFlags());
		super.setAnnotation(field.isFlagged());
		
		this.field = field;
		this.pageIndex = pageIndex;
		
		if (field.getValueEntry() != null)
			super.setAlternateName(field.getValueEntry().getText());

		if (field.getDefaultEntry() != null)
			super.setMappingName(field.getDefaultEntry().getText());
	}
	
	/**
	 * Returns the first widget whose source field index equals formField's index, or null when
	 * none does.
	 */
	private MergedRadioButtonField  findMatchingWidget(PdfFormField formField, MergedRadioButtonField[] widgets)
	{
					
		for (int i = 0; i < widgets.length; i++)
		{
		   if (widgets[i].getPdfFormField().getIndex() == formField.getIndex())
		       return widgets[i];
		}
		
		return null;
	}
	
	/**
	 * The result follows the order of the source field's child list, with one slot per child. A
	 * slot is null when no widget matches that child, and a widget matching no child is left out.
	 * For example, children [5, 3] and widgets [w3, w5] give [w5, w3].
	 */
	@Override
	public java.util.ArrayList withChildren(java.util.ArrayList widgets)
	{
		
		if (field.hasChildFields())
		{			
			MergedRadioButtonField[] sortedWidgets = new MergedRadioButtonField[widgets.size()];
			for (int i = 0; i < widgets.size(); i++)
			   sortedWidgets[i] = (MergedRadioButtonField)widgets.get(i);
			
			PdfFormFieldList childFields = field.getChildFields();
			
			MergedRadioButtonField[] matchingWidgets = new MergedRadioButtonField[childFields.size()];
			
			for (int i = 0; i < childFields.size(); i++)
			{
				matchingWidgets[i] = findMatchingWidget(childFields.getPdfFormField(i), sortedWidgets);
			}
			
			ArrayList list = new ArrayList(widgets.size());
			
			for (int i = 0; i < matchingWidgets.length; i++)
			   list.add(matchingWidgets[i]);
			
			return list;
		}        
		else
		   return widgets;
	}
	
	/**
	 * Generates an appearance from this field's settings when the source has no appearance
	 * entries, then draws it inside a q/Q pair at the field's top-left.
	 */
	private void drawSymbol(PageWriter pageWriter, int originalPageNumber)
	{
		float width = 0;
		float height = 0;
		
		// Rotations of 90 and 270 modulo 360 swap width and height; for example, 630 % 360 = 270
		// swaps them.
		if (getRotate() % 360 == 90 || getRotate() % 360 == 270)
		{
			width = field.getHeight();
			height = field.getWidth();
		}
		else
		{
			width = field.getWidth();
			height = field.getHeight();
		}
		
		RadioButtonAppearance cba = null;

		// A value equal to the first state name uses style 1; any other value uses style 2.
		if (getValue().equals(stateNames[0]))
		   cba = new RadioButtonAppearance(this, width, height, 1, pageWriter.getDocumentWriter(), pageWriter.getDocumentWriter().getContentBuffer());
		else
		   cba = new RadioButtonAppearance(this, width, height, 2, pageWriter.getDocumentWriter(), pageWriter.getDocumentWriter().getContentBuffer());
		
		cba.drawContents();
		cba.setSourceReader((ObjectStreamReader) null);
		cba.closeStream();
		
		pageWriter.write_q_();
		// The origin moves to the field's left edge and to its top converted to PDF y-space. The
		// page is looked up with originalPageNumber minus one.
		pageWriter.write_cm(1.0f, 0.0f, 0.0f, 1.0f, 
				            field.getRectangle().getMinX().getFloat(), 
				            pageWriter.getDimensions().toPdfY(field.getY(pageWriter.getDocument().getPages().getPage(originalPageNumber - 1)) + field.getHeight()));


		pageWriter.write_Do(cba);

		pageWriter.write_Q();
	}


    // XOR-decodes an obfuscated string constant
    private static String decode(char[] b)
    {
        // Each char is XORed in place with one of five keys, chosen by the index mod 5, so index 6
        // takes the second key. The result is interned.
        int key = 0;
        
        for (int i = 0, len = b.length; i < len; i++)
        {
            if ((i % 5) == 0)
                key = 0x50;
                else if ((i % 5) == 1)
                key = 0x77;
                else if ((i % 5) == 2)
                key = 0x10;
                else if ((i % 5) == 3)
                key = 0x49;
                else
                key = 0x73;
            
            int ch = (int) b[i];
            
            ch = ch ^ key;
            
            b[i] = (char) ch;
        }
        
        return new String(b).intern();
    }
    
    /**
     * Works on a new array from toCharArray, so the literal is left unchanged. A single char is
     * XORed with the fifth key's value first.
     */
    private static char[] toDecodableChars(String s)
    {
        char[] chars = s.toCharArray();
        
        // single characters carry an extra mask
        if (chars.length == 1)
            chars[0] ^= 0x73;
                    
        return chars;
    }
	
	/**
	 * Returns without drawing when the source field is hidden, when no appearance exists for the
	 * chosen state, or when that appearance has no decoded bytes.
	 */
	@Override
	public void writeAppearanceAt(PageWriter pageWriter, int originalPageNumber)
	{
		if (field.isShown() == false)
		   return;	
		
		String stateName;
		ObjectStreamReader renderedDictionary = null;
		
		if (field.getFieldAttrs() == null)
			drawSymbol(pageWriter, originalPageNumber);
		else
		{
			
			// Unlike the check box, this uses isChecked, so a child that inherits its value
			// follows the parent's local state.
			if (isChecked())
			{
				
				if (localValue != null)
				{
					stateName = localValue.getField().getName();
				}
				else
				{
				   String value = getValue();
				   FieldValue fieldValue = field.findFieldByValue(value);
				   if (value != null && fieldValue != null)
				   		stateName = fieldValue.getField().getName();
				   	else
				   		stateName = stateNames[1];					
				}
													
			
			}
			else if (field.getFieldType() != null)
			{
				stateName = field.getFieldType().getName();
			}
			else
			{
				stateName = field.getValue();
			}			
			
			renderedDictionary = field.getAppearanceByKey(stateName);			
						
			if (renderedDictionary == null)
			   return;

	        appearanceBytes = renderedDictionary.getDecodedBytes();
			if (appearanceBytes == null)
				return;
			
			
			float width;
			float height;
			
			if (getRotate() % 360 == 90 || getRotate() % 360 == 270)
			{
				width = field.getHeight();
				height = field.getWidth();
			}
			else
			{
				width = field.getWidth();
				height = field.getHeight();
			}
			
			ContentBuffer contentBuffer = pageWriter.getDocumentWriter().getContentBuffer();

			// The source stream's decoded bytes are written into the content buffer after the
			// appearance is created, with room reserved first. setSourceReader is then given the
			// source reader before the stream is closed.
			RadioButtonAppearance rba = new RadioButtonAppearance(this, width, height, 1, pageWriter.getDocumentWriter(), contentBuffer);
		
			contentBuffer.ensureSpace(appearanceBytes.length);

			contentBuffer.writeBytes(appearanceBytes);
			
			rba.setSourceReader(renderedDictionary);
			
			rba.closeStream();
			
			pageWriter.write_q_();
								
			pageWriter.write_cm(1.0f, 0.0f, 0.0f, 1.0f, 
			            field.getRectangle().getMinX().getFloat(), 
			            pageWriter.getDimensions().toPdfY(field.getY(pageWriter.getDocument().getPages().getPage(originalPageNumber - 1)) + field.getHeight()));

			pageWriter.write_Do(rba);
			
			pageWriter.write_Q();
		}		
	    
	}

	/**
	 * Writes the dictionary entries in this order: structure tagging, annotation, base entries, V,
	 * default resources, the default appearance, MK, BS, AP, AS, P, and the struct parent.
	 */
	@Override
	protected void drawDictionary(DocumentWriter documentWriter)
	{
	    StructureTreeRoot root = documentWriter.getDocument().getAccessibility();
		               
	    // Tagging happens only with a valid field, an accessibility root, a found element, the
	    // tagged flag and a visible source field. The element receives the zero-based original
	    // page.
	    if (field.isValid() && root != null)
	    {
	    	StructureElement element = root.findElement(field.getAnnotation()
					.getDocument().getDocument()
					.getPages().getPdfPage(field.getOriginalPageNumber()), field.getFieldIndex(), field.getIndex());
	    	
	    	if (element != null && super.isTagged())
	    		if (field.isVisible())
	    		{
	           super.setStructureElement(element);
	           element.addFormField(this, field.getOriginalPageNumber() - 1);
	           root.addElement(element);
	    		}	    		
	    }
        
		field.writeAnnotation(documentWriter);
		
		
		super.drawDictionary(documentWriter);
			
		if (!inheritsValue())
		{
		   // V is skipped while inheriting, and also skipped when a local value matched no entry.
		   // Without a local value, V comes from the source rect entry when one exists.
		   if ((hasLocalValue && localValue != null) || (!hasLocalValue && field.getRectEntry() != null))
		   {
			  // "V"
			  documentWriter.writeName((byte) 86);
			  if (hasLocalValue)
			  {
				  localValue.getField().draw(documentWriter);				 
			  }
			  else
				  field.getRectEntry().draw(documentWriter);
		   }
		}
		   
		
		getForm().writeDefaultResources(documentWriter, field.resolveResource());
	
		
		if (field.getDefaultAppearance() != null)		    
		   getForm().writeAppearanceStream(documentWriter, field.getDefaultAppearance());

		
		if (field.getWidgetDict() != null)
		{
			documentWriter.writeName(FormField.text_MK);
			field.getWidgetDict().draw(documentWriter);
		}
		
		if (field.getAnnotDict() != null)
		{
		   	documentWriter.writeName(FormField.text_BS);
		   	field.getAnnotDict().draw(documentWriter);
		}
		
		if (field.getFieldAttrs() != null)
		{
		   	documentWriter.writeName(FormField.text_AP);
		   field.getFieldAttrs().draw(documentWriter);
		}
		
		// AS is written only for a field without children. When checked, it is the local entry, or
		// a lookup by value, or an empty name when nothing matches; otherwise it is the source
		// field type, when present.
		if (hasChildFields() == false)
		{
			if (isChecked())
			{
				documentWriter.writeName(FormField.text_AS);
				
				if (localValue != null)
				{
					localValue.getField().draw(documentWriter);
				}
				else
				{
				   String value = getValue();
				   FieldValue fieldValue = field.findFieldByValue(value);
				   if (value != "" && fieldValue != null)
						fieldValue.getField().draw(documentWriter);
					else   
						documentWriter.writeName(emptyName);
				}
			}
			else if (field.getFieldType() != null)
			{	
				documentWriter.writeName(FormField.text_AS);
				
				field.getFieldType().draw(documentWriter);
			}
		}
		
	    // P, the page reference, is written only when pageIndex is above zero.
	    if (pageIndex > 0)
	    {
	    	// "P"
	    	documentWriter.writeName((byte) 80);
	    	documentWriter.writeReferenceShallow(documentWriter.getPageObject(pageIndex));
	    }
	    
	    
	    if (getStructureElement() != null && getIndex() != -1)
	    {
	    	getStructureElement().writeStructParent(documentWriter, getIndex());
	    }
		
	}
	
	    @Override
	    public RgbColor getBackgroundColor()
	    {
		   return field.getBackgroundColor();
	    }
	     
	    @Override
	    public DeviceColor getBorderColor()
	    {
	        return field.getBorderColor();
	    }

	    @Override
	    public BorderStyle getBorderStyle()
	    {    	
	    	return field.getBorderStyle();
	    }
	    
	    @Override
	    public Font getFont()
	    {
	    	// A font set on this object wins; if none is set, the source field's font is used.
	    	return super.getFont() != null ? super.getFont() : field.getFont();
	    }

	    @Override
	    public float getFontSize()
	    {
	    	// A size above -1 set on this object wins. For example, 12 gives 12, while -1 falls
	    	// back to the source size.
	    	return super.getFontSize() > -1 ? super.getFontSize() : field.getFontSize();	    	
	    }
	    
	    @Override
	    public int getRotate()
	    {
	    	return field.getRotate();
	    }
	    
	    @Override
	    public DeviceColor getTextColor()
	    {
	    	return field.getTextColor();	    	
	    }	    
	    
	    /**
	     * An inherited value comes from the parent. A local value with no matching entry gives an
	     * empty string. Otherwise the source value is returned.
	     */
	    @Override
	    public String getValue()
	    {
	    	String s;
	    	
	    	if  (inheritsValue())
	    	{
	    		s = this.getParent().getValue();
	    	}
	    	else
	    	{
	    		if (hasLocalValue)
	    			s = localValue == null ? "" : localValue.getName();
	    		else	    		
	    			s = field.getValue();
	    	}
	    	
	    	return s;
	    }
	    
	    @Override
	    public PdfFormField getPdfFormField()
	    {
	    	return field;
	    }

	    /**
	     * True once a value was set locally. A child inheriting from another merged radio button
	     * reports its parent's state instead.
	     */
	    boolean isChecked()
	    {
	    	if (inheritsValue() && getParent() instanceof MergedRadioButtonField)
	    	    return ((MergedRadioButtonField)getParent()).isChecked();
	    	else
	    	    return hasLocalValue;
	    }
	    
		/**
		 * An inherited set goes to the parent and clears only localValue. A direct set looks up
		 * the entry, marks a local value even on a miss, records a license requirement and flags
		 * the form's XFA as changed.
		 */
		@Override
		public void setValue(String s)
		{
			if (inheritsValue())
			{
			    getParent().setValue(s);
			    localValue = null;
			    return;
			}
			
			localValue = field.findFieldByValue(s);
			
			
			hasLocalValue = true;
			
			
			this.getForm().requireLicense(13);
			this.getForm().setXfaChanged(true);
			
		}
}
