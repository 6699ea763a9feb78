/*
 * Connects a Button page element to the form as a push button field. A widget is built with
 * bounds, and createParent makes a bounds-less parent of the same name that holds the widget as a
 * kid. writeExtra builds the appearance that drawDictionary later references, so it must run first
 * for /AP to be written. writeAppearance instead draws a fresh appearance straight onto the page.
 * Colors, font, border and rotation are read from the Button on each call.
 */
package com.dravomex.dynamicpdf.pageelements.forms;

import com.dravomex.dynamicpdf.DeviceColor;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.RgbColor;
import com.dravomex.dynamicpdf.XYDestination;
import com.dravomex.dynamicpdf.forms.ButtonField;
import com.dravomex.dynamicpdf.forms.FormField;
import com.dravomex.dynamicpdf.forms.FormFieldFlags;
import com.dravomex.dynamicpdf.forms.FormFieldList;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.FormFieldXObject;
import com.dravomex.dynamicpdf.io.PageWriter;

/**
 * The AcroForm push button field and widget of a {@link Button}: its caption, highlight mode and
 * action (a submit action posts the form, a JavaScript runs).
 */
public class ButtonWidget extends ButtonField {

    /**
     * This is the key of the highlighting mode entry.
     */
    private static final byte[] hKey = {'H'};

    /**
     * The element is shared with any parent made from this widget.
     */
    private final Button button;
    private final WidgetBounds bounds;
    private FormFieldXObject appearance = null;

    ButtonWidget(String name, Button button, float width, float height, float top, float left, float right,
                 float bottom, int pageNumber) {
        super(name, new FormFieldFlags(FormFieldFlags.VAR_PUSHBUTTON));
        this.button = button;
        this.bounds = new WidgetBounds(width, height, top, left, right, bottom, pageNumber);
        applyToolTip(button.getToolTip());
        setBehavior(button.getBehavior());
        setCaption(button.getLabel());
    }

    /**
     * This is the parent-only field. Its bounds are null, so it writes field keys but no widget
     * keys or appearance. Tool tip, behavior and caption are not copied.
     */
    private ButtonWidget(String name, Button button) {
        super(name, new FormFieldFlags(FormFieldFlags.VAR_PUSHBUTTON));
        this.button = button;
        this.bounds = null;
    }

    /** Makes a parent field of this name, with this widget as its first kid. */
    FormField createParent(FormFieldList list) {
        // The parent is added to the list first. Then this widget is reset and becomes its kid.
        ButtonWidget parent = new ButtonWidget(getName(), this.button);
        list.add(parent);
        reset();
        parent.getChildFields().add(this);
        return parent;
    }

    void applyFlags(FormFieldFlags flags) {
        // The push-button bit is ORed in, so flags from a caller can never drop it. Flags of zero
        // still yield VAR_PUSHBUTTON alone.
        setFlag(new FormFieldFlags(flags.getValue() | FormFieldFlags.VAR_PUSHBUTTON));
    }

    void applyToolTip(String toolTip) {
        if (toolTip != null) {
            setAlternateName(toolTip);
        }
    }

    private FormFieldXObject createAppearance(DocumentWriter writer) {
        // When the Button has no font, the document form's default font is used.
        Font font = getFont() != null ? getFont() : writer.getDocument().getForm().getDefaultFont();
        return this.bounds.drawBox(writer, this, this.button.getLabel(), font, getFontSize(), getTextColor());
    }

    @Override
    public void writeExtra(DocumentWriter writer) {
        // Parents have no bounds, so they get no appearance, and drawDictionary then writes no
        // /AP.
        if (this.bounds != null) {
            this.appearance = createAppearance(writer);
        }
    }

    @Override
    public void writeAppearance(PageWriter writer) {
        // A hidden button draws nothing on the page.
        if (this.bounds != null && this.button.isVisible()) {
            this.bounds.drawOnPage(writer, createAppearance(writer.getDocumentWriter()), this.button);
        }
    }

    @Override
    protected void drawDictionary(DocumentWriter writer) {
        super.drawDictionary(writer);
        // Parents and fields with kids stop after the field keys. Widget keys go only on a leaf
        // that has bounds.
        if (this.bounds == null || hasChildFields()) {
            return;
        }
        this.bounds.drawWidget(writer, this, this.button, getCaption());
        // /H is left out when no behavior is set and for invert, the PDF default highlighting
        // mode. Otherwise its value is written as a one-character name.
        if (getBehavior() != null && getBehavior() != Behavior.INVERT) {
            writer.writeName(hKey);
            writer.writeName((byte) getBehavior().getValue());
        }
        // A destination is written through drawAction and any other action through draw. When
        // there is no action, nothing is written.
        if (this.button.getAction() instanceof XYDestination) {
            ((XYDestination) this.button.getAction()).drawAction(writer);
        } else if (this.button.getAction() != null) {
            this.button.getAction().draw(writer);
        }
        getForm().writeDefaultAppearance(writer);
        getForm().writeAppearance(writer, getFont(), getFontSize(), getTextColor());
        // The stored appearance is written only when the form does not ask viewers to build
        // appearances and writeExtra has run.
        if (!getForm().needsAppearances() && this.appearance != null) {
            this.bounds.drawAppearance(writer, this.appearance);
        }
        // The structure parent link is written only for tagged documents that have an index and a
        // structure element.
        if (writer.getDocument().getTag() != null && getIndex() != -1 && getStructureElement() != null) {
            getStructureElement().writeStructParent(writer, getIndex());
        }
    }

    @Override
    public RgbColor getBackgroundColor() {
        return this.button.getBackgroundColor();
    }

    @Override
    public DeviceColor getBorderColor() {
        return this.button.getBorderColor();
    }

    @Override
    public BorderStyle getBorderStyle() {
        return this.button.getBorderStyle();
    }

    @Override
    public Font getFont() {
        return this.button.getFont();
    }

    @Override
    public float getFontSize() {
        return this.button.getFontSize();
    }

    @Override
    public int getRotate() {
        return this.button.getRotate();
    }

    @Override
    public DeviceColor getTextColor() {
        return this.button.getTextColor();
    }
}
