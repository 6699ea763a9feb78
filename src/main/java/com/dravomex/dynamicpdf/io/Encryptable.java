package com.dravomex.dynamicpdf.io;

/**
 * A part of an object's content that is encrypted with the object's key when it is written.
 */
public interface Encryptable {
    /** Takes the encrypter of the settings for the object with the given number. */
    default void setEncrypter(EncryptionSettings settings, int objectNumber) {
    }

    /** Takes the encrypter of the writer for the object with the given number. */
    default void setEncrypter(ContentWriter writer, int objectNumber) {
        // Casts the writer, so a writer that does not implement EncryptionSettings throws
        // ClassCastException here.
        setEncrypter((EncryptionSettings) writer, objectNumber);
    }

    /** Whether lengths written for this content stay without the block cipher's padding. */
    default boolean skipsPadding() {
        // By default, lengths include the padding.
        return false;
    }
}
