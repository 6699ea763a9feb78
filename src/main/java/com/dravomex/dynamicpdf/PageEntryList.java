/*
 * Stores page entries in a sparse array indexed by /StructParents value that grows on demand, so
 * any slot below the highest index set can still be null.
 */
package com.dravomex.dynamicpdf;

/**
 * The pages of the structure tree's parent tree, by /StructParents index.
 */
public class PageEntryList {

    private PageEntry[] items;
    private int size = 0;

    public PageEntryList(int initialCapacity) {
        this.items = new PageEntry[initialCapacity];
    }

    public void putItem(PageEntry entry, int index) {
        if (index >= this.items.length) {
            // The new capacity is at least index + 1 and at least double the old one: with
            // capacity 4, index 5 gives 8 and index 20 gives 21.
            PageEntry[] grown = new PageEntry[Math.max(index + 1, this.items.length * 2)];
            System.arraycopy(this.items, 0, grown, 0, this.items.length);
            this.items = grown;
        }
        this.items[index] = entry;
        if (index >= this.size) {
            this.size = index + 1;
        }
    }

    public PageEntry getItem(int index) {
        return index < this.size ? this.items[index] : null;
    }

    public int getSize() {
        return this.size;
    }
}
