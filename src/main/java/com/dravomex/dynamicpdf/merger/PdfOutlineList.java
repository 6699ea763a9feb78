package com.dravomex.dynamicpdf.merger;

/**
 * <p>Contains a list of {@link PdfOutline} objects.</p>
 */
public class PdfOutlineList
{
    private PdfOutline[] outlines = null;
    private int count = 0;

    PdfOutlineList(PdfDocument pdfDocument, OutlineItem firstOutlineItem)
    {
        OutlineItem curOutlineItem;

        if (PdfDocument.tracing == 0 && firstOutlineItem == null)
        {
            return;
        }

        curOutlineItem = firstOutlineItem;

        while (true)
        {
            addOutline(pdfDocument, curOutlineItem);
            curOutlineItem = curOutlineItem.getNext();

            if (curOutlineItem == null)
            {
                break;
            }
        }
    }

    private void addOutline(PdfDocument pdfDocument, OutlineItem newOutlineItem)
    {
        if (outlines == null)
        {
            outlines = new PdfOutline[4];
        }
        else if (count == outlines.length)
        {
            PdfOutline[] newArray = outlines;
            outlines = new PdfOutline[count * 2];
            System.arraycopy(newArray, 0, outlines, 0, newArray.length);
        }

        outlines[count++] = new PdfOutline(pdfDocument, newOutlineItem);
    }
    /**
     * <p>Get an outline item by its index.</p>
     * @param index The index of the outline item to retrieve.
     * @return The {@link PdfOutline} for the index provided.
     */
    public PdfOutline getPdfOutline(int index)
    {
        return this.outlines[index];
    }
    /**
     * <p>Gets the number of outline items.</p>
     * @return The number of outline items in the outline items list.
     */
    public int size()
    {
        return count;
    }
}
