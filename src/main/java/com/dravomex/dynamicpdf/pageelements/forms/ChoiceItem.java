package com.dravomex.dynamicpdf.pageelements.forms;

/**
 * An option of a list box or combo box: the name that the field shows, the value that the form
 * exports (the name when none) and whether it is selected.
 */
public class ChoiceItem {

    private String itemName;
    /**
     * A null export value means the item name is exported, and /Opt then holds the name alone.
     */
    private String exportValue;
    private boolean selected;

    ChoiceItem(String itemName, String exportValue, boolean selected) {
        this.itemName = itemName;
        this.exportValue = exportValue;
        this.selected = selected;
    }

    public String getItemName() {
        return this.itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getExportValue() {
        return this.exportValue;
    }

    public void setExportValue(String exportValue) {
        this.exportValue = exportValue;
    }

    public boolean getSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
