package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.Document;
import com.dravomex.dynamicpdf.Security;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A document writer that keeps each indirect object until it ends, so that the parts written
 * into it can be encrypted with the object's key and the object's stream length can follow
 * what the cipher makes of the data; it ends the file with the encryption dictionary and the
 * file identifier that the keys are derived from.
 */
public class ContentWriter extends DocumentWriter implements EncryptionSettings, Encryptable {
    private static final byte[] encryptKey = {'E', 'n', 'c', 'r', 'y', 'p', 't'};
    private static final byte[] idKey = {'I', 'D'};
    private static final byte[] lengthKey = {'/', 'L', 'e', 'n', 'g', 't', 'h'};

    protected final Encrypter encrypter;
    /** The content whose lengths are written: this writer, unless a part says otherwise. */
    protected Encryptable encryptable = this;
    /** The count of encrypted bytes written. */
    protected int encryptedLength;
    /** True while a string or stream is written as it is. */
    protected boolean plain;

    private final ObjectList objectTable = new ObjectList();
    private int marker;
    private byte tag;
    private final Security security;
    private final byte[] fileId;
    private ByteArrayOutputStream object;
    private final OutputStream sink = new OutputStream() {
        @Override
        public void write(int b) {
            writeBytes(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            writeBytes(b, off, len);
        }
    };

    public ContentWriter(OutputStream out, Document document) {
        super(out, document);
        security = document.getSecurity();
        java.security.MessageDigest md5 = Encrypter.md5();
        md5.update(Long.toString(System.nanoTime()).getBytes(StandardCharsets.ISO_8859_1));
        md5.update(Integer.toString(System.identityHashCode(document)).getBytes(StandardCharsets.ISO_8859_1));
        fileId = md5.digest();
        // The document must have security; getSecurity() is used here without a null check.
        encrypter = security.getEncrypter(fileId);
        // when only file attachments are encrypted, only the streams written as encrypted are
        plain = security.encryptsFiles();
    }

    @Override
    public Encrypter getEncrypter() {
        return encrypter;
    }

    /** The entries of the document's objects. */
    public ObjectList getObjectTable() {
        return objectTable;
    }

    /** Keeps the ordering mark that a resource gives the objects it writes next. */
    public void setMarker(int marker) {
        this.marker = marker;
    }

    /** Keeps the kind that a resource gives the objects it writes next. */
    public void setTag(byte tag) {
        this.tag = tag;
    }

    /** Writes a length value; the encrypting writer adds what its cipher adds. */
    public void writeEncryptedInt(int value) {
        writeNumber(value);
    }

    @Override
    public boolean skipsPadding() {
        return plain;
    }

    @Override
    public void writeBeginObject() {
        // The earlier object's kept bytes are passed on before this object's header.
        endObject();
        super.writeBeginObject();
        // The buffer is opened after the header, so the "n 0 obj" line goes straight through and
        // only the body is kept.
        object = new ByteArrayOutputStream(256);
    }

    @Override
    public void writeEndObject() {
        // "endobj" still goes into the kept bytes, and then everything is passed on together.
        super.writeEndObject();
        endObject();
    }

    private void endObject() {
        if (object != null) {
            byte[] b = object.toByteArray();
            // Cleared before writing, so the kept bytes reach the stream instead of coming back
            // into the buffer.
            object = null;
            writeBytes(b, 0, b.length);
        }
    }

    @Override
    protected void writeBytes(byte[] b, int offset, int length) {
        if (object != null) {
            object.write(b, offset, length);
        } else {
            super.writeBytes(b, offset, length);
        }
    }

    /**
     * Nothing to do: the object's buffer grows on its own.
     */
    void ensureCapacity(int count) {
    }

    byte[] getBuffer() {
        // A copy of the kept bytes, or an empty array between objects.
        return object == null ? new byte[0] : object.toByteArray();
    }

    @Override
    public int getPosition() {
        // Counts the kept bytes, so offsets taken while an object is held stay right.
        return super.getPosition() + (object == null ? 0 : object.size());
    }

    /**
     * Writes a stream part, after the /Length entry of the object's dictionary is set from the
     * data's length to the length that the part writes.
     */
    void writePart(ContentPart part, int length) {
        // What the part writes between the stream prefix and suffix; when a cipher changed the
        // data, "/Length 100" becomes, say, "/Length 116".
        int written = part.length() - DocumentWriter.streamPrefix.length - DocumentWriter.streamSuffix.length;
        // Only a held object can be changed, since its dictionary is still in the buffer.
        if (written != length && object != null) {
            replaceLength(length, written);
        }
        writeByte((byte) '\n');
        part.writeTo(sink);
    }

    // The last "/Length n" of the object that holds the old value gets the new one.
    private void replaceLength(int oldValue, int newValue) {
        byte[] b = object.toByteArray();
        byte[] digits = Integer.toString(oldValue).getBytes(StandardCharsets.ISO_8859_1);
        for (int i = b.length - lengthKey.length; i >= 0; i--) {
            int j = 0;
            while (j < lengthKey.length && b[i + j] == lengthKey[j]) j++;
            if (j < lengthKey.length) continue;
            int k = i + j;
            while (k < b.length && (b[k] == ' ' || b[k] == '\n' || b[k] == '\r')) k++;
            int start = k;
            while (k < b.length && b[k] >= '0' && b[k] <= '9') k++;
            // A name such as /Length1 is passed over because a space must follow the name, and the
            // whole digit run has to equal the old value, so 100 never matches 10.
            if (start == i + j || k == start || !new String(b, start, k - start, StandardCharsets.ISO_8859_1).equals(new String(digits, StandardCharsets.ISO_8859_1))
                    || new String(b, k, Math.min(b.length - k, 24), StandardCharsets.ISO_8859_1).matches("(?s)\\s+\\d+\\s+R.*")) {
                // not the value, or the number of an object that holds it
                continue;
            }
            // Eight spare bytes leave room for the longer number.
            object = new ByteArrayOutputStream(b.length + 8);
            object.write(b, 0, start);
            object.writeBytes(Integer.toString(newValue).getBytes(StandardCharsets.ISO_8859_1));
            object.write(b, k, b.length - k);
            return;
        }
    }

    @Override
    public void writeTextRawWithoutEncryption(byte[] text, int offset, int length) {
        // The earlier value is restored, so a plain run nested in another keeps the outer setting.
        boolean was = plain;
        plain = true;
        super.writeTextRawWithoutEncryption(text, offset, length);
        plain = was;
    }

    /** Writes a byte as it stands. */
    public void writeRawByte(byte b) {
        writeByte(b);
    }

    @Override
    public void writeUnencryptedStream(byte[] data, int length) {
        boolean was = plain;
        plain = true;
        super.writeUnencryptedStream(data, length);
        plain = was;
    }

    @Override
    public void writeEncryptedStream(byte[] data, int length) {
        boolean was = plain;
        plain = false;
        super.writeEncryptedStream(data, length);
        plain = was;
    }

    /** Adds the encryption dictionary and the file identifier to the trailer. */
    @Override
    protected void writeTrailerEntries() {
        // The encryption dictionary and the identifier are written as they are, because the keys
        // are derived from them.
        boolean was = plain;
        plain = true;
        writeName(encryptKey);
        security.draw(this, encrypter);
        writeName(idKey);
        writeArrayOpen();
        // Both identifier elements hold the same value.
        writeText(fileId, 0, fileId.length);
        writeText(fileId, 0, fileId.length);
        writeArrayClose();
        plain = was;
    }
}
