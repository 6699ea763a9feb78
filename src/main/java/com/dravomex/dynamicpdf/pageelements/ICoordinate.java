package com.dravomex.dynamicpdf.pageelements;

/** A page element placed at an x, y position. */
public interface ICoordinate {
    /**
     * The position of the element, in the units the page writer converts.
     */
    float getX();

    float getY();

    void setX(float x);

    void setY(float y);
}
