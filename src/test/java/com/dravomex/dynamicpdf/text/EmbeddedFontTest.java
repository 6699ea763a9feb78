/*
 * Loads font files with OpenTypeFont, draws text in them on a one-page document, and checks with
 * PDFBox that the text extracts again and that the font is embedded as a subset with the expected
 * widths, glyphs and descriptor entries. load skips a test through Assume when its file is not
 * installed, so only tests that never call load run everywhere. Other tests drive the parts
 * directly: CFF dict operand decoding, a cmap subtable patched in memory, ContentBuffer output, a
 * built-in CJK font and the rejection of a file that is no font.
 */
package com.dravomex.dynamicpdf.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dravomex.dynamicpdf.Document;
import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.Page;
import com.dravomex.dynamicpdf.pageelements.Label;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.apache.fontbox.ttf.GlyphData;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.font.PDCIDFontType0;
import org.apache.pdfbox.pdmodel.font.PDCIDFontType2;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Assume;
import org.junit.Test;

/**
 * Draws text in fonts loaded from files (DejaVu Sans from fonts-dejavu-core, Nimbus Sans from
 * fonts-urw-base35) and reads the document back with PDFBox.
 */
public class EmbeddedFontTest {
    private static final String TRUE_TYPE = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
    private static final String CFF = "/usr/share/fonts/opentype/urw-base35/NimbusSans-Regular.otf";

    private static OpenTypeFont load(String path) throws Exception {
        // Assume marks the test as skipped rather than failed when the file is missing.
        Assume.assumeTrue(path + " is installed", new File(path).exists());
        return new OpenTypeFont(path);
    }

    private static byte[] draw(OpenTypeFont font, String text) {
        Document document = new Document();
        Page page = new Page(400, 200, 0);
        // One label in the given font at size 20 is the page's only element.
        page.getElements().add(new Label(text, 10, 80, 380, 100, font, 20));
        document.getPages().add(page);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        document.draw(bos);
        return bos.toByteArray();
    }

    // the line of the label, which comes before the evaluation marks that an unlicensed document adds
    private static String text(PDDocument pdf) throws Exception {
        // \R matches any line break, so the first line is taken whatever line ending the stripper
        // writes.
        return new PDFTextStripper().getText(pdf).trim().split("\\R")[0].trim();
    }

    private static PDType0Font firstFont(PDDocument pdf) throws Exception {
        PDResources resources = pdf.getPage(0).getResources();
        // The first font name in the page's resources is taken, and the cast expects a composite
        // Type 0 font.
        COSName name = resources.getFontNames().iterator().next();
        return (PDType0Font) resources.getFont(name);
    }

    @Test
    public void trueTypeTextIsEmbeddedAsSubsetAndReadsBack() throws Exception {
        OpenTypeFont font = load(TRUE_TYPE);
        try (PDDocument pdf = Loader.loadPDF(draw(font, "Hello W\u00f6rld"))) {
            assertEquals("Hello W\u00f6rld", text(pdf));
            PDType0Font type0 = firstFont(pdf);
            // A subset font's name carries six capital letters and a plus sign before the base
            // name.
            assertTrue(type0.getName(), type0.getName().matches("[A-Z]{6}\\+DejaVuSans"));
            PDCIDFontType2 cidFont = (PDCIDFontType2) type0.getDescendantFont();
            assertTrue(cidFont.isEmbedded());
            // The glyph index of H comes from the font's own character-to-glyph map, indexed by
            // the character.
            int h = font.getFontData().getLocaTable().getUnicodeToGlyphIndexs()['H'];
            assertEquals(font.getGlyphWidth('H'), type0.getWidth(h), 0.01);
            // Widths are in thousandths of an em: 1540 units of a 2048-unit em give 1540 × 1000 /
            // 2048 ≈ 751.95, rounded to 752, and the width written to the PDF for the same glyph
            // must match.
            assertEquals(Math.round(1540 * 1000f / 2048), font.getGlyphWidth('H'));
        }
    }

    @Test
    public void cffTextIsEmbeddedAsSubsetAndReadsBack() throws Exception {
        OpenTypeFont font = load(CFF);
        try (PDDocument pdf = Loader.loadPDF(draw(font, "Hello CFF"))) {
            assertEquals("Hello CFF", text(pdf));
            PDCIDFontType0 cidFont = (PDCIDFontType0) firstFont(pdf).getDescendantFont();
            // A CFF font program is embedded as FontFile3.
            assertNotNull(cidFont.getFontDescriptor().getFontFile3());
            // .notdef and the glyphs of H e l o space C F
            assertEquals(8, cidFont.getCFFFont().getNumCharStrings());
        }
    }

    @Test
    public void cffFontThatIsNotEmbeddedReferencesNoCidSet() throws Exception {
        OpenTypeFont font = load(CFF);
        // With embedding refused, the descriptor gets no font program, yet the text must still
        // extract.
        font.getFontData().setEmbeddable(false);
        try (PDDocument pdf = Loader.loadPDF(draw(font, "Hello CFF"))) {
            assertEquals("Hello CFF", text(pdf));
            PDCIDFontType0 cidFont = (PDCIDFontType0) firstFont(pdf).getDescendantFont();
            assertNull(cidFont.getFontDescriptor().getFontFile3());
            // the CID set is written only with the font program; a reference would point past the font's objects
            assertNull(cidFont.getFontDescriptor().getCOSObject().getItem(COSName.CID_SET));
        }
    }

    @Test
    public void cffDictShortIntOperandIsSigned() {
        // FontBBox -1280 -300 1000 200: the first operand in the 3-byte form 28 b1 b2, the others in the short forms
        byte[] dict = {28, (byte) 0xFB, 0x00, (byte) 0xFB, (byte) 0xC0, (byte) 0xFA, 0x7C, (byte) 0xF7, 0x5C, 5};
        CffDictEntry entry = new CffDictEntry();
        // The IntRef holds the read position, starting at the dict's first byte; the call fills
        // the entry with the operands it reads and the operator that ends them.
        CffFont2.decodeCharString(new com.dravomex.dynamicpdf.IntRef(0), dict, entry);
        assertEquals(5, entry.getOperator());
        assertEquals(-1280, entry.getOperands()[0]);
        assertEquals(-300, entry.getOperands()[1]);
        assertEquals(1000, entry.getOperands()[2]);
        assertEquals(200, entry.getOperands()[3]);
    }

    @Test
    public void cmapSegmentWithGlyphArrayAddsItsDelta() throws Exception {
        // DejaVu Sans with the first glyph-array segment of its Windows Unicode cmap given a delta of 1
        // and that segment's glyph ids lowered by 1, so each character still maps to the same glyph
        OpenTypeFont original = load(TRUE_TYPE);
        // The file is wrapped in a big-endian buffer, the byte order of the font format, so it can
        // be read and patched in place.
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(new File(TRUE_TYPE).toPath()));
        int cmap = 0, sub = 0;
        // Table records follow the 12-byte header at 16 bytes each, and a record's offset field
        // lies 8 bytes in.
        for (int t = 12; cmap == 0; t += 16)
            if (b.getInt(t) == 0x636d6170) // 'cmap'
                cmap = b.getInt(t + 8);
        // The cmap's encoding records start 4 bytes in, 8 bytes each: platform, encoding, and a
        // subtable offset counted from the cmap's start.
        for (int r = cmap + 4; sub == 0; r += 8)
            if (b.getShort(r) == 3 && b.getShort(r + 2) == 1)
                sub = cmap + b.getInt(r + 4);
        // The subtable keeps the segment count times two at offset 6. The end codes start at 14,
        // then come a 2-byte pad, the start codes, the deltas and the range offsets, each array
        // segX2 bytes long.
        int segX2 = b.getShort(sub + 6), deltas = sub + 16 + 2 * segX2, rangeOffsets = deltas + segX2;
        int s = 0;
        // getChar reads unsigned 16-bit values; s steps in bytes to the first segment with a
        // nonzero range offset, one whose glyphs are looked up in an array.
        while (b.getChar(rangeOffsets + s) == 0)
            s += 2;
        b.putShort(deltas + s, (short) 1);
        // A range offset counts from its own position, so this is the address of the glyph id for
        // the segment's start code.
        int glyphs = rangeOffsets + s + b.getChar(rangeOffsets + s);
        // Each code from the start code to the end code has one 2-byte glyph id. Zero ids, which
        // mean no glyph, are left alone; every other id is lowered so that adding the delta of 1
        // restores it, for example 35 + 1 = 36.
        for (int c = b.getChar(sub + 16 + segX2 + s); c <= b.getChar(sub + 14 + s); c++, glyphs += 2)
            if (b.getShort(glyphs) != 0)
                b.putShort(glyphs, (short) (b.getShort(glyphs) - 1));
        File patched = File.createTempFile("delta", ".ttf");
        patched.deleteOnExit();
        Files.write(patched.toPath(), b.array());
        // The maps are equal only if the reader adds the delta to ids taken from the glyph array.
        assertArrayEquals(original.getFontData().getLocaTable().getUnicodeToGlyphIndexs(),
                new OpenTypeFont(patched.getPath()).getFontData().getLocaTable().getUnicodeToGlyphIndexs());
    }

    @Test
    public void contentBufferWritesOnlyWhatWasFilled() {
        ContentBuffer buffer = new ContentBuffer(new boolean[1]);
        buffer.writeBytes(CffFont2.getEmptyBytes());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        buffer.writeTo(out);
        assertArrayEquals(CffFont2.getEmptyBytes(), out.toByteArray());
    }

    // glyphs of the embedded subset that have outlines
    private static int outlinedGlyphs(PDCIDFontType2 cidFont) throws Exception {
        int count = 0;
        // Null data and glyphs with no points are not counted, so the result is the number of
        // glyphs that carry outlines.
        for (int gid = 0; gid < cidFont.getTrueTypeFont().getNumberOfGlyphs(); gid++) {
            GlyphData glyph = cidFont.getTrueTypeFont().getGlyph().getGlyph(gid);
            if (glyph != null && glyph.getDescription().getPointCount() > 0)
                count++;
        }
        return count;
    }

    @Test
    public void subsetKeepsUsedGlyphsOnceWithComponentsAndDropsMissingCharacters() throws Exception {
        OpenTypeFont font = load(TRUE_TYPE);
        // 'a' twice, the composite e acute, and a character DejaVu Sans lacks
        assertEquals(0, font.getGlyphWidth('\u65e5'));
        try (PDDocument pdf = Loader.loadPDF(draw(font, "a\u00e9a\u65e5"))) {
            // The missing character is dropped from the text, while 'a' reads back twice although
            // the subset holds its glyph once.
            assertEquals("a\u00e9a", text(pdf));
            PDCIDFontType2 cidFont = (PDCIDFontType2) firstFont(pdf).getDescendantFont();
            // The original font's glyph index also finds the composite in the subset, so the
            // subset keeps the original glyph ids.
            int eAcute = font.getFontData().getLocaTable().getUnicodeToGlyphIndexs()['\u00e9'];
            GlyphData composite = cidFont.getTrueTypeFont().getGlyph().getGlyph(eAcute);
            assertTrue(composite.getDescription().isComposite());
            // A positive point count shows that the composite's components resolve within the
            // subset.
            assertTrue(composite.getDescription().getPointCount() > 0);
            // .notdef, a, the composite and its two components
            assertEquals(5, outlinedGlyphs(cidFont));
        }
    }

    @Test
    public void cjkFontDrawsJapaneseText() throws Exception {
        Document document = new Document();
        Page page = new Page(400, 200, 0);
        // The built-in font used here needs no file, so this test is never skipped.
        page.getElements().add(new Label("\u65e5\u672c\u8a9e\u306e\u6587", 10, 80, 380, 100, com.dravomex.dynamicpdf.Font.getHeiseiKakuGothicW5(), 20));
        document.getPages().add(page);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        document.draw(bos);
        try (PDDocument pdf = Loader.loadPDF(bos.toByteArray())) {
            assertEquals("\u65e5\u672c\u8a9e\u306e\u6587", text(pdf));
        }
    }

    @Test
    public void aFileThatIsNotAFontIsRejected() throws Exception {
        File notAFont = File.createTempFile("not-a-font", ".ttf");
        notAFont.deleteOnExit();
        // Plain ASCII text in a file ending in .ttf, so the contents alone must decide.
        Files.write(notAFont.toPath(), "This is plain text and no font at all.".getBytes("US-ASCII"));
        try {
            // The constructor must throw GeneratorException; if it returns, fail ends the test.
            new OpenTypeFont(notAFont.getPath());
            fail("a text file was read as a font");
        } catch (GeneratorException expected) {
        }
    }
}
