package com.dravomex.dynamicpdf.forms;

import com.dravomex.dynamicpdf.Align;
import com.dravomex.dynamicpdf.DeviceColor;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.Grayscale;
import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.merger.PdfObject;
import com.dravomex.dynamicpdf.merger.PdfString;
import com.dravomex.dynamicpdf.merger.SignatureFieldFlatteningOptions;
import com.dravomex.dynamicpdf.merger.forms.PdfForm;

import java.util.ArrayList;

/**
 * Represents a PDF Form object which controls all of the Form fields used in a
 * PDF document.
 */
public class Form extends Resource {

	private static String fontOperator = decode( toDecodableChars(""));

	private static byte[] needsAppearancesKey = {'N', 'e', 'e', 'd', 'A', 'p', 'p', 'e', 'a', 'r', 'a', 'n', 'c', 'e', 's'};


	private static byte[] fieldsKey = {'F', 'i', 'e', 'l', 'd', 's'}; 

	
	private static byte[] signatureFlagsKey = {'S', 'i', 'g', 'F', 'l', 'a', 'g', 's'}; 

	static byte[] defaultResourcesKey = new byte[] { 68, 82 };

	static byte[] defaultAppearanceKey = new byte[] { 68, 65 };

	static byte[] xfaKey = {'X', 'F', 'A'}; 

	

    private Align align;

	private FontResources appearance = null;
	
	private PdfString appearanceStream = null;
	
	private boolean appearanceWritten = false;

	private PdfObject xfaData = null;

	private Resource defaultResources = null;

	private String defaultAppearance = null;

	private Font defaultFont = Font.getHelvetica();

	private float defaultFontSize = 12;

	private DeviceColor defaultColor = Grayscale.getBlack();


	private SignatureFlags signatureFlags = SignatureFlags.NONE;

	private boolean readOnly = false;

	private FormFieldAlign defaultAlign = FormFieldAlign.LEFT;

	private FormCalculationOrder calculationOrder = new FormCalculationOrder();
	
	private boolean needsAppearances = false;

	private boolean xfaChanged = false;

	private int requiredLicenseLevel = 0x00;

	/**
	 * When this value is true, the XFA data is not written once it has been
	 * marked as changed. When it is false, the XFA data is always written.
	 */
	private boolean excludeXfaDataIfValuesChanged = true;
	
	
	 /**
     * Maintains a list of listeners which have
     * been registered via the addFormFieldsAddedEventListener method.
     * 
     */
	private ArrayList formFieldsAddedListeners = new ArrayList();
	
	/**
     * Font substituted for fonts which are not embedded.
     * 
     * The default value is Font.Helvetica.
     * 
     */	
	 private Font substituteFont = Font.getHelvetica();

	public Form() {
		if( FormField.enabledFlag )
			Resource.count++;
	}

	private FormFieldList fields = new FormFieldList( this, null);
				

	/**
	 * Builds a default appearance string from the given font, font size and
	 * color. The form's default font, font size and color are used in place
	 * of a null font, a negative font size or a null color.
	 */
	private String buildAppearanceString(Font font, float fontSize,
			DeviceColor color) {
		boolean isDev=FormField.enabledFlag;
		StringBuffer strb = new StringBuffer("");

		if(null == font) {
			strb.append(defaultFont.getFormFontName());
			if(isDev) { strb.append(font.getFormFontName());	}
		}
		else
			strb.append( font.getFormFontName() );


		strb.append(" ");

		if( fontSize >= 0 ) {
			strb.append(fontSize);
			if(isDev) { strb.append(defaultFontSize); } 
		}
		else
			strb.append(defaultFontSize);

		strb.append(Form.fontOperator);

		if(color == null){
			defaultColor.toStringBuffer(strb);
			if(isDev) { color.toStringBuffer(strb); }
		}
		else
			color.toStringBuffer(strb);


		return strb.toString();
	}

	private static String decode( char[] chars ) {
		int length = chars.length;
		
		for( int index = 0; length > index; index++ ) {
			char currentChar = chars[ index ];
			int processChar = 12;
			switch( index % 5 ) {
				case 0:
					processChar = 50;
					break;
				case 1:
					processChar = 10;
					break;
				case 2:
					processChar = 25;
					break;
				case 3:
					processChar = 80;
					break;
				default:
					processChar = 12;
			}
			chars[ index ] = (char)(currentChar ^ processChar);
		}
		
		return new String( chars ).intern();
	}


	private static char[] toDecodableChars( String string ) {
		char[] chars = string.toCharArray();
		
		if( chars.length == 1 ) 
			chars[0] = (char)( (int)chars[ 0 ] ^ 12 );
		
		return chars;
	}
	
	/**
	 * Writes the form's font resources as the default resources
	 * if needed.
	 * 
	 * @param writer Current writer. 
	 */
	 public void writeDefaultAppearance(DocumentWriter writer){
		writeDefaultResources( writer, getAppearance() );
	 }
	 

	/**
	 * Writes a default appearance string for the indicated font,
	 * font size and color when they differ from the form's defaults.
	 * 
	 * @param writer Current writer.
	 * @param font Font to use.
	 * @param fontSize Font size.
	 * @param color Text color.
	 */
	  public void writeAppearance(DocumentWriter writer, Font font, float fontSize, DeviceColor color){
		  if( this.defaultAppearance == null ){
			  appearanceWritten = true;
			  getAppearance().addFont( defaultFont );
			  this.defaultAppearance = buildAppearanceString( defaultFont, defaultFontSize, defaultColor );
		  }
		  if(! appearanceWritten || 
				  font!= defaultFont || 
				  fontSize != defaultFontSize || 
				  !defaultColor.equals( color )  ){
			  writer.writeName( Form.defaultAppearanceKey );
			  writer.writeText( buildAppearanceString( font, fontSize, color ) );
		  }
	  }
	  
	  /**
	   * Writes the supplied resources unless they are the form's
	   * default resources. The first resources supplied become the
	   * default resources.
	   * 
	   * @param writer Current writer.
	   * @param res Resource which specifies the resources to write.
	   */
	   public void writeDefaultResources(DocumentWriter writer, Resource res){
		   if( this.defaultResources == null )
				this.defaultResources = res;
			else if( res!=null && this.defaultResources != res ) {
				writer.writeName( Form.defaultResourcesKey );
				writer.writeReference( res );
			}
	   }
	   
	   /**
		 * Writes the supplied appearance string unless it matches the
		 * form's default appearance.
		 * 
		 * @param writer Current writer.
		 * @param appearOp String which specifies the appearance string to write.
		 **/
		public void writeAppearanceStream(DocumentWriter writer, PdfString appearOp){
			if( this.defaultAppearance == null ) {
				appearanceWritten = false;
				if( appearOp!=null ) {
					writer.writeName( Form.defaultAppearanceKey );
					appearOp.draw( writer );
				}
			}
			else if( appearOp!=null && !appearOp.getText().trim().equals( this.defaultAppearance) ) {
				writer.writeName( Form.defaultAppearanceKey );
				appearOp.draw( writer );
			}

		}
	

	
	/**
	 * Takes the default appearance and default resources from a parsed
	 * form if neither is set yet.
	 * 
	 * @param pdfForm Parsed form.
	 */
	public void initFromPdfForm(PdfForm pdfForm){
		
		 if( defaultAppearance== null && defaultResources==null ) {
             
               if( pdfForm.getDefaultAppearance() != null ) {
                  this.defaultAppearance = pdfForm.getDefaultAppearance().getText().trim();
                  this.appearanceStream = pdfForm.getDefaultAppearance();
               }
               this.defaultResources = pdfForm.getResource();
            
          }
		 
	}
	
	
	public void setXfaData(PdfObject data) {
		xfaData = data;
	}	
	
	public void setXfaChanged(boolean xfaChanged) {
		this.xfaChanged = xfaChanged;
	}
		
	 /**
     * Adds a <code>FormFieldsAddedEventListener</code>.
     * 
     * @param l
     *            The <code>FormFieldsAddedEventListener</code> to add.
     */
    
	public void addFormFieldsAddedEventListener(FormFieldsAddedEventListener l) {
		formFieldsAddedListeners.add(l);
	}

	/**
	 * Draws the Form object.
	 * 
	 * @param out
	 *            Document writer receiving the draw instructions.
	 */
	@Override
	public void draw(DocumentWriter out) {
		out.writeBeginObject();
		out.writeDictionaryOpen();

		drawDictionary(out);

		out.writeDictionaryClose();
		out.writeEndObject();
	}

	/**
	 * Writes the dictionary for the Form object.
	 * 
	 * @param writer
	 *            Document writer receiving the draw instructions.
	 */
	protected void drawDictionary(DocumentWriter writer) {

		boolean isDev=FormField.enabledFlag;
		
		if(needsAppearances) {
			writer.writeName( Form.needsAppearancesKey );
			writer.writeBoolean( true );
		}

		writer.writeName( Form.fieldsKey );
		writer.writeArrayOpen();	
		if(writer.getDocument().getFormFlattening() == null){
			fields.drawKidReferences( writer );
		}
		if((writer.getDocument().getFormFlattening() != null || isDev) && writer.getDocument().getFormFlattening().getDigitalSignatures() == SignatureFieldFlatteningOptions.RETAIN){
			fields.writeSignatureReferences( writer );
		}
		writer.writeArrayClose();
		

		
		/*
		 * write the default alignment
		 * if needed
		 */
		if( defaultAlign != FormFieldAlign.LEFT ) {
			writer.writeName( (byte)'Q' );
			writer.writeNumber( defaultAlign.getValue() );
		}
		
		 /*
	     * write the signature flags if needed
	     */
		if( signatureFlags != SignatureFlags.NONE ) {
			writer.writeName( signatureFlagsKey );
			writer.writeNumber( signatureFlags.getValue() );
		}
		
		
		  /*
	     * write calculation order if not flattening and
	     * if needed
	     */
		if(writer.getDocument().getFormFlattening() == null){
		    if( calculationOrder.size() > 0 )
		    	calculationOrder.writeCalculationOrder( writer );
		}

		/*
		 * write the default resources
		 * if needed
		 */
		if(defaultResources!=null) {
			writer.writeName( Form.defaultResourcesKey );
			writer.writeReference( defaultResources );
		}
		
		/*
		 * write the default appearance
		 * if needed
		 */
		 if(defaultAppearance!=null) {
			writer.writeName( Form.defaultAppearanceKey );
			if(this.appearanceWritten){
				 writer.writeText( defaultAppearance );
				 if(isDev)
				 appearanceStream.draw( writer );
			}
			else
				appearanceStream.draw( writer );
		 }
			


		
		/*
		 * write the xfa associated with the 
		 * Form if needed
		 */
		 if( xfaData != null && !needsAppearances ) {
			// see if we must include changed xfa data
			if (excludeXfaDataIfValuesChanged && !xfaChanged || !excludeXfaDataIfValuesChanged) {
				writer.writeName( xfaKey );
				xfaData.draw( writer );
			}
		 }
		
	}


	/**
	 * Gets the form's alignment.
	 * 
	 * @return The form's alignment.
	 */
	public Align getAlign() {
		return align;
	}
	
	/**
	 * Gets the form's calculation order.
	 * 
	 * @return The form's calculation order.
	 */
	public FormCalculationOrder getCalculationOrder() {
		return calculationOrder;
	}

	/**
	 * Gets the form's default alignment.
	 * 
	 * @return The form's default alignment.
	 */
	public FormFieldAlign getDefaultAlign() {
		return defaultAlign;
	}

	/**
	 * Gets the form's default appearance.
	 * 
	 * @return The form's default appearance.
	 */
	public String getDefaultAppearance() {
		return defaultAppearance;
	}

	/**
	 * Gets the default color for all form fields.
	 * 
	 * @return The default color for form fields.
	 */
	public DeviceColor getDefaultColor() {
		return defaultColor;
	}

	/**
	 * Gets the default font for all form fields.
	 * 
	 * @return The default font for form fields.
	 */
	public Font getDefaultFont() {
		return defaultFont;
	}

	/**
	 * Gets the default font point size for all form fields.
	 * 
	 * @return The default font point size for form fields.
	 */
	public float getDefaultFontSize() {
		return defaultFontSize;
	}

	/**
	 * Gets the form's default resources.
	 * 
	 * @return The form's default resources.
	 */
	public Resource getDefaultResources() {
		return defaultResources;
	}

	/**
	 * Gets a value indicating whether to exclude the XFA data if field values
	 * have been changed.
	 * 
	 * @return a boolean value indicating whether to exclude the XFA data if
	 *         field values have been changed.
	 */
	public boolean getExcludeXfaDataIfValuesChanged() {
		return excludeXfaDataIfValuesChanged;
	}

	/**
	 * Returns a <code>FormFieldList</code> of all the fields in this form.
	 * 
	 * @return A <code>FormFieldList</code> of all the fields in this form.
	 */
	public FormFieldList getFields() {
		return fields;
	}

	/**
	 * Gets the required license level.
	 * 
	 * @return The required license level.
	 */
	public int getRequiredLicenseLevel() {
		return requiredLicenseLevel;
	}

	/**
	 * Gets the flags used to identify the signature extensions.
	 * 
	 * @return The flags used to identify the signature extensions.
	 */
	public SignatureFlags getSignatureFlags() {
		return signatureFlags;
	}
	
	/**
	 * Gets the font used for fonts which are not embedded.
	 * @return the font used for fonts which are not embedded.
	 */
	 public Font getSubstituteFont()
     {
         return this.substituteFont;
     }

	/**
	 * Returns a <code>TextFieldList</code> of all the text type form fields in
	 * this <code>Form</code> .
	 * 
	 * @return A <code>TextFieldList</code> of all the text type form fields in
	 *         this <code>Form</code> .
	 */
	public TextFieldList getTextFields() {
		return new TextFieldList(this);
	}

	/**
	 * Gets a value indicating whether form is read-only.
	 * 
	 * @return a <code>boolean</code> indicating whether form is read-only.
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	
	
	
	/**
	 * Retrieves the form's font resources, creating them on first use.
	 * 
	 */
	public FontResources getAppearance() {
		if(appearance == null)
			appearance = new FontResources();
		return appearance;
	}

	
	/**
	 * Returns true if the <code>Form</code> has associated XFA data.
	 * 
	 * @return true if the <code>Form</code> has associated XFA data.
	 */
	public boolean hasXfaData() {
		return xfaData != null;
	}

	
	/**
	 * Returns true if the embedded XFA data was changed.
	 * 
	 * @return true if the embedded XFA data was changed.
	 */
	public boolean isXfaChanged() {
		return xfaChanged;
	}
	
	
	/**
     * Fire the FormFieldsAdded event.
     * 
     */
	public void fireFormFieldsAdded() {
		if( formFieldsAddedListeners.size() > 0 ) {
			for( int i = 0; i < formFieldsAddedListeners.size(); i++ ) {
				FormFieldsAddedEventListener l = (FormFieldsAddedEventListener)formFieldsAddedListeners
						.get( i );
				if( l != null )
					l.actionPerformed( new FormEventObject( this ) );

			}
		}
	}
	
	/**
	 * Gets a value indicating whether or not to set the NeedsAppearances flag.
	 * 
	 * @return A value indicating whether or not to set the NeedsAppearances
	 *         flag.
	 */
	public boolean needsAppearances() {
		return needsAppearances;
	}	

	/** Whether the document needs the AcroForm even with no fields of its own (XFA data, NeedAppearances). */
	public boolean requiresAcroForm() {
		return xfaData != null || needsAppearances;
	}

	/** Called before the AcroForm is written: tells the listeners that the fields are added. */
	public void prepareForDrawing() {
		if( defaultAppearance != null && appearanceStream == null )
			appearanceWritten = true;
		fireFormFieldsAdded();
	}

	
	/**
     * Removes a FormFieldsAddedEventListener.
     * 
     */
	public void removeFormFieldsAddedEventListener(
			FormFieldsAddedEventListener l) {
		formFieldsAddedListeners.remove( l );
	}


	/**
	 * Sets the required license level.
	 * 
	 * @param flag required license level.
	 */
	public void requireLicense(int flag) {
		/*
		 * here we set or and the required license
		 * level with the string bit passed in
		 */
		requiredLicenseLevel |= flag;
	}
	
	 /**
     * Sets the form's alignment and the matching default alignment.
     * 
     * @param value The form's alignment.
     */
	public void setAlign(Align value) {
		
		boolean isDev = FormField.enabledFlag;
		
		align = value;
		switch (value.getValue()) {
		
		case Align.VAR_LEFT:
			defaultAlign = FormFieldAlign.LEFT;            
            if(isDev){
				defaultAlign = FormFieldAlign.RIGHT;
			}		
			break;
		case Align.VAR_RIGHT:
			defaultAlign = FormFieldAlign.RIGHT;
			break;
		case Align.VAR_CENTER:

			defaultAlign = FormFieldAlign.CENTER;
			if(isDev)
				defaultAlign = FormFieldAlign.RIGHT;
			break;
		}
	}
	

	/**
	 * Sets the default alignment of the Form object.
	 * 
	 * @param value
	 *            Default alignment of the Form object.
	 */
	public void setDefaultAlign(FormFieldAlign value) {
		defaultAlign = value;
	}	
	
	/**
	 * Sets the Form objects default appearance.
	 * 
	 * @param value
	 *            The default appearance string.
	 */
	public void setDefaultAppearance(String value) {
		defaultAppearance = value;
	}


	/**
	 * Sets the defaultResources .
	 * 
	 * @param res
	 *            Form field's resource.
	 */
	public void setDefaultResources(Resource res) {
		defaultResources = res;
	}


	/**
	 * Sets a value indicating whether to exclude the embedded XFA data if field
	 * values have been changed.
	 * 
	  * @param excludeXfaDataIfValuesChanged
	 *            A value indicating whether to exclude the XFA data if field
	 *            values have been changed.
	 */
	public void setExcludeXfaDataIfValuesChanged(
			boolean excludeXfaDataIfValuesChanged) {
		this.excludeXfaDataIfValuesChanged = excludeXfaDataIfValuesChanged;
	}					

	/**
	 * Sets a value indicating whether or not to set the NeedsAppearances flag.
	 * 
	 * @param needsAppearances
	 *            A value indicating whether or not to set the NeedsAppearances
	 *            flag.
	 */
	public void setNeedsAppearances(boolean needsAppearances) {
		this.needsAppearances = needsAppearances;
	}


	/**
	 * Sets whether the form is read only.
	 * 
	 * @param readOnly
	 *            <code>boolean</code> Whether the form is read only.
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * 
	 * Sets the value of the signature flags.
	 * 
	 * @param signatureFlags
	 *            The signature flag.
	 */
	public void setSignatureFlags(SignatureFlags signatureFlags) {
		this.signatureFlags = signatureFlags;
	}

	/**
      * Replace the Font specified for fonts which are not embedded.
      * 
      * @param font
      *            The substitute font.
      */
     
	public void setSubstituteFont(Font font)
    {
          substituteFont = font;
    }




}
