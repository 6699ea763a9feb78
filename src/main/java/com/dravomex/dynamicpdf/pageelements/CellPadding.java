/*
 * Stores cell padding as a uniform value plus four optional side overrides, where 1.4E-45F
 * (Float.MIN_VALUE) means unset. Each side getter returns its override if set and otherwise the
 * uniform value. The OrZero getters turn a still-unset result into 0. The merge constructor,
 * copyWithDefault and mergeFrom combine paddings field by field, and setValue clears every
 * override.
 */
package com.dravomex.dynamicpdf.pageelements;

public class CellPadding
{
  private float value;
  private float right;
  private float left;
  private float bottom;
  private float top;
  private TableLayout2 owner;

  public CellPadding(float value)
  {
    this.value = value;
    this.right = (1.4E-45F);
    this.left = (1.4E-45F);
    this.bottom = (1.4E-45F);
    this.top = (1.4E-45F);
  }

  /**
   * Without strictTagging, both paddings are read through their getters, so sides are resolved
   * before merging. Example: primary value 4 with top unset and fallback top 1 gives top 4,
   * because primary.getTop() already returns 4. owner is left null here.
   */
  CellPadding(CellPadding primary, CellPadding fallback)
  {
    boolean strict = TaggablePageElement.strictTagging;

    if (primary.getValue() == 1.4E-45F)
    {
      this.value = fallback.getValue();
      if (strict)
        this.value = primary.getValue();
    }
    else
    {
      this.value = primary.getValue();
    }
    if (primary.getTop() == 1.4E-45F)
    {
      this.top = fallback.getTop();
      if (strict)
        this.top = primary.getTop();
    }
    else
    {
      this.top = primary.getTop();
    }
    if (primary.getBottom() == 1.4E-45F)
    {
      this.bottom = fallback.getBottom();
      if (strict)
        this.bottom = primary.getBottom();
    }
    else
    {
      this.bottom = primary.getBottom();
    }
    if (primary.getLeft() == 1.4E-45F)
    {
      this.left = fallback.getLeft();
      if (strict)
        this.left = primary.getLeft();
    }
    else
    {
      this.left = primary.getLeft();
    }
    if (primary.getRight() == 1.4E-45F)
    {
      this.right = fallback.getRight();
      if (strict)
        this.right = primary.getRight();
    }
    else {
      this.right = primary.getRight();
    }
  }

  CellPadding(TableLayout2 owner)
  {
    this.owner = owner;
    this.right = (1.4E-45F);
    this.left = (1.4E-45F);
    this.bottom = (1.4E-45F);
    this.top = (1.4E-45F);
    this.value = (1.4E-45F);
  }

  /**
   * Copies the raw fields and keeps owner; only an unset value is replaced, with 2 when useDefault
   * is set. Unset sides stay unset, so they then read as 2 as well.
   */
  CellPadding copyWithDefault(boolean useDefault)
  {
    CellPadding padding = new CellPadding(this.owner);
    if ((this.value == 1.4E-45F) && (useDefault))
    {
      padding.value = 2F;
      if (TaggablePageElement.strictTagging)
        padding.value = this.value;
    }
    else
    {
      padding.value = this.value;
    }
    padding.top = this.top;
    padding.bottom = this.bottom;
    padding.left = this.left;
    padding.right = this.right;

    return padding;
  }

  /**
   * Unlike the merge constructor, this copies padding's raw fields, so a side unset there stays
   * unset here and still follows this object's value.
   */
  void mergeFrom(CellPadding padding)
  {
    if (this.value == 1.4E-45F)
      this.value = padding.value;
    if (this.top == 1.4E-45F)
      this.top = padding.top;
    if (this.bottom == 1.4E-45F)
      this.bottom = padding.bottom;
    if (this.left == 1.4E-45F)
      this.left = padding.left;
    if (this.right == 1.4E-45F)
      this.right = padding.right;
  }

  void setOwner(TableLayout2 owner)
  {
    this.owner = owner;
  }

  /**
   * Compares the resolved sides only and never checks the uniform value, so a padding with all
   * sides unset counts as uniform.
   */
  public boolean isUniform()
  {
    return (getTop() == getBottom()) && (getBottom() == getLeft()) && (getLeft() == getRight());
  }

  public float getRightOrZero()
  {
    return getRight() == 1.4E-45F ? 0F : getRight();
  }

  public float getLeftOrZero()
  {
    return getLeft() == 1.4E-45F ? 0F : getLeft();
  }

  public float getTopOrZero()
  {
    return getTop() == 1.4E-45F ? 0F : getTop();
  }

  public float getBottomOrZero()
  {
    return getBottom() == 1.4E-45F ? 0F : getBottom();
  }

  public float getBottom()
  {
    return this.bottom == 1.4E-45F ? this.value : this.bottom;
  }

  public float getLeft()
  {
    return this.left == 1.4E-45F ? this.value : this.left;
  }

  public float getRight()
  {
    return this.right == 1.4E-45F ? this.value : this.right;
  }

  public float getTop()
  {
    return this.top == 1.4E-45F ? this.value : this.top;
  }

  public float getValue()
  {
    return this.value;
  }

  public void setBottom(float bottom)
  {
    this.bottom = bottom;
  }

  public void setLeft(float left)
  {
    this.left = left;
  }

  public void setRight(float right)
  {
    this.right = right;
  }

  public void setTop(float top)
  {
    this.top = top;
  }

  /**
   * Clearing the overrides makes all four sides follow the new value, so any side overrides must
   * be set after this call.
   */
  public void setValue(float value)
  {
    this.value = value;
    this.right = (1.4E-45F);
    this.left = (1.4E-45F);
    this.bottom = (1.4E-45F);
    this.top = (1.4E-45F);
  }
}
