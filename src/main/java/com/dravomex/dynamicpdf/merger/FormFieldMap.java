/*
 * Maps object numbers to the form fields created for them, in a synchronized Hashtable keyed by
 * boxed Integer.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.forms.FormField;

import java.util.Hashtable;

public class FormFieldMap
{
  private Hashtable fields = new Hashtable();

  FormFieldMap()
  {}

  public FormField getField(int key)
  {
    return (FormField)fields.get(new Integer(key));
  }

  public FormField getFieldFor(IndirectReference key)
  {
    // Only the reference's object number is used as the key; its generation is ignored.
    return (FormField)fields.get(new Integer(key.getObjectNumber()));
  }

  /**
   * Any Resource can be stored, but both getters cast to FormField, so a value of another type
   * makes them throw ClassCastException.
   */
  public void putField(int key, Resource value)
  {
    fields.put(new Integer(key), value);
  }
}
