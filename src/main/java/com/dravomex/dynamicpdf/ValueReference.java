/*
 * Reference carrying an integer value and a level, written either as a bare number or as a
 * dictionary that ties the number to a page. The level comes from the constructor or setLevel, and
 * writeTo compares it with the level it is given. isFlagged always reports true, whatever the
 * flagged field holds.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

public class ValueReference extends IndirectObjectRef
{
    /**
     * i is the value and j the level; k and l become the base object number and generation.
     */
    public ValueReference(int i, int j, int k, int l)
    {
        super(k, l);
        value = 0;
        level = -1;
        flagged = false;
        objectRef = null;
        reference = null;



        value = i;
        level = j;
    }

    /**
     * The value stays 0 and the level -1; the merger objects are only stored.
     */
    public ValueReference(com.dravomex.dynamicpdf.merger.IndirectReference reference1, com.dravomex.dynamicpdf.merger.PdfObject pdfobject)
    {
        super(0, 0);
        value = 0;
        level = -1;
        flagged = false;
        objectRef = null;
        reference = null;


        reference = reference1;
        objectRef = pdfobject;
    }

    @Override
    public void writeTo(DocumentWriter documentwriter, int i)
    {
        // With value 4 and level 2, a call with i of 0 writes Type MCR, pageKey with page object
        // 3, and kindName 4; a call with i of 2 writes only 4.
        if (level != i) {
            documentwriter.writeDictionaryOpen();
            documentwriter.writeName(typeName);
            documentwriter.writeName(subtypeName);
            documentwriter.writeName(pageKey);
            documentwriter.writeReferenceShallow(documentwriter.getPageObject(level + 1));
            documentwriter.writeName(kindName);
            documentwriter.writeNumber(value);
            documentwriter.writeDictionaryClose();
            if (Enums.branchFlag == 0) {
                return;
            }
        }
        documentwriter.writeNumber(value);
    }

    @Override
    public void setLevel(int i)
    {
        level = i;
    }

    @Override
    public int getLevel()
    {
        return level;
    }

    public void setValue(int i)
    {
        value = i;
    }

    @Override
    public boolean isFlagged()
    {
        return true;
    }

    public int getValue()
    {
        return value;
    }

    private static byte typeName[] = {'T', 'y', 'p', 'e'};
    private static byte subtypeName[] = {'M', 'C', 'R'};
    private static byte pageKey[] = {80, 103};
    private static byte kindName[] = {'M', 'C', 'I', 'D'};
    private int value;
    private int level;
    private boolean flagged;
    private com.dravomex.dynamicpdf.merger.PdfObject objectRef;
    private com.dravomex.dynamicpdf.merger.IndirectReference reference;
}
