package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.pageelements.InheritableBoolean;
import com.dravomex.dynamicpdf.text.Encoder;
import com.dravomex.dynamicpdf.text.TrueTypeFontEncoder;

/**
 * Decodes PDF text strings into text using the font resources that
 * declare them.
 */
class FontTextDecoder extends ByteUtil {

    static Class encodingClass;
    private static String[] names = {
        decodeChars(toCharArray("")),
        decodeChars(toCharArray("")),
        decodeChars(toCharArray("")),
        decodeChars(toCharArray("")),
        decodeChars(toCharArray("")),
        decodeChars(toCharArray(""))
    };
    private boolean singleByteEncoded = false;
    private boolean hasFontDictionary = false;
    private boolean hasSimpleEncoding = false;
    private boolean hasCidEncoding = false;
    private String fontSubtype = null;
    private Font font = null;
    private CharacterMap byteDecoder = null;
    private CidFontDecoder cidDecoder = null;
    private CMapParser differencesTable = null;
    private String baseFontName = null;
    private Encoder encoder = null;

    /**
     * Resolve the font name of the entry, which is a dictionary or an
     * array of dictionaries; for an array the last non-null item wins.
     * @param r the reference entry.
     * @param source the ResourceSource.
     * @return the name of the font.
     */
    private String resolveBaseFontName(DictionaryEntry r, ResourceSource source) {
        if (r.getValue().resolve(source) instanceof DictionaryObject) {
            return resolveFontName((DictionaryObject) r.getValue().resolve(source), source);
        } else if (r.getValue().resolve(source) instanceof ArrayObject) {
            String name = null;
            ArrayObject ja = (ArrayObject) r.getValue().resolve(source);
            for (int i = 0; i < ja.getItemCount(); i++) {
                if (ja.getItem(i) != null) {
                    name = resolveFontName((DictionaryObject) ja.getItem(i).resolve(source), source);
                }
            }
            return name;
        }
        return null;
    }//resolveBaseFontName

    /**
     * Build the font name from the entries of a sub dictionary of the given
     * dictionary.
     * @param jobj the dictionary to scan.
     * @param source the ResourceSource.
     * @return the font name, null if the sub dictionary is missing.
     */
    private String resolveFontName(DictionaryObject jobj, ResourceSource source) {
        int flag = PdfDocument.tracing;
        boolean exit = false;
        String suffix = null;
        String prefix = null;
        DictionaryEntry fae = jobj.getFirstEntry();
        for (; fae != null; fae = fae.getNext()) {
            switch (fae.getKey().getNumber()) {
                case 821360159: {
                    DictionaryEntry entry = ((DictionaryObject) fae.getValue().resolve(source)).getFirstEntry();
                    boolean checkEnd = flag == 0;
                    while (true) {
                        if (checkEnd) {
                            if (entry == null) {
                                exit = true;
                                break;
                            }
                            checkEnd = false;
                        } else {
                            switch (entry.getKey().getNumber()) {
                                case 264819413:
                                    suffix = ((PdfString) entry.getValue()).getText();
                                    if (flag == 0) {
                                        break;
                                    }
                                    // fall through
                                case 311768778:
                                    prefix = ((PdfString) entry.getValue()).getText();
                                    if (flag == 0) {
                                        break;
                                    }
                                    // fall through
                                case 912349080:
                                    ((NumberToken) entry.getValue()).getInt();
                                    break;
                                default:
                                    break;
                            }
                            entry = entry.getNext();
                            checkEnd = true;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            if (exit) {
                return prefix + "" + suffix;
            }
        }
        return null;
    }//resolveFontName

    /**
     * Evaluate a font subtype and see if it's a one byte encoding sort.
     * @param jobj a dictionary font resource object.
     */
    private void scanFontDictionary(DictionaryObject jobj) {
        DictionaryEntry r = jobj.getFirstEntry();
        for (; r != null; r = r.getNext()) {
            switch (r.getKey().getNumber()) {
                case 738839499:
                    if (r.getValue() instanceof NameObject) {
                        fontSubtype = ((NameObject) r.getValue()).getName();
                        if (!fontSubtype.equals(getDefaultEncodingName()) &&
                                !fontSubtype.equals(getAlternateEncodingName())) {
                            break;
                        }
                        singleByteEncoded = true;
                        if (PdfDocument.tracing == 0) {
                            break;
                        }
                    }
                    if (r.getValue() instanceof DictionaryObject) {
                        DictionaryObject sm = (DictionaryObject) r.getValue();
                    }
                    break;
                default:
                    break;
            }
        }
        if (0 != 0) {
            byteDecoder = new CharacterMap(null, fontSubtype);
        }
    }//scanFontDictionary

    /**
     * Check if this is in the list of known fonts.
     * @param fontSubtype the font to check.
     * @return true if a resource for this font exists or it is one of the known names, false otherwise.
     */
    private boolean hasFontResource(String fontSubtype) {
        Class k = null;
        StringBuffer buf = new StringBuffer(names[4]);
        buf.append(fontSubtype);
        String key = buf.toString();
        if (encodingClass == null) {
            k = loadClass(names[5]);
            encodingClass = k;
        } else {
            k = encodingClass;
        }
        return (k.getResourceAsStream(key) != null) ? true : fontSubtype.equals(names[3]) ||
                fontSubtype.equals(names[2]);
    }//hasFontResource

    /**
     * Load a class by name.
     * @param className 
     * @throws java.lang.NoClassDefFoundError when the class is not found
     * @return the actual loaded class.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }//loadClass

    /**
     * Load the encoder that will be used to decode text.
     */
    private void loadEncoder() {
        if (font != null) {
            encoder = font.getEncoder();
        }
    }//loadEncoder

    /**
     * Decode characters on this class.
     * @return the textual data.
     */
    private static String decodeChars(char[] chars) {
        for (int k = 0, rest = chars.length; rest > k;) {
            char c = chars[k];
            int cc = 0;
            switch (k % 5) {
                case 0:
                    cc = ';';
                    break;
                case 1:
                    cc = 'q';
                    break;
                case 2:
                    cc = '`';
                    break;
                case 3:
                    cc = '[';
                    break;
                default:
                    cc = 'Q';
            }
            chars[k++] = (char) (cc ^ c);
        }
        return new String(chars).intern();
    }//decodeChars

    /**
     * return the characters of a string, the first one masked when it is shorter than two.
     * @param str the character string.
     * @return in char[] with the string data
     */
    private static char[] toCharArray(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'Q';
        }
        return chars;
    }//toCharArray

    /**
     * Decode the character identified by the byte parameter (byte alphabet).
     * @param c the byte code used.
     * @return the character decoded.
     */
    @Override
    char decodeByte(byte c) {
        return hasSimpleEncoding ? byteDecoder.decode(c) :
                singleByteEncoded ? (char) c : (char) 32;
    }//decodeByte

    /**
     * Decode the character identified by a hexadecimal code.
     * @param hexCode the hexadecimal code used.
     * @return the character decoded.
     */
    @Override
    char decodeHexChar(String hexCode) {
        char res = (char) 32;
        if (hasFontDictionary) {
            if (hasCidEncoding) {
                if (differencesTable.decodeCharCode(hexCode) != (char) 32) {
                    res = differencesTable.decodeCharCode(hexCode);
                } else if (encoder != null) {
                    res = ((TrueTypeFontEncoder) encoder).
                            getUnicodeValue(Integer.valueOf(hexCode, 16).intValue());
                }
            } else if (hasSimpleEncoding) {
                int value = Integer.parseInt(hexCode, 16);
                res = byteDecoder.decode((byte) value);
            }
        } else if (hasCidEncoding && hasSimpleEncoding) {
            int value = Integer.parseInt(hexCode, 16);
            res = byteDecoder.decode((byte) value);
        }
        return res;
    }//decodeHexChar

    /**
     * decode text data into valid text.
     * @param tie the text run to decode.
     * @return the resulting  valid text
     */
    @Override
    String decodeText(TextRun tie) {
        String s;
        byte[] bytes = prepareData(tie.getData());
        boolean useBytes = true;
        if (tie.hasDataFlag()) {
            bytes = decodeData(bytes);
        } else {
            useBytes = false;
        }
        if (singleByteEncoded && !hasFontDictionary) {
            switch (useBytes ? 0 : 1) {
                case 0:
                    if (hasSimpleEncoding) {
                        s = byteDecoder.decode(bytes);
                        break;
                    }
                    if (fontSubtype.equals(getAlternateEncodingName())) {
                        s = bytesToString(bytes);
                        break;
                    }
                    try {
                        s = new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1.name());
                    } catch (Exception e) {
                        throw new MergerException(names[1]);
                    }
                    break;
                default:
                    s = hasSimpleEncoding ?
                            byteDecoder.decode(tie.getText()) : fontSubtype.equals(getAlternateEncodingName()) ?
                            convertText(tie.getText()) : decodeText(tie.getText());
                    break;
            }
        } else if (hasFontDictionary && !hasCidEncoding) {
            tie.setData(bytes);
            s = cidDecoder.decode(tie, this);
        } else if (hasCidEncoding) {
            tie.setData(bytes);
            if (hasFontDictionary &&
                    (fontSubtype.equals(names[3]) ||
                    fontSubtype.equals(names[2]))) {
                s = cidDecoder.decode(tie, this);
            } else {
                s = differencesTable.decodeText(tie);
            }
        } else {
            try {
                s = new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1.name());
            } catch (Exception e) {
                throw new MergerException(names[1]);
            }
        }
        return s;
    }//decodeText

    /**
     * Read the font resources required to decipher various text sets in this 
     * document.
     * @param source the ResourceSource related to this document.
     * @param res the font entry to read.
     */
    void readFontResources(ResourceSource source, DictionaryEntry res) {
        FilteredStream fontFileStream = null;
        int flag = PdfDocument.tracing;
        DictionaryObject fontBase = (res.getValue() instanceof IndirectReference) ?
                (DictionaryObject) res.getValue().resolve(source) : null;
        DictionaryEntry fontDetail = fontBase.getFirstEntry();
        InheritableBoolean isDone = InheritableBoolean.INHERIT;
        for (; fontDetail != null; fontDetail = fontDetail.getNext()) {
            switch (fontDetail.getKey().getNumber()) {
                case 42320626:
                    if (!(fontDetail.getValue() instanceof NameObject)) {
                        break;
                    }
                    ((NameObject) fontDetail.getValue()).getName();
                    font = super.getFont();
                    if (flag == 0) {
                        break;
                    }
                    // fall through
                case 95985731: {
                    if (fontDetail.getValue() instanceof NameObject) {
                        fontSubtype = ((NameObject) fontDetail.getValue()).getName();
                        if (!fontSubtype.equals(getDefaultEncodingName()) &&
                                !fontSubtype.equals(getAlternateEncodingName())) {
                            break;
                        }
                        singleByteEncoded = true;
                        isDone = InheritableBoolean.TRUE;
                        if (flag == 0) {
                            break;
                        }
                    }
                    if (fontDetail.getValue() instanceof FilteredStream) {
                        fontFileStream = (FilteredStream) fontDetail.getValue();
                        if (flag == 0) {
                            break;
                        }
                    }
                    DictionaryObject dobj = (DictionaryObject) fontDetail.getValue().resolve(source);
                    if (dobj == null) {
                        break;
                    }
                    scanFontDictionary(dobj);
                    if (flag == 0) {
                        break;
                    }
                }
                    // fall through
                case 598973023: {
                    DictionaryObject dobj = (DictionaryObject) fontDetail.getValue().resolve(source);
                    if (dobj == null) {
                        break;
                    }
                    scanFontDictionary(dobj);
                    if (flag == 0) {
                        break;
                    }
                }
                    // fall through
                case 750505570:
                    baseFontName = resolveBaseFontName(fontDetail, source);
                    if (flag == 0) {
                        break;
                    }
                    // fall through
                case 338928268:
                    if (fontDetail.getValue() instanceof IndirectReference) {
                        DictionaryObject jobj = (DictionaryObject) fontDetail.getValue().
                                resolve(source);
                        hasFontDictionary = true;
                        singleByteEncoded = false;
                        cidDecoder = new CidFontDecoder(((FilteredStream) jobj).
                                getDecodedBytes());
                    }
                    break;
                default:
                    break;
            }
            if (isDone.getValue() == InheritableBoolean.VAR_TRUE) {
                break;
            }
        }
        if (fontFileStream != null || (fontSubtype != null &&
                hasFontResource(fontSubtype) &&
                baseFontName.indexOf('-') != baseFontName.length() - 1)) {
            hasCidEncoding = true;
            differencesTable = new CMapParser(fontSubtype,
                    baseFontName, fontFileStream);
        }
    }//readFontResources

    /**
     * @return true when the font uses a one-byte encoding.
     */
    @Override
    boolean isSingleByteEncoded() {
        return singleByteEncoded;
    }//isSingleByteEncoded

    /**
     * @return true for a font dictionary defined during this string extract 
     * process, false otherwise
     */
    @Override
    boolean hasFontDictionary() {
        return hasFontDictionary;
    }//hasFontDictionary

    /**
     * get the current valid font for the scanner for the current text chunk.
     * @return the Font object managed by this scanner.
     */
    @Override
    Font getFont() {
        return (font != null) ? font : super.getFont();
    }//getFont
}
