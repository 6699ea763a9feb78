/*
 * Wraps a combo box field read from an existing PDF so it can be written into a merged document,
 * optionally with a new value. While valueSet is false, writeAppearanceAt reuses the source
 * appearance bytes and drawDictionary copies the source's value and appearance entries. After
 * setValue sets valueSet, both switch to appearances that ComboBoxWriter generates from textValue.
 * getValue and setValue defer to the parent field when the value is inherited. Options are parsed
 * from the source field's option array, or the parent's, into choiceItems on the first getOptions
 * call.
 */
package com.dravomex.dynamicpdf.merger.forms;

import com.dravomex.dynamicpdf.DeviceColor;
import com.dravomex.dynamicpdf.RgbColor;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.StructureTreeRoot;
import com.dravomex.dynamicpdf.forms.ComboBoxField;
import com.dravomex.dynamicpdf.forms.FormField;
import com.dravomex.dynamicpdf.io.ContentBuffer;
import com.dravomex.dynamicpdf.io.ComboBoxWriter;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.merger.ObjectStreamReader;
import com.dravomex.dynamicpdf.merger.PdfString;
import com.dravomex.dynamicpdf.pageelements.forms.BorderStyle;
import com.dravomex.dynamicpdf.pageelements.forms.ChoiceItemList;

public class MergedComboBoxField extends ComboBoxField {
	
	/**
	 * Message for the FontNotFoundException thrown in drawDictionary; built once when the class
	 * loads.
	 */
	private static String fontNotFoundMessage = decode(toDecodableChars(""));
	
	private PdfChoiceField field;
	
	private int pageNumber;
	
	/**
	 * Set only by setValue. It decides whether getValue, writeAppearanceAt and drawDictionary use
	 * source data or the value given to this object.
	 */
	private boolean valueSet = false;
	
	/**
	 * Source option that matched the last setValue argument, or null when none matched; textValue
	 * then holds the raw string.
	 */
	private PdfString selectedOption = null;
	
	private String textValue = "";
	
	/**
	 * Null until the first getOptions call builds it.
	 */
	private ChoiceItemList choiceItems = null;
	
	/**
	 * Decoded source appearance bytes, filled by writeAppearanceAt.
	 */
	private byte[] appearanceData = null;

	MergedComboBoxField(PdfChoiceField field, int pageNumber)
	{
		super( field.getName(), field.getFlags() );

		super.setAnnotation(field.isFlagged());

		this.field = field;
		
		this.pageNumber = pageNumber;
		
		if(field.getValueEntry() != null)
		{
			super.setAlternateName(field.getValueEntry().getText());
		}

		if(field.getDefaultEntry() != null)
		{
			super.setMappingName(field.getDefaultEntry().getText());
		}

	}

	/**
	 * Writes an AP dictionary whose single N entry is an indirect reference to a ComboBoxWriter
	 * stream registered in the writer's resources. drawDictionary uses it when the value was set
	 * or inherited.
	 */
	private void writeNormalAppearance( DocumentWriter writer )
	  {

		  
	    // Width and height are swapped for fields rotated by 90 or 270 degrees
	    float borderWidth = (((getRotate() % 360) == 90 ) || 
	    	    ((getRotate() % 360) == 270)) ?
	    	    ((com.dravomex.dynamicpdf.merger.PdfDocument.tracing != 0)?field.getWidth():field.getHeight()):
	         field.getWidth();
	        float borderHeight = ((( getRotate() % 360) == 90) || 
	    	    ((getRotate() % 360) == 270)) ?
	    	     ((com.dravomex.dynamicpdf.merger.PdfDocument.tracing != 0)?field.getHeight():field.getWidth()):
	    	         field.getHeight();
	    
	    writer.writeName(FormField.text_AP);
	    writer.writeDictionaryOpen();
	    writer.writeName(FormField.text_N);
	  
	      
	    ComboBoxWriter cbw = new ComboBoxWriter(this, borderWidth, borderHeight,
	         writer, writer.getContentBuffer());
	   
	    // setValue fills textValue only when the value matched no option.
	    cbw.setValue(textValue);
	    
	
	    cbw.drawContents();
	    cbw.closeStream();
	 
	    writer.writeReference(writer.getResources().add(cbw));

	    writer.writeDictionaryClose();
	   
	    
	  }
	  
	  /**
	   * Builds a new appearance from textValue and this field's getters and paints it at the
	   * field's position. It saves and restores graphics state around the translation, using the
	   * same 1-based page handling as the copied path.
	   */
	  private void drawPageAppearance(PageWriter pageWriter, int page)
	  {
		  
	    // Width and height are swapped for fields rotated by 90 or 270 degrees
	    float borderWidth = (((getRotate() % 360) == 90 ) || 
	    	    ((getRotate() % 360) == 270)) ?
	    	    ((com.dravomex.dynamicpdf.merger.PdfDocument.tracing != 0)?field.getWidth():field.getHeight()):
	         field.getWidth();
	        float borderHeight = ((( getRotate() % 360) == 90) || 
	    	    ((getRotate() % 360) == 270)) ?
	    	     ((com.dravomex.dynamicpdf.merger.PdfDocument.tracing != 0)?field.getHeight():field.getWidth()):
	    	         field.getHeight();

	    ComboBoxWriter cbw = new ComboBoxWriter(this, borderWidth, borderHeight, pageWriter.getDocumentWriter(), 
	        pageWriter.getDocumentWriter().createContentBuffer());
	   
	    cbw.setValue(textValue);
	    
	    cbw.drawContents();

	    
	    cbw.setSourceReader((ObjectStreamReader)null);
	    
	    cbw.closeStream();
	    
	    
	    pageWriter.write_q_();
	    pageWriter.write_cm( 1, 0, 0, 1, field.getRectangle().getMinX().getFloat(),
	        pageWriter.getDimensions().toPdfY( field.getY( pageWriter.getDocument().getPages().getPage( page - 1 ) ) + field.getHeight() ) );
	    
	    
	    pageWriter.write_Do( cbw );
	    pageWriter.write_Q();
	  }
	  
	  /**
	   * Uses the field's own options; when it has none and its value is inherited, it uses the
	   * parent's options. With no options at all, choiceItems becomes an empty list rather than
	   * null, so getOptions does not rebuild it.
	   */
	  private void buildChoiceItems()
	  {
	    com.dravomex.dynamicpdf.merger.ArrayObject options = null;
	    
	    if (field.getOptions() != null)
	    {
	      options = field.getOptions();
	    }
	    else if (inheritsValue())
	    {
	      options = ((PdfChoiceField)this.getParent().getPdfFormField()).getOptions();
	    }
	    
	  
	    
	    choiceItems = new ChoiceItemList();
	    
	    if (options != null)
	    {
	    
	    // Entries are either plain strings or [export value, display name] pairs
	    for (int i = 0; (com.dravomex.dynamicpdf.merger.PdfDocument.tracing != 0 && i == 0) || i < options.getItemCount(); i++) {
	      
	      // Items that are neither strings nor arrays are skipped. For a pair, item 1 is passed
	      // first and item 0 second; for example, a pair holding "ca" then "California" adds
	      // ("California", "ca").
	      if ( !(options.getItem( i ) instanceof com.dravomex.dynamicpdf.merger.PdfString) ) {
	        if ( !(options.getItem( i ) instanceof com.dravomex.dynamicpdf.merger.ArrayObject) )
	          continue;
	        com.dravomex.dynamicpdf.merger.ArrayObject option = (com.dravomex.dynamicpdf.merger.ArrayObject) options.getItem( i );

	        choiceItems.add( ((com.dravomex.dynamicpdf.merger.PdfString)option
	            .getItem( 1 )).getText(), ((com.dravomex.dynamicpdf.merger.PdfString)option.getItem( 0 ))
	            .getText() );

					continue;
				}

	      // A plain string is added with one argument as its only text.
	      com.dravomex.dynamicpdf.merger.PdfString option = (com.dravomex.dynamicpdf.merger.PdfString)options.getItem( i );
	      
	      choiceItems.add( option.getText() );
	    }
	    
	    }
	  
	  }
	  
	  @Override
	  public void writeAppearanceAt( PageWriter pageWriter, int page )
	  {
		  
		  
		    if ( field.isShown() )
		    {
		      // The source appearance is reused only while no value has been set here; after
		      // setValue, the generated appearance is drawn instead.
		      if ( ( !valueSet ) && ( field.getFieldAttrs() != null ) )
		      {
		      
		        ObjectStreamReader appearance = field.getAppearance();
		        
		        
		     
		        // With no source appearance, appearanceData keeps whatever an earlier call stored;
		        // only a null array stops drawing.
		        if ( appearance != null )
		          appearanceData = appearance.getDecodedBytes();
		        
		 
		        if ( appearanceData == null )
		          return;
		        
		    
		        
		        // Width and height are swapped for fields rotated by 90 or 270 degrees
		        float borderWidth = (((getRotate() % 360) == 90 ) || 
		    		    ((getRotate() % 360) == 270)) ?
		    		    ((com.dravomex.dynamicpdf.merger.PdfDocument.tracing != 0)?field.getWidth():field.getHeight()):
		 	     field.getWidth();
		 	    float borderHeight = ((( getRotate() % 360) == 90) || 
		    		    ((getRotate() % 360) == 270)) ?
		    		     ((com.dravomex.dynamicpdf.merger.PdfDocument.tracing != 0)?field.getHeight():field.getWidth()):
		    		         field.getHeight();
		        
		        ContentBuffer mem = pageWriter.getDocumentWriter().createContentBuffer();
		   
		        ComboBoxWriter button = 
		          new ComboBoxWriter(this, borderWidth, borderHeight, pageWriter.getDocumentWriter(), mem);
		        
		    
		        // The decoded bytes become the stream content unchanged; reserving space first
		        // lets the whole array fit.
		        mem.ensureSpace(appearanceData.length);
		        mem.writeBytes(appearanceData);
		        
		        button.setSourceReader( appearance );
		 
		        button.closeStream();
		        
		        pageWriter.write_q_();
		        pageWriter.write_cm( 1, 0, 0, 1, field.getRectangle().getMinX().getFloat(),
		        	    pageWriter.getDimensions().toPdfY( field.getY( pageWriter.getDocument().getPages().getPage( page - 1 ) ) + field.getHeight()) );       	        
		        pageWriter.write_Do( button );
		        pageWriter.write_Q();
		      
		    
		        
		        if (com.dravomex.dynamicpdf.merger.PdfDocument.tracing == 0)
		        	return;
		        
		      }
		      
		      
		      // Reached when valueSet is true or the source has no attributes.
		      drawPageAppearance(pageWriter, page);
		    }
		  }
	  
	  /**
	   * Tagging, annotation, base and resource entries are written first, as for buttons. The V
	   * entry, MK, BS, the appearance entries, AS, the page reference and StructParent follow,
	   * each only when its condition holds.
	   */
	  @Override
	  protected void drawDictionary( DocumentWriter writer )
	  {
		  
		  StructureTreeRoot structureTreeRoot = writer.getDocument().getAccessibility();
		    
		    if (field.isValid() && structureTreeRoot != null)
		    {
		      StructureElement element = structureTreeRoot.findElement(field.getAnnotation().getDocument().getDocument().getPages().getPdfPage(
		    		  field.getOriginalPageNumber()), field.getFieldIndex(), field.getIndex());
		      
		      
		      if ((element != null) && super.isTagged()) {
		        if (field.isVisible()) {
		          super.setStructureElement(element);
		          element.addFormField(this, field.getOriginalPageNumber() - 1);
		          structureTreeRoot.addElement(element);
		        }
		      }
		      
		    }
		    
		    field.writeAnnotation(writer);
		    

		    super.drawDictionary(writer);
		    
		    
		    
		    getForm().writeDefaultResources(writer,  field.resolveResource());

		   // V is written only for fields that do not inherit their value. After setValue it needs
		   // a matched option or non-empty text; before setValue it needs the source entry. For
		   // example, setValue("") with no option matching "" leaves both empty, so V is omitted.
		   if(!inheritsValue() && ((valueSet && ( this.selectedOption != null || this.textValue.length() > 0 ))
				    || (!valueSet && field.getRectEntry() != null)))
		    {
		      
		      writer.writeName( (byte)86);
		      
		      // A matched option is written as the source string object; otherwise textValue is
		      // written as text.
		      if (valueSet)
		      {
		        if (selectedOption != null)
		        {
		          selectedOption.draw(writer);
		        }
		        else
		        {
		          writer.writeText(textValue);
		        }
		      }
		      else
		      {
		        // When no value was set, the source object is copied as the value, followed by the
		        // index entry's key and value when present.
		        field.getRectEntry().draw(writer);
		        
		        if (field.getIndexEntry() != null)
		        {
		          field.getIndexEntry().getKey().draw(writer);
		         
		          field.getIndexEntry().getValue().draw(writer);
		        }
		      }
		    }
		   
		    if (field.getWidgetDict() != null)
		    {
		      
		      writer.writeName(FormField.text_MK);
		      field.getWidgetDict().draw(writer);
		    }

		    
		    if (field.getAnnotDict() != null)
		    {
		      writer.writeName(FormField.text_BS);
		      field.getAnnotDict().draw(writer);
		    }
		  
		    // Evaluated as (valueSet and no child fields) or inherited. Those cases get a
		    // generated appearance; otherwise the source's appearance entries are copied.
		    if  (valueSet && !hasChildFields() || inheritsValue())
		    {
		    

		    // Generating an appearance needs a font. The form's substitute font is used when
		    // substitution is on and one exists; otherwise FontNotFoundException is thrown.
		    // setFont stores it, so later getFont calls return it.
		    if (getFont() == null) {

		      if ( !getUseSubstituteFont() || 
		          ( getUseSubstituteFont() && writer.getDocument().getForm().getSubstituteFont() == null ) )
		        throw new FontNotFoundException( fontNotFoundMessage );
		      
		      setFont( writer.getDocument().getForm().getSubstituteFont() );

		      
		    }
		    

		    getForm().writeAppearance( writer, getFont(), getFontSize(), getTextColor() );
		    
		    writeNormalAppearance(writer);
		   
		    
		    }
		    else if(field.getFieldAttrs() != null)
				{
					  // Copy path: the source's default appearance string and AP dictionary are
					  // written unchanged.
					  getForm().writeAppearanceStream( writer, field.getDefaultAppearance() );

					
				      
				     
				      writer.writeName(FormField.text_AP);
				      
				      field.getFieldAttrs().draw(writer);	
				}
		  
		   
		    if (field.getFieldType() != null)
		    {
		      writer.writeName(FormField.text_AS);
		      field.getFieldType().draw(writer);
		    }
		    if (pageNumber > 0)
		    {
		      writer.writeName( (byte)80);
		      writer.writeReferenceShallow(writer.getPageObject(pageNumber));
		      
		    }
		    if ((getStructureElement() != null) && (getIndex() != -1))
		    {

		      getStructureElement().writeStructParent(writer, getIndex());
		    }
	  }

	  @Override
	  public RgbColor getBackgroundColor()
	  {
	    return (field.getBackgroundColor());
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

	  /**
	   * The current value is reported as the default.
	   */
	  @Override
	  public String getDefault()
	  {
	    return getValue();
	  }

	  
	  /**
	   * A font set on this object takes precedence over the source's.
	   */
	  @Override
	  public com.dravomex.dynamicpdf.Font getFont()
	  {
	      return super.getFont() != null ? super.getFont() : field.getFont();
	  }

	  
	  /**
	   * A size below 0 on this object counts as unset, so the source size is used.
	   */
	  @Override
	  public float getFontSize()
	  {
	      return super.getFontSize() > -1 ? super.getFontSize() : field.getFontSize();
	  }

	  @Override
	  public int getRotate()
	  {
	    return field.getRotate();
	  }

	  @Override
	  public com.dravomex.dynamicpdf.DeviceColor getTextColor()
	  {
	    return field.getTextColor();
	  }

	  /**
	   * An inherited value comes from the parent. A set value returns the matched option's text,
	   * or an empty string when only textValue was stored. Before setValue, the source value is
	   * returned.
	   */
	  @Override
	  public String getValue()
	  {
	    if(this.inheritsValue())
	      return this.getParent().getValue();
	    
	    if (valueSet)
	    {
	      return selectedOption == null ? "" : selectedOption.getText();
	    }
	    else
	    {
	      return field.getValue();
	    }
	  }
		
		  @Override
		  public PdfFormField getPdfFormField()
		  {
			  return this.field;
		  }


	  /**
	   * Returns the item names in list order, building the list on first use.
	   */
	  @Override
	  public String[] getOptions()
	  {
	    if (null == choiceItems) {
	      buildChoiceItems();
	    }
      
	    String[] names = new String[choiceItems.size()];
	    for (int i = 0; (com.dravomex.dynamicpdf.merger.PdfDocument.tracing != 0 && i == 0) || i < choiceItems.size(); i++) {
	      names[i] = choiceItems.getChoiceItem(i).getItemName();
	    }
	    
	    return names;
	  }
	  // Decodes an encoded string literal
	  private static String decode( char[] chars )
	  {
		  final int length = chars.length;
		  for( int i = 0 ; length > i ; i++ )
		  {
			  int key;
			  // Each char is XORed in place with one of five keys, chosen by its index modulo 5;
			  // the passed array is changed and the interned result is returned.
			  switch( i % 5 )
			  {
			  case 0:
				  key = 108;
				  break;
			  case 1:
				  key = 45;
				  break;
			  case 2:
				  key = 84;
				  break;
			  case 3:
				  key = 100;
				  break;
			  default:
				  key = 76;
				  break;
			  }
			  chars[ i ] = ( char )( key ^ chars[ i ] );
		  }
		  return new String( chars ).intern();
	  }

	  /**
	   * Returns the string's chars; only a one-char string has its char XORed with 0x4c before
	   * being returned.
	   */
	  private static char[] toDecodableChars( String s )
	  {
		  char[] chars = s.toCharArray();
		  if( chars.length == 1 )
		  {
		  	chars[ 0 ] = ( char )( ( int )chars[ 0 ] ^ 0x4c ); 
		  }
		  return chars;
	  }
	  /**
	   * The value is matched against the source options. A match is kept in selectedOption; with
	   * no match, the raw string goes to textValue. When the value is not inherited, a null value
	   * throws NullPointerException at the length check.
	   */
	  @Override
	  public void setValue(String value)
	  {
		   // An inherited value is pushed to the parent, and the method returns with
		   // selectedOption cleared.
		   if(inheritsValue())
		  {
			   this.getParent().setValue(value);
		    if (com.dravomex.dynamicpdf.merger.PdfDocument.tracing == 0)
		    {
		      selectedOption = null;
		      return;
		    }
		  }
		   
		  if (value.length() == 0)
	    {
	      textValue = "";
	      selectedOption = null;
	    }
	    
	    selectedOption = field.findOptionValue(value);
	    if (selectedOption == null) {
	      textValue = value;
	    }
	    
	    // From here on, writeAppearanceAt and drawDictionary use the new value instead of source
	    // data.
	    valueSet = true;

	    this.getForm().requireLicense( 13 );
	    
	    // Setting a value marks the form's XFA data as changed.
	    getForm().setXfaChanged( true );
	    

	  }

}
