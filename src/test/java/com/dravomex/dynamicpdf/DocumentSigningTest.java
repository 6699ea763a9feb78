/*
 * Signs, certifies and time-stamps a one-page document through its named signature field, then
 * checks the written PDF rather than the signer alone. A self-signed RSA certificate and its
 * PKCS#12 key file are made once for the class and used by every test. verifiedSigner recomputes
 * the signed bytes from the /ByteRange, compares them with PDFBox's view, and verifies the CMS
 * signature over them. Each test then checks its own extra: the digest algorithm and reason, the
 * DocMDP permission of a certification, or a time-stamp token from a local responder.
 */
package com.dravomex.dynamicpdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravomex.dynamicpdf.pageelements.forms.Signature;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tsa.TimestampResponder;

/**
 * Signs, certifies and time-stamps documents through Document.sign and Document.certify, and
 * checks the written signature with PDFBox and Bouncy Castle.
 */
public class DocumentSigningTest {
    /**
     * A class rule, so the folder exists in the static makeKey setup and the key file lasts for
     * all tests in the class.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static X509Certificate x509;
    private static String keyFile;

    /**
     * Creates the self-signed certificate, valid from a day before now to a day after. It then
     * stores the certificate and its private key under one alias in a PKCS#12 file whose path
     * every test passes to Certificate.
     */
    @BeforeClass
    public static void makeKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=Test Signer");
        Date now = new Date();
        x509 = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.TEN,
                new Date(now.getTime() - 86400000L), new Date(now.getTime() + 86400000L), name, keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("signer", keys.getPrivate(), "secret".toCharArray(), new java.security.cert.Certificate[]{x509});
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            store.store(out, "secret".toCharArray());
        }
        keyFile = file.getPath();
    }

    /**
     * The field is named "S", which is the name each test passes to sign or certify. Its reason
     * must appear in the signature dictionary.
     */
    private static Document documentWithSignatureField() {
        Document document = new Document();
        Page page = new Page(PageSize.A4);
        Signature field = new Signature("S", 50, 50, 200, 60);
        field.setReason("Approved");
        page.getElements().add(field);
        document.getPages().add(page);
        return document;
    }

    /** The DER signature in /Contents, without the zeros that pad its room. */
    private static ContentInfo contentInfo(PDSignature signature, byte[] pdf) throws Exception {
        // readObject stops after the first DER object, so anything after it in /Contents is not
        // read.
        try (ASN1InputStream in = new ASN1InputStream(signature.getContents(pdf))) {
            return ContentInfo.getInstance(in.readObject());
        }
    }

    /** Checks the byte range and the CMS signature over it; returns the signer. */
    private static SignerInformation verifiedSigner(byte[] pdf, PDDocument read) throws Exception {
        // Exactly one signature dictionary is expected.
        assertEquals(1, read.getSignatureDictionaries().size());
        PDSignature signature = read.getSignatureDictionaries().get(0);
        int[] range = signature.getByteRange();
        // A byte range is two (offset, length) pairs. The first must start at 0 and end right
        // before the '<' of the hex /Contents string; the second must start right after its '>'
        // and run to the end of the file. For example, [0, 1000, 9194, 500] fits a 9694-byte file,
        // and 1500 bytes are signed.
        assertEquals(4, range.length);
        assertEquals(0, range[0]);
        assertEquals(pdf.length, range[2] + range[3]);
        assertEquals('<', pdf[range[1]]);
        assertEquals('>', pdf[range[2] - 1]);
        // Joins the two segments to get the bytes the signature covers; they must equal PDFBox's
        // own extraction.
        byte[] signed = new byte[range[1] + range[3]];
        System.arraycopy(pdf, 0, signed, 0, range[1]);
        System.arraycopy(pdf, range[2], signed, range[1], range[3]);
        assertArrayEquals(signed, signature.getSignedContent(pdf));

        // The signature is verified as detached data over the recomputed bytes, against the test
        // certificate.
        CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signed), contentInfo(signature, pdf));
        assertEquals(1, cms.getSignerInfos().size());
        SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(x509)));
        return signer;
    }

    @Test
    public void signedDocumentCarriesAValidSignatureOverItsByteRange() throws Exception {
        Document document = documentWithSignatureField();
        document.sign("S", new Certificate(keyFile, "secret"));
        byte[] pdf = document.draw();
        try (PDDocument read = Loader.loadPDF(pdf)) {
            // digested with SHA-256
            assertEquals("2.16.840.1.101.3.4.2.1", verifiedSigner(pdf, read).getDigestAlgOID());
            assertEquals("Approved", read.getSignatureDictionaries().get(0).getReason());
            // A plain signature writes no /Perms entry; only certify adds one.
            assertNull(read.getDocumentCatalog().getCOSObject().getItem(COSName.PERMS));
        }
    }

    @Test
    public void certifiedDocumentCarriesItsPermission() throws Exception {
        Document document = documentWithSignatureField();
        document.certify("S", new Certificate(keyFile, "secret"), CertifyingPermission.ALLOWFORMFILLING);
        byte[] pdf = document.draw();
        try (PDDocument read = Loader.loadPDF(pdf)) {
            verifiedSigner(pdf, read);
            COSDictionary perms = read.getDocumentCatalog().getCOSObject().getCOSDictionary(COSName.PERMS);
            assertNotNull(perms);
            COSDictionary docMdp = perms.getCOSDictionary(COSName.DOCMDP);
            assertNotNull(docMdp);
            // The DocMDP entry must be the signature dictionary itself, not a copy of it.
            assertEquals(read.getSignatureDictionaries().get(0).getCOSObject(), docMdp);
            COSDictionary reference = (COSDictionary) docMdp.getCOSArray(COSName.REFERENCE).getObject(0);
            assertEquals(COSName.DOCMDP, reference.getCOSName(COSName.TRANSFORM_METHOD));
            // ALLOWFORMFILLING must come out as permission level 2 in the DocMDP transform
            // parameters.
            assertEquals(2, reference.getCOSDictionary(COSName.TRANSFORM_PARAMS).getInt(COSName.P));
        }
    }

    @Test
    public void timeStampedSignatureCarriesTheServersToken() throws Exception {
        try (TimestampResponder server = TimestampResponder.start()) {
            Document document = documentWithSignatureField();
            // The responder runs only inside this try block, so draw must fetch the token while
            // the document is being signed.
            document.sign("S", new Certificate(keyFile, "secret"), new TimestampServer(server.getUrl()));
            byte[] pdf = document.draw();
            try (PDDocument read = Loader.loadPDF(pdf)) {
                SignerInformation signer = verifiedSigner(pdf, read);
                Attribute attribute = signer.getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
                assertNotNull(attribute);
                TimeStampToken token = new TimeStampToken(new CMSSignedData(attribute.getAttrValues().getObjectAt(0).toASN1Primitive().getEncoded()));
                token.validate(new JcaSimpleSignerInfoVerifierBuilder().build(server.getCertificate()));
                // The token's imprint must be the SHA-1 of the signature value stored in the PDF.
                assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(signer.getSignature()),
                        token.getTimeStampInfo().getMessageImprintDigest());
            }
        }
    }
}
