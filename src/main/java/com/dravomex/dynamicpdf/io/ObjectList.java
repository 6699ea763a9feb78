package com.dravomex.dynamicpdf.io;

import java.util.HashMap;

/**
 * The entries of the indirect objects that a writer has been told about, by object number.
 */
public class ObjectList {
    private final HashMap entries = new HashMap();

    /** The entry of the object with the given number; made when first asked for. */
    public IndirectObjectEntry getEntry(int objectNumber) {
        // Keyed by the boxed object number; repeated calls for one number return the same entry,
        // never null.
        IndirectObjectEntry entry = (IndirectObjectEntry) entries.get(Integer.valueOf(objectNumber));
        if (entry == null) {
            entry = new IndirectObjectEntry(objectNumber);
            entries.put(Integer.valueOf(objectNumber), entry);
        }
        return entry;
    }

    // The objects that an object refers to, when the list is the reference list of a CssColorParser
    private final java.util.ArrayList<CssColorParser> refs = new java.util.ArrayList<CssColorParser>();

    void writeRefs(OutputBuffer buffer) {
        // With no refs, this and every other method writes nothing and counts 0.
        for (CssColorParser ref : refs) {
            ref.writeRefs(buffer);
        }
    }

    void writeObject(OutputBuffer buffer, int dynamicObjectNumber, ObjectResolver resolver) {
        for (CssColorParser ref : refs) {
            ref.writeObject(buffer, dynamicObjectNumber, resolver);
        }
    }

    /** Writes the numbers of the objects referred to through the writer. */
    void loadRefs(ContentWriter writer, int objectNumber) {
        for (CssColorParser ref : refs) {
            ref.load(writer, ref.getObjectNumber());
        }
    }

    void writeTo(java.io.OutputStream stream) {
        for (CssColorParser ref : refs) {
            ref.writeTo(stream);
        }
    }

    void updateSortKey(int dynamicObjectNumber) {
        for (CssColorParser ref : refs) {
            ref.updateSortKey(dynamicObjectNumber);
        }
    }

    void resetSortKey() {
        for (CssColorParser ref : refs) {
            ref.resetSortKey();
        }
    }

    int computeTotalLength() {
        int total = 0;
        for (CssColorParser ref : refs) {
            // An int sum: a total past 2147483647 wraps to a negative value.
            total += ref.computeTotalLength();
        }
        return total;
    }

    int countRefs() {
        int count = 0;
        for (CssColorParser ref : refs) {
            // Each ref counts itself plus its nested refs: two refs with 3 nested each give 2 + 6
            // = 8.
            count += 1 + ref.countRefs();
        }
        return count;
    }

    int countRefsWithHeader() {
        int count = 0;
        for (CssColorParser ref : refs) {
            // Unlike countRefs, no 1 is added here: each ref's own count decides whether it counts
            // itself.
            count += ref.countRefsWithHeader();
        }
        return count;
    }

    int countNestedRefs() {
        int count = 0;
        for (CssColorParser ref : refs) {
            // Same shape as countRefs: two refs with 1 nested each give 2 + 2 = 4.
            count += 1 + ref.countNestedRefs();
        }
        return count;
    }
}
