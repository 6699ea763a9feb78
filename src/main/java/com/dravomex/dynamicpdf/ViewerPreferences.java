package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.merger.DictionaryObject;
import com.dravomex.dynamicpdf.merger.ResourceSource;

/**
 * The viewer preferences of a document: written as the catalog's
 * /ViewerPreferences entry when there are any (those merged from an imported
 * document).
 */
public class ViewerPreferences {

    private static final byte[] viewerPreferencesKey = {'V', 'i', 'e', 'w', 'e', 'r', 'P', 'r', 'e', 'f', 'e',
            'r', 'e', 'n', 'c', 'e', 's'};

    private DictionaryObject merged = null;

    public ViewerPreferences() {
    }

    /** Takes the viewer preferences of an imported document. */
    public void merge(DictionaryObject preferences, ResourceSource source) {
        // The source is not used. Each merge replaces the previous dictionary, so the last
        // document merged wins.
        merged = preferences;
    }

    /** Writes the /ViewerPreferences entry, if there are preferences. */
    public void draw(DocumentWriter writer) {
        // Nothing is written, not even the key, until a dictionary has been merged.
        if (merged != null) {
            writer.writeName(viewerPreferencesKey);
            merged.draw(writer);
        }
    }
}
