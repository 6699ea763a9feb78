package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Document;
import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.forms.FormFieldList;

/**
 * An entry of a page's annotation array that makes the resource which copies it into a document.
 */
interface ResourceFactory {
    Resource createResource(Document target, FormFieldList formFields, boolean includeForms,
            boolean includePages, int pageNumber, boolean includesLogicalStructure);

    /** The object number of the entry in the source document, or -1. */
    int getOriginalObjectNumber();
}
