package com.dravomex.dynamicpdf.pageelements;

/** A page element with a width and a height. */
public interface IArea {
    /**
     * The size of the element, in the same units as its position.
     */
    float getWidth();

    float getHeight();

    void setWidth(float width);

    void setHeight(float height);
}
