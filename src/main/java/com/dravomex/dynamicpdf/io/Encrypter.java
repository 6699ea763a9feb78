package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.GeneratorException;

import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encrypts the strings and streams of a document with the standard security handler's RC4
 * cipher (PDF 32000-1, 7.6.2, algorithm 1); the block-cipher encrypters extend it. Between two
 * calls of {@link #reset(int)} the RC4 key stream runs on, so a stream may be encrypted in parts.
 */
public class Encrypter {
    private static final byte[] ownerName = {'O'};
    private static final byte[] userName = {'U'};
    private static final byte[] permissionsName = {'P'};

    protected byte[] baseKey;
    protected byte[] objectKey;
    protected int objectNumber = -1;
    protected byte[] ownerKey;
    protected byte[] userKey;
    protected int permissions;

    private int[] state;
    private int stateI;
    private int stateJ;

    /**
     * Creates an encrypter from the file key and the /O, /U and /P entries of the encryption
     * dictionary.
     */
    public Encrypter(byte[] encryptionKey, byte[] ownerKey, byte[] userKey, int permissions) {
        this.baseKey = encryptionKey;
        this.ownerKey = ownerKey;
        this.userKey = userKey;
        this.permissions = permissions;
        // The object key is n + 5 bytes, capped at 16. For example, a 5-byte file key gives 10,
        // and a 16-byte key gives 16.
        this.objectKey = new byte[Math.min(encryptionKey.length + 5, 16)];
    }

    /**
     * Derives the key of the given object (generation 0) and restarts the key stream.
     */
    public void reset(int number) {
        // The MD5 step runs only when the object changes. The key stream below is restarted on
        // every call, so each string or stream starts afresh.
        if (objectNumber != number) {
            byte[] input = new byte[baseKey.length + 5];
            System.arraycopy(baseKey, 0, input, 0, baseKey.length);
            // The low three bytes of the object number, least significant first. The last two
            // bytes, the generation, stay 0.
            input[baseKey.length] = (byte) number;
            input[baseKey.length + 1] = (byte) (number >> 8);
            input[baseKey.length + 2] = (byte) (number >> 16);
            System.arraycopy(md5().digest(input), 0, objectKey, 0, objectKey.length);
            objectNumber = number;
        }
        state = new Rc4Cipher().createKeyState(objectKey);
        stateI = 0;
        stateJ = 0;
    }

    static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new GeneratorException(e.getMessage());
        }
    }

    /** Encrypts one byte with the running key stream. */
    public byte encrypt(byte value) {
        // One RC4 output step. Calls depend on the running stateI, stateJ and state, so their
        // order matters.
        stateI = (stateI + 1) & 255;
        int a = state[stateI];
        stateJ = (stateJ + a) & 255;
        int b = state[stateJ];
        state[stateI] = b;
        state[stateJ] = a;
        return (byte) (value ^ state[(a + b) & 255]);
    }

    /** Encrypts the bytes of a string and returns them. */
    public byte[] encrypt(byte[] bytes) {
        byte[] result = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            result[i] = encrypt(bytes[i]);
        }
        return result;
    }

    /** Encrypts a range of stream bytes and writes them to the stream. */
    public void encrypt(OutputStream out, byte[] bytes, int offset, int length) {
        // Encrypts into a new array, so the caller's bytes are left as they were.
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = encrypt(bytes[offset + i]);
        }
        try {
            out.write(result, 0, length);
        } catch (IOException e) {
            throw new GeneratorException(e.getMessage());
        }
    }

    /**
     * Writes the /O, /U and /P entries of the encryption dictionary.
     */
    public void draw(DocumentWriter writer) {
        writer.writeName(ownerName);
        // The O and U values are written as hexadecimal strings.
        writer.writeText(ownerKey, 0, ownerKey.length);
        writer.writeName(userName);
        writer.writeText(userKey, 0, userKey.length);
        writer.writeName(permissionsName);
        writer.writeNumber(permissions);
    }
}
