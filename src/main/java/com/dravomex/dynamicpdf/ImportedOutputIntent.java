package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.merger.DictionaryObject;

/**
 * An output intent of a merged PDF document, written as its dictionary stands in that document.
 */
class ImportedOutputIntent extends OutputIntent {
    private DictionaryObject dictionary;

    ImportedOutputIntent(DictionaryObject dictionary) {
        this.dictionary = dictionary;
    }

    /**
     * A null dictionary is written as the PDF null object, so the writer still gets a value where
     * this intent goes.
     */
    @Override
    void writeTo(DocumentWriter writer) {
        if (dictionary != null) {
            dictionary.draw(writer);
        } else {
            writer.writeNull();
        }
    }
}
