package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Align;
import com.dravomex.dynamicpdf.VAlign;
import com.dravomex.dynamicpdf.io.PageWriter;

public class AnchorGroup extends Group 
{

    // <summary>
    // Initializes a new instance of the <see cref="AnchorGroup"/> class.
    // </summary>
    // <param name="width">Width the 
    // <see cref="AnchorGroup"/> element occupies on the page.</param>
    // <param name="height">Height the 
    // <see cref="AnchorGroup"/> element occupies on the page.</param>
    // <param name="align">Horizontal alignment of the contents within the AnchorGroup element.</param>
    // <param name="vAlign">Vertical alignment of the contents within the AnchorGroup element.</param>
    public AnchorGroup(float width, float height, Align align, VAlign vAlign)
    {
        m_width = width;
        m_height = height;
        this.align = align;
        this.vAlign = vAlign;
    }

    private float m_width;

    private float m_height ;

    // <summary>
    // The area that the AnchorGroup element is placed relative to
    // </summary>
    private AnchorTo anchorTo = AnchorTo.MARGINS;
    
    // <summary>
    // Draws the element to the document.
    // </summary>
    // <param name="writer">Low level object that draws the element.</param>
    @Override
    public void draw(PageWriter writer)
    {
        boolean if_var = TaggablePageElement.strictTagging;
        float x = 0, y = 0;

        if (hasPageElements())
        {
            switch (align.getValue())
            {
                case Align.VAR_LEFT:
                    x = 0;
                    if (anchorTo != AnchorTo.EDGES)
                    {
                        break;
                    }
                    x -= writer.getDimensions().getLeftMargin();
                    if (!if_var)
                    {
                        break;
                    } // falls to the right case
                case Align.VAR_RIGHT:
                    x = writer.getDimensions().getBody().getWidth() - m_width;
                    if (anchorTo != AnchorTo.EDGES)
                    {
                        break;
                    }
                    x += writer.getDimensions().getRightMargin();
                    if (!if_var)
                    {
                        break;
                    } // falls to the center case
                default: // center
                    x = (writer.getDimensions().getBody().getWidth() - m_width)/2;
                    if (anchorTo == AnchorTo.EDGES)
                    {
                        x += (writer.getDimensions().getRightMargin() - writer.getDimensions().getLeftMargin())/2;
                    }
                    break;
            }

            switch (vAlign.getValue())
            {
                case VAlign.VAR_TOP:
                    y = 0;
                    if (anchorTo != AnchorTo.EDGES)
                    {
                        break;
                    }
                    y -= writer.getDimensions().getTopMargin();
                    if (!if_var)
                    {
                        break;
                    } // falls to the bottom case
                case VAlign.VAR_BOTTOM:
                    y = writer.getDimensions().getBody().getHeight() - m_height;
                    if (anchorTo != AnchorTo.EDGES)
                    {
                        break;
                    }
                    y += writer.getDimensions().getBottomMargin();
                    if (!if_var)
                    {
                        break;
                    } // falls to the middle case
                default: // middle
                    y = (writer.getDimensions().getBody().getHeight() - m_height)/2;
                    if (anchorTo == AnchorTo.EDGES)
                    {
                        y += (writer.getDimensions().getBottomMargin() - writer.getDimensions().getTopMargin())/2;
                    }
                    break;
            }

            writer.setDimensionsShift(x, y, m_width, m_height);
            super.draw(writer);
            writer.resetDimensions();
        }
    }

    // <summary>
    // Horizontal alignment of the contents within the AnchorGroup element.
    // </summary>
    private Align align;

    // <summary>
    // Horizontal alignment of the contents within the AnchorGroup element.
    // </summary>
    public Align getAlign()
    {
        return align;
    }
    public void setAlign(Align value)
    {
        align = value;
    }

    // <summary>
    // Gets or sets to which element the contents align.
    // </summary>
    public AnchorTo getAnchorTo()
    {
        return anchorTo;
    }
    public void setAnchorTo(AnchorTo value)
    {
        anchorTo = value;
    }

    // <summary>
    // Height the 
    // <see cref="AnchorGroup"/> element occupies on the page.
    // </summary>
    public float getHeight()
    {
        return m_height;
    }
    public void setHeight(float value)
    {
        m_height = value;
    }

    // <summary>
    // Vertical alignment of the contents within the AnchorGroup element.
    // </summary>
    private VAlign vAlign;

    // <summary>
    // Vertical alignment of the contents within the AnchorGroup element.
    // </summary>
    public VAlign getVAlign()
    {
        return vAlign;
    }
    public void setVAlign(VAlign value)
    {
        vAlign = value;
    }

    // <summary>
    // Width the 
    // <see cref="AnchorGroup"/> element occupies on the page.
    // </summary>
    public float getWidth()
    {
        return m_width;
    }
    public void setWidth(float value)
    {
        m_width = value;
    }
}
