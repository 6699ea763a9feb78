/*
 * Holds the passwords and permission flags, and derives the standard security handler values for
 * revision 2 with a 5-byte (40-bit) key. getEncrypter first builds the /P flags, then the /O value
 * from the owner password (or from the user password when no owner password is set), then the file
 * key from the user password, /O, /P and the file identifier, and finally /U by encrypting the
 * padding with that key. Each step feeds the next, so this order cannot change. draw then writes
 * the matching encryption dictionary and has the encrypter add its own entries.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.Encrypter;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The security of a document: its passwords and permissions, and the standard security
 * handler that encrypts it. This class encrypts with 40-bit RC4 (revision 2); the classes of
 * the cryptography package give the stronger methods.
 */
public class Security {
    public static final byte[] text_Filter = {'F', 'i', 'l', 't', 'e', 'r'};
    public static final byte[] text_Standard = {'S', 't', 'a', 'n', 'd', 'a', 'r', 'd'};
    public static final byte[] text_Length = {'L', 'e', 'n', 'g', 't', 'h'};
    /** The padding string of the standard security handler (PDF 32000-1, 7.6.3.3). */
    protected static final byte[] PADDING = {
            0x28, (byte) 0xBF, 0x4E, 0x5E, 0x4E, 0x75, (byte) 0x8A, 0x41, 0x64, 0x00, 0x4E, 0x56,
            (byte) 0xFF, (byte) 0xFA, 0x01, 0x08, 0x2E, 0x2E, 0x00, (byte) 0xB6, (byte) 0xD0, 0x68,
            0x3E, (byte) 0x80, 0x2F, 0x0C, (byte) 0xA9, (byte) 0xFE, 0x64, 0x53, 0x69, 0x7A};

    private String ownerPassword = "";
    private String userPassword = "";
    private boolean allowPrint = true;
    private boolean allowEdit = true;
    private boolean allowCopy = true;
    private boolean allowUpdateAnnotsAndFields = true;
    private boolean accessibilityAllowed = true;
    private boolean documentAssemblyAllowed = true;
    private boolean formFillingAllowed = true;
    private boolean highResolutionPrintingAllowed = true;
    private boolean encryptMetadata = true;
    private boolean encryptOnlyFileAttachments = false;

    public Security() {
    }

    /** Creates security with an owner password; the document opens without a password. */
    public Security(String ownerPassword) {
        setOwnerPassword(ownerPassword);
    }

    public Security(String ownerPassword, String userPassword) {
        setOwnerPassword(ownerPassword);
        setUserPassword(userPassword);
    }

    public String getOwnerPassword() {
        return ownerPassword;
    }

    public void setOwnerPassword(String password) {
        // Null is stored as the empty string, so hasOwnerPassword and padPassword never see null.
        ownerPassword = password == null ? "" : password;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String password) {
        userPassword = password == null ? "" : password;
    }

    public boolean hasOwnerPassword() {
        return ownerPassword.length() > 0;
    }

    public boolean hasUserPassword() {
        return userPassword.length() > 0;
    }

    public boolean getAllowPrint() {
        return allowPrint;
    }

    public void setAllowPrint(boolean allow) {
        allowPrint = allow;
    }

    public boolean getAllowEdit() {
        return allowEdit;
    }

    public void setAllowEdit(boolean allow) {
        allowEdit = allow;
    }

    public boolean getAllowCopy() {
        return allowCopy;
    }

    public void setAllowCopy(boolean allow) {
        allowCopy = allow;
    }

    public boolean getAllowUpdateAnnotsAndFields() {
        return allowUpdateAnnotsAndFields;
    }

    public void setAllowUpdateAnnotsAndFields(boolean allow) {
        allowUpdateAnnotsAndFields = allow;
    }

    protected boolean isAccessibilityAllowed() {
        return accessibilityAllowed;
    }

    protected void setAccessibilityAllowed(boolean allow) {
        accessibilityAllowed = allow;
    }

    protected boolean isDocumentAssemblyAllowed() {
        return documentAssemblyAllowed;
    }

    protected void setDocumentAssemblyAllowed(boolean allow) {
        documentAssemblyAllowed = allow;
    }

    protected boolean isFormFillingAllowed() {
        return formFillingAllowed;
    }

    protected void setFormFillingAllowed(boolean allow) {
        formFillingAllowed = allow;
    }

    protected boolean isHighResolutionPrintingAllowed() {
        return highResolutionPrintingAllowed;
    }

    protected void setHighResolutionPrintingAllowed(boolean allow) {
        highResolutionPrintingAllowed = allow;
    }

    protected void setEncryptMetadata(boolean encrypt) {
        encryptMetadata = encrypt;
    }

    protected void setEncryptOnlyFileAttachments(boolean only) {
        encryptOnlyFileAttachments = only;
    }

    /** Whether the XMP metadata stream is encrypted. */
    public boolean encryptsMetadata() {
        return encryptMetadata;
    }

    /** Whether only embedded files are encrypted. */
    public boolean encryptsFiles() {
        return encryptOnlyFileAttachments;
    }

    public boolean isEnabled() {
        return encryptOnlyFileAttachments;
    }

    public boolean isFilterRewriteRequired() {
        return encryptOnlyFileAttachments;
    }

    public PdfVersion getMinimumPdfVersion() {
        return PdfVersion.v1_3;
    }

    /**
     * The /P value: bits 3 to 6 and, from revision 3 on, 9 to 12 cleared where a permission is
     * withheld; every other bit above 2 set (PDF 32000-1, table 22).
     */
    protected int getPermissions(boolean extended) {
        // -4 has every bit set except the two lowest, which must stay zero; each withheld
        // permission then clears one more bit, e.g. withholding print gives -4 & ~4 = -8.
        int flags = -4;
        if (!allowPrint) flags &= ~4;
        if (!allowEdit) flags &= ~8;
        if (!allowCopy) flags &= ~16;
        if (!allowUpdateAnnotsAndFields) flags &= ~32;
        // Bits 9 to 12 are cleared only when the caller asks for the extended flags; getEncrypter
        // passes false, so those four permissions keep their bits set.
        if (extended) {
            if (!formFillingAllowed) flags &= ~256;
            if (!accessibilityAllowed) flags &= ~512;
            if (!documentAssemblyAllowed) flags &= ~1024;
            if (!highResolutionPrintingAllowed) flags &= ~2048;
        }
        return flags;
    }

    /** Pads or truncates a password to 32 bytes (algorithm 2, step a). */
    protected static byte[] padPassword(String password) {
        // ISO-8859-1 gives exactly one byte per char.
        byte[] bytes = password.getBytes(StandardCharsets.ISO_8859_1);
        byte[] padded = new byte[32];
        int n = Math.min(bytes.length, 32);
        System.arraycopy(bytes, 0, padded, 0, n);
        // The rest is filled from the start of the padding: a 5-byte password is followed by the
        // first 27 padding bytes, an empty one yields exactly the padding, and bytes past 32 are
        // dropped.
        System.arraycopy(PADDING, 0, padded, n, 32 - n);
        return padded;
    }

    protected static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 provider is rethrown as GeneratorException with the same message.
            throw new GeneratorException(e.getMessage());
        }
    }

    /** RC4 of the data with the key. */
    protected static byte[] rc4(byte[] key, byte[] data) {
        // Key scheduling: s starts as the identity permutation and is shuffled using the key
        // bytes, reused cyclically through i % key.length, so the key must not be empty.
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) s[i] = i;
        for (int i = 0, j = 0; i < 256; i++) {
            // & 255 turns the signed key byte into 0..255 and keeps j a valid index.
            j = (j + s[i] + (key[i % key.length] & 255)) & 255;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] out = new byte[data.length];
        // Each output byte is the input XORed with the next keystream byte, so calling this again
        // with the same key restores the data.
        for (int k = 0, i = 0, j = 0; k < data.length; k++) {
            i = (i + 1) & 255;
            j = (j + s[i]) & 255;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            out[k] = (byte) (data[k] ^ s[(s[i] + s[j]) & 255]);
        }
        return out;
    }

    /** RC4 of the data with the key, then, from revision 3 on, 19 times more with the key XOR 1..19. */
    private static byte[] rc4Rounds(byte[] key, byte[] data, int revision) {
        byte[] result = rc4(key, data);
        if (revision >= 3) {
            // k is rebuilt every round from the original key, not from the previous k: round 3
            // uses each key byte XOR 3.
            byte[] k = new byte[key.length];
            for (int i = 1; i <= 19; i++) {
                for (int j = 0; j < key.length; j++) k[j] = (byte) (key[j] ^ i);
                result = rc4(k, result);
            }
        }
        return result;
    }

    /** The /O value (algorithm 3). */
    protected byte[] computeOwnerValue(int revision, int keyLength) {
        MessageDigest md5 = md5();
        // The RC4 key comes from the MD5 of the padded owner password, or of the user password
        // when no owner password is set.
        byte[] key = keyFromHash(md5, md5.digest(padPassword(hasOwnerPassword() ? ownerPassword : userPassword)), revision, keyLength);
        return rc4Rounds(key, padPassword(userPassword), revision);
    }

    /** The file key (algorithm 2). */
    protected byte[] computeFileKey(byte[] ownerValue, int permissions, byte[] id, int revision, int keyLength) {
        MessageDigest md5 = md5();
        md5.update(padPassword(userPassword));
        md5.update(ownerValue);
        // /P is hashed as four bytes, low byte first; -4 becomes FC FF FF FF.
        md5.update(new byte[]{(byte) permissions, (byte) (permissions >> 8), (byte) (permissions >> 16), (byte) (permissions >> 24)});
        md5.update(id);
        // Only revision 4 and above with unencrypted metadata add four 0xFF bytes; getEncrypter
        // uses revision 2, so this is skipped there.
        if (revision >= 4 && !encryptMetadata) {
            md5.update(new byte[]{-1, -1, -1, -1});
        }
        return keyFromHash(md5, md5.digest(), revision, keyLength);
    }

    /** The first keyLength bytes of the hash, hashed 50 times more from revision 3 on (algorithms 2 and 3). */
    private static byte[] keyFromHash(MessageDigest md5, byte[] hash, int revision, int keyLength) {
        if (revision >= 3) {
            for (int i = 0; i < 50; i++) {
                // Each of the 50 rounds hashes only the first keyLength bytes of the previous
                // digest.
                md5.update(hash, 0, keyLength);
                hash = md5.digest();
            }
        }
        byte[] key = new byte[keyLength];
        // keyLength must not exceed 16, the MD5 digest size; getEncrypter passes 5.
        System.arraycopy(hash, 0, key, 0, keyLength);
        return key;
    }

    /** The /U value (algorithm 4 for revision 2, algorithm 5 after). */
    protected static byte[] computeUserValue(byte[] fileKey, byte[] id, int revision) {
        if (revision < 3) {
            // At revision 2, /U is simply the 32 padding bytes encrypted with the file key.
            return rc4(fileKey, PADDING);
        }
        MessageDigest md5 = md5();
        md5.update(PADDING);
        md5.update(id);
        byte[] result = new byte[32];
        // From revision 3 on, only the first 16 bytes hold the encrypted hash; the last 16 stay
        // zero.
        System.arraycopy(rc4Rounds(fileKey, md5.digest(), revision), 0, result, 0, 16);
        return result;
    }

    /**
     * Creates the encrypter of a document whose first file identifier is the given one.
     */
    public Encrypter getEncrypter(byte[] id) {
        // The order matters: the file key hashes /O, and /U is encrypted with the file key.
        int permissions = getPermissions(false);
        // Revision 2 with a 5-byte key, which must match the R 2 and Length 40 written by draw.
        byte[] ownerValue = computeOwnerValue(2, 5);
        byte[] fileKey = computeFileKey(ownerValue, permissions, id, 2, 5);
        return new Encrypter(fileKey, ownerValue, computeUserValue(fileKey, id, 2), permissions);
    }

    /**
     * Writes the encryption dictionary.
     */
    public void draw(DocumentWriter writer, Encrypter encrypter) {
        writer.writeDictionaryOpen();
        writer.writeName(text_Filter);
        writer.writeName(text_Standard);
        // V 1, R 2 and Length 40 must agree with the revision and key length that getEncrypter
        // uses.
        writer.writeName((byte) 'V');
        writer.writeNumber(1);
        writer.writeName((byte) 'R');
        writer.writeNumber(2);
        writer.writeName(text_Length);
        writer.writeNumber(40);
        // The encrypter's own entries go inside this same dictionary, before it is closed.
        encrypter.draw(writer);
        writer.writeDictionaryClose();
    }
}
