/*
 * Writes a name dictionary as its own indirect object. The JavaScript and EmbeddedFiles keys are
 * written only for non-null lists, each as a reference to that list. The destinations dictionary,
 * when present, adds its entries straight into the same dictionary rather than being referenced.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.merger.DictionaryObject;

class NamesDictionary extends Resource {
    private static byte[] javaScriptKey = new byte[]{'J', 'a', 'v', 'a', 'S', 'c', 'r', 'i', 'p', 't'};
    private static byte[] embeddedFilesKey = new byte[]{'E', 'm', 'b', 'e', 'd', 'd', 'e', 'd', 'F', 'i', 'l', 'e', 's'};
    private DictionaryObject destinations;
    private DocumentJavaScriptList javaScripts;
    private EmbeddedFileList embeddedFiles;

    NamesDictionary(DocumentJavaScriptList javaScripts, DictionaryObject destinations, EmbeddedFileList embeddedFiles) {
        this.javaScripts = javaScripts;
        this.destinations = destinations;
        this.embeddedFiles = embeddedFiles;
    }

    @Override
    public void draw(DocumentWriter writer) {
        writer.writeBeginObject();
        writer.writeDictionaryOpen();

        if (this.javaScripts != null) {
            writer.writeName(javaScriptKey);

            writer.writeReferenceUnique(this.javaScripts);
        }

        if (this.embeddedFiles != null) {
            writer.writeName(embeddedFilesKey);

            writer.writeReferenceUnique(this.embeddedFiles);
        }

        // Destination entries are drawn after the two fixed keys while the dictionary is still
        // open, so writeDictionaryClose must come after them.
        if (this.destinations != null)
            this.destinations.drawEntries(writer);

        writer.writeDictionaryClose();
        writer.writeEndObject();
    }

}
