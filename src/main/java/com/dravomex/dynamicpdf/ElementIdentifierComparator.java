package com.dravomex.dynamicpdf;

import java.util.Comparator;

/**
 * Orders structure elements by their identifier, as the names of the ID tree must be.
 */
public class ElementIdentifierComparator implements Comparator {

    @Override
    public int compare(Object first, Object second) {
        // Both arguments must be StructureElements; anything else throws ClassCastException.
        return ((StructureElement) first).getIdentifier().compareTo(((StructureElement) second).getIdentifier());
    }
}
