/*
 * Wraps a text field read from a source PDF so it can be written into a merged document, with most
 * appearance properties read straight from the source PdfTextField. setValue records a new value,
 * and isValueEdited (which defers to a parent MergedTextField when the value is inherited) then
 * decides whether the source's stored value, appearance and state entries are copied as they are
 * or new ones are generated through TextFieldWriter. drawDictionary writes the field dictionary,
 * while writeAppearanceAt draws the field's look onto a page as a form XObject placed with a
 * translation.
 */
package com.dravomex.dynamicpdf.merger.forms;

import com.dravomex.dynamicpdf.DeviceColor;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.RgbColor;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.StructureTreeRoot;
import com.dravomex.dynamicpdf.forms.FormField;
import com.dravomex.dynamicpdf.forms.FormFieldAlign;
import com.dravomex.dynamicpdf.forms.FormFieldFlags;
import com.dravomex.dynamicpdf.forms.TextField;
import com.dravomex.dynamicpdf.io.ContentBuffer;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.io.TextFieldWriter;
import com.dravomex.dynamicpdf.merger.ObjectStreamReader;
import com.dravomex.dynamicpdf.pageelements.forms.BorderStyle;

public class MergedTextField extends TextField
{

    /**
     * Source field read by every overridden getter below; it is set once in the constructor.
     */
    private PdfTextField m_pdfField;

    /**
     * Page index of the field; drawDictionary writes a page reference only when it is greater than
     * 0, so index 0 gets none.
     */
    private int m_pageIndex;

    /**
     * Edited value; setValue turns null into "", so it is never null.
     */
    private String m_value = "";

    /**
     * Set to true only by setValue and never cleared, so one edit keeps the field in
     * generated-appearance mode.
     */
    private boolean m_valueEdited = false;

    /**
     * Decoded bytes of the source appearance stream, cached by writeAppearanceAt; if a later call
     * finds no appearance reader, the previous bytes stay in place.
     */
    private byte[] imageData = null;

    /**
     * The source value entry's text becomes the alternate name and its default entry's text the
     * mapping name; either is skipped when its entry is null.
     */
    MergedTextField(PdfTextField obj, int pageIndex)
    {
        super(obj.getName(), obj.getFormFieldAlign(), obj.getFlags());
        this.setAnnotation(obj.isFlagged());
        m_pdfField = obj;
        m_pageIndex = pageIndex;
        if(obj.getValueEntry() != null)
            super.setAlternateName(obj.getValueEntry().getText());
        if(obj.getDefaultEntry() != null)
            super.setMappingName(obj.getDefaultEntry().getText());
    }

    /**
     * Writes the appearance characteristics dictionary; rotation is reduced mod 360 and written
     * only when positive, e.g. 450 gives 90 and 360 gives 0, which is omitted, and Java's % keeps
     * a sign, so -90 stays -90 and is omitted too.
     */
    private void writeAppearanceCharacteristics(DocumentWriter writer)
    {
        writer.writeName(FormField.text_MK);
        writer.writeDictionaryOpen();
        int rotation = (getRotate() % 360);
        if (rotation > 0)
        {
            writer.writeName(FormField.text_R);
            writer.writeNumber(rotation);
        }
        if (getBorderColor() != null)
        {
            writer.writeName(FormField.text_BC);
            getBorderColor().drawArray(writer);
        }
        if (getBackgroundColor() != null)
        {
            writer.writeName(FormField.text_BG);
            getBackgroundColor().drawArray(writer);
        }
        writer.writeDictionaryClose();
    }

    /**
     * Builds a fresh appearance stream with no source font resources, then places it on the page
     * inside q/Q with a translation to the field's left edge and its flipped bottom edge;
     * pageNumber is 1-based, as getPage receives pageNumber - 1.
     */
    private void drawAppearance(PageWriter writer, int pageNumber)
    {
        float height;
        float width;
        if ((getRotate() % 360 == 90) || (getRotate() % 360 == 270))
        {
            height = m_pdfField.getHeight();
            width = m_pdfField.getWidth();
            if (com.dravomex.dynamicpdf.merger.PdfDocument.tracing != 0)
            {
                height = m_pdfField.getWidth();
                width = m_pdfField.getHeight();
            }
        }
        else
        {
            height = m_pdfField.getWidth();
            width = m_pdfField.getHeight();
        }
        TextFieldWriter appStreamWriter = new TextFieldWriter(this, height, width, writer.getDocumentWriter(), writer.getDocumentWriter().getContentBuffer());
        appStreamWriter.drawContents();
        appStreamWriter.loadFontsFromResources((ObjectStreamReader)null);
        appStreamWriter.closeStream();
        // The save/restore pair keeps the translation from affecting page content drawn
        // afterwards.
        writer.write_q_();
        writer.write_cm(1, 0, 0, 1, m_pdfField.getRectangle().getMinX().getFloat(),
                writer.getDimensions().flipY(m_pdfField.getY(writer.getDocument().getPages().getPage(pageNumber - 1)) + m_pdfField.getHeight()));
        writer.write_Do(appStreamWriter);
        writer.write_Q();
    }
    
    /**
     * Writes an appearance dictionary whose normal entry references a generated stream built in
     * the writer's appearance buffer.
     */
    private void writeNormalAppearance(DocumentWriter writer)
    {
        float height;
        float width;
        if ((getRotate() % 360 == 90) || (getRotate() % 360 == 270))
        {
            height = m_pdfField.getHeight();
            width = m_pdfField.getWidth();
            if (com.dravomex.dynamicpdf.merger.PdfDocument.tracing != 0)
            {
                height = m_pdfField.getWidth();
                width = m_pdfField.getHeight();
            }
        }
        else
        {
            height = m_pdfField.getWidth();
            width = m_pdfField.getHeight();
        }
        writer.writeName(FormField.text_AP);
        writer.writeDictionaryOpen();
        writer.writeName(FormField.text_N);
        TextFieldWriter appStreamWriter = new TextFieldWriter(this, height, width, writer, writer.getAppearanceBuffer());
        appStreamWriter.drawContents();
        appStreamWriter.closeStream();
        // The stream is closed before it is added to the resources, so the reference points at
        // finished content.
        writer.writeReference(writer.getResources().add(appStreamWriter));
        writer.writeDictionaryClose();
    }
    
    /**
     * XORs each char in place with a key picked by its index mod 5 and returns the interned
     * result; the passed array is changed.
     */
    private static String decode(char[] p_chars)
    {
        char t_charKey = 0;
        int len = p_chars.length;
        for (int i = 0; len>i; i++)
        {
        	char t_char = p_chars[i];
            switch (i%5)
            {
                case 0: t_charKey = ',';
	                break;
                case 1: t_charKey = 'R';
	                break;
                case 2: t_charKey = '4';
	                break;
                case 3: t_charKey = '"';
	                break;
                default: t_charKey = 7;
            }
            p_chars[i] = (char)(t_char^t_charKey);
        }
        return new String(p_chars).intern();
    }
    /**
     * Returns the text's chars; a single char is XORed with 7 first, before decode applies its own
     * key to it.
     */
    private static char[] toDecodableChars(String p_text)
    {
        char[] p_chars = p_text.toCharArray();
        int len = p_chars.length;
        if (len == 1)
        {
            p_chars[0] ^= 7;
        }
        return p_chars;
    }
    /**
     * Message for the FontNotFoundException thrown from drawDictionary when no usable font exists;
     * it is built once when the class loads.
     */
    private static String fontNotFoundMessage = decode(toDecodableChars(""));
    
    /**
     * Draws nothing when the source field is not shown; an unedited field with stored attributes
     * reuses the source appearance bytes, otherwise drawAppearance generates one.
     */
    @Override
    public void writeAppearanceAt(PageWriter writer, int pageNumber)
    {
    	// The flag is read once, so both checks below see the same value.
    	int if_2_var = com.dravomex.dynamicpdf.merger.PdfDocument.tracing;
        if(m_pdfField.isShown())
        {
            if(!isValueEdited() && m_pdfField.getFieldAttrs() != null)
            {
                ObjectStreamReader objStreamReader = m_pdfField.getAppearance();
                if (objStreamReader != null)
                    imageData = objStreamReader.getDecodedBytes();
                // An unedited field with attributes but no appearance bytes returns here and is
                // drawn with no generated appearance either.
                if (imageData == null)
                    return;
    
                float height;
                float width;
                if ((getRotate() % 360 == 90) || (getRotate() % 360 == 270))
                {
                    height = m_pdfField.getHeight();
                    width = m_pdfField.getWidth();
                    if (if_2_var != 0)
                    {
                        height = m_pdfField.getWidth();
                        width = m_pdfField.getHeight();
                    }
                }
                else
                {
                    height = m_pdfField.getWidth();
                    width = m_pdfField.getHeight();
                }
    
                ContentBuffer contentStream = writer.getDocumentWriter().getContentBuffer();
    
                TextFieldWriter appStreamWriter = new TextFieldWriter(this, height, width, writer.getDocumentWriter(), contentStream);
    
                // Space is reserved before the copy so the buffer can take all of the stored bytes
                // at once.
                contentStream.ensureSpace(imageData.length);
                contentStream.writeBytes(imageData);
    
                // Fonts come from the source stream's resources so font names in the copied bytes
                // resolve in the new stream.
                appStreamWriter.loadFontsFromResources(objStreamReader);
                appStreamWriter.closeStream();
    
                writer.write_q_();
                writer.write_cm(1, 0, 0, 1, m_pdfField.getRectangle().getMinX().getFloat(),
                        writer.getDimensions().flipY(m_pdfField.getY(writer.getDocument().getPages().getPage(pageNumber - 1)) + m_pdfField.getHeight()));
                writer.write_Do(appStreamWriter);
                writer.write_Q();
                if (if_2_var == 0)
                {
                    return;
                }
            }
            // Reached when the value was edited, the field has no stored attributes, or the flag
            // above was non-zero.
            drawAppearance(writer, pageNumber);
        }
    }

    /**
     * Writes, in this order: structure tagging, annotation entries, base dictionary, value,
     * alignment, default resources, appearance, state, page reference and structure parent.
     */
    @Override
    protected void drawDictionary(DocumentWriter writer)
    {
    	int if_var = com.dravomex.dynamicpdf.merger.PdfDocument.tracing;
    	StructureTreeRoot stTreeRoot = writer.getDocument().getAccessibility();
        // The field is tied to the structure element found by its original page, field index and
        // index, and only when tagging is on and the field is visible; the page number is 1-based,
        // as the element gets it minus one.
        if (m_pdfField.isValid() && stTreeRoot != null)
        {
            StructureElement stElement = stTreeRoot.findElement(m_pdfField.getAnnotation().getDocument().getDocument().getPages().getPdfPage(m_pdfField.getOriginalPageNumber()), m_pdfField.getFieldIndex(), m_pdfField.getIndex());
            if(stElement != null && super.isTagged() && m_pdfField.isVisible())
            {
                super.setStructureElement(stElement);
                stElement.addFormField(this, (m_pdfField.getOriginalPageNumber() - 1));
                stTreeRoot.addElement(stElement);
            }
        }
    	
        // Annotation entries go first, before the base class writes the common field entries.
        m_pdfField.writeAnnotation(writer);
        
        super.drawDictionary(writer);
        // Writes the value entry when the source has one or an edited value is non-empty; an
        // edited field writes its own text, an unedited one copies the source entry.
        if (m_pdfField.getRectEntry() != null || m_value.length() > 0)
        {
            writer.writeName((byte)86);
            if (isValueEdited())
            {
                writer.writeText(m_value);
                if (if_var != 0)
                {
                    m_pdfField.getRectEntry().draw(writer);
                }
            }
            else
            {
                m_pdfField.getRectEntry().draw(writer);
            }
        }
        // Alignment is written only when it differs from the form default and is not LEFT, so LEFT
        // is never written here.
        FormFieldAlign align = m_pdfField.getFormFieldAlign();
        if (align != writer.getDocument().getForm().getDefaultAlign())
        {
            if (align != FormFieldAlign.LEFT)
            {
                writer.writeName((byte)81);
                writer.writeNumber(align.getValue());
            }
        }
        getForm().writeDefaultResources(writer, m_pdfField.resolveResource());
        
        // The stored appearance is reused unless the value was edited; otherwise one is generated.
        appearance:
        {
            // Unedited fields copy the source's default appearance, characteristics, border and
            // appearance dictionaries; without stored attributes the block ends with no appearance
            // dictionary at all.
            if (!isValueEdited())
            {
                getForm().writeAppearanceStream(writer, m_pdfField.getDefaultAppearance());
                
                if (m_pdfField.getWidgetDict() != null)
                {
                    writer.writeName(FormField.text_MK);
                    m_pdfField.getWidgetDict().draw(writer);
                }
                if (m_pdfField.getAnnotDict() != null)
                {
                    writer.writeName(FormField.text_BS);
                    m_pdfField.getAnnotDict().draw(writer);
                }
                if (m_pdfField.getFieldAttrs() == null)
                {
                    break appearance;
                }
                writer.writeName(FormField.text_AP);
                m_pdfField.getFieldAttrs().draw(writer);
                if (if_var == 0)
                {
                    break appearance;
                }
            }
            // Only fields without child fields get a generated appearance; a parent field writes
            // none here.
            if (!m_pdfField.hasChildFields())
            {
                // With no font, the form's substitute font is used when allowed and set; otherwise
                // FontNotFoundException is thrown. setFont stores it, so later getFont calls
                // return it.
                if (getFont() == null)
                {
                    if (!getUseSubstituteFont())
                    {
                        throw new FontNotFoundException(fontNotFoundMessage);
                    }
                    if (getUseSubstituteFont() && writer.getDocument().getForm().getSubstituteFont() == null)
                    {
                        throw new FontNotFoundException(fontNotFoundMessage);
                    }
                    setFont(writer.getDocument().getForm().getSubstituteFont());
                }
                // Generated entries are the default appearance, characteristics, border style and
                // normal appearance, in that order.
                getForm().writeAppearance(writer, getFont(), getFontSize(), getTextColor());
                writeAppearanceCharacteristics(writer);
                if (getBorderStyle() != null)
                {
                    getBorderStyle().draw(writer);
                }
                writeNormalAppearance(writer);
            }
        }
        // The state entry is copied only for unedited fields.
        if (!isValueEdited() && m_pdfField.getFieldType() != null)
        {
            writer.writeName(FormField.text_AS);
            m_pdfField.getFieldType().draw(writer);
        }
        if (m_pageIndex > 0)
        {
            writer.writeName((byte)80);
            writer.writeReferenceShallow(writer.getPageObject(m_pageIndex));
        }
        
        // A structure parent entry is written only when a structure element was set and the index
        // is not -1.
        if (getStructureElement() != null && getIndex() != -1)
        {
            getStructureElement().writeStructParent(writer, getIndex());
        }
    }

    // <summary>
    // The background color of the text field.
    // </summary>
    @Override
    public RgbColor getBackgroundColor()
    {
        return m_pdfField.getBackgroundColor();
    }

    // <summary>
    // The border color of the text field.
    // </summary>
    @Override
    public DeviceColor getBorderColor()
    {
        return m_pdfField.getBorderColor();
    }


    // <summary>
    // Gets the border style of the text field.
    // </summary>
    @Override
    public BorderStyle getBorderStyle()
    {
        return m_pdfField.getBorderStyle();
    }

    // <summary>
    // The font that the text in the text field is drawn with.
    // </summary>
    @Override
    public Font getFont()
    {
        // A font set on this object wins; otherwise the source field's font is used.
        return super.getFont() != null ? super.getFont() : m_pdfField.getFont();
    }

    // <summary>
    // The font size the text in the text field is drawn with.
    // </summary>
    @Override
    public float getFontSize()
    {
        // A size above -1 counts as set, so 0 is kept; -1 or lower falls back to the source size.
        return super.getFontSize() > -1 ?  super.getFontSize() : m_pdfField.getFontSize();
    }

    // <summary>
    // Gets the maximum length of the field.
    // </summary>
    @Override
    public int getMaximumLength()
    {
        return m_pdfField.getMaximumLength();
    }

    // <summary>
    // Number of degrees by which the text field is to be rotated clockwise.
    // </summary>
    @Override
    public int getRotate()
    {
        return m_pdfField.getRotate();
    }

    // <summary>
    // Color of the form field text.
    // </summary>
    @Override
    public DeviceColor getTextColor()
    {
        return m_pdfField.getTextColor();
    }

    /**
     * Returns the local edit first, then the parent's value when inherited, then the source text;
     * this check reads the local flag, not isValueEdited.
     */
    @Override
    public String getValue()
    {
        return m_valueEdited ? m_value : 
               inheritsValue() ? getParent().getValue() : m_pdfField.getText();
    }

    @Override
    public PdfFormField getPdfFormField()
    {
        return m_pdfField;
    }

    @Override
    public FormFieldFlags getFlags2()
    {
        return m_pdfField.getFlags();
    }

    @Override
    public String getText()
    {
        // Maps both null and "" to null, so callers never get an empty string.
        return getValue() == null || getValue().equals("") ? null : getValue();
    }

    /**
     * Defers to the parent only when the value is inherited and the parent is a MergedTextField;
     * any other parent leaves the local flag in charge.
     */
    boolean isValueEdited()
    {
        return inheritsValue() && getParent() instanceof MergedTextField ? ((MergedTextField)getParent()).isValueEdited() : m_valueEdited;
    }

    /**
     * Forwards the value to the parent when inherited but also keeps a local copy, checks the
     * license and marks the XFA data changed before setting the edit flag.
     */
    @Override
    public void setValue(String value)
    {
        if(inheritsValue())
            getParent().setValue(value);
        m_value = value == null ? "" : value;
        getForm().requireLicense(13);
        getForm().setXfaChanged(true);
        m_valueEdited = true;
    }   
}
