package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

/**
 * Writes the structure tree's number tree as a single flat Nums array of key and value pairs.
 */
public class NumberTreeResource extends Resource {

    private static byte[] numsKey = new byte[]{'N', 'u', 'm', 's'};

    private StructureTreeRoot objectTable = null;


    public NumberTreeResource(StructureTreeRoot objectTable) {
        this.objectTable = objectTable;
    }

    @Override
    public void draw(DocumentWriter writer) {
        int mode = Enums.mode;
        writer.writeBeginObject();
        writer.writeDictionaryOpen();
        writer.writeName(numsKey);

        writer.writeArrayOpen();
        ElementList2 elementList = objectTable.getElements();

        int i = 0;
        if (mode != 0 || i < elementList.size()) {
            do {
                // Null elements and elements with no children are left out entirely, so keys are
                // not contiguous.
                if (elementList.get(i) == null) {
                    continue;
                }

                int count = elementList.get(i).getChildren().getCount();
                if (count == 0) {
                    continue;
                }

                // The key is the element's index in the list.
                writer.writeNumber(i);

                // an entry is either a single reference or an array of references
                if (elementList.get(i).isSingleReference()) {
                    if (objectTable.getEntry(i, 0) == null)
                        continue;

                    // Object numbers are looked up by entry and parsed from their string form, so
                    // each must hold a decimal integer.
                    writer.writeReferenceShallow(Integer.parseInt(objectTable
                            .getObjectNumbers()
                            .get(objectTable.getEntry(i, 0)).toString()));
                    if (mode == 0) continue;
                }

                writer.writeArrayOpen();

                int j = 0;
                // Every child slot up to count gets a position; missing entries write null so
                // later references keep their index.
                if (mode != 0 || j < count) {
                    do {
                        if (objectTable.getEntry(i, j) != null) {
                            writer.writeReferenceShallow(Integer.parseInt(objectTable
                                    .getObjectNumbers()
                                    .get(objectTable.getEntry(i, j)).toString()));

                            if (mode != 0) writer.writeNull();
                        } else {
                            writer.writeNull();
                        }
                    } while (++j < count);
                }

                writer.writeArrayClose();
            } while (++i < elementList.size());
        }

        writer.writeArrayClose();
        writer.writeDictionaryClose();
        writer.writeEndObject();
    }
}
