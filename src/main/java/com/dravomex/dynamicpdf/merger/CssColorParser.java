package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Document;
import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.forms.FormFieldList;

/**
 * Source from which a resource can be created for a destination document.
 */

public interface CssColorParser {

    /**
     * Create the resource for the destination document.
     */
    public Resource createResource(Document destinationDocument,
            FormFieldList fields, boolean includeAnnotations, boolean includeForm, int firstPage,
            boolean isDefaultPageFormat);

    /**
     * @return the original object number.
     */
    public int getOriginalObjectNumber();
}
