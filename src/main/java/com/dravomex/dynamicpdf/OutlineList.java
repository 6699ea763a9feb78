package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.ContentWriter;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.merger.OutlineItem;
import com.dravomex.dynamicpdf.merger.PdfOutline;
import com.dravomex.dynamicpdf.merger.PdfOutlineList;
import com.dravomex.dynamicpdf.merger.SourcedOutline;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Represents a hierarchical list of Outline objects to
 * be displayed in the bookmarks panel of the document viewer.
 */
public class OutlineList {
    private boolean modified = false;// Set when outlines are added to this list.
    private ArrayList outlines = new ArrayList();
    private Outline owner = null;
    private int startNumber = 0;

    OutlineList(Outline parent) {
        this.owner = parent;
    }

    private void addOutline(Outline outline) {
        modified = true;
        outline.init(this, outlines.size());
        outlines.add(outline);
    }

    private void addMerged(SourcedOutline outline) {
        outline.init(this, outlines.size());
        outlines.add(outline);
    }

    public void writeTo(DocumentWriter writer) {
        for (int i = 0; i < outlines.size(); i++) {
            ((Outline) outlines.get(i)).writeTo(writer);
        }
    }

    public void updateObjectEntries(ContentWriter contentWriter) {
        for (int i = 0; i < outlines.size(); i++) {
            ((Outline) outlines.get(i)).updateObjectEntry(contentWriter);
        }
    }

    public void assignObjectNumbers(IntRef currentObjectNumber) {
        this.startNumber = currentObjectNumber.value;

        for (int i = 0; i < outlines.size(); i++) {
            ((Outline) outlines.get(i)).assignObjectNumbers(currentObjectNumber);
        }
    }

    boolean isModified() {
        return modified;
    }

    /**
     * Adds the specified object to the outline item list with the
     * child items of the object to the outline item's child outline list.
     */
    public Outline add(PdfOutline pdfOutline) {
        return this.add(pdfOutline, true);
    }

    /**
     * Adds the specified object to the outline item list with the
     * child items of the object to the outline item's child outline list
     * if <i>includeChildren</i> is true.
     */
    public Outline add(PdfOutline pdfOutline,
                       boolean includeChildren) {
        this.modified = true;

        OutlineItem pdfOutlineItem = pdfOutline.getEntry();
        SourcedOutline sourcedOutline = new SourcedOutline(pdfOutlineItem);

        this.addMerged(sourcedOutline);

        if (includeChildren) {
            if (pdfOutlineItem.getChild() != null) {
                OutlineList childOutlines =
                        sourcedOutline.getChildOutlines();
                childOutlines.add(pdfOutline.getChildOutlines());
            }
        }
        return sourcedOutline;
    }

    /**
     * Adds a new Outline with the specified label to the OutlineList.
     */
    public Outline add(String text) {
        return this.add(text,  null);
    }

    /**
     * Adds a new Outline with the specified label and action to the OutlineList.
     */
    public Outline add(String text,
                       Action action) {
        Outline outline = new Outline(text, action);
        this.addOutline(outline);
        return outline;
    }

    /**
     * Adds the specified outline node with its children to the list of
     * outline nodes.
     */
    public void add(PdfOutlineList pdfOutlineList) {
        this.modified = true;

        int j = 0;
        if (Enums.branchFlag != 0 || j < pdfOutlineList.size()) {
            do {
                this.add(pdfOutlineList.getPdfOutline(j), true);
            } while (++j < pdfOutlineList.size());
        }
    }

    /**
     * Adds the specified outline item with its children (if any) into
     * the outline item list.
     */
    public void add(OutlineItem pdfOutlineItem) {
        SourcedOutline sourcedOutline = new SourcedOutline(pdfOutlineItem);

        this.addMerged(sourcedOutline);

        if (pdfOutlineItem.getChild() != null) {
            OutlineList childOutlines =
                    sourcedOutline.getChildOutlines();
            childOutlines.add(pdfOutlineItem.getChild());
        }

        pdfOutlineItem = pdfOutlineItem.getNext();

        while (pdfOutlineItem != null) {
            SourcedOutline siblingOutline = new SourcedOutline(
                    pdfOutlineItem);

            this.addMerged(siblingOutline);

            if (pdfOutlineItem.getChild() != null) {
                OutlineList childOutlines =
                        siblingOutline.getChildOutlines();

                childOutlines.add(pdfOutlineItem.getChild());

            }

            pdfOutlineItem = pdfOutlineItem.getNext();
        }
    }

    public int getStartNumber() {
        return this.startNumber;
    }

    public int getDescendantCount() {
        int count = 0;

        for (int i = 0; i < outlines.size(); i++) {
            count += ((Outline) outlines.get(i)).getDescendantCount();
        }

        return count;
    }

    /**
     * Gets the number of Outline items in the OutlineList.
     */
    public int getCount() {
        return outlines.size();
    }

    public Iterator getEnumerator() {
        return outlines.iterator();
    }

    /**
     * Gets the outline contained in the OutlineList at
     * the specified index.
     */
    public Outline getOutline(int index) {
        return (Outline) outlines.get(index);
    }

    /**
     * Gets the number of Outline items in the OutlineList.
     */
    public int size() {
        return outlines.size();
    }


}
