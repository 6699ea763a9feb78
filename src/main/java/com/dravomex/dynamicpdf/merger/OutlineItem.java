/*
 * Reads one outline entry dictionary from a source document into fields and links it to its
 * children and following siblings. readChildDictionary copies the known entries into fields, hides
 * them, and returns the dictionary of the next sibling. loadChildren walks that chain and builds
 * the next links, while each item with a child entry loads its own subtree recursively. draw
 * writes the dictionary only when keys it does not handle are present.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Action;
import com.dravomex.dynamicpdf.RgbColor;
import com.dravomex.dynamicpdf.TextStyle;
import com.dravomex.dynamicpdf.io.DocumentWriter;

public class OutlineItem
{
  /**
   * Entries read by readChildDictionary are marked invisible here; any other entry keeps its
   * visibility.
   */
  private DictionaryObject dictionary;
  private OutlineItem child = null;
  private OutlineItem next = null;
  private boolean flagged = false;
  private PdfString action = null;
  private ArrayObject drawing = null;
  private TextStyle textStyle = null;
  private DictionaryObject annotationDict = null;
  private PdfObject destination = null;
  /**
   * Set once any key outside the handled set appears; draw uses it to decide whether to write
   * anything.
   */
  private boolean hasExtraEntries = false;

  OutlineItem(DictionaryObject titleDictionary)
  {
    textStyle = TextStyle.REGULAR;
    dictionary = titleDictionary;
  }

  // Reads the known entries, hides them from drawing and returns the dictionary of the next item.
  private DictionaryObject readChildDictionary(ResourceSource source)
  {
    // With skipChecks off, each handled case ends in continue, so no case falls into the next.
    boolean bypass = PdfObject.skipChecks;
    DictionaryObject sibling = null;

    for (DictionaryEntry entry = dictionary.getFirstEntry(); entry != null; entry = entry.getNext())
    {
      switch (entry.getKey().getNumber())
      {
      case 346508069:
      {
        action = (PdfString)entry.getValue().resolve(source);
        entry.setVisible(false);

        if (!bypass)
          continue;
      }
      case 111619316:
      {
        // A child entry that resolves to null is skipped and stays visible.
        if ((DictionaryObject)entry.getValue().resolve(source) == null)
        {
          continue;
        }

        // The child's whole subtree is loaded before this dictionary's remaining entries are read,
        // so recursion depth follows the nesting depth.
        child = new OutlineItem((DictionaryObject)entry.getValue().resolve(source));
        child.loadChildren(source);
        entry.setVisible(false);

        if (!bypass)
          continue;
      }
      case 3825204:
      {
        // Not followed here; loadChildren uses this returned dictionary to build the next item.
        sibling = (DictionaryObject)entry.getValue().resolve(source);
        entry.setVisible(false);

        if (!bypass)
          continue;
      }
      case 3:
      {
        // getColor later reads items 0, 1 and 2 of this array as float red, green and blue.
        drawing = (ArrayObject)entry.getValue().resolve(source);
        entry.setVisible(false);

        if (!bypass)
          continue;
      }
      case 1:
      {
        annotationDict = (DictionaryObject)entry.getValue().resolve(source);
        entry.setVisible(false);

        if (!bypass)
          continue;
      }
      case 1203444:
      {
        destination = entry.getValue().resolve(source);
        entry.setVisible(false);

        if (!bypass)
          continue;
      }
      case 6:
      {
        // A value of 0 gives REGULAR, 1 ITALIC, 2 BOLD and 3 BOLD_ITALIC; any other value keeps
        // the style already set, which is REGULAR from the constructor.
        NumberToken n = (NumberToken)entry.getValue().resolve(source);

        switch (n.getInt())
        {
        case 2:
        {
          textStyle = TextStyle.BOLD;

          if (!bypass)
            break;
        }
        case 3:
        {
          textStyle = TextStyle.BOLD_ITALIC;

          if (!bypass)
            break;
        }
        case 1:
        {
          textStyle = TextStyle.ITALIC;

          if (!bypass)
            break;
        }
        case 0:
        {
          textStyle = TextStyle.REGULAR;
          break;
        }
        }
        entry.setVisible(false);

        if (!bypass)
          continue;
      }
      case 62872500:
      {
        NumberToken n = (NumberToken)entry.getValue().resolve(source);

        // Any positive number flags the item; zero or a negative number leaves it unflagged.
        if (n.getInt() > 0) flagged = true;
        entry.setVisible(false);

        if (!bypass)
          continue;
      }
      // These three keys are hidden without being stored.
      case 3284212:
      {
        entry.setVisible(false);

        if (!bypass)
          continue;
      }
      case 277293402:
      {
        entry.setVisible(false);

        if (!bypass)
          continue;
      }
      case 4401526:
      {
        entry.setVisible(false);

        if (!bypass)
          continue;
      }
      // Any unhandled key means draw must write the dictionary.
      default:
      {
        hasExtraEntries = true;
      }
      }
    }

    return sibling;
  }

  /**
   * Returns the value under key 4 of the action dictionary, or null as soon as key 19 holds a name
   * other than number 2028847, whether key 19 comes before or after key 4. It is also null when
   * key 4 is absent.
   */
  private PdfObject readDestination()
  {
    PdfObject result = null;

    for (DictionaryEntry entry = annotationDict.getFirstEntry(); entry != null; entry = entry.getNext())
    {
      switch (entry.getKey().getNumber())
      {
      case 4:
      {
        result = entry.getValue();
        break;
      }
      case 19:
      {
        if (((NameObject)entry.getValue()).getNumber() != 2028847)
        {
          return null;
        }
        break;
      }
      }
    }

    return result;
  }

  public TextStyle getTextStyle()
  { return textStyle; }

  /**
   * Does nothing when every key in the dictionary was one readChildDictionary handles.
   */
  public void draw(DocumentWriter writer)
  {
    if (hasExtraEntries)
    {
      dictionary.drawEntries(writer);
    }
  }

  void setNext(OutlineItem i)
  { next = i; }

  /**
   * Builds the sibling chain in a loop. Each new item reads its own dictionary, which loads its
   * children and yields the next sibling. For example, for A, B and C, reading A yields B, reading
   * B yields C, and reading C yields null, which stops the loop.
   */
  void loadChildren(ResourceSource source)
  {
    OutlineItem working = this;
    DictionaryObject next = readChildDictionary(source);

    // No following sibling, so next stays null.
    if (!PdfObject.skipChecks && next == null)
    {
      return;
    }

    do
    {
      working.setNext(new OutlineItem(next));

      next = working.getNext().readChildDictionary(source);
      working = working.getNext();
    } while (next != null);
  }

  public boolean isFlagged()
  { return flagged; }

  public PdfString getAction()
  {
    return action;
  }

  public ArrayObject getDrawing()
  { return drawing; }

  public OutlineItem getChild()
  {
    return child;
  }

  public OutlineItem getNext()
  { return next; }

  /**
   * Null when the item has no color array.
   */
  public RgbColor getColor()
  {
    if (drawing == null)
    {
      return null;
    }
    else
    {
      return new RgbColor(((NumberToken)drawing.getItem(0)).getFloat(),
        ((NumberToken)drawing.getItem(1)).getFloat(),
        ((NumberToken)drawing.getItem(2)).getFloat());
    }
  }

  /**
   * An action dictionary takes precedence; otherwise a direct destination is wrapped with no page
   * attached.
   */
  public Action getImportedAction()
  {
    if (annotationDict != null)
    {
      return new ImportedAction(annotationDict);
    }
    else if (destination != null)
    {
      return new ImportedDestination(new PageAnchoredContent(null, destination));
    }

    return null;
  }

  /**
   * Uses the same precedence as getImportedAction: the action dictionary first, then the direct
   * destination.
   */
  public PdfObject getDestination()
  {
    if (annotationDict != null)
    {
      return readDestination();
    }
    else if (destination != null)
    {
      return destination;
    }

    return null;
  }
}
