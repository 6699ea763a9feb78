/*
 * Supplies 128-bit RC4 encryption for a document: it builds the Encrypter that holds the file key
 * and the owner and user values, and it writes the encryption dictionary that names revision 3 and
 * a 128-bit key.
 */
package com.dravomex.dynamicpdf.cryptography;

import com.dravomex.dynamicpdf.PdfVersion;
import com.dravomex.dynamicpdf.Security;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.Encrypter;

/**
 * Encrypts a document with 128-bit RC4 (revision 3 of the standard security handler).
 */
public class RC4128Security extends Security {
    public RC4128Security() {
    }

    public RC4128Security(String ownerPassword) {
        super(ownerPassword);
    }

    public RC4128Security(String ownerPassword, String userPassword) {
        super(ownerPassword, userPassword);
    }

    @Override
    public PdfVersion getMinimumPdfVersion() {
        return PdfVersion.v1_4;
    }

    @Override
    public Encrypter getEncrypter(byte[] id) {
        // The owner value comes first because the file key is derived from it, the permissions and
        // the ID, and the user value then comes from that key; 3 is the revision and 16 the key
        // length in bytes (128 bits).
        int permissions = getPermissions(true);
        byte[] ownerValue = computeOwnerValue(3, 16);
        byte[] fileKey = computeFileKey(ownerValue, permissions, id, 3, 16);
        return new Encrypter(fileKey, ownerValue, computeUserValue(fileKey, id, 3), permissions);
    }

    @Override
    public void draw(DocumentWriter writer, Encrypter encrypter) {
        writer.writeDictionaryOpen();
        writer.writeName(text_Filter);
        writer.writeName(text_Standard);
        writer.writeName((byte) 'V');
        writer.writeNumber(2);
        writer.writeName((byte) 'R');
        writer.writeNumber(3);
        writer.writeName(text_Length);
        writer.writeNumber(128);
        // The encrypter adds its own entries to this dictionary before it closes.
        encrypter.draw(writer);
        writer.writeDictionaryClose();
    }
}
