/*
 * Growable array of attribute classes: add doubles capacity when full, count tracks the filled
 * slots, and copyAllObjects deep-copies the entries of each class in place.
 */
package com.dravomex.dynamicpdf;

public class AttributeClassList
{

  private AttributeClass[] items = null;
  /**
   * Number of filled slots; slots from count up to capacity are unused.
   */
  private int count = 0;

  public AttributeClassList()
  {
    this.items = new AttributeClass[1];
  }

  public AttributeClassList(int initialSize)
  {
    this.items = new AttributeClass[initialSize];
  }

  public AttributeClassList copy()
  {
    AttributeClassList list = new AttributeClassList(this.items.length);
    // Only the array is new; both lists point to the same class objects.
    System.arraycopy(this.items, 0, list.items, 0, this.items.length);
    list.count = this.count;
    return list;
  }

  public void setAt(int index, AttributeClass a)
  {
    this.items[index] = a;
  }

  public void add(AttributeClass a)
  {
    if (this.count == this.items.length)
    {
      // Capacity doubles when full, e.g. 1, then 2, then 4.
      AttributeClass[] tmp = new AttributeClass[this.items.length * 2];
      System.arraycopy(this.items, 0, tmp, 0, this.items.length);
      this.items = tmp;
    }
    this.items[this.count++] = a;
  }

  public void copyAllObjects()
  {
    for (int i = 0; i < this.count; i++)
    {
      this.items[i].getAttributeObjects().copyObjects();
    }
  }

  public AttributeClass getAttributeClass(int index)
  {
    return this.items[index];
  }

  public int size()
  {
    return count;
  }

}
