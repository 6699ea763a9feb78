/*
 * Keeps an ordered list of output intents and writes it as the /OutputIntents array. The list is
 * created lazily by add or by importing a non-empty merger array; a null list means nothing is
 * written. Adding a PDF_A intent raises the value reported by getRequiredPdfVersion.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

import java.util.ArrayList;

public class OutputIntentList {
    private static byte[] outputIntentsKey = {'O', 'u', 't', 'p', 'u', 't', 'I', 'n', 't', 'e', 'n', 't', 's'};
    /**
     * Stays null until the first add or a non-empty import.
     */
    private ArrayList intents;
    /**
     * Set only by add; intents imported by the constructor never set it.
     */
    private boolean hasPdfA;

    OutputIntentList() {
        intents = null;
        hasPdfA = false;
    }

    /**
     * Resolves each array item through gs, casts it to DictionaryObject and wraps it in
     * ImportedOutputIntent; an item that resolves to anything else fails the cast. An empty array
     * leaves intents null.
     */
    OutputIntentList(com.dravomex.dynamicpdf.merger.ResourceSource gs, com.dravomex.dynamicpdf.merger.ArrayObject dictionarylike) {
        intents = null;
        hasPdfA = false;
        if (dictionarylike.getItemCount() > 0) {
            intents = new ArrayList();
            int i = 0;
            // The loop body runs only when there is at least one item, unless Enums.controlFlag is
            // nonzero.
            if (Enums.controlFlag != 0 || i < dictionarylike.getItemCount()) {
                do {
                    intents.add((new ImportedOutputIntent
                            ((com.dravomex.dynamicpdf.merger.DictionaryObject)
                                    dictionarylike.getItem(i).resolve(gs))));
                    i++;
                } while (i < dictionarylike.getItemCount());
            }
        }
    }

    /**
     * Returns 3 once any PDF_A intent has been added, else 0.
     */
    int getRequiredPdfVersion() {
        return hasPdfA ? 3 : 0;
    }

    /**
     * Writes the intents in insertion order, each through its own writeTo.
     */
    void writeTo(DocumentWriter writer) {
        if (intents != null) {
            writer.writeName(outputIntentsKey);
            writer.writeArrayOpen();
            int i = 0;
            if (Enums.controlFlag != 0 || i < intents.size()) {
                do {
                    getOutputIntent(i).writeTo(writer);
                    i++;
                } while (i < intents.size());
            }
            writer.writeArrayClose();
        }
    }

    /**
     * A null argument throws NullPointerException at getVersion.
     */
    public void add(OutputIntent outputIntent) {
        if (outputIntent.getVersion() == OutputIntentVersion.PDF_A) {
            hasPdfA = true;
        }
        if (intents == null) {
            intents = new ArrayList();
        }
        intents.add(outputIntent);
    }

    /**
     * Throws NullPointerException while the list is still null, and IndexOutOfBoundsException for
     * an index outside 0..size-1.
     */
    public OutputIntent getOutputIntent(int i) {
        return (OutputIntent) intents.get(i);
    }

    public int getSize() {
        return intents == null ? 0 : intents.size();
    }

    /**
     * Same result as getSize; both report 0 for a list that was never created.
     */
    public int size() {
        return intents == null ? 0 : intents.size();
    }
}
