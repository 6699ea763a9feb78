/*
 * Growable array of attribute types used by attribute classes; add doubles capacity when full, and
 * copyObjects swaps entries for deep copies, except user-properties entries, which stay shared.
 */
package com.dravomex.dynamicpdf;

public class AttributeTypeList
{

  private AttributeType[] types = null;
  private int count = 0;

  public AttributeTypeList()
  {
    // Default capacity is three entries.
    this.types = new AttributeType[3];
  }

  public AttributeTypeList(int initialSize)
  {
    this.types = new AttributeType[initialSize];
  }

  public AttributeTypeList copy()
  {
    AttributeTypeList list = new AttributeTypeList(this.types.length);
    // The new list gets its own array but holds the same entry objects.
    System.arraycopy(this.types, 0, list.types, 0, this.types.length);
    list.count = this.count;
    return list;
  }

  public void setAt(int index, AttributeType a)
  {
    this.types[index] = a;
  }

  public void add(AttributeType a)
  {
    if (this.count == this.types.length)
    {
      // Doubling example: capacity 3 grows to 6, then 12.
      AttributeType[] tmp = new AttributeType[this.types.length * 2];
      System.arraycopy(this.types, 0, tmp, 0, this.types.length);
      this.types = tmp;
    }
    this.types[this.count++] = a;
  }

  public void copyObjects()
  {
    for (int i = 0; i < this.count; i++)
    {
      // Each entry not owned by user properties must be an AttributeObject, or this cast throws
      // ClassCastException.
      if (this.types[i].getOwner().getValue() != AttributeOwner.VAR_USERPROPERTIES)
      {
        this.types[i] = ((AttributeObject)this.types[i]).deepCopy();
      }
      else
      {
        this.types[i] = this.types[i];
      }
    }
  }

  public AttributeType getAttributeType(int index)
  {
    return this.types[index];
  }

  public int size()
  {
    return this.count;
  }

}
