/*
 * Draws a text label whose text is a page-numbering template, filled in at draw time with the
 * writer's page number, the document page count and the current section's numbers. The template is
 * parsed once into a PageNumberingTemplate and cached until setText replaces the text. Each draw
 * formats the template, breaks the result into lines within the label's width and height, and
 * places the lines by vertical alignment. When the document is tagged, the output is wrapped in
 * marked content as a pagination artifact.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Artifact;
import com.dravomex.dynamicpdf.ArtifactType;
import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.Grayscale;
import com.dravomex.dynamicpdf.IntRef;
import com.dravomex.dynamicpdf.TextAlign;
import com.dravomex.dynamicpdf.VAlign;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.text.LineBreaker;
import com.dravomex.dynamicpdf.text.TextLineList;

public class PageNumberingLabel extends RotatingPageElement implements IArea, ICoordinate
{
    private static final float DEFAULT_FONT_SIZE = 12;
    private String text;
    private float width;
    private Font font;
    private float fontSize;
    private TextAlign align;
    private Color textColor;
    /**
     * Constructors never set this, so labels start top-aligned until setVAlign is called.
     */
    private VAlign vAlign = VAlign.TOP;
    private static Font defaultFont = Font.getHelvetica();
    private static final TextAlign defaultAlign = TextAlign.LEFT;
    private boolean underline = false;
    /**
     * Added to the writer's page number and also to the total page count, so it shifts both
     * numbers.
     */
    private int pageOffset = 0;
    /**
     * Added only to the total page count, on top of pageOffset.
     */
    private int pageTotalOffset = 0;
    /**
     * Built lazily from text on the first draw and reused; setText clears it so the next draw
     * re-parses.
     */
    private PageNumberingTemplate textGenerator = null;
    private static Color defaultTextColor = Grayscale.getBlack();

    public PageNumberingLabel(String text, float x, float y, float width,
            float height)
    {
        this(text, x, y, width, height, defaultFont, DEFAULT_FONT_SIZE,
                defaultAlign, defaultTextColor);
    }

    public PageNumberingLabel(String text, float x, float y, float width,
            float height, Font font)
    {
        this(text, x, y, width, height, font, DEFAULT_FONT_SIZE, defaultAlign, defaultTextColor);
    }

    public PageNumberingLabel(String text, float x, float y, float width,
            float height, Font font, float fontSize)
    {
        this(text, x, y, width, height, font, fontSize, defaultAlign, defaultTextColor);
    }

    public PageNumberingLabel(String text, float x, float y, float width,
            float height, Font font, float fontSize, Color textColor)
    {
        this(text, x, y, width, height, font, fontSize, defaultAlign, textColor);
    }

    public PageNumberingLabel(String text, float x, float y, float width,
            float height, Font font, float fontSize, TextAlign align)
    {
        this(text, x, y, width, height, font, fontSize, align, defaultTextColor);
    }

    public PageNumberingLabel(String text, float x, float y, float width,
            float height, Font font, float fontSize, TextAlign align,
            Color textColor)
    {
        // The base element keeps x, y and height; width is kept here and is used as the
        // line-breaking width.
        super(x, y, height);
        this.text = text;
        this.width = width;
        this.font = font;
        this.fontSize = fontSize;
        this.align = align;
        this.textColor = textColor;
        super.checkLicense(this.typeCode);
    }

    private long typeCode = 1979032355532309791L;

    private char[] getTextChars()
    {
        return text.toCharArray();
    }

    @Override
    protected void checkLicense(long typeCode)
    {
    }

    // The number of pages of the section that the page being written belongs to.
    private static int sectionPageCount(PageWriter writer)
    {
        // With no current section, every page in the document counts as the section.
        com.dravomex.dynamicpdf.Section section = writer.getDocumentWriter().getCurrentSection();
        int pages = writer.getDocument().getPages().size();
        if (section == null)
        {
            return pages;
        }
        // Counts pages forward from the section's first page index until a page belongs to another
        // section (compared by identity). For example, with 10 pages and a section spanning
        // indices 4 to 6, the loop stops at index 7 and returns 3.
        int count = 0;
        for (int i = section.getPageIndex(); i < pages && writer.getDocument().getSections().getSection(i) == section; i++)
        {
            count++;
        }
        return count;
    }

    @Override
    protected void drawRotated(PageWriter writer)
    {
        // The tagged path switches to text mode and opens marked content before any lines are
        // drawn; the matching endMarkedContent comes after drawing.
        if (writer.getDocument().getTag() != null)
        {
            writer.setTextMode();
            if (this.getTag() == null)
            {
                // The artifact is created only once and kept as this element's tag, so later draws
                // reuse it.
                Artifact artifact = new Artifact();
                artifact.setType(ArtifactType.PAGINATION);
                this.setTag(artifact);
            }
            this.getTag().writeBegin(writer, this);
        }

        char[] finalResult = null;
        IntRef outLength = new IntRef(0);

        if (textGenerator == null)
        {
            // The text must be non-null here, because toCharArray is called on it.
            textGenerator = new PageNumberingTemplate(this, text.toCharArray());
        }

        formatText:
        {
            // Templates with section tokens need the section's page count and go through formatAll.
            // Execution then breaks out here, so format below does not replace finalResult.
            if (PageNumberingTemplate.hasSectionTokenOf(textGenerator))
            {
                int sectionExpectation = sectionPageCount(writer);
                finalResult = textGenerator.formatAll(
                        writer.getDocumentWriter().getCurrentSection(), outLength,
                        writer.getPageNumber() + pageOffset, writer.getDocument()
                                .getPages().size()
                                + pageOffset + pageTotalOffset,
                        writer.getSectionPageNumber(), sectionExpectation);
                break formatText;
            }

            // Example: writer page number 3, 5 pages, pageOffset 2, pageTotalOffset 1 gives page 5
            // and total 8.
            finalResult = textGenerator.format(
                    writer.getDocumentWriter().getCurrentSection(), outLength,
                    writer.getPageNumber() + pageOffset,
                    writer.getDocument().getPages().size() + pageOffset
                            + pageTotalOffset, writer.getSectionPageNumber());
        }

        // Only the first outLength.value characters of the formatted buffer are laid out, since
        // format and formatAll report the valid length through outLength.
        TextLineList lineList = LineBreaker.getDefault().getLines(
                finalResult, 0, outLength.value, this.width,
                super.getHeight(), font, fontSize);

        // Each case draws the lines once, at its own position.
        switch ((this.vAlign.getValue()))
        {
            // This case draws from y unchanged. A vAlign value matching none of the three cases
            // draws nothing.
            case 1 :
                lineList.draw(writer, super.getX(), super.getY(), this.align,
                        this.textColor, this.underline, false);
                break;
            case 2 :
                // Centres the text block in the box: y 100, height 40 and text height 12 give 100
                // + 20 - 6 = 114.
                float locy = (super.getY() + (super.getHeight() / 2)) - (lineList.getTextHeight() / 2);
                lineList.draw(writer, super.getX(), locy, this.align,
                            this.textColor, this.underline, false);
                    break;
            case 3 :
                // Puts the last line at the box bottom: y 100, height 40 and text height 12 give
                // 128.
                locy = (super.getY() + super.getHeight()) - lineList.getTextHeight();

                lineList.draw(writer, super.getX(), locy, this.align,
                        this.textColor, this.underline, false);
                break;

        }
        // Must match the tagged check at the start, so marked content is closed only when it was
        // opened.
        if (writer.getDocument().getTag() != null)
        {
            writer.endMarkedContent();
        }
    }

    public TextAlign getAlign()
    {
        return this.align;
    }

    public Font getFont()
    {
        return this.font;
    }

    public float getFontSize()
    {
        return this.fontSize;
    }

    public int getPageOffset()
    {
        return this.pageOffset;
    }

    public int getPageTotalOffset()
    {
        return this.pageTotalOffset;
    }

    public String getText()
    {
        return this.text;
    }

    public Color getTextColor()
    {
        return this.textColor;
    }

    public boolean getUnderline()
    {
        return this.underline;
    }

    public VAlign getVAlign()
    {
        return this.vAlign;
    }

    @Override
    public float getWidth()
    {
        return this.width;
    }

    public void setAlign(TextAlign align)
    {
        this.align = align;
    }

    public void setFont(Font font)
    {
        this.font = font;
    }

    public void setFontSize(float fontSize)
    {
        this.fontSize = fontSize;
    }

    public void setPageOffset(int pageOffset)
    {
        this.pageOffset = pageOffset;
    }

    public void setPageTotalOffset(int pageTotalOffset)
    {
        this.pageTotalOffset = pageTotalOffset;
    }

    public void setText(String text)
    {
        this.text = text;
        // Dropping the cached template makes the next draw parse the new text.
        this.textGenerator = null;
    }

    public void setTextColor(Color textColor)
    {
        this.textColor = textColor;
    }

    public void setUnderline(boolean underline)
    {
        this.underline = underline;
    }

    public void setVAlign(VAlign vAlign)
    {
        this.vAlign = vAlign;
    }

    @Override
    public void setWidth(float width)
    {
        this.width = width;
    }
}
