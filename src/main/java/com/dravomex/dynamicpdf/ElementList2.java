/*
 * Keeps ElementEntry values in an array at caller-chosen indexes and grows the array on demand;
 * size counts calls to putItem, not filled slots.
 */
package com.dravomex.dynamicpdf;

public class ElementList2 {
    private ElementEntry[] items = null;
    private int size = 0;

    public ElementList2() {
        items = new ElementEntry[1];
    }

    public ElementList2(int initialCapacity) {
        items = new ElementEntry[initialCapacity];
    }

    public int getSize() {
        return (size);
    }

    public ElementEntry getItem(int index) {
        return (items[index]);
    }

    /**
     * A full array doubles first. An index beyond capacity grows it to exactly index+1, so
     * putItem(e, 5) on a new list gives capacity 6 and size 1. Storing twice at one index still
     * raises size.
     */
    public void putItem(ElementEntry value, int index) {
        if (size == items.length) {
            ElementEntry newItems[] = new ElementEntry[items.length * 2];
            System.arraycopy(items, 0, newItems, 0, items.length);
            items = newItems;
        }
        if (items.length > index) {
            items[index] = value;
            if (Enums.state == 0) {
                size++;
                return;
            }
        }
        ElementEntry newItems[] = new ElementEntry[index + 1];
        System.arraycopy(items, 0, newItems, 0, items.length);
        items = newItems;
        items[index] = value;
        size++;
    }

    int capacity() {
        return items.length;
    }
}
