package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.cryptography.EncryptDocumentComponents;

/**
 * Encrypts strings and streams with AES-256 (PDF 2.0, revision 6 of the standard security
 * handler): every object is encrypted with the file key itself, after a random 16-byte
 * initialization vector.
 */
public class Aes256Encrypter extends AesEncrypter {
    private static final byte[] ownerEncryptedName = {'O', 'E'};
    private static final byte[] userEncryptedName = {'U', 'E'};
    private static final byte[] permsName = {'P', 'e', 'r', 'm', 's'};

    private byte[] userEncryptedKey;
    private byte[] ownerEncryptedKey;
    private byte[] perms;

    /**
     * Creates the encrypter from the /O and /U values (hash and salts), the file key, the
     * permissions, the /UE and /OE copies of the file key and the encrypted /Perms block.
     */
    public Aes256Encrypter(byte[] ownerValue, byte[] userValue, byte[] fileKey, int permissions,
                           byte[] userEncryptedKey, byte[] ownerEncryptedKey, byte[] perms) {
        super(fileKey, ownerValue, userValue, permissions, EncryptDocumentComponents.ALL);
        // Every object uses the file key unchanged; no per-object key is derived.
        this.objectKey = fileKey;
        this.userEncryptedKey = userEncryptedKey;
        this.ownerEncryptedKey = ownerEncryptedKey;
        this.perms = perms;
    }

    /** The file key serves every object. */
    @Override
    public void reset(int number) {
        // Only the number is kept; objectKey stays the file key.
        objectNumber = number;
    }

    @Override
    public void draw(DocumentWriter writer) {
        // The base class writes the dictionary's other entries first, and /OE, /UE and /Perms
        // follow them in the same dictionary.
        super.draw(writer);
        writer.writeName(ownerEncryptedName);
        writer.writeText(ownerEncryptedKey, 0, ownerEncryptedKey.length);
        writer.writeName(userEncryptedName);
        writer.writeText(userEncryptedKey, 0, userEncryptedKey.length);
        writer.writeName(permsName);
        writer.writeText(perms, 0, perms.length);
    }
}
