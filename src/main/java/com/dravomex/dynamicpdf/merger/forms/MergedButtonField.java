/*
 * Wraps a button field read from an existing PDF so it can be written into a merged output
 * document, taking its colors, border, font, size, text color and rotation from that source field.
 * When a page is written, writeAppearanceAt reuses the source field's decoded appearance bytes as
 * a new appearance XObject and paints it at the field's position. If the source has field
 * attributes but no appearance stream or no decoded bytes, nothing is drawn. It falls back to
 * drawPageAppearance, which builds a fresh appearance from the getters, only when the source has
 * no field attributes. drawDictionary then writes the field dictionary, copying the source entries
 * and linking the field into the structure tree when the output is tagged.
 */
package com.dravomex.dynamicpdf.merger.forms;

import com.dravomex.dynamicpdf.DeviceColor;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.RgbColor;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.StructureTreeRoot;
import com.dravomex.dynamicpdf.forms.ButtonField;
import com.dravomex.dynamicpdf.forms.FormField;
import com.dravomex.dynamicpdf.io.AppearanceXObject;
import com.dravomex.dynamicpdf.io.ContentBuffer;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.merger.ObjectStreamReader;
import com.dravomex.dynamicpdf.pageelements.forms.BorderStyle;

public class MergedButtonField extends ButtonField {

	/**
	 * Source field that the getters and dictionary entries read from; getPdfFormField hands it
	 * back.
	 */
	private PdfButtonField field;
	
	/**
	 * Output page referenced at the end of drawDictionary; a value of 0 or less leaves that
	 * reference out.
	 */
	private int pageNumber;
	
	/**
	 * Decoded source appearance bytes, filled by writeAppearanceAt; null until then.
	 */
	private byte[] appearanceData = null;
	
	/**
	 * Package-private, so instances are made inside this package. The source's value entry becomes
	 * the alternate name and its default entry the mapping name, each only when present.
	 */
	MergedButtonField(PdfButtonField field, int pageNumber)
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
	   * Generates an appearance from this field's own getters instead of copying source bytes,
	   * then paints it at the field's location.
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
	    
	    // The source caption is copied onto this field before the appearance object is built from
	    // it.
	    setCaption(field.getCaption());
	    
	    AppearanceXObject appearance = new AppearanceXObject(this, borderWidth, 
	         borderHeight, 11,
	         pageWriter.getDocumentWriter(), 
	         pageWriter.getDocumentWriter().createContentBuffer());
	   
	   
	    appearance.drawContents();

	    
	    // Unlike writeAppearanceAt, no source stream is attached here, so only the contents drawn
	    // above go into the XObject.
	    appearance.setSourceReader((ObjectStreamReader)null);
	    
	    appearance.closeStream();
	    
	    
	    // Saves graphics state, moves the origin to the field's left edge and top, draws the
	    // XObject and restores state, so the translation does not affect later page content.
	    pageWriter.write_q_();
	    // The top is the field's y plus its height, converted to PDF y. page is 1-based, so page -
	    // 1 selects the page that y is resolved against.
	    pageWriter.write_cm( 1, 0, 0, 1, field.getRectangle().getMinX().getFloat(),
	       pageWriter.getDimensions().toPdfY( field.getY( pageWriter.getDocument().getPages().getPage( page - 1 ) ) + field.getHeight() ) );        
	    pageWriter.write_Do( appearance );
	    pageWriter.write_Q();
	  }
	  
	  @Override
	  public void writeAppearanceAt( PageWriter pageWriter, int page )
	  {
		  // Hidden source fields add nothing to the page.
		  if ( field.isShown() )
		    {
		      
		      if ( field.getFieldAttrs() != null )
		      {
		        ObjectStreamReader appearance = field.getAppearance();
		        
		        
		        // Returning here skips the generated fallback as well, so the field gets no page
		        // appearance.
		        if (appearance == null)
		            return;
		          
		        
		       
		        
		        appearanceData = appearance.getDecodedBytes();
		        
		        if (appearanceData == null)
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
		        
		        AppearanceXObject appearanceXObject = 
		          new AppearanceXObject(this, 
		        	borderWidth, 
		            borderHeight, 
		            11, 
		            pageWriter.getDocumentWriter(), 
		            mem);
		        
		        // Space for the whole decoded stream is reserved first, then the bytes are copied
		        // in unchanged as the XObject content.
		        mem.ensureSpace(appearanceData.length);
		        mem.writeBytes(appearanceData);
		  
		        
		        // The source dictionary is copied and the reader attached before closeStream,
		        // which finishes the XObject.
		        appearanceXObject.copySourceDictionary( appearance );
		        
		        
		        appearanceXObject.setSourceReader( appearance );
		        
		        
		        appearanceXObject.closeStream();

		        
		        pageWriter.write_q_();
		        pageWriter.write_cm( 1, 0, 0, 1, field.getRectangle().getMinX().getFloat(),
		        pageWriter.getDimensions().toPdfY( field.getY( pageWriter.getDocument().getPages().getPage( page - 1 ) ) + field.getHeight())  );
		        
		        pageWriter.write_Do( appearanceXObject );
		        pageWriter.write_Q();
		        
		        if (com.dravomex.dynamicpdf.merger.PdfDocument.tracing == 0)
		        	return;
		      }
		      
		      
		      // Reached only when the source field has no attributes.
		      drawPageAppearance(pageWriter, page);
		      
		    }
	  }


	  /**
	   * Writes the entries in a fixed order: tagging, the source annotation entries, the base
	   * field entries, default resources and the appearance string, then AP, AS, the page
	   * reference, MK, BS and StructParent, each only when its data exists.
	   */
	  @Override
	  protected void drawDictionary( DocumentWriter writer )
	  {
	   
		  
	    StructureTreeRoot structureTreeRoot = writer.getDocument().getAccessibility();
	    
	    // The structure element is looked up by source page, field index and widget index, and
	    // only for valid fields in documents that have a structure tree.
	    if (field.isValid() && structureTreeRoot != null)
	    {
	      StructureElement element = structureTreeRoot.findElement(field.getAnnotation().getDocument().getDocument().getPages().getPdfPage(
	    		  field.getOriginalPageNumber()), field.getFieldIndex(), field.getIndex());
	      
	      
	      // The element is attached only when this field is tagged and the source is visible; the
	      // original page number is 1-based, hence the - 1.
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
	    
	    getForm().writeAppearanceStream(writer, field.getDefaultAppearance());
	    
	    
	    
	    if (field.getFieldAttrs() != null)
	      {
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
	    
	   
	    // StructParent is written only if tagging above assigned an element and an index was set;
	    // -1 means no index.
	    if ((getStructureElement() != null) && (getIndex() != -1))
	    {
	 
	      getStructureElement().writeStructParent(writer, getIndex());
	    }
	  }

	  /**
	   * These overrides return the source field's styling, so both appearance paths render with
	   * it.
	   */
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

	  @Override
	  public Font getFont()
	  {
	    return field.getFont();
	  }

	  @Override
	  public float getFontSize()
	  {
	    return field.getFontSize();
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
	  
	  @Override
	  public PdfFormField getPdfFormField()
	  {
		  return this.field;
	  }

}
