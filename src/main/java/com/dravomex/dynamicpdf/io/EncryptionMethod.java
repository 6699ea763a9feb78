package com.dravomex.dynamicpdf.io;

/**
 * The cipher that an encrypted document is written with: RC4 keeps lengths, AES pads them.
 */
public enum EncryptionMethod {
    /**
     * AES is used for Aes128Security and Aes256Security, and RC4 for every other security.
     */
    RC4, AES
}
