package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.io.DocumentWriter;

/**
 * Writes the XMP metadata stream of a merged PDF document as the metadata of the merge document.
 */
class XmpMetadataResource extends Resource {
    private IndirectReference metadata;
    private MergeDocument document;

    XmpMetadataResource(IndirectReference metadata, MergeDocument document) {
        this.metadata = metadata;
        this.document = document;
    }

    /**
     * Writes the stream as an object of its own. If the reference cannot be resolved, null is
     * written in its place, so the object still has a body.
     */
    @Override
    public void draw(DocumentWriter writer) {
        ResourceSource source = metadata.getDocument().getReader().open();
        PdfObject stream = metadata.resolve(source);
        writer.writeBeginObject();
        if (stream != null) {
            stream.draw(writer);
        } else {
            writer.writeNull();
        }
        writer.writeEndObject();
        // Called only after the stream has been drawn, because the stream was resolved from this
        // source.
        source.execute();
    }
}
