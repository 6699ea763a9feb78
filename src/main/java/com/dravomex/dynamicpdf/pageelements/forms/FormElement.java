package com.dravomex.dynamicpdf.pageelements.forms;

import com.dravomex.dynamicpdf.DeviceColor;
import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.Grayscale;
import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.RgbColor;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.Tag;
import com.dravomex.dynamicpdf.TagType;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.pageelements.TaggablePageElement;

/**
 * Provides the base class for form elements like text field, check box and
 * radio buttons.
 * <p>
 * Required License Level: <i>3</i>
 */

public abstract class FormElement extends TaggablePageElement
{
   /** Flag checked by the branching in the form element classes. */
   public static boolean skipFlag;
    
   /** Encoded strings. */
   private static String[] formElementStrings =
   {
      decode(decodeChars("")),
      decode(decodeChars(""))
   };

   /** Tool tip used in rendered form. */
   private String toolTip = null;
   /** Mapping name. */
   private String mappingName = null;
   /** Whether the form is readonly. */
   private boolean readOnly = false;
   /** Whether the form is visible. */
   private boolean visible = true;
   /** Whether the form is printable. */
   private boolean printable = true;
   /** Text color of the form. */
   private DeviceColor textColor = Grayscale.getBlack();
   /** Border color in the form. */
   private DeviceColor borderColor = null;
   /** Background color of the form.  If null, then transparent. */
   private RgbColor backgroundColor = null;
   /** Border style of the form. */
   private BorderStyle borderStyle = null;
   /** Whether form is rotated.  Default is zero degrees. */
   private int rotate = 0;
   /** Form element visibility. */
   private AnnotationFlags visibility = AnnotationFlags.PRINT;
   /** Field name. */
   private String name;
   /** Field X position. */
   private float posX;
   /** Field Y position. */
   private float posY;
   /** Field width. */
   private float width;
   /** Field height. */
   private float height;
    /** Whether a form structure element is created when drawing; cleared once a tag is set explicitly. */
    private boolean tagOwned = true;
    
    /**
     * Constructor of the form field.
     * @param newName Name of the form field.
     * @param newX X position of the form field.
     * @param newY Y position of the form field.
     * @param newWidth Width of the form field.
     * @param newHeight Height of the form field.
     */
    protected FormElement(String newName, float newX, float newY,
                  float newWidth, float newHeight)
    {
        this.name = newName;
        this.posX = newX;
        this.posY = newY;
        this.width = newWidth;
        this.height = newHeight;
        super.setRequiredLicenseLevel(3);
    }
    
    /**
     * Converts the string to characters for decode; a single character is
     * masked beforehand.
     */
    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        
        if (chars.length == 1) {
            chars[0] ^= (char)26;
        }
        
        return chars;
    }

    /**
     * Applies this class's XOR key to the characters and returns the
     * interned string.
     */
    private static String decode(char[] buf) {
        int len = buf.length;
        for (int off = 0; len > off; off++) {
            char c = buf[off];
            
            char di;
            
            switch (off % 5) {
                
                case 0: {
                    di = '?';
                    break;
                }
                
                case 1: {
                    di = '9';
                    break;
                }
                
                case 2: {
                    di = 'i';
                    break;
                }
                
                case 3: {
                    di = 'H';
                    break;
                }
                
                default: {
                    di = (char)26;
                    break;
                }
                
            }
            
            buf[off] = (char)(c ^ di);
        }
        
        return new String(buf).intern();
    }
    
    /**
     * For internal use.
     */
    @Override
    public byte getType3() { return (byte) 0x40; }
    
    /**
     * Prepare the form element.
     * @param writer The writer.
     */
    public void prepare(PageWriter writer)
    {
    }
    
    /**
     * Associates this form element and its widget with a structure element
     * when the document is tagged.
     * @param writer The writer.
     * @param widget The widget being drawn.
     */
    void drawTagged(PageWriter writer, Resource widget) {
        if (writer.getDocument().getTag() != null) {
            
            if (this.getTag() == null || this.tagOwned) {
                super.setTag(new StructureElement(TagType.getForm(), true));
                ((StructureElement) this.getTag()).setOrder(this.getTagOrder());
            }
            
            ((StructureElement) this.getTag()).addElement(writer, this, widget);
        }
    }
    
    /**
     * Return the annotation flags based on visible and printable properties.
     */
    AnnotationFlags computeVisibility()
    {
       boolean drawJunk = FormElement.skipFlag;
        
        if (this.visible)
        {
            if (this.printable)
            {
                this.visibility = AnnotationFlags.PRINT;
                if (!drawJunk) return(this.visibility);
            }
            
            this.visibility = AnnotationFlags.NONE;
            if (!drawJunk) return(this.visibility);
        }
        
        if (this.printable)
        {
            this.visibility = new AnnotationFlags(36);
            if (drawJunk) {
            this.visibility = AnnotationFlags.HIDDEN;
            }
        }
        else
        {
            this.visibility = AnnotationFlags.HIDDEN;
        }
        
        return(this.visibility);
    }
    
    /**
     * Get the background color.  If null, then the background is transparent.
     * Default is transparent.
     * @return The background color or null if transparent.
     */
    public RgbColor getBackgroundColor() {
        return (this.backgroundColor);
    }
    
    /**
     * Retrieve border color.  Default is null.
     * @return The border color.
     */
    public DeviceColor getBorderColor() {
        return (this.borderColor);
    }
    
    /**
     * Retrieve border style.  Default is null.
     * @return The border style.
     */
    public BorderStyle getBorderStyle() {
        return (this.borderStyle);
    }
    
    /**
     * Get height of form field.
     * @return The height of the form field.
     */
    public float getHeight() {
        return (this.height);
    }
    
    /**
     * Get the mapping name.  Default is null.
     * @return The mapping name.
     */
    public String getMappingName() {
        return (this.mappingName);
    }
    
    /**
     * Get the name of the form field.
     * @return The name of this form field.
     */
    public String getName() {
        return (this.name);
    }
    
    /**
     * Get Rotation in degrees, either 0, 90, 180, and 270.
     * @return The rotation.
     */
    public int getRotate() {
        return (this.rotate);
    }
    
    /**
     * Retrieve text color.  Default is Grayscale.BLACK.
     * @return The text color.
     */
    public DeviceColor getTextColor() {
        return (this.textColor);
    }
    
    /**
     * Get the tool tip of the form.
     * Default is null.
     * @return The tool tip or null.
     */
    public String getToolTip() {
        return (this.toolTip);
    }
    
    /**
     * Get width of form field.
     * @return The width of the form field.
     */
    public float getWidth() {
        return (this.width);
    }
    
    /**
     * Get X position of form field.
     * @return The X position of the form field.
     */
    public float getX() {
        return (this.posX);
    }
    
    /**
     * Get Y position of form field.
     * @return The Y position of the form field.
     */
    public float getY() {
        return (this.posY);
    }
    
    /**
     * Whether the form is printable.
     * @return <b>true</b> means printable. <b>false</b> means non-printable.
     */
    public boolean isPrintable() {
        return (this.printable);
    }
    
    /**
     * Whether this form is read only.  Default is false.
     * @return <b>true</b> means readonly. <b>false</b> means editable.
     */
    public boolean isReadOnly() {
        return (this.readOnly);
    }
    
    /**
     * Whether this form is visible.  Default is true.
     * @return <b>true</b> means visible. <b>false</b> means invisible.
     */
    public boolean isVisible() {
        return (this.visible);
    }
    
    /**
     * Set background color.  Null sets the background color to be transparent.
     * Default is null or transparent.
     * @param newBackgroundColor The background color.  Null for transparent.
     */
    public void setBackgroundColor(RgbColor newBackgroundColor) {
        this.backgroundColor = newBackgroundColor;
    }
    
    /**
     * Set border color.  If no border style is set, it becomes BorderStyle.SOLID.
     * @param newBorderColor The new border color for this form field.
     */
    public void setBorderColor(DeviceColor newBorderColor) {
        this.borderColor = newBorderColor;
        if (this.borderStyle == null) this.borderStyle = BorderStyle.SOLID;
    }
    
    /**
     * Set border style.  If no border color is set, it becomes black.
     * @param newBorderStyle The new border style for this form.
     */
    public void setBorderStyle(BorderStyle newBorderStyle) {
        this.borderStyle = newBorderStyle;
        if (this.borderColor == null) this.borderColor = Grayscale.getBlack();
    }
    
    /**
     * Set height of form field.
     * @param newHeight The new height of the form field.
     */
    public void setHeight(float newHeight) {
        this.height = newHeight;
    }
    
    /**
     * Set the mapping name.  Default is null.
     * @param newMappingName The new mapping name.
     */
    public void setMappingName(String newMappingName) {
        this.mappingName = newMappingName;
    }
    
    /**
     * Set the name of the form.
     * @param newName The new name of the form.
     */
    public void setName(String newName) {
        this.name = newName;
    }
    
    /**
     * Set whether the form is printable.  True is printable.  False is
     * non-printable.
     * @param newPrintable The new printable value.
     */
    public void setPrintable(boolean newPrintable) {
        this.printable = newPrintable;
    }
    
    /**
     * Set whether this form is readonly.  Default is false.
     * @param newReadOnly <b>true</b> means readonly. <b>false</b> means editable.
     */
    public void setReadOnly(boolean newReadOnly) {
        this.readOnly = newReadOnly;
    }
    
    /**
     * Set rotation of the form element in degrees, either 0, 90, 180, and 270.
     * Other values throw a GeneratorException.  Default is zero degrees.
     * @param newRotate The rotation in degrees.
     */
    public void setRotate(int newRotate) {
        switch (newRotate) {
            
            case 0:
            case 90:
            case 180:
            case 270:
                this.rotate = newRotate;
                if (!skipFlag) return;
                break;
            default:
                break;
            
        }
        
        throw new GeneratorException(formElementStrings[0]);
    }
    
    /**
     * Sets the tag of this form element.  Marked content tags are rejected.
     * Once a tag is set, no form structure element is created when drawing.
     * @param value The tag.
     */
    @Override
    public void setTag(Tag value) {
        if (value != null && value.getTagType() == TagType.getMarkedContent()) {
            throw new GeneratorException(formElementStrings[1]);
        }
        
        super.setTag(value);
        this.tagOwned = false;
    }
    
    /**
     * Set text color.  Null values are ignored. Default is Grayscale.BLACK.
     * @param newTextColor The text color.
     */
    public void setTextColor(DeviceColor newTextColor) {
        if (newTextColor != null) {
            this.textColor = newTextColor;
        }
    }
    
    /**
     * Set the tool tip text.  Default is null.
     * @param newToolTip The tool tip text.
     */
    public void setToolTip(String newToolTip) {
        this.toolTip = newToolTip;
    }
    
    /**
     * Set whether the form shows in the viewer or not.  Default is true.
     * @param newVisible Visible flag.
     */
    public void setVisible(boolean newVisible) {
        this.visible = newVisible;
    }
    
    /**
     * Set width of form field.
     * @param newWidth The new width of the form field.
     */
    public void setWidth(float newWidth) {
        this.width = newWidth;
    }
    
    /**
     * Set X position of form field.
     * @param newX The new X position of the form field.
     */
    public void setX(float newX) {
        this.posX = newX;
    }
    
    /**
     * Set Y position of form field.
     * @param newY The new Y position of the form field.
     */
    public void setY(float newY) {
        this.posY = newY;
    }
}
