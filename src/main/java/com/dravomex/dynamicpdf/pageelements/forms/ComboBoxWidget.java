/*
 * Connects a ComboBox page element to the form as a combo box field. A widget is built with
 * bounds, and getOrCreateKidField makes one parent field of the same name with no bounds, at most
 * once per widget. drawDictionary writes the value, the default and /Opt from the element's items
 * unless the value is inherited; widget keys are written only on a leaf that has bounds.
 * writeExtra builds the appearance that drawDictionary references, so it has to run first for /AP
 * to be written. Items, default choice, colors and font are read from the ComboBox on every call.
 */
package com.dravomex.dynamicpdf.pageelements.forms;

import com.dravomex.dynamicpdf.DeviceColor;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.RgbColor;
import com.dravomex.dynamicpdf.forms.ComboBoxField;
import com.dravomex.dynamicpdf.forms.FormField;
import com.dravomex.dynamicpdf.forms.FormFieldList;
import com.dravomex.dynamicpdf.io.ComboBoxWriter;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.PageWriter;

/**
 * The AcroForm combo box field and widget of a {@link ComboBox}: its options (/Opt), its value
 * and default, and its appearance.
 */
public class ComboBoxWidget extends ComboBoxField {

    private static final byte[] optKey = {'O', 'p', 't'};
    private static final byte[] dvKey = {'D', 'V'};

    /**
     * Not final, because setComboBox can swap the element after construction.
     */
    private ComboBox comboBox;
    private final WidgetBounds bounds;
    /**
     * Cached parent field, so that later calls return the same parent and do not add this widget
     * to it twice.
     */
    private FormField kidField = null;
    private ComboBoxWriter appearance = null;

    /**
     * The parameter order here is bottom, left, right, top. The constructor passes them on to
     * WidgetBounds as top, left, right, bottom.
     */
    ComboBoxWidget(String name, ComboBox comboBox, float width, float height, float bottom, float left,
                   float right, float top, int pageNumber) {
        super(name, comboBox.buildFlags());
        this.bounds = new WidgetBounds(width, height, top, left, right, bottom, pageNumber);
        setComboBox(comboBox);
    }

    /**
     * This is the parent-only field. Its bounds are null, so it writes field keys and /Opt but no
     * widget keys or appearance.
     */
    private ComboBoxWidget(String name, ComboBox comboBox) {
        super(name, comboBox.buildFlags());
        this.bounds = null;
        setComboBox(comboBox);
    }

    /** The parent field of this name, made once, with this widget as its first kid. */
    FormField getOrCreateKidField(FormFieldList list) {
        // On the first call the parent is added to the list, this widget is reset, and then the
        // widget joins the parent's kids. Later calls skip all of this.
        if (this.kidField == null) {
            this.kidField = new ComboBoxWidget(getName(), this.comboBox);
            list.add(this.kidField);
            reset();
            this.kidField.getChildFields().add(this);
        }
        return this.kidField;
    }

    /** The page element whose settings and items the field takes. */
    void setComboBox(ComboBox comboBox) {
        this.comboBox = comboBox;
        // The tool tip and mapping name are only set when they are present. A null value leaves
        // whatever the field already had.
        if (comboBox.getToolTip() != null) {
            setAlternateName(comboBox.getToolTip());
        }
        if (comboBox.getMappingName() != null) {
            setMappingName(comboBox.getMappingName());
        }
        // The flags are rebuilt here even though the constructor already passed them, so that
        // swapping the element also refreshes them.
        setFlag(comboBox.buildFlags());
    }

    private ComboBoxWriter createAppearance(DocumentWriter writer) {
        ComboBoxWriter writerOfAppearance = new ComboBoxWriter(this, this.bounds.width, this.bounds.height, writer,
                writer.createContentBuffer());
        // The appearance shows the default choice. When there is none, a null value is handed to
        // the writer.
        writerOfAppearance.setValue(getDefault());
        writerOfAppearance.drawContents();
        writerOfAppearance.closeStream();
        return writerOfAppearance;
    }

    @Override
    public void writeExtra(DocumentWriter writer) {
        if (this.bounds != null) {
            this.appearance = createAppearance(writer);
        }
    }

    @Override
    public void writeAppearance(PageWriter writer) {
        if (this.bounds != null && this.comboBox.isVisible()) {
            this.bounds.drawOnPage(writer, createAppearance(writer.getDocumentWriter()), this.comboBox);
        }
    }

    @Override
    protected void drawDictionary(DocumentWriter writer) {
        super.drawDictionary(writer);
        // Without items, no /V, /DV or /Opt is written at all.
        if (!inheritsValue() && this.comboBox.getItems().size() > 0) {
            if (getDefault() != null) {
                writer.writeName((byte) 'V');
                // /V and /DV are written as text strings holding the export value, not as names.
                writer.writeText(exportValueOf(getDefault()));
                writer.writeName(dvKey);
                writer.writeText(exportValueOf(getDefault()));
            }
            writer.writeName(optKey);
            writer.writeArrayOpen();
            ChoiceItemList items = this.comboBox.getItems();
            for (int i = 0; i < items.size(); i++) {
                ChoiceItem item = items.getChoiceItem(i);
                // An item without an export value is written as a bare string. An item with one is
                // written as an [export, name] pair. For example, Red with no export value and
                // Green exporting G give /Opt [(Red) [(G) (Green)]].
                if (item.getExportValue() == null) {
                    writer.writeText(item.getItemName());
                } else {
                    writer.writeArrayOpen();
                    writer.writeText(item.getExportValue());
                    writer.writeText(item.getItemName());
                    writer.writeArrayClose();
                }
            }
            writer.writeArrayClose();
        }
        // Parents and fields with kids get no widget keys. The structure parent link below is
        // still written for them.
        if (this.bounds != null && !hasChildFields()) {
            this.bounds.drawWidget(writer, this, this.comboBox, null);
            getForm().writeDefaultAppearance(writer);
            getForm().writeAppearance(writer, getFont(), getFontSize(), getTextColor());
            if (!getForm().needsAppearances() && this.appearance != null) {
                this.bounds.drawAppearance(writer, this.appearance);
            }
        }
        if (writer.getDocument().getTag() != null && getIndex() != -1 && getStructureElement() != null) {
            getStructureElement().writeStructParent(writer, getIndex());
        }
    }

    /** The export value of the item of the name, or the name when it has none. */
    private String exportValueOf(String itemName) {
        // If the default is Green exporting G, this gives G. A name that matches no item, or an
        // item without an export value, returns the name itself.
        ChoiceItem item = this.comboBox.getItems().getChoiceItem(itemName);
        return item == null || item.getExportValue() == null ? itemName : item.getExportValue();
    }

    @Override
    public String[] getOptions() {
        // Returns the display names in list order. With no items it returns an empty array.
        String[] options = new String[this.comboBox.getItems().size()];
        for (int i = 0; i < options.length; i++) {
            options[i] = this.comboBox.getItems().getChoiceItem(i).getItemName();
        }
        return options;
    }

    @Override
    public String getDefault() {
        return this.comboBox.getDefaultChoice();
    }

    @Override
    public String getValue() {
        // The value is the default choice from the element, and no separate current value is kept.
        return getDefault();
    }

    @Override
    public RgbColor getBackgroundColor() {
        return this.comboBox.getBackgroundColor();
    }

    @Override
    public DeviceColor getBorderColor() {
        return this.comboBox.getBorderColor();
    }

    @Override
    public BorderStyle getBorderStyle() {
        return this.comboBox.getBorderStyle();
    }

    @Override
    public Font getFont() {
        return this.comboBox.getFont();
    }

    @Override
    public float getFontSize() {
        return this.comboBox.getFontSize();
    }

    @Override
    public int getRotate() {
        return this.comboBox.getRotate();
    }

    @Override
    public DeviceColor getTextColor() {
        return this.comboBox.getTextColor();
    }
}
