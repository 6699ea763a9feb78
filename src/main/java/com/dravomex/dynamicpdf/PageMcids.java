package com.dravomex.dynamicpdf;

import java.util.ArrayList;

/**
 * The object numbers of the parent tree entries that an imported document gives a page.
 */
public class PageMcids {

    private final int pageIndex;
    private final ArrayList mcidLists = new ArrayList();

    public PageMcids(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    /**
     * Returns the stored list itself, so callers fill it in place.
     */
    public ArrayList getMcidLists() {
        return this.mcidLists;
    }
}
