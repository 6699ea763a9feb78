package com.dravomex.dynamicpdf;

/**
 * A page of the structure tree's parent tree: the page object and the structure element of each
 * MCID on it.
 */
public class PageEntry {

    private final StructureTreeRoot root;
    private final int length;
    private final boolean enabled;
    private final ElementEntry elements = new ElementEntry();
    /**
     * Stays -1 until setObjectNumber is called.
     */
    private int objectNumber = -1;

    public PageEntry(StructureTreeRoot root, int length) {
        // Entries made with this constructor are enabled.
        this(root, length, true);
    }

    public PageEntry(StructureTreeRoot root, int length, boolean enabled) {
        this.root = root;
        this.length = length;
        this.enabled = enabled;
    }

    public ElementEntry getElements() {
        return this.elements;
    }

    /** The number of MCIDs of the page. */
    public int getLength() {
        // The count grows past the declared length when more elements are added, e.g. length 2
        // with 5 elements gives 5.
        return Math.max(this.length, this.elements.getCount());
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public int getObjectNumber() {
        return this.objectNumber;
    }

    public void setObjectNumber(int objectNumber) {
        this.objectNumber = objectNumber;
    }
}
