/*
 * Sets up the standard security handler at version 4, revision 4, with the AESV2 crypt filter and
 * a 16-byte key. setDocumentComponents chooses what gets encrypted and keeps the base class's
 * metadata and attachment flags in step with that choice. getEncrypter derives the owner value,
 * file key and user value from the passwords, permissions and document id. draw writes the
 * matching Encrypt dictionary and lets the encrypter add its own entries.
 */
package com.dravomex.dynamicpdf.cryptography;

import com.dravomex.dynamicpdf.PdfVersion;
import com.dravomex.dynamicpdf.Security;
import com.dravomex.dynamicpdf.io.AesEncrypter;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.Encrypter;

/**
 * Encrypts a document with 128-bit AES (revision 4 of the standard security handler, crypt
 * filter AESV2).
 */
public class Aes128Security extends Security {
    private static final byte[] cryptFilterKey = {'C', 'F'};
    private static final byte[] standardFilterName = {'S', 't', 'd', 'C', 'F'};
    private static final byte[] identityName = {'I', 'd', 'e', 'n', 't', 'i', 't', 'y'};
    private static final byte[] methodKey = {'C', 'F', 'M'};
    private static final byte[] methodName = {'A', 'E', 'S', 'V', '2'};
    private static final byte[] authEventKey = {'A', 'u', 't', 'h', 'E', 'v', 'e', 'n', 't'};
    private static final byte[] docOpenName = {'D', 'o', 'c', 'O', 'p', 'e', 'n'};
    private static final byte[] streamFilterKey = {'S', 't', 'm', 'F'};
    private static final byte[] stringFilterKey = {'S', 't', 'r', 'F'};
    private static final byte[] fileFilterKey = {'E', 'F', 'F'};
    private static final byte[] encryptMetadataKey = {'E', 'n', 'c', 'r', 'y', 'p', 't', 'M', 'e', 't', 'a', 'd', 'a', 't', 'a'};
    private EncryptDocumentComponents documentComponents = EncryptDocumentComponents.ALL;

    public Aes128Security() {
    }

    public Aes128Security(String ownerPassword) {
        super(ownerPassword);
    }

    public Aes128Security(String ownerPassword, String userPassword) {
        super(ownerPassword, userPassword);
    }

    public EncryptDocumentComponents getDocumentComponents() {
        return documentComponents;
    }

    public void setDocumentComponents(EncryptDocumentComponents components) {
        documentComponents = components;
        // Metadata stays unencrypted only for ALLEXCEPTMETADATA, and only ONLYFILEATTACHMENTS sets
        // the attachments-only flag.
        setEncryptMetadata(components != EncryptDocumentComponents.ALLEXCEPTMETADATA);
        setEncryptOnlyFileAttachments(components == EncryptDocumentComponents.ONLYFILEATTACHMENTS);
    }

    @Override
    public PdfVersion getMinimumPdfVersion() {
        // The AESV2 crypt filter is defined from PDF 1.6 on.
        return PdfVersion.v1_6;
    }

    @Override
    public Encrypter getEncrypter(byte[] id) {
        int permissions = getPermissions(true);
        // The owner value comes first because the file key is derived from it, and the user value
        // then comes from the file key. The 4 and 16 match the /R 4 and the crypt filter /Length
        // 16 that draw writes.
        byte[] ownerValue = computeOwnerValue(4, 16);
        byte[] fileKey = computeFileKey(ownerValue, permissions, id, 4, 16);
        return new AesEncrypter(fileKey, ownerValue, computeUserValue(fileKey, id, 4), permissions, documentComponents);
    }

    @Override
    public void draw(DocumentWriter writer, Encrypter encrypter) {
        boolean onlyFiles = documentComponents == EncryptDocumentComponents.ONLYFILEATTACHMENTS;
        writer.writeDictionaryOpen();
        writer.writeName(text_Filter);
        writer.writeName(text_Standard);
        writer.writeName(cryptFilterKey);
        writer.writeDictionaryOpen();
        writer.writeName(standardFilterName);
        writer.writeDictionaryOpen();
        writer.writeName(methodKey);
        writer.writeName(methodName);
        writer.writeName(authEventKey);
        writer.writeName(docOpenName);
        writer.writeName(text_Length);
        // The crypt filter's /Length counts bytes, so 16 here is the same key as the /Length 128
        // in bits written below.
        writer.writeNumber(16);
        writer.writeDictionaryClose();
        writer.writeDictionaryClose();
        writer.writeName((byte) 'V');
        writer.writeNumber(4);
        writer.writeName((byte) 'R');
        writer.writeNumber(4);
        writer.writeName(text_Length);
        writer.writeNumber(128);
        // /EncryptMetadata defaults to true, so it is written only when metadata stays plain.
        if (!encryptsMetadata()) {
            writer.writeName(encryptMetadataKey);
            writer.writeBoolean(false);
        }
        // For attachments only, /EFF sends embedded files through StdCF while /StmF and /StrF name
        // Identity, which leaves other streams and strings unencrypted.
        if (onlyFiles) {
            writer.writeName(fileFilterKey);
            writer.writeName(standardFilterName);
        }
        writer.writeName(streamFilterKey);
        writer.writeName(onlyFiles ? identityName : standardFilterName);
        writer.writeName(stringFilterKey);
        writer.writeName(onlyFiles ? identityName : standardFilterName);
        // The encrypter was built with the owner and user values and the permissions, and it
        // writes its own entries before the dictionary closes.
        encrypter.draw(writer);
        writer.writeDictionaryClose();
    }
}
