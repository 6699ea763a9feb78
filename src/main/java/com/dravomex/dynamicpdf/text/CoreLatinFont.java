/*
 * Describes one of the standard fonts by an index from 0 to 13, with its widths and metrics taken
 * from CoreFontMetrics and its kerning pairs from CoreFontKerning. Each width or kerning lookup
 * first turns a character into a one-byte code, through toWinAnsi for indexes below SYMBOL and as
 * the raw value up to 255 for the others, matching the encoder picked in the constructor. draw
 * writes the single font dictionary that getRequiredPdfObjects counts.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.io.DocumentWriter;

import java.nio.charset.StandardCharsets;

/**
 * One of the 14 standard Type 1 fonts that every reader has: nothing is embedded, the font
 * dictionary names it. The Latin fonts use WinAnsiEncoding, Symbol and ZapfDingbats their own.
 */
public class CoreLatinFont extends Font {
    /**
     * Each constant indexes FORM_NAMES and the CoreFontMetrics and CoreFontKerning tables, so the
     * order must stay the same in all of them.
     */
    public static final int HELVETICA = 0;
    public static final int HELVETICA_BOLD = 1;
    public static final int HELVETICA_OBLIQUE = 2;
    public static final int HELVETICA_BOLD_OBLIQUE = 3;
    public static final int TIMES_ROMAN = 4;
    public static final int TIMES_BOLD = 5;
    public static final int TIMES_ITALIC = 6;
    public static final int TIMES_BOLD_ITALIC = 7;
    public static final int COURIER = 8;
    public static final int COURIER_BOLD = 9;
    public static final int COURIER_OBLIQUE = 10;
    public static final int COURIER_BOLD_OBLIQUE = 11;
    /**
     * Every index from SYMBOL up counts as non-Latin; the encoder choice, isLatin and draw all
     * rely on this.
     */
    public static final int SYMBOL = 12;
    public static final int ZAPF_DINGBATS = 13;

    private static final String[] FORM_NAMES = {"Helv", "HeBo", "HeOb", "HeBO", "TiRo", "TiBo", "TiIt", "TiBI",
            "Cour", "CoBo", "CoOb", "CoBO", "Symb", "ZaDb"};
    private static final byte[] winAnsiEncodingName = "WinAnsiEncoding".getBytes(StandardCharsets.US_ASCII);

    private final int index;
    /**
     * Built on the first kerning lookup and then kept; each key is the first code times 256 plus
     * the second code.
     */
    private java.util.HashMap kerning = null;
    private final short[] widths;
    private final short[] metrics;

    public CoreLatinFont(int index) {
        super(index >= SYMBOL ? Encoder.getBuiltIn() : Encoder.getWinAnsi());
        this.index = index;
        this.widths = CoreFontMetrics.WIDTHS[index];
        // Holds the ascender, descender and line gap, in that order.
        this.metrics = CoreFontMetrics.METRICS[index];
    }

    private boolean isLatin() {
        return index < SYMBOL;
    }

    @Override
    public String getName() {
        return CoreFontMetrics.NAMES[index];
    }

    @Override
    public String getFormFontName() {
        return FORM_NAMES[index];
    }

    @Override
    public short getAscender() {
        return metrics[0];
    }

    @Override
    public short getDescender() {
        return metrics[1];
    }

    @Override
    public short getLineGap() {
        return metrics[2];
    }

    @Override
    public int getGlyphWidth(char c) {
        // A character with no code gives width 0; the widths table must cover every code up to
        // 255.
        int code = isLatin() ? Encoder.toWinAnsi(c) : (c <= 255 ? c : -1);
        return code < 0 ? 0 : widths[code];
    }

    @Override
    public float getKerning(char first, char second) {
        if (kerning == null) {
            java.util.HashMap pairs = new java.util.HashMap();
            String data = CoreFontKerning.PAIRS[index];
            // The pair data is read three characters at a time, as two codes and an adjustment
            // cast to short, so the character 0xFFB0 gives -80; a trailing group shorter than
            // three is ignored.
            for (int i = 0; i + 2 < data.length(); i += 3) {
                pairs.put(new Integer(data.charAt(i) << 8 | data.charAt(i + 1)), new Short((short) data.charAt(i + 2)));
            }
            kerning = pairs;
        }
        // For Symbol and ZapfDingbats both codes are -1, so these fonts never kern, though the map
        // is still built.
        int a = isLatin() ? Encoder.toWinAnsi(first) : -1;
        int b = isLatin() ? Encoder.toWinAnsi(second) : -1;
        if (a < 0 || b < 0) {
            return 0;
        }
        Short value = (Short) kerning.get(new Integer(a << 8 | b));
        return value == null ? 0 : value.shortValue();
    }

    @Override
    public LineBreaker getLineBreaker() {
        return LineBreaker.getLatin();
    }

    @Override
    public int getRequiredPdfObjects() {
        return 1;
    }

    /**
     * Writes the font dictionary.
     */
    @Override
    public void draw(DocumentWriter writer) {
        writer.writeBeginObject();
        writer.writeDictionaryOpen();
        writer.writeName(Font.nameType());
        writer.writeName(Font.nameFont());
        writer.writeName(Font.nameSubtype());
        writer.writeName(Font.text_Type1);
        writer.writeName(Font.text_BaseFont);
        writer.writeName(getName().getBytes(StandardCharsets.US_ASCII));
        // Only the Latin fonts get an /Encoding entry; the others keep their built-in encoding.
        if (isLatin()) {
            writer.writeName(Font.text_Encoding);
            writer.writeName(winAnsiEncodingName);
        }
        writer.writeDictionaryClose();
        writer.writeEndObject();
    }
}
