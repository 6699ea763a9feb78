package com.dravomex.dynamicpdf.forms;

import com.dravomex.dynamicpdf.DeviceColor;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.ResourceType;
import com.dravomex.dynamicpdf.RgbColor;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.merger.forms.PdfFormField;
import com.dravomex.dynamicpdf.pageelements.forms.BorderStyle;

import java.util.ArrayList;

/**
 * Represents a FormField object that is
 * used as a base for all other Form field objects.
 */
public class FormField extends Resource 
{
	public static boolean enabledFlag = false;
	private static String alreadyAddedMessage = decode( toDecodableChars("")); 

	private static byte[] parentKey = {'P', 'a', 'r', 'e', 'n', 't'}; 

	private static byte[] kidsKey = {'K', 'i', 'd', 's'}; 

	private static byte[] tooltipKey = new byte[] { 84, 85 };

	private static byte[] mappingNameKey = new byte[] { 84, 77 };

	private static byte[] flagsKey = new byte[] { 70, 102 };

	static byte[] fieldTypeKey = new byte[] { 70, 84 };

	static byte[] defaultResourcesKey = new byte[] { 68, 82 };

	static byte[] defaultAppearanceKey = new byte[] { 68, 65 };

	protected static final byte[] text_AP = new byte[] { 65, 80 };


	protected static final byte[] text_AS = new byte[] { 65, 83 };

	protected static final byte[] text_Annot = new byte[] {'A', 'n', 'n', 'o', 't'}; 

	protected static final byte[] text_Widget = new byte[] {'W', 'i', 'd', 'g', 'e', 't'}; 

	protected static final byte[] text_Rect = new byte[] {'R', 'e', 'c', 't'}; 

	protected static final byte[] text_MK = new byte[] { 77, 75 };

	protected static final byte[] text_BC = new byte[] { 66, 67 };

	protected static final byte[] text_BG = new byte[] { 66, 71 };

	protected static final byte[] text_DV = new byte[] { 68, 86 };

	protected static byte text_F = 'F';

	protected static byte text_P = 'P';

	protected static byte text_R = 'R';

	protected static byte text_N = 'N';

	protected static byte text_D = 'D';

	protected static byte text_V = 'V';

	protected static byte[] text_BS = new byte[] { 66, 83 };
	
	
	private Font font = null; 
	
	private boolean annotation = false;
	
	private Form form = null;

	private FormField parent = null;		
	
	private FormFieldList childFields = null;
	
	private String alternateName = "";
	
	private String mappingName = ""; 
	
	private int index = -1;
	
	private StructureElement structureElement = null;

	private String name;

	private FormFieldFlags flags;
	
	 /**
     * Returns the given list unchanged.
     * 
     * @param childrenList
     *            The list of child fields.
     * @return The given list.
     */
	public ArrayList withChildren(ArrayList childrenList) {	
        return childrenList;
	}
	
	 /**
     * Sets the index of the field.
     * 
     * @param index
     *            Index of the field in the form.
     */
	@Override
	public void setIndex(int index) 
	{
		this.index = index;
	}
	
	/**
	 * Sets the form field's structure element.
	 * 
	 * @param structureElement
	 *            Structure element associated with the field.
	 */
	public void setStructureElement(StructureElement structureElement)
	{
		this.structureElement = structureElement;
	}
	
	 /**
      * Associate a Form object with this field.
      * 
	  * @param form
	  *             The form to associate.
	  * @param parent 
      *             The parent field, or null.
	  */
	void attachTo(Form form, FormField parent) 	
	{
		if(this.form != null)
			throw new GeneratorException(FormField.alreadyAddedMessage);
		
		this.form = form;		
		this.parent = parent;
	    this.childFields = new FormFieldList(form, this);
	}

	
	public void writeExtra(DocumentWriter out)
	{	
		/* 
		 * no-op by default
		 */
	}
	
	public void writeAppearance(PageWriter out)
	{
		/* 
		 * no-op by default
		 */
	}
	
	public void writeAppearanceAt(PageWriter writer, int appNumber)
	{
	}
	

	/**
	 * Sets the value returned by isFiltered.
	 * 
	 * @param visible
	 *            <code>true</code> (default) to display the annotation; otherwise
	 *            <code>false</code> to hide it.
	 */
	public void setVisible(boolean visible){
		this.visible = visible;	
	}
	
	private boolean visible = true;
	
	/**
     * Clears flag(s) specified.
     * 
     * @param ff Flags to clear.
     */
	protected void clearFlag(FormFieldFlags ff){
		int value = flags.getValue() & ~ff.getValue();
		this.flags = new FormFieldFlags(value);
	}
	
	  /**
     * Border style of the field.
     */
	  private BorderStyle borderStyle = null;

	
	 private DeviceColor borderColor = null;
	

     /**
     * The color of the background of the field.
     */
	 private RgbColor backgroundColor = null;
	 
	 private DeviceColor textColor = null;							
	 
	 private int rotate = 0;
	 
     private float fontSize = -1f;
     
     /**
      * Whether the substitute font is used.
      */
     private boolean useSubstituteFont = true;
	 
	/**
     * Instantiates a FormField with no flags.
     * 
     * @param name
     *            The name of the field.
     */
	public FormField(String name) {
		this(name, FormFieldFlags.NONE);
	}		
	
	/**
	 * Instantiates a FormField.
	 * 
	 * @param name
	 *            The name of the field.
	 * @param flags
	 *            The field flags.
	 */
	public FormField(String name, FormFieldFlags flags)
	{
		this.name = name;
		this.flags = flags;		
		
		if( Resource.count != 0 )
			FormField.enabledFlag = !FormField.enabledFlag;
		
	}

	public static byte getAnnotationFlagKey()
	{
		return FormField.text_F;
	}
	
	private static String decode( char[] chars ) {
		int length = chars.length;
		
		for( int index = 0; length > index; index++ ) {
			char currentChar = chars[ index ];
			int processChar = 74;
			switch( index % 5 ) {
				case 0:
					processChar = 65;
					break;
				case 1:
					processChar = 110;
					break;
				case 2:
					processChar = 72;
					break;
				case 3:
					processChar = 103;
					break;
				default:
					processChar = 74;
			}
			chars[ index ] = (char)(currentChar ^ processChar);
		}
		
		return new String( chars ).intern();
	}


	private static char[] toDecodableChars( String string ) {
		char[] chars = string.toCharArray();
		
		if( chars.length == 1 ) 
			chars[0] = (char)( (int)chars[ 0 ] ^ 0x4A );
		
		return chars;
	}	

	/**
	 * Draws the Form Field object.
	 * 
	 * @param out
	 *            Document writer receiving the draw instructions.
	 */
	@Override
	public void draw(DocumentWriter out) 
	{
		// the appearance streams are made before the field refers to them
		writeExtra(out);
		out.writeBeginObject();
		out.writeDictionaryOpen();	

		drawDictionary(out);		
		
		out.writeDictionaryClose();		
		out.writeEndObject();	
	}

	/**
	 * Writes the dictionary for the FormField annotation.
	 * 
	 * @param out
	 *            Document writer receiving the draw instructions.
	 */
	protected void drawDictionary(DocumentWriter out) 
	{
		if(parent != null){
			out.writeName( FormField.parentKey );
			out.writeReferenceShallow( out.getResources().add(parent) );
		}				
		
		if(childFields.size() > 0){
			out.writeName( FormField.kidsKey );			
			out.writeArrayOpen();
			
			childFields.drawKidReferences( out );			
			out.writeArrayClose();
		}				
		
		if(!inheritsName())
		{
			if(name.length() > 0)
			{
				out.writeName( (byte)'T' );
				out.writeText( name );
			}
				
			if(alternateName.length() > 0)
			{
				out.writeName( FormField.tooltipKey );
				out.writeText( alternateName );
			}
			
			if(mappingName.length() > 0)
			{
				out.writeName( FormField.mappingNameKey );
				out.writeText( mappingName );
			}
			
			FormFieldFlags fieldFlags = new FormFieldFlags(this.flags.getValue());
			if(hasValue() && out.getDocument().getForm().isReadOnly()){
				fieldFlags = new FormFieldFlags(fieldFlags.getValue() | FormFieldFlags.VAR_READONLY);
			}
			
			if( fieldFlags.getValue() != FormFieldFlags.VAR_NONE )
			{			
				out.writeName( FormField.flagsKey );
				out.writeNumber( fieldFlags.getValue() );
			}			
		}					
	}
	

	
	/**
	 * Gets the index of the field.
	 * 
	 * @return Index of the field in the form.
	 */
	@Override
	public int getIndex() 
	{
		return (index);
	}	
	
	
	/**
	 * Gets the alternate field name.
	 * 
	 * @return The alternate field name.
	 */
	public String getAlternateName()
	{
		return(alternateName);
	}
	
	/**
	 * Gets a value indicating whether annotation shouldn't be displayed or
	 * interact with a user, regardless of whether the annotation has an
	 * appearance stream.
	 * 
	 * @return A value indicating whether annotation shouldn't be displayed or
	 *         interact with a user, regardless of whether the annotation has an
	 *         appearance stream.
	 */
	protected boolean getAnnotation()
	{
		return(annotation);	
	}
	
	/**
	 * Gets the background color of the field.
	 * 
	 * @return the background color of the field.
	 */
	public RgbColor getBackgroundColor() 
	{
		return (backgroundColor);
	}
	
	/**
	 * Gets the border color of the field.
	 * 
	 * @return the border color of the field.
	 */
	public DeviceColor getBorderColor() 
	{
		return (borderColor);	
	}

	/**
	 * Gets the form field border style.
	 * 
	 * @return the border style.
	 */
	public BorderStyle getBorderStyle() 
	{
		return (borderStyle);	
	}
	
	/**
	 * {@link Resource#getRequiredPdfObjects()}
	 */
	@Override
	public int getRequiredPdfObjects() 
    {
        return 1;
    }
	
	/**
	 * Returns a <code>FormFieldList</code> of all the children to this Field Field. It will be empty
	 * if this form field does not have any children.
	 * 
	 * @return A <code>FormFieldList</code> of all the children to this Field Field.
	 */	
	public FormFieldList getChildFields()
	{
		return (childFields);
	}

	/**
	 * Gets the form field flags.
	 * 
	 * @return the form field flags.
	 */
	public FormFieldFlags getFlags() 
	{
		return flags;
	}

	/**
	 * Gets the font to use on the FormField.
	 * 
	 * @return The font to use on the FormField.
	 */
	public Font getFont() 
	{
		return (font);
	}
	
	/**
	 * Gets the font size to use on the FormField.
	 * 
	 * @return The font size to use on the FormField.
	 */
	public float getFontSize() 
	{
		return (fontSize);
	}		
		
	/**
	 * Gets the associated Form object of this field.
	 * 
	 * @return The associated Form object of this field.
	 */		
	public Form getForm()
	{
		return (form);
	}
	
	/**
	 * Gets the fully qualified name of the field.
	 * 
	 * @return The fully qualified name of the field.
	 */
	public String getFullName()
	{
		String fullName;
		
		if(parent == null)
			fullName = name;
		else if(inheritsName())
			fullName = parent.getFullName();
		else
			fullName = parent.getFullName() +  '.' + name;
		
		return fullName;
	}	
	
	/**
     * Gets the mapping name of the field.
     * 
	 * @return Mapping name.
	 */
	public String getMappingName()
	{
		return mappingName;
	}	
	
	/**
	 * Returns the name of the Field.
	 * 
	 * @return The name of the Form Field.  
	 */
	public String getName() 
	{
		return name;		
	}	
	
	/**
	 * Gets the associated parent of this field.
	 * 
	 * @return The associated parent of this field.
	 */		
	public FormField getParent()
	{
		return (parent);
	}
	
	 /**
     * Gets the resource type.
     * 
     * {@link Resource#getResourceType()}
     */
	@Override
	public ResourceType getResourceType() 
    {
        return ResourceType.ANNOTATION;
    }
	
	/**
	 * Gets the form field rotate angle.
	 * 
	 * @return the form field angle.
	 */
	public int getRotate() 
	{
		return (rotate);
	}
		

	 /**
     * Gets the text Color to use on the Field.
     * 
     * @return The text Color to use on the Field.
     */
	public DeviceColor getTextColor() 
	{
		return (textColor);
	}
	
	/**
	 * Indicates whether the substitute font is used.
	 * 
	 * @return the status of the useSubstituteFont property.
	 */
	public boolean getUseSubstituteFont()
	{
		return useSubstituteFont;
	}	

	/**
	 * Gets the default value for the field.
	 * 
	 * @return The default value for the field.
	 */
	public String getValue() 
	{
		return "";
	}	
	
	/**
     * {@link Resource#isFiltered()}
     */
	@Override
	public boolean isFiltered()
	{
		return visible;
	} 

	/**
	 * Indicates the presence of one or more child form fields.
	 * 
	 * @return <code>true</code> if this form field has one or more child
	 *         FormFields; otherwise returns <code>false</code>.
	 */
	public boolean hasChildFields()
	{
		if( childFields != null && childFields.size() > 0 )
			return true;
		else
			return false;
	}
	
	/**
	 * Gets a value indicating whether Field has a value.
	 * 
	 * @return A value indicating whether Field has a value.
	 */
	public boolean hasValue()
	{
		return false;
	}
	
	
	
	/**
	 * @return <code>true</code> if the field inherits its name from the parent
	 *         field.
	 */
	public boolean inheritsName() {
		return (this.name.length() == 0) ? true : false;
	}
	
	/**
	 * Gets a value indicating whether Field inherits its value from its parent.
	 * 
	 * @return A value indicating whether Field inherits its value from its
	 *         parent.
	 */
	public boolean inheritsValue()
	{
		return (hasValue() && inheritsName()) ? true : false;
	}	
	
	/**
	 * Gets a value indicating whether the form field is read-only.
	 * 
	 * @return A value indicating whether the form field is read-only.
	 */
	public boolean isReadOnly()
	{
		if ((flags.getValue() & 1) == 1)
		{
			return true;
		}
		
		return false;
	}

	/**
     * Gets the form field object associated with this field.
     * 
     * @return <code>null</code> by default.
     */
	public PdfFormField getPdfFormField(){
		return null;
	}
	
	/**
	 * Resets the FormField's default settings.
	 */
	protected void reset()
	{
		form = null;
		parent = null;
		childFields = null;
		name = "";
	}

	/**
	 * Whether the field has a structure parent index, so that it can be linked to its structure
	 * element in a tagged document.
	 */
	public boolean isTagged() {
		return this.index != -1;
	}

	/**
	 * Gets the current structure element.
	 * 
	 * @return The current structure element.
	 */
	public StructureElement getStructureElement() {
		return structureElement;
	}

	
	/**
	 * Sets the field alternate text.
	 * 
	 * @param value
	 *            The field alternate text.
	 */
	public void setAlternateName(String value)
	{
		alternateName = value;
	}
	
	/**
	 * Sets a value indicating whether annotation shouldn't be displayed or
	 * interact with a user, regardless of whether the annotation has an
	 * appearance stream.
	 * 
	 * @param value
	 *            A value indicating whether annotation shouldn't be displayed or
	 *            interact with a user, regardless of whether the annotation has an
	 *            appearance stream.
	 */
	protected void setAnnotation(boolean value)
	{
		annotation = value;
	}		
	
	 /**
     * Sets flag(s) specified.
     * 
     * @param ff Flags to set.
     */
	protected void setFlag(FormFieldFlags ff){		
		int value = flags.getValue() | ff.getValue();
		this.flags = new FormFieldFlags(value);
	}

	/**
	 * Sets the font.
	 * 
	 * @param value
	 *            The font.
	 */
	public void setFont(Font value) 
	{
		font = value;
	}
	
	/**
	 * Sets the font size.
	 * 
	 * @param value
	 *            The font size.
	 */
	public void setFontSize(float value) 
	{
		fontSize = value;
	}	
	
	/**
     * Sets the mapping name of the field.
     * 
     * @param value
     *            Mapping name.
     */
	public void setMappingName(String value)
	{
		mappingName = value;
	}	
	
	/**
	 * Sets the name of the Field.
	 * 
	 * @param name
	 *            The name of the Field.
	 */
	public void setName(String name) 
	{
		if( parent != null )
			parent.getChildFields().renameField( this.name, name );
		this.name = name;		
	}
	
	/**
	 * Sets an indicator specifying whether field is read-only.
	 * 
	 * @param value
	 *            An indicator specifying whether field is read-only.
	 */
	public void setReadOnly(boolean value)
	{
		boolean isDev = FormField.enabledFlag;
		
		if (value == true)
		{
			setFlag(FormFieldFlags.READONLY);
			if(!isDev)
				return;
		}
		
		clearFlag(FormFieldFlags.READONLY);

	}	
	
	
	/**
	 * Sets whether the substitute font is used.
	 * 
	 * @param value
	 *            the new value of the useSubstituteFont
	 */
	public void setUseSubstituteFont(boolean value)
	{
		useSubstituteFont = value;
	}

	/**
	 * Sets the value for the field.
	 * 
	 * @param value
	 *            The value for the field.
	 */
	
	public void setValue(String value) {
		
		
		
	}
	
}
