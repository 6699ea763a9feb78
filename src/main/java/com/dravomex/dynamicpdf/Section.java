package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

/**
 * Represents a section within a page set.
 */
public class Section
{
    private static byte[] startNumberKey = { 'S', 't' };

    private NumberingStyle numberingStyle;
    private int pageIndex;
    private String prefix;
    private Template template = null;
    private Template stampTemplate = null;
    private int startingPageNumber;
    private int totalPages = -1;

    Section()
    {
        this.pageIndex = 0;
        this.numberingStyle = NumberingStyle.NONE;
        this.prefix = "";
        this.template = null;
        this.startingPageNumber = 1;
    }

    /**
     * Initializes a new instance of the Section class.
     * @param pageIndex The zero-based index of the first page in this section.
     * @param numberingStyle The page numbering style.
     * @param prefix The prefix for formatting the page number.
     * @param startingPageNumber The page number for the first page in this section.
     */
    public Section( int pageIndex, NumberingStyle numberingStyle, String prefix, int startingPageNumber )
    {
        this.pageIndex = pageIndex;
        this.numberingStyle = numberingStyle;
        this.prefix = prefix;
        this.startingPageNumber = startingPageNumber;
        this.template = null;
    }

    Section( int pageIndex, NumberingStyle numberingStyle, String prefix, Template template )
    {
        this.pageIndex = pageIndex;
        this.numberingStyle = numberingStyle;
        this.prefix = prefix;
        this.template = template;
        this.startingPageNumber = 1;
    }

    /**
     * Returns the number of pages in this section. Or -1 if unspecified
     */
    public int getTotalPages()
    {
        return totalPages;
    }

    void writeTo( DocumentWriter writer )
    {
        int b = Enums.b;
        writer.writeNumber(this.pageIndex);
        writer.writeDictionaryOpen();
        // Page label style (/S): D decimal, r/R roman, a/A letters; later styles are also written when Enums.b is non-zero
        switch (this.numberingStyle.getValue())
        {
            case 0:
                writer.writeName((byte) 'S');
                writer.writeName((byte) 'D');
                 if(b == 0)break;
            case 3:
                writer.writeName((byte) 'S');
                writer.writeName((byte) 'r');
                 if(b == 0)break;
            case 4:
                writer.writeName((byte) 'S');
                writer.writeName((byte) 'R');
                if(b == 0)break;
            case 1:
                writer.writeName((byte) 'S');
                writer.writeName((byte) 'a');
                if(b == 0)break;
            case 2:
                writer.writeName((byte) 'S');
                writer.writeName((byte) 'A');
        }
        if (!"".equals(this.prefix))
        {
            writer.writeName((byte) 'P');
            writer.writeText(this.prefix);
        }
        if (this.startingPageNumber > 1)
        {
            writer.writeName(startNumberKey);
            writer.writeNumber(this.startingPageNumber);
        }
        writer.writeDictionaryClose();
    }

    /**
     * Returns the numbering style for this section.
     */
    public NumberingStyle getNumberingStyle()
    {
        return this.numberingStyle;
    }

    /**
     * Returns the zero-based index of the first page in this section.
     */
    public int getPageIndex()
    {
        return this.pageIndex;
    }

    /**
     * Returns the prefix for the page number.
     */
    public String getPrefix()
    {
        return this.prefix;
    }

    /**
     * Returns the template for the page stamp on pages of this section.
     */
    public Template getStampTemplate()
    {
        return this.stampTemplate;
    }

    /**
     * Returns the starting number for this section.
     */
    public int getStartingPageNumber()
    {
        return this.startingPageNumber;
    }

    /**
     * Returns the template for the background on pages of this section.
     */
    public Template getTemplate()
    {
        return this.template;
    }

    /**
     * Sets the numbering style for this section.
     */
    public void setNumberingStyle( NumberingStyle numberingStyle )
    {
        this.numberingStyle = numberingStyle;
    }

    /**
     * Sets the prefix for the page number.
     */
    public void setPrefix( String prefix )
    {
        this.prefix = prefix;
    }

    /**
     * Sets the template for the page stamp on pages of this section.
     */
    public void setStampTemplate( Template template )
    {
        this.stampTemplate = template;
    }

    /**
     * Sets the starting number for this section.
     * @param startingPageNumber The starting number for this section.
     */
    public void setStartingPageNumber( int startingPageNumber )
    {
        this.startingPageNumber = startingPageNumber;
    }

    /**
     * Sets the template for the background on pages of this section.
     */
    public void setTemplate( Template template )
    {
        this.template = template;
    }

    public void setTotalPages( int value )
    {
        this.totalPages = value;
    }

}
