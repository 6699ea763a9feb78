/*
 * Connects a TextField page element to the form as a text field. A widget is built with bounds,
 * and createParent makes a bounds-less parent of the same name that takes the widget as a kid. The
 * default value becomes /V and /DV, and /MaxLen is added when positive; both are skipped when the
 * value is inherited. writeExtra draws the appearance stream into a content buffer for /AP, while
 * writeAppearance draws one into a page content buffer and places it on the page. Text, flags,
 * colors and font are read from the TextField on each call.
 */
package com.dravomex.dynamicpdf.pageelements.forms;

import com.dravomex.dynamicpdf.DeviceColor;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.RgbColor;
import com.dravomex.dynamicpdf.forms.FormField;
import com.dravomex.dynamicpdf.forms.FormFieldFlags;
import com.dravomex.dynamicpdf.forms.FormFieldList;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.io.TextFieldWriter;

/**
 * The AcroForm field and widget annotation of a {@link TextField} page element: its value,
 * default, flags and appearance stream. A parent created for a repeated name has no widget.
 */
public class TextFieldWidget extends com.dravomex.dynamicpdf.forms.TextField {

    /**
     * Not final, because setTextField can swap the element.
     */
    private TextField textField;
    private final WidgetBounds bounds;
    private TextFieldWriter appearance = null;

    TextFieldWidget(String name, TextField textField, float width, float height, float top, float left,
                    float right, float bottom, int pageNumber) {
        // The alignment and flags are read from the element once, when the field is built.
        super(name, textField.getAlign(), textField.buildFlags());
        this.bounds = new WidgetBounds(width, height, top, left, right, bottom, pageNumber);
        setTextField(textField);
    }

    /**
     * This is the parent-only field. Its bounds are null, so it writes only field keys.
     */
    private TextFieldWidget(String name, TextField textField) {
        super(name, textField.getAlign(), textField.buildFlags());
        this.bounds = null;
        setTextField(textField);
    }

    /** Makes a parent field of this name, with this widget as its first kid. */
    FormField createParent(FormFieldList list) {
        // The parent shares this widget's element. It is added to the list, then this widget is
        // reset and becomes its kid.
        TextFieldWidget parent = new TextFieldWidget(getName(), this.textField);
        list.add(parent);
        reset();
        parent.getChildFields().add(this);
        return parent;
    }

    /** The page element whose settings the field takes. */
    void setTextField(TextField textField) {
        this.textField = textField;
        // Null tool tip or mapping name values leave the field's current ones as they are.
        if (textField.getToolTip() != null) {
            setAlternateName(textField.getToolTip());
        }
        if (textField.getMappingName() != null) {
            setMappingName(textField.getMappingName());
        }
    }

    @Override
    public void writeExtra(DocumentWriter writer) {
        // Parent fields get no appearance. The stream is drawn and closed here so that
        // drawDictionary can reference it.
        if (this.bounds != null) {
            this.appearance = new TextFieldWriter(this, this.bounds.width, this.bounds.height, writer,
                    writer.createContentBuffer());
            this.appearance.drawContents();
            this.appearance.closeStream();
        }
    }

    /** Draws the field's appearance on the page (a flattened field). */
    @Override
    public void writeAppearance(PageWriter writer) {
        if (this.bounds != null && this.textField.isVisible()) {
            // The stream is built from a page content buffer and kept in the same field that
            // writeExtra fills.
            this.appearance = new TextFieldWriter(this, this.bounds.width, this.bounds.height,
                    writer.getDocumentWriter(), writer.getDocumentWriter().createPageContentBuffer());
            this.appearance.drawContents();
            this.appearance.closeStream();
            this.bounds.drawOnPage(writer, this.appearance, this.textField);
        }
    }

    @Override
    protected void drawDictionary(DocumentWriter writer) {
        super.drawDictionary(writer);
        if (!inheritsValue()) {
            String value = this.textField.getDefaultValue();
            // /V and /DV are written as text strings. A null default writes neither.
            if (value != null) {
                writer.writeName(FormField.text_V);
                writer.writeText(value);
                writer.writeName(FormField.text_DV);
                writer.writeText(value);
            }
            // A maximum length of zero or less writes no /MaxLen.
            if (this.textField.getMaxLength() > 0) {
                writer.writeName(maxLengthKey);
                writer.writeNumber(this.textField.getMaxLength());
            }
        }
        // Parents and fields with kids get no widget keys, but the structure parent link below is
        // still written for them.
        if (this.bounds != null && !hasChildFields()) {
            this.bounds.drawWidget(writer, this, this.textField, null);
            getForm().writeDefaultAppearance(writer);
            getForm().writeAppearance(writer, getFont(), getFontSize(), getTextColor());
            // The stored appearance is referenced only when viewers are not asked to build
            // appearances and a stream exists.
            if (!getForm().needsAppearances() && this.appearance != null) {
                this.bounds.drawAppearance(writer, this.appearance);
            }
        }
        // The structure parent link is written only for tagged documents that have an index and a
        // structure element.
        if (writer.getDocument().getTag() != null && getIndex() != -1 && getStructureElement() != null) {
            getStructureElement().writeStructParent(writer, getIndex());
        }
    }

    private static final byte[] maxLengthKey = {'M', 'a', 'x', 'L', 'e', 'n'};

    @Override
    public int getMaximumLength() {
        return this.textField.getMaxLength();
    }

    @Override
    public FormFieldFlags getFlags2() {
        // The flags are rebuilt from the element on each call, so they follow later changes to it.
        return this.textField.buildFlags();
    }

    @Override
    public String getText() {
        // A null default becomes the empty string, so callers of getText and getValue never
        // receive null.
        return this.textField.getDefaultValue() == null ? "" : this.textField.getDefaultValue();
    }

    @Override
    public String getValue() {
        return getText();
    }

    @Override
    public RgbColor getBackgroundColor() {
        return this.textField.getBackgroundColor();
    }

    @Override
    public DeviceColor getBorderColor() {
        return this.textField.getBorderColor();
    }

    @Override
    public BorderStyle getBorderStyle() {
        return this.textField.getBorderStyle();
    }

    @Override
    public Font getFont() {
        return this.textField.getFont();
    }

    @Override
    public float getFontSize() {
        return this.textField.getFontSize();
    }

    @Override
    public int getRotate() {
        return this.textField.getRotate();
    }

    @Override
    public DeviceColor getTextColor() {
        return this.textField.getTextColor();
    }
}
