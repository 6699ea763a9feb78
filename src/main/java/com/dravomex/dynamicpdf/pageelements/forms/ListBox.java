package com.dravomex.dynamicpdf.pageelements.forms;

import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.forms.FormField;
import com.dravomex.dynamicpdf.forms.FormFieldFlags;
import com.dravomex.dynamicpdf.forms.FormFieldList;
import com.dravomex.dynamicpdf.io.PageWriter;

/**
 * Provides a list box that refers to one FormField.
 * <p>
 * Required License Level: <i>3</i>
 */

public class ListBox extends ChoiceField {
    
    /** Encoded strings. */
    private static String[] listBoxStrings = {
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars(""))
    };
    
    /** The flags. */
    private FormFieldFlags flags = FormFieldFlags.NONE;
    /** Flag indicating whether this list box is a multiselect one. Default is false. */
    private boolean multiselect = false;
    
    /**
     * Instantiate new list box.
     * @param newName The name of the field.
     * @param newX The x ordinate of the upper left corner.
     * @param newY The y ordinate of the upper left corner.
     * @param newWidth The width of the field.
     * @param newHeight The height of the field.
     */
    public ListBox(String newName, float newX, float newY, float newWidth, float
          newHeight) {
        super(newName, newX, newY, newWidth, newHeight);
    }
    
    /**
     * Create Field.
     * @param fieldName The name of the list box field.
     * @param writer The PageWriter.
     */
    private ListBoxFormField createField(String fieldName, PageWriter writer) {
        float bottom = writer.getPage().getDimensions().getPdfY(this.getY());
        float left = writer.getPage().getDimensions().getPdfX(this.getX());
        float top, right, scaleX, scaleY;
        if (this.getRotate() % 360 == 90 || this.getRotate() % 360 == 270) {
            right = writer.getDimensions().convertX(this.getX() + this.getHeight());
            top = writer.getDimensions().convertY(this.getY() +
                                                     this.getWidth());
            scaleX = this.getWidth() * writer.getDimensions().getScaleY();
            scaleY = this.getHeight() * writer.getDimensions().getScaleX();
        } else {
            right = writer.getDimensions().convertX(this.getX() + this.getWidth());
            top = writer.getDimensions().convertY(this.getY() + this.getHeight());
            scaleX = this.getWidth() * writer.getDimensions().getScaleX();
            scaleY = this.getHeight() * writer.getDimensions().getScaleY();
        }
        return new ListBoxFormField(fieldName, this, scaleX, scaleY, bottom,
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
                    di = '\u0001';
                    break;
                }
                
                case 1: {
                    di = '9';
                    break;
                }
                
                case 2: {
                    di = '\u0013';
                    break;
                }
                
                case 3: {
                    di = '\u0012';
                    break;
                }
                
                default: {
                    di = '\u0014';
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
            chars[0] ^= (char)20;
        }
        
        return chars;
    }
    
    /**
     * Prepare the list box.
     * @param writer The PageWriter.
     */
    @Override
    public void prepare(PageWriter writer) {
        boolean drawJunk = FormElement.skipFlag;
        
        String[] fullName = this.getName().split(listBoxStrings[1]);
        
        String fieldName = fullName[fullName.length - 1];
        
        FormFieldList fields = writer.getDocument().getFieldList(
                                   fullName, (fullName.length - 1));
        ListBoxFormField field = this.createField(fieldName, writer);
        
        FormField found = fields.getFormField(fieldName);
        
        if (found != null) {
            if (found instanceof ListBoxFormField) {
                
                if (!found.hasChildFields()) {
                    fields.remove(found);
                    ((ListBoxFormField) ((ListBoxFormField) found).getOrCreateKidField(
                                fields)).setListBox(this);
                    field.setName("");
                    field.writeAppearance(writer);
                    if (!drawJunk) return;
                }
                
                ((ListBoxFormField) found).setListBox(this);
                field.setName("");
                field.writeAppearance(writer);
                
                if (!drawJunk)
                    return;
            }
            
            throw new GeneratorException(listBoxStrings[0]);
        }
        
        field.writeAppearance(writer);
    }
    
    /**
     * Builds the form field flags once and caches them.
     */
    FormFieldFlags buildFlags() {
        if (flags == FormFieldFlags.NONE) {
            
            int generatedFlags = 0;
            
            if (this.multiselect) {
                generatedFlags = 2097152;
            }
            
            if (this.isNoExport()) {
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
        
        String[] fullName = this.getName().split(listBoxStrings[2]);
        
        String fieldName = fullName[fullName.length - 1];
        
        FormFieldList fields = writer.getDocument().getFieldList(
                                   fullName, (fullName.length - 1));
        ListBoxFormField field = this.createField(fieldName, writer);
        
        FormField found = fields.getFormField(fieldName);
        
        if (found != null) {
            if (found instanceof ListBoxFormField) {
                
                if (!found.hasChildFields()) {
                    fields.remove(found);
                    FormField kidField = ((ListBoxFormField) found).getOrCreateKidField(
                                fields);
                    ((ListBoxFormField) kidField).setListBox(this);
                    field.setName("");
                    kidField.getChildFields().add(field);
                    if (!drawJunk) {
                        writer.getAnnotations().add(field);
                        this.drawTagged(writer, field);
                        field.setStructureElement((StructureElement)
                            this.getTag());
                        return;
                    }
                }
                
                ((ListBoxFormField) found).setListBox(this);
                field.setName("");
                found.getChildFields().add(field);
                
                if (!drawJunk) {
                    writer.getAnnotations().add(field);
                    this.drawTagged(writer, field);
                    field.setStructureElement((StructureElement)
                        this.getTag());
                    return;
                }
            }
            
            throw new GeneratorException(listBoxStrings[0]);
        }
        
        fields.add(field);
        writer.getAnnotations().add(field);
        this.drawTagged(writer, field);
        field.setStructureElement((StructureElement)this.getTag());
    }
    
    /**
     * Whether this list box allows multiselections.  Default is false.
     * @return <b>true</b> means it allows multiselections. <b>false</b> means not.
     */
    public boolean isMultiselect() {
        return this.multiselect;
    }
    
    /**
     * Set whether the form allows for multiselection.  Default is false.
     * @param newMultiselect <b>true</b> means allow multiselection. <b>false</b> means only one selection.
     */
    public void setMultiselect(boolean newMultiselect) {
        this.multiselect = newMultiselect;
    }
}
