package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.PageElement;

/** A page element that holds other page elements, found by their IDs. */
public interface IPageElementContainer {
    /**
     * Looks up an element held by this container by its ID.
     */
    PageElement getPageElementByID(String pageElementId);
}
