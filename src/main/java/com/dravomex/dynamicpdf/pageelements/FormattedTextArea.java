package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Artifact;
import com.dravomex.dynamicpdf.AttributeClass;
import com.dravomex.dynamicpdf.AttributeClassList;
import com.dravomex.dynamicpdf.AttributeObject;
import com.dravomex.dynamicpdf.AttributeTypeList;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.FontFamily;
import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.Grayscale;
import com.dravomex.dynamicpdf.LineCap;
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

public class FormattedTextArea extends RotatingPageElement implements IArea, ICoordinate, Layoutable {

    private static String[] errorMessages = new String[]{decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars(""))};

    private float areaWidth;
    private FormattedTextAreaStyle style;
    private FormattedTextAreaStyle layoutStyle;
    private char[] text;
    private boolean isOverflow;
    private int lineCount;
    private float requiredHeight;
    private int startLine;
    private FontFamilyList fontFaces;
    private LineList lines;
    private float yOffset;
    private boolean layoutValid;
    private VAlign vAlign;
    private boolean styledRunsPending;
    private boolean structureNeeded;
    private boolean spanOpen;
    private int charsWritten;
    private int spanStart;
    private StructureElement spanElement;
    private float spanStartX;
    private float lastY;
    private boolean paragraphTagOpen;
    private boolean needsNewRun;
    private float lastTextRise;
    private boolean lastUnderline;
    private float lastTmX;
    private int firstLineOnPage;
    private boolean fontApplied;
    private boolean tagWritten;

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
        lineCount = lines.getLineCount(getHeight(), startLine);
        requiredHeight = lines.getRequiredHeight(startLine);
        yOffset = from.getLines().getLine(startLine).getYOffset() - from.getLines().getLine(startLine).getAscender();
        layoutValid = true;
        style = from.getStyle();
        layoutStyle = style;

    }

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
        firstLineOnPage = startLine;
        vAlign = from.getVAlign();
    }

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

            spanElement.writeText(textStyle, this, writer, lineSpacing, spanXPos, spanYPos, w);
            lastY = y;
            firstLineOnPage = lineSkipped ? lineLimit - 1 : lineLimit;
        }

        charsWritten = 0;
    }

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
                    AttributeClass ac = classes.getAttributeClass(curIndex).resolve((HashMap) null);
                    ac.setName(ac.getName() + counter);
                    taggableElement.getClasses().add(ac);
                    curIndex++;
                } while (curIndex < classes.size());
            }
        }
    }

    private void drawWithTags(PageWriter writer) {
        boolean useXO = TaggablePageElement.strictTagging;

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

                if (curIndex < lines.size() - 1 && (l.getHardReturn() || l.getEndParagraph())) {
                    structureNeeded = true;
                }

                if (!styledRunsPending) {
                    Iterator wordIterator = l.getWords().getSegmentIterator();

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

        if (getTag() == null) {
            paragraphElement = new StructureElement(TagType.getParagraph(), true);
        } else if (getTag().isStructureElement()) {
            paragraphElement = (StructureElement) getTag();
            paragraphElement.setOrder(getTagOrder());

            if (structureNeeded || styledRunsPending) {
                paragraphElement.beginTag(writer, this, writer.getDocument().getNextTagOrder());
                paragraphSpecificAttributes = paragraphElement.getAttributeTypeList();
                paragraphClasses = paragraphElement.getAttributeClassList();
            }
        } else {
            getTag().beginTag(writer, this);
            tagWritten = true;
        }

        StructureElement subParagraph;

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
                paragraphElement.beginTag(writer, this);
                paragraphTagOpen = true;
                needsNewRun = false;
                subParagraph = null;
            }
        } else {
            subParagraph = null;
        }

        styledRunsPending = false;

        FormattedTextAreaStyle runStyle = style;
        float lineY = 0;
        float vAlignOffset = lines.getVAlignOffset(vAlign, super.getHeight(), startLine, lineCount);

        UnderlineStroke underlineStroke = new UnderlineStroke(this,
                0,
                0,
                0,
                Grayscale.getBlack());

        if (!tagWritten) {
            // Only the first paragraph's words decide whether styled runs are pending.
            int paragraphLine = startLine;

            if (useXO || paragraphLine < (lineCount + startLine)) {
                do {
                    FormattedTextArea.Line l = lines.getLine(paragraphLine);

                    Iterator wordIterator = l.getWords().getSegmentIterator();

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

                lineY = l.getYOffset() - yOffset + vAlignOffset;

                if (lineIndex != startLine && lineY > getHeight()) {
                    break;
                }

                if (l.getWords().size() > 0) {
                    l.calculatePlacement();
                    ArrayList<UnderlineStroke> strokes = null;
                    DateState ds = new DateState(0.0F);

                    positionLine(writer, l, getY() + lineY, ds);

                    float curX = ds.value;

                    if (!styledRunsPending && subParagraph != null && !tagWritten) {
                        writer.getDocumentWriter().setStructureCounter(writer.getDocumentWriter().getStructureCounter() + 1);

                        subParagraph.beginTag(writer, null);

                        applyAttributes(subParagraph,
                                paragraphSpecificAttributes,
                                paragraphClasses,
                                writer.getDocumentWriter().getStructureCounter());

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

                        subParagraph.writeText(runStyle, this, writer, lines.getTextHeight(lineIndex, nl), curX, textY, getWidth());
                        paragraphTagOpen = true;
                        styledRunsPending = true;
                        needsNewRun = false;
                    }

                    Iterator wordIterator = l.getWords().getSegmentIterator();

                    int runStart = 0;
                    int runLength = 0;

                    while (wordIterator.hasNext()) {
                        Iterator segments = ((FormattedLine) wordIterator.next()).getSegments().getSegmentIterator();

                        FormattedSegment previousSegment = null;

                        while (segments.hasNext()) {
                            FormattedSegment segment = (FormattedSegment) segments.next();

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
                                if (runStart + runLength == segment.getStart()) {
                                    runLength += segment.getLength();

                                    if (!useXO) {
                                        break runBreak;
                                    }
                                }

                                moveToStart:
                                {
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

                                if (runStyle.underline && strokes != null && strokes.size() > 0) {
                                    drawArtifactLines(writer, strokes, lineY);

                                    if (lastTmX != curX) {
                                        writer.write_Tm(curX, getY() + lineY);
                                        lastTmX = curX;
                                    }

                                    strokes.clear();
                                }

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

                            curX += segment.getWidth();

                            if (l.getStyle().paragraph.align == TextAlign.JUSTIFY) {
                                curX += (segment.getLength() * l.getCharacterSpacing()) + (segment.getSpaceCount() * l.getWordSpacing());
                            }

                            previousSegment = segment;
                        }
                    }

                    if (underlining) {
                        underlineStroke.endX = curX;
                        strokes.add(underlineStroke);
                        underlining = false;
                    }

                    if (runStyle.underline && runLength > 0 && lastTmX != underlineStartX) {
                        writer.write_Tm(underlineStartX, getY() + lineY);
                        lastTmX = underlineStartX;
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

                                Iterator nextWords = next.getWords().getSegmentIterator();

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

        writer.setCharacterSpacing(0);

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

        if (tagWritten) {
            Tag.endTag(writer);
        }

        writer.setTextRise(0);
    }

    private void positionLine(PageWriter writer,
                              FormattedTextArea.Line line,
                              float yPos,
                              DateState dateState) {
        dateState.value = super.getX() + line.getStyle().paragraph.leftIndent;

        if (line.getNewParagraph()) {
            dateState.value = dateState.value + line.getStyle().paragraph.indent;
        }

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

        writer.setCharacterSpacing(line.getCharacterSpacing());
        writer.write_Tm(dateState.value, yPos);
        lastTmX = dateState.value;
    }

    private void applyTextState(PageWriter writer, FormattedTextAreaStyle style) {
        if (!fontApplied) {
            fontApplied = true;
        }

        writer.setFillColor(style.font.color);
        writer.setFont(style.getFont(), style.font.size);
        writer.setTextRise(style.textRise);
    }

    private void writeRun(PageWriter writer,
                          FormattedTextAreaStyle style,
                          int start,
                          int w,
                          float wordSpacing) {
        if (w > 0) {
            applyTextState(writer, style);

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
            if (!tagWritten) {
                if (spanOpen) {
                    FormattedTextAreaStyle closeStyle = new FormattedTextAreaStyle(style);
                    closeStyle.underline = lastUnderline;
                    closeStyle.textRise = lastTextRise;

                    flushSpanElement(lineIndex, closeStyle, writer, yPos, spanStart, charsWritten);
                    Tag.endTag(writer);
                }

                spanElement = new StructureElement(TagType.getSpan(), true);

                DocumentWriter documentWriter = writer.getDocumentWriter();
                documentWriter.setStructureCounter(documentWriter.getStructureCounter() + 1);

                applyAttributes(spanElement, attributeList, classList, documentWriter.getStructureCounter());

                spanStartX = lastTmX;

                if (explicitElement == null) {
                    spanElement.setParent(paragraphElement);
                    spanElement.setIncludeDefaultAttributes(paragraphElement.getIncludeDefaultAttributes());

                    if (TaggablePageElement.strictTagging) {
                        spanElement.setParent(explicitElement);
                        spanElement.setIncludeDefaultAttributes(explicitElement.getIncludeDefaultAttributes());
                    }
                } else {
                    spanElement.setParent(explicitElement);
                    spanElement.setIncludeDefaultAttributes(explicitElement.getIncludeDefaultAttributes());
                }

                spanElement.beginTag(writer, null);
                spanStart = start;
                spanOpen = true;
                needsNewRun = false;
            }
        }

        writer.setFillColor(style.font.color);
        writer.setFont(style.getFont(), style.font.size);
        writer.setTextRise(style.textRise);
    }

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

    private void drawArtifactLines(PageWriter writer, ArrayList lines, float yOffset) {
        writer.endMarkedContent();
        writer.setGraphicsMode();

        Artifact.begin(writer);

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

private static char[] toKeyChars(String value) {
    char[] arr = value.toCharArray();

    // Special handling for short strings
    if (arr.length < 2) {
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

    public boolean hasStyledRuns() {
        return styledRunsPending;
    }

    public boolean hasParagraphBreak() {
        return structureNeeded;
    }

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

                    float yPos = l.getYOffset() - yOffset + vAlignOffset;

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

                        Iterator wordIterator = l.getWords().getSegmentIterator();

                        int runStart = 0;

                        while (wordIterator.hasNext()) {
                            Iterator segments = ((FormattedLine) wordIterator.next()).getSegments().getSegmentIterator();

                            FormattedSegment previousSegment = null;

                            while (segments.hasNext()) {
                                FormattedSegment segment = (FormattedSegment) segments.next();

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

                        if (underlineStrokes != null) {
                            drawLines(writer, underlineStrokes, yPos);
                        }
                    }

                    lineIndex++;
                } while (lineIndex < (lineCount + startLine));
            }

            writer.setCharacterSpacing(0);
            writer.setTextRise(0);
        }
    }

    /**
     * @return Returns the firstLineOffset.
     */
    public float getFirstLineOffset() {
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

    protected int getMaxSplitPointLine() {
        int curLine;

        if (lineCount <= 1) {
            curLine = startLine;
        } else {
            curLine = startLine + lineCount - 2;

            if (lines.getLine(curLine).getEndParagraph()
                    || lines.getLine(curLine).getStyle().paragraph.allowOrphanLines) {
                curLine = startLine + curLine;
            } else {
                curLine = curLine - 1;

                if (lines.getLine(curLine).getEndParagraph()) {
                    curLine = startLine + curLine;
                } else {
                    curLine = curLine - 1;

                    if (lines.getLine(curLine).getEndParagraph()) {
                        curLine = startLine + curLine;
                    } else {
                        curLine = curLine + 1;
                    }
                }
            }
        }

        return curLine;
    }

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

    public float getRequiredHeight() {
        ensureLayout();

        return requiredHeight;
    }

    protected int getSplitPointLine(float height) {
        return startLine + lines.getLineCountNoMin(height - getY(), startLine) - 1;
    }

    protected int getStartLineIndex() {
        return startLine;
    }

    public FormattedTextAreaStyle getStyle() {
        return style;
    }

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

    public boolean hasOverflowText() {
        ensureLayout();

        return (startLine + lineCount) < lines.size();
    }

    @Override
    public void setHeight(float value) {
        super.setHeight(value);

        if (layoutValid) {
            // Recount the lines only once the layout exists.
            lineCount = lines.getLineCount(getHeight(), startLine);
        }
    }

    public void setStyle(FormattedTextAreaStyle value) {
        if (isOverflow) {
            throw new GeneratorException(errorMessages[3]);
        }

        layoutValid = false;
        style = value;
    }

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

    public void setVAlign(VAlign align) {
        vAlign = align;
    }

    @Override
    public void setWidth(float value) {
        if (isOverflow) {
            throw new GeneratorException(errorMessages[2]);
        }

        layoutValid = false;
        areaWidth = value;
    }
}
