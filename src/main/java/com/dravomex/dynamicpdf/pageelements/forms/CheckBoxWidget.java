/*
 * Connects a CheckBox page element to the form as a check box field. Boxes that share a name
 * become kids of one parent made by createParent, and that parent carries the box that is checked
 * by default. A widget is on when that default box is its own element, compared by identity and
 * taken from the parent when the widget has none. writeExtra builds on and off appearances in
 * ZapfDingbats that drawDictionary references under /AP, so it must run first.
 */
package com.dravomex.dynamicpdf.pageelements.forms;

import com.dravomex.dynamicpdf.DeviceColor;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.RgbColor;
import com.dravomex.dynamicpdf.forms.CheckBoxField;
import com.dravomex.dynamicpdf.forms.FormField;
import com.dravomex.dynamicpdf.forms.FormFieldFlags;
import com.dravomex.dynamicpdf.forms.FormFieldList;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.FormFieldXObject;
import com.dravomex.dynamicpdf.io.PageWriter;

/**
 * The AcroForm check box field and widget of a {@link CheckBox}: checked, it has the export value
 * as value and appearance state; its on appearance shows the symbol in ZapfDingbats.
 */
public class CheckBoxWidget extends CheckBoxField {

    private static final byte[] asKey = {'A', 'S'};
    private static final byte[] apKey = {'A', 'P'};
    private static final byte[] dvKey = {'D', 'V'};
    /**
     * This name is for the off state. /AS and the /AP normal dictionary both use it.
     */
    private static final byte[] offName = {'O', 'f', 'f'};

    private final CheckBox checkBox;
    private final WidgetBounds bounds;
    /**
     * This is the box checked by default, or null. isOn compares it by identity, so two boxes with
     * equal export values still count as different.
     */
    private CheckBox defaultChecked = null;
    private FormFieldXObject onAppearance = null;
    private FormFieldXObject offAppearance = null;

    CheckBoxWidget(String name, CheckBox checkBox, float width, float height, float top, float left, float right,
                   float bottom, int pageNumber) {
        // The flags are computed by the element when the field is built.
        super(name, checkBox.computeFlags());
        this.checkBox = checkBox;
        this.bounds = new WidgetBounds(width, height, top, left, right, bottom, pageNumber);
        applyToolTip(checkBox.getToolTip());
        if (checkBox.isDefaultChecked()) {
            this.defaultChecked = checkBox;
        }
    }

    /**
     * This is the parent-only field. It has no bounds and keeps the widget's default, so that kids
     * lacking one can read it through getParent.
     */
    private CheckBoxWidget(String name, CheckBox checkBox, CheckBox defaultChecked) {
        super(name, checkBox.computeFlags());
        this.checkBox = checkBox;
        this.bounds = null;
        this.defaultChecked = defaultChecked;
    }

    /** Makes a parent field of this name, with this widget as its first kid. */
    FormField createParent(FormFieldList list) {
        // The parent shares this widget's element and default. It is added to the list before this
        // widget is reset and becomes its kid.
        CheckBoxWidget parent = new CheckBoxWidget(getName(), this.checkBox, this.defaultChecked);
        list.add(parent);
        reset();
        parent.getChildFields().add(this);
        return parent;
    }

    void applyFlags(FormFieldFlags flags) {
        // The flags are replaced as given, and no bit is added.
        setFlag(flags);
    }

    void applyToolTip(String toolTip) {
        if (toolTip != null) {
            setAlternateName(toolTip);
        }
    }

    /** The check box of this name that is checked by default. */
    void applyDefaultChecked(CheckBox checkBox) {
        this.defaultChecked = checkBox;
    }

    private boolean isOn() {
        CheckBox checked = this.defaultChecked;
        // Suppose boxes X and Y share a name and Y is checked by default. Y's widget holds itself
        // and compares Y == Y, so it is on. X's widget holds null, reads Y from its parent, and
        // compares Y == X, so it is off.
        if (checked == null && getParent() instanceof CheckBoxWidget) {
            checked = ((CheckBoxWidget) getParent()).defaultChecked;
        }
        return checked == this.checkBox;
    }

    private String symbolText() {
        // The symbol's value is cast to a char, which gives a one-character string drawn in
        // ZapfDingbats.
        return String.valueOf((char) getSymbol().getValue());
    }

    private FormFieldXObject createAppearance(DocumentWriter writer, boolean on) {
        // The on state draws the symbol and the off state draws no text. Both use ZapfDingbats at
        // the check box's font size.
        return this.bounds.drawBox(writer, this, on ? symbolText() : null, Font.getZapfDingbats(),
                this.checkBox.getFontSize(), getTextColor());
    }

    @Override
    public void writeExtra(DocumentWriter writer) {
        if (this.bounds != null) {
            // Both states are built because a viewer switches between them. A parent without
            // bounds builds neither.
            this.onAppearance = createAppearance(writer, true);
            this.offAppearance = createAppearance(writer, false);
        }
    }

    @Override
    public void writeAppearance(PageWriter writer) {
        if (this.bounds != null && this.checkBox.isVisible()) {
            // A flattened box shows only its current state, and a hidden box draws nothing.
            this.bounds.drawOnPage(writer, createAppearance(writer.getDocumentWriter(), isOn()), this.checkBox);
        }
    }

    @Override
    protected void drawDictionary(DocumentWriter writer) {
        super.drawDictionary(writer);
        // /V and /DV are names holding the export value of the default box. They are skipped when
        // the value is inherited.
        if (!inheritsValue() && this.defaultChecked != null) {
            writer.writeName((byte) 'V');
            writer.writeName(this.defaultChecked.getExportValue());
            writer.writeName(dvKey);
            writer.writeName(this.defaultChecked.getExportValue());
        }
        if (this.bounds == null || hasChildFields()) {
            return;
        }
        // The symbol text is passed as the caption of the widget.
        this.bounds.drawWidget(writer, this, this.checkBox, symbolText());
        writer.writeName(asKey);
        // /AS is the export value when the box is on and Off otherwise. It has to match a key of
        // the /N dictionary below.
        if (isOn()) {
            writer.writeName(this.checkBox.getExportValue());
        } else {
            writer.writeName(offName);
        }
        // The normal appearances map the export value to the on stream and Off to the off stream.
        // They are written only when viewers are not told to build appearances and writeExtra ran.
        if (!getForm().needsAppearances() && this.onAppearance != null) {
            writer.writeName(apKey);
            writer.writeDictionaryOpen();
            writer.writeName((byte) 'N');
            writer.writeDictionaryOpen();
            writer.writeName(this.checkBox.getExportValue());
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
    public com.dravomex.dynamicpdf.pageelements.forms.Symbol getSymbol() {
        return this.checkBox.getSymbol();
    }

    @Override
    public String getValue() {
        // The value is null when the box is off, so only the checked box reports its export value.
        return isOn() ? this.checkBox.getExportValue() : null;
    }

    @Override
    public RgbColor getBackgroundColor() {
        return this.checkBox.getBackgroundColor();
    }

    @Override
    public DeviceColor getBorderColor() {
        return this.checkBox.getBorderColor();
    }

    @Override
    public BorderStyle getBorderStyle() {
        return this.checkBox.getBorderStyle();
    }

    @Override
    public Font getFont() {
        // The font is always ZapfDingbats, whatever font the element sets.
        return Font.getZapfDingbats();
    }

    @Override
    public int getRotate() {
        return this.checkBox.getRotate();
    }

    @Override
    public DeviceColor getTextColor() {
        return this.checkBox.getTextColor();
    }
}
