/*
 * Breaks a char array into lines that fit a width and then draws them. Each character is measured
 * as the font's glyph width (in thousandths of an em) times the font size, and lines break after
 * the positions that the font's LineBreaker allows. Hard breaks (\n, \r or \r\n) split the text
 * into paragraphs; the first line of each paragraph is indented by paragraphIndent and, except on
 * the very first line, preceded by paragraphSpacing. refreshLines fills parallel per-line arrays
 * with each line's start, length, width, paragraph flags and vertical offset, and counts how many
 * lines fit in the height; every setter that changes the layout calls it again. The draw methods
 * turn those arrays into text, underline and strike-through operators, and getOverflow builds a
 * new list from the first line that did not fit.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.TextAlign;
import com.dravomex.dynamicpdf.io.PageWriter;

/**
 * Text broken into lines of a width with a font's glyph widths and line breaker; the lines that fit
 * in the height are drawn.
 */
public class TextLineList {
    private Font font;
    private float fontSize;
    private char[] text;
    private float width;
    private float height;
    private float leading;
    /**
     * While true, refreshLines resets leading to the font's default for the size; setLeading
     * clears it so a fixed leading survives later refreshes.
     */
    private boolean autoLeading = true;
    /**
     * Set by the tagged draw methods and by setTagged; read back through isTagged.
     */
    private boolean tagged = false;
    /**
     * Taken off the room of a paragraph's first line when breaking, and added to that line's x
     * when drawing, so both use the same units as width.
     */
    private float paragraphIndent = 0;
    private float paragraphSpacing = 0;
    private boolean kerningEnabled = false;
    /**
     * When true, getOverflow skips line breaks and spaces at the start of the overflow text.
     */
    private boolean cleanParagraphBreaks = true;

    /**
     * Parallel per-line arrays, grown together by addLine from 8 entries by doubling: start index
     * in text, length with trailing spaces trimmed, measured width, whether the line ends its
     * paragraph, whether it starts one, and the distance of its top from the first line's top.
     */
    private int[] starts = new int[8];
    private int[] lengths = new int[8];
    private float[] lineWidths = new float[8];
    private boolean[] paragraphEnds = new boolean[8];
    private boolean[] paragraphStarts = new boolean[8];
    private float[] yOffsets = new float[8];
    /**
     * visibleCount is one past the last line whose bottom fits the height; it is at least 1
     * whenever lineCount is positive, and 0 for empty text.
     */
    private int lineCount;
    private int visibleCount;

    /**
     * The leading starts at the font's default and the lines are broken at once, so the arrays
     * match the settings from construction on.
     */
    public TextLineList(Font font, char[] text, float width, float height, float fontSize) {
        this.font = font;
        this.text = text;
        this.width = width;
        this.height = height;
        this.fontSize = fontSize;
        this.leading = font.getDefaultLeading(fontSize);
        refreshLines();
    }

    /** The lines of the same text and settings, broken again. */
    protected TextLineList(TextLineList lines) {
        this.font = lines.font;
        this.text = lines.text;
        this.width = lines.width;
        this.height = lines.height;
        this.fontSize = lines.fontSize;
        this.leading = lines.leading;
        this.autoLeading = lines.autoLeading;
        this.tagged = lines.tagged;
        this.paragraphIndent = lines.paragraphIndent;
        this.paragraphSpacing = lines.paragraphSpacing;
        this.kerningEnabled = lines.kerningEnabled;
        this.cleanParagraphBreaks = lines.cleanParagraphBreaks;
        // refreshLines fills this object's own freshly allocated line arrays; only the text array
        // is shared with the source list.
        refreshLines();
    }

    /**
     * The lines that do not fit, with the same settings, in a box of the given size; null when all fit.
     * With clean paragraph breaks the overflow starts at its first line with text, without blank lines.
     */
    public TextLineList getOverflow(float width, float height) {
        if (!hasOverflow()) {
            return null;
        }
        // hasOverflow guarantees visibleCount < lineCount, so this is the first hidden line's
        // start; the leading spaces of that line were already skipped during breaking.
        int from = starts[visibleCount];
        if (cleanParagraphBreaks) {
            // Skips line ends and spaces, so text "one\n\n  two" overflowing at the blank line
            // resumes at "two"; when only such characters remain, null is returned even though
            // hasOverflow was true.
            while (from < text.length && (text[from] == '\n' || text[from] == '\r' || text[from] == ' ')) {
                from++;
            }
            if (from >= text.length) {
                return null;
            }
        }
        // The copy constructor carries over the font, size, leading and paragraph settings; the
        // text, width and height are then replaced and the overflow is broken again for the new
        // box.
        TextLineList overflow = new TextLineList(this);
        overflow.text = new char[text.length - from];
        System.arraycopy(text, from, overflow.text, 0, overflow.text.length);
        overflow.width = width;
        overflow.height = height;
        overflow.refreshLines();
        return overflow;
    }

    /** Whether a paragraph of these lines carries layout attributes: an indent, a spacing or a fixed leading. */
    public boolean needsLayoutAttributes() {
        return paragraphIndent != 0 || paragraphSpacing != 0 || !autoLeading;
    }

    public boolean getCleanParagraphBreaks() {
        return cleanParagraphBreaks;
    }

    public void setCleanParagraphBreaks(boolean value) {
        cleanParagraphBreaks = value;
    }

    /**
     * Breaks the text into lines again after a change.
     */
    public void refreshLines() {
        // Two passes: first split the text at hard line ends and break each paragraph into lines,
        // then lay the lines out vertically and count those that fit.
        if (autoLeading) {
            leading = font.getDefaultLeading(fontSize);
        }
        lineCount = 0;
        LineBreaker breaker = font.getLineBreaker();
        // Empty text skips the loop, leaving lineCount at 0.
        int end = text.length;
        int i = 0;
        while (end > 0) {
            int p = i;
            // p moves to the end of the current paragraph: the next \r or \n, or the end of the
            // text.
            while (p < end && text[p] != '\n' && text[p] != '\r') {
                p++;
            }
            breakParagraph(breaker, i, p);
            // Text ending in a break gets a trailing empty line: for "ab\n", paragraph 0..2 is
            // broken, i becomes 3, and the next round calls breakParagraph(3, 3) before stopping.
            if (p >= end) {
                break;
            }
            // \r\n counts as one break, so it does not produce an empty paragraph between the two
            // characters.
            if (text[p] == '\r' && p + 1 < end && text[p + 1] == '\n') {
                p++;
            }
            i = p + 1;
        }
        // Each line after the first sits one leading below the previous one, plus paragraphSpacing
        // when it starts a paragraph; with leading 12 and spacing 6, two lines of one paragraph
        // and a third starting a new one get offsets 0, 12 and 30.
        float y = 0;
        visibleCount = 0;
        for (int line = 0; line < lineCount; line++) {
            if (line > 0) {
                y += leading + (paragraphStarts[line] ? paragraphSpacing : 0);
            }
            yOffsets[line] = y;
            // A line counts as visible when its bottom (offset plus leading) is within the height,
            // with 0.001 of slack for float error; the first line always counts, even if it is
            // taller than the height.
            if (line == 0 || y + leading <= height + 0.001f) {
                visibleCount = line + 1;
            }
        }
    }

    private void breakParagraph(LineBreaker breaker, int from, int end) {
        // An empty paragraph (two breaks in a row, or a trailing break) still takes a zero-length
        // line that both starts and ends a paragraph.
        if (from == end) {
            addLine(from, 0, true);
            paragraphStarts[lineCount - 1] = true;
            return;
        }
        int lineStart = from;
        while (lineStart < end) {
            // Measuring the first line of the paragraph from paragraphIndent leaves it that much
            // less room.
            float w = lineStart == from ? paragraphIndent : 0;
            int lastBreak = -1;
            int j = lineStart;
            while (j < end) {
                float cw = charWidth(text[j]);
                // Stops before a character that would overflow, but never at the line's first
                // character, so every line takes at least one character and a character wider than
                // the box gets a line to itself; spaces never stop the scan and may hang past the
                // edge until trimmed below.
                if (w + cw > width + 0.001f && j > lineStart && text[j] != ' ') {
                    break;
                }
                w += cw;
                // lastBreak keeps the last position among the fitting characters after which the
                // breaker allows a break.
                if (breaker.canBreakAfter(text, j, end)) {
                    lastBreak = j;
                }
                j++;
            }
            int lineEnd;
            int next;
            // The three cases are: the rest of the paragraph fit; the line ends after the last
            // allowed break; or there was no break point, so the word is cut where it overflowed.
            // With "hello world", room for "hello wo" and a break allowed after the space at index
            // 5, the line ends at 6 and "world" starts the next line.
            if (j >= end) {
                lineEnd = end;
                next = end;
            } else if (lastBreak >= lineStart) {
                lineEnd = lastBreak + 1;
                next = lastBreak + 1;
            } else {
                lineEnd = j;
                next = j;
            }
            // Spaces after the break are skipped, so the next line does not start with them.
            while (next < end && text[next] == ' ') {
                next++;
            }
            // Trailing spaces are left out of the stored length and width, so alignment,
            // justification and underlines measure only the visible text.
            int trimmed = lineEnd;
            while (trimmed > lineStart && text[trimmed - 1] == ' ') {
                trimmed--;
            }
            // A line ends its paragraph when nothing but spaces follows it.
            addLine(lineStart, trimmed - lineStart, next >= end);
            paragraphStarts[lineCount - 1] = lineStart == from;
            lineStart = next;
        }
    }

    /**
     * Glyph widths are in thousandths of an em; a glyph width of 500 at size 12 gives 6.
     */
    private float charWidth(char c) {
        return font.getGlyphWidth(c) * fontSize / 1000f;
    }

    /**
     * When full, all six arrays grow to twice the size together, keeping the first lineCount
     * entries; paragraphStarts is then set by the caller and yOffsets later by refreshLines.
     */
    private void addLine(int start, int length, boolean paragraphEnd) {
        if (lineCount == starts.length) {
            int n = lineCount * 2;
            starts = grow(starts, n);
            lengths = grow(lengths, n);
            float[] w = new float[n];
            System.arraycopy(lineWidths, 0, w, 0, lineCount);
            lineWidths = w;
            boolean[] e = new boolean[n];
            System.arraycopy(paragraphEnds, 0, e, 0, lineCount);
            paragraphEnds = e;
            e = new boolean[n];
            System.arraycopy(paragraphStarts, 0, e, 0, lineCount);
            paragraphStarts = e;
            float[] o = new float[n];
            System.arraycopy(yOffsets, 0, o, 0, lineCount);
            yOffsets = o;
        }
        // Measured over the trimmed range, so the width matches the text that is drawn.
        float w = 0;
        for (int i = start; i < start + length; i++) {
            w += charWidth(text[i]);
        }
        starts[lineCount] = start;
        lengths[lineCount] = length;
        lineWidths[lineCount] = w;
        paragraphEnds[lineCount] = paragraphEnd;
        lineCount++;
    }

    private static int[] grow(int[] a, int n) {
        int[] t = new int[n];
        System.arraycopy(a, 0, t, 0, a.length);
        return t;
    }

    /**
     * Draws the lines that fit, the top of the first line at y.
     */
    public void draw(com.dravomex.dynamicpdf.io.OperatorWriter pw, float x, float y, TextAlign align, Color color, boolean underline, boolean rightToLeft) {
        draw(pw, x, y, align, color, underline, 0, visibleCount, rightToLeft);
    }

    /**
     * Draws the lines from startLine up to endLine (not included), the top of startLine at y.
     */
    public void draw(com.dravomex.dynamicpdf.io.OperatorWriter pw, float x, float y, TextAlign align, Color color, boolean underline,
                     int startLine, int endLine, boolean rightToLeft) {
        // endLine is clamped to lineCount, and an empty range writes no operators at all.
        endLine = Math.min(endLine, lineCount);
        if (startLine >= endLine) {
            return;
        }
        // Taking off startLine's offset places line i at y + baseLine + (yOffsets[i] -
        // yOffsets[startLine]), so startLine's top lands at the given y.
        y -= yOffsets[startLine];
        pw.setTextMode();
        pw.setTextDefaults();
        pw.setFont(font, fontSize);
        pw.setFillColor(color);
        float baseLine = font.getBaseLine(fontSize, leading);
        for (int i = startLine; i < endLine; i++) {
            float wordSpacing = 0;
            // A justified line spreads its free width over its spaces through word spacing:
            // available width 100, line width 88 and 4 spaces give 3 per space. A line without
            // spaces is not spread, and every other line resets the spacing to 0 so it does not
            // carry over.
            if (isJustified(align, i)) {
                int spaces = 0;
                for (int k = starts[i]; k < starts[i] + lengths[i]; k++) {
                    if (text[k] == ' ') {
                        spaces++;
                    }
                }
                if (spaces > 0) {
                    wordSpacing = (availableWidth(i) - lineWidths[i]) / spaces;
                }
            }
            pw.setWordSpacing(wordSpacing);
            // Each line gets its own text matrix at its aligned x and its baseline.
            pw.write_Tm(lineX(x, align, i), y + baseLine + yOffsets[i]);
            pw.write_Tj_(text, starts[i], lengths[i], rightToLeft);
        }
        // Underlines are drawn after all the text, in graphics mode, 0.05 of the font size thick
        // and offset from the baseline by 0.1 of the size; justified lines are underlined across
        // their full available width, and empty lines are skipped.
        if (underline) {
            pw.setGraphicsMode();
            pw.setStrokeColor(color);
            pw.setLineWidth(fontSize * 0.05f);
            for (int i = startLine; i < endLine; i++) {
                if (lengths[i] == 0) {
                    continue;
                }
                float lineX = lineX(x, align, i);
                float lineWidth = isJustified(align, i) ? availableWidth(i) : lineWidths[i];
                float lineY = y + baseLine + yOffsets[i] + fontSize * 0.1f;
                pw.write_m_(lineX, lineY);
                pw.write_l_(lineX + lineWidth, lineY);
                pw.write_S();
            }
        }
    }

    /**
     * Draws count lines from startLine on, the top of startLine at y, struck through when strikeThrough.
     */
    public void draw(com.dravomex.dynamicpdf.io.OperatorWriter pw, float x, float y, TextAlign align, Color color, boolean underline,
                     int startLine, int count, boolean rightToLeft, boolean strikeThrough) {
        // count becomes the exclusive end line of the range overload.
        draw(pw, x, y, align, color, underline, startLine, startLine + count, rightToLeft);
        if (strikeThrough) {
            // The range overload took the start line's offset off internally, so it is taken off
            // here again for drawLinesThrough; the index is clamped into 0..lineCount-1 so an
            // empty list or a start past the end stays in range. The line goes 0.3 of the size
            // from the baseline, on the other side from the underline offset.
            drawLinesThrough(pw, x, y - yOffsets[Math.min(startLine, Math.max(lineCount - 1, 0))], align, color,
                    startLine, Math.min(startLine + count, lineCount), -fontSize * 0.3f);
        }
    }

    /**
     * Draws count lines from startLine on inside the marked content that the caller has opened for the
     * structure element (a list item's body); the attributes are the element's.
     */
    public void drawTaggedRange(PageWriter pw, float x, float y, TextAlign align, Color color, boolean underline, int startLine,
                                int count, boolean rightToLeft, boolean strikeThrough, com.dravomex.dynamicpdf.StructureElement element,
                                Object attributeTypes, Object attributeClasses, boolean contentStarted) {
        // Marks the list as tagged before drawing, so isTagged reports it.
        tagged = true;
        draw(pw, x, y, align, color, underline, startLine, count, rightToLeft, strikeThrough);
    }

    /**
     * Draws the lines from startLine up to endLine (not included) inside the marked content that the caller
     * has opened for the structure element (a cell's paragraph), or that it opens here unless contentStarted;
     * the caller closes it.
     */
    public void drawTagged(PageWriter pw, float x, float y, TextAlign align, Color color, boolean underline, int startLine,
                           int endLine, boolean rightToLeft, boolean strikeThrough, com.dravomex.dynamicpdf.StructureElement element,
                           Object attributeTypes, Object attributeClasses, boolean contentStarted) {
        tagged = true;
        // Opens the element's marked content only when the caller has not; endLine - startLine
        // becomes the count of the strike-through overload.
        if (element != null && !contentStarted) {
            element.writeBegin(pw, null);
        }
        draw(pw, x, y, align, color, underline, startLine, endLine - startLine, rightToLeft, strikeThrough);
    }

    private void drawLinesThrough(com.dravomex.dynamicpdf.io.OperatorWriter pw, float x, float y, TextAlign align, Color color,
                                  int startLine, int endLine, float offset) {
        if (startLine >= endLine) {
            return;
        }
        float baseLine = font.getBaseLine(fontSize, leading);
        pw.setGraphicsMode();
        pw.setStrokeColor(color);
        pw.setLineWidth(fontSize * 0.05f);
        for (int i = startLine; i < endLine; i++) {
            if (lengths[i] == 0) {
                continue;
            }
            float lineX = lineX(x, align, i);
            float lineWidth = isJustified(align, i) ? availableWidth(i) : lineWidths[i];
            float lineY = y + baseLine + yOffsets[i] + offset;
            pw.write_m_(lineX, lineY);
            pw.write_l_(lineX + lineWidth, lineY);
            pw.write_S();
        }
    }

    /**
     * A paragraph's first line loses the indent from the width it can use.
     */
    private float availableWidth(int line) {
        return width - (paragraphStarts[line] ? paragraphIndent : 0);
    }

    /**
     * FULL_JUSTIFY spreads every line and JUSTIFY every line except a paragraph's last; && binds
     * tighter than ||.
     */
    private boolean isJustified(TextAlign align, int line) {
        int a = align.getValue();
        return a == TextAlign.VAR_FULL_JUSTIFY || a == TextAlign.VAR_JUSTIFY && !paragraphEnds[line];
    }

    /**
     * Centred lines get half the free width added and right-aligned lines all of it: available
     * width 100 and line width 60 add 20 or 40; any other alignment starts at the indent.
     */
    private float lineX(float x, TextAlign align, int line) {
        float lineX = x + (paragraphStarts[line] ? paragraphIndent : 0);
        if (align.getValue() == TextAlign.VAR_CENTER) {
            return lineX + (availableWidth(line) - lineWidths[line]) / 2;
        }
        if (align.getValue() == TextAlign.VAR_RIGHT) {
            return lineX + availableWidth(line) - lineWidths[line];
        }
        return lineX;
    }

    /**
     * Draws the lines as draw does; the structure element and attribute lists are those of the
     * tagged page element that the lines belong to.
     */
    public void drawTaggedLines(PageWriter pw, float x, float y, TextAlign align, Color color, boolean underline,
                                boolean rightToLeft, Object structureElement, Object attributeTypes, Object attributeClasses) {
        // With an element, the visible lines are wrapped in its marked content, closed by
        // Tag.endTag after drawing.
        if (structureElement != null) ((com.dravomex.dynamicpdf.StructureElement) structureElement).writeBegin(pw, null);
        draw(pw, x, y, align, color, underline, rightToLeft);
        if (structureElement != null) com.dravomex.dynamicpdf.Tag.endTag(pw);
    }

    /** The height of the lines that are shown. */
    public float getTextHeight() {
        // The bottom of the last visible line, as its offset plus one leading; 0 when there are no
        // lines.
        return visibleCount == 0 ? 0 : yOffsets[visibleCount - 1] + leading;
    }

    /** The height that all lines need. */
    public float getRequiredHeight() {
        return lineCount == 0 ? 0 : yOffsets[lineCount - 1] + leading;
    }

    /** The height of the first lines, at most as many as given. */
    public float getTextHeight(int lines) {
        // lines is clamped to lineCount, and zero or negative counts give 0.
        int n = Math.min(lines, lineCount);
        return n <= 0 ? 0 : yOffsets[n - 1] + leading;
    }

    /** The height that the lines from the given one on need. */
    public float getRequiredHeight(int fromLine) {
        return fromLine >= lineCount ? 0 : getRequiredHeight() - yOffsets[Math.max(fromLine, 0)];
    }

    public boolean hasOverflow() {
        return visibleCount < lineCount;
    }

    /** The text of the lines that do not fit. */
    public String getOverflowText() {
        // Runs from the first hidden line's start to the end of the text, without the trimming
        // that getOverflow applies with clean paragraph breaks.
        return hasOverflow() ? new String(text, starts[visibleCount], text.length - starts[visibleCount]) : null;
    }

    /** The number of lines that are shown. */
    public int size() {
        return visibleCount;
    }

    public int getLineCount() {
        return lineCount;
    }

    /** The number of lines from the given one on that fit in the height. */
    public int getLineCount(int fromLine, float height) {
        int count = 0;
        for (int i = fromLine; i < lineCount; i++) {
            // Counts while each line's bottom, measured from fromLine's top, fits the height with
            // 0.001 of slack; with leading 12 and height 30, two lines of one paragraph fit (12,
            // 24) but a third (36) does not.
            if (yOffsets[i] - yOffsets[fromLine] + leading > height + 0.001f) {
                break;
            }
            count++;
        }
        return count;
    }

    public int getVisibleLineCount() {
        return visibleCount;
    }

    /** The lines, each with its offset from the top of the first. */
    public TextLine[] getLines() {
        TextLine[] lines = new TextLine[lineCount];
        for (int i = 0; i < lineCount; i++) {
            lines[i] = new TextLine(getLine(i), lineWidths[i], yOffsets[i]);
        }
        return lines;
    }

    /** One line of a TextLineList. */
    public static class TextLine {
        private final String text;
        private final float width;
        private final float yOffset;

        TextLine(String text, float width, float yOffset) {
            this.text = text;
            this.width = width;
            this.yOffset = yOffset;
        }

        public String getText() {
            return text;
        }

        public float getWidth() {
            return width;
        }

        public float getYOffset() {
            return yOffset;
        }
    }

    /** The text of the line at the given index. */
    public String getLine(int index) {
        // The line's text without its trailing spaces.
        return new String(text, starts[index], lengths[index]);
    }

    public float getLineWidth(int index) {
        return lineWidths[index];
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public Font getFont() {
        return font;
    }

    public float getFontSize() {
        return fontSize;
    }

    public float getLeading() {
        return leading;
    }

    public String getText() {
        return new String(text);
    }

    public boolean isTagged() {
        return tagged;
    }

    public void setTagged(boolean value) {
        tagged = value;
    }

    /**
     * Each layout setter breaks the lines again at once, so the arrays always match the current
     * settings.
     */
    public void setFont(Font value) {
        font = value;
        refreshLines();
    }

    public void setFontSize(float value) {
        fontSize = value;
        refreshLines();
    }

    public void setWidth(float value) {
        width = value;
        refreshLines();
    }

    public void setHeight(float value) {
        height = value;
        refreshLines();
    }

    public void setText(String value) {
        text = value.toCharArray();
        refreshLines();
    }

    public void setLeading(float value) {
        // autoLeading is cleared before the refresh, which would otherwise replace the value with
        // the font's default.
        leading = value;
        autoLeading = false;
        refreshLines();
    }

    public float getParagraphIndent() {
        return paragraphIndent;
    }

    public void setParagraphIndent(float value) {
        paragraphIndent = value;
        refreshLines();
    }

    public float getParagraphSpacing() {
        return paragraphSpacing;
    }

    public void setParagraphSpacing(float value) {
        paragraphSpacing = value;
        refreshLines();
    }

    /** Whether the text area that owns the lines draws them with the font's kerning. */
    public boolean getkerningEnabled() {
        return kerningEnabled;
    }

    /**
     * No refresh is needed, since line breaking here does not use kerning.
     */
    public void setkerningEnabled(boolean value) {
        kerningEnabled = value;
    }

    public boolean getAutoLeading() {
        return autoLeading;
    }

    /**
     * Turning it on takes the font's default at this refresh; turning it off keeps the current
     * leading.
     */
    public void setAutoLeading(boolean value) {
        autoLeading = value;
        refreshLines();
    }
}
