/*
 * Connects a RadioButton page element to the form. Buttons that share a name become kids of one
 * parent made by createParent, and that parent carries the group's default button. Each button's
 * on state is found by comparing the default button with its own element by identity. It falls
 * back to the parent's default when it has none itself. writeExtra builds the on and off
 * appearances that drawDictionary references under /AP, so it must run first; writeAppearance
 * draws only the current state onto the page.
 */
package com.dravomex.dynamicpdf.pageelements.forms;

import com.dravomex.dynamicpdf.DeviceColor;
import com.dravomex.dynamicpdf.RgbColor;
import com.dravomex.dynamicpdf.forms.FormField;
import com.dravomex.dynamicpdf.forms.FormFieldFlags;
import com.dravomex.dynamicpdf.forms.FormFieldList;
import com.dravomex.dynamicpdf.forms.RadioButtonField;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.io.RadioButtonAppearance;

/**
 * The AcroForm radio button field and widget of a {@link RadioButton}. Radio buttons of one name
 * form a group: a parent field holding the group's value, with a widget kid for each button; each
 * widget has an on appearance under its export value and an /Off one.
 */
public class RadioButtonField2 extends RadioButtonField {

    private static final byte[] asKey = {'A', 'S'};
    private static final byte[] apKey = {'A', 'P'};
    private static final byte[] dvKey = {'D', 'V'};
    private static final byte[] offName = {'O', 'f', 'f'};
    /**
     * These style values are passed to RadioButtonAppearance to build the on and off appearances.
     */
    private static final int onStyle = 3;
    private static final int offStyle = 2;

    private final RadioButton radioButton;
    private final WidgetBounds bounds;
    /**
     * This is the group's default button, or null. Its export value becomes /V and /DV, and isOn
     * compares it by identity.
     */
    private RadioButton defaultButton = null;
    private RadioButtonAppearance onAppearance = null;
    private RadioButtonAppearance offAppearance = null;

    RadioButtonField2(String name, RadioButton radioButton, float width, float height, float top, float left,
                      float right, float bottom, int pageNumber) {
        // The flags and the tool tip are taken from the element when the widget is built.
        super(name, radioButton.getFieldFlags());
        this.radioButton = radioButton;
        this.bounds = new WidgetBounds(width, height, top, left, right, bottom, pageNumber);
        setToolTip(radioButton.getToolTip());
        if (radioButton.isDefaultChecked()) {
            this.defaultButton = radioButton;
        }
    }

    /**
     * This is the parent-only field. It has no bounds and holds the default button, so that kids
     * lacking one can read it through getParent.
     */
    private RadioButtonField2(String name, RadioButton radioButton, RadioButton defaultButton) {
        super(name, radioButton.getFieldFlags());
        this.radioButton = radioButton;
        this.bounds = null;
        this.defaultButton = defaultButton;
    }

    /** Makes the group's parent field of this name, with this widget as its first kid. */
    FormField createParent(FormFieldList list) {
        // The parent shares this widget's element and default. It is added to the list before this
        // widget is reset and becomes its first kid.
        RadioButtonField2 parent = new RadioButtonField2(getName(), this.radioButton, this.defaultButton);
        list.add(parent);
        reset();
        parent.getChildFields().add(this);
        return parent;
    }

    void setFlags(FormFieldFlags flags) {
        // The flags are replaced as given, and no bit is added.
        setFlag(flags);
    }

    void setToolTip(String toolTip) {
        if (toolTip != null) {
            setAlternateName(toolTip);
        }
    }

    /** The button of the group that is checked by default. */
    void setDefaultButton(RadioButton button) {
        this.defaultButton = button;
    }

    private RadioButtonAppearance createAppearance(DocumentWriter writer, int style) {
        RadioButtonAppearance appearance = new RadioButtonAppearance(this, this.bounds.width, this.bounds.height,
                style, writer, writer.createContentBuffer());
        // The contents are drawn and the stream is closed before the appearance is returned, so
        // callers get a finished object.
        appearance.drawContents();
        appearance.closeStream();
        return appearance;
    }

    private boolean isOn() {
        RadioButton checked = this.defaultButton;
        // Suppose a group has buttons A, B and C, with B checked by default. B's widget holds
        // itself and compares B == B, so it is on. A's widget holds null, reads B from its parent,
        // and compares B == A, so it is off.
        if (checked == null && getParent() instanceof RadioButtonField2) {
            checked = ((RadioButtonField2) getParent()).defaultButton;
        }
        return checked == this.radioButton;
    }

    @Override
    public void writeExtra(DocumentWriter writer) {
        // Both states are built, because a viewer switches between them. A parent without bounds
        // builds neither.
        if (this.bounds != null) {
            this.onAppearance = createAppearance(writer, onStyle);
            this.offAppearance = createAppearance(writer, offStyle);
        }
    }

    @Override
    public void writeAppearance(PageWriter writer) {
        if (this.bounds != null && this.radioButton.isVisible()) {
            // A flattened button shows only its current state, and a hidden button draws nothing.
            this.bounds.drawOnPage(writer, createAppearance(writer.getDocumentWriter(), isOn() ? onStyle : offStyle),
                    this.radioButton);
        }
    }

    @Override
    protected void drawDictionary(DocumentWriter writer) {
        super.drawDictionary(writer);
        // /V and /DV are written as names holding the default button's export value.
        if (!inheritsValue() && this.defaultButton != null) {
            writer.writeName((byte) 'V');
            writer.writeName(this.defaultButton.getExportValue());
            writer.writeName(dvKey);
            writer.writeName(this.defaultButton.getExportValue());
        }
        if (this.bounds == null || hasChildFields()) {
            return;
        }
        // Radio widgets pass no caption.
        this.bounds.drawWidget(writer, this, this.radioButton, null);
        writer.writeName(asKey);
        // /AS selects the on state by the export value, or Off. It has to match a key of the /N
        // dictionary below.
        if (isOn()) {
            writer.writeName(this.radioButton.getExportValue());
        } else {
            writer.writeName(offName);
        }
        // The normal appearance dictionary maps the export value to the on stream and Off to the
        // off stream. It is written only when viewers are not told to build appearances and
        // writeExtra ran.
        if (!getForm().needsAppearances() && this.onAppearance != null) {
            writer.writeName(apKey);
            writer.writeDictionaryOpen();
            writer.writeName((byte) 'N');
            writer.writeDictionaryOpen();
            writer.writeName(this.radioButton.getExportValue());
            writer.writeReference(writer.getResources().add(this.onAppearance));
            writer.writeName(offName);
            writer.writeReference(writer.getResources().add(this.offAppearance));
            writer.writeDictionaryClose();
            writer.writeDictionaryClose();
        }
        // The structure parent link is written only for tagged documents that have an index and a
        // structure element.
        if (writer.getDocument().getTag() != null && getIndex() != -1 && getStructureElement() != null) {
            getStructureElement().writeStructParent(writer, getIndex());
        }
    }

    @Override
    public String getValue() {
        // This reads only this field's own default button, without the parent fallback that isOn
        // uses. It is null when no button is checked.
        return this.defaultButton == null ? null : this.defaultButton.getExportValue();
    }

    @Override
    public RgbColor getBackgroundColor() {
        return this.radioButton.getBackgroundColor();
    }

    @Override
    public DeviceColor getBorderColor() {
        return this.radioButton.getBorderColor();
    }

    @Override
    public BorderStyle getBorderStyle() {
        return this.radioButton.getBorderStyle();
    }

    @Override
    public int getRotate() {
        return this.radioButton.getRotate();
    }

    @Override
    public DeviceColor getTextColor() {
        return this.radioButton.getTextColor();
    }
}
