/*
 * Holds one page-tree node and works out, on first request, the values it inherits: a resource
 * dictionary, a count and the media and crop boxes. load first pulls its parent's values, which
 * loads the parent in turn up to the root. Entries on this node's own dictionary then replace
 * them, and the loaded flag keeps this to a single pass. Each getter calls load, so no call order
 * is required.
 */
package com.dravomex.dynamicpdf.merger;

public class LazyPageNode
{
  private PdfDocument document;
  private DictionaryObject dictionary;
  private LazyPageNode parent;
  private PageBoxes entries;
  private boolean loaded = false;
  private int count = 0;
  private ResourceDictionary subtree;

  LazyPageNode(PdfDocument document, DictionaryObject dictionary, LazyPageNode parent)
  {
    this.document = document;
    this.dictionary = dictionary;
    this.parent = parent;
  }

  PdfDocument getDocument()
  {
    return document;
  }

  /**
   * Null when neither this node nor any ancestor has a resources entry.
   */
  ResourceDictionary getSubtree(ResourceSource source)
  {
    this.load(source);

    if (subtree == null)
    {
      return null;
    }

    return subtree;
  }

  /**
   * Returns a fresh copy on each call, so a child that takes this copy and sets its own boxes does
   * not change this node's.
   */
  PageBoxes getEntries(ResourceSource source)
  {
    this.load(source);

    if (entries == null)
    {
      return null;
    }

    return entries.copy();
  }

  int getCount(ResourceSource source)
  {
    this.load(source);

    return count;
  }

  /**
   * A root node starts with empty boxes, count 0 and no resources; any other node starts from
   * copies taken from its parent.
   */
  private void load(ResourceSource source)
  {
    int track = PdfDocument.tracing;

    if (!loaded)
    {
      if (parent == null)
      {
        entries = new PageBoxes();

        if (track != 0)
        {
          subtree = parent.getSubtree(source);
          count = parent.getCount(source);
          entries = parent.getEntries(source);
        }
      }
      else
      {
        subtree = parent.getSubtree(source);
        count = parent.getCount(source);
        entries = parent.getEntries(source);
      }

      // Values found on this node replace the ones inherited from the parent.
      DictionaryEntry entry = dictionary.getFirstEntry();

      if (track != 0 || entry != null)
      {
        do
        {
          switch (entry.getKey().getNumber())
          {
          case 308085382:
          {
            // The resources entry is resolved through source before it is wrapped, so indirect
            // references are followed.
            subtree = new ResourceDictionary(
              (DictionaryObject)entry.getValue().resolve(source), source);

            if (track == 0)
            {
              break;
            }
          }
          case 314525777:
          {
            count = ((NumberToken)entry.getValue()).getInt();

            if (track == 0)
            {
              break;
            }
          }
          case 227959193:
          {
            ArrayObject array = (ArrayObject)entry.getValue().resolve(source);

            // A box entry that resolves to null leaves the inherited box in place.
            if (array == null)
            {
              break;
            }

            entries.setMediaBox(new RectangleObject(array));

            if (track == 0)
            {
              break;
            }
          }
          case 63633402:
          {
            ArrayObject array = (ArrayObject)entry.getValue().resolve(source);

            if (array != null)
            {
              entries.setCropBox(new RectangleObject(array));
            }

            break;
          }
          }

          entry = entry.getNext();
        } while (entry != null);
      }
      // Set only after the whole dictionary is scanned; later calls reuse the stored values.
      loaded = true;
    }
  }
}
