package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.merger.PdfObjectSlot;

import java.util.ArrayList;

/**
 * The XObjects of an imported field appearance that a flattened field keeps: written into the
 * appearance's resources as /XObject with their names.
 */
class FlattenedFields {

    private static final byte[] xObjectKey = {'X', 'O', 'b', 'j', 'e', 'c', 't'};

    private final ArrayList slots;
    private final ArrayList names;

    FlattenedFields(ArrayList slots, ArrayList names) {
        this.slots = slots;
        this.names = names;
    }

    void draw(DocumentWriter writer) {
        writer.writeName(xObjectKey);
        writer.writeDictionaryOpen();
        // The two lists are parallel: the i-th name keys the i-th slot's reference, so names must
        // hold at least as many entries as slots.
        for (int i = 0; i < this.slots.size(); i++) {
            writer.writeName(this.names.get(i).toString());
            ((PdfObjectSlot) this.slots.get(i)).drawReference(writer);
        }
        writer.writeDictionaryClose();
    }
}
