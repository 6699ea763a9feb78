package com.dravomex.dynamicpdf.pageelements.forms;

import java.util.ArrayList;

/**
 * Provides methods to manage items in a ChoiceField.
 */
public class ChoiceItemList {
    
    /** ArrayList of items. */
    private ArrayList items = new ArrayList();
    
    /**
     * Find item.
     * @param item The item.
     * @return The index of the item or -1 if not found.
     */
    public int indexOf(ChoiceItem item) {
        return this.items.indexOf(item);
    }
    
    /**
     * Retrieve the array of selected items.
     * @return Array of selected items.
     */
    ChoiceItem[] getSelectedItems() {
        ChoiceItem[] selected = new ChoiceItem[items.size()];
        int counter = 0;
        int i = 0;
        if (FormElement.skipFlag || i < this.items.size()) {
            do {
                if (((ChoiceItem) this.items.get(i)).getSelected()) {
                    selected[counter] = (ChoiceItem) this.items.get(i);
                    counter++;
                }
                i++;
            } while (i < this.items.size());
        }
        ChoiceItem[] items = new ChoiceItem[counter];
        System.arraycopy(selected, 0, items, 0, counter);
        return items;
    }
    
    /**
     * Add item by name.
     * @param itemName The new item to add.
     * @return The new or already existing item with that name.
     */
    public ChoiceItem add(String itemName) {
        return this.add(itemName, null, false);
    }
    
    /**
     * Add item by name and set export name.
     * @param itemName The new item name to add.
     * @param newExportValue The new export value.
     * @return The new or already existing item with that name.
     */
    public ChoiceItem add(String itemName, String newExportValue) {
        return this.add(itemName, newExportValue, false);
    }
    
    /**
     * Add item by name, set export name, and set selected.
     * If an item with that name already exists, it is returned unchanged.
     * @param newItemName The new item name to add.
     * @param newExportValue The new export value.
     * @param selected The selected flag.
     * @return The new or already existing item with that name.
     */
    public ChoiceItem add(String newItemName, String newExportValue, boolean
          selected) {
        ChoiceItem item = this.getChoiceItem(newItemName);
        if (item == null) {
            item = new ChoiceItem(newItemName, newExportValue, selected);
            this.items.add(item);
        }
        return item;
    }
    
    /**
     * Add item by name, with default export value, and set selected.
     * @param itemName The new item name to add.
     * @param selected The selected value.
     * @return The new or already existing item with that name.
     */
    public ChoiceItem add(String itemName, boolean selected) {
        return this.add(itemName, null, selected);
    }
    
    /**
     * Retrieve item by index.
     * @param index The index of the item to get.
     * @return THe item at the specified index.
     */
    public ChoiceItem getChoiceItem(int index) {
        return ((ChoiceItem) this.items.get(index));
    }
    
    /**
     * Get Item by name.  If not found, return null.
     * @param itemName The name of the item to get.
     * @return THe item.
     */
    public ChoiceItem getChoiceItem(String itemName) {
        int i = 0;
        if (FormElement.skipFlag || i < this.items.size()) {
            do {
                if (((ChoiceItem) this.items.get(i)).getItemName().equals(itemName)) {
                    return ((ChoiceItem) this.items.get(i));
                }
                i++;
            } while (i < this.items.size());
        }
        return null;
    }
    
    /**
     * Remove item by index.
     * @param index The index of the item to remove.
     */
    public void remove(int index) {
        this.items.remove(index);
    }
    
    /**
     * Number of items.
     * @return The number of items.
     */
    public int size() {
        return ((this.items != null) ? this.items.size() : 0);
    }
}
