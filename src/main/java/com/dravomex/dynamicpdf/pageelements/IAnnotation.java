package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.io.DocumentWriter;

/** A page element drawn as an annotation: it writes the entries of its annotation dictionary. */
public interface IAnnotation {
    /**
     * Writes only the annotation's own entries, such as its subtype, border and action.
     */
    void drawAnnotation(DocumentWriter writer);
}
