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
        writer.writeBeginObject();
        writer.writeDictionaryOpen();
        writer.writeName(numsKey);

        writer.writeArrayOpen();
        PageEntryList pageList = objectTable.getPageList();
        for (int i = 0; i < pageList.getSize(); i++) {
            // Pages with no marked content are left out, so keys are not contiguous.
            PageEntry page = pageList.getItem(i);
            int count = page == null ? 0 : page.getLength();
            if (count == 0) {
                continue;
            }
            // The key is the page's /StructParents index; the value lists the element of each MCID.
            writer.writeNumber(i);
            writer.writeArrayOpen();
            for (int j = 0; j < count; j++) {
                Object number = page.getElements().getAt(j) == null ? null
                        : objectTable.getElementMap().get(page.getElements().getAt(j));
                // missing entries write null so later references keep their index
                if (number != null) {
                    writer.writeReferenceShallow(Integer.parseInt(number.toString()));
                } else {
                    writer.writeNull();
                }
            }
            writer.writeArrayClose();
        }

        writer.writeArrayClose();
        writer.writeDictionaryClose();
        writer.writeEndObject();
    }
}
