/*
 * Draws the same one-page document under four security methods, each with copying disallowed, and
 * opens the bytes with PDFBox. For each method the test checks the encryption version, that the
 * user password brings back the title and text, that copying is denied while printing stays
 * allowed, and that the owner password gives owner permission. Opening with no password or a wrong
 * one must throw InvalidPasswordException.
 */
package com.dravomex.dynamicpdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dravomex.dynamicpdf.cryptography.Aes128Security;
import com.dravomex.dynamicpdf.cryptography.Aes256Security;
import com.dravomex.dynamicpdf.cryptography.RC4128Security;
import com.dravomex.dynamicpdf.pageelements.Label;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

/**
 * Encrypts documents through Document.setSecurity and Document.draw and opens them with PDFBox.
 */
public class SecurityTest {

    @Test
    public void eachMethodOpensWithTheUserPasswordOnlyAndKeepsThePermissions() throws Exception {
        Security[] methods = {new Security("owner", "user"), new RC4128Security("owner", "user"),
                new Aes128Security("owner", "user"), new Aes256Security("owner", "user")};
        // The expected encryption versions match methods by index: 1 for the base Security, 2 for
        // RC4 128, 4 for AES 128, 5 for AES 256.
        int[] versions = {1, 2, 4, 5};
        for (int i = 0; i < methods.length; i++) {
            // Only copying is turned off, so canPrint must still be true.
            methods[i].setAllowCopy(false);
            Document document = new Document();
            document.setTitle("Quarterly report");
            Page page = new Page(PageSize.A4);
            page.getElements().add(new Label("Secret text", 0, 0, 400, 20, Font.getHelvetica(), 14));
            document.getPages().add(page);
            document.setSecurity(methods[i]);
            byte[] pdf = document.draw();

            try (PDDocument read = Loader.loadPDF(pdf, "user")) {
                assertEquals(versions[i], read.getEncryption().getVersion());
                // The title lives in the information dictionary, whose strings are encrypted with
                // the document, so reading it back shows they were decrypted.
                assertEquals("Quarterly report", read.getDocumentInformation().getTitle());
                assertTrue(new PDFTextStripper().getText(read).contains("Secret text"));
                assertFalse(read.getCurrentAccessPermission().canExtractContent());
                assertTrue(read.getCurrentAccessPermission().canPrint());
            }
            try (PDDocument read = Loader.loadPDF(pdf, "owner")) {
                assertTrue(read.getCurrentAccessPermission().isOwnerPermission());
            }
            // Loading with no password tries an empty user password, which must be refused.
            assertThrows(InvalidPasswordException.class, () -> Loader.loadPDF(pdf));
            assertThrows(InvalidPasswordException.class, () -> Loader.loadPDF(pdf, "wrong"));
        }
    }
}
