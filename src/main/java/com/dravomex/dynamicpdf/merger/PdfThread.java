/*
 * Reads a parsed dictionary's entries into typed fields, then writes them back as a new dictionary
 * object through a DocumentWriter. The constructor must run first: it picks out entries by numeric
 * key. Draw then emits them in a fixed order, keeping the type entry and the info reference only
 * when the source had them. The slot passed in is kept for getPage to hand back.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.io.DocumentWriter;

public class PdfThread extends Resource {
    public PdfThread(ResourceSource resourceSource, DictionaryObject dictionary, PdfObjectSlot pdfObjectSlot)
    {
        int tracing = PdfDocument.tracing;
        this.document = dictionary;
        this.page = pdfObjectSlot;

        // Entries form a singly linked list walked with getNext, so a dictionary with no entries
        // leaves every reference null.
        DictionaryEntry entry = dictionary.getFirstEntry();
        if (tracing != 0 || entry != null)
        {
            do
            {
                // Keys are matched by number, and entries with any other key fall to default and
                // are ignored. Each matched value is cast to its expected type, so a value of
                // another type throws ClassCastException.
                switch (entry.getKey().getNumber())
                {
                    case 5479461:
                        this.hasType = true;
                        if (tracing == 0)
                            break;
                    case 20:
                        this.info = ((IndirectReference)entry.getValue());
                        if (tracing == 0)
                            break;
                    case 14:
                        this.first = ((IndirectReference)entry.getValue());
                        if (tracing == 0)
                            break;
                    case 22:
                        this.last = ((IndirectReference)entry.getValue());
                        if (tracing == 0)
                            break;
                    case 16:
                        this.pageObj = ((IndirectReference)entry.getValue());
                        if (tracing == 0)
                            break;
                    case 18:
                        this.thread = ((ArrayObject)entry.getValue());
                        break;
                    default:
                        break;
                }
                entry = entry.getNext();
            }
            while (entry != null);
        }

    }

    @Override
    public void draw(DocumentWriter documentWriter)
    {
        documentWriter.writeBeginObject();
        documentWriter.writeDictionaryOpen();
        // The type entry is written only if the source dictionary had one.
        if (this.hasType)
        {
            documentWriter.writeName(Resource.text_Type);
            documentWriter.writeName(beadTypeName);
        }
        // These four values are written unconditionally, so the source must have supplied each
        // matching entry. A missing one leaves its field null and fails here.
        documentWriter.writeName((byte)78);
        this.first.writeTo(documentWriter);
        documentWriter.writeName((byte)80);
        this.pageObj.writeTo(documentWriter);
        documentWriter.writeName((byte)82);
        this.thread.draw(documentWriter);
        if (this.info != null)
        {
            // Info is optional and is left out entirely when the source lacked it.
            documentWriter.writeName((byte)84);
            this.info.writeTo(documentWriter);
        }
        documentWriter.writeName((byte)86);
        this.last.writeTo(documentWriter);
        documentWriter.writeDictionaryClose();
        documentWriter.writeEndObject();
    }

    PdfObjectSlot getPage()
    {
        return this.page;
    }

    private DictionaryObject document;
    private PdfObjectSlot page = null;
    private IndirectReference first = null;
    private IndirectReference info = null;
    private IndirectReference last = null;
    private IndirectReference pageObj = null;
    private ArrayObject thread = null;
    private static byte[] beadTypeName = { 66, 101, 97, 100 };
    /**
     * Set by the constructor when the type key is seen, and read by draw.
     */
    boolean hasType = false;
}
