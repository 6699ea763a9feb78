package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

import java.util.ArrayList;

/**
 * The sections of a document's pages, ordered by the index of their first
 * page. They give the page labels (/PageLabels) and the section of each page.
 */
public class SectionList {

    private static final byte[] pageLabelsKey = {'P', 'a', 'g', 'e', 'L', 'a', 'b', 'e', 'l', 's'};
    private static final byte[] numsKey = {'N', 'u', 'm', 's'};

    private final ArrayList sections = new ArrayList();

    public SectionList(Document document) {
    }

    /**
     * Puts a section in the list at the place of its first page, replacing a
     * section that starts on the same page.
     * @param index The index of the section's entry (the list keeps them in page order).
     * @param section The section.
     */
    public void setSection(int index, Section section) {
        // The index argument is not used. The place comes from the first page index alone, which
        // keeps the list in ascending page order for getSection and for the /Nums array.
        int i = 0;
        while (i < sections.size() && ((Section) sections.get(i)).getPageIndex() < section.getPageIndex()) {
            i++;
        }
        // Two sections never share a first page: a new section starting on the same page replaces
        // the old one.
        if (i < sections.size() && ((Section) sections.get(i)).getPageIndex() == section.getPageIndex()) {
            sections.set(i, section);
        } else {
            sections.add(i, section);
        }
    }

    /** @return The section that starts last, or null. */
    public Section getLastSection() {
        return sections.isEmpty() ? null : (Section) sections.get(sections.size() - 1);
    }

    /** @return The section that the page of the zero-based index belongs to, or null. */
    public Section getSection(int pageIndex) {
        Section result = null;
        // Keeps the last section starting at or before the page. The result is null when the page
        // comes before the first section.
        for (int i = 0; i < sections.size(); i++) {
            Section section = (Section) sections.get(i);
            if (section.getPageIndex() > pageIndex) {
                break;
            }
            result = section;
        }
        return result;
    }

    public int size() {
        return sections.size();
    }

    /** Writes the /PageLabels entry of the catalog when there are sections. */
    public void draw(DocumentWriter writer) {
        // When the list is empty nothing is written, so the catalog gets no /PageLabels entry.
        if (sections.isEmpty()) {
            return;
        }
        writer.writeName(pageLabelsKey);
        writer.writeDictionaryOpen();
        writer.writeName(numsKey);
        writer.writeArrayOpen();
        for (int i = 0; i < sections.size(); i++) {
            ((Section) sections.get(i)).writeTo(writer);
        }
        writer.writeArrayClose();
        writer.writeDictionaryClose();
    }
}
