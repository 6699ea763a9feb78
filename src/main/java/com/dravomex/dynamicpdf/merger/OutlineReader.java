/*
 * Loads the outline tree of a source document from its outlines dictionary. The entry with key
 * number 111619316 is the same key OutlineItem reads as a child; it must resolve to a dictionary,
 * which becomes the first item and loads the rest of the tree. When the dictionary is null or
 * empty, or that entry is not a dictionary, first stays null.
 */
package com.dravomex.dynamicpdf.merger;

public class OutlineReader
{
  private OutlineItem first;

  public OutlineReader(ResourceSource source, DictionaryObject dictionary)
  {
    boolean bypass = PdfObject.skipChecks;
    DictionaryEntry entry = null;
    first = null;

    if (dictionary != null)
    {
      entry = dictionary.getFirstEntry();
    }

    if ((dictionary == null || !bypass) && entry == null)
    {
      return;
    }

    do
    {
      switch (entry.getKey().getNumber())
      {
      case 111619316:
      {
        if (!(entry.getValue().resolve(source) instanceof DictionaryObject))
        {
          return;
        }

        first = new OutlineItem((DictionaryObject)entry.getValue().resolve(source));
        first.loadChildren(source);

        // With skipChecks off, scanning stops after the first such entry.
        if (!bypass)
          return;
      }
      }

      entry = entry.getNext();
    } while (entry != null);
  }

  public OutlineItem getFirst()
  { return first; }
}
