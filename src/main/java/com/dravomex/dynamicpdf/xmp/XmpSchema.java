package com.dravomex.dynamicpdf.xmp;

/**
 * A schema of the document's XMP metadata: it writes its rdf:Description.
 */
public abstract class XmpSchema {

    protected XmpSchema() {
    }

    /** Writes the schema's description. */
    protected abstract void draw(XmpWriter writer);

    /**
     * False by default; a subclass returns true when it is a PDF/A schema.
     */
    public boolean isPdfASchema() {
        return false;
    }
}
