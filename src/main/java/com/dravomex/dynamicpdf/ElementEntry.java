/*
 * ElementEntry is a growable array that maps each marked-content identifier on a page to its
 * structure element. Unset slots stay null.
 */
package com.dravomex.dynamicpdf;

/**
 * The structure elements of a page's marked content, indexed by MCID.
 */
public class ElementEntry {

    private StructureElement[] elements = new StructureElement[4];
    private int count = 0;

    public void setAt(int index, StructureElement element) {
        if (index >= this.elements.length) {
            // Growth takes the larger of index + 1 and double the current length. From length 4,
            // index 9 gives max(10, 8) = 10, and index 5 gives max(6, 8) = 8.
            StructureElement[] grown = new StructureElement[Math.max(index + 1, this.elements.length * 2)];
            System.arraycopy(this.elements, 0, grown, 0, this.elements.length);
            this.elements = grown;
        }
        this.elements[index] = element;
        // The count is one past the highest index ever set, so skipped indices inside it read as
        // null.
        if (index >= this.count) {
            this.count = index + 1;
        }
    }

    public StructureElement getAt(int index) {
        // Indices at or above the count return null instead of throwing. A negative index still
        // throws.
        return index < this.count ? this.elements[index] : null;
    }

    public int getCount() {
        return this.count;
    }
}
