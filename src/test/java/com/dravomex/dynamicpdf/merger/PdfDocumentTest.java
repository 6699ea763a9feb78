/*
 * Checks that PdfDocument reads PDFs written by PDFBox. The pdf helper builds files with numbered
 * A4 pages, author "Ann", optional compression and optional password protection. Each test parses
 * its own freshly built bytes and checks the page count, author, page size or decoded content
 * text, or expects a MergerException. The last tests cover a page drawn by this library's Document
 * and a file truncated before its end.
 */
package com.dravomex.dynamicpdf.merger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.Test;

import com.dravomex.dynamicpdf.Document;
import com.dravomex.dynamicpdf.Page;
import com.dravomex.dynamicpdf.PageOrientation;
import com.dravomex.dynamicpdf.PageSize;
import com.dravomex.dynamicpdf.pageelements.Label;
import com.dravomex.dynamicpdf.pageelements.Line;

/** Reads PDFs that another writer (PDFBox) made: the parser's rules for cross-references, streams and decryption. */
public class PdfDocumentTest {

    /**
     * Uses a 128-bit key, the size most tests encrypt with.
     */
    private static byte[] pdf(int pages, boolean compressed, String userPassword) throws Exception {
        return pdf(pages, compressed, userPassword, 128);
    }

    /**
     * Builds a file with pages numbered from 1 and author "Ann". When userPassword is null, no
     * protection is added and compressed chooses the save mode. Otherwise a plain copy is loaded,
     * protected and saved again with the same compression choice.
     */
    private static byte[] pdf(int pages, boolean compressed, String userPassword, int keyLength) throws Exception {
        // an encrypted file is made from a saved one, as PDFBox then writes a 32-byte file identifier
        try (PDDocument d = userPassword == null ? new PDDocument() : Loader.loadPDF(pdf(pages, compressed, null))) {
            // A loaded plain copy already holds every page, so this loop adds pages only to a new
            // document.
            for (int i = d.getNumberOfPages(); i < pages; i++) {
                PDPage p = new PDPage(PDRectangle.A4);
                d.addPage(p);
                try (PDPageContentStream cs = new PDPageContentStream(d, p)) {
                    cs.beginText();
                    cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                    cs.newLineAtOffset(72, 700);
                    cs.showText("Page " + (i + 1));
                    cs.endText();
                }
            }
            // The author is set on every pass, and tests read it back after decryption.
            d.getDocumentInformation().setAuthor("Ann");
            if (userPassword != null) {
                // The owner password is "owner", which the decryption test also opens the file
                // with.
                StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", userPassword, new AccessPermission());
                policy.setEncryptionKeyLength(keyLength);
                // With AES turned off, PDFBox picks a non-AES method that fits the key length.
                policy.setPreferAES(false);
                d.protect(policy);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Compressed output is what gives the first test its cross-reference stream and object
            // streams.
            d.save(out, compressed ? CompressParameters.DEFAULT_COMPRESSION : CompressParameters.NO_COMPRESSION);
            return out.toByteArray();
        }
    }

    /**
     * ISO-8859-1 maps each byte to one char, so raw content bytes keep their values for substring
     * checks.
     */
    private static String contents(PdfPage page) {
        return new String(page.getContents(), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void readsCrossReferenceStreamAndObjectStreams() throws Exception {
        PdfDocument doc = new PdfDocument(pdf(3, true, null));
        assertEquals(3, doc.getPages().size());
        assertEquals("Ann", doc.getAuthor());
        // A4 is about 595 points wide, so a tolerance of 1 absorbs the fraction.
        assertEquals(595f, doc.getPage(1).getDimensions().getEdge().getRight(), 1f);
        assertTrue(contents(doc.getPage(3)).contains("(Page 3) Tj"));
    }

    @Test
    public void incrementalUpdateWinsOverTheOlderSection() throws Exception {
        byte[] original = pdf(1, false, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument d = Loader.loadPDF(original)) {
            d.getDocumentInformation().setAuthor("Bob");
            // Marks the information dictionary as changed so saveIncremental writes it into the
            // appended section. The parser must then prefer this newer copy over the older one.
            d.getDocumentInformation().getCOSObject().setNeedToBeUpdated(true);
            d.saveIncremental(out);
        }
        PdfDocument doc = new PdfDocument(out.toByteArray());
        assertEquals("Bob", doc.getAuthor());
        assertEquals(1, doc.getPages().size());
    }

    @Test
    public void decryptsWithUserOrOwnerPasswordAndRefusesAWrongOne() throws Exception {
        // a 128-bit key, and a 40-bit one (revision 3, as every permission is granted) under version 2
        byte[] fortyBits = new String(pdf(2, false, "secret", 40), StandardCharsets.ISO_8859_1)
                .replace("/V 1\n/R 3", "/V 2\n/R 3").getBytes(StandardCharsets.ISO_8859_1);
        // Two files times two passwords gives four openings, and every one must yield the author
        // and page 2's text.
        for (byte[] encrypted : new byte[][] {pdf(2, false, "secret"), fortyBits}) {
            for (String password : new String[] {"secret", "owner"}) {
                PdfDocument doc = new PdfDocument(encrypted, password);
                assertNotNull(doc.getSecurity());
                assertEquals("Ann", doc.getAuthor());
                assertTrue(contents(doc.getPage(2)).contains("(Page 2) Tj"));
            }
        }
        byte[] encrypted = pdf(2, false, "secret");
        try {
            // Opening must fail for a password that is neither the user nor the owner one.
            new PdfDocument(encrypted, "wrong");
            fail("a wrong password opened the document");
        } catch (MergerException expected) {
        }
    }

    @Test
    public void decodesTheStreamFilters() throws Exception {
        String content = "BT /F1 12 Tf 72 700 Td (Filtered text, repeated, repeated, repeated) Tj ET";
        // The same content is stored under each filter in turn, so each decoder must return the
        // exact text.
        for (String filter : new String[] {"ASCIIHexDecode", "ASCII85Decode", "LZWDecode", "RunLengthDecode", "FlateDecode"}) {
            try (PDDocument d = new PDDocument()) {
                PDPage page = new PDPage();
                d.addPage(page);
                page.setContents(new PDStream(d, new ByteArrayInputStream(content.getBytes(StandardCharsets.ISO_8859_1)),
                        COSName.getPDFName(filter)));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                d.save(out, CompressParameters.NO_COMPRESSION);
                // The filter name is the assertion message, so a failure names the decoder.
                // Trimming ignores whitespace around the decoded text.
                assertEquals(filter, content, contents(new PdfDocument(out.toByteArray()).getPage(1)).trim());
            }
        }
    }

    /**
     * The timeout turns a getText that never returns into a test failure.
     */
    @Test(timeout = 20000)
    public void getTextReturnsOnALibraryWrittenPage() throws Exception {
        Document document = new Document();
        Page page = new Page(PageSize.A4, PageOrientation.PORTRAIT, 36);
        page.getElements().add(new Line(0, 0, 200, 0));
        page.getElements().add(new Label("Some text", 0, 0, 200, 20));
        document.getPages().add(page);
        // the text operators are hidden strings: the text stays empty
        assertEquals("", new PdfDocument(document.draw()).getPage(1).getText());
    }

    @Test(expected = MergerException.class)
    public void fileWithoutStartXrefIsRefused() throws Exception {
        byte[] whole = pdf(1, false, null);
        // Keeping only the first half drops the end of the file, where startxref sits, so parsing
        // must be refused.
        byte[] cut = new byte[whole.length / 2];
        System.arraycopy(whole, 0, cut, 0, cut.length);
        new PdfDocument(cut);
    }
}
