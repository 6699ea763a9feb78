package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.Grayscale;
import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.forms.FormField;
import com.dravomex.dynamicpdf.merger.DictionaryEntry;
import com.dravomex.dynamicpdf.merger.DictionaryObject;
import com.dravomex.dynamicpdf.merger.IndirectReference;
import com.dravomex.dynamicpdf.merger.ObjectStreamReader;
import com.dravomex.dynamicpdf.merger.PdfObjectSlot;
import com.dravomex.dynamicpdf.merger.forms.AcroFormField;
import com.dravomex.dynamicpdf.pageelements.forms.BorderStyle;
import com.dravomex.dynamicpdf.text.IFontSubsettable;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/** 
 * The FormFieldXObject class writes the appearance of a form field 
 * as a form XObject.
 */
public class FormFieldXObject extends OperatorWriter
{

    /**
     * Flag that selects alternate output paths.
     */
    public static boolean verbose = false;

    /**
     * Contains the text encoding name and the error prefixes.
     */
    private static String[] encodingNames = { decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")) };
        
    /**
     * Contains the resources key.
     */
    private static byte[] resourcesKey = new byte[] {'R', 'e', 's', 'o', 'u', 'r', 'c', 'e', 's'}; 
       
    private static byte[] procSetKey = new byte[] {'P', 'r', 'o', 'c', 'S', 'e', 't'};

    /**
     * Contains the procset PDF key.
     */
    private static byte[] procSetPdfName = new byte[] {'P', 'D', 'F'};
    
    /**
     * Contains the text key.
     */
    private static byte[] procSetTextName = new byte[] {'T', 'e', 'x', 't'};

    /**
     * Contains the bounding box key.
     */
    private static byte[] bboxKey = new byte[] {'B', 'B', 'o', 'x'};

    /**
     * Contains the form type key.
     */
    private static byte[] formTypeKey = new byte[] {'F', 'o', 'r', 'm', 'T', 'y', 'p', 'e'};

    /**
     * Contains the matrix key.
     */
    private static byte[] matrixKey = new byte[] {'M', 'a', 't', 'r', 'i', 'x'};

    /**
     * Contains the image key.
     */    
    private static byte[] procSetImageName = new byte[] {};
    
    /**
     *  The FormField that contains this FormFieldXObject.
     */
    private FormField field;
    
    /** 
     * Contains the current font.
     */     
    private Font currentFont = null;
    
    /** 
     * Contains the width.
     */     
    protected float width = 0.0f;
    
    /** 
     * Contains the height.
     */     
    protected float height = 0.0f;

    /**
     * Determines if the fonts have been assigned.
     */
    private boolean fontsAssigned;
    
    /**
     * Contains the width of the border.
     */
    private int borderWidth;

    /**
     * Contains an array of fonts.
     */
    private Font[] fonts;

    /**
     * Contains the field objects.
     */
    private FlattenedFields fieldObjects;

    /**
     * Contains the page xobjects list.
     */
    private PageXObjectList xObjectList;

    /**
     * Creates a new instance of FormFieldXObject from an identity area dimension using the provided values.
     * 
     * @param ff Represents the field.
     * @param width The width of the appearance.
     * @param height The height of the appearance.
     * @param document Represents a DocumentWriter instance.
     * @param savedBuffer Represents a ContentBuffer instance.
     */
    public FormFieldXObject(FormField ff , float width , float height , DocumentWriter document , ContentBuffer savedBuffer)
    {
        super(document, savedBuffer, new IdentityAreaDimensions(width, height));
        this.field = ff;
        this.width = width;
        this.height = height;
    }

    /**
     * Draws the shaded edges of the border.
     */
    private void drawBorder(float width, float height)
    {
        float borderW = getField().getBorderStyle().getBorderWidth();
        write_m_(borderW, height - borderW);
        write_l_(borderW, borderW);
        write_l_(width - borderW, borderW);
        write_l_(width - (borderW * 2), borderW * 2);
        write_l_(borderW * 2, borderW * 2);
        write_l_(borderW * 2, height - (borderW * 2));
        write_f();
        boolean useGray = true;
        if (field.getBackgroundColor() != null)
        {
            writeRgbFill(field.getBackgroundColor().getR() - 0.25f, field.getBackgroundColor().getG() - 0.25f,
                    field.getBackgroundColor().getB() - 0.25f);
            useGray = verbose;
        }
        if (useGray)
        {
            write_g_(new Grayscale(0.75293f));
        }
        write_m_(width - borderW, borderW);
        write_l_(width - borderW, height - borderW);
        write_l_(borderW, height - borderW);
        write_l_(borderW * 2, height - (borderW * 2));
        write_l_(width - (borderW * 2), height - (borderW * 2));
        write_l_(width - (borderW * 2), borderW * 2);
        write_f();
        borderW += 2;
    }

    /**
     * Writes the matrix for this xobjects.
     * 
     * @param document The document that will be written to.
     */
    private void writeMatrix(DocumentWriter document)
    {
        document.writeName(matrixKey);
        document.writeArrayOpen();
        switch (field.getRotate() % 360)
        {
            case 90:
            {
                document.writeNumber0();
                document.writeNumber1();
                document.writeNumberNeg1();
                document.writeNumber0();
                document.writeNumber(height);
                document.writeNumber0();
                if (verbose == false)
                {
                    break;
                }
            }
            case 180:
            {
                document.writeNumberNeg1();
                document.writeNumber0();
                document.writeNumber0();
                document.writeNumberNeg1();
                document.writeNumber(width);
                document.writeNumber(height);
                if (verbose == false)
                {
                    break;
                }
            }
            case 270:
            {
                document.writeNumber0();
                document.writeNumberNeg1();
                document.writeNumber1();
                document.writeNumber0();
                document.writeNumber0();
                document.writeNumber(width);
                if (verbose == false)
                {
                    break;
                }
            }
            default:
            {
                document.writeNumber1();
                document.writeNumber0();
                document.writeNumber0();
                document.writeNumber1();
                document.writeNumber0();
                document.writeNumber0();
                break;
            }
        }
        document.writeArrayClose();
    }

    /**
     * Determines if the stream contains an appearance token.
     * 
     * @param token The token to lookup as a string.
     * @param stream The stream to parse.
     * @return True if the token is present, otherwise false.
     */
    private boolean containsToken(String token, byte[] stream)
    {
        boolean result = true;
        String key = "" + token + " ";
        String rawtext;
        try
        {
            rawtext = new String(stream, java.nio.charset.StandardCharsets.ISO_8859_1.name());
        }
        catch (UnsupportedEncodingException ex)
        {
            throw new GeneratorException(encodingNames[0] + ex);
        }
        if (rawtext.indexOf(key) == -1)
        {
            result = false;
        }
        return result;
    }

    /**
     * Writes a line to the buffer.
     * 
     * @param width Width of the line.
     * @param height  Height of the line.
     */
    private void drawLine(float width, float height)
    {
        write_m_(0, height - 0.5f);
        write_l_(width, height - 0.5f);
    }

    /**
     * Decodes a string by XORing each character with a 
     * repeating key and interning the result.
     * 
     * @param keyChars Represents the encoded characters.
     * 
     * @return Returns the decoded string.
     */
    private static String decode(char[] keyChars)
    {
        for (int i = 0, l = keyChars.length; l > i; i++)
        {
            int mask;
            switch (i % 5)
            {
                case 0:
                {
                    mask = 123;
                    break;
                }
                case 1:
                {
                    mask = 77;
                    break;
                }
                case 2:
                {
                    mask = 113;
                    break;
                }
                case 3:
                {
                    mask = 124;
                    break;
                }
                default:
                {
                    mask = 90;
                    break;
                }
            }
            keyChars[i] = (char)(keyChars[i] ^ mask);
        }
        return (new String(keyChars)).intern();
    }

    /**
     * Converts the string to a char array, masking a single character.
     * 
     * @param keyString Represents the encoded string.
     * 
     * @return Returns an array of char
     */
    private static char[] prepareChars(String keyString)
    {
        char[] mask = keyString.toCharArray();
        if (mask.length == 1)
        {
            mask[0] ^= 90;
        }
        return mask;
    }   

    /**
     * Gets the field that represents this object.
     */
    FormField getField()
    {
        return field;
    }

    /**
     * Gets the border width.
     * 
     * @return Returns the border width.
     */
    int getBorderWidth2()
    {
        return borderWidth;
    }

    /**
     * Gets the contained fonts.
     * 
     * @return Returns the contained fonts.
     */
    Font[] getFonts()
    {
        return fonts;
    }

    public void setCurrentFont(Font fontValue)
    {
        this.currentFont = fontValue;
    }

    /**
     * Loads the fonts used by the field's appearance.
     * 
     * @param resourceReader The appearance stream with its resources, or null.
     */
    public void loadFontsFromResources(ObjectStreamReader resourceReader)
    {
        if (resourceReader != null)
        {
            ArrayList tmpFonts = new ArrayList();

            DictionaryObject resources = resourceReader.getSubDictionary(308085382);
            if (resources == null)
            {
                IndirectReference reference = resourceReader.getReference(308085382);
                if (reference != null)
                {
                    resources = (DictionaryObject) reference.getReferencedObject().loadPdfObject(reference.getDocument().getReader().open());
                }
            }
            if (resources != null)
            {
                DictionaryObject fontDict = resources.getSubDictionary(1768372);
                if (fontDict == null)
                {
                    IndirectReference reference = resources.getReference(1768372);
                    if (reference != null)
                    {
                        fontDict = (DictionaryObject) reference.getReferencedObject().loadPdfObject(reference.getDocument().getReader().open());
                    }
                }
                if (fontDict != null)
                {
                    DictionaryEntry child = fontDict.getFirstEntry();
                    if (child != null || verbose == true)
                    {
                        DictionaryEntry next = child;
                        do
                        {
                            if (next.getValue() instanceof IndirectReference)
                            {
                                if (containsToken(next.getKey().getName(), resourceReader.getDecodedBytes()) == true)
                                {
                                    AcroFormField fontAccessor = new AcroFormField(next.getValue(), ((IndirectReference) next.getValue()).getDocument().getReader().open());
                                    fontAccessor.setResourceName(next.getKey().getName());
                                    tmpFonts.add(fontAccessor);
                                }
                            }
                            next = next.getNext();
                        }
                        while (next != null);
                    }
                }
            }
            if (tmpFonts.size() == 0)
            {
                return;
            }
            Font[] fontList = new Font[tmpFonts.size()];
            int q = 0;
            if (verbose == true || q < tmpFonts.size())
            {
                do
                {
                    fontList[q] = (Font) tmpFonts.get(q);
                    q++;
                }
                while (q < tmpFonts.size());
            }
            fontsAssigned = true;
            setFonts(fontList);
            if (verbose == false)
            {
                return;
            }
        }
        Font[] fontList = new Font[1];
        if (getFonts() != null)
        {
            fontList[0] = getFonts()[1] != null ? getFonts()[1] : (getFonts()[0] != null ? getFonts()[0] : field.getFont());
            if (verbose == false)
            {
                fontsAssigned = true;
                setFonts(fontList);
                return;
            }
        }
        if (field.getFont() != null)
        {
            fontList[0] = field.getFont();
            fontList[0] = verbose == true ? getDocument().getForm().getSubstituteFont() : fontList[0];
        }
        else
        {
            fontList[0] = getDocument().getForm().getSubstituteFont();
        }
        fontsAssigned = true;
        setFonts(fontList);
    }

    /**
     * Determines if the fonts have been assigned.
     * 
     * @param value The value.
     */
    public void setFontsAssigned(boolean value)
    {
        fontsAssigned = value;
    }

    /**
     * The fonts to use for the field.
     * 
     * @param value The fonts to be used for the field.
     */
    void setFonts(Font[] value)
    {
        this.fonts = value;
    }

    /**
     * Collects the indirect objects named in the resources, used when flattening forms.
     * 
     * @param reader The appearance stream with its resources.
     */
    public void loadFormFields(ObjectStreamReader reader)
    {
        ArrayList tmpArrList = new ArrayList();
        ArrayList tmpFieldList = new ArrayList();
        DictionaryObject mainDict = reader.getSubDictionary(308085382);
        if (mainDict != null)
        {
            DictionaryObject annotsDict = mainDict.getSubDictionary(406725201);
            if (annotsDict != null)
            {
                DictionaryEntry child = annotsDict.getFirstEntry();
                if (child != null || verbose == true)
                {
                    DictionaryEntry get = child;
                    do
                    {
                        if (get.getValue() instanceof IndirectReference)
                        {
                            PdfObjectSlot slot = ((IndirectReference) get.getValue()).getReferencedObject();
                            if (slot != null)
                            {
                                tmpArrList.add(slot);
                                tmpFieldList.add(get.getKey().getName());
                            }
                        }
                        get = get.getNext();
                    }
                    while (get != null);
                }
            }

        }
        if (tmpArrList.size() != 0)
        {
            fieldObjects = new FlattenedFields(tmpArrList, tmpFieldList);
        }
    }

    /**
     * Writes the form XObject of the field's appearance to the document.
     */
    @Override
    public void draw(DocumentWriter document)
    {
        document.writeBeginObject();
        document.writeDictionaryOpen();
        document.writeName(Resource.text_SubType);
        document.writeName(Resource.text_Form);
        writeMatrix(document);
        document.writeName(resourcesKey);
        document.writeDictionaryOpen();

        if (xObjectList != null)
        {
            // write out the xobject resources
            xObjectList.draw(document);
        }

        // write out the field objects when flattening
        if (document.getDocument().getFormFlattening() != null && this.fieldObjects != null)
        {
            fieldObjects.draw(document);
        }
        document.writeName(procSetKey);
        document.writeArrayOpen();

        document.writeName(procSetPdfName);
        if (xObjectList != null || fieldObjects != null)
        {
            document.writeName(procSetImageName);
        }
        if (fontsAssigned == true)
        {
            document.writeName(procSetTextName);
            document.writeArrayClose();
            document.writeName(Resource.text_Font);
            document.writeDictionaryOpen();
            if (fonts == null)
            {
                document.writeName(currentFont.getResourceName());
                currentFont.writeReference(document);
            }
            if (fonts != null || verbose == true)
            {
                if (document.getDocument().getFormFlattening() == null)
                {
                    int thisEntry = 0;
                    if (verbose == true || thisEntry < fonts.length)
                    {
                        do
                        {
                            if (fonts[thisEntry] != null)
                            {
                                document.writeName(fonts[thisEntry].getResourceName());
                                fonts[thisEntry].writeReference(document);
                            }
                            thisEntry++;
                        }
                        while (thisEntry < fonts.length);
                    }
                }
                else
                {
                    int tmpEntry = 0;
                    if (verbose == true || tmpEntry < fonts.length)
                    {
                        do
                        {
                            if (fonts[tmpEntry] != null)
                            {
                                document.writeName(fonts[tmpEntry].getResourceName());
                                fonts[tmpEntry].writeReference(document);
                            }
                            tmpEntry++;
                        }
                        while (tmpEntry < fonts.length);
                    }
                }
            }
            document.writeDictionaryClose();
            document.writeDictionaryClose(); // closes the resources dictionary
            if (verbose == true)
            {
                document.writeArrayClose();
                document.writeDictionaryClose();
            }
        }
        else
        {
            document.writeArrayClose();
            document.writeDictionaryClose();
        }
        document.writeName(Resource.text_Type);
        document.writeName(Resource.text_XObject);
        document.writeName(bboxKey);
        document.writeArrayOpen();
        document.writeNumber0();document.writeNumber0();
        document.writeNumber(width);
        document.writeNumber(height);
        document.writeArrayClose();
        document.writeName(formTypeKey);
        document.writeNumber1();

        if (this.getSavedBuffer() instanceof ChunkedByteBuffer)
        {
            document.writeName(Resource.text_Filter);
            document.writeName(Resource.text_FlateDecode);
        }
        // write out the length
        document.writeName(Resource.text_Length);
        document.writeLength(getCompressedLength());
        document.writeDictionaryClose();

        document.writeStream(this.getSavedBuffer(), this.getContentStart(), this.getContentEnd(),
            this.getResourceStart(), this.getResourceEnd(), this.getCompressedLength());

        document.writeEndObject();
        setBuffer((ContentBuffer)null);
        if (Resource.count != 0)
        {
            verbose = !verbose;
        }
    }

    /**
     * Takes the resources of an imported field's appearance stream (none when null): its fonts,
     * and the XObjects that a flattened field keeps.
     */
    public void setSourceReader(ObjectStreamReader reader)
    {
        loadFontsFromResources(reader);
        if (reader != null)
        {
            loadFormFields(reader);
        }
    }

    /**
     * Draws the contents of the appearance; the writers of the field kinds draw theirs.
     */
    public void drawContents()
    {
    }

    /**
     * Draws the appropriate shape to represent the border style.
     * 
     * @param borderStyle Represents the type of border to draw.
     */
    protected void drawBorderStyle(BorderStyle borderStyle)
    {
        this.borderWidth = borderStyle.getBorderWidth();

        // set the border width if necessary
        if (borderStyle.getBorderWidth() > 1)
        {
            write_w_(borderStyle.getBorderWidth());
        }

        // local copies of the dimensions
        float width = this.width;
        float height = this.height;

        switch (borderStyle.getType())
        {
            case 66:
            {
                write_g_(new Grayscale(1.0f));
                drawBorder(width, height);
                if (verbose == false)
                {
                    break;
                }
            }
            case 68:
            {
                write_d(3, 0);
                if (verbose == false)
                {
                    break;
                }
            }
            case 73:
            {
                write_g_(new Grayscale(0.501953f));
                drawBorder(width, height);
                if (verbose == false)
                {
                    break;
                }
            }
            case 85:
            {
                drawLine(width, height);
                break;
            }
            default:
            {
                break;
            }
        }
    }

    /**
     * Writes the /Tx BMC marked-content operator.
     */
    public void write_BMC()
    {
        getBuffer().ensureSpace(8);
        getBuffer().writeByte((byte)47);
        getBuffer().writeByte((byte)84);
        getBuffer().writeByte((byte)120);
        getBuffer().writeByte((byte)32);
        getBuffer().writeByte((byte)66);
        getBuffer().writeByte((byte)77);
        getBuffer().writeByte((byte)67);
        getBuffer().writeByte((byte)10);
    }

    @Override
    public void write_Do(Resource image)
    {
        if (this.xObjectList == null)
        {
            xObjectList = new PageXObjectList();
        }
        getBuffer().ensureSpace(20);
        xObjectList.add(image, this);
        getBuffer().writeByte((byte)32);
        getBuffer().writeByte((byte)68);
        getBuffer().writeByte((byte)111);
        getBuffer().writeByte((byte)10);
    }

    /**
     * Writes the EMC operator.
     */
    public void write_EMC()
    {
        getBuffer().ensureSpace(4);
        getBuffer().writeByte((byte)69);
        getBuffer().writeByte((byte)77);
        getBuffer().writeByte((byte)67);
        getBuffer().writeByte((byte)10);
    }

    @Override
    public void write_Tf(Font font , float textFontSize)
    {
        if (font instanceof IFontSubsettable)
        {
            getDocumentWriter().setFontSubsetter((IFontSubsettable)font);
        }

        String fontName = "/" + font.getResourceName();

        byte[] raw = new byte[fontName.length()];
        getBuffer().ensureSpace(raw.length + 10);
        byte[] binName = null;
        try
        {
            binName = fontName.getBytes(java.nio.charset.StandardCharsets.US_ASCII.name());
        }
        catch (UnsupportedEncodingException exUnsupported)
        {
            throw new GeneratorException(encodingNames[2] + exUnsupported);
        }

        getBuffer().writeBytes(binName);
        getBuffer().writeByte((byte)32);
        getBuffer().writeReal2(textFontSize);
        getBuffer().writeByte((byte)32);
        getBuffer().writeByte((byte)84);
        getBuffer().writeByte((byte)102);
        getBuffer().writeByte((byte)10);

        getGraphicsState().font = font;
        getGraphicsState().fontSize = textFontSize;
    }
}
