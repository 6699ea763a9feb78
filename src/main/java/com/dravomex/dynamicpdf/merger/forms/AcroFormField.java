package com.dravomex.dynamicpdf.merger.forms;

import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.text.LineBreaker;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.merger.DictionaryEntry;
import com.dravomex.dynamicpdf.merger.DictionaryObject;
import com.dravomex.dynamicpdf.merger.NameObject;
import com.dravomex.dynamicpdf.merger.PdfObject;
import com.dravomex.dynamicpdf.merger.ResourceSource;

/**
 * A font of an imported form's resources. Its base font is the standard font of the same name
 * (Helvetica stands in for others) and gives the metrics; a font that is not a standard one is
 * written as the original font dictionary.
 */
public class AcroFormField extends Font {

    /**
     * Only a BaseFont entry whose value is a name is read. If the dictionary has more than one,
     * the last one wins.
     */
    private static final String baseFontKey = "BaseFont";
    private static final Font[] standardFonts = {Font.getHelvetica(), Font.getHelveticaBold(),
            Font.getHelveticaOblique(), Font.getHelveticaBoldOblique(), Font.getTimesRoman(), Font.getTimesBold(),
            Font.getTimesItalic(), Font.getTimesBoldItalic(), Font.getCourier(), Font.getCourierBold(),
            Font.getCourierOblique(), Font.getCourierBoldOblique(), Font.getSymbol(), Font.getZapfDingbats()};

    private final PdfObject fontObject;
    private String name = "";
    private Font baseFont = null;
    private boolean original = true;
    private String resourceName = null;

    public AcroFormField(PdfObject font, ResourceSource source) {
        // Starts with Helvetica's encoder even when a different standard font is matched below.
        super(Font.getHelvetica().getEncoder());
        // Kept resolved so that draw can write the dictionary itself rather than a reference to
        // it.
        this.fontObject = font.resolve(source);
        if (this.fontObject instanceof DictionaryObject) {
            for (DictionaryEntry entry = ((DictionaryObject) this.fontObject).getFirstEntry(); entry != null;
                    entry = entry.getNext()) {
                if (baseFontKey.equals(entry.getKey().getName()) && entry.getValue() instanceof NameObject) {
                    this.name = ((NameObject) entry.getValue()).getName();
                }
            }
        }
        // a subset font's name has a six-letter tag and '+' before the font's own name
        String fontName = this.name.indexOf('+') == 6 ? this.name.substring(7) : this.name;
        // There is no break, so the last matching standard font is kept. Only a match clears the
        // original flag.
        for (int i = 0; i < standardFonts.length; i++) {
            if (standardFonts[i].getName().equals(fontName)) {
                this.baseFont = standardFonts[i];
                this.original = false;
            }
        }
        // An unmatched font keeps original true and takes Helvetica's metrics, so width and line
        // breaking follow Helvetica.
        if (this.baseFont == null) {
            this.baseFont = Font.getHelvetica();
        }
    }

    /** The standard font that gives the metrics. */
    public Font getBaseFont() {
        return this.baseFont;
    }

    /** Whether the field draws with the original font rather than a standard one. */
    public boolean usesOriginalFont() {
        return this.original;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    /**
     * A name set with setResourceName takes precedence; otherwise the inherited name is used.
     */
    @Override
    public String getResourceName() {
        return this.resourceName != null ? this.resourceName : super.getResourceName();
    }

    @Override
    public boolean isFormFont() {
        return true;
    }

    @Override
    public short getAscender() {
        return this.baseFont.getAscender();
    }

    @Override
    public short getDescender() {
        return this.baseFont.getDescender();
    }

    @Override
    public int getGlyphWidth(char c) {
        return this.baseFont.getGlyphWidth(c);
    }

    @Override
    public LineBreaker getLineBreaker() {
        return this.baseFont.getLineBreaker();
    }

    /**
     * Returns the name as read, with any subset tag still in it, not the standard font's name.
     */
    @Override
    public String getName() {
        return this.name;
    }

    /**
     * Always writes the font dictionary read from the form, even when a standard font was matched.
     */
    @Override
    public void draw(DocumentWriter writer) {
        writer.writeBeginObject();
        this.fontObject.draw(writer);
        writer.writeEndObject();
    }
}
