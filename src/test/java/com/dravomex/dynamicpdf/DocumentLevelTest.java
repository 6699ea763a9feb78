package com.dravomex.dynamicpdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.graphics.color.PDOutputIntent;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.junit.Test;

/**
 * Writes the document-level entries (attachments, document JavaScript, output intents) through
 * Document.draw and reads them back with PDFBox.
 */
public class DocumentLevelTest {

    /** The header of an RGB ICC profile: enough for the profile stream's component count. */
    private static byte[] rgbProfile() {
        byte[] profile = new byte[128];
        System.arraycopy("RGB ".getBytes(StandardCharsets.US_ASCII), 0, profile, 16, 4);
        return profile;
    }

    @Test
    public void carriesAttachmentsScriptsAndOutputIntent() throws Exception {
        Document document = new Document();
        document.getPages().add(new Page(new PageDimensions(PageSize.A4, PageOrientation.PORTRAIT)));
        EmbeddedFile file = new EmbeddedFile("some notes".getBytes(StandardCharsets.US_ASCII), "notes.txt", new Date(0));
        file.setDescription("Notes");
        document.getEmbeddedFiles().add(file);
        document.getJavaScripts().add(new DocumentJavaScript("init", "app.alert('hi');"));
        document.getOutputIntents().add(new OutputIntent("sRGB", "sRGB IEC61966-2.1", "http://www.color.org", "",
                new IccProfile(rgbProfile())));

        try (PDDocument pdf = Loader.loadPDF(document.draw())) {
            PDDocumentCatalog catalog = pdf.getDocumentCatalog();
            PDDocumentNameDictionary names = catalog.getNames();
            Map<String, PDActionJavaScript> scripts = names.getJavaScript().getNames();
            assertEquals("app.alert('hi');", scripts.get("init").getAction());
            Map<String, PDComplexFileSpecification> files = names.getEmbeddedFiles().getNames();
            assertEquals(1, files.size());
            PDComplexFileSpecification spec = files.values().iterator().next();
            assertEquals("notes.txt", spec.getFilename());
            assertArrayEquals("some notes".getBytes(StandardCharsets.US_ASCII), spec.getEmbeddedFile().toByteArray());
            PDOutputIntent intent = catalog.getOutputIntents().get(0);
            assertEquals("sRGB IEC61966-2.1", intent.getOutputConditionIdentifier());
            assertEquals(3, intent.getDestOutputIntent().getInt(COSName.N));
        }
    }

    @Test
    public void refusesAnAttachmentFromAMissingFile() {
        assertThrows(GeneratorException.class, () -> new EmbeddedFile("/nonexistent/notes.txt"));
    }
}
