/*
 * DocumentJavaScript pairs a DocumentContext name with script text. When drawn, the script becomes
 * a separate JavaScript action object that other document structures refer to through
 * drawReference.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

/**
 * A document-level JavaScript: a named script that a viewer runs when it opens the document.
 */
public class DocumentJavaScript {

    private static final byte[] sKey = {'S'};
    private static final byte[] javaScriptName = {'J', 'a', 'v', 'a', 'S', 'c', 'r', 'i', 'p', 't'};
    private static final byte[] jsKey = {'J', 'S'};

    private DocumentContext name;
    private String javaScript = null;

    /**
     * A script made with this constructor has no text until setJavaScript is called.
     */
    DocumentJavaScript(DocumentContext name) {
        this.name = name;
    }

    public DocumentJavaScript(String name, String javaScript) {
        this.name = new DocumentContext(name);
        this.javaScript = javaScript;
    }

    /** Writes a reference to the script's JavaScript action. */
    public void drawReference(DocumentWriter writer) {
        // Each call creates a new anonymous resource, so repeated calls register separate action
        // objects rather than sharing one.
        writer.writeReferenceUnique(new Resource() {
            @Override
            public void draw(DocumentWriter w) {
                w.writeBeginObject();
                w.writeDictionaryOpen();
                w.writeName(sKey);
                w.writeName(javaScriptName);
                w.writeName(jsKey);
                // The text is read when the action object is drawn, not when the reference is
                // made, so a setJavaScript call before that point still ends up in the output.
                w.writeText(getJavaScript());
                w.writeDictionaryClose();
                w.writeEndObject();
            }
        });
    }

    public String getName() {
        return this.name.getName();
    }

    DocumentContext getContext() {
        return this.name;
    }

    public String getJavaScript() {
        return this.javaScript;
    }

    public void setJavaScript(String javaScript) {
        this.javaScript = javaScript;
    }
}
