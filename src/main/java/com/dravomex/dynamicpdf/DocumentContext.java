package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

import java.nio.charset.StandardCharsets;

/**
 * The key of an entry in a document-level name tree (embedded files, JavaScript): a text string,
 * written in PDFDocEncoding or, when it holds other characters, as UTF-16BE with a byte order mark.
 */
class DocumentContext {

    private final String name;
    private final byte[] bytes;
    private boolean enabled = false;

    DocumentContext(String name) {
        this.name = name;
        this.bytes = encodeText(name);
    }

    /** A key read from a document: the bytes of its string. */
    DocumentContext(byte[] bytes) {
        this.bytes = bytes;
        // The bytes are decoded one per char, so for a key with a byte order mark the name holds
        // those raw bytes, not the decoded text.
        this.name = new String(bytes, StandardCharsets.ISO_8859_1);
    }

    /** Encodes the text as a PDF text string. */
    static byte[] encodeText(String text) {
        for (int i = 0; i < text.length(); i++) {
            // One character above 0xFF switches the whole string to UTF-16BE with the FE FF byte
            // order mark: "€" gives FE FF 20 AC.
            if (text.charAt(i) > 0xff) {
                byte[] utf16 = text.getBytes(StandardCharsets.UTF_16BE);
                byte[] result = new byte[utf16.length + 2];
                result[0] = (byte) 0xfe;
                result[1] = (byte) 0xff;
                System.arraycopy(utf16, 0, result, 2, utf16.length);
                return result;
            }
        }
        // Otherwise each character becomes one byte: "é" gives E9.
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The key with a number appended, to make it unique. */
    DocumentContext withSuffix(int suffix) {
        // "Doc" with 2 gives "Doc2", which is encoded afresh.
        return new DocumentContext(this.name + suffix);
    }

    void draw(DocumentWriter writer) {
        writer.writeText(this.bytes);
    }

    boolean matches(DocumentContext other) {
        // Compares names only; the bytes and the enabled flag play no part. equals and hashCode
        // follow the same rule.
        return other != null && this.name.equals(other.name);
    }

    boolean isUnicode() {
        // Needs at least two bytes, so an empty or one-byte key is never Unicode.
        return this.bytes.length > 1 && (this.bytes[0] & 0xff) == 0xfe && (this.bytes[1] & 0xff) == 0xff;
    }

    String getName() {
        return this.name;
    }

    byte[] getBytes() {
        return this.bytes;
    }

    boolean isEnabled() {
        return this.enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DocumentContext && matches((DocumentContext) other);
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }
}
