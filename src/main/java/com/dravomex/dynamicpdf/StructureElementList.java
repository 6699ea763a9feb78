package com.dravomex.dynamicpdf;

/**
 * An expandable list of structure elements, the elements that a structure tree is built from.
 */
public class StructureElementList {

    protected StructureElement[] strElementList = new StructureElement[8];
    private int count = 0;

    /** Puts the element at the index, growing the list as needed. */
    public void insert(int index, StructureElement element) {
        // The array grows to double its length, or to index + 1 if that is larger. For example,
        // length 8 with index 20 gives 21, and index 8 gives 16.
        if (index >= this.strElementList.length) {
            StructureElement[] grown = new StructureElement[Math.max(index + 1, this.strElementList.length * 2)];
            System.arraycopy(this.strElementList, 0, grown, 0, this.strElementList.length);
            this.strElementList = grown;
        }
        this.strElementList[index] = element;
        // The count is the highest index used + 1. Skipped slots stay null, so getElement can
        // return null for an index below the count.
        if (index >= this.count) {
            this.count = index + 1;
        }
    }

    public StructureElement getElement(int index) {
        return this.strElementList[index];
    }

    public int getElementCount() {
        return this.count;
    }
}
