/*
 * Builds documents from labels, lines, rectangles and a PNG image, writes them with Document.draw
 * and reopens the bytes with PDFBox. The first two tests check the page count, media box,
 * extracted text, font resources, the image XObject and its soft mask, and the keys of the page
 * dictionary. Shared helpers make an A4 landscape page, a PNG whose left half is translucent, and
 * the text of one page. Further tests check how a Label breaks its text to its width and height,
 * and how Helvetica measures and encodes characters that its standard metrics lack.
 */
package com.dravomex.dynamicpdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dravomex.dynamicpdf.pageelements.Image;
import com.dravomex.dynamicpdf.pageelements.Label;
import com.dravomex.dynamicpdf.pageelements.Line;
import com.dravomex.dynamicpdf.pageelements.Rectangle;
import com.dravomex.dynamicpdf.text.TextLineList;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

/**
 * Writes documents through Document.draw and reads them back with PDFBox.
 */
public class DocumentWriterTest {

    /**
     * A4 landscape, so the media box is expected to be 842 by 595 points.
     */
    private static Page newPage() {
        return new Page(new PageDimensions(PageSize.A4, PageOrientation.LANDSCAPE));
    }

    private static byte[] png(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The left half has alpha 0x80 and the right half is opaque, all in the colour
                // 0x2060C0, so the PNG carries a real alpha channel that must become a soft mask.
                image.setRGB(x, y, (x < width / 2 ? 0x80 : 0xFF) << 24 | 0x2060C0);
            }
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bos);
        return bos.toByteArray();
    }

    /**
     * PDFTextStripper pages are 1-based, so page 1 is the first page.
     */
    private static String text(PDDocument pdf, int page) throws Exception {
        PDFTextStripper stripper = new PDFTextStripper();
        stripper.setStartPage(page);
        stripper.setEndPage(page);
        return stripper.getText(pdf);
    }

    @Test
    public void drawsPagesWithLabelsShapesAndImage() throws Exception {
        Document document = new Document();
        Page first = newPage();
        first.getElements().add(new Label("Plain Helvetica", 0, 0, 400, 20, Font.getHelvetica(), 14));
        first.getElements().add(new Label("Oblique text", 0, 30, 400, 20, Font.getHelveticaOblique(), 12,
                new RgbColor(200, 0, 0)));
        first.getElements().add(new Label("Bold heading", 0, 60, 400, 20, Font.getHelveticaBold(), 16));
        first.getElements().add(new Line(0, 100, 300, 100, new RgbColor(0, 0, 255)));
        first.getElements().add(new Rectangle(0, 110, 100, 40, RgbColor.getWhite(), new RgbColor(0, 128, 0)));
        first.getElements().add(new Image(png(40, 20), 200, 110, 1f));
        document.getPages().add(first);
        Page second = newPage();
        second.getElements().add(new Label("Second page", 0, 0, 400, 20, Font.getHelvetica(), 12));
        document.getPages().add(second);

        try (PDDocument pdf = Loader.loadPDF(document.draw())) {
            assertEquals(2, pdf.getNumberOfPages());
            PDPage page = pdf.getPage(0);
            // A4 is 595 by 842 points; landscape swaps them, making the width 842.
            assertEquals(842f, page.getMediaBox().getWidth(), 0.01f);
            assertEquals(595f, page.getMediaBox().getHeight(), 0.01f);

            String firstText = text(pdf, 1);
            assertTrue(firstText, firstText.contains("Plain Helvetica"));
            assertTrue(firstText, firstText.contains("Oblique text"));
            assertTrue(firstText, firstText.contains("Bold heading"));
            assertTrue(text(pdf, 2).contains("Second page"));

            // Only the first page's resources are inspected, since all three Helvetica faces are
            // used there.
            PDResources resources = page.getResources();
            Set<String> fonts = new HashSet<>();
            for (COSName name : resources.getFontNames()) {
                PDFont font = resources.getFont(name);
                fonts.add(font.getName());
            }
            assertTrue(fonts.toString(), fonts.contains("Helvetica"));
            assertTrue(fonts.toString(), fonts.contains("Helvetica-Oblique"));
            assertTrue(fonts.toString(), fonts.contains("Helvetica-Bold"));

            // The last image XObject found is kept; the page was given one Image.
            PDImageXObject image = null;
            for (COSName name : resources.getXObjectNames()) {
                PDXObject x = resources.getXObject(name);
                if (x instanceof PDImageXObject) {
                    image = (PDImageXObject) x;
                }
            }
            assertNotNull("the page holds an image", image);
            assertEquals(40, image.getWidth());
            assertEquals(20, image.getHeight());
            // The PNG's alpha must be carried as a soft mask, not dropped.
            assertNotNull("the alpha channel is a soft mask", image.getSoftMask());
            BufferedImage decoded = image.getImage();
            // Pixel (30, 10) lies in the opaque right half (x from 20 on), so its colour must come
            // back unchanged; only the low 24 bits are compared, leaving out alpha.
            assertEquals(0x2060C0, decoded.getRGB(30, 10) & 0xFFFFFF);
        }
    }

    @Test
    public void pageDictionaryCarriesItsKeywords() throws Exception {
        Document document = new Document();
        Page page = newPage();
        page.getElements().add(new Label("x", 0, 0, 100, 20, Font.getHelvetica(), 12));
        document.getPages().add(page);
        try (PDDocument pdf = Loader.loadPDF(document.draw())) {
            COSDictionary dict = pdf.getPage(0).getCOSObject();
            // Type, Parent, MediaBox, Contents and Resources must all be present in the page
            // dictionary.
            assertEquals(COSName.PAGE, dict.getCOSName(COSName.TYPE));
            assertNotNull(dict.getDictionaryObject(COSName.PARENT));
            assertNotNull(dict.getDictionaryObject(COSName.MEDIA_BOX));
            assertNotNull(dict.getDictionaryObject(COSName.CONTENTS));
            assertNotNull(dict.getDictionaryObject(COSName.RESOURCES));
        }
    }

    @Test
    public void longLabelBreaksIntoLinesOfItsWidth() throws Exception {
        String text = "The quick brown fox jumps over the lazy dog and keeps running across the field";
        Label label = new Label(text, 0, 0, 120, 200, Font.getHelvetica(), 12);
        TextLineList lines = label.getTextLines();
        // At 12 points in a 120-point-wide box the sentence needs more than three lines.
        assertTrue(lines.getLineCount() > 3);
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < lines.getLineCount(); i++) {
            assertTrue(lines.getLine(i), lines.getLineWidth(i) <= 120f);
            // Lines break at spaces and drop the space at each break, so joining the lines with
            // single spaces must give back the input text.
            assertFalse(lines.getLine(i).startsWith(" ") || lines.getLine(i).endsWith(" "));
            joined.append(i == 0 ? "" : " ").append(lines.getLine(i));
        }
        assertEquals(text, joined.toString());

        // only the lines that fit in the height are shown
        Label shortLabel = new Label(text, 0, 0, 120, 30, Font.getHelvetica(), 12);
        // A height of 30 at size 12 keeps only the first two lines.
        assertEquals(2, shortLabel.getTextLines().size());

        Document document = new Document();
        Page page = newPage();
        page.getElements().add(label);
        document.getPages().add(page);
        try (PDDocument pdf = Loader.loadPDF(document.draw())) {
            // Whitespace is collapsed because the extracted text has line breaks where the label
            // wrapped.
            String written = text(pdf, 1).replaceAll("\\s+", " ").trim();
            assertEquals(text, written);
        }
    }

    @Test
    public void emptyLabelAndMissingGlyphs() throws Exception {
        Font helvetica = Font.getHelvetica();
        // glyph widths come from the standard font metrics
        assertEquals(667, helvetica.getGlyphWidth('A'));
        assertEquals(556, helvetica.getGlyphWidth('\u20AC'));
        // The check mark U+2713 has no width in Helvetica's metrics and measures 0, while the euro
        // sign measures 556.
        assertEquals(0, helvetica.getGlyphWidth('\u2713'));
        assertEquals(600, Font.getCourier().getGlyphWidth('i'));

        Document document = new Document();
        Page page = newPage();
        page.getElements().add(new Label("", 0, 0, 100, 20, helvetica, 12));
        page.getElements().add(new Label("A\u2713B \u20AC5", 0, 40, 200, 20, helvetica, 12));
        document.getPages().add(page);
        try (PDDocument pdf = Loader.loadPDF(document.draw())) {
            // The check mark is left out of the drawn text while the euro survives; the empty
            // label contributes nothing.
            assertEquals("AB \u20AC5", text(pdf, 1).trim());
        }
        // The euro maps to byte 0x80 and the unmapped check mark is skipped, so four characters
        // encode to three bytes.
        byte[] encoded = helvetica.getEncoder().encode(null, "A\u2713B\u20AC".toCharArray(), 0, 4, false);
        assertArrayEquals(new byte[]{'A', 'B', (byte) 0x80}, encoded);
    }
}
