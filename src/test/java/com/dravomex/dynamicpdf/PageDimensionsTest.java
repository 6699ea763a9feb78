package com.dravomex.dynamicpdf;

import static org.junit.Assert.assertEquals;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;

/**
 * The margins of a page become its crop box, turned from the library's
 * top-left coordinates into PDF coordinates, so that the top of the page stays
 * visible.
 */
public class PageDimensionsTest {

    @Test
    public void marginsGiveTheCropBoxInPdfCoordinates() throws Exception {
        PageDimensions dimensions = new PageDimensions(PageSize.A4, PageOrientation.LANDSCAPE);
        dimensions.setMargins(0, 10, 20, 50);
        Document document = new Document();
        document.getPages().add(new Page(dimensions));

        try (PDDocument pdf = Loader.loadPDF(document.draw())) {
            PDRectangle media = pdf.getPage(0).getMediaBox();
            PDRectangle crop = pdf.getPage(0).getCropBox();
            // Landscape swaps the A4 sides, so the media box is 842 by 595 points.
            assertEquals(842f, media.getWidth(), 0.01f);
            assertEquals(595f, media.getHeight(), 0.01f);
            // With margins left 0, top 10, right 20 and bottom 50, the lower y is the bottom
            // margin (50), the upper x is 842 - 20 = 822 and the upper y is 595 - 10 = 585.
            assertEquals(0f, crop.getLowerLeftX(), 0.01f);
            assertEquals(50f, crop.getLowerLeftY(), 0.01f);
            assertEquals(822f, crop.getUpperRightX(), 0.01f);
            assertEquals(585f, crop.getUpperRightY(), 0.01f);
        }
    }
}
