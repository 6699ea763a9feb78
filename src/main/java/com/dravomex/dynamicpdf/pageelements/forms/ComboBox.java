package com.dravomex.dynamicpdf.pageelements.forms;

import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.forms.FormField;
import com.dravomex.dynamicpdf.forms.FormFieldFlags;
import com.dravomex.dynamicpdf.forms.FormFieldList;
import com.dravomex.dynamicpdf.io.PageWriter;

/**
 * Provides a combo box that refers to one FormField.
 * <p>
 * Required License Level: <i>3</i>
 */

public class ComboBox extends ChoiceField {
    
    /** Encoded strings. */
    private static String[] comboBoxStrings = {
        decode(decodeChars("")),
        decode(decodeChars(""))
    };
    
    /** Whether field is required.  Default is false. */
    private boolean required = false;
    /** Whether field is editable.  Default is false. */
    private boolean editable = false;
    /** The form flags. */
    private FormFieldFlags flags = FormFieldFlags.NONE;
    
    /**
     * Instantiate new combo box.
     * @param newName The name of the field.
     * @param newX The x ordinate of the upper left corner.
     * @param newY The y ordinate of the upper left corner.
     * @param newWidth The width of the field.
     * @param newHeight The height of the field.
     */
    public ComboBox(String newName, float newX, float newY, float newWidth, float
          newHeight) {
        super(newName, newX, newY, newWidth, newHeight);
    }
    
    /**
     * Create Field.
     * @param fieldName The name of the combo box field.
     * @param writer The PageWriter.
     */
    private ComboBoxWidget createField(String fieldName, PageWriter writer) {
        float bottom = writer.getDimensions().getPdfY(this.getY());
        float left = writer.getDimensions().getPdfX(this.getX());
        float top, right, scaleX, scaleY;
        if (this.getRotate() % 360 == 90 || this.getRotate() % 360 == 270) {
            right = writer.getDimensions().convertX(this.getX() + this.getHeight());
            top = writer.getDimensions().convertY(this.getY() +
                                                     this.getWidth());
            scaleX = this.getWidth() * writer.getDimensions().getScaleX();
            scaleY = this.getHeight() * writer.getDimensions().getScaleY();
        } else {
            right = left + this.getWidth();
            top = bottom - this.getHeight();
            scaleX = this.getWidth() * writer.getDimensions().getScaleX();
            scaleY = this.getHeight() * writer.getDimensions().getScaleY();
        }
        return new ComboBoxWidget(fieldName, this, scaleX, scaleY, bottom,
                                      left, right, top, writer.getPageNumber());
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
                    di = '+';
                    break;
                }
                
                case 1: {
                    di = 'v';
                    break;
                }
                
                case 2: {
                    di = 'e';
                    break;
                }
                
                case 3: {
                    di = 'd';
                    break;
                }
                
                default: {
                    di = 'w';
                    break;
                }
                
            }
            
            buf[off] = (char)(c ^ di);
        }
        
        return new String(buf).intern();
    }
    
    /**
     * Converts the string to characters for decode; a single character is
     * masked beforehand.
     */
    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        
        if (chars.length == 1) {
            chars[0] ^= (char)119;
        }
        
        return chars;
    }
    
    /**
     * Prepare the combo box.
     * @param writer The PageWriter.
     */
    @Override
    public void prepare(PageWriter writer) {
        boolean drawJunk = FormElement.skipFlag;
        
        String[] fullName = this.getName().split(comboBoxStrings[0]);
        
        String fieldName = fullName[fullName.length - 1];
        
        FormFieldList fields = writer.getDocument().getFieldList(
                                   fullName, (fullName.length - 1));
        ComboBoxWidget field = this.createField(fieldName, writer);
        
        FormField found = fields.getFormField(fieldName);
        
        if (found != null) {
            if (found instanceof ComboBoxWidget) {
                
                if (!found.hasChildFields()) {
                    fields.remove(found);
                    ((ComboBoxWidget) ((ComboBoxWidget) found).getOrCreateKidField(
                                fields)).setComboBox(this);
                    field.setName("");
                    field.writeAppearance(writer);
                    if (!drawJunk) return;
                }
                
                ((ComboBoxWidget) found).setComboBox(this);
                field.setName("");
                field.writeAppearance(writer);
                
                if (!drawJunk)
                    return;
            }
            
            throw new GeneratorException(comboBoxStrings[1]);
        }
        
        field.writeAppearance(writer);
    }
    
    /**
     * Builds the form field flags once and caches them.
     */
    FormFieldFlags buildFlags() {
        if (flags == FormFieldFlags.NONE) {
            
            int generatedFlags = 131072;
            
            if (this.editable) {
                generatedFlags = 393216;
            }
            
            // The no-export bit is only applied when the field is not required.
            if (this.required) {
                generatedFlags ^= 2;
            }
            if ((!this.required || FormElement.skipFlag) && this.isNoExport()) {
                generatedFlags ^= 4;
            }
            
            if (this.isReadOnly()) {
                generatedFlags ^= 1;
            }
            
            flags = new FormFieldFlags(generatedFlags);
        }
        
        return flags;
    }
    
    @Override
    public void draw(PageWriter writer) {
        boolean drawJunk = FormElement.skipFlag;
        
        String[] fullName = this.getName().split(comboBoxStrings[0]);
        
        String fieldName = fullName[fullName.length - 1];
        
        FormFieldList fields = writer.getDocument().getFieldList(
                                   fullName, (fullName.length - 1));
        ComboBoxWidget field = this.createField(fieldName, writer);
        
        FormField found = fields.getFormField(fieldName);
        
        if (found != null) {
            if (found instanceof ComboBoxWidget) {
                
                if (!found.hasChildFields()) {
                    fields.remove(found);
                    FormField kidField = ((ComboBoxWidget) found).getOrCreateKidField(
                                fields);
                    ((ComboBoxWidget) kidField).setComboBox(this);
                    field.setName("");
                    kidField.getChildFields().add(field);
                    if (!drawJunk) {
                        writer.getAnnotations().add(field);
                        this.drawTagged(writer, field);
                        field.setStructureElement((StructureElement)this.getTag());
                        return;
                    }
                }
                
                ((ComboBoxWidget) found).setComboBox(this);
                field.setName("");
                found.getChildFields().add(field);
                
                if (!drawJunk) {
                    writer.getAnnotations().add(field);
                    this.drawTagged(writer, field);
                    field.setStructureElement((StructureElement)this.getTag());
                    return;
                }
            }
            
            throw new GeneratorException(comboBoxStrings[1]);
        }
        
        fields.add(field);
        writer.getAnnotations().add(field);
        this.drawTagged(writer, field);
        field.setStructureElement((StructureElement)this.getTag());
    }
    
    /**
     * Whether combo box is editable.  Default is false.
     * @return <b>true</b> means it is editable. <b>false</b> means it is not.
     */
    public boolean isEditable() { return (this.editable);}
    
    /**
     * Whether combo box is required.  Default is false.
     * @return <b>true</b> means it is required. <b>false</b> means it isn't.
     */
    public boolean isRequired() { return (this.required);}
    
    /**
     * Set if editable.  Default is false.
     * @param newEditable <b>true</b> means it is editable. <b>false</b> means it isn't.
     */
    public void setEditable(boolean newEditable) {
        this.editable = newEditable;
    }
    
    /**
     * Set if required.  Default is false.
     * @param newRequired <b>true</b> means it is required. <b>false</b> means it isn't.
     */
    public void setRequired(boolean newRequired) {
        this.required = newRequired;
    }
}
