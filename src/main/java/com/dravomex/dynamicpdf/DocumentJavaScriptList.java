/*
 * Collects document-level JavaScripts, both those the program adds and those read from an imported
 * document's JavaScript name tree, and writes them as one flat name-tree node. The list keeps
 * insertion order for get and size. draw sorts a copy by name and writes each script's name
 * followed by a reference to its action.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.merger.ArrayObject;
import com.dravomex.dynamicpdf.merger.DictionaryEntry;
import com.dravomex.dynamicpdf.merger.DictionaryObject;
import com.dravomex.dynamicpdf.merger.PdfObject;
import com.dravomex.dynamicpdf.merger.PdfString;
import com.dravomex.dynamicpdf.merger.ResourceSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The document-level JavaScripts, written as the JavaScript name tree of the catalog's /Names.
 */
public class DocumentJavaScriptList extends Resource {

    private static final byte[] namesKey = {'N', 'a', 'm', 'e', 's'};
    private static final String kidsName = "Kids";

    /**
     * Holds the scripts in insertion order. merge puts PdfJavaScriptLoader objects here too, and
     * both get and draw cast every entry to DocumentJavaScript.
     */
    private final ArrayList scripts = new ArrayList();
    /**
     * Only add sets this, so a list filled by merge alone reports a required licence of 0.
     */
    private boolean modified = false;

    public DocumentJavaScriptList() {
    }

    public void add(DocumentJavaScript script) {
        this.scripts.add(script);
        this.modified = true;
    }

    public DocumentJavaScript get(int index) {
        return (DocumentJavaScript) this.scripts.get(index);
    }

    public int size() {
        return this.scripts.size();
    }

    /** The licence level that the scripts need: scripts of the program's own need one, imported ones none. */
    public int getRequiredLicense() {
        return this.modified ? 1 : 0;
    }

    /** Adds the scripts of an imported document's JavaScript name tree. */
    public void merge(DictionaryObject names, ResourceSource source) {
        // Walks one name-tree node. A /Kids array is followed recursively into each child node,
        // and a /Names array is read as name, action pairs. Entries whose value does not resolve
        // to an array are skipped.
        for (DictionaryEntry entry = names.getFirstEntry(); entry != null; entry = entry.getNext()) {
            PdfObject value = entry.getValue().resolve(source);
            if (!(value instanceof ArrayObject)) {
                continue;
            }
            ArrayObject array = (ArrayObject) value;
            if (kidsName.equals(entry.getKey().getName())) {
                for (int i = 0; i < array.getItemCount(); i++) {
                    merge((DictionaryObject) array.getItem(i).resolve(source), source);
                }
            } else if ("Names".equals(entry.getKey().getName())) {
                // Stops at the last full pair, so an odd item count drops the trailing name. For
                // example, 5 items give the pairs (0,1) and (2,3).
                for (int i = 0; i + 1 < array.getItemCount(); i += 2) {
                    PdfString name = (PdfString) array.getItem(i).resolve(source);
                    DictionaryObject action = (DictionaryObject) array.getItem(i + 1).resolve(source);
                    this.scripts.add(new PdfJavaScriptLoader(new DocumentContext(name.getBytes()), action));
                }
            }
        }
    }

    @Override
    public void draw(DocumentWriter writer) {
        // Sorts a copy so that the stored insertion order, which get(index) uses, stays as it was.
        ArrayList sorted = new ArrayList(this.scripts);
        // the names of a name tree are in lexical order
        Collections.sort(sorted, new Comparator() {
            @Override
            public int compare(Object first, Object second) {
                return ((DocumentJavaScript) first).getName().compareTo(((DocumentJavaScript) second).getName());
            }
        });
        // Writes a single node that holds every script in one /Names array, with no /Kids or
        // /Limits.
        writer.writeBeginObject();
        writer.writeDictionaryOpen();
        writer.writeName(namesKey);
        writer.writeArrayOpen();
        for (int i = 0; i < sorted.size(); i++) {
            DocumentJavaScript script = (DocumentJavaScript) sorted.get(i);
            // Each pair is the name drawn by the script's context, followed by the indirect
            // reference to its action.
            script.getContext().draw(writer);
            script.drawReference(writer);
        }
        writer.writeArrayClose();
        writer.writeDictionaryClose();
        writer.writeEndObject();
    }
}
