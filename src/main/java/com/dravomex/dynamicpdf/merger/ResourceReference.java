package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.io.DocumentWriter;

/**
 * Page entry that writes a reference to a resource.
 */
public class ResourceReference extends PageEntry2 {

    private Resource resource = null;

    /**
     * Build a resource entry.
     * @param d the source of the document.
     * @param reference the resource to reference.
     */
    ResourceReference(ResourceSource d, PdfThread reference) {
        super(null);
        this.resource = reference;
    }//ResourceReference

    /**
     * Write a reference to the resource.
     * @param dw the document writer the reference is written to
     */
    @Override
    public void draw(DocumentWriter dw) {
        dw.writeReference(resource);
    }//draw

    /**
     * Write a shallow reference to the resource.
     * @param dw the document writer the reference is written to
     */
    @Override
    void drawAdditional(DocumentWriter dw) {
        dw.writeReference(resource);
    }//drawAdditional
}
