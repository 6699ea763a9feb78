/*
 * Compares the keys an Encrypter derives for each Security class with PDFBox's
 * StandardSecurityHandler, given the same owner key, user key, permissions and file identifier.
 * For the base, RC4 and AES 128 methods it recomputes the file key from the user password, accepts
 * the owner password and rejects a wrong one. For AES 256 it checks both passwords against the
 * stored values and rejects the owner password as a user password.
 */
package com.dravomex.dynamicpdf.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravomex.dynamicpdf.Security;
import com.dravomex.dynamicpdf.cryptography.Aes128Security;
import com.dravomex.dynamicpdf.cryptography.Aes256Security;
import com.dravomex.dynamicpdf.cryptography.RC4128Security;

import java.nio.charset.StandardCharsets;

import org.apache.pdfbox.pdmodel.encryption.StandardSecurityHandler;
import org.junit.Test;

/**
 * The key derivations of the standard security handler, on a fixed file identifier, against
 * PDFBox's implementation of the same algorithms.
 */
public class EncrypterTest {
    /**
     * A fixed 16-byte file identifier makes the derived keys repeatable from run to run.
     */
    private static final byte[] ID = {1, 35, 69, 103, -119, -85, -51, -17, 16, 50, 84, 118, -104, -70, -36, -2};
    /**
     * The user password as ISO-8859-1 bytes, the form in which computeEncryptedKey is given it
     * below.
     */
    private static final byte[] USER = "user".getBytes(StandardCharsets.ISO_8859_1);

    @Test
    public void rc4AndAes128KeysFollowFromTheUserPassword() throws Exception {
        Security[] methods = {new Security("owner", "user"), new RC4128Security("owner", "user"), new Aes128Security("owner", "user")};
        // Revisions and key lengths in bytes match methods by index: 5 bytes (40 bits) for
        // revision 2, 16 bytes for revisions 3 and 4.
        int[] revisions = {2, 3, 4};
        int[] lengths = {5, 16, 16};
        StandardSecurityHandler handler = new StandardSecurityHandler();
        for (int i = 0; i < methods.length; i++) {
            // Printing is turned off so that the permissions value is not the default; the file
            // key is derived from the permissions, so it must use the changed value to match.
            methods[i].setAllowPrint(false);
            Encrypter encrypter = methods[i].getEncrypter(ID);
            // The two nulls stand for the owner and user encryption keys that only revision 6
            // uses; true is encryptMetadata and false says the password is the user password.
            byte[] key = handler.computeEncryptedKey(USER, encrypter.ownerKey, encrypter.userKey, null, null,
                    encrypter.permissions, ID, revisions[i], lengths[i], true, false);
            assertArrayEquals(key, encrypter.baseKey);
            assertTrue(handler.isOwnerPassword("owner", encrypter.userKey, encrypter.ownerKey, encrypter.permissions, ID, revisions[i], lengths[i], true));
            assertFalse(handler.isUserPassword("wrong", encrypter.userKey, encrypter.ownerKey, encrypter.permissions, ID, revisions[i], lengths[i], true));
        }
    }

    @Test
    public void aes256HashesCheckBothPasswords() throws Exception {
        Encrypter encrypter = new Aes256Security("owner", "user").getEncrypter(ID);
        StandardSecurityHandler handler = new StandardSecurityHandler();
        // Revision 6 with a 32-byte key, the AES 256 scheme.
        assertTrue(handler.isUserPassword("user", encrypter.userKey, encrypter.ownerKey, encrypter.permissions, ID, 6, 32, true));
        assertTrue(handler.isOwnerPassword("owner", encrypter.userKey, encrypter.ownerKey, encrypter.permissions, ID, 6, 32, true));
        // The owner password must not pass the user check, so the two stored values differ.
        assertFalse(handler.isUserPassword("owner", encrypter.userKey, encrypter.ownerKey, encrypter.permissions, ID, 6, 32, true));
    }
}
