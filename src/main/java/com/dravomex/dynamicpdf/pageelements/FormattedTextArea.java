/*
 * Lays out text with simple HTML-like markup inside a fixed-width area and writes it to a PDF
 * page, optionally as tagged structure. The nested LineList parses the whole character array once.
 * It turns tags and entities into style changes and breaks the text into Line objects of words and
 * styled segments, each with a baseline offset from the area's top. The outer class builds that
 * layout lazily in ensureLayout, counts how many lines fit its height, and draws them in
 * drawRotated, either as plain runs with underline strokes or, for tagged documents, through
 * drawWithTags, which also opens paragraph and span structure elements. Text that does not fit is
 * shown by continuation areas that share the same line list and text array and begin at the first
 * line not yet shown. TaggablePageElement.strictTagging is tested throughout; with it clear, each
 * do-while loop behaves as an ordinary while loop and each switch case stops after its own
 * handler.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Artifact;
import com.dravomex.dynamicpdf.AttributeClass;
import com.dravomex.dynamicpdf.AttributeClassList;
import com.dravomex.dynamicpdf.AttributeObject;
import com.dravomex.dynamicpdf.AttributeTypeList;
import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.FontFamily;
import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.Grayscale;
import com.dravomex.dynamicpdf.LineCap;
import com.dravomex.dynamicpdf.LineLeadingType;
import com.dravomex.dynamicpdf.LineStyle;
import com.dravomex.dynamicpdf.StandardTagType;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.Tag;
import com.dravomex.dynamicpdf.TagType;
import com.dravomex.dynamicpdf.TextAlign;
import com.dravomex.dynamicpdf.VAlign;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.text.FontFamilyList;
import com.dravomex.dynamicpdf.DateState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

public class FormattedTextArea extends RotatingPageElement implements IArea, ICoordinate, Layoutable {

    /**
     * Exception texts built once through decodeString(toKeyChars(...)); setText(String), getText,
     * setWidth and setStyle throw entries 0, 1, 2 and 3 when called on a continuation area.
     */
    private static String[] errorMessages = new String[]{decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars(""))};

    /**
     * Layout width, returned by getWidth; each Line reads it through containingArea.getWidth() to
     * work out its maximum width, so changing it invalidates the layout.
     */
    private float areaWidth;
    private FormattedTextAreaStyle style;
    /**
     * Copy of style taken when the layout was last built; ensureLayout compares it with style to
     * notice edits, and continuations set it to the very same object as style so they keep the
     * shared lines.
     */
    private FormattedTextAreaStyle layoutStyle;
    /**
     * Character buffer that LineList parses and that runs are later written from by start index
     * and length; the parser writes replacement characters into it, and continuations share the
     * same array.
     */
    private char[] text;
    /**
     * Set for continuation areas made from another area; it makes setText(String), setStyle,
     * setWidth and getText throw, since those would change or expose the layout shared with the
     * source.
     */
    private boolean isOverflow;
    /**
     * Number of lines from startLine that fit the current height, as counted by
     * LineList.getLineCount; setHeight recounts it.
     */
    private int lineCount;
    private float requiredHeight;
    /**
     * Index into lines of the first line this area shows: zero for an area built from text, the
     * source's startLine plus lineCount for a continuation.
     */
    private int startLine;
    private FontFamilyList fontFaces;
    private LineList lines;
    /**
     * Top of the startLine line in layout coordinates; drawing subtracts it from every line's
     * baseline offset so the first shown line lands at the area's top.
     */
    private float yOffset;
    /**
     * False until ensureLayout builds lines; setText, setStyle and setWidth clear it so the next
     * draw or measurement parses again.
     */
    private boolean layoutValid;
    private VAlign vAlign;
    /**
     * Set during tagged drawing when underlined or raised text calls for separate span elements;
     * hasStyledRuns returns it, so it only has meaning after a tagged draw.
     */
    private boolean styledRunsPending;
    /**
     * Set during tagged drawing when some line other than the last ends a paragraph or has a hard
     * return, which gives each paragraph its own structure element; returned by hasParagraphBreak.
     */
    private boolean structureNeeded;
    /**
     * True while a span element has been begun by beginSpan and not yet ended with Tag.endTag.
     */
    private boolean spanOpen;
    /**
     * Characters written since the last flushSpanElement; writeTaggedRun adds each run's length
     * and flushSpanElement resets it to zero.
     */
    private int charsWritten;
    private int spanStart;
    /**
     * The span element most recently created by beginSpan; flushSpanElement acts on it when it is
     * not null.
     */
    private StructureElement spanElement;
    private float spanStartX;
    private float lastY;
    private boolean paragraphTagOpen;
    /**
     * Forces beginSpan to open a new span even when underline and rise are unchanged; drawWithTags
     * sets it when a new paragraph element is prepared.
     */
    private boolean needsNewRun;
    /**
     * Underline and rise of the last written span; beginSpan compares them with the incoming style
     * to decide whether a new span is needed.
     */
    private float lastTextRise;
    private boolean lastUnderline;
    /**
     * X last passed to write_Tm, so the draw loop can skip a repositioning when the text matrix
     * already sits at the wanted x.
     */
    private float lastTmX;
    /**
     * Moved by flushSpanElement to the line after the flushed one and set in drawWithTags to the
     * line count of the paragraph being opened.
     */
    private int firstLineOnPage;
    private boolean fontApplied;
    /**
     * Set when the area's tag is not a StructureElement and was begun once around the whole area;
     * paragraph and span tagging is then skipped and that tag is ended once after all lines.
     */
    private boolean tagWritten;

    /**
     * Builds a continuation showing the lines after those shown by from, at from's x, a y of zero
     * and the given height. It shares from's line list, text array, font faces and style instead
     * of laying out again, so layoutValid is set true directly. It keeps a top vertical alignment
     * and leaves firstLineOnPage at zero.
     */
    public FormattedTextArea(FormattedTextArea from, float height) {
        super(from.getX(), 0, height);

        this.fontApplied = false;
        this.startLine = 0;
        this.lineCount = 0;
        this.requiredHeight = 0;
        this.yOffset = 0;
        this.layoutValid = false;
        this.isOverflow = true;
        this.fontFaces = new FontFamilyList();
        this.lines = null;
        this.firstLineOnPage = 0;
        this.spanStartX = 0;
        this.lastY = 0;
        this.spanOpen = false;
        this.spanStart = 0;
        this.charsWritten = 0;
        this.lastTextRise = 0;
        this.lastTmX = 0;
        this.vAlign = VAlign.TOP;
        this.structureNeeded = false;
        this.styledRunsPending = false;
        this.spanElement = null;
        this.needsNewRun = true;
        this.paragraphTagOpen = false;
        this.tagWritten = false;
        this.lastUnderline = false;

        isOverflow = true;
        fontFaces = from.getFontFaces();
        areaWidth = from.getWidth();
        startLine = from.getStartLineIndex() + from.getLineCount();
        lines = from.getLines();
        text = from.text;
        // The count is taken after lines and startLine are set because getLineCount measures from
        // the start line's top; from must have overflow text, since getLine(startLine) below needs
        // that line to exist.
        lineCount = lines.getLineCount(getHeight(), startLine);
        requiredHeight = lines.getRequiredHeight(startLine);
        // Top edge of the first continued line, its baseline minus its ascender: with a baseline
        // at 60 and ascender 9 this is 51, so drawing places that baseline 9 below the area's top.
        yOffset = from.getLines().getLine(startLine).getYOffset() - from.getLines().getLine(startLine).getAscender();
        layoutValid = true;
        style = from.getStyle();
        layoutStyle = style;

    }

    /**
     * Continuation used by getOverflowFormattedTextArea at an explicit position and height; it
     * works like the public continuation constructor but also copies from's vertical alignment.
     */
    private FormattedTextArea(FormattedTextArea from,
                              float xPos,
                              float yPos,
                              float height) {
        super(xPos, yPos, height);

        this.fontApplied = false;
        this.startLine = 0;
        this.lineCount = 0;
        this.requiredHeight = 0;
        this.yOffset = 0;
        this.layoutValid = false;
        this.isOverflow = true;
        this.fontFaces = new FontFamilyList();
        this.lines = null;
        this.firstLineOnPage = 0;
        this.spanStartX = 0;
        this.lastY = 0;
        this.spanOpen = false;
        this.spanStart = 0;
        this.charsWritten = 0;
        this.lastTextRise = 0;
        this.lastTmX = 0;
        this.vAlign = VAlign.TOP;
        this.structureNeeded = false;
        this.styledRunsPending = false;
        this.spanElement = null;
        this.needsNewRun = true;
        this.paragraphTagOpen = false;
        this.tagWritten = false;
        this.lastUnderline = false;

        isOverflow = true;
        fontFaces = from.getFontFaces();
        areaWidth = from.getWidth();
        startLine = from.getStartLineIndex() + from.getLineCount();
        lines = from.getLines();
        text = from.text;
        lineCount = lines.getLineCount(getHeight(), startLine);
        requiredHeight = lines.getRequiredHeight(startLine);
        yOffset = from.getLines().getLine(startLine).getYOffset() - from.getLines().getLine(startLine).getAscender();

        layoutValid = true;
        style = from.getStyle();
        layoutStyle = style;
        // firstLineOnPage starts at the first continued line, which flushSpanElement and
        // drawWithTags then advance.
        firstLineOnPage = startLine;
        vAlign = from.getVAlign();
    }

    /**
     * Builds a FormattedTextAreaStyle from the family, size and embedding flag and delegates to
     * the char-array constructor.
     */
    public FormattedTextArea(String text,
                             float xPos,
                             float yPos,
                             float width,
                             float height,
                             FontFamily fontFamily,
                             float fontSize,
                             boolean embedded) {
        this(
                text.toCharArray(),
                xPos,
                yPos,
                width,
                height,
                new FormattedTextAreaStyle(fontFamily, fontSize, embedded)
        );
    }

    /**
     * Converts the string to a new character array, which becomes the buffer the parser writes
     * into and runs are read from.
     */
    public FormattedTextArea(String text,
                             float xPos,
                             float yPos,
                             float width,
                             float height,
                             FormattedTextAreaStyle style) {
        this(
                text.toCharArray(),
                xPos,
                yPos,
                width,
                height,
                style
        );
    }

    /**
     * Builds the style from family, size and embedding flag and delegates to the main constructor.
     */
    public FormattedTextArea(char[] text,
                             float xPos,
                             float yPos,
                             float width,
                             float height,
                             FontFamily fontFamily,
                             float fontSize,
                             boolean embedded) {
        this(
                text,
                xPos,
                yPos,
                width,
                height,
                new FormattedTextAreaStyle(fontFamily, fontSize, embedded)
        );
    }

    /**
     * Main constructor: it stores text, width and style only; no parsing happens until
     * ensureLayout runs from drawing, getRequiredHeight or hasOverflowText.
     */
    public FormattedTextArea(char[] text,
                             float xPos,
                             float yPos,
                             float width,
                             float height,
                             FormattedTextAreaStyle style) {
        super(xPos, yPos, height);

        fontApplied = false;
        startLine = 0;
        lineCount = 0;
        requiredHeight = 0;
        yOffset = 0;
        layoutValid = false;
        // An area built from text is not a continuation, so its setters and getText stay usable.
        isOverflow = false;
        fontFaces = new FontFamilyList();
        lines = null;
        firstLineOnPage = 0;
        spanStartX = 0;
        lastY = 0;
        spanOpen = false;
        spanStart = 0;
        charsWritten = 0;
        lastTextRise = 0;
        lastTmX = 0;
        vAlign = VAlign.TOP;
        structureNeeded = false;
        styledRunsPending = false;
        spanElement = null;
        needsNewRun = true;
        paragraphTagOpen = false;
        tagWritten = false;
        lastUnderline = false;

        // The array is kept as given, not copied, so the parser's in-place replacements land in
        // the caller's array.
        this.text = text;
        this.areaWidth = width;
        this.style = style;
    }

    private int countParagraphLines(int lineIndex) {
        int curIndex;

        if (TaggablePageElement.strictTagging || lineIndex < (lineCount + startLine)) {
            curIndex = lineIndex;
            do {
                FormattedTextArea.Line l;

                l = lines.getLine(curIndex);

                if (l.getHardReturn() || l.getEndParagraph()) {
                    return ((curIndex - lineIndex) + 1);
                }
                curIndex++;
            } while (curIndex < (lineCount + startLine));

            return ((lineCount + startLine) - lineIndex + 1);
        } else {
            return (lineCount + startLine) - lineIndex + 1;
        }
    }

    /**
     * Called before a span or paragraph tag is ended. When a span element exists it calls
     * writeBegin on it, stores y as lastY and moves firstLineOnPage to the line after lineIndex;
     * charsWritten is reset in every case so the next run's count starts from zero.
     */
    private void flushSpanElement(int lineIndex,
                                  FormattedTextAreaStyle textStyle,
                                  PageWriter writer,
                                  float y,
                                  int startingIndex,
                                  int count) {
        boolean useXO = TaggablePageElement.strictTagging;

        if (spanElement != null) {
            boolean lineSkipped = false;
            int lineLimit = lineIndex + 1;
            float spanXPos;
            float spanYPos;

            if (lineLimit == 0 || (lineLimit - firstLineOnPage) == 0) {
                lineLimit++;
                lineSkipped = true;
                spanXPos = spanStartX;

                if (useXO) {
                    spanXPos = getX();
                }
            } else {
                spanXPos = getX();
            }

            Font font;
            float lineSpacing;
            sBlock1:
            {
                font = textStyle.getFont();
                lineSpacing = font.getDefaultLeading(textStyle.font.size);

                if (lastY == 0 && firstLineOnPage == getStartLineIndex()) {
                    spanYPos = getY() + lines.getVAlignOffset(vAlign, super.getHeight(), startLine, lineCount);

                    if (!useXO) {
                        break sBlock1;
                    }
                } else {
                    spanYPos = y;
                }

                if (lastY == 0 && firstLineOnPage != 0) {
                    spanYPos = spanYPos - lineSpacing;

                    if (useXO) {
                        spanYPos = lastY - lineSpacing;
                    }
                } else {
                    spanYPos = lastY - lineSpacing;
                }
            }

            if (firstLineOnPage == 0) {
                lineSpacing = lineSpacing * (float) (lineLimit - firstLineOnPage - 1);

                if (useXO) {
                    lineSpacing *= (float) (lineLimit - firstLineOnPage);
                }
            } else {
                lineSpacing = lineSpacing * (float) (lineLimit - firstLineOnPage);
            }

            char[] chars = new char[count];
            System.arraycopy(text, startingIndex, chars, 0, count);

            float w = font.getTextWidth(chars, textStyle.font.size);
            if (w > getWidth()) {
                w = getWidth();
            }

            spanElement.writeBegin(writer, this);
            lastY = y;
            // Undo the bump recorded by lineSkipped so firstLineOnPage is the line after lineIndex
            // either way.
            firstLineOnPage = lineSkipped ? lineLimit - 1 : lineLimit;
        }

        charsWritten = 0;
    }

    /**
     * Gives a new structure element its own copies of the paragraph's attributes: each explicit
     * attribute object is deep-copied, and each class is resolved and renamed with counter
     * appended, so a class Note at counter 7 is added as Note7. A null list is skipped.
     */
    private void applyAttributes(StructureElement taggableElement,
                                 AttributeTypeList explicitAttributes,
                                 AttributeClassList classes,
                                 int counter) {
        boolean useXO = TaggablePageElement.strictTagging;

        if (explicitAttributes != null) {
            int curIndex = 0;

            if (useXO || curIndex < explicitAttributes.size()) {
                do {
                    AttributeObject attribute = ((AttributeObject) explicitAttributes.getAttributeType(curIndex)).deepCopy();
                    taggableElement.getAttributeLists().add(attribute);
                    curIndex++;
                } while (curIndex < explicitAttributes.size());
            }
        }

        if (classes != null) {
            int curIndex = 0;

            if (useXO || curIndex < classes.size()) {
                do {
                    // Each resolved class gets the structure counter as a suffix so every element
                    // carries a separately named class.
                    AttributeClass ac = classes.getAttributeClass(curIndex).resolve((HashMap) null);
                    ac.setName(ac.getName() + counter);
                    taggableElement.getClasses().add(ac);
                    curIndex++;
                } while (curIndex < classes.size());
            }
        }
    }

    /**
     * Drawing for tagged documents, in three phases. First a scan of all lines decides whether
     * paragraph breaks or styled runs need their own elements. Then the outer element is chosen
     * from the area's tag. Last, the line loop writes runs through writeTaggedRun, opening and
     * closing spans as underline or rise change, draws underlines as artifacts, and closes and
     * reopens paragraph elements at paragraph ends.
     */
    private void drawWithTags(PageWriter writer) {
        boolean useXO = TaggablePageElement.strictTagging;

        // Layout must exist before lines is read; this may rebuild lines when text, width or style
        // changed.
        ensureLayout();

        writer.setTextMode();

        AttributeTypeList paragraphSpecificAttributes = null;
        AttributeClassList paragraphClasses = null;
        StructureElement paragraphElement = null;

        // Look for paragraph breaks and for underlined or raised text in all lines.
        int curIndex = 0;

        if (useXO || curIndex < lines.size()) {
            do {
                FormattedTextArea.Line l = lines.getLine(curIndex);

                // The last line is excluded because a paragraph end there needs no element of its
                // own.
                if (curIndex < lines.size() - 1 && (l.getHardReturn() || l.getEndParagraph())) {
                    structureNeeded = true;
                }

                // Once one underlined or raised segment has been found, the segment scan is not
                // repeated for later lines.
                if (!styledRunsPending) {
                    Iterator wordIterator = l.getWords().getLineIterator();

                    if (useXO || wordIterator.hasNext()) {
                        do {
                            Iterator segments = ((FormattedLine) wordIterator.next()).getSegments().getSegmentIterator();

                            if (useXO || segments.hasNext()) {
                                do {
                                    FormattedSegment segment = (FormattedSegment) segments.next();

                                    if (segment.getStyle().textRise != 0 || segment.getStyle().underline) {
                                        styledRunsPending = true;

                                        if (!useXO) {
                                            break;
                                        }
                                    }
                                } while (segments.hasNext());
                            }
                        } while (wordIterator.hasNext());
                    }
                }

                curIndex++;
            } while (curIndex < lines.size());
        }

        if (lines.size() == 1) {
            structureNeeded = false;
        }

        // Without a tag, a new paragraph element is created; a StructureElement tag serves as the
        // paragraph itself and is begun now only if sub-elements will hang under it; any other tag
        // is begun around the whole area and sets tagWritten.
        if (getTag() == null) {
            paragraphElement = new StructureElement(TagType.getParagraph(), true);
        } else if (getTag().isStructureElement()) {
            paragraphElement = (StructureElement) getTag();
            paragraphElement.setOrder(getTagOrder());

            if (structureNeeded || styledRunsPending) {
                paragraphElement.writeBegin(writer, this);
                paragraphSpecificAttributes = paragraphElement.getAttributeTypes();
                paragraphClasses = paragraphElement.getAttributeClasses();
            }
        } else {
            getTag().writeBegin(writer, this);
            tagWritten = true;
        }

        StructureElement subParagraph;

        // With paragraph breaks each paragraph becomes a sub-element of paragraphElement's tag
        // type; with neither breaks nor styled runs, paragraphElement itself is begun and holds
        // the text directly.
        if (!tagWritten) {
            if (structureNeeded || styledRunsPending) {
                if (structureNeeded) {
                    subParagraph = new StructureElement((StandardTagType) paragraphElement.getTagType(), true);
                    subParagraph.setParent(paragraphElement);
                } else {
                    subParagraph = null;
                }

                if (!styledRunsPending) {
                    needsNewRun = false;
                }
            } else {
                paragraphElement.writeBegin(writer, this);
                paragraphTagOpen = true;
                needsNewRun = false;
                subParagraph = null;
            }
        } else {
            subParagraph = null;
        }

        // Cleared so the scan below can decide afresh from the first shown paragraph alone.
        styledRunsPending = false;

        FormattedTextAreaStyle runStyle = style;
        float lineY = 0;
        // One offset for every line: zero for top alignment, otherwise the height left below the
        // shown lines, halved for centering.
        float vAlignOffset = lines.getVAlignOffset(vAlign, super.getHeight(), startLine, lineCount);

        // Placeholder stroke so the variable holds an object before the first underline starts; it
        // is replaced each time underlining begins.
        UnderlineStroke underlineStroke = new UnderlineStroke(this,
                0,
                0,
                0,
                Grayscale.getBlack());

        // Each word's first segment is checked, and the scan stops at the first line ending a
        // paragraph.
        if (!tagWritten) {
            // Only the first paragraph's words decide whether styled runs are pending.
            int paragraphLine = startLine;

            if (useXO || paragraphLine < (lineCount + startLine)) {
                do {
                    FormattedTextArea.Line l = lines.getLine(paragraphLine);

                    Iterator wordIterator = l.getWords().getLineIterator();

                    if (useXO || wordIterator.hasNext()) {
                        do {
                            FormattedTextAreaStyle firstStyle = ((FormattedLine) wordIterator.next()).getSegments().getSegment(0).getStyle();

                            if (firstStyle.textRise != 0 || firstStyle.underline) {
                                styledRunsPending = true;

                                if (!useXO) {
                                    break;
                                }
                            }
                        } while (wordIterator.hasNext());
                    }

                    if (l.getHardReturn() || l.getEndParagraph()) {
                        break;
                    }

                    paragraphLine++;
                } while (paragraphLine < (lineCount + startLine));
            }
        }

        int lineIndex = startLine;
        float underlineStartX = 0;
        float riseStartX = 0;
        boolean underlining = false;

        if (useXO || lineIndex < (lineCount + startLine)) {
            do {
                FormattedTextArea.Line l = lines.getLine(lineIndex);

                // Baseline relative to the area's top: the line's baseline offset minus the
                // continuation's yOffset plus alignment offset.
                lineY = l.getYOffset() - yOffset + vAlignOffset;

                // The first shown line is drawn even if it overruns the height; any later line
                // whose baseline passes the height ends the loop.
                if (lineIndex != startLine && lineY > getHeight()) {
                    break;
                }

                if (l.getWords().size() > 0) {
                    // Justification spacing is computed at draw time, after finalizeLine has
                    // trimmed trailing blanks.
                    l.calculatePlacement();
                    ArrayList<UnderlineStroke> strokes = null;
                    DateState ds = new DateState(0.0F);

                    // Sets character spacing and the text matrix at the line's start and returns
                    // that x through ds, which is then advanced by each segment's width.
                    positionLine(writer, l, getY() + lineY, ds);

                    float curX = ds.value;

                    // Opens the element for a paragraph starting here when paragraphs get their
                    // own elements and no styled runs are pending; the structure counter is bumped
                    // first so applyAttributes suffixes classes with a fresh number.
                    if (!styledRunsPending && subParagraph != null && !tagWritten) {
                        writer.getDocumentWriter().setStructureCounter(writer.getDocumentWriter().getStructureCounter() + 1);

                        subParagraph.writeBegin(writer, null);

                        applyAttributes(subParagraph,
                                paragraphSpecificAttributes,
                                paragraphClasses,
                                writer.getDocumentWriter().getStructureCounter());

                        // The paragraph's line count, clamped to at least one, becomes
                        // firstLineOnPage.
                        int nl = countParagraphLines(lineIndex);

                        if (nl < 1) {
                            nl = 1;
                        }

                        firstLineOnPage = nl;

                        float textY;
                        if (lineIndex == 0) {
                            textY = getY();

                            if (useXO) {
                                textY = lineY;
                            }
                        } else {
                            textY = lineY;
                        }

                        subParagraph.writeBegin(writer, this);
                        paragraphTagOpen = true;
                        // Setting styledRunsPending stops this block from running again for the
                        // remaining lines of the paragraph.
                        styledRunsPending = true;
                        needsNewRun = false;
                    }

                    Iterator wordIterator = l.getWords().getLineIterator();

                    // A run is a stretch of contiguous characters written with one show operator;
                    // both start at zero, and a zero-length write is a no-op, so the first segment
                    // either extends this empty run or triggers a write that outputs nothing.
                    int runStart = 0;
                    int runLength = 0;

                    while (wordIterator.hasNext()) {
                        Iterator segments = ((FormattedLine) wordIterator.next()).getSegments().getSegmentIterator();

                        FormattedSegment previousSegment = null;

                        while (segments.hasNext()) {
                            FormattedSegment segment = (FormattedSegment) segments.next();

                            // Underline state changes here: when underlining starts, a new stroke
                            // begins at curX, sized from the font size by the factors 0.1 and 0.05
                            // (1.2 and 0.6 at size 12); when it ends, the current stroke is closed
                            // at curX less the previous segment's getRightEdge, or at curX for a
                            // word's first segment, and queued.
                            if (underlining != segment.getStyle().underline) {
                                strokeEdge:
                                {
                                    if (segment.getStyle().underline) {
                                        if (strokes == null) {
                                            strokes = new ArrayList<>();
                                        }

                                        underlineStroke = new UnderlineStroke(this,
                                                curX,
                                                0.1F * segment.getStyle().font.size,
                                                0.05F * segment.getStyle().font.size,
                                                segment.getStyle().font.color);

                                        if (!useXO) {
                                            underlineStartX = curX;
                                            break strokeEdge;
                                        }

                                        underlineStartX = curX;
                                    }

                                    if (previousSegment == null) {
                                        underlineStroke.endX = curX;

                                        if (useXO) {
                                            underlineStroke.endX = curX - previousSegment.getRightEdge();
                                        }
                                    } else {
                                        underlineStroke.endX = curX - previousSegment.getRightEdge();
                                    }

                                    strokes.add(underlineStroke);
                                }

                                underlining = segment.getStyle().underline;
                            }

                            runBreak:
                            {
                                // Segments whose start directly follows the run's end join the
                                // run. A gap in the character array means markup or an entity was
                                // skipped, which is where style can change, so the run so far is
                                // written: a run 0 to 8 followed by a segment at 11, after a
                                // three-character tag, writes 8 characters and starts a new run at
                                // 11.
                                if (runStart + runLength == segment.getStart()) {
                                    runLength += segment.getLength();

                                    if (!useXO) {
                                        break runBreak;
                                    }
                                }

                                moveToStart:
                                {
                                    // Before an underlined or raised run is written, the text
                                    // matrix is moved to the x recorded where that run began,
                                    // skipping the move when lastTmX already equals it.
                                    if (runLength > 0 && (runStyle.underline || runStyle.textRise != 0)) {
                                        if (runStyle.underline && runStyle.textRise != 0) {
                                            writer.write_Tm(riseStartX, getY() + lineY);

                                            if (!useXO) {
                                                break moveToStart;
                                            }
                                        }

                                        if (runStyle.underline && underlineStartX != lastTmX) {
                                            writer.write_Tm(underlineStartX, getY() + lineY);
                                            lastTmX = underlineStartX;

                                            if (!useXO) {
                                                break moveToStart;
                                            }
                                        }

                                        if (runStyle.textRise != 0 && riseStartX != lastTmX) {
                                            writer.write_Tm(riseStartX, getY() + lineY);
                                            lastTmX = riseStartX;
                                        }
                                    }
                                }

                                writeTaggedRun(writer,
                                        runStyle,
                                        runStart,
                                        runLength,
                                        l.getWordSpacing(),
                                        subParagraph,
                                        paragraphClasses,
                                        paragraphSpecificAttributes,
                                        paragraphElement,
                                        lineIndex,
                                        lineY + getY());

                                // Underline strokes queued so far are drawn as artifacts right
                                // after the underlined run, and the text matrix is then set to
                                // curX if it is elsewhere, so the next text starts at this
                                // segment.
                                if (runStyle.underline && strokes != null && strokes.size() > 0) {
                                    drawArtifactLines(writer, strokes, lineY);

                                    if (lastTmX != curX) {
                                        writer.write_Tm(curX, getY() + lineY);
                                        lastTmX = curX;
                                    }

                                    strokes.clear();
                                }

                                // Record the formatting just written so beginSpan can tell when
                                // the next run differs.
                                if (runLength > 0) {
                                    if (lastUnderline != runStyle.underline) {
                                        lastUnderline = runStyle.underline;
                                    }

                                    if (runStyle.underline) {
                                        underlineStartX = curX;
                                    }
                                }

                                if (lastTextRise != runStyle.textRise && runLength > 0) {
                                    lastTextRise = runStyle.textRise;

                                    if (lastTmX != curX) {
                                        writer.write_Tm(curX, getY() + lineY);
                                        lastTmX = curX;
                                    }
                                }

                                // Start a new run at the current segment and record its x for the
                                // matrix moves above.
                                runStart = segment.getStart();
                                runLength = segment.getLength();
                                runStyle = segment.getStyle();

                                if (runStyle.underline && runStyle.textRise != 0) {
                                    riseStartX = curX;
                                    underlineStartX = curX;
                                } else {
                                    riseStartX = curX;
                                }
                            }

                            // curX follows the drawn text: segment width, plus for justified lines
                            // the extra spacing the writer applies, e.g. 10 characters at 0.5 and
                            // 2 spaces at 3 add 11.
                            curX += segment.getWidth();

                            if (l.getStyle().paragraph.align == TextAlign.JUSTIFY) {
                                curX += (segment.getLength() * l.getCharacterSpacing()) + (segment.getSpaceCount() * l.getWordSpacing());
                            }

                            previousSegment = segment;
                        }
                    }

                    // A stroke still open at the end of the line is closed at the line's last x,
                    // so an underline does not continue onto the next line.
                    if (underlining) {
                        underlineStroke.endX = curX;
                        strokes.add(underlineStroke);
                        underlining = false;
                    }

                    if (runStyle.underline && runLength > 0 && lastTmX != underlineStartX) {
                        writer.write_Tm(underlineStartX, getY() + lineY);
                        lastTmX = underlineStartX;
                    }

                    // Writes the line's last run, which the segment loop only gathers.
                    writeTaggedRun(writer,
                            runStyle,
                            runStart,
                            runLength,
                            l.getWordSpacing(),
                            subParagraph,
                            paragraphClasses,
                            paragraphSpecificAttributes,
                            paragraphElement,
                            lineIndex,
                            lineY + getY());

                    // Keep the last-written formatting in step with the final run so the next
                    // line's first run is compared against it.
                    if (runLength > 0) {
                        if (lastUnderline != runStyle.underline) {
                            lastUnderline = runStyle.underline;
                        }

                        if (lastTextRise != runStyle.textRise) {
                            lastTextRise = runStyle.textRise;
                        }
                    }

                    if (strokes != null && strokes.size() > 0) {
                        drawArtifactLines(writer, strokes, lineY);
                    }
                }

                // At a paragraph end, unless a whole-area tag was written, the open paragraph
                // element is flushed and ended; if more shown lines follow, an open span is
                // flushed and ended too and the next paragraph is prepared.
                if ((l.getEndParagraph() || l.getHardReturn()) && !tagWritten) {
                    if (paragraphTagOpen) {
                        flushSpanElement(lineIndex,
                                runStyle,
                                writer,
                                lineY + getY(),
                                spanStart,
                                charsWritten);
                        Tag.endTag(writer);
                        paragraphTagOpen = false;
                    }

                    if ((lineIndex + 1) < (lineCount + startLine)) {
                        if (spanOpen) {
                            flushSpanElement(lineIndex,
                                    runStyle,
                                    writer,
                                    lineY + getY(),
                                    spanStart,
                                    charsWritten);
                            Tag.endTag(writer);
                            spanOpen = false;
                        }

                        // The next paragraph gets a fresh element of the same tag type, and
                        // needsNewRun forces its first run into a new span.
                        subParagraph = new StructureElement((StandardTagType) paragraphElement.getTagType(), true);
                        spanStartX = lastTmX;
                        subParagraph.setParent(paragraphElement);
                        needsNewRun = true;
                        styledRunsPending = false;

                        // Check the next paragraph's words for styled runs.
                        int nextLine = lineIndex + 1;

                        if (useXO || nextLine < (lineCount + startLine)) {
                            do {
                                FormattedTextArea.Line next = lines.getLine(nextLine);

                                Iterator nextWords = next.getWords().getLineIterator();

                                if (useXO || nextWords.hasNext()) {
                                    do {
                                        FormattedTextAreaStyle firstStyle = ((FormattedLine) nextWords.next()).getSegments().getSegment(0).getStyle();

                                        if (firstStyle.textRise != 0 || firstStyle.underline) {
                                            styledRunsPending = true;

                                            if (!useXO) {
                                                break;
                                            }
                                        }
                                    } while (nextWords.hasNext());
                                }

                                if (next.getHardReturn() || next.getEndParagraph()) {
                                    break;
                                }

                                nextLine++;
                            } while (nextLine < (lineCount + startLine));
                        }

                        // If the next paragraph has no styled runs, the remembered underline and
                        // rise are cleared and no new span is forced, so its text goes straight
                        // into the sub-paragraph.
                        if (!styledRunsPending) {
                            if (runStyle.underline || runStyle.textRise > 0) {
                                lastUnderline = false;
                                lastTextRise = 0;
                            }

                            needsNewRun = false;
                        }
                    }
                }

                lineIndex++;
            } while (lineIndex < (lineCount + startLine));
        }

        // Character spacing, and text rise at the end, are reset so later page content starts from
        // neutral text state.
        writer.setCharacterSpacing(0);

        // Ends whatever span or paragraph is still open after the last line, flushing the span
        // first with an index just past the shown lines.
        if ((spanOpen || paragraphTagOpen) && !tagWritten) {
            if (spanElement != null) {
                flushSpanElement(startLine + lineCount,
                        runStyle,
                        writer,
                        lineY + getY(),
                        spanStart,
                        charsWritten);
            }

            Tag.endTag(writer);
        }

        // A tag begun around the whole area is ended once, after all lines.
        if (tagWritten) {
            Tag.endTag(writer);
        }

        writer.setTextRise(0);
    }

    /**
     * Computes the line's start x: area x plus left indent, plus the first-line indent for a new
     * paragraph, plus an alignment shift; the x comes back through dateState, which serves as a
     * float out-parameter, and is remembered in lastTmX.
     */
    private void positionLine(PageWriter writer,
                              FormattedTextArea.Line line,
                              float yPos,
                              DateState dateState) {
        dateState.value = super.getX() + line.getStyle().paragraph.leftIndent;

        if (line.getNewParagraph()) {
            dateState.value = dateState.value + line.getStyle().paragraph.indent;
        }

        // Alignment value 2 adds half the unused width and value 3 adds all of it: with a 200
        // maximum and 150 used, that is 25 or 50.
        switch (line.getStyle().paragraph.align.getValue()) {
            case 2:
                dateState.value = dateState.value + (line.getMaximumWidth() - line.getWidth()) / 2;
                break;
            case 3:
                dateState.value = dateState.value + (line.getMaximumWidth() - line.getWidth());

                if (TaggablePageElement.strictTagging)
                    dateState.value = dateState.value + (line.getMaximumWidth() - line.getWidth()) / 2;

                break;
            default:
                break;
        }

        // Character spacing is set per line because calculatePlacement may give each justified
        // line its own value.
        writer.setCharacterSpacing(line.getCharacterSpacing());
        writer.write_Tm(dateState.value, yPos);
        lastTmX = dateState.value;
    }

    /**
     * Sets fill color, font and size, and text rise before each run in the untagged path, since
     * any run may carry a different style.
     */
    private void applyTextState(PageWriter writer, FormattedTextAreaStyle style) {
        if (!fontApplied) {
            fontApplied = true;
        }

        writer.setFillColor(style.font.color);
        writer.setFont(style.getFont(), style.font.size);
        writer.setTextRise(style.textRise);
    }

    /**
     * Writes w characters of text starting at start; zero-length runs write nothing, which the
     * draw loop relies on for its initial empty run.
     */
    private void writeRun(PageWriter writer,
                          FormattedTextAreaStyle style,
                          int start,
                          int w,
                          float wordSpacing) {
        if (w > 0) {
            applyTextState(writer, style);

            // A nonzero word spacing, as on justified lines, uses the TJ array form that carries
            // the spacing; otherwise a plain Tj is written.
            if (wordSpacing != 0) {
                writer.write_TJ(text, start, w, wordSpacing, false);
                if (TaggablePageElement.strictTagging) {
                    writer.write_Tj_(text, start, w, false);
                }
            } else {
                writer.write_Tj_(text, start, w, false);
            }
        }
    }

    /**
     * Tagged counterpart of writeRun: beginSpan first opens a new span if the formatting changed,
     * then the characters are written and added to charsWritten.
     */
    private void writeTaggedRun(PageWriter writer,
                                FormattedTextAreaStyle style,
                                int start,
                                int w,
                                float wordSpacing,
                                StructureElement explicitElement,
                                AttributeClassList classList,
                                AttributeTypeList attributeList,
                                StructureElement paragraphElement,
                                int lineIndex,
                                float yPos) {
        if (w > 0) {
            beginSpan(writer,
                    style,
                    explicitElement,
                    classList,
                    attributeList,
                    paragraphElement,
                    lineIndex,
                    yPos,
                    start,
                    w);

            if (wordSpacing != 0) {
                writer.writeTJArray(text, start, w, wordSpacing, false);
                if (TaggablePageElement.strictTagging) {
                    writer.writeTjAdjusted(text, start, w, false);
                }
            } else {
                writer.writeTjAdjusted(text, start, w, false);
            }

            charsWritten = charsWritten + w;
        }
    }

    /**
     * Opens a new span when underline or rise differs from the last written run or needsNewRun is
     * set, closing any open span first, then applies the run's text state. Each span gets copied
     * paragraph attributes and a parent, and records where its text starts.
     */
    private void beginSpan(PageWriter writer,
                           FormattedTextAreaStyle style,
                           StructureElement explicitElement,
                           AttributeClassList classList,
                           AttributeTypeList attributeList,
                           StructureElement paragraphElement,
                           int lineIndex,
                           float yPos,
                           int start,
                           int w) {
        if (!fontApplied) {
            fontApplied = true;
        }

        // Formatting state change: start a new span when underline, rise, or needsNewRun changes.
        if (lastUnderline != style.underline || needsNewRun || lastTextRise != style.textRise) {
            // With a whole-area tag written, no spans are created; only the text state below is
            // applied.
            if (!tagWritten) {
                if (spanOpen) {
                    // The span being closed is flushed with the formatting it was written in, not
                    // the incoming one.
                    FormattedTextAreaStyle closeStyle = new FormattedTextAreaStyle(style);
                    closeStyle.underline = lastUnderline;
                    closeStyle.textRise = lastTextRise;

                    flushSpanElement(lineIndex, closeStyle, writer, yPos, spanStart, charsWritten);
                    Tag.endTag(writer);
                }

                // Each new span bumps the document's structure counter so its copied classes get a
                // distinct suffix.
                spanElement = new StructureElement(TagType.getSpan(), true);

                DocumentWriter documentWriter = writer.getDocumentWriter();
                documentWriter.setStructureCounter(documentWriter.getStructureCounter() + 1);

                applyAttributes(spanElement, attributeList, classList, documentWriter.getStructureCounter());

                spanStartX = lastTmX;

                // Spans hang under the current sub-paragraph when there is one, otherwise directly
                // under paragraphElement, taking over that parent's default-attribute setting.
                if (explicitElement == null) {
                    spanElement.setParent(paragraphElement);
                    spanElement.setIncludeDefaultAttributes(paragraphElement.isIncludeDefaultAttributes());

                    if (TaggablePageElement.strictTagging) {
                        spanElement.setParent(explicitElement);
                        spanElement.setIncludeDefaultAttributes(explicitElement.isIncludeDefaultAttributes());
                    }
                } else {
                    spanElement.setParent(explicitElement);
                    spanElement.setIncludeDefaultAttributes(explicitElement.isIncludeDefaultAttributes());
                }

                spanElement.writeBegin(writer, null);
                spanStart = start;
                spanOpen = true;
                needsNewRun = false;
            }
        }

        // Text state is applied for every run, whether or not a span was opened.
        writer.setFillColor(style.font.color);
        writer.setFont(style.getFont(), style.font.size);
        writer.setTextRise(style.textRise);
    }

    /**
     * Draws queued underline strokes in the untagged path: graphics mode with butt caps and solid
     * style, each stroke from its startX to endX at the area's y plus the line offset plus the
     * stroke's own offset, then back to text mode so the caller can keep writing text.
     */
    private void drawLines(PageWriter writer, ArrayList lines, float yOffset) {
        writer.setGraphicsMode();
        writer.setLineCap(LineCap.BUTT);
        writer.setLineStyle(LineStyle.getSolid());

        int startingColumn = 0;
        if (TaggablePageElement.strictTagging || (startingColumn <= lines.size() - 1)) {
            do {
                UnderlineStroke stroke = (UnderlineStroke) lines.get(startingColumn);

                writer.setStrokeColor(stroke.color);
                writer.setLineWidth(stroke.thickness);

                writer.write_m_(stroke.startX, super.getY() + yOffset + stroke.yOffset);
                writer.write_l_(stroke.endX, super.getY() + yOffset + stroke.yOffset);

                writer.write_S();

                startingColumn++;
            } while (startingColumn <= (lines.size() - 1));
        }

        if (writer.getDocument().getTag() != null) {
            spanOpen = true;
        }

        writer.setTextMode();
    }

    /**
     * Tagged version of drawLines: it ends the current marked content and wraps the strokes in an
     * artifact, so the underlines stay outside the document's structure, then ends that marked
     * content and returns to text mode.
     */
    private void drawArtifactLines(PageWriter writer, ArrayList lines, float yOffset) {
        writer.endMarkedContent();
        writer.setGraphicsMode();

        Artifact.beginArtifact(writer);

        writer.setLineCap(LineCap.BUTT);
        writer.setLineStyle(LineStyle.getSolid());

        int startingColumn = 0;
        if (TaggablePageElement.strictTagging || (startingColumn <= lines.size() - 1)) {
            do {
                UnderlineStroke stroke = (UnderlineStroke) lines.get(startingColumn);

                writer.setStrokeColor(stroke.color);
                writer.setLineWidth(stroke.thickness);

                writer.write_m_(stroke.startX, super.getY() + yOffset + stroke.yOffset);
                writer.write_l_(stroke.endX, super.getY() + yOffset + stroke.yOffset);

                writer.write_S();

                startingColumn++;
            } while (startingColumn <= (lines.size() - 1));
        }

        writer.endMarkedContent();
        writer.setTextMode();
    }

    /**
     * Rebuilds lines when the layout was invalidated or the style no longer equals the snapshot:
     * it parses the whole text from the start, resets startLine and yOffset to zero, and recounts
     * the lines that fit and the required height. A rebuild puts a continuation back at the text's
     * first line.
     */
    private void ensureLayout() {
        if (!layoutValid || !layoutStyle.equals(style)) {
            layoutStyle = new FormattedTextAreaStyle(style);
            lines = new FormattedTextArea.LineList(this, this, text, 0);
            startLine = 0;
            yOffset = 0;
            lineCount = lines.getLineCount(getHeight(), 0);

            requiredHeight = lines.getRequiredHeight(0);

            layoutValid = true;
        }
    }


/**
 * Changes the array in place, XOR-ing each character with one of five constants picked by its
 * index modulo 5, and returns the interned string.
 */
private static String decodeString(char[] arr) {
    int len = arr.length;

    for (int z = 0; len > z; z++) {
        char c = arr[z];
        int key;

        switch (z % 5) {
            case 0:
                key = 103;
                break;
            case 1:
                key = 96;
                break;
            case 2:
                key = 34;
                break;
            case 3:
                key = 37;
                break;
            default:
                key = 77;
                break;
        }

        arr[z] = (char) (key ^ c);
    }

    return new String(arr).intern();
}

/**
 * Converts the value to a char array; a one-character value gets one extra XOR before decodeString
 * runs.
 */
private static char[] toKeyChars(String value) {
    char[] arr = value.toCharArray();

    // Special handling for short strings
    if (arr.length == 1) {
        arr[0] = (char) (arr[0] ^ 'M');
    }

    return arr;
}

    @Override
    public byte getType3() {
        return 67;
    }

    @Override
    protected void checkLicense(long arg) {
    }

    /**
     * Reflects the flag left by the last tagged draw, so it only has meaning after drawing.
     */
    public boolean hasStyledRuns() {
        return styledRunsPending;
    }

    /**
     * Reflects the flag set by the last tagged draw.
     */
    public boolean hasParagraphBreak() {
        return structureNeeded;
    }

    /**
     * Drawing entry point: tagged documents go through drawWithTags. Otherwise the layout is
     * ensured and each shown line is drawn with the same run merging, underline bookkeeping and
     * curX tracking as the tagged path, but without structure elements.
     */
    @Override
    protected void drawRotated(PageWriter writer) {
        boolean useXO = TaggablePageElement.strictTagging;

        if (writer.getDocument().getTag() != null) {
            drawWithTags(writer);
        } else {
            ensureLayout();

            writer.setTextMode();

            FormattedTextAreaStyle runStyle = style;
            float vAlignOffset = lines.getVAlignOffset(vAlign, super.getHeight(), startLine, lineCount);

            UnderlineStroke underlineStroke = new UnderlineStroke(this,
                    0, 0, 0, Grayscale.getBlack());

            int lineIndex = startLine;
            boolean underlining = false;

            if (useXO || lineIndex < (lineCount + startLine)) {
                do {
                    FormattedTextArea.Line l = lines.getLine(lineIndex);

                    // Baseline relative to the area's top; a line baseline of 60 in a continuation
                    // with yOffset 51 and top alignment gives 9.
                    float yPos = l.getYOffset() - yOffset + vAlignOffset;

                    // The first shown line is always drawn; a later line whose baseline lies below
                    // the height ends the loop.
                    if (lineIndex != startLine && yPos > getHeight())
                        break;

                    if (l.getWords().size() > 0) {
                        l.calculatePlacement();

                        int length = 0;
                        ArrayList<UnderlineStroke> underlineStrokes = null;

                        DateState ds = new DateState(0.0F);

                        positionLine(writer, l,
                                getY() + yPos,
                                ds);

                        float curX = ds.value;

                        Iterator wordIterator = l.getWords().getLineIterator();

                        int runStart = 0;

                        while (wordIterator.hasNext()) {
                            Iterator segments = ((FormattedLine) wordIterator.next()).getSegments().getSegmentIterator();

                            FormattedSegment previousSegment = null;

                            while (segments.hasNext()) {
                                FormattedSegment segment = (FormattedSegment) segments.next();

                                // Underline starts open a stroke at curX; underline ends close the
                                // current stroke and queue it for drawLines.
                                if (underlining != segment.getStyle().underline) {
                                    strokeEdge:
                                    {
                                        if (segment.getStyle().underline) {
                                            if (underlineStrokes == null)
                                                underlineStrokes = new ArrayList<>();

                                            underlineStroke = new UnderlineStroke(this,
                                                    curX,
                                                    0.1F * segment.getStyle().font.size,
                                                    0.05F * segment.getStyle().font.size,
                                                    segment.getStyle().font.color);

                                            if (!useXO) {
                                                break strokeEdge;
                                            }
                                        }

                                        if (previousSegment == null) {                          // First segment, special case
                                            underlineStroke.endX = curX;

                                            if (useXO) {
                                                underlineStroke.endX = curX - previousSegment.getRightEdge();
                                            }
                                        } else {
                                            underlineStroke.endX = curX - previousSegment.getRightEdge();
                                        }

                                        underlineStrokes.add(underlineStroke);
                                    }

                                    underlining = segment.getStyle().underline;
                                }

                                runBreak:
                                {
                                    // Contiguous segments extend the run; a gap left by skipped
                                    // markup writes the run so far and starts a new one here.
                                    if (runStart + length == segment.getStart()) {
                                        length += segment.getLength();

                                        if (!useXO) {
                                            break runBreak;
                                        }
                                    }

                                    writeRun(writer,
                                            runStyle,
                                            runStart,
                                            length,
                                            l.getWordSpacing());

                                    runStart = segment.getStart();
                                    length = segment.getLength();
                                    runStyle = segment.getStyle();
                                }

                                curX = curX + segment.getWidth();

                                if (l.getStyle().paragraph.align == TextAlign.JUSTIFY) {
                                    curX += (segment.getLength() * l.getCharacterSpacing()) + (segment.getSpaceCount() * l.getWordSpacing());
                                }

                                previousSegment = segment;
                            }
                        }

                        if (underlining) {
                            underlineStroke.endX = curX;
                            underlineStrokes.add(underlineStroke);
                            underlining = false;
                        }

                        writeRun(writer,
                                runStyle,
                                runStart,
                                length,
                                l.getWordSpacing());

                        // Underlines are drawn after the line's text, with the same line offset.
                        if (underlineStrokes != null) {
                            drawLines(writer, underlineStrokes, yPos);
                        }
                    }

                    lineIndex++;
                } while (lineIndex < (lineCount + startLine));
            }

            // Character spacing and rise are reset so following content starts from neutral text
            // state.
            writer.setCharacterSpacing(0);
            writer.setTextRise(0);
        }
    }

    /**
     * @return Returns the firstLineOffset.
     */
    public float getFirstLineOffset() {
        // Returns the first laid-out line's leading; it reads lines directly, so the layout must
        // already exist.
        return FormattedTextArea.Line.leadingOf(lines.getLine(0));
    }

    public FontFamilyList getFontFaces() {
        return fontFaces;
    }

    @Override
    public float getHeight() {
        return super.getHeight();
    }

    protected int getLineCount() {
        return lineCount;
    }

    protected LineList getLines() {
        return lines;
    }

    /**
     * Picks the latest line at which this area may be split without leaving a paragraph's last
     * line alone. It starts two lines before the end of the shown lines and steps back up to two
     * more, looking for a paragraph end; a line that allows orphans is accepted at once. With
     * startLine 10 and 6 lines it tests 14, then 13, then 12, and otherwise returns 13; with one
     * line or none it returns startLine.
     */
    protected int getMaxSplitPointLine() {
        int curLine;

        if (lineCount <= 1) {
            curLine = startLine;
        } else {
            curLine = lineCount - 2;

            if (lines.getLine(startLine + curLine).getEndParagraph()
                    || lines.getLine(startLine + curLine).getStyle().paragraph.allowOrphanLines) {
                curLine = startLine + curLine;
            } else {
                curLine = curLine - 1;

                if (lines.getLine(startLine + curLine).getEndParagraph()) {
                    curLine = startLine + curLine;
                } else {
                    curLine = curLine - 1;

                    if (lines.getLine(startLine + curLine).getEndParagraph()) {
                        curLine = startLine + curLine;
                    } else {
                        curLine = startLine + curLine + 1;
                    }
                }
            }
        }

        return curLine;
    }

    /**
     * Earliest allowed split line: startLine when the first line allows orphans, ends a paragraph
     * or is the only one; startLine + 1 when two lines show or the second ends a paragraph;
     * startLine + 2 when three show or the third ends one; otherwise startLine + 1.
     */
    protected int getMinSplitPointLine() {
        int curLine;

        if (lines.getLine(startLine).getStyle().paragraph.allowOrphanLines
                || lines.getLine(startLine).getEndParagraph()
                || lineCount <= 1) {
            curLine = startLine;
        } else if (lineCount == 2 || lines.getLine(startLine + 1).getEndParagraph()) {
            curLine = startLine + 1;
        } else if (lineCount == 3 || lines.getLine(startLine + 2).getEndParagraph()) {
            curLine = startLine + 2;
        } else {
            curLine = startLine + 1;
        }

        return curLine;
    }

    public FormattedTextArea getOverflowFormattedTextArea() {
        return getOverflowFormattedTextArea(super.getX(), super.getY(), getHeight());
    }

    public FormattedTextArea getOverflowFormattedTextArea(float xPos,
                                                          float yPos) {
        return getOverflowFormattedTextArea(xPos, yPos, getHeight());
    }

    /**
     * Returns null when every line fits; otherwise a continuation starting after the shown lines
     * that carries over the tag and tag order.
     */
    public FormattedTextArea getOverflowFormattedTextArea(float xPos,
                                                          float yPos,
                                                          float height) {
        FormattedTextArea fta;

        if (hasOverflowText()) {
            fta = new FormattedTextArea(this, xPos, yPos, height);
            fta.setTag(getTag());
            fta.setTagOrder(getTagOrder());
        } else {
            fta = null;
        }

        return fta;
    }

    /**
     * Height needed for the lines from startLine to the end, including the 0.001 margin LineList
     * adds.
     */
    public float getRequiredHeight() {
        ensureLayout();

        return requiredHeight;
    }

    /**
     * Index of the last line that fits when the area's bottom is at height; height is made
     * relative to the area's y, and the count has no one-line minimum, so startLine - 1 means no
     * line fits.
     */
    protected int getSplitPointLine(float height) {
        return startLine + lines.getLineCountNoMin(height - getY(), startLine) - 1;
    }

    protected int getStartLineIndex() {
        return startLine;
    }

    public FormattedTextAreaStyle getStyle() {
        return style;
    }

    /**
     * A continuation throws here because its text array is shared with its source.
     */
    public String getText() {
        if (isOverflow) {
            throw new GeneratorException(errorMessages[1]);
        }

        return new String(text);
    }

    public VAlign getVAlign() {
        return vAlign;
    }

    @Override
    public float getWidth() {
        return areaWidth;
    }

    protected float getYOffset() {
        return yOffset;
    }

    /**
     * True when lines remain after the shown ones, e.g. 12 lines with startLine 0 and lineCount 7.
     */
    public boolean hasOverflowText() {
        ensureLayout();

        return (startLine + lineCount) < lines.size();
    }

    @Override
    public void setHeight(float value) {
        // Height does not invalidate the layout because parsing never reads it; only the visible
        // line count is redone.
        super.setHeight(value);

        if (layoutValid) {
            // Recount the lines only once the layout exists.
            lineCount = lines.getLineCount(getHeight(), startLine);
        }
    }

    /**
     * Invalidates the layout so the next draw parses again with the new style; continuations throw
     * instead.
     */
    public void setStyle(FormattedTextAreaStyle value) {
        if (isOverflow) {
            throw new GeneratorException(errorMessages[3]);
        }

        layoutValid = false;
        style = value;
    }

    /**
     * Continuations throw; otherwise the new array replaces the buffer and the layout is
     * invalidated.
     */
    public void setText(String value) {
        if (isOverflow) {
            throw new GeneratorException(errorMessages[0]);
        }

        layoutValid = false;
        text = value.toCharArray();
    }

    @Override
    public void setText(char[] value) {
        layoutValid = false;
        text = value;
    }

    /**
     * Alignment only changes drawing offsets, so the layout stays valid.
     */
    public void setVAlign(VAlign align) {
        vAlign = align;
    }

    /**
     * Width drives every line's maximum width, so the layout is invalidated; continuations throw
     * instead.
     */
    @Override
    public void setWidth(float value) {
        if (isOverflow) {
            throw new GeneratorException(errorMessages[2]);
        }

        layoutValid = false;
        areaWidth = value;
    }

/**
 * One laid-out line: its words, each a FormattedLine of styled segments, metrics taken as the
 * largest over its words and its own style's font, paragraph flags, a maximum width from the
 * indents, and after finalizeLine a baseline offset. Justification spacing is filled in by
 * calculatePlacement at draw time.
 */
static class Line
{
	private FormattedTextAreaStyle style;
	private final FormattedTextArea textArea;
	private boolean hardReturn;
	private boolean newParagraph;
	private boolean endParagraph;
	private FormattedTextArea containingArea;
	private com.dravomex.dynamicpdf.pageelements.LineList words;
	private float width;
	private int spaceCount;
	private int length;
	private float leading;
	private float ascender;
	/**
	 * Stored as a positive distance; setStyle negates the font's descender.
	 */
	private float descender;
	private float lineGap;
	private float maximumWidth;
	private float wordSpacing;
	private float characterSpacing;
	/**
	 * Baseline offset from the top of the layout, set by finalizeLine.
	 */
	private float yOffset;

	/**
	 * Creates a line whose metrics and maximum width come from style through setStyle; area
	 * supplies the width, and newParagraph decides whether the first-line indent is subtracted.
	 */
	public Line(FormattedTextArea ta, FormattedTextArea area, FormattedTextAreaStyle style, boolean newParagraph)
	{
		textArea = ta;
		hardReturn = false;
		this.newParagraph = false;
		endParagraph = false;
		containingArea = null;
		words = new com.dravomex.dynamicpdf.pageelements.LineList(textArea);
		width = 0;
		spaceCount = 0;
		length = 0;
		leading = 0;
		ascender = 0;
		descender = 0;
		lineGap = 0;
		maximumWidth = 0;
		wordSpacing = 0;
		characterSpacing = 0;
		yOffset = 0;
		containingArea = area;
		this.newParagraph = newParagraph;
		setStyle(style, true);
		words = new com.dravomex.dynamicpdf.pageelements.LineList(ta);
	}

	static float leadingOf(Line line)
	{
		return line.leading;
	}

	private void recalculateTotals()
	//update line statistics after trailing spaces have been removed
	{
		// Width here sums segment widths only, while addWord also adds each word's space width.
		boolean tagging = TaggablePageElement.strictTagging;
		width = 0;
		spaceCount = 0;
		length = 0;
		Iterator word_i = getWords().getLineIterator();
		if(tagging || word_i.hasNext())
		{
			do
			{
				FormattedLine word = (FormattedLine)word_i.next();
				Iterator segment_i = word.getSegments().getSegmentIterator();
				if(tagging || segment_i.hasNext())
				{
					do
					{
						FormattedSegment segment = (FormattedSegment)segment_i.next();
						width += segment.getWidth();
						spaceCount += segment.getSpaceCount();
						length += segment.getLength();
					}
					while(segment_i.hasNext());
				}
			}
			while(word_i.hasNext());
		}
	}

	void setNewParagraph(boolean value)
	{
		newParagraph = value;
	}

	/**
	 * Appends a word and grows the line: width by the word's text plus its trailing space width,
	 * and leading, ascender, descender and gap to the largest seen, so one larger font on a line
	 * makes the whole line taller. The word object itself is kept.
	 */
	public void addWord(FormattedLine word)
	{
		this.words.addLine(word);

		width += word.getWidth() + word.getSpaceWidth();
		if(word.getLeading() > leading)
			leading = word.getLeading();
		if(word.getAscender() > ascender)
			ascender = word.getAscender();
		if(word.getDescender() > descender)
			descender = word.getDescender();
		if(word.getLineGap() > lineGap)
			lineGap = word.getLineGap();
	}

	/**
	 * Fills in wordSpacing or characterSpacing from the unused width when the alignment value is 4
	 * or 5. With spaces the slack is shared among them: a 200 maximum, 180 used and 4 spaces give
	 * 5 each. Without spaces it goes between characters: 20 spread over 11 characters gives 2. For
	 * value 4, a line ending in a hard return or holding one character is left as it is.
	 */
	public void calculatePlacement()
	{
		//	calculate word and character spacing
		//	for justified and distributed alignment

		boolean tagging = TaggablePageElement.strictTagging;
		switch(getStyle().paragraph.align.getValue())
		{
			case 5:
				if(getHardReturn() || getLength() == 1) //check for special cases
				//	that require leftmost justification
					if(getStyle().paragraph.align.getValue() != 5)
				 	return;
				if(getSpaceCount() > 0)
				{
					wordSpacing = (getMaximumWidth() - getWidth()) / getSpaceCount();
					if(!tagging)
						return;
				}
				characterSpacing = (getMaximumWidth() - getWidth()) / (getLength() - 1);
				break;
			case 4:
				if(getHardReturn() || getLength() == 1 //check for special cases
				//	that require leftmost justification
				 )
				 return;
				if(getSpaceCount() > 0)
				{
					wordSpacing = (getMaximumWidth() - getWidth()) / getSpaceCount();
					if(!tagging)
						return;
				}
				characterSpacing = (getMaximumWidth() - getWidth()) / (getLength() - 1);
				break;
			default:
				return;
		}
	}


	/**
	 * Places the line with its top at yOffset and returns the next line's top. The baseline lies
	 * ascender below the top; leading type 0 keeps the font metrics, type 1 raises the ascender
	 * when the style's leading exceeds ascender + descender + gap (leading 20 over 9, 3 and 1
	 * makes it 16), and type 2 scales all three to add up to the leading (12 over 8, 2 and 0 gives
	 * 9.6 and 2.4).
	 */
	public float finalizeLine(float yOffset)
	{
		boolean tagging = TaggablePageElement.strictTagging;
		switch(style.line.leadingType.getValue())
		{
			case 0:
				// leading taken from the font metrics
				yOffset += ascender;
				if(!tagging)
					break;

			case 1:
				// leading of at least the style's value
				if(style.line.leading > ascender + descender + lineGap)
				{
					leading = style.line.leading;
					ascender = leading - descender - lineGap;
				}
				yOffset += ascender;
				if(!tagging)
					break;

			case 2:
				// leading of exactly the style's value, metrics scaled to fit
				leading = style.line.leading;
				float scale = leading / (ascender + descender + lineGap);
				ascender *= scale;
				descender *= scale;
				lineGap = scale * lineGap;
				yOffset += ascender;
			break;
		}

		// The stored value is the baseline; the returned value adds descender and gap, so it is
		// where the next line's top goes.
		this.yOffset = yOffset;

		yOffset += descender + lineGap;
		getWords().trimTrailingBlank();
		recalculateTotals();

		return yOffset;
	}

	public float getAscender()
	{
		return ascender;
	}

	public float getCharacterSpacing()
	{
		return characterSpacing;
	}

	public float getDescender()
	{
		return descender;
	}

	public boolean getEndParagraph()
	{
		return endParagraph;
	}

	public boolean getHardReturn()
	{
		return hardReturn;
	}

	public float getLeading()
	{
		return leading;
	}

	public int getLength()
	{
		return length;
	}

	public float getLineGap()
	{
		return lineGap;
	}

	public float getMaximumWidth()
	{
		return maximumWidth;
	}

	public boolean getNewParagraph()
	{
		return newParagraph;
	}

	public float getRemainingWidth()
	{
		return maximumWidth - width;
	}

	public int getSpaceCount()
	{
		return spaceCount;
	}

	public FormattedTextAreaStyle getStyle()
	{
		return style;
	}

	public float getWidth()
	{
		return width;
	}

	public float getWordSpacing()
	{
		return wordSpacing;
	}

	public com.dravomex.dynamicpdf.pageelements.LineList getWords()
	{
		return words;
	}

	public float getYOffset()
	{
		return yOffset;
	}

	public void setEndParagraph(boolean endParagraph)
	{
		this.endParagraph = endParagraph;
	}

	public void setHardReturn(boolean value)
	{
		hardReturn = value;
	}

	/**
	 * Recomputes metrics and maximum width from the new style's font and paragraph indents: width
	 * 300 with indents 10 and 20 and a 15 first-line indent leaves 255 for a paragraph's first
	 * line. When an existing new-paragraph line is restyled, yOffset moves by the change in
	 * spacingBefore.
	 */
	public void setStyle(FormattedTextAreaStyle style, boolean initializing)
	{
		if(newParagraph && !initializing)
			yOffset += style.paragraph.spacingBefore - this.style.paragraph.spacingBefore;

		this.style = style;

		Font font = style.getFont();
		float fontSize = style.font.size;

		leading = font.getDefaultLeading(fontSize);

		ascender = font.getAscender(fontSize);
		descender = -font.getDescender(fontSize);
		lineGap = font.getLineGap(fontSize);
		// The first-line indent is subtracted only for lines that start a paragraph, matching the
		// extra x positionLine adds.
		maximumWidth = containingArea.getWidth() - this.style.paragraph.leftIndent - this.style.paragraph.rightIndent;
		if(newParagraph)
			maximumWidth -= this.style.paragraph.indent;
	}
}

/**
 * Parser and line store. The constructor parses the whole array at once: parseData sends each
 * character to setWord, which also handles entities and tags, or to setSpace. Characters gather
 * into a segment, segments into a word, and words into the current Line, which is finalized and
 * replaced when it fills or a break occurs. Markup style changes are kept on stacks so end tags
 * restore the enclosing values; afterwards the list answers how many lines fit, the required
 * height and alignment offsets.
 */
static class LineList {
	
	/**
	 * Values that applyAlign, applyLeadingType and applyFontFace compare attribute values against,
	 * built with this class's decodeString.
	 */
	private static String[] keywords = {
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),

		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),

		decodeString(stringToChars("")), 
		decodeString(stringToChars(""))};	
	
	private final FormattedTextArea textArea;
	/**
	 * Lets a single-segment word skip commitWordToLine's fit test; it starts true and is cleared
	 * after the first committed word.
	 */
	private boolean firstOnLine;
	/**
	 * Stacks of enclosing font, paragraph and line styles; the bottom entry is the style in force
	 * before the first tag, and end tags leave it in place.
	 */
	private Stack fontStack;
	private Stack paragraphStack;
	private Stack lineStack;
	/**
	 * Amounts each open sup or sub tag added to or took from the text rise, so its end tag undoes
	 * exactly that amount; created on first use.
	 */
	private Stack superscriptStack;
	private Stack subscriptStack;
	/**
	 * Index of the next character to read in chars.
	 */
	private int position;
	private FormattedTextArea source;
	private FormattedTextAreaStyle style;
	/**
	 * The area's own text array, not a copy: setEntity and setSpace write replacement characters
	 * into it, and drawing later reads runs from the same array.
	 */
	private char chars[];
	private ArrayList lines;
	private Font font;
	private Line currentLine;
	/**
	 * Word being built from segments; commitWordToLine hands it to the current line and starts a
	 * new one.
	 */
	private FormattedLine wordBuffer;
	private boolean pendingParagraph;
	/**
	 * Set on style changes so currentCharWidth fetches the font again.
	 */
	private boolean fontDirty;
	/**
	 * Set by an nbsp entity so the following space segment is kept even at the start of a line.
	 */
	private boolean pendingSpace;
	/**
	 * Index in chars where the current segment begins; it is moved past tags, entity names and
	 * line breaks so those characters are not drawn.
	 */
	private int wordStart;
	/**
	 * The current segment's character count and width, followed by the whitespace count and width
	 * gathered after it.
	 */
	private int segmentLength;
	private float segmentWidth;
	private int wordChars;
	private float wordWidth;
	private int spaceCount;
	private float spaceWidth;
	/**
	 * Running top of the next line in layout coordinates, advanced by finalizeLine and paragraph
	 * spacing; after parse it is the total height of the text.
	 */
	private float yPosition;
	float extraSpacing;
	/**
	 * The line that was current right after a br tag; handleParagraphTag compares it with
	 * currentLine to tell whether a p tag directly follows a break.
	 */
	private Line lastLine;

	
    public LineList(FormattedTextArea area, FormattedTextArea source, char[] chars, int position) {
    	textArea = area;
    	this.firstOnLine = true;
    	this.fontStack = new Stack();
    	this.paragraphStack = new Stack();
    	this.lineStack = new Stack();
    	this.superscriptStack = null;
    	this.subscriptStack = null;
    	this.position = 0;
    	this.source = null;
    	this.style = null;
    	this.chars = null;
    	this.lines = new ArrayList();
    	this.font = null;
    	this.currentLine = null;
    	this.wordBuffer = null;
    	this.pendingParagraph = true;
    	this.fontDirty = true;
    	this.pendingSpace = false;
    	this.wordStart = 0;
    	this.segmentLength = 0;
    	this.segmentWidth = 0F;
    	this.wordChars = 0;
    	this.wordWidth = 0F;
    	this.spaceCount = 0;
    	this.spaceWidth = 0F;
    	this.yPosition = 0F;
    	this.extraSpacing = 0F;
    	this.lastLine = null;
    	
    	this.source = source;
    	this.chars = chars;
    	this.position = position;
    	
    	
    	style = new FormattedTextAreaStyle(source.getStyle());
    	wordBuffer = new FormattedLine(area, style);
    	
    	addLine(false, true);
    	
    	parse();
    }
    
    /**
     * Width of the character at position: glyph width in thousandths of the font size times that
     * size, so 500 at size 12 gives 6. The font is fetched again only after a style change.
     */
    private float currentCharWidth() {
    	if(fontDirty) {
    		font = style.getFont();
    		fontDirty = false;
    	}
    	return font.getGlyphWidth(chars[position]) * style.font.size / 1000F;
    }
    
    // Packs five bits per character and folds every group of six characters together.
    private int hashChars(int start, int len) {
    	int k = 0;
    	int h = 0;
    	int i = 0;
    	if(TaggablePageElement.strictTagging || i < len) {
    		do {
    			// Worked cases matching the switches below: b is 98, and 98 mod 32 is 2; br packs
    			// 2 and 18 into 2 * 32 + 18 = 82; lt packs 12 and 20 into 404; line packs 12, 9,
    			// 14 and 5 into 402885.
    			k = k << 5 | (int)chars[start + i] % 32;
    			if(i % 6 == 5) {
    				h = h ^ k;
    				k = 0;
    			}
    		} while(++i < len);
    	}
    	if((i % 6) != 0) {
    		h = h ^ k;
    	}
    	return h;
    }
    
	/**
	 * Closes the current line: the pending segment and word are flushed into it and a new line is
	 * started with a hard return, ending the paragraph only when hard is true. wordStart moves
	 * past the break character so it is not part of the next segment.
	 */
	private void endLine(boolean hard) {
		commitSegmentToWord();
		commitWordToLine();
		addLine(true, hard);
		wordStart = position + 1;
	}
	
	/**
	 * True for the bytes of '>', space and '='.
	 */
	private boolean isTagDelimiter(byte b) {
		return b == 62 || b == 32 || b == 61;
	}
	
	/**
	 * Dispatches on the hash of the element name at position (b, i, u, em, strong, p, br, line,
	 * font, sup and sub), with end set for closing tags. Unknown names match no case, so their
	 * characters are skipped with no other effect.
	 */
	private void handleTag(boolean end) {
		boolean tag = TaggablePageElement.strictTagging;
		
		if((position + 1) < chars.length) {
			switch(readElementName()) {
				case 9: //i
					applyItalic(!end); 
					if(!tag) return;
				case 2: //b
					applyBold(!end); 
					if(!tag) return;
				case 21: //u
					applyUnderline(!end); 
					if(!tag) return;
				case 16: //p
					handleParagraphTag(end); 
					if(!tag) return;
				// A br ends the line without ending the paragraph; if nothing is on the line yet
				// its new-paragraph flag is cleared first. A closing br does nothing.
				case 82: //br
					if(end) return;
					if(currentLine.getWords().size() == 0 && wordChars == 0) {
						currentLine.setNewParagraph(false);
					}
					endLine(false); 
					lastLine = currentLine;
					if(!tag) return;
				case 402885: //line
					handleLineTag(end); 
					if(!tag) return;
				case 212436: //font
					handleFontTag(end); 
					if(!tag) return;
				case 173: //em
					applyItalic(!end); 
					if(!tag) return;
				case 659111367: //strong
					applyBold(!end); 
					if(!tag) return;
				case 20144: //sup
					handleSuperscript(end); 
					if(!tag) return;
				case 20130: //sub
					handleSubscript(end); 
			}
			
		}
		
	}
	
	/**
	 * Looks past the '>' of the current tag through whitespace and reports whether a line feed
	 * occurs there; with preserved whitespace that newline breaks the line itself, so the
	 * paragraph handler skips its own break.
	 */
	private boolean tagEndsWithNewline() {
		boolean tag = TaggablePageElement.strictTagging;
		int start = position;
		
		if(tag)
			start++;
		
		for(; start < chars.length && chars[start] != '>'; ++start) {
		}
		
		start++;		
		
		if(tag) {
			if(chars[start++] == '\n')
				return true;
		}
		
		for(; start < chars.length && chars[start] <= ' '; ++start) {
			if(chars[start] == '\n')
				return true;
		}
		
		return false;
		
	}
	
	/**
	 * Skips a value after '=': to the closing quote for a quoted value, where atTagEnd then steps
	 * over the quote, or to a space, '/' or '>' for a bare one. It does nothing unless position is
	 * on '=' with at least two characters after it.
	 */
	private void skipAttributeValue() {
		boolean isDouble = false;
		boolean isSingle = false;
		if((position + 2) < chars.length && chars[position] == '=' )
    	{
    		position++;
    		if(chars[position] == '"') {
    			position++;
    			isDouble = true;
    		}
    		if((!isDouble || TaggablePageElement.strictTagging) && chars[position] == '\'') {
    			position++;
    			isSingle = true;
    		}
    		
    		if(isDouble) {
    			while(position < chars.length && chars[position] != '"')
    				position++;
    		} else if(isSingle) {
    			while(position < chars.length && chars[position] != '\'')
    				position++;
    		} else {
    			while(position < chars.length && chars[position] != ' ' && chars[position] != '/' && chars[position] != '>')
    				position++;
    		}
    	}
	}
	
	private void handleParagraphTag(boolean end) {
		boolean flag = false;
		boolean tag = TaggablePageElement.strictTagging;
		// Closing p: the enclosing paragraph style is restored, with the bottom entry kept, the
		// pending word is flushed, and the line ends as a paragraph end unless preserved
		// whitespace will break at a newline after the tag.
		if(end) {
			style = new FormattedTextAreaStyle(style);
			if(paragraphStack.size() > 1)
				paragraphStack.pop();
			
			if(paragraphStack.size() > 0)
				style.paragraph = (ParagraphStyle)paragraphStack.peek();
			
			commitWordToLine();
			if(style.paragraph.preserveWhiteSpace && tagEndsWithNewline())
				return;
			wordBuffer.setStyle(style);
			endLine(true);
			if(!tag)
				return;
		}
		flag = false;
		
		// A p right after a br: depending on whether the line before is empty, the current line
		// becomes a new paragraph, and a non-empty previous line is marked as the paragraph's end
		// with its spacingAfter added; flag records this case.
		checkParagraph:
		if(lastLine == currentLine) {
			if(lines.size() > 1 && ((Line)lines.get(lines.size() - 2)).getWords().size() == 0 && currentLine.getWords().size() == 0 && wordChars == 0) {
				currentLine.setNewParagraph(true);
				if(!tag)
					break checkParagraph;
			}
			if(lines.size() > 1 && ((Line)lines.get(lines.size() - 2)).getWords().size() > 0 && currentLine.getWords().size() == 0 && wordChars == 0) {
				((Line)lines.get(lines.size() - 2)).setEndParagraph(true);
				yPosition += ((Line)lines.get(lines.size() - 2)).getStyle().paragraph.spacingAfter;
				currentLine.setNewParagraph(true);
				if(!tag)
					break checkParagraph;
			}
					
			if(lines.size() > 1 && ((Line)lines.get(lines.size() - 2)).getWords().size() == 0 && (currentLine.getWords().size() > 0 || wordChars > 0)) {
				currentLine.setNewParagraph(true);
			}
			flag = true;				
		}
		// The first p pushes the style in force before any markup as the stack's bottom.
		if(paragraphStack.size() == 0)
			paragraphStack.push(style.paragraph);
		
		style = new FormattedTextAreaStyle(style);
		
		// Reads attributes until '>': known names set paragraph fields, others are skipped;
		// without strictTagging, continue jumps to the loop test, whose atTagEnd also steps over a
		// closing quote.
		if(tag || !atTagEnd()) {		
			do {
				switch(readTagName()) {
					case 690099417:
						applySpacingBefore();
						if(!tag)
							continue;
					case 689167772:
						applySpacingAfter();
						if(!tag)
							continue;
					case 316806612: //indent
						applyIndent();
						if(!tag)
							continue;
					case 407979258:
						applyLeftIndent();
						if(!tag)
							continue;
					case 611432285:
						applyRightIndent();
						if(!tag)
							continue;
					case 1451246: //align
						applyAlign();
						if(!tag)
							continue;
					case 667321232:
						applyAllowOrphanLines();
						if(!tag)
							continue;
					case 104950243:
						applyPreserveWhiteSpace();
						if(!tag)
							continue;
				}
				skipAttributeValue();							
			} while(!atTagEnd());
		}
		
		// chars[position - 1] is '/' only for a self-closing tag, because atTagEnd skipped the
		// slash and stopped on '>'.
		if(chars[position - 1] != '/') {
			paragraphStack.push(style.paragraph);
			
			// An empty current line takes the new paragraph style directly; for the only line in
			// the list this counts as initialization, so no spacing shift is applied.
			if(currentLine.getWords().size() < 1 && segmentLength == 0 && wordChars <= 0) {
				currentLine.setStyle(style, size() == 1);
			}
			
			// No break is needed when nothing is pending on the line and this is not the after-br
			// case, or when a following newline will break instead.
			if((wordChars <= 0 && currentLine.getWords().size() <= 0 && !flag) || (style.paragraph.preserveWhiteSpace && tagEndsWithNewline())) {
				return;
			}

			if(wordChars == 0 && currentLine.getWords().size() > 0) {
				wordBuffer.setStyle(style);
			}
			endLine(true);	
			if(!tag)
				return;
		}
		// Self-closing p: its attributes are dropped by restoring the stack top, and the line is
		// ended unless a preserved newline follows.
		style.paragraph = (ParagraphStyle)paragraphStack.peek();			
		
		if(!style.paragraph.preserveWhiteSpace || !tagEndsWithNewline()) {
			endLine(true);
		}
				
		
	}
	
	/**
	 * Applies the same stacking scheme as handleParagraphTag to the face, size and color
	 * attributes. A closing tag restores the enclosing font and marks the font dirty, and has no
	 * effect when no font was stacked. A self-closing tag ends by restoring the stack top, so its
	 * attributes do not persist.
	 */
	private void handleFontTag(boolean end) {
		boolean tag = TaggablePageElement.strictTagging;

		if(end) {
			style = new FormattedTextAreaStyle(style);
			
			if(fontStack.size() > 1)
				style.font = ((FontStyle)fontStack.pop());
			
			if(fontStack.size() > 0) {
				style.font = (FontStyle)fontStack.peek();
				fontDirty = true;
			} else
				return;
			if(!tag)
				return;
		}
		if(fontStack.size() == 0)
			fontStack.push(style.font);
		
		style = new FormattedTextAreaStyle(style);

		if(tag || !atTagEnd()) {
			
			do
			{
				switch(readTagName())
				{
				case 197733: //face
					applyFontFace();
					if(!tag)
						continue;

				case 632645: //size
					applyFontSizeKeyword();
					if(!tag)
						continue;

				case 552902102:
					applyFontSize();
					if(!tag)
						continue;

				case 3650034: //color
					applyColor();
					if(!tag)
						continue;
				}
				skipAttributeValue();
			} while(!atTagEnd());
		}
		if(chars[position - 1] != '/') {
			fontStack.push(style.font);
			if(!tag)
				return;
		}
		
		style.font = (FontStyle)fontStack.peek();
		
	}
	
	/**
	 * Skips whitespace, '/' and quote characters, then reports whether the input ended or '>' was
	 * reached; the move of position is how closing quotes and a self-closing slash get passed
	 * over.
	 */
	private boolean atTagEnd() {
		for(; (position < chars.length) && ((chars[position] < '!') || (chars[position] == '/') || (chars[position] == '\'') || (chars[position] == '"')); ++position) {
		}
		return (position >= chars.length) || (chars[position] == '>');
	}
	
	/**
	 * Reads an attribute name: whitespace is skipped, then characters up to whitespace or '=' are
	 * hashed, leaving position on '=' for readAttributeValue or skipAttributeValue.
	 */
	private int readTagName() {
		int start;
		int len = 0;
		boolean tag = TaggablePageElement.strictTagging;
		
		if(tag)
			position++;

		for(; (position < chars.length) && (chars[position] < '!'); ++position)
		{
		}
		
		start = position;		
		if(tag) {
			len++;
			position++;
		}

		for(; (position < chars.length) && (chars[position] > ' ') && (chars[position] != '='); ++position)
		{
			len++;
		}
		
		return hashChars(start, len);
		
		
	}
	
	/**
	 * Stacking scheme for leading and leading type; an opening tag on a line with no words and no
	 * pending segment restyles that line, so the leading applies to the line the tag starts.
	 */
	private void handleLineTag(boolean end) {
		boolean tag = TaggablePageElement.strictTagging;

		if(end) {
			style = new FormattedTextAreaStyle(style);
			
			if(lineStack.size() > 1)
				lineStack.pop();
			
			if(lineStack.size() > 0)
				style.line = (FormattedTextAreaStyle.LineStyle)lineStack.peek();
			else
				return;
			if(!tag)
				return;
		}
		
		if(lineStack.size() == 0)
			lineStack.push(style.line);
		
		style = new FormattedTextAreaStyle(style);
		
		if(tag || !atTagEnd()) {
			
			do
			{
				switch(readTagName())
				{
					case 407933225: //leading
						applyLeading();
						if(!tag)
							continue;
	
					case 405468971:
						applyLeadingType();
						if(!tag)
							continue;
				}
			skipAttributeValue();
			} while(!atTagEnd());
		}
		if(chars[position - 1] != '/')
		{
			lineStack.push(style.line);
		
			if(currentLine.getWords().size() >= 1 || segmentLength != 0)
				return;
			currentLine.setStyle(style, size() == 1);
			if(!tag)
				return;
		}
		
		style.line = (FormattedTextAreaStyle.LineStyle)lineStack.peek();
		
	}
	
	/**
	 * Hashes the element name from position up to whitespace, '/' or '>', leaving position inside
	 * the tag where attribute parsing continues.
	 */
	private int readElementName() {
		int start;
		int len = 0;
		boolean tag = TaggablePageElement.strictTagging;
		
		start = position;

		if(tag) {
			position++;
			len++;
		}
		
		for(; (position < chars.length) && (chars[position] > ' ') && (chars[position] != '/') && (chars[position] != '>'); ++position)
		{
			len++;
		}
		
		return hashChars(start, len);
		
		
	}
	
	/**
	 * Bold is changed on a fresh style copy and the font marked dirty, because getFont may return
	 * a different font with different glyph widths.
	 */
	private void applyBold(boolean isBold) {
		style = new FormattedTextAreaStyle(style);

		style.bold = isBold;
		fontDirty = true;
		
	}
	
	private void applySpacingBefore() {
		style.paragraph.spacingBefore = readFloat();
	}
	
	private void applyItalic(boolean isItalic) {
		style = new FormattedTextAreaStyle(style);

		style.italic = isItalic;
		fontDirty = true;
	}
	
	private void applySpacingAfter() {
		style.paragraph.spacingAfter = readFloat();
	}
	
	/**
	 * Underline is changed on a fresh style copy, so segments made before this tag keep their old
	 * style object.
	 */
	private void applyUnderline(boolean isUnderline) {
		style = new FormattedTextAreaStyle(style);

		style.underline = isUnderline;
		fontDirty = true;
	}
	
	private void applyIndent() {
		style.paragraph.indent = readFloat();
	}
	
	/**
	 * Raises text: the rise comes from either of two recognized attributes or defaults to a third
	 * of the font size, 4 at size 12. It is added to textRise and pushed, so the closing tag
	 * subtracts exactly that amount even when sup tags nest; a closing tag with nothing pushed has
	 * no effect.
	 */
	private void handleSuperscript(boolean end) {
		boolean tag = TaggablePageElement.strictTagging;
		if(superscriptStack == null)
			superscriptStack = new Stack();

		if(end) {
			style = new FormattedTextAreaStyle(style);
			
			if(superscriptStack.size() > 0)
				style.textRise -= ((Float)superscriptStack.pop()).floatValue();
			else
				return;
			if(!tag)
				return;
		}
		
		style = new FormattedTextAreaStyle(style);
		float rise = 0F;
		
		if(tag || !atTagEnd()) {
			
			do
			{
				switch(readTagName())
				{
					case 248468565:
						rise = readFloat();
						if(!tag)
							continue;
							break;

					case 509824180:
						rise = readFloat();
						if(!tag)
							continue;
							break;
				}
			skipAttributeValue();
			} while(!atTagEnd());
		}		

		if(rise == 0F)
			rise = style.font.size / 3F;
		
		style.textRise += rise;
		
		superscriptStack.push(new Float(rise));
	}
	
	private void applyLeftIndent() {
		style.paragraph.leftIndent = readFloat();
	}
	
	/**
	 * Mirror of handleSuperscript that lowers text: the opening tag subtracts the rise and the
	 * closing tag adds back the pushed amount.
	 */
	private void handleSubscript(boolean end) {
		boolean tag = TaggablePageElement.strictTagging;
		if(subscriptStack == null)
			subscriptStack = new Stack();

		if(end) {
			style = new FormattedTextAreaStyle(style);
			
			if(subscriptStack.size() > 0)
				style.textRise += ((Float)subscriptStack.pop()).floatValue();
			else
				return;
			if(!tag)
				return;
		}
		
		style = new FormattedTextAreaStyle(style);
		float rise = 0F;
		
		if(tag || !atTagEnd()) {
			
			do
			{
				switch(readTagName())
				{
					case 248468565:
						rise = readFloat();
						if(!tag)
							continue;
							break;

					case 509824180:
						rise = readFloat();
						if(!tag)
							continue;
							break;
				}
			skipAttributeValue();
			} while(!atTagEnd());
		}		

		if(rise == 0F)
			rise = style.font.size / 3F;
		
		style.textRise -= rise;
		
		subscriptStack.push(new Float(rise));
	}
	
	private void applyRightIndent() {
		style.paragraph.rightIndent = readFloat();
	}
	
	private void applyAllowOrphanLines() {
		// Boolean.parseBoolean yields true only for "true" in any letter case; any other value
		// clears the flag.
		style.paragraph.allowOrphanLines = Boolean.parseBoolean(readAttributeValue());
	}
	
	private void applyPreserveWhiteSpace() {
		style.paragraph.preserveWhiteSpace = Boolean.parseBoolean(readAttributeValue());

	}
	
	/**
	 * The lowercased value is compared with four keywords entries; a value that matches none
	 * leaves the alignment unchanged.
	 */
	private void applyAlign() {
		String align = readAttributeValue().toLowerCase();
		
		if(align.equals(keywords[5])) {
			style.paragraph.align = TextAlign.LEFT;
		}
		if(align.equals(keywords[6])) {
			style.paragraph.align = TextAlign.RIGHT;
		}
		if(align.equals(keywords[4])) {
			style.paragraph.align = TextAlign.CENTER;
		}
		if(align.equals(keywords[3])) {
			style.paragraph.align = TextAlign.JUSTIFY;
		}
		

	}
	
	private void applyLeading() {
		style.line.leading = readFloat();
	}
	
	/**
	 * Two keywords entries select AUTO and one selects EXACTLY; other values leave the leading
	 * type unchanged.
	 */
	private void applyLeadingType() {
		String leadingType = readAttributeValue().toLowerCase();
	
		if(leadingType.equals(keywords[2])) {
			style.line.leadingType = LineLeadingType.AUTO;
		}
		if(leadingType.equals(keywords[1])) {
			style.line.leadingType = LineLeadingType.AUTO;
		}
		if(leadingType.equals(keywords[0])) {
			style.line.leadingType = LineLeadingType.EXACTLY;
		}
	}
	
	/**
	 * Maps a size index 0 to 7 onto 6, 8, 10, 12, 14, 18, 24 and 36; other integers leave the size
	 * as it was, and a non-number makes Integer.valueOf throw NumberFormatException.
	 */
	private void applyFontSizeKeyword() {
		boolean tag = TaggablePageElement.strictTagging;
		switch(readInt())
		{
		case 0:
			style.font.size = 6F;
			if(!tag)
				return;

		case 1:
			style.font.size = 8F;
			if(!tag)
				return;

		case 2:
			style.font.size = 10F;
			if(!tag)
				return;

		case 3:
			style.font.size = 12F;
			if(!tag)
				return;

		case 4:
			style.font.size = 14F;
			if(!tag)
				return;

		case 5:
			style.font.size = 18F;
			if(!tag)
				return;

		case 6:
			style.font.size = 24F;
			if(!tag)
				return;

		case 7:
			style.font.size = 36F;
			return;
		}
	}
	
	private void applyFontSize() {
		style.font.size = readFloat();
	}
	
	/**
	 * Chooses a standard family when the lowercased value matches one of five keywords entries;
	 * otherwise the name is looked up in the source area's font face list, and the current face is
	 * kept when that lookup returns null. The font is marked dirty either way.
	 */
	private void applyFontFace() {
		boolean tag = TaggablePageElement.strictTagging;
		String fontName = readAttributeValue().toLowerCase();
		FontFamily found = null;
		
		applyFace:
		{
			if(fontName.equals(keywords[10])) {
				style.font.face = FontFamily.getHelvetica();
				if(!tag)
					break applyFace;
			}
			if(fontName.equals(keywords[11])) {
				style.font.face = FontFamily.getTimes();
				if(!tag)
					break applyFace;
			}
			if(fontName.equals(keywords[9])) {
				style.font.face = FontFamily.getCourier();
				if(!tag)
					break applyFace;
			}
			if(fontName.equals(keywords[8])) {
				style.font.face = FontFamily.getSymbol();
				if(!tag)
					break applyFace;
			}
			if(fontName.equals(keywords[7])) {
				style.font.face = FontFamily.getZapfDingbats();
				if(tag) {
					found = source.getFontFaces().getFontFamily(fontName);
				}
			} else {
				found = source.getFontFaces().getFontFamily(fontName);
			}
		}
		
		if(found != null)
		{
			style.font.face = found;
		}

		fontDirty = true;
		
	}
	
	/**
	 * Color.fromString parses the raw attribute value.
	 */
	private void applyColor() {
		style.font.color = Color.fromString(readAttributeValue());
	}
	
	/**
	 * Float.valueOf throws NumberFormatException for an empty or non-numeric value.
	 */
	private float readFloat() {
		return Float.valueOf(readAttributeValue()).floatValue();
	}
	
	private int readInt() {
		return Integer.valueOf(readAttributeValue()).intValue();
	}	
	
	/**
	 * Finds the next '=', skips whitespace after it and returns the value: the text up to the
	 * matching quote when quoted, otherwise up to a space, '/' or '>'. position is left on the
	 * closing quote or delimiter; without an '=' followed by at least two characters the result is
	 * an empty string.
	 */
	private String readAttributeValue() {
		boolean isDouble = false;
		boolean isSingle = false;
		String value = "";
		int len = 0;
		boolean tag = TaggablePageElement.strictTagging;
		
		for(; (position < chars.length) && (chars[position] != '='); position++) {}

		
		if((position + 2) < chars.length && chars[position] == '=' ) {
			position++;
			if(tag)
				position++;
			for(; (position < chars.length) && (chars[position] <= ' '); ++position) {}

			if(chars[position] == '"') {
				position++;
				isDouble = true;
			}
			if((!isDouble || tag) && chars[position] == '\'') {
				position++;
				isSingle = true;
			}

			int t = position;
			if(isDouble) {
				for(; (position < chars.length) && (chars[position] != '"'); position++, len++){}
				value = new String(chars, t, len);
				
			}	else if(isSingle) {
				for(; (position < chars.length) && (chars[position] != '\''); position++, len++){}
				value = new String(chars, t, len);
				
			} else {
				for(; (position < chars.length) && (chars[position] != ' '  && chars[position] != '/' && chars[position] != '>'); position++, len++){}
				value = new String(chars, t, len);
			}
		} else {
			if((position < chars.length) && (chars[position] == '='))
					position++;
		}
		
		
		return value;
		
	}

	// XOR-decodes an obfuscated string; interning keeps a single copy of each.
	private static String decodeString(char[] c) {
		// Works like the outer class's decodeString with a different cycle of five constants, also
		// changing the argument array in place.
		int len = c.length;
		
		for(int i = 0; len > i; ++i) {
			int n;
			switch(i % 5) {
			case 0:
				n = 93;
				break;
			case 1:
				n = 119;
				break;
			case 2:
				n = 42;
				break;
			case 3:
				n = 125;
				break;
			default:
				n = 106;
				break;
			}
			c[i] = (char)(c[i] ^ (char)n);
		}
		
		return new String(c).intern();
	}
	
	/**
	 * Prepares values for this class's decodeString, with its own XOR constant for one-character
	 * strings.
	 */
	private static char[] stringToChars(String s) {
		char[] c = s.toCharArray();
		
		if(c.length == 1)
			c[0] = (char)(c[0] ^ 106);
		
		return c;
	}

	/**
	 * Finishes the current line and starts another. A paragraph's spacingBefore is added before
	 * the line is placed and its spacingAfter after, so with 6 before and 4 after the line moves
	 * down 6 and the next starts 4 lower. A hard return that also ends the paragraph makes the
	 * next line a new paragraph; the new line takes wordBuffer's style.
	 */
	public void addLine(boolean hardReturn, boolean lastInParagraph)
	{
		if(currentLine != null)
		{
			if(currentLine.getNewParagraph() && lines.size() > 0)
			{
				yPosition += currentLine.getStyle().paragraph.spacingBefore;
			}
			if(hardReturn)
			{
				currentLine.setHardReturn(true);
				currentLine.setEndParagraph(lastInParagraph);
				if(lastInParagraph)
				{
					pendingParagraph = true;
				}
			}
			yPosition = currentLine.finalizeLine(yPosition);
			if(hardReturn && lastInParagraph)
			{
				yPosition += currentLine.getStyle().paragraph.spacingAfter;
			}
		}
		
		currentLine = new Line(textArea, source, wordBuffer.getStyle(), pendingParagraph);
		lines.add(currentLine);
		pendingParagraph = false;
	}

	/**
	 * Moves the pending segment and its trailing whitespace into wordBuffer. Whitespace with
	 * nothing before it on the line is dropped unless an nbsp is pending or whitespace is
	 * preserved, which keeps leading spaces off ordinary lines; the counters reset either way.
	 */
	public void commitSegmentToWord()
	{
		if(segmentLength != 0 || spaceCount != 0)
		{
			if(segmentLength > 0 || wordChars > 0 || currentLine.getLength() > 0 || pendingSpace || style.paragraph.preserveWhiteSpace)
			{
				wordBuffer.addSegment(new FormattedSegment(textArea, style, wordStart, segmentLength, segmentWidth, spaceCount, spaceWidth));
				wordWidth += segmentWidth + spaceWidth;
				wordChars += segmentLength + spaceCount;
			}
			segmentWidth = 0F;
			segmentLength = 0;
			spaceWidth = 0F;
			spaceCount = 0;
		}
	}

	/**
	 * Places wordBuffer on the current line, first starting a new line when the word is wider than
	 * the remaining width; a single-segment word skips that test while firstOnLine is still set. A
	 * fresh word buffer then takes the current style.
	 */
	public void commitWordToLine()
	{
		if(wordChars != 0)
		{
			if((!firstOnLine || wordBuffer.getSegmentCount() > 1) && wordBuffer.getWidth() > currentLine.getMaximumWidth() - currentLine.getWidth()) {
				addLine(false, false);
			}
			currentLine.addWord(wordBuffer);
			wordBuffer = new FormattedLine(textArea, style);
			wordWidth = 0F;
			wordChars = 0;
			firstOnLine = false;
			pendingSpace = false;
		}
	}

	/**
	 * Iterator over the lines in layout order.
	 */
	public Iterator getInumerator()
	{
		return lines.iterator();
	}

	public Line getLine(int index)
	{
		return (Line)lines.get(index);
	}

	/**
	 * Counts lines from startLine whose bottom (baseline plus descender) is above height, always
	 * at least one. With bottoms 14, 28 and so on up to 112 and a height of 100, seven lines fit.
	 * For a later start line the start line's top is added to height, so 100 below a top at 98
	 * compares against 198.
	 */
	public int getLineCount(float height, int startLine)
	{
		int lineCount = 0;
		boolean tag = TaggablePageElement.strictTagging;
		if(startLine != 0)
		{
			height += getLine(startLine).getYOffset() - getLine(startLine).getAscender();
		}
		if(startLine < size())
		{
			lineCount = 0;
			int tempLine;
			for(tempLine = startLine; tempLine < size() && (lineCount == 0 || height > getLine(tempLine).getYOffset() + getLine(tempLine).getDescender()); ++lineCount)
			{
				tempLine++;
			}
			// Keeps paragraphs from splitting badly unless the last fitted line allows orphans: a
			// last line that opens an unfinished paragraph is dropped, two lines are dropped when
			// the paragraph opens on the line before and its last line is next, and one line is
			// dropped when the next unfitted line ends a paragraph.
			if(lineCount > 2 && !getLine(tempLine - 1).getStyle().paragraph.allowOrphanLines)
			{
				if(getLine(tempLine - 1).getNewParagraph() && !getLine(tempLine - 1).getEndParagraph())
				{
					lineCount--;
					if(!tag)
						return lineCount;
				}
				if(getLine(tempLine - 2).getNewParagraph() && tempLine + 1 < size() && !getLine(tempLine - 1).getEndParagraph() && getLine(tempLine).getEndParagraph())
				{
					lineCount -= 2;
					if(!tag)
						return lineCount;
				}
				if(tempLine > 2 && size() > tempLine && getLine(tempLine).getEndParagraph())
				{
					lineCount--;
				}
			}
		}
		return lineCount;
	}
	
	/**
	 * Same as getLineCount without the one-line minimum, so it returns 0 when even the start
	 * line's bottom does not fit.
	 */
	public int getLineCountNoMin(float height, int startLine)
	{
		int lineCount = 0;
		boolean tag = TaggablePageElement.strictTagging;
		if(startLine != 0)
		{
			height += getLine(startLine).getYOffset() - getLine(startLine).getAscender();
		}
		if(startLine < size())
		{
			lineCount = 0;
			int tempLine;
			for(tempLine = startLine; tempLine < size() && height > getLine(tempLine).getYOffset() + getLine(tempLine).getDescender(); ++lineCount)
			{
				tempLine++;
			}
			if(lineCount > 2 && !getLine(tempLine - 1).getStyle().paragraph.allowOrphanLines)
			{
				if(getLine(tempLine - 1).getNewParagraph() && !getLine(tempLine - 1).getEndParagraph())
				{
					lineCount--;
					if(!tag)
						return lineCount;
				}
				if(getLine(tempLine - 2).getNewParagraph() && tempLine + 1 < size() && !getLine(tempLine - 1).getEndParagraph() && getLine(tempLine).getEndParagraph())
				{
					lineCount -= 2;
					if(!tag)
						return lineCount;
				}
				if(tempLine > 2 && size() > tempLine && getLine(tempLine).getEndParagraph())
				{
					lineCount--;
				}
			}
		}
		return lineCount;
	}

	/**
	 * Height from the start line's top to the end of the text, plus 0.001 so that a height set to
	 * this value passes the strict greater-than test in getLineCount: text ending at 98 reports
	 * 98.001.
	 */
	public float getRequiredHeight(int startLine)
	{
		if(startLine == 0)
		{
			return yPosition + 0.001F;
		} else
		{
			return (yPosition - getLine(startLine).getYOffset()) + getLine(startLine).getAscender() + 0.001F;
		}
	}

	public int getSize()
	{
		return lines.size();
	}

	/**
	 * Height from the top of the start line to the bottom of the last one: baselines 9 and 37 with
	 * ascender 9 and descender 3 give 28 + 3 + 9 = 40.
	 */
	public float getTextHeight(int startLine, int numLines)
	{
		return (getLine(startLine + numLines - 1).getYOffset() - getLine(startLine).getYOffset()) + getLine(startLine + numLines - 1).getDescender() + getLine(startLine).getAscender();
	}

	/**
	 * Offset that pushes the shown lines down inside the height: with height 100 and text height
	 * 40, centering gives 30 and bottom alignment 60; other alignments give 0.
	 */
	public float getVAlignOffset(VAlign valign, float height, int startLine, int numLines)
	{
		float vAlignAdjust = 0F;
		switch(valign.getValue())
		{
		default:
			break;

		case VAlign.VAR_CENTER:
			vAlignAdjust = (height - getTextHeight(startLine, numLines)) / 2F;
			break;

		case VAlign.VAR_BOTTOM:
			vAlignAdjust = height - getTextHeight(startLine, numLines);
			break;
		}
		return vAlignAdjust;
	}

    /**
     * Reads every character, flushes the last segment and word, and finalizes a last line that
     * holds text as a hard paragraph end with its spacingBefore.
     */
    public void parse() {
    	while(position < chars.length) {
        	parseData();
    	}
    	commitSegmentToWord();
    	commitWordToLine();
    	if(currentLine.getWidth() > 0F) {
    		currentLine.setHardReturn(true);
    		currentLine.setEndParagraph(true);
    		
    		if(currentLine.getNewParagraph() && lines.size() > 0)
            {
                yPosition += currentLine.getStyle().paragraph.spacingBefore;
            }     		
            yPosition = currentLine.finalizeLine(yPosition);

            if(!TaggablePageElement.strictTagging)
            	return;
    	}
    	// A trailing line left empty is removed, and the total height becomes the previous line's
    	// bottom instead.
    	if(lines.size() > 1) {
    		yPosition = getLine(lines.size() - 2).getYOffset() + getLine(lines.size() - 2).getDescender();
			lines.remove(lines.size() - 1);
    	}    	
    }
    
    /**
     * A character above space starts a word; anything at or below space is whitespace.
     */
    public void parseData() {
    	if(chars[position] > ' ') {
            setWord();
            if(!TaggablePageElement.strictTagging)
                return;
        }
        setSpace();    	
    }
    
    /**
     * Resolves an entity after '&' in place: the name up to ';' is read (at most six characters),
     * and the replacement character is written over the ';', which then starts a new one-character
     * segment so the '&' and name are not drawn. A name that runs off the end returns with nothing
     * emitted.
     */
    public void setEntity() {
    	boolean flag = false;
    	boolean tag = TaggablePageElement.strictTagging;
    	int len = 0;
    	
        position++;
        commitSegmentToWord();
        int start = position;
        if(position < chars.length)
        {
            while(chars[position] != ';' && len < 6)
            {
                position++;
                len++;
                if(position >= chars.length)
                    return;
            }
        }
        // Numeric form: the digits between '#' and ';' are accumulated in decimal, so &#65; gives
        // 65 and writes 'A' over the ';'.
        if(chars[start] == '#')
        {
            int value = 0;
            int digit = start + 1;
            int end = (digit + len) - 1;
            if(tag || digit < end)
            {
                do
                {
                    if(chars[digit] >= '0' && chars[digit] <= '9')
                        value = (value * 10 + chars[digit]) - 48;
                } while(++digit < end);
            }
            if(value < 32)
            {
                flag = true;
            } else
            {
                chars[position] = (char)value;
                if(!tag)
                    flag = true;
            }
        }
        if(!flag)
        {
            // Named form, matched by hash: lt packs 12 and 20 into 404, gt packs 7 and 20 into
            // 244, amp packs 1, 13 and 16 into 1456.
            switch(hashChars(start, len))
            {
            case 404: //lt
                chars[position] = '<';
                if(!tag)
                {
                    flag = true;
                    break;
                }

            case 244: //gt
                chars[position] = '>';
                if(!tag)
                {
                    flag = true;
                    break;
                }

            case 1456: //amp
                chars[position] = '&';
                if(!tag)
                {
                    flag = true;
                    break;
                }

            case 579060: //quot
                chars[position] = '"';
                if(!tag)
                {
                    flag = true;
                    break;
                }

            case 49651: //apos
                chars[position] = '\'';
                if(!tag)
                {
                    flag = true;
                    break;
                }

            case 461424: //nbsp
                chars[position] = ' ';
                pendingSpace = true;
                if(!tag)
                {
                    flag = true;
                    break;
                }

            case 114201: //copy
                chars[position] = '\u00a9';
                if(!tag)
                {
                    flag = true;
                    break;
                }

            case 653: //tm
                chars[position] = '\u2122';
                if(!tag)
                {
                    flag = true;
                    break;
                }

            case 21562501: //trade
                chars[position] = '\u2122';
                if(!tag)
                {
                    flag = true;
                    break;
                }

            case 18599: //reg
                chars[position] = '\u00ae';
                if(!tag)
                {
                    flag = true;
                    break;
                }

            case 185935: //euro
                chars[position] = '\u20AC';
                if(!tag)
                {
                    flag = true;
                    break;
                }

            case 103892: //cent
                chars[position] = '\242';
                if(!tag)
                {
                    flag = true;
                    break;
                }

            case 17290692: //pound
                chars[position] = '\243';
                if(!tag)
                {
                    flag = true;
                    break;
                }

            case 25774: //yen
                chars[position] = '\245';
                if(!tag)
                {
                    flag = true;
                    break;
                }

            case 4263: //deg
                chars[position] = '\260';
                if(!tag)
                    flag = true;
                break;
            }
        }
        // A resolved entity becomes a one-character segment at the ';' position; another entity
        // directly after it is resolved by recursion.
        if(flag)
        {
            wordStart = position;
            segmentWidth += currentCharWidth();
            segmentLength++;
            position++;
            if(position + 1 >= chars.length || chars[position] != '&' || chars[position + 1] <= ' ' || chars[position + 1] == '&' || chars[position + 1] == '<')
                return;
            setEntity();
            if(!tag)
                return;
        }
        // Unrecognized name: position goes back to the '&', which starts a segment as a literal
        // character, and the name is then read as ordinary text.
        position -= len + 1;
        wordStart = position;
        segmentWidth += currentCharWidth();
        segmentLength++;
        position++;
    }
    
    /**
     * Handles a whitespace run. With preserveWhiteSpace each line feed or carriage return ends the
     * line and other whitespace is counted one for one; otherwise the whole run collapses into one
     * space. Whitespace ends the word, so the segment and word are committed at the end.
     */
    public void setSpace() {
    	    	
    	boolean flag = false;
    	boolean tag = TaggablePageElement.strictTagging;

    	if(style.paragraph.preserveWhiteSpace) {
            if(tag || position < chars.length && chars[position] < '!') {
                do {
                    switch(chars[position]) {
                	    // A carriage return ends the line and sets flag, so a line feed right
                	    // after it only moves wordStart: "\r\n" gives one break, not two.
                	    case '\n':
                		    if(!flag) {
                			    endLine(true);
                			    if(!tag)
                				    break;
                		    }
                    	    wordStart++;
                    	    if(!tag)
                    		    break;

                	    case '\r':
                		    endLine(true);
                		    if(!tag) {
                			    flag = true;
                			    break;
                		    }

                	    default:
                		    flag = false;
                		    spaceCount++;
                		    spaceWidth += currentCharWidth();
                    }
                    position++;
                } while(position < chars.length && chars[position] < '!');
            }
        } else {
            // The first whitespace character is overwritten with ' ' so it is measured and drawn
            // as a space; a tab and newline between two words give a single space.
            chars[position] = ' ';
            spaceCount++;
            spaceWidth += currentCharWidth();
            position++;
            if(tag)
            	position++;
            while(position < chars.length && chars[position] < '!')
                position++;
        }
        // The word is committed here and may wrap onto a new line.
        commitSegmentToWord();
        commitWordToLine();
    }

    /**
     * Steps past '<', flushes the pending segment, runs handleTag as closing or opening depending
     * on a leading '/', and moves past the '>'.
     */
    public void setTag() {
        boolean tag = TaggablePageElement.strictTagging;
        position++;
        commitSegmentToWord();
        if(position < chars.length && chars[position] != '<' || chars[position] != '>')
        {
            boolean closing = chars[position] == '/';
            if(closing)
            {
                position++;
                handleTag(true);
            }
            if(!closing || tag)
            {
                handleTag(false);
                if(tag)
                    position++;
            }
            while(position < chars.length && chars[position] != '>')
                position++;
            position++;
        }
        // A tag directly followed by another is consumed by recursion before any text is read.
        if(position + 1 < chars.length && chars[position] == '<' && (chars[position + 1] == '/' || chars[position + 1] > ' ' && chars[position + 1] != '>' && chars[position + 1] != '<'))
            setTag();
        // The next segment begins after the tag, so tag characters are not drawn.
        wordStart = position;
    }

    /**
     * Reads a word character by character until whitespace, handing '&' followed by a name to
     * setEntity and '<' followed by a name or '/' to setTag.
     */
    public void setWord() {
    	boolean tag = TaggablePageElement.strictTagging;
    	wordStart = position;
    	if(!tag) {
    		if(position >= chars.length || chars[position] <= ' ')
    			return;
    	}
    	do {
    		if(chars[position] == '&' && position + 1 < chars.length && chars[position + 1] > ' ' && chars[position + 1] != '&' && chars[position + 1] != '<'){
    			setEntity();
    			if(position >= chars.length || chars[position] <= ' ')
					return;
    		}
    		if(chars[position] == '<' && position + 1 < chars.length && (chars[position + 1] == '/' || chars[position + 1] > ' ' && chars[position + 1] != '>' && chars[position + 1] != '<' )){
    			setTag();
    			if(!tag)
					return;
    		}
    		float charWidth = currentCharWidth();
    		// If the next character would make the segment plus the word so far wider than the
    		// line's maximum, the word is committed and a new line started, which breaks words
    		// longer than a line across lines.
    		if(segmentLength > 0 && segmentWidth + charWidth + wordBuffer.getWidth() > currentLine.getMaximumWidth()) {
    			commitSegmentToWord();
    			commitWordToLine();
    			addLine(false, false);
    			wordStart = position;
    		}
    		segmentWidth += charWidth;
    		segmentLength++;
    		position++;
    	} while(position < chars.length && chars[position] > ' ');    	
    }
    
	/**
	 * Number of lines laid out, including any not shown in this area.
	 */
	public int size() {
		return lines.size();
	}	
}
}
