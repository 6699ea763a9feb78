/*
 * Holds a name and a list of attribute entries, and derives new instances from them: resolve maps
 * entries through a lookup table, deepCopy duplicates them, and write emits them inside one
 * object. Entries whose owner is user properties are handled apart: resolve drops them and
 * deepCopy shares them by reference.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

import java.util.HashMap;

/**
 * A named list of attribute objects that can be written and copied.
 */
public class AttributeClass
{

  private String name = null;
  /**
   * Starts with room for one entry; the list doubles its capacity as entries are added.
   */
  private AttributeTypeList attributeObjects = new AttributeTypeList(1);

  /**
   * Builds a new class with the same name holding only the resolved non-user-properties entries;
   * each entry resolving to null is left out.
   */
  public AttributeClass resolve(HashMap table)
  {
    AttributeClass c = new AttributeClass(this.name + "");
    for (int i = 0; i < this.attributeObjects.size(); i++)
    {
      if (this.attributeObjects.getAttributeType(i).getOwner().getValue() != AttributeOwner.VAR_USERPROPERTIES)
      {
        AttributeObject o = ((AttributeObject) this.attributeObjects.getAttributeType(i)).resolve(table);
        if (o != null)
        {
          c.attributeObjects.add(o);
        }
      }
    }
    // When no entry survives, the result is null rather than an empty class.
    if (0 == c.attributeObjects.size())
    {
      return null;
    }
    return c;
  }

  public AttributeClass(String className)
  {
    this.name = className;
  }
  
  public AttributeTypeList getAttributeObjects()
  {
    return attributeObjects;
  }

  /**
   * Sets the AttributeClass attributes list.
   */
  public void setAttributeObjects(AttributeTypeList value)
  {
    this.attributeObjects = value;
  }


  public void write(DocumentWriter writer)
  {
    writer.writeBeginObject();
    // A single entry is written bare, without array brackets.
    if ((this.attributeObjects.size() == 1))
    {
      this.attributeObjects.getAttributeType(0).write(writer);
      writer.writeEndObject();
      return;
    }
    writer.writeArrayOpen();
    for (int i = 0; i < this.attributeObjects.size(); i++)
    {
      this.attributeObjects.getAttributeType(i).write(writer);
      // A newline separates consecutive entries inside the array.
      writer.writeByte((byte)'\n');
    }
    writer.writeArrayClose();
    writer.writeEndObject();
  }
  
  /**
   * Gets the name of the AttributeClass.
   * 
   * @return String
   */
  public String getName()
  {
    return name;
  }

  /**
   * Sets the name of the AttributeClass.
   */
  public void setName(String value)
  {
    this.name = value;
  }


  public AttributeClass deepCopy()
  {
    AttributeClass attributeClassCopy = new AttributeClass(this.name);
    for (int i = 0; i < this.getAttributeObjects().size(); i++)
    {
      AttributeType obj = (this.getAttributeObjects().getAttributeType(i));
      // Entries owned by user properties are added by reference, so copy and source share them;
      // every other entry must be an AttributeObject for this cast.
      if (getAttributeObjects().getAttributeType(i).getOwner().getValue() != AttributeOwner.VAR_USERPROPERTIES)
      {
        obj = ((AttributeObject) obj).deepCopy();
      }
      attributeClassCopy.getAttributeObjects().add(obj);
    }
    return attributeClassCopy;
  }
}
