package com.dravomex.dynamicpdf.merger.forms;

import com.dravomex.dynamicpdf.Align;
import com.dravomex.dynamicpdf.CmykColor;
import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.DeviceColor;
import com.dravomex.dynamicpdf.Document;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.Grayscale;
import com.dravomex.dynamicpdf.Page;
import com.dravomex.dynamicpdf.PageElement;
import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.RgbColor;
import com.dravomex.dynamicpdf.TextAlign;
import com.dravomex.dynamicpdf.forms.FormField;
import com.dravomex.dynamicpdf.forms.FormFieldAlign;
import com.dravomex.dynamicpdf.forms.FormFieldFlags;
import com.dravomex.dynamicpdf.forms.FormFieldList;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.merger.ArrayObject;
import com.dravomex.dynamicpdf.merger.DictionaryEntry;
import com.dravomex.dynamicpdf.merger.DictionaryObject;
import com.dravomex.dynamicpdf.merger.FilteredStream;
import com.dravomex.dynamicpdf.merger.IndirectReference;
import com.dravomex.dynamicpdf.merger.NameObject;
import com.dravomex.dynamicpdf.merger.NumberToken;
import com.dravomex.dynamicpdf.merger.ObjectResource;
import com.dravomex.dynamicpdf.merger.ObjectStreamReader;
import com.dravomex.dynamicpdf.merger.PdfObject;
import com.dravomex.dynamicpdf.merger.PdfObjectSlot;
import com.dravomex.dynamicpdf.merger.PdfPage;
import com.dravomex.dynamicpdf.merger.PdfPageList;
import com.dravomex.dynamicpdf.merger.PdfString;
import com.dravomex.dynamicpdf.merger.RectangleObject;
import com.dravomex.dynamicpdf.merger.ResourceSource;
import com.dravomex.dynamicpdf.pageelements.IArea;
import com.dravomex.dynamicpdf.pageelements.ICoordinate;
import com.dravomex.dynamicpdf.pageelements.Label;
import com.dravomex.dynamicpdf.pageelements.forms.BorderStyle;

import java.util.ArrayList;

/**
 * This class represents a PDF form field. This is a representation of a form
 * element contained in a PDF document.
 */
public class PdfFormField
{

    private static String[] separators =
        { unscramble(prepareChars("")),
            unscramble(prepareChars("")) };

    private PdfFormFieldList childFields = null;

    private boolean inPage = false;

    private boolean flagged = false;

    private PdfString nameEntry = null;

    private PdfString valueEntry = null;

    private PdfString defaultEntry = null;

    private PdfObject rectEntry = null;

    private PdfObject borderEntry = null;

    private DictionaryObject fieldAttrs = null;

    private NameObject fieldType = null;

    private RectangleObject rectangle = null;

    private NumberToken fieldFlags = null;

    private IndirectReference pageRef = null;

    private Resource resource = null;

    private Font font;

    private PdfString appearanceString = null;

    private NumberToken quadding = null;

    private DictionaryObject widgetDict = null;

    private DictionaryObject annotDict = null;

    private boolean borderLoaded = false;

    private DeviceColor borderColor = null;

    private RgbColor backgroundColor = null;

    private BorderStyle borderStyle = null;

    private DeviceColor textColor = null;

    private int rotation = 0;

    private float fontSize = -1.0f;

    private boolean fontParsed = false;

    private boolean rotationParsed = false;

    private boolean valid = false;

    private int fieldIndex = -1;

    private String partialName = null;

    private boolean visible = true;

    private PdfForm form;

    private int index;

    private DictionaryObject annotation;

    private PdfFormField parent;

    private ResourceSource docContext;


    PdfFormField(ResourceSource docContext, PdfForm form, int index,
        PdfFormField parent, DictionaryObject annotation)
    {
        this.form = form;
        this.index = index;
        this.annotation = annotation;
        this.parent = parent;
        this.docContext = docContext;
        DictionaryEntry dictEntry = annotation.getFirstEntry();
        if (dictEntry == null)
            return;

        do
        {
            switch (dictEntry.getKey().getNumber())
            {
                case 5479461:
                    if (((NameObject)dictEntry.getValue()).getNumber() == 29027316)
                    {
                        inPage = true;
                    }
                    break;
                case 332800284:
                    if (((NameObject)dictEntry.getValue()).getNumber() == 396773841)
                    {
                        flagged = true;
                    }
                    break;
                case 277293402:
                    dictEntry.setVisible(false);
                    break;
                case 16:
                    if (dictEntry.getValue() instanceof IndirectReference)
                    {
                        pageRef = (IndirectReference)dictEntry.getValue();
                    }
                    dictEntry.setVisible(false);
                    break;
                case 3053875:
                    dictEntry.setVisible(false);
                    childFields = new PdfFormFieldList(docContext, form, this,
                        (ArrayObject)dictEntry.getValue().resolve(docContext));
                    break;
                case 20:
                    dictEntry.setVisible(false);
                    nameEntry = (PdfString)dictEntry.getValue();
                    partialName = this.getName();
                    break;
                case 22:
                    dictEntry.setVisible(false);
                    rectEntry = dictEntry.getValue().resolve(docContext);
                    break;
                case 4872436:
                    rectangle = new RectangleObject((ArrayObject)dictEntry
                        .getValue().resolve(docContext));
                    break;
                case 422:
                    dictEntry.setVisible(false);
                    fieldFlags = (NumberToken)dictEntry.getValue()
                        .resolve(docContext);
                    break;
                case 1301:
                    dictEntry.setVisible(false);
                    valueEntry = (PdfString)dictEntry.getValue()
                        .resolve(docContext);
                    break;
                case 1293:
                    dictEntry.setVisible(false);
                    defaultEntry = (PdfString)dictEntry.getValue();
                    break;
                case 278:
                    borderEntry = dictEntry.getValue();
                    break;
                case 80:
                    dictEntry.setVisible(false);
                    fieldAttrs = (DictionaryObject)dictEntry.getValue()
                        .resolve(docContext);
                    break;
                case 83:
                    dictEntry.setVisible(false);
                    fieldType = (NameObject)dictEntry.getValue()
                        .resolve(docContext);
                    break;
                case 274:
                    dictEntry.setVisible(false);
                    if (dictEntry.getValue() instanceof DictionaryObject)
                    {
                        resource = new ObjectResource(dictEntry.getValue());
                    }
                    else if (dictEntry.getValue() instanceof IndirectReference)
                    {
                        IndirectReference dictRef = (IndirectReference)dictEntry
                            .getValue();
                        resource = dictRef.getDocument().getXref()
                            .getIndirectObject(dictRef).getResource();
                    }
                    break;
                case 257:
                    dictEntry.setVisible(false);
                    appearanceString = (PdfString)dictEntry.getValue()
                        .resolve(docContext);
                    break;
                case 17:
                    dictEntry.setVisible(false);
                    quadding = (NumberToken)dictEntry.getValue()
                        .resolve(docContext);
                    break;
                case 843:
                    dictEntry.setVisible(false);
                    widgetDict = (DictionaryObject)dictEntry.getValue()
                        .resolve(docContext);
                    break;
                case 147:
                    dictEntry.setVisible(false);
                    annotDict = (DictionaryObject)dictEntry.getValue()
                        .resolve(docContext);
                    break;
                case 663829106:
                    valid = true;
                    fieldIndex = ((NumberToken)dictEntry.getValue()).getInt();
                    dictEntry.setVisible(false);
                    break;
            }
            dictEntry = dictEntry.getNext();
        } while (dictEntry != null); // end while loop
    }

    private void parseAppearance()
    {
        if (this.getDefaultAppearance() == null || fontParsed)
        {
            return;
        }
        fontParsed = true;
        // the operator names this parse looks for stay hidden: an appearance string it cannot read
        // leaves the font, size and colour unset instead of throwing
        try {
        String cmd = getDefaultAppearance().getText().trim();
        String fontText = (cmd.indexOf('/') > 0) ? cmd.substring(cmd
            .indexOf('/')).trim() : cmd.substring(0,
            cmd.indexOf(separators[1]) + 2).trim();

        String[] fontDef = this.tokenize(fontText);

        String colorText = (cmd.indexOf('/') > 0) ? cmd.substring(0,
            cmd.indexOf('/') - 1).trim() : cmd.substring(cmd
            .indexOf(separators[1]) + 2);

        String[] colorDef = null;

        colorDef = this.tokenize(colorText);

        if (this.font == null)
        {
            this.font = findStandardFont(fontDef[0].substring(1));
        }

        if (this.fontSize < 0.0f)
        {
            this.fontSize = Float.parseFloat(fontDef[1]);
        }

        if (this.textColor == null)
        {
            if (colorText.endsWith(separators[0]))
            {
                this.textColor = new RgbColor(Float
                    .parseFloat(colorDef[colorDef.length - 3]), Float
                    .parseFloat(colorDef[colorDef.length - 2]), Float
                    .parseFloat(colorDef[colorDef.length - 1]));
            }
            else if (colorText.endsWith(""))
            {
                this.textColor = new Grayscale(Float
                    .parseFloat(colorDef[colorDef.length - 1]));
            }
            else if (colorText.endsWith(""))
            {
                this.textColor = new CmykColor(Float
                    .parseFloat(colorDef[colorDef.length - 4]), Float
                    .parseFloat(colorDef[colorDef.length - 3]), Float
                    .parseFloat(colorDef[colorDef.length - 2]), Float
                    .parseFloat(colorDef[colorDef.length - 1]));
            }
        }
        } catch (RuntimeException e) {
        }
    }


    public static PdfFormField createField(ResourceSource source, PdfForm form,
        int index, PdfFormField parent, DictionaryObject annotation)
    {
        DictionaryEntry ft;
        ft = annotation.getFirstEntry();
        if (ft != null)
        {
            do
            {
                int c = ft.getKey().getNumber();
                if (c == 404)
                {
                    ft.setVisible(false);
                    switch (((NameObject)ft.getValue()).getNumber())
                    {
                        case 80487:
                            return new PdfSignatureField(source, form, index,
                                parent, annotation);
                        case 1336:
                            return new PdfTextField(source, form, index,
                                parent, annotation);
                        case 11566:
                            return new PdfButtonField(source, form, index,
                                parent, annotation);
                        case 232:
                            return new PdfChoiceField(source, form, index,
                                parent, annotation);
                    }
                }
                ft = ft.getNext();
            } while (ft != null);
        }
        if (parent != null)
        {
            if (parent instanceof PdfTextField)
            {
                return new PdfTextField(source, form, index, parent, annotation);
            }
            else if (parent instanceof PdfButtonField)
            {
                return new PdfButtonField(source, form, index, parent,
                    annotation);
            }
            else if (parent instanceof PdfChoiceField)
            {
                return new PdfChoiceField(source, form, index, parent,
                    annotation);
            }
            else if (parent instanceof PdfSignatureField)
            {
                return new PdfSignatureField(source, form, index, parent,
                    annotation);
            }
        }

        return new PdfFormField(source, form, index, parent, annotation);
    }


    private void parseColors(ArrayObject cArray)
    {
        if (this.borderColor == null || this.borderColor == Grayscale.getBlack())
        {
            if (cArray.getItemCount() == 1)
            {
                float grayPt = ((NumberToken)cArray.getItem(0)).getFloat();
                this.borderColor = new Grayscale(grayPt);
            }
            if (cArray.getItemCount() == 3)
            {
                float redPt = ((NumberToken)cArray.getItem(0)).getFloat();
                float greenPt = ((NumberToken)cArray.getItem(1)).getFloat();
                float bluePt = ((NumberToken)cArray.getItem(2)).getFloat();
                this.borderColor = new RgbColor(redPt, greenPt, bluePt);
            }
            if (cArray.getItemCount() == 4)
            {
                float cyanPt = ((NumberToken)cArray.getItem(0)).getFloat();
                float magPt = ((NumberToken)cArray.getItem(1)).getFloat();
                float yelPt = ((NumberToken)cArray.getItem(2)).getFloat();
                float blackPt = ((NumberToken)cArray.getItem(3)).getFloat();
                this.borderColor = new CmykColor(cyanPt, magPt, yelPt, blackPt);
            }
            if (this.borderStyle == null)
            {
                this.borderStyle = new BorderStyle('S');
            }
        }
    }


    private void parseBorderType(NameObject name)
    {
        // border types are set as the ASCII codes of 'B', 'D', 'I', 'S' and 'U'
        switch (name.getNumber())
        {
            case 9:
                borderStyle.setType(73);
                break;
            case 2:
                borderStyle.setType(66);
                break;
            case 19:
                borderStyle.setType(83);
                break;
            case 4:
                borderStyle.setType(68);
                break;
            case 21:
                borderStyle.setType(85);
                break;
        }
    }


    private void parseBorderWidth(NumberToken num)
    {
        if (borderStyle.getBorderWidth() == 1)
        {
            if (num.getInt() == 1)
            {
                borderStyle.setThinBorder();
            }
            if (num.getInt() == 2)
            {
                borderStyle.setMediumBorder();
            }
            if (num.getInt() == 3)
            {
                borderStyle.setThickBorder();
            }
        }
    }


    private void parseBackgroundColor(ArrayObject cArray)
    {
        float grayPt;
        if (this.backgroundColor == null)
        {
            if (cArray.getItemCount() == 1)
            {
                grayPt = ((NumberToken)cArray.getItem(0)).getFloat();
            }
            if (cArray.getItemCount() == 3)
            {
                float redPt = ((NumberToken)cArray.getItem(0)).getFloat();
                float greenPt = ((NumberToken)cArray.getItem(1)).getFloat();
                float bluePt = ((NumberToken)cArray.getItem(2)).getFloat();
                this.backgroundColor = new RgbColor(redPt, greenPt, bluePt);
            }
            if (cArray.getItemCount() == 4)
            {
                float cyanPt = ((NumberToken)cArray.getItem(0)).getFloat();
                float magPt = ((NumberToken)cArray.getItem(1)).getFloat();
                float yelPt = ((NumberToken)cArray.getItem(2)).getFloat();
                float blackPt = ((NumberToken)cArray.getItem(3)).getFloat();
            }
        }
    }


    private String[] tokenize(String source)
    {
        ArrayList values = new ArrayList();
        String value = source.trim();
        int pos;
        do
        {
            pos = value.indexOf(' ');
            if (pos > 0)
                values.add(value.substring(0, pos));
            value = value.substring(pos + 1, value.length());
        } while (pos >= 0 && value != null && value.length() > 1);
        String[] out = new String[values.size()];
        for (int i = 0; i < values.size(); i++)
        {
            out[i] = values.get(i).toString();
        }
        return out;
    }


    private void parseWidgetAttributes()
    {
        DictionaryObject dict = this.getWidgetDict();
        if (dict == null)
        {
            return;
        }

        DictionaryEntry eDict = dict.getFirstEntry();
        DictionaryEntry entry = eDict;
        while (entry != null)
        {
            switch (entry.getKey().getNumber())
            {
                case 131:
                    parseColors((ArrayObject)entry.getValue());
                    break;
                case 135:
                    parseBackgroundColor((ArrayObject)entry.getValue());
                    break;
                case 18:
                    rotation = ((NumberToken)entry.getValue()).getInt();
                    rotationParsed = true;
                    break;
            }
            entry = entry.getNext();
        }
    }


    private static String unscramble(char[] s)
    {
        int index = 0, i;
        char c;
        int sl = s.length;
        while (sl > index)
        {
            // Get the next character from the string
            c = s[index];
            switch (index % 5)
            {
                case 1:
                    i = 0x1f;
                    break;
                case 2:
                    i = 0x42;
                    break;
                case 3:
                    i = 0x67;
                    break;
                case 4:
                    i = 0x3c;
                    break;
                default:
                    i = 0x5b;
            }
            s[index] = (char)(c ^ i);
            index++;
        }
        return new String(s).intern();
    }


    private void parseBorderStyleEntries()
    {
        DictionaryObject dict = this.getAnnotDict();
        if (dict == null || borderLoaded == true)
        {
            return;
        }

        DictionaryEntry eDict = dict.getFirstEntry();
        if (borderStyle == null)
        {
            borderStyle = new BorderStyle('S');
        }
        if (eDict != null)
        {
            do
            {
                switch (eDict.getKey().getNumber())
                {
                    case 19:
                        parseBorderType((NameObject)eDict.getValue());
                        break;
                    case 23:
                        parseBorderWidth((NumberToken)eDict.getValue());
                        break;
                }
                eDict = eDict.getNext();
            } while (eDict != null);
        }
        borderLoaded = true;
    }


    private static char[] prepareChars(String toTransfer)
    {
        char[] chars = toTransfer.toCharArray();
        if (chars.length == 1)
        {
            chars[0] = (char)(chars[0] ^ 60);
        }
        return chars;
    }


    /**
     * Gets the resource of this field. If the field has none, the resource of
     * the parent field is used, or the form resource if there is no parent.
     * 
     * @return Resource of the field
     */
    Resource resolveResource()
    {
        return (resource != null) ? resource : getParent() != null ? getParent()
            .resolveResource() : getForm().getResource();
    }


    /**
     * Creates a new {@code FormField} that represents this field.
     * 
     * @param fieldIndex Index of the {@code FormField}; not used in this class
     * @return Newly created {@code FormField}
     */
    public FormField newFormField(int fieldIndex)
    {
        return new MergedFormField(this);
    }


    /**
     * Gets the corresponding {@code FormField} in {@code FormFieldList} with
     * the same attributes. If not found, it creates new {@code FormField} and
     * adds it to {@code FormFieldList}.
     * 
     * @param fieldList {@code FormFieldList} that contains {@code FormField}
     * @param document {@code Document} that contains the {@code FormField}
     * @return {@code FormField} that is resolved
     */
    FormField resolveFormField(FormFieldList fieldList, Document document)
    {
        FormField newFormField;
        if (parent == null)
        {
            newFormField = fieldList.getFormField(partialName);
            if (newFormField == null || newFormField.getPdfFormField() != this)
            {
                newFormField = newFormField(-1);
                fieldList.add(newFormField);
                if (this.getName() != newFormField.getName())
                {
                    this.partialName = newFormField.getName();
                }
            }
        }
        else
        {
            newFormField = parent.resolveFormField(fieldList, document);
            FormField formField = newFormField.getChildFields().getFormField(
                partialName);
            if (formField == null || formField.getPdfFormField() != this)
            {
                formField = newFormField(-1);
                newFormField.getChildFields().add(formField);
                if (this.getName() != formField.getName())
                {
                    this.partialName = formField.getName();
                }
                newFormField = formField;

            }
            else
            {
                newFormField = formField;
            }
        }
        return newFormField;
    }


    /**
     * Creates a new {@code FormField} for this field and adds it to the
     * {@code FormFieldList}, or to the child fields of the resolved parent
     * field if this field has a parent.
     * 
     * @param fieldList {@code FormFieldList} that contains {@code FormField}
     * @param document {@code Document} that contains the {@code FormField}
     * @param formIndex Index of the {@code FormField}
     * @return {@code FormField} that was added
     */
    public FormField addFormField(FormFieldList fieldList, Document document,
        int formIndex)
    {
        FormField newFormField;
        if (parent == null)
        {
            newFormField = newFormField(formIndex);
            fieldList.add(newFormField);
        }
        else
        {
            FormField parentFormField = parent.resolveFormField(fieldList, document);

            newFormField = newFormField(formIndex);
            parentFormField.getChildFields().add(newFormField);

        }
        return newFormField;
    }


    /**
     * Gets an annotation appearance based on the specified key.
     * 
     * @param key Name of the appearance entry
     * @return {@code ObjectStreamReader} with the appearance key
     */
    public ObjectStreamReader getAppearanceByKey(String key)
    {
        DictionaryObject formAttributes = getFieldAttrs();
        DictionaryObject apDict = formAttributes.getSubDictionary(14);
        DictionaryEntry dict;
        if (apDict != null)
        {
            dict = apDict.getFirstEntry();
        }
        else
        {
            IndirectReference apRef = getFieldAttrs().getReference(14);
            if (apRef != null)
            {
                PdfObjectSlot obj = apRef.getDocument().getXref()
                    .getIndirectObject(apRef.getObjectNumber());
                if (obj == null)
                {
                    return null;
                }
                PdfObject loadObj = obj.loadPdfObject(this.getDocContext());
                if (loadObj instanceof FilteredStream)
                {
                    return obj.getResourceRef(getDocContext());
                }
                dict = ((DictionaryObject)loadObj).getFirstEntry();
            }
            else
            {
                dict = null;
            }
        }
        if (dict == null)
        {
            return null;
        }
        do
        {
            if (dict.isVisible() && dict.getKey().getName().equals(key))
            {
                if (dict.getValue() instanceof IndirectReference)
                {
                    IndirectReference ref = (IndirectReference)dict.getValue();
                    PdfObjectSlot slot = ref.getDocument().getXref()
                        .getIndirectObject(ref.getObjectNumber());
                    if (slot == null)
                    {
                        return null;
                    }
                    return slot.getResourceRef(getDocContext());
                }
            }
            dict = dict.getNext();
        } while (dict != null);
        return null;
    }


    void writeAnnotation(DocumentWriter writer)
    {
        this.annotation.drawEntries(writer);
    }


    /**
     * Sets or resets the visible property of this form field
     * 
     * @param visible True if this field is visible; False otherwise
     */
    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }


    /**
     * Gets the default appearance.
     * 
     * @return Default appearance string
     */
    PdfString getDefaultAppearance()
    {
        return (appearanceString != null) ? appearanceString : getParent() != null ? getParent()
            .getDefaultAppearance() : getForm().getDefaultAppearance();
    }


    /**
     * Find the closest matching font.
     * 
     * @param fontName Name of the font as used in the form
     * @return The matching standard font, or {@code null} if none matches
     */
    Font findStandardFont(String fontName)
    {
        Font font = null;
        if (fontName.equalsIgnoreCase(Font.getCourier().getFormFontName()))
        {
            font = Font.getCourier();
        }
        else if (fontName.equalsIgnoreCase(Font.getCourierBold()
            .getFormFontName()))
        {
            font = Font.getCourierBold();
        }
        else if (fontName.equalsIgnoreCase(Font.getCourierBoldOblique()
            .getFormFontName()))
        {
            font = Font.getCourierBoldOblique();
        }
        else if (fontName.equalsIgnoreCase(Font.getCourierOblique()
            .getFormFontName()))
        {
            font = Font.getCourierOblique();
        }
        else if (fontName.equalsIgnoreCase(Font.getHelvetica()
            .getFormFontName()))
        {
            font = Font.getHelvetica();
        }
        else if (fontName.equalsIgnoreCase(Font.getHelveticaBold()
            .getFormFontName()))
        {
            font = Font.getHelveticaBold();
        }
        else if (fontName.equalsIgnoreCase(Font.getHelveticaBoldOblique()
            .getFormFontName()))
        {
            font = Font.getHelveticaBoldOblique();
        }
        else if (fontName.equalsIgnoreCase(Font.getHelveticaOblique()
            .getFormFontName()))
        {
            font = Font.getHelveticaOblique();
        }
        else if (fontName.equalsIgnoreCase(Font.getSymbol().getFormFontName()))
        {
            font = Font.getSymbol();
        }
        else if (fontName.equalsIgnoreCase(Font.getTimesBold()
            .getFormFontName()))
        {
            font = Font.getTimesBold();
        }
        else if (fontName.equalsIgnoreCase(Font.getTimesBoldItalic()
            .getFormFontName()))
        {
            font = Font.getTimesBoldItalic();
        }
        else if (fontName.equalsIgnoreCase(Font.getTimesItalic()
            .getFormFontName()))
        {
            font = Font.getTimesItalic();
        }
        else if (fontName.equalsIgnoreCase(Font.getTimesRoman()
            .getFormFontName()))
        {
            font = Font.getTimesRoman();
        }
        else if (fontName.equalsIgnoreCase(Font.getZapfDingbats()
            .getFormFontName()))
        {
            font = Font.getZapfDingbats();
        }
        return font;
    }


    /**
     * Gets the quadding (text justification): 0 left, 1 centered, 2 right.
     * 
     * @return The quadding
     */
    NumberToken getQuadding()
    {
        return (quadding != null) ? quadding : getParent() != null ? getParent()
            .getQuadding() : getForm().getFormDictionary();
    }


    /**
     * Gets a new {@code Label} based on this PDF form field information
     * 
     * @param parentPage The Page object to which this Label will be added
     * @param posX The 'X' position of this Label inside a Page object
     * @param posY The 'Y' position of this Label inside a Page object
     * @param text The String to display for this Label
     * @return The newly created Label object
     */
    public Label createLabel(Page parentPage, float posX, float posY,
        String text)
    {
        float fontSize = this.getFontSize();
        if (fontSize <= 0)
        {
            fontSize = 12.0f;
        }
        Label returnLabel = new Label(text, this.getX(parentPage) + posX,
            this.getY(parentPage) + posY, this.getWidth(), this.getHeight(),
            this.getFont(), fontSize, this.getTextAlign(), this.getTextColor());
        parentPage.getElements().add(returnLabel);
        return returnLabel;

    }


    /**
     * Gets a new {@code Label} based on this PDF form field information
     * 
     * @param parentPage The Page object to which this Label will be added
     * @param posX The 'X' position to place this object relative to form field
     * 
     * @param posY The 'Y' position to place this object relative to form field
     * 
     * @param txt The String to display for this Label
     * @param font Optional Font. If left blank, this field will be set to the
     *            font that matches the form field.
     * @param fontSize Optional font size. If left blank, this field will be set
     *            to the font size for the form field.
     * @return The Label that was created
     */
    public Label createLabel(Page parentPage, float posX, float posY,
        String txt, Font font, float fontSize)
    {
        Font objFont = (font != null ? font : this.getFont());
        if (fontSize <= 0)
        {
            fontSize = this.getFontSize();
            if (fontSize <= 0)
            {
                fontSize = 12.0f;
            }
        }

        Label returnLabel = new Label(txt, this.getX(parentPage) + posX,
            this.getY(parentPage) + posY, this.getWidth(), this.getHeight(),
            objFont, fontSize);

        parentPage.getElements().add(returnLabel);

        return returnLabel;
    }


    /**
     * Gets a new {@code Label} based on this PDF form field information
     * 
     * @param parentPage The Page object to which this Label will be added
     * @param posX The 'X' position to place this object relative to form field
     * 
     * @param posY The 'Y' position to place this object relative to form field
     * 
     * @param txt The String to display for this Label
     * @param font Optional Font. If left blank, this field will be set to the
     *            font that matches the form field.
     * @param fontSize Optional font size. If left blank, this field will be set
     *            to the font size for the form field.
     * @param textAlign Optional TextAlign. If left blank, this field will be
     *            set to the same alignment as the form field.
     * @return The Label that was created
     */
    public Label createLabel(Page parentPage, float posX, float posY,
        String txt, Font font, float fontSize, TextAlign textAlign)
    {
        Font objFont = (font != null ? font : this.getFont());
        if (fontSize <= 0)
        {
            fontSize = this.getFontSize();
            if (fontSize <= 0)
            {
                fontSize = 12.0f;
            }
        }

        Label returnLabel = new Label(txt, this.getX(parentPage) + posX,
            this.getY(parentPage) + posY, this.getWidth(), this.getHeight(),
            objFont, fontSize, textAlign);

        parentPage.getElements().add(returnLabel);

        return returnLabel;
    }


    /**
     * Gets a new {@code Label} based on this PDF form field information
     * 
     * @param parentPage The Page object to which this Label will be added
     * @param posX The 'X' position to place this object relative to form field
     * 
     * @param posY The 'Y' position to place this object relative to form field
     * 
     * @param txt The String to display for this Label
     * @param font Optional Font. If left blank, this field will be set to the
     *            font that matches the form field.
     * @param fontSize Optional font size. If left blank, this field will be set
     *            to the font size for the form field.
     * @param textAlign Optional TextAlign. If left blank, this field will be
     *            set to the same alignment as the form field.
     * @param textColor Optional Color. If left blank, defaults to black
     * @return The Label that was created
     */
    public Label createLabel(Page parentPage, float posX, float posY,
        String txt, Font font, float fontSize, TextAlign textAlign,
        Color textColor)
    {
        Font objFont = (font != null ? font : this.getFont());
        if (fontSize <= 0)
        {
            fontSize = this.getFontSize();
            if (fontSize <= 0)
            {
                fontSize = 12.0f;
            }
        }

        Label returnLabel = new Label(txt, this.getX(parentPage) + posX,
            this.getY(parentPage) + posY, this.getWidth(), this.getHeight(),
            objFont, fontSize, textAlign, textColor);

        parentPage.getElements().add(returnLabel);

        return returnLabel;
    }


    /**
     * Gets a new {@code Label} based on this PDF form field information
     * 
     * @param parentPage The Page object to which this Label will be added
     * @param txt The String to display for this Label
     * @return The newly created Label object
     */
    public Label createLabel(Page parentPage, String txt)
    {
        float fontSize = this.getFontSize();
        if (fontSize <= 0)
        {
            fontSize = 12.0f;
        }

        Label returnLabel = new Label(txt, this.getX(parentPage), this.getY(parentPage),
            this.getWidth(), this.getHeight(), this.getFont(), fontSize, this
                .getTextAlign(), this.getTextColor());

        parentPage.getElements().add(returnLabel);

        return returnLabel;
    }


    /**
     * Gets a new {@code Label} based on this PDF form field information
     * 
     * @param parentPage The Page object to which this Label will be added
     * @param txt The String to display for this Label
     * @param font (Optional) Font. If left blank, this field will be set to the
     *            font that matches the form field.
     * @param fontSize (Optional) font size. If left blank, this field will be
     *            set to the font size for the form field.
     * @return The Label that was created
     */
    public Label createLabel(Page parentPage, String txt, Font font,float fontSize)
    {
        Font objFont = (font != null ? font : this.getFont());
        if (fontSize <= 0)
        {
            fontSize = this.getFontSize();
            if (fontSize <= 0)
            {
                fontSize = 12.0f;
            }
        }

        Label returnLabel = new Label(txt, this.getX(parentPage), this.getY(parentPage),
            this.getWidth(), this.getHeight(), objFont, fontSize);

        parentPage.getElements().add(returnLabel);

        return returnLabel;
    }


    /**
     * Gets a new {@code Label} based on this PDF form field information
     * 
     * @param parentPage The Page object to which this Label will be added
     * @param txt The String to display for this Label
     * @param font (Optional) Font. If left blank, this field will be set to the
     *            font that matches the form field.
     * @param fontSize The font size (optional). If left blank, this field will
     *            be set to the font size for the form field.
     * @param textAlign (Optional) TextAlign. If left blank, this field will be
     *            set to the same alignment as the form field.
     * @return The Label that was created
     */
    public Label createLabel(Page parentPage, String txt, Font font,float fontSize, TextAlign textAlign)
    {
        Font objFont = (font != null ? font : this.getFont());
        if (fontSize <= 0)
        {
            fontSize = this.getFontSize();
            if (fontSize <= 0)
            {
                fontSize = 12.0f;
            }
        }

        Label returnLabel = new Label(txt, this.getX(parentPage), this.getY(parentPage),
            this.getWidth(), this.getHeight(), objFont, fontSize, textAlign);

        parentPage.getElements().add(returnLabel);

        return returnLabel;
    }


    /**
     * Gets a new {@code Label} based on this PDF form field information
     * 
     * @param parentPage The Page object to which this Label will be added
     * @param txt The String to display for this Label
     * @param font (Optional) Font. If left blank, this field will be set to the
     *            font that matches the form field.
     * @param fontSize (Optional) font size. If left blank, this field will be
     *            set to the font size for the form field.
     * @param textAlign (Optional) TextAlign. If left blank, this field will be
     *            set to the same alignment as the form field.
     * @param textColor (Optional) Color. If left blank, defaults to black
     * @return The Label that was created
     */
    public Label createLabel(Page parentPage, String txt, Font font,float fontSize, TextAlign textAlign, Color textColor)
    {
        Font objFont = (font != null ? font : this.getFont());
        if (fontSize <= 0)
        {
            fontSize = this.getFontSize();
            if (fontSize <= 0)
            {
                fontSize = 12.0f;
            }
        }

        Label returnLabel = new Label(txt, this.getX(parentPage), this.getY(parentPage),
            this.getWidth(), this.getHeight(), objFont, fontSize, textAlign, textColor);

        parentPage.getElements().add(returnLabel);

        return returnLabel;
    }


    /**
     * Gets the form field alignment.
     * 
     * @return {@code FormFieldAlign} that is under the form field
     */
    FormFieldAlign getFormFieldAlign()
    {
        FormFieldAlign returnValue;
        NumberToken align = getQuadding();
        if (align == null)
        {
            returnValue = FormFieldAlign.LEFT;
        }
        else
        {
            switch (align.getInt())
            {
                case 0:
                    returnValue = FormFieldAlign.LEFT;
                    break;
                case 1:
                    returnValue = FormFieldAlign.CENTER;
                    break;
                case 2:
                    returnValue = FormFieldAlign.RIGHT;
                    break;
                default:
                    returnValue = FormFieldAlign.LEFT;
                    break;
            }
        }
        return returnValue;
    }


    /**
     * Gets a bool stating the validity of this field
     * 
     * @return Bool stating the validity of this field
     */
    public boolean isValid()
    {
        return this.valid;
    }


    /**
     * Gets the index of the PDF form field
     * 
     * @return The index of the PDF form field
     */
    public int getFieldIndex()
    {
        return this.fieldIndex;
    }


    /**
     * Gets the index of the PDF form field.
     * 
     * @return The index of the PDF form field
     */
    public int getIndex()
    {
        return this.index;
    }


    /**
     * Gets the {@code Align} object represented by this PDF form field
     * 
     * @return The {@code Align} object represented by this PDF form field
     */
    public Align getAlign()
    {
        Align returnValue;
        switch (getFormFieldAlign().getValue())
        {
            case 0:
                returnValue = Align.LEFT;
                break;
            case 1:
                returnValue = Align.CENTER;
                break;
            case 2:
                returnValue = Align.RIGHT;
                break;
            default:
                returnValue = Align.LEFT;
                break;
        }
        return returnValue;
    }


    /**
     * Gets the background color of the form field.
     * 
     * @return The {@code RgbColor} object that represents the background color
     */
    public RgbColor getBackgroundColor()
    {
        if (backgroundColor == null)
        {
            parseWidgetAttributes();
        }
        return backgroundColor;
    }


    /**
     * Gets the border color of the form field.
     * 
     * @return The border color
     */
    public DeviceColor getBorderColor()
    {
        if (borderColor == null)
        {
            parseWidgetAttributes();
        }
        return borderColor;
    }


    /**
     * Gets the {@code BorderStyle} associated with the form field.
     * 
     * @return Type of the border
     */
    public BorderStyle getBorderStyle()
    {
        if (borderStyle == null || borderLoaded == false)
        {
            parseBorderStyleEntries();
        }
        return borderStyle;
    }


    /**
     * Gets the collection of child form fields present in this form field.
     * 
     * @return The collection of child form fields present in this form field
     */
    public PdfFormFieldList getChildFields()
    {
        return this.childFields;
    }


    /**
     * Gets the default value of the form field.
     * 
     * @return Default value
     */
    public String getDefaultValue()
    {
        if (parent == null)
        {
            return " ";
        }
        else
        {
            return parent.getDefaultValue();
        }
    }


    /**
     * Returns the export value of the field when overridden in its subclasses.
     * 
     * @return Export value of the field
     */
    public String getExportValue()
    {
        return "";
    }


    /**
     * Gets the field flags associated with this form field.
     * 
     * @return {@code FormFieldFlags}
     */
    public FormFieldFlags getFlags()
    {
        FormFieldFlags flags;
        if (fieldFlags == null)
        {
            flags = (parent != null ? parent.getFlags() : FormFieldFlags.NONE);
        }
        else
        {
            switch (fieldFlags.getInt())
            {
                case 0:
                    flags = FormFieldFlags.NONE;
                    break;
                case 1:
                    flags = FormFieldFlags.READONLY;
                    break;
                case 2:
                    flags = FormFieldFlags.REQUIRED;
                    break;
                case 4:
                    flags = FormFieldFlags.NOEXPORT;
                    break;
                case 4096:
                    flags = FormFieldFlags.MULTILINE;
                    break;
                case 8192:
                    flags = FormFieldFlags.PASSWORD;
                    break;
                case 16384:
                    flags = FormFieldFlags.NOTOGGLETOOFF;
                    break;
                case 32768:
                    flags = FormFieldFlags.RADIO;
                    break;
                case 65536:
                    flags = FormFieldFlags.PUSHBUTTON;
                    break;
                case 131072:
                    flags = FormFieldFlags.COMBO;
                    break;
                case 262144:
                    flags = FormFieldFlags.EDIT;
                    break;
                case 524288:
                    flags = FormFieldFlags.SORT;
                    break;
                case 1048576:
                    flags = FormFieldFlags.FILESELECT;
                    break;
                case 2097152:
                    flags = FormFieldFlags.MULTISELECT;
                    break;
                case 4194304:
                    flags = FormFieldFlags.DONOTSPELLCHECK;
                    break;
                case 8388608:
                    flags = FormFieldFlags.DONOTSCROLL;
                    break;
                case 16777216:
                    flags = FormFieldFlags.COMB;
                    break;
                case 33554432:
                    flags = FormFieldFlags.RADIOSINUNISON;
                    break;
                case 67108864:
                    flags = FormFieldFlags.COMMITONSELCHANGE;
                    break;
                case 134217728:
                    flags = FormFieldFlags.RICHTEXT;
                    break;
                default:
                    flags = new FormFieldFlags(fieldFlags.getInt());
            }
        }
        return flags;
    }


    /**
     * Gets the font object for this PDF form field
     * 
     * @return The font for this PDF form field
     */
    public Font getFont()
    {
        if (this.font == null || this.fontParsed == false)
        {
            parseAppearance();
        }

        if (this.font == null && resolveResource() != null)
        {
            String cmd = this.getDefaultAppearance().getText();
            String fontToken = cmd.substring(1, cmd.indexOf(' '));
            this.font = this.getForm().getFont(fontToken);
        }

        return font;
    }


    /**
     * Gets the font size of this PDF form field.
     * 
     * @return The font size of this PDF form field
     */
    public float getFontSize()
    {
        if (fontSize == -1.0f)
        {
            parseAppearance();
        }
        return fontSize;
    }


    /**
     * Gets the {@code PdfForm} instance.
     * 
     * @return {@code PdfForm} instance
     */
    protected PdfForm getForm()
    {
        return this.form;
    }


    /**
     * Gets the fully qualified name of the form field.
     * 
     * @return The fully qualified name
     */
    public String getFullName()
    {
        if (parent == null)
        {
            return this.getName();
        }
        else if (nameEntry == null)
        {
            return parent.getFullName();
        }
        else
        {
            return (new StringBuffer()).append(parent.getFullName()).append(
                '.').append(this.getName()).toString();
        }
    }


    /**
     * Gets the height of form field rectangle defined in the annotation
     * dictionary.
     * 
     * @return Height of the form field
     */
    public float getHeight()
    {
        return (rectangle.getMaxY().getFloat() - rectangle.getMinY()
            .getFloat());
    }


    /**
     * Gets the partial field name of the form field. The partial field name is
     * the name of this node only (it combines with names of the ancestor nodes
     * to make the fully qualified name).
     * 
     * @return Partial field name
     */
    public String getName()
    {
        return (nameEntry == null) ? "" : nameEntry.getText();

    }


    /**
     * Gets the page number on the original PDF document that contains this form
     * field.
     * 
     * @return The page number, or -1 if it is not known
     */
    public int getOriginalPageNumber()
    {
        if (inPage || flagged)
        {
            if (pageRef != null)
            {
                return annotation.getDocument().getDocument()
                    .getXref()
                    .getIndirectObject(pageRef.getObjectNumber()).getPage()
                    .getPageIndex() + 1;
            }
            else
            {
                PdfPageList pages = annotation.getDocument().getDocument().getPages();
                for (int index = 0; index < pages.size(); index++)
                {
                    PdfPage page = pages.getPdfPage(index);
                    if (page.getResourceSet() != null
                        && page.getResourceSet().containsField(this))
                    {
                        return index + 1;
                    }
                }
            }
        }
        return -1;
    }


    /**
     * Gets the parent {@code PdfFormField} instance of this PDF form field.
     * 
     * @return {@code PdfFormField} that is the parent of this form field
     */
    protected PdfFormField getParent()
    {
        return this.parent;
    }


    /**
     * Gets the rotation of the form field.
     * 
     * @return Rotate value
     */
    public int getRotate()
    {
        if (rotation == 0 && rotationParsed == false)
        {
            parseWidgetAttributes();
        }
        return rotation;
    }


    /**
     * Gets the text color.
     * 
     * @return {@code DeviceColor} of the form field
     */
    public DeviceColor getTextColor()
    {
        if (textColor == null)
        {
            parseAppearance();
        }
        return this.textColor;
    }


    /**
     * Returns the value of the form field when overridden in its subclasses. In
     * this class, it returns the value of the parent field, or an empty string
     * if there is no parent.
     * 
     * @return Value of the field
     */
    public String getValue()
    {
        return (parent == null) ? "" : parent.getValue();
    }


    /**
     * Gets the width of the form field rectangle defined in the annotation
     * dictionary.
     * 
     * @return Width value
     */
    public float getWidth()
    {
        return (rectangle.getMaxX().getFloat() - rectangle.getMinX()
            .getFloat());
    }


    /**
     * Gets the X value of the form field location on the specified page, in
     * points.
     * 
     * @return X value
     */
    public float getX(Page page)
    {
        return rectangle.getMinX().getFloat()
            - page.getDimensions().getBody().getLeft();
    }


    /**
     * Gets the Y value of the form field location on the specified page, in
     * points.
     * 
     * @return Y value
     */
    public float getY(Page page)
    {
        return page.getDimensions().getEdge().getBottom()
            - rectangle.getMaxY().getFloat()
            - page.getDimensions().getTopMargin();
    }


    /**
     * Gets the annotation dictionary of the form field.
     * 
     * @return {@code DictionaryObject} of the form field
     */
    public DictionaryObject getAnnotation()
    {
        return this.annotation;
    }


    /**
     * Gets a bool stating whether or not this form field has child fields.
     * 
     * @return Bool stating if this form field has child fields
     */
    public boolean hasChildFields()
    {
        return (childFields != null && childFields.size() > 0);
    }


    /**
     * Gets the {@code PdfString} object associated with this {@code PdfFormField}.
     * 
     * @return {@code PdfString} object
     */
    PdfString getNameEntry()
    {
        return this.nameEntry;
    }


    /**
     * Gets the {@code PdfString} that represents the field value.
     * 
     * @return {@code PdfString}
     */
    PdfString getValueEntry()
    {
        return this.valueEntry;
    }


    /**
     * Gets the {@code PdfString} that represents the default field value.
     * 
     * @return {@code PdfString}
     */
    PdfString getDefaultEntry()
    {
        return this.defaultEntry;
    }


    /**
     * Gets the field attributes.
     * 
     * @return {@code DictionaryObject}
     */
    DictionaryObject getFieldAttrs()
    {
        return this.fieldAttrs;
    }


    /**
     * Gets the {@code NameObject} representing the type of field.
     * 
     * @return {@code NameObject}
     */
    NameObject getFieldType()
    {
        return this.fieldType;
    }


    PdfObject getRectEntry()
    {
        return this.rectEntry;
    }


    PdfObject getBorderEntry()
    {
        return this.borderEntry;
    }


    boolean isVisible()
    {
        return this.visible;
    }


    public void positionPageElement(PageElement element, Page page)
    {
        if (element instanceof IArea)
        {
            ((IArea)element).setWidth(this.getWidth());
            ((IArea)element).setHeight(this.getHeight());
        }
        if (element instanceof ICoordinate)
        {
            ((ICoordinate)element).setX(this.getX(page));
            ((ICoordinate)element).setY(this.getY(page));
        }
    }


    /**
     * Gets whether this form field is flagged.
     * 
     * @return {@code true} if this form field is flagged
     */
    public boolean isFlagged()
    {
        return flagged;
    }


    DictionaryObject getWidgetDict()
    {
        return widgetDict;
    }


    DictionaryObject getAnnotDict()
    {
        return annotDict;
    }


    /**
     * Sets the font according to {@code Font}.
     * 
     * @param font Font to set
     */
    public void setFont(Font font)
    {
        this.font = font;
    }


    /**
     * Sets the font size according to the specified size.
     * 
     * @param size Size to set
     */
    public void setFontSize(float size)
    {
        this.fontSize = size;
    }


    RectangleObject getRectangle()
    {
        return rectangle;
    }


    ResourceSource getDocContext()
    {
        return docContext;
    }


    TextAlign getTextAlign()
    {
        TextAlign returnValue;
        switch (this.getFormFieldAlign().getValue())
        {
            case 0:
                returnValue = TextAlign.LEFT;
                break;
            case 1:
                returnValue = TextAlign.CENTER;
                break;
            case 2:
                returnValue = TextAlign.RIGHT;
                break;
            default:
                returnValue = TextAlign.LEFT;
                break;
        }
        return returnValue;
    }


    public boolean isShown()
    {
        DictionaryEntry dict = annotation.getFirstEntry();
        int value = 0;
        if (dict != null)
        {
            do
            {
                switch (dict.getKey().getNumber())
                {
                    case 6:
                        if (dict.getValue() instanceof NumberToken)
                        {
                            value = ((NumberToken)dict.getValue()).getInt();
                            dict = null;
                        }
                        else
                        {
                            dict = dict.getNext();
                        }
                        break;
                    default:
                        dict = dict.getNext();
                }
            } while (dict != null);
        }

        if (value != 0)
        {
            // the annotation flags are bits: invisible 1, hidden 2, no view 32
            if ((value & 2) == 2
                || (value & 1) == 1
                || (value & 32) == 32)
            {
                return false;
            }
        }
        return true;
    }


    public ObjectStreamReader getAppearance()
    {
        DictionaryEntry dict = getFieldAttrs().getFirstEntry();
        if (dict != null)
        {
            do
            {
                if (dict.isVisible()
                    && dict.getKey().getName().equals("N"))
                {
                    if (dict.getValue() instanceof IndirectReference)
                    {
                        IndirectReference ref = (IndirectReference)dict
                            .getValue();
                        PdfObjectSlot slot = ref
                            .getDocument()
                            .getXref()
                            .getIndirectObject(
                                ref.getObjectNumber());
                        if (slot == null)
                        {
                            return null;
                        }
                        return slot.getResourceRef(docContext);
                    }
                }
                dict = dict.getNext();
            } while (dict != null);
        }
        return null;
    }
}
