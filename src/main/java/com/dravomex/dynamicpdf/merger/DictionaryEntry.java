/*
 * Holds one key/value pair of a parsed dictionary and links to the next pair through next, so a
 * dictionary's entries form a singly linked chain; draw writes the pair only while the entry is
 * visible.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.io.DocumentWriter;

public class DictionaryEntry
{
    private boolean visible = true;
    private NameObject key;
    private PdfObject value;
    private DictionaryEntry next = null;

    DictionaryEntry(BaseDecryptor decryptor, byte[] byteBuffer, int byteOffset)
    {
        key = new NameObject(byteBuffer, byteOffset);
        // Value parsing starts at the position the key reports through getValueLength, so the key
        // must be parsed first.
        value = PdfObject.parseObject(decryptor, byteBuffer, key.getValueLength());
    }

    public NameObject getKey()
    {
        return key;
    }

    void setNext(DictionaryEntry dictionaryEntry)
    {
        next = dictionaryEntry;
    }

    public void setValue(PdfObject value)
    {
        this.value = value;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public PdfObject getValue()
    {
        return value;
    }

    public DictionaryEntry getNext()
    {
        return this.next;
    }

    public void draw(DocumentWriter writer)
    {
        if (isVisible())
        {
            key.draw(writer);
            value.draw(writer);
        }
    }
}
