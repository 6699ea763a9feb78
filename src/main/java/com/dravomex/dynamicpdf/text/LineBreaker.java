package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.Font;

/**
 * Decides where text may be broken into lines, and breaks text into a TextLineList.
 */
public class LineBreaker {
    /**
     * A breaker holds only its ideographic flag, so these two instances serve all callers.
     */
    private static final LineBreaker latin = new LineBreaker(false);
    private static final LineBreaker universal = new LineBreaker(true);

    private final boolean ideographic;

    protected LineBreaker(boolean ideographic) {
        this.ideographic = ideographic;
    }

    /** Breaks after spaces and hyphens. */
    public static LineBreaker getLatin() {
        return latin;
    }

    /** Breaks as the Latin breaker does and also between ideographic characters. */
    public static LineBreaker getUniversal() {
        return universal;
    }

    public static LineBreaker getDefault() {
        return universal;
    }

    /**
     * Whether a line may end after the character at index i; end is the end of the paragraph.
     */
    public boolean canBreakAfter(char[] text, int i, int end) {
        char c = text[i];
        // U+200B is the zero width space.
        if (c == ' ' || c == '\t' || c == '\u200B') {
            return true;
        }
        // A hyphen or dash breaks only between letters or digits, so in "-5" it stays attached; a
        // lone dash between spaces breaks at the spaces.
        if ((c == '-' || c == '\u2010' || c == '\u2013' || c == '\u2014') && i > 0 && i + 1 < end
                && Character.isLetterOrDigit(text[i - 1]) && Character.isLetterOrDigit(text[i + 1])) {
            return true;
        }
        // Ideographic text may break after any ideograph and before one, since it has no spaces
        // between words.
        return ideographic && (isIdeographic(c) || i + 1 < end && isIdeographic(text[i + 1]));
    }

    private static boolean isIdeographic(char c) {
        // The CJK blocks from U+2E80 to U+9FFF, Hangul syllables, CJK compatibility ideographs,
        // and halfwidth and fullwidth forms.
        return c >= '\u2E80' && c <= '\u9FFF' || c >= '\uAC00' && c <= '\uD7AF' || c >= '\uF900' && c <= '\uFAFF'
                || c >= '\uFF00' && c <= '\uFFEF';
    }

    /**
     * Breaks length characters of text from start into lines of the given width, the lines that fit
     * in the given height being shown.
     */
    public TextLineList getLines(char[] text, int start, int length, float width, float height, Font font, float fontSize) {
        char[] part = text;
        // Copies only for a sub-range. For the whole array the lines share the caller's array, so
        // later changes to it show in them.
        if (start != 0 || length != text.length) {
            part = new char[length];
            System.arraycopy(text, start, part, 0, length);
        }
        return new TextLineList(font, part, width, height, fontSize);
    }
}
