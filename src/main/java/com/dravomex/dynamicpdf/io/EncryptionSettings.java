package com.dravomex.dynamicpdf.io;

/**
 * Hands out the encrypter that a document is written with.
 */
public interface EncryptionSettings {
    /**
     * Encryptable's default setEncrypter casts a ContentWriter to this type.
     */
    Encrypter getEncrypter();
}
