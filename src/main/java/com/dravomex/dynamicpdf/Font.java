/*
 * Supplies the shared base of every font: subclasses give metrics in 1/1000 em, an encoder and a
 * line breaker, and the base scales those metrics by size/1000 to give point values for layout.
 * The static getters create each standard font on first request and hand back that one cached
 * instance after that; a shared class lock keeps concurrent callers from building two copies. Line
 * breaking goes to the subclass's LineBreaker, which is passed this font and the size. The
 * byte-array constants are ASCII PDF name keys for font dictionaries, reachable through two sets
 * of getters that return the same arrays.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.text.CoreLatinFont;
import com.dravomex.dynamicpdf.text.Encoder;
import com.dravomex.dynamicpdf.text.LineBreaker;
import com.dravomex.dynamicpdf.text.SimpleType1Font;
import com.dravomex.dynamicpdf.text.TextLineList;
import com.dravomex.dynamicpdf.text.UnicodeCidFont;

import java.nio.charset.StandardCharsets;

/**
 * A font: its metrics in 1/1000 em, its encoder and line breaker, and the PDF objects that describe it.
 * The 14 standard fonts are had through the static getters.
 */
public abstract class Font extends Resource {
    /**
     * Each key is built once as the ASCII bytes of a PDF name, and the arrays are shared by
     * reference, so writing into one would change that name wherever it is written.
     */
    public static final byte[] text_Type0 = key("Type0");
    public static final byte[] text_Type1 = key("Type1");
    public static final byte[] text_BaseFont = key("BaseFont");
    public static final byte[] text_Encoding = key("Encoding");
    public static final byte[] text_FontBBox = key("FontBBox");
    public static final byte[] text_FirstChar = key("FirstChar");
    public static final byte[] text_LastChar = key("LastChar");
    public static final byte[] text_Widths = key("Widths");
    public static final byte[] text_DescendantFonts = key("DescendantFonts");
    public static final byte[] text_CIDFontType2 = key("CIDFontType2");
    public static final byte[] text_CIDSystemInfo = key("CIDSystemInfo");
    public static final byte[] text_Registry = key("Registry");
    public static final byte[] text_Ordering = key("Ordering");
    public static final byte[] text_Supplement = key("Supplement");
    public static final byte[] text_FontDescriptor = key("FontDescriptor");
    public static final byte[] text_DW = key("DW");
    private static final byte[] text_Ascent = key("Ascent");
    private static final byte[] text_Descent = key("Descent");
    private static final byte[] text_CapHeight = key("CapHeight");
    private static final byte[] text_CIDFontType0 = key("CIDFontType0");
    private static final byte[] text_CIDSet = key("CIDSet");
    private static final byte[] text_CIDToGIDMap = key("CIDToGIDMap");
    private static final byte[] text_Flags = key("Flags");
    private static final byte[] text_FontName = key("FontName");
    private static final byte[] text_ItalicAngle = key("ItalicAngle");
    private static final byte[] text_StemV = key("StemV");
    private static final byte[] text_FontType = key("Font");
    private static final byte[] text_Subtype = key("Subtype");
    private static final byte[] text_TypeKey = key("Type");
    private static final byte[] text_LengthKey = key("Length");
    private static final byte[] text_FilterKey = key("Filter");
    private static final byte[] text_FlateDecodeKey = key("FlateDecode");

    /**
     * One slot per standard font, indexed by the CoreLatinFont constant passed to core; a slot
     * stays null until its getter is first called.
     */
    private static Font[] coreFonts = new Font[14];
    /**
     * Created on first request, like the core fonts, and null until then.
     */
    private static Font ceTeBullets = null;
    private static Font heiseiKakuGothicW5 = null;

    /**
     * Fixed at construction, so a font keeps one encoder for its whole life; getEncoder returns
     * this same object.
     */
    private final Encoder encoder;

    protected Font(Encoder encoder) {
        this.encoder = encoder;
    }

    private static byte[] key(String name) {
        return name.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Static synchronized methods lock the Font class, so this method, getCeTeBullets and
     * getHeiseiKakuGothicW5 share one lock, and two threads asking at once get the same instance.
     */
    private static synchronized Font core(int index) {
        if (coreFonts[index] == null) {
            coreFonts[index] = new CoreLatinFont(index);
        }
        return coreFonts[index];
    }

    /**
     * Each getter returns the cached shared instance, so two calls for the same face give objects
     * that compare equal with ==.
     */
    public static Font getHelvetica() { return core(CoreLatinFont.HELVETICA); }
    public static Font getHelveticaBold() { return core(CoreLatinFont.HELVETICA_BOLD); }
    public static Font getHelveticaOblique() { return core(CoreLatinFont.HELVETICA_OBLIQUE); }
    public static Font getHelveticaBoldOblique() { return core(CoreLatinFont.HELVETICA_BOLD_OBLIQUE); }
    public static Font getTimesRoman() { return core(CoreLatinFont.TIMES_ROMAN); }
    public static Font getTimesBold() { return core(CoreLatinFont.TIMES_BOLD); }
    public static Font getTimesItalic() { return core(CoreLatinFont.TIMES_ITALIC); }
    public static Font getTimesBoldItalic() { return core(CoreLatinFont.TIMES_BOLD_ITALIC); }
    public static Font getCourier() { return core(CoreLatinFont.COURIER); }
    public static Font getCourierBold() { return core(CoreLatinFont.COURIER_BOLD); }
    public static Font getCourierOblique() { return core(CoreLatinFont.COURIER_OBLIQUE); }
    public static Font getCourierBoldOblique() { return core(CoreLatinFont.COURIER_BOLD_OBLIQUE); }
    public static Font getSymbol() { return core(CoreLatinFont.SYMBOL); }
    public static Font getZapfDingbats() { return core(CoreLatinFont.ZAPF_DINGBATS); }

    /** The bullet font of unordered lists (glyphs a to d). */
    public static synchronized Font getCeTeBullets() {
        if (ceTeBullets == null) {
            ceTeBullets = new SimpleType1Font();
        }
        return ceTeBullets;
    }

    /** The Japanese Gothic font that a reader supplies. */
    public static synchronized Font getHeiseiKakuGothicW5() {
        if (heiseiKakuGothicW5 == null) {
            heiseiKakuGothicW5 = new UnicodeCidFont();
        }
        return heiseiKakuGothicW5;
    }

    // ---- the contract of a font ----

    public abstract short getAscender();

    /**
     * In 1/1000 em and negative below the baseline, as the sized getDescender states;
     * getDefaultLeading and getBaseLine subtract it to get the full glyph height.
     */
    public abstract short getDescender();

    /** The width of the character's glyph in 1/1000 em; 0 when the font lacks it. */
    public abstract int getGlyphWidth(char c);

    /**
     * getTextLines hands this breaker the whole text together with this font and the size.
     */
    public abstract LineBreaker getLineBreaker();

    public abstract String getName();

    /**
     * No extra gap by default; getLineGap(size) and getDefaultLeading add whatever a subclass
     * returns here.
     */
    public short getLineGap() {
        return 0;
    }

    /**
     * Defaults to getName, so subclasses that do not override it report one name for both.
     */
    public String getFontName() {
        return getName();
    }

    /** The underline's position below the baseline and its thickness, in 1/1000 em (the core fonts' values). */
    public short getUnderlinePosition() {
        // Negative because the underline sits below the baseline; at 12 pt this is -100 * 12 /
        // 1000 = -1.2 points.
        return -100;
    }

    public short getUnderlineThickness() {
        return 50;
    }

    /**
     * Both value getters only forward to the abstract getters, so overriding getAscender or
     * getDescender changes them too.
     */
    public short getAscenderValue() {
        return getAscender();
    }

    public short getDescenderValue() {
        return getDescender();
    }

    /** The kerning adjustment between two characters in 1/1000 em; negative brings them closer. */
    public float getKerning(char first, char second) {
        // The base font has no kerning pairs, so every pair gives 0.
        return 0;
    }

    public Encoder getEncoder() {
        return encoder;
    }

    /** The name that forms give the font. */
    public String getFormFontName() {
        // Defaults to getName; getResourceName uses this value too.
        return getName();
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.FONT;
    }

    /** Writes a reference to the font's object. */
    public void drawReference(DocumentWriter writer) {
        // writeReference forwards here, so a subclass that overrides drawReference changes both.
        writer.writeReference(this);
    }

    public void writeReference(DocumentWriter writer) {
        drawReference(writer);
    }

    /** The font's name in a form's resources. */
    public String getResourceName() {
        // With no overrides this resolves through getFormFontName to getName.
        return getFormFontName();
    }

    /** Whether a form field can use the font as it is, without embedding a copy for the field. */
    public boolean isFormFont() {
        // Defaults to false; the base class gives no font as usable in a form field without a
        // copy.
        return false;
    }

    // ---- sized metrics ----

    public float getAscender(float size) {
        // Scales 1/1000 em to points; for example, an ascender of 718 at 12 pt gives 718 * 12 /
        // 1000 = 8.616.
        return getAscender() * size / 1000f;
    }

    /** The descender at the size; negative below the baseline. */
    public float getDescender(float size) {
        return getDescender() * size / 1000f;
    }

    public float getLineGap(float size) {
        return getLineGap() * size / 1000f;
    }

    /** The distance between baselines. */
    public float getDefaultLeading(float size) {
        // Adds the ascender to the descender's magnitude and the gap; for example, ascender 718,
        // descender -207, gap 0 at 10 pt gives (718 + 207) * 10 / 1000 = 9.25.
        return (getAscender() - getDescender() + getLineGap()) * size / 1000f;
    }

    /** The distance from the top of a line of the given leading to its baseline. */
    public float getBaseLine(float size, float leading) {
        // Splits the leading's spare room evenly above and below the glyph box, then drops by the
        // ascender; for example, ascender 718, descender -207, size 10 and leading 12 give (12 -
        // 9.25) / 2 + 7.18 = 8.555.
        return (leading - (getAscender() - getDescender()) * size / 1000f) / 2f + getAscender(size);
    }

    public float getTextWidth(char[] text, float size) {
        // Measures the whole array from index 0.
        return getTextWidth(text, 0, text.length, size);
    }

    public float getTextWidth(char[] text, int start, int length, float size) {
        // Widths are summed as whole 1/1000-em units and scaled only once at the end; a zero
        // length gives 0, and characters the font lacks add 0.
        int width = 0;
        for (int i = start; i < start + length; i++) {
            width += getGlyphWidth(text[i]);
        }
        // For example, glyph widths 600 and 278 at 12 pt sum to 878 and give 878 * 12 / 1000 =
        // 10.536 points.
        return width * size / 1000f;
    }

    public float getTextWidth(String text, float size) {
        // Converts to a char array and measures all of it.
        return getTextWidth(text.toCharArray(), size);
    }

    /** Breaks the text into lines of the width, showing those that fit in the height. */
    public TextLineList getTextLines(char[] text, float width, float height, float size) {
        // Breaks the whole array, starting at index 0.
        return getLineBreaker().getLines(text, 0, text.length, width, height, this, size);
    }

    /** The same lines, kerned with the font's kerning pairs. */
    public TextLineList getKernedTextLines(TextLineList lines) {
        return new com.dravomex.dynamicpdf.text.KernedTextLineList(lines);
    }

    /** The same lines without kerning. */
    public TextLineList getTextLines(TextLineList lines) {
        // Breaks the source list's text again with its width, height and size, and then copies its
        // settings across, so the new list lays out like the old one.
        TextLineList plain = getTextLines(lines.getText().toCharArray(), lines.getWidth(), lines.getHeight(), lines.getFontSize());
        plain.setParagraphIndent(lines.getParagraphIndent());
        plain.setParagraphSpacing(lines.getParagraphSpacing());
        // The leading is copied only when the source set it explicitly, so a list that computed
        // its leading automatically keeps doing so.
        if (!lines.getAutoLeading()) {
            plain.setLeading(lines.getLeading());
        }
        plain.setCleanParagraphBreaks(lines.getCleanParagraphBreaks());
        plain.setTagged(lines.isTagged());
        return plain;
    }

    /** Breaks the text into lines of the width with the given leading. */
    public TextLineList getTextLinesWithLeading(char[] text, float width, float height, float size, float leading) {
        // The leading is set on the list after breaking, and the same list object is returned.
        TextLineList lines = getTextLines(text, width, height, size);
        lines.setLeading(leading);
        return lines;
    }

    /** Breaks the text into lines of the width. */
    public TextLineList getTextLines(char[] text, float width, float size) {
        // Float.MAX_VALUE as the height means the height never limits which lines are shown.
        return getTextLines(text, width, Float.MAX_VALUE, size);
    }

    // ---- PDF keywords of font dictionaries ----

    public static byte[] nameAscent() { return text_Ascent; }
    /**
     * Each of these getters returns the shared constant array itself, not a copy.
     */
    public static byte[] nameBaseFont() { return text_BaseFont; }
    public static byte[] nameCapHeight() { return text_CapHeight; }
    public static byte[] nameCidFontType0() { return text_CIDFontType0; }
    public static byte[] nameCidFontType2() { return text_CIDFontType2; }
    public static byte[] nameCidSet() { return text_CIDSet; }
    public static byte[] nameCidSystemInfo() { return text_CIDSystemInfo; }
    public static byte[] nameCidToGidMap() { return text_CIDToGIDMap; }
    public static byte[] nameDescendantFonts() { return text_DescendantFonts; }
    public static byte[] nameDescent() { return text_Descent; }
    public static byte[] nameDw() { return text_DW; }
    public static byte[] nameEncoding() { return text_Encoding; }
    public static byte[] nameFilter() { return text_FilterKey; }
    public static byte[] nameFlags() { return text_Flags; }
    public static byte[] nameFlateDecode() { return text_FlateDecodeKey; }
    public static byte[] nameFont() { return text_FontType; }
    public static byte[] nameFontBBox() { return text_FontBBox; }
    public static byte[] nameFontDescriptor() { return text_FontDescriptor; }
    public static byte[] nameFontName() { return text_FontName; }
    public static byte[] nameItalicAngle() { return text_ItalicAngle; }
    public static byte[] nameLength() { return text_LengthKey; }
    public static byte[] nameOrdering() { return text_Ordering; }
    public static byte[] nameRegistry() { return text_Registry; }
    public static byte[] nameStemV() { return text_StemV; }
    public static byte[] nameSubtype() { return text_Subtype; }
    public static byte[] nameSupplement() { return text_Supplement; }
    public static byte[] nameType() { return text_TypeKey; }
    public static byte[] nameType0() { return text_Type0; }

    /**
     * These return the same arrays as the name getters; for example, textAscent and nameAscent
     * give one and the same object.
     */
    public static byte[] textAscent() { return text_Ascent; }
    public static byte[] textBaseFont() { return text_BaseFont; }
    public static byte[] textCapHeight() { return text_CapHeight; }
    public static byte[] textDescent() { return text_Descent; }
    public static byte[] textEncoding() { return text_Encoding; }
    public static byte[] textFlags() { return text_Flags; }
    public static byte[] textFont() { return text_FontType; }
    public static byte[] textFontBBox() { return text_FontBBox; }
    public static byte[] textFontDescriptorType() { return text_FontDescriptor; }
    public static byte[] textFontName() { return text_FontName; }
    public static byte[] textItalicAngle() { return text_ItalicAngle; }
    public static byte[] textLength() { return text_LengthKey; }
    public static byte[] textStemV() { return text_StemV; }
    public static byte[] textSubtype() { return text_Subtype; }
    public static byte[] textTypeKey() { return text_TypeKey; }
}
