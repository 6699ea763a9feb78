package com.dravomex.dynamicpdf.pageelements;

/** A page element that reports the height it takes to a HeightTracker. */
public interface Placeable {
    /**
     * Reports the height the element takes to the tracker.
     */
    void expand(HeightTracker tracker);
}
