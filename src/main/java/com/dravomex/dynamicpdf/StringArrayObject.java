/*
 * Attribute value holding an array of strings, written out as an array of text entries under type
 * code 54.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

class StringArrayObject extends AttributeValue
{
    StringArrayObject(AttributeObject attributeobject, String as[])
    {
        super(attributeobject, null);
        stringArrayValues = null;
        parent = attributeobject;
        stringArrayValues = as;
    }

    @Override
    byte getTypeCode()
    {
        return 54;
    }

    @Override
    void writeValue(DocumentWriter documentwriter)
    {
        documentwriter.writeArrayOpen();
        int i = 0;
        // When Enums.branchFlag is zero, the length test runs first, so an empty array writes only
        // the open and close markers.
        if (Enums.branchFlag != 0 || i < stringArrayValues.length) {
            do {
                documentwriter.writeText(stringArrayValues[i]);
                i++;
            } while (i < stringArrayValues.length);
        }
        documentwriter.writeArrayClose();
        return;
    }

    void setValues(String as[])
    {
        stringArrayValues = as;
    }

    /**
     * Returns the stored array itself, so a caller's change to it shows up in later output.
     */
    String[] getValues()
    {
        return stringArrayValues;
    }

    String stringArrayValues[];
    private final AttributeObject parent;
}
