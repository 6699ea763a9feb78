/*
 * Wraps a dictionary taken from a source document so it can be written out as is, as its own
 * indirect object between writeBeginObject and writeEndObject.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.merger.DictionaryObject;

class PageDictionaryResource extends Resource {
    private DictionaryObject page;

    PageDictionaryResource(DictionaryObject page) {
        this.page = page;
    }

    @Override
    public void draw(DocumentWriter writer) {
        writer.writeBeginObject();
        this.page.draw(writer);
        writer.writeEndObject();
    }

}
