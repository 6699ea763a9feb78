package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.Resource;

import java.util.ArrayList;

/**
 * The annotations of one page, written as references in its /Annots array.
 */
public class PageAnnotationList {
    private final ArrayList annotations = new ArrayList();

    public void add(Resource annotation) {
        annotations.add(annotation);
    }

    public int getCount() {
        return annotations.size();
    }

    public void draw(DocumentWriter writer) {
        for (int i = 0; i < annotations.size(); i++) {
            // Only the references are written, in the order added; the /Annots key and the array
            // brackets are the caller's.
            writer.writeReference((Resource) annotations.get(i));
        }
    }
}
