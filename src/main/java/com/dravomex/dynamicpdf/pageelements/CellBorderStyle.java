/*
 * Holds one border side's width, colour and line style, any of which may be unset: width by the
 * sentinel 1.4E-45F (Float.MIN_VALUE), the others by null. The public getters resolve an unset
 * field to the owning Border's value. The merge constructor, copyWithBorder and mergeFrom combine
 * styles field by field. The setters reset state on the border's table.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.BorderStyleAttribute;
import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.LineStyle;
import com.dravomex.dynamicpdf.RgbColor;

public class CellBorderStyle
{
  private float width;
  private Color color;
  private LineStyle lineStyle;
  private Border border;

  CellBorderStyle(Border border)
  {
    this.width = (1.4E-45F);
    this.color = null;
    this.lineStyle = null;
    this.border = border;
  }

  CellBorderStyle(CellBorderStyle primary, CellBorderStyle fallback, Border border)
  {
    boolean strict = TaggablePageElement.strictTagging;

    this.width = (1.4E-45F);
    this.color = null;
    this.lineStyle = null;

    this.border = border;

    // Without strictTagging, each field comes from primary unless it is unset there. In that case
    // fallback's raw field is taken, and it may itself be unset.
    if (primary.width == 1.4E-45F)
    {
      this.width = fallback.width;
      if (strict)
        this.width = primary.width;
    }
    else
    {
      this.width = primary.width;
    }
    if (primary.color == null)
    {
      this.color = fallback.color;
      if (strict)
        this.color = primary.color;
    }
    else
    {
      this.color = primary.color;
    }
    if (primary.lineStyle == null)
    {
      this.lineStyle = fallback.lineStyle;
      if (strict)
        this.lineStyle = primary.lineStyle;
    }
    else
    {
      this.lineStyle = primary.lineStyle;
    }
  }

  /**
   * Example: width unset with a border width of 2 gives 2; both unset gives 0 rather than the
   * sentinel.
   */
  public float getWidthOrZero()
  {
    return getWidth() == 1.4E-45F ? 0F : getWidth();
  }

  CellBorderStyle copyWithBorder(Border border)
  {
    CellBorderStyle style = new CellBorderStyle(border);
    style.width = this.width;
    style.color = this.color;
    style.lineStyle = this.lineStyle;

    return style;
  }

  /**
   * Fills only unset fields and reads style through its getters, so a value may come from style's
   * own border. Example: this width unset and style width unset, with style's border width 0.5,
   * gives 0.5.
   */
  void mergeFrom(CellBorderStyle style)
  {
    if (this.width == 1.4E-45F)
      this.width = style.getWidth();
    if (this.color == null)
      this.color = style.getColor();
    if (this.lineStyle == null)
      this.lineStyle = style.getLineStyle();
  }

  public RgbColor getRgbColor()
  {
    return getColor() == null ? null : getColor().getRgb();
  }

  public String getLineStyleName()
  {
    return getLineStyle() == null ? BorderStyleAttribute.NONE.toString() : getLineStyle().getBorderStyleAttribute().toString();
  }

  public Color getColor() {
    return this.color != null ? this.color : this.border.getColor();
  }

  public LineStyle getLineStyle()
  {
    return this.lineStyle != null ? this.lineStyle : this.border.getLineStyle();
  }

  public float getWidth()
  {
    return this.width != 1.4E-45F ? this.width : this.border.getWidth();
  }

  public void setColor(Color color)
  {
    this.color = color;

    this.border.getTable().setCellStyles(null);
  }

  public void setLineStyle(LineStyle lineStyle)
  {
    this.lineStyle = lineStyle;
    this.border.getTable().setCellStyles(null);
  }

  /**
   * Unlike the colour and line-style setters, this also sets the table's heights-valid and
   * rows-dirty flags.
   */
  public void setWidth(float width)
  {
    this.width = width;

    this.border.getTable().setHeightsValid(true);
    this.border.getTable().setRowsDirty(true);
    this.border.getTable().setCellStyles(null);
  }
}
