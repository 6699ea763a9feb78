/*
 * Adds a Bookmark and a Note to the second of two A4 portrait pages, draws the document and reads
 * it back with PDFBox. The bookmark must be the first item of the document outline, titled as
 * given, with an XYZ destination on the second page. The note must be that page's first
 * annotation, of subtype Text, with the note's text as its contents.
 */
package com.dravomex.dynamicpdf.pageelements;

import static org.junit.Assert.assertEquals;

import com.dravomex.dynamicpdf.Document;
import com.dravomex.dynamicpdf.Page;
import com.dravomex.dynamicpdf.PageDimensions;
import com.dravomex.dynamicpdf.PageOrientation;
import com.dravomex.dynamicpdf.PageSize;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageXYZDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.Test;

/**
 * Writes a bookmark and a note through Document.draw and reads the outline tree and the
 * annotation back with PDFBox.
 */
public class NavigationTest {

    @Test
    public void bookmarksBuildTheOutlineTreeAndNotesBecomeAnnotations() throws Exception {
        Document document = new Document();
        // The empty first page means a destination that named page 0 would fail, so the bookmark
        // must point at the page it was added to.
        document.getPages().add(new Page(new PageDimensions(PageSize.A4, PageOrientation.PORTRAIT)));
        Page second = new Page(new PageDimensions(PageSize.A4, PageOrientation.PORTRAIT));
        second.getElements().add(new Bookmark("Chapter", 0, 100));
        second.getElements().add(new Note("A remark", 0, 200, 100, 50));
        document.getPages().add(second);

        try (PDDocument pdf = Loader.loadPDF(document.draw())) {
            PDOutlineItem chapter = pdf.getDocumentCatalog().getDocumentOutline().getFirstChild();
            assertEquals("Chapter", chapter.getTitle());
            // The cast fails the test if the destination is of any other kind than XYZ.
            PDPageXYZDestination destination = (PDPageXYZDestination) chapter.getDestination();
            // The destination's page must be the same page dictionary as the document's page at
            // index 1.
            assertEquals(pdf.getPage(1).getCOSObject(), destination.getPage().getCOSObject());
            PDAnnotation note = pdf.getPage(1).getAnnotations().get(0);
            // "Text" is the PDF subtype for a note annotation.
            assertEquals("Text", note.getSubtype());
            assertEquals("A remark", note.getContents());
        }
    }
}
