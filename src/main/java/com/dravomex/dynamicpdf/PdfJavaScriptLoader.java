/*
 * Supplies document JavaScript whose text is read lazily from an existing dictionary through the
 * merger package. While a dictionary is held, getJavaScript loads from it and drawReference writes
 * it in place of the superclass output. A caller's setJavaScript drops the dictionary, so the
 * superclass state takes over for both. The script may be a string, an indirect reference that
 * resolves to a string or stream, or a stream decoded as UTF-16BE or through PdfDocEncoding.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

import java.io.UnsupportedEncodingException;

class PdfJavaScriptLoader extends DocumentJavaScript
{
    PdfJavaScriptLoader(DocumentContext documentcontext, com.dravomex.dynamicpdf.merger.DictionaryObject dictionaryobject)
    {
        super(documentcontext);
        dictionary = null;
        dictionary = dictionaryobject;
    }

    /**
     * Keeps the value of the last entry with key number 659, so a later duplicate wins over an
     * earlier one. Results go through super.setJavaScript, which leaves dictionary in place, so
     * every getJavaScript call repeats this read unless the fallback below clears it.
     */
    private void loadJavaScript()
    {
        com.dravomex.dynamicpdf.merger.PdfObject jsObject = null;
        for (com.dravomex.dynamicpdf.merger.DictionaryEntry entry = dictionary.getFirstEntry(); entry != null; entry = entry.getNext()) {
            switch (entry.getKey().getNumber()) {
                default:
                    break;

                case 659:
                    jsObject = entry.getValue();
                    break;
            }
        }

        if (jsObject instanceof com.dravomex.dynamicpdf.merger.PdfString) {
            super.setJavaScript(((com.dravomex.dynamicpdf.merger.PdfString) jsObject).getText());
        } else {
            if (jsObject instanceof com.dravomex.dynamicpdf.merger.IndirectReference) {
                // An indirect value is resolved against a source opened on the original document's
                // reader, and execute is called on that source after resolving.
                com.dravomex.dynamicpdf.merger.ResourceSource refResource = dictionary.getDocument().getDocument().getReader().open();
                jsObject = jsObject.resolve(refResource);
                refResource.execute();
            }
            if (jsObject instanceof com.dravomex.dynamicpdf.merger.PdfString) {
                super.setJavaScript(((com.dravomex.dynamicpdf.merger.PdfString) jsObject).getText());
            } else if (jsObject instanceof com.dravomex.dynamicpdf.merger.FilteredStream) {
                byte jsBytes[] = ((com.dravomex.dynamicpdf.merger.FilteredStream) jsObject).getDecodedBytes();
                // Byte order mark FE FF.
                if (jsBytes.length > 1 && jsBytes[0] == -2 && jsBytes[1] == -1) {
                    try {
                        // Decoding starts after the two mark bytes, so FE FF 00 41 yields "A".
                        super.setJavaScript(new String(jsBytes, 2, jsBytes.length - 2, java.nio.charset.StandardCharsets.UTF_16BE.name()));
                    } catch (UnsupportedEncodingException ex) {
                        throw new GeneratorException(strings[0] + ex);
                    }
                } else {
                    // Bytes without the mark are mapped through PdfDocEncoding.
                    super.setJavaScript(com.dravomex.dynamicpdf.merger.PdfDocEncoding.toPdfString(jsBytes));
                }
            } else {
                // Any other value, including a missing entry, gives an empty script and drops the
                // dictionary, so later reads skip the load and drawReference falls back to the
                // superclass.
                super.setJavaScript("");
                dictionary = null;
            }
        }

    }

    /**
     * XORs each character in place with one of five fixed values chosen by index modulo 5, then
     * interns the result.
     */
    private static String decode(char c[])
    {
        int length = c.length;
        for (int i = 0; i < length; i++) {
            byte byte0;
            switch (i % 5) {
                case 0: // '\0'
                    byte0 = 1;
                    break;

                case 1: // '\001'
                    byte0 = 84;
                    break;

                case 2: // '\002'
                    byte0 = 1;
                    break;

                case 3: // '\003'
                    byte0 = 53;
                    break;

                default:
                    byte0 = 80;
                    break;
            }
            c[i] = (char) (byte0 ^ c[i]);
        }

        return (new String(c)).intern();
    }

    /**
     * Only a one-character string has its character XORed; other strings are returned as they are.
     */
    private static char[] toKeyChars(String s)
    {
        char c[] = s.toCharArray();
        if (c.length == 1) {
            byte byte0 = 80;
            c[0] = (char) (c[0] ^ byte0);
        }
        return c;
    }

    @Override
    public void drawReference(DocumentWriter documentwriter)
    {
        if (dictionary != null) {
            // Writes the original dictionary, wrapped in a PageDictionaryResource, as a unique
            // reference instead of the superclass output.
            documentwriter.writeReferenceUnique(new PageDictionaryResource(dictionary));
            if (Enums.branchFlag == 0) {
                return;
            }
        }
        super.drawReference(documentwriter);
    }

    @Override
    public String getJavaScript()
    {
        if (dictionary != null) {
            loadJavaScript();
        }
        return super.getJavaScript();
    }

    @Override
    public void setJavaScript(String javascriptValue)
    {
        // Clearing dictionary makes this value stick: later reads no longer reload from the
        // source, and drawReference uses the superclass.
        super.setJavaScript(javascriptValue);
        dictionary = null;
    }

    /**
     * Message texts built when the class loads; the first one is used as the prefix for the
     * wrapped encoding exception.
     */
    private static String strings[] =
            {decode(toKeyChars("")), decode(toKeyChars(""))};
    private com.dravomex.dynamicpdf.merger.DictionaryObject dictionary;
}
