/*
 * Reference to a structure element whose object number is looked up only when it is written.
 * writeTo finds the element in the document's accessibility element map and writes the mapped
 * number as a shallow reference. isIndirect reports false, unlike the base class.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.merger.DictionaryElement;

public class StructureElementReference extends IndirectObjectRef
{
    public StructureElementReference(int i, int j)
    {
        super(i, j);
        element = null;
    }

    /**
     * A DictionaryElement also sets the base index from its object number.
     */
    public StructureElementReference(int i, int j, StructureElement structureelement)
    {
        super(i, j);
        element = null;

        element = structureelement;
        if (structureelement instanceof DictionaryElement) {
            DictionaryElement element1 = (DictionaryElement) structureelement;
            setIndex(element1.getObjectNumber());
        }
    }

    public void setElement(StructureElement structureelement)
    {
        element = structureelement;
    }

    @Override
    public void writeTo(DocumentWriter documentwriter, int i)
    {
        // The mapped value is turned into text and parsed, so a mapped 12 writes a reference to
        // object 12.
        Object objectNumber = documentwriter.getDocument().getAccessibility().getElementMap().get(element);
        documentwriter.writeReferenceShallow(Integer.parseInt(objectNumber.toString()));
    }

    @Override
    public boolean isIndirect()
    {
        return false;
    }

    public StructureElement getElement()
    {
        return element;
    }

    private StructureElement element;
}
