/*
 * Writes linearized documents and checks both their raw bytes and what PDFBox reads from them. A
 * regex helper reads /L, /N, /T, /O, /E and /H from the first object's dictionary. A bit reader
 * decodes the page offset hint table from the stream at /H, and the external qpdf tool checks a
 * document with an outline. The three-page helper gives page 1 its own font and the later pages a
 * shared one, so their counts of shared objects in the hint table differ.
 */
package com.dravomex.dynamicpdf.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravomex.dynamicpdf.Document;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.Page;
import com.dravomex.dynamicpdf.PageSize;
import com.dravomex.dynamicpdf.PdfFormat;
import com.dravomex.dynamicpdf.pageelements.Label;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSObjectKey;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

/**
 * Writes documents with the linearized format through Document.draw and reads them back with
 * PDFBox.
 */
public class LinearizedDocumentTest {

    // Page 1 alone uses Helvetica; the later pages share Courier.
    private static byte[] draw(int pages) {
        Document document = new Document();
        document.setPdfFormat(PdfFormat.LINEARIZED);
        for (int i = 0; i < pages; i++) {
            Page page = new Page(PageSize.A4);
            page.getElements().add(new Label("Page " + (i + 1), 0, 0, 200, 20,
                    i == 0 ? Font.getHelvetica() : Font.getCourier(), 12));
            document.getPages().add(page);
        }
        return document.draw();
    }

    /**
     * Finds the first integer after /key, skipping an optional '[', so /H [ offset length ] yields
     * the offset; if the key is absent, the assertion fails the test.
     */
    private static int value(String dictionary, String key) {
        Matcher m = Pattern.compile("/" + key + "\\s*\\[?\\s*(\\d+)").matcher(dictionary);
        assertTrue(key + " in " + dictionary, m.find());
        return Integer.parseInt(m.group(1));
    }

    private static long offset(PDDocument pdf, int pageIndex) {
        // The cross-reference table maps each object key to its byte offset, so this is where the
        // page object begins in the file.
        return pdf.getDocument().getXrefTable().get(pdf.getPage(pageIndex).getCOSObject().getKey());
    }

    @Test
    public void linearizedDocumentOpensWithItsLinearizationDictionaryFirst() throws Exception {
        byte[] bytes = draw(3);
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        // Everything before the first endobj is the file's first object, which must be the
        // linearization dictionary.
        String first = text.substring(0, text.indexOf("endobj"));
        assertTrue(first, first.contains(" 0 obj") && first.contains("/Linearized 1"));
        // /L is the total file length, so it must equal the number of bytes drawn.
        assertEquals(bytes.length, value(first, "L"));
        assertEquals(3, value(first, "N"));
        // the main cross-reference section begins at /T, after "xref\n0 <size>"
        int t = value(first, "T");
        // Searches back from /T for the header; the text from there to t inclusive must be exactly
        // "xref", a newline, "0 ", a count and a newline, so /T is the offset of the newline that
        // ends that header line.
        int x = text.lastIndexOf("xref\n0 ", t);
        assertTrue(text.substring(x, t + 1).matches("xref\n0 \\d+\n"));
        try (PDDocument pdf = Loader.loadPDF(bytes)) {
            assertEquals(3, pdf.getNumberOfPages());
            PDFTextStripper stripper = new PDFTextStripper();
            stripper.setStartPage(3);
            stripper.setEndPage(3);
            assertEquals("Page 3", stripper.getText(pdf).trim());
            // /O is the first page's object, which ends before /E
            assertEquals(value(first, "O"), pdf.getPage(0).getCOSObject().getKey().getNumber());
            // Page 1's object must lie in the first-page section, which ends at /E, and page 2's
            // object at or after /E.
            assertTrue(offset(pdf, 0) < value(first, "E") && offset(pdf, 1) >= value(first, "E"));
        }
    }

    @Test
    public void pageOffsetHintsGiveEachPagesLengthAndSharedObjects() throws Exception {
        byte[] bytes = draw(3);
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        String first = text.substring(0, text.indexOf("endobj"));
        // /H holds two numbers: the hint stream's offset and its length.
        Matcher h = Pattern.compile("/H\\s*\\[\\s*(\\d+)\\s+(\\d+)\\s*\\]").matcher(first);
        assertTrue(first, h.find());
        int hintOffset = Integer.parseInt(h.group(1));
        int hintLength = Integer.parseInt(h.group(2));
        try (PDDocument pdf = Loader.loadPDF(bytes)) {
            byte[] hints = null;
            for (Map.Entry<COSObjectKey, Long> e : pdf.getDocument().getXrefTable().entrySet()) {
                // The hint stream is found by matching an xref offset to the /H offset.
                if (e.getValue() == hintOffset) {
                    COSStream stream = (COSStream) pdf.getDocument().getObjectFromPool(e.getKey()).getObject();
                    // createRawInputStream applies no filter, so the bit reader sees the bytes as
                    // they are stored.
                    try (InputStream in = stream.createRawInputStream()) {
                        hints = in.readAllBytes();
                    }
                }
            }
            assertTrue("a hint stream at /H", hints != null);
            Bits bits = new Bits(hints);
            int leastObjects = bits.read(32);
            // offsets in hint tables leave out the hint stream, which lies before the first page
            assertEquals(offset(pdf, 0), bits.read(32) + hintLength);
            int objectBits = bits.read(16);
            int leastLength = bits.read(32);
            int lengthBits = bits.read(16);
            // Skips the four header fields for content stream offsets and lengths, 96 bits, whose
            // value is thrown away.
            bits.read(32 + 16 + 32 + 16);
            int sharedCountBits = bits.read(16);
            // Skips the three 16-bit fields for shared object identifiers and the fraction
            // numerator and denominator.
            bits.read(16 * 3);
            int[] objects = new int[3];
            for (int i = 0; i < 3; i++) {
                // Each page's entry is its object count minus the least count, packed in
                // objectBits bits, one entry per page.
                objects[i] = leastObjects + bits.read(objectBits);
            }
            // Each list of per-page entries starts on a byte boundary, so leftover bits are
            // skipped first.
            bits.align();
            int[] lengths = new int[3];
            for (int i = 0; i < 3; i++) {
                lengths[i] = leastLength + bits.read(lengthBits);
            }
            // a page's part runs from its page object to the next page's
            assertEquals(offset(pdf, 2) - offset(pdf, 1), lengths[1]);
            bits.align();
            int[] shared = new int[3];
            for (int i = 0; i < 3; i++) {
                // Shared object counts are packed in sharedCountBits bits, one per page, with no
                // least value added.
                shared[i] = bits.read(sharedCountBits);
            }
            // page 1's objects are its own; the later pages refer to the font that they share
            assertEquals(0, shared[0]);
            assertTrue(shared[1] >= 1 && shared[2] >= 1);
            assertTrue(objects[0] >= 2 && objects[1] >= 2);
        }
    }

    @Test
    public void documentWithAnOutlinePassesQpdfsLinearizationCheck() throws Exception {
        Document document = new Document();
        document.setPdfFormat(PdfFormat.LINEARIZED);
        document.getPages().add(new Page(PageSize.A4));
        document.getPages().add(new Page(PageSize.A4));
        document.getOutlines().add("Chapter").getChildOutlines().add("Section");
        File file = File.createTempFile("linearized", ".pdf");
        try {
            Files.write(file.toPath(), document.draw());
            // qpdf must be on the path; start throws an IOException if the program cannot be
            // found.
            Process qpdf = new ProcessBuilder("qpdf", "--check-linearization", file.getPath())
                    .redirectErrorStream(true).start();
            String output = new String(qpdf.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(output, 0, qpdf.waitFor());
            assertEquals(file.getPath() + ": no linearization errors", output.trim());
        } finally {
            // The temporary file is removed even when an assertion fails.
            file.delete();
        }
    }

    /**
     * Reads unsigned bit fields from a byte array, the most significant bit first, keeping a
     * running bit position across calls.
     */
    private static final class Bits {
        private final byte[] data;
        private int bit = 0;

        Bits(byte[] data) {
            this.data = data;
        }

        int read(int count) {
            int value = 0;
            for (int i = 0; i < count; i++, bit++) {
                // bit >> 3 picks the byte and 7 - (bit & 7) the bit counted from its top; for
                // example, bit 10 is byte 1 shifted right by 5.
                value = (value << 1) | ((data[bit >> 3] >> (7 - (bit & 7))) & 1);
            }
            return value;
        }

        void align() {
            // Rounds the position up to the next multiple of 8: 13 becomes 16, and 16 stays 16.
            bit = (bit + 7) & ~7;
        }
    }
}
