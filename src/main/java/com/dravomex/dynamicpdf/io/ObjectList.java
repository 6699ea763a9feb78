package com.dravomex.dynamicpdf.io;

import java.util.HashMap;

/**
 * The entries of the indirect objects that a writer has been told about, by object number.
 */
public class ObjectList {
    private final HashMap entries = new HashMap();

    /** The entry of the object with the given number; made when first asked for. */
    public IndirectObjectEntry getEntry(int objectNumber) {
        IndirectObjectEntry entry = (IndirectObjectEntry) entries.get(Integer.valueOf(objectNumber));
        if (entry == null) {
            entry = new IndirectObjectEntry(objectNumber);
            entries.put(Integer.valueOf(objectNumber), entry);
        }
        return entry;
    }
}
