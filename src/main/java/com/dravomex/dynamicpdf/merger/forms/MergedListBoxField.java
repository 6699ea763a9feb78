package com.dravomex.dynamicpdf.merger.forms;

import com.dravomex.dynamicpdf.DeviceColor;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.RgbColor;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.StructureTreeRoot;
import com.dravomex.dynamicpdf.forms.FormField;
import com.dravomex.dynamicpdf.forms.FormFieldFlags;
import com.dravomex.dynamicpdf.forms.ListBoxField;
import com.dravomex.dynamicpdf.io.ContentBuffer;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.ListBoxAppearance;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.merger.ArrayObject;
import com.dravomex.dynamicpdf.merger.MergerException;
import com.dravomex.dynamicpdf.merger.ObjectStreamReader;
import com.dravomex.dynamicpdf.merger.PdfObject;
import com.dravomex.dynamicpdf.merger.PdfString;
import com.dravomex.dynamicpdf.pageelements.forms.BorderStyle;
import com.dravomex.dynamicpdf.pageelements.forms.ChoiceItemList;

/**
 * Forms of type List Box field are handled by this class.
 * 
 */
public class MergedListBoxField extends ListBoxField {
  /**
   * The source field that supplies geometry, styling, options and original dictionary entries for
   * this merged field.
   */
  private PdfChoiceField field;
  /**
   * Becomes true only after setValue or setValues stores new selections; until then the original
   * value and appearance entries are copied unchanged.
   */
  private boolean valuesSet = false;
  private FieldOption[] selections = null;
  /**
   * Holds the default value once it has been resolved from the source field, so later calls to
   * getDefault skip resolving it again.
   */
  private String defaultValueCache = "";
  /**
   * Built on first use by buildChoiceItems; setValue and setValues build it before they set
   * valuesSet, so getValue can use it whenever valuesSet is true.
   */
  private ChoiceItemList choiceItems = null;
  /**
   * Decoded bytes of the source field's existing appearance stream, filled in by writeAppearanceAt
   * just before they are copied into the page's content buffer.
   */
  private byte[] appearanceBytes = null;
  /**
   * Index of the page object written as the P entry; a value of 0 or below writes no P entry.
   */
  private int pageIndex;

  /**
   * The public constructor to create a new MergedList field.
   * 
   * @param field
   *          The <c>PdfChoiceField</c> from which the fields are merged.
   * @param pageIndex
   *          Specifies the page index on which the field exists.
   */
  public MergedListBoxField(PdfChoiceField field, int pageIndex) {
    // Carries over the source field's name, flags, annotation flag and, when present, the two text
    // entries used as the alternate and mapping names.
    super(field.getName(), field.getFlags());
    super.setAnnotation(field.isFlagged());
    this.field = field;
    this.pageIndex = pageIndex;
    if (field.getValueEntry() != null) {
      super.setAlternateName(field.getValueEntry().getText());
    }
    if (field.getDefaultEntry() != null) {
      super.setMappingName(field.getDefaultEntry().getText());
    }
  }

  /**
   * Writes the normal appearance dictionary entry to the specified
   * <c>DocumentWriter</c>.
   * 
   * @param doc
   *          This parameter represents a <c>DocumentWriter</c> to which the normal
   *          appearance dictionary entry and its subentries are being added.
   */
  private void writeNormalAppearance(DocumentWriter doc) {
    float width;
    float height;
    // A rotation of 90 or 270 (after taking the remainder by 360, so 450 counts as 90) turns the
    // field sideways, so width and height are swapped before the appearance is drawn.
    if (this.getRotate() % 360 == 90 || this.getRotate() % 360 == 270) {
      width = field.getHeight();
      height = field.getWidth();
    } else {
      width = field.getWidth();
      height = field.getHeight();
    }
    doc.writeName(FormField.text_AP);
    doc.writeDictionaryOpen();
    doc.writeName(FormField.text_N);
    // Draws the list box into a new content buffer, closes the stream, and registers it as a
    // document resource so the N entry can refer to it indirectly.
    ListBoxAppearance lba = new ListBoxAppearance(this, width, height, doc, doc
        .createContentBuffer());
    lba.drawContents();
    lba.closeStream();
    doc.writeReference(doc.getResources().add(lba));
    doc.writeDictionaryClose();
  }

  /**
   * Writes the appearance for the field associated with the specified
   * <c>PageWriter</c>.
   * 
   * @param page
   *          The <c>PageWriter</c> for the page in which the field's appearance
   *          stream is inserted.
   * @param nPageNumber
   *          The page number of the current page.
   */
  private void writePageAppearance(PageWriter page, int nPageNumber) {
    float width;
    float height;
    if (this.getRotate() % 360 == 90 || this.getRotate() % 360 == 270) {
      width = field.getHeight();
      height = field.getWidth();
    } else {
      width = field.getWidth();
      height = field.getHeight();
    }
    ListBoxAppearance lba = new ListBoxAppearance(this, width, height, page
        .getDocumentWriter(), page.getDocumentWriter().getContentBuffer());
    lba.drawContents();
    // The source reader is cleared so the appearance is written from the freshly drawn contents
    // and not from an existing stream.
    lba.setSourceReader((ObjectStreamReader) null);
    lba.closeStream();
    page.write_q_();
    // Translates the origin to the field's left edge and to the PDF y found from the field's top
    // offset on the page plus its height; page numbers start at 1, so 1 is subtracted to index the
    // page list.
    page.write_cm(1, 0, 0, 1, field.getRectangle().getMinX().getFloat(), page
        .getDimensions().toPdfY(
            field.getY(page.getDocument().getPages().getPage(
                nPageNumber - 1))
                + field.getHeight()));
    page.write_Do(lba);
    page.write_Q();
  }

  /**
   * Builds the <c>ChoiceItemList</c> for the <c>MergedListField</c>.
   * 
   */
  private void buildChoiceItems() {
    ArrayObject arr;

    // The field's own option array wins; without one, an inheriting field uses the parent's
    // options, and otherwise the list stays empty.
    if (field.getOptions() != null) {
      arr = field.getOptions();
    } else {
      if (inheritsValue()) {
        arr = ((PdfChoiceField) this.getParent().getPdfFormField()).getOptions();
      } else {
        arr = null;
      }
    }

    choiceItems = new ChoiceItemList();

    if (arr != null) {
      for (int nCurrent = 0; nCurrent < arr.getItemCount(); ++nCurrent) {
        // A plain string option gives an item whose only text is that string.
        if (arr.getItem(nCurrent) instanceof PdfString) {
          choiceItems.add(((PdfString) arr.getItem(nCurrent)).getText());
          continue;
        }
        if (arr.getItem(nCurrent) instanceof ArrayObject) {
          ArrayObject array = (ArrayObject) arr.getItem(nCurrent);

          // A paired option is a two-element array; its element 1 is passed first to add and
          // element 0 second, so an option [R, Red] is added as ("Red", "R").
          choiceItems.add(((PdfString) array.getItem(1)).getText(),
              ((PdfString) array.getItem(0)).getText());
        }
      }
    }
  }

  /**
   * Finds the index of the specified value.
   * 
   * @param value
   *          The value to look for in the list of items.
   * 
   * @return The index of the item specified.
   */
  @Override
  public int indexOfValue(String value) {
    if (choiceItems == null) {
      buildChoiceItems();
    }
    // Looks up the item for the value and returns its position in the list.
    return choiceItems.indexOf(choiceItems.getChoiceItem(value));
  }

  /**
   * Writes the appearance for the current page.
   * 
   * @param page
   *          The <c>PageWriter</c> for the appearance stream.
   * @param nPageNumber
   *          The page number of the current page.
   */
  @Override
  public void writeAppearanceAt(PageWriter page, int nPageNumber) {

    // For a shown field the original appearance is reused, but only when no new values were set
    // and the field has an appearance dictionary; a field that is not shown gets a freshly drawn
    // appearance.
    if (field.isShown()) {
      if (valuesSet || field.getFieldAttrs() == null) {
        return;
      }
      // If the field yields no appearance stream, any bytes kept from an earlier call are used;
      // with none at all, nothing is drawn.
      ObjectStreamReader strm = field.getAppearance();
      if (strm != null) {
        appearanceBytes = strm.getDecodedBytes();
      }
      if (appearanceBytes == null) {
        return;
      }
      float width;
      float height;

      if (this.getRotate() % 360 == 90 || this.getRotate() % 360 == 270) {
        width = field.getHeight();
        height = field.getWidth();
      } else {
        width = field.getWidth();
        height = field.getHeight();
      }

      ContentBuffer buff = page.getDocumentWriter().getContentBuffer();
      ListBoxAppearance lba = new ListBoxAppearance(this, width, height, page
          .getDocumentWriter(), buff);

      // The original decoded bytes are copied into the page's content buffer, with space reserved
      // first, and become the body of the new appearance.
      buff.ensureSpace(appearanceBytes.length);
      buff.writeBytes(appearanceBytes);

      // Attaching the source reader lets closeStream take stream settings from the original
      // appearance stream.
      lba.setSourceReader(strm);
      lba.closeStream();

      page.write_q_();
      page.write_cm(1, 0, 0, 1, field.getRectangle().getMinX().getFloat(), page
          .getDimensions().toPdfY(
              field.getY(page.getDocument().getPages().getPage(
                  nPageNumber - 1))
                  + field.getHeight()));
      page.write_Do(lba);
      page.write_Q();

      return;
    }

    // Reached only for fields that are not shown.
    writePageAppearance(page, nPageNumber);
  }

  /**
   * Decodes an obfuscated string in place.
   * 
   * @param raw
   *          The encoded characters.
   */
  private static String decode(char[] raw) {
    // XORs each character in place with a key character chosen by its position modulo 5, then
    // returns the interned string.
    int len = raw.length;
    for (int i = 0; len > i; i++) {
      char c1 = raw[i];
      char c2 = 0;
      switch (i % 5) {
      case 0:
        c2 = (char) 'c';
        break;
      case 1:
        c2 = (char) ':';
        break;
      case 2:
        c2 = (char) ' ';
        break;
      case 3:
        c2 = (char) '*';
        break;
      default:
        c2 = (char) 'J';
        break;
      }
      c1 ^= c2;
      raw[i] = c1;
    }
    return (new String(raw)).intern();
  }

  /**
   * Built once when the class loads; element 0 is the message for the MergerException in setValues
   * and element 1 for the FontNotFoundException in drawDictionary.
   */
  private static String[] messages = { decode(toDecodableChars("")),
      decode(toDecodableChars("")) };

  /**
   * Converts a string to the character array expected by <c>decode</c>.
   * 
   * @param str
   *          The encoded string.
   */
  private static char[] toDecodableChars(String str) {
    char[] result = str.toCharArray();
    // A one-character input is XORed with 0x4a before decode applies its own key to it.
    if (result.length == 1) {
      result[0] ^= 0x4a;
    }
    return result;
  }

  @Override
  protected void drawDictionary(DocumentWriter docWriter) {
    StructureTreeRoot root = docWriter.getDocument().getAccessibility();
    // When the output document keeps a structure tree, the field's element is looked up on its
    // original page and the field is tagged with it, but only for valid, visible fields whose
    // tagging is on.
    if (field.isValid() && root != null) {
      StructureElement element = root.findElement(
          field.getAnnotation().getDocument().getDocument().getPages()
              .getPdfPage(field.getOriginalPageNumber()), field.getFieldIndex(), field.getIndex());
      if (element != null && super.isTagged() && field.isVisible()) {
        super.setStructureElement(element);
        element.addFormField(this, field.getOriginalPageNumber() - 1);
        root.addElement(element);
      }
    }
    // The original annotation entries are written first, then the base dictionary entries, and
    // then the entries below.
    field.writeAnnotation(docWriter);
    super.drawDictionary(docWriter);

    // V is written only for a field that does not inherit its value, and only when new selections
    // exist or, without new values, when the source field has the entry returned by getRectEntry.
    if (!inheritsValue() && (valuesSet && selections.length > 0
        || !valuesSet && field.getRectEntry() != null)) {
      docWriter.writeName((byte) 'V');
      if (valuesSet) {
        docWriter.writeArrayOpen();
        for (int nCurrent = 0; nCurrent < selections.length; ++nCurrent) {
          if (selections[nCurrent] != null) {
            selections[nCurrent].getValue().draw(docWriter);
          }
        }
        docWriter.writeArrayClose();

        docWriter.writeName((byte) 'I');
        docWriter.writeArrayOpen();
        for (int nCurrent = 0; nCurrent < selections.length; ++nCurrent) {
          if (selections[nCurrent] != null) {
            docWriter.writeNumber(selections[nCurrent].getIndex());
          }
        }
        docWriter.writeArrayClose();
      } else {

        // Without new values the original entry is copied as the V value, followed by the original
        // index entry's key and value when there is one.
        field.getRectEntry().draw(docWriter);

        if (field.getIndexEntry() != null) {
          field.getIndexEntry().getKey().draw(docWriter);
          field.getIndexEntry().getValue().draw(docWriter);
        }
      }
    }

    if (field.getWidgetDict() != null) {
      docWriter.writeName(FormField.text_MK);
      field.getWidgetDict().draw(docWriter);
    }

    if (field.getAnnotDict() != null) {
      docWriter.writeName(FormField.text_BS);
      field.getAnnotDict().draw(docWriter);
    }

    // New values on a field without children, or any inheriting field, need a regenerated
    // appearance, and that needs a font.
    if (valuesSet && !hasChildFields() || inheritsValue()) {
      if (this.getFont() == null) {
        // A missing font is an error unless substitution is enabled and the form provides a
        // substitute font, which then becomes this field's font.
        if ((!this.getUseSubstituteFont())
            || (this.getUseSubstituteFont() && docWriter.getDocument()
                .getForm().getSubstituteFont() == null)) {
          throw new FontNotFoundException(messages[1]);
        } else {
          this.setFont(docWriter.getDocument().getForm().getSubstituteFont());
        }
      }
      this.getForm().writeAppearance(docWriter, this.getFont(),
          this.getFontSize(), this.getTextColor());
      writeNormalAppearance(docWriter);
    } else {
      // Otherwise the original default appearance string and AP dictionary are copied as they are,
      // provided the field has an appearance dictionary.
      if (field.getFieldAttrs() != null) {
        this.getForm().writeAppearanceStream(docWriter,
            field.getDefaultAppearance());
        docWriter.writeName(FormField.text_AP);
        field.getFieldAttrs().draw(docWriter);
      }
    }

    if (field.getFieldType() != null) {
      docWriter.writeName(FormField.text_AS);
      field.getFieldType().draw(docWriter);
    }

    this.getForm().writeDefaultResources(docWriter, field.resolveResource());

    // The page reference is written without the page object itself being written.
    if (pageIndex > 0) {
      docWriter.writeName((byte) 'P');
      docWriter.writeReferenceShallow(docWriter.getPageObject(pageIndex));
    }

    // A StructParent entry is written only when the field was tagged above and has an index other
    // than -1.
    if (this.getStructureElement() != null && this.getIndex() != -1) {
      this.getStructureElement().writeStructParent(docWriter, this.getIndex());
    }
  }

  @Override
  public RgbColor getBackgroundColor() {
    return field.getBackgroundColor();
  }

  @Override
  public DeviceColor getBorderColor() {
    return field.getBorderColor();
  }

  @Override
  public BorderStyle getBorderStyle() {
    return field.getBorderStyle();
  }

  @Override
  public String getDefault() {
    // The default is resolved only while the cache is null or the empty literal and the source
    // field has the entry returned by getBorderEntry.
    if (((defaultValueCache == null) || (defaultValueCache == "")) && field.getBorderEntry() != null) {
      PdfObject obj = field.getBorderEntry().resolve(field.getDocContext());
      if (obj instanceof PdfString) {
        defaultValueCache = ((PdfString) obj).getText();
        return defaultValueCache;
      }
      // An array default is built by appending the text of each element in order; each element is
      // cast to PdfString.
      if (obj instanceof ArrayObject) {
        ArrayObject arr = (ArrayObject) obj;
        for (int i = 0; i < arr.getItemCount(); i++) {
          if (i > 0) {
            defaultValueCache += "";
          }
          defaultValueCache += ((PdfString) arr.getItem(i)).getText();
        }
      }
    }
    return defaultValueCache;
  }

  @Override
  public Font getFont() {
    // A font set on this field overrides the source field's font.
    return super.getFont() != null ? super.getFont() : field.getFont();
  }

  @Override
  public float getFontSize() {
    // A font size above -1 counts as set here; any other value falls back to the source field's
    // size.
    return super.getFontSize() > -1 ? super.getFontSize() : field.getFontSize();
  }

  @Override
  public int getRotate() {
    return field.getRotate();
  }

  @Override
  public DeviceColor getTextColor() {
    return field.getTextColor();
  }

  /**
   * Gets the value entry from the field dictionary.
   * 
   */
  @Override
  public String getValue() {
    String value;
    // An inheriting field reports the parent's value; without new values the source field's value
    // is returned unchanged.
    if (inheritsValue()) {
      value = this.getParent().getValue();
    } else {
      if (valuesSet) {
        value = "";
        for (int nCurrent = 0; nCurrent < selections.length; ++nCurrent) {
          // A null selection ends the result early, returning what has been built so far.
          if (selections[nCurrent] == null) {
            return value;
          }
          if (nCurrent > 0) {
            value += "";
          }
          // When the selection's text equals the export value of the item at its index, the item
          // name is used instead; for an item named Red with export value R, a selection of R
          // gives Red.
          if (choiceItems.getChoiceItem(selections[nCurrent].getIndex())
              .getExportValue() != null
              && choiceItems.getChoiceItem(selections[nCurrent].getIndex())
                  .getExportValue().equals(
                      selections[nCurrent].getValue().getText())) {
            value += choiceItems
                .getChoiceItem(selections[nCurrent].getIndex()).getItemName();
            continue;
          }
          value += selections[nCurrent].getValue().getText();
        }
      } else {
        value = field.getValue();
      }
    }
    return value;
  }

  @Override
  public PdfFormField getPdfFormField() {
    return field;
  }

  /**
   * Returns the items in the field's Item Collection object.
   */
  @Override
  public String[] getValues() {
    if (choiceItems == null) {
      buildChoiceItems();
    }
    // Returns the item names in list order, building the list first when needed.
    String[] values = new String[choiceItems.size()];
    for (int nCurrent = 0; nCurrent < choiceItems.size(); ++nCurrent) {
      values[nCurrent] = choiceItems.getChoiceItem(nCurrent).getItemName();
    }
    return values;
  }

  @Override
  public int getSelectedIndex() {
    if (choiceItems == null) {
      buildChoiceItems();
    }
    return choiceItems.size();
  }

  @Override
  public void setValue(String value) {
    if (inheritsValue()) {
      this.getParent().setValue(value);
      return;
    }
    // A single value is matched the same way as one element passed to setValues.
    String[] internalValues = new String[1];
    if (choiceItems == null) {
      buildChoiceItems();
    }

    // A value that names an item having an export value is replaced by that export value; any
    // other value is passed to findOptions as given.
    if (choiceItems.getChoiceItem(value) != null
        && choiceItems.getChoiceItem(value).getExportValue() != null) {
      internalValues[0] = choiceItems.getChoiceItem(value).getExportValue();
    } else {
      internalValues[0] = value;
    }

    selections = field.findOptions(internalValues);
    valuesSet = true;

    this.getForm().requireLicense(13);
    this.getForm().setXfaChanged(true);
  }

  @Override
  public void setValues(String[] values) {
    if (inheritsValue()) {
      if (this.getParent() instanceof ListBoxField) {
        ((ListBoxField) this.getParent()).setValues(values);
      }
    } else {
      // More than one value is rejected unless the field's flags include the multi-select bit; a
      // single value or an empty array is always accepted.
      if ((getFlags().getValue() & FormFieldFlags.VAR_MULTISELECT) == 0 && values.length > 1) {
        throw new MergerException(messages[0]);
      }
      if (choiceItems == null) {
        buildChoiceItems();
      }

      // Each name is mapped to its item's export value where one exists, in the same order as the
      // input.
      String[] internalValues = new String[values.length];
      for (int i = 0; i < values.length; i++) {
        if (choiceItems.getChoiceItem(values[i]) != null
            && choiceItems.getChoiceItem(values[i]).getExportValue() != null) {
          internalValues[i] = choiceItems.getChoiceItem(values[i])
              .getExportValue();
        } else {
          internalValues[i] = values[i];
        }
      }
      // Unlike setValue, this path makes no requireLicense call.
      selections = field.findOptions(internalValues);
      valuesSet = true;
      this.getForm().setXfaChanged(true);
    }
  }

}
