/*
 * Builds documents with Document or MergeDocument, renders them with draw, and reads the bytes
 * back with PDFBox to check the catalog-level entries the writer produces. Most tests set one
 * feature on a fresh one-page A4 document and assert the matching PDFBox view. The merge tests
 * share sourceWithCatalogEntries, a three-page PDF made with PDFBox whose catalog has viewer
 * preferences, page mode and layout, page labels and optional content; they check that these
 * entries survive into the merged output. The remaining tests cover attachment sizes, output
 * intents without a registry name, user properties of tagged content, and escaping in XMP
 * metadata.
 */
package com.dravomex.dynamicpdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.common.PDPageLabelRange;
import org.apache.pdfbox.pdmodel.common.PDPageLabels;
import org.apache.pdfbox.pdmodel.documentinterchange.logicalstructure.PDStructureElement;
import org.apache.pdfbox.pdmodel.documentinterchange.logicalstructure.PDUserAttributeObject;
import org.apache.pdfbox.pdmodel.documentinterchange.logicalstructure.PDUserProperty;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.graphics.color.PDOutputIntent;
import org.apache.pdfbox.pdmodel.graphics.optionalcontent.PDOptionalContentGroup;
import org.apache.pdfbox.pdmodel.graphics.optionalcontent.PDOptionalContentProperties;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitWidthDestination;
import org.apache.pdfbox.pdmodel.interactive.viewerpreferences.PDViewerPreferences;
import org.junit.Test;

import com.dravomex.dynamicpdf.merger.MergeDocument;
import com.dravomex.dynamicpdf.merger.PdfDocument;
import com.dravomex.dynamicpdf.pageelements.Label;
import com.dravomex.dynamicpdf.xmp.BasicJobTicketSchema;
import com.dravomex.dynamicpdf.xmp.RightsManagementSchema;
import com.dravomex.dynamicpdf.xmp.XmpMetadata;

/**
 * Writes the document-level entries (attachments, document JavaScript, output intents, user properties,
 * optional content, page labels, viewer settings, XMP metadata) through Document.draw and reads them back
 * with PDFBox.
 */
public class DocumentLevelTest {

    /** The header of an RGB ICC profile: enough for the profile stream's component count. */
    private static byte[] rgbProfile() {
        // Only the colour space field at offset 16 is set, to "RGB "; the rest of the 128-byte
        // header stays zero. The first test expects the written ICC stream to report 3 components
        // (/N) from this field alone.
        byte[] profile = new byte[128];
        System.arraycopy("RGB ".getBytes(StandardCharsets.US_ASCII), 0, profile, 16, 4);
        return profile;
    }

    @Test
    public void carriesAttachmentsScriptsAndOutputIntent() throws Exception {
        Document document = new Document();
        document.getPages().add(new Page(new PageDimensions(PageSize.A4, PageOrientation.PORTRAIT)));
        // A modification date of time zero, so the attachment's date is fixed.
        EmbeddedFile file = new EmbeddedFile("some notes".getBytes(StandardCharsets.US_ASCII), "notes.txt", new Date(0));
        file.setDescription("Notes");
        document.getEmbeddedFiles().add(file);
        document.getJavaScripts().add(new DocumentJavaScript("init", "app.alert('hi');"));
        // The four strings are given in the order the OutputIntent constructor takes them; only
        // the output condition identifier is checked below.
        document.getOutputIntents().add(new OutputIntent("sRGB", "sRGB IEC61966-2.1", "http://www.color.org", "",
                new IccProfile(rgbProfile())));

        try (PDDocument pdf = Loader.loadPDF(document.draw())) {
            PDDocumentCatalog catalog = pdf.getDocumentCatalog();
            PDDocumentNameDictionary names = catalog.getNames();
            // Document-level JavaScript is read from the name tree, keyed by the name given to
            // DocumentJavaScript.
            Map<String, PDActionJavaScript> scripts = names.getJavaScript().getNames();
            assertEquals("app.alert('hi');", scripts.get("init").getAction());
            Map<String, PDComplexFileSpecification> files = names.getEmbeddedFiles().getNames();
            assertEquals(1, files.size());
            PDComplexFileSpecification spec = files.values().iterator().next();
            assertEquals("notes.txt", spec.getFilename());
            assertArrayEquals("some notes".getBytes(StandardCharsets.US_ASCII), spec.getEmbeddedFile().toByteArray());
            PDOutputIntent intent = catalog.getOutputIntents().get(0);
            assertEquals("sRGB IEC61966-2.1", intent.getOutputConditionIdentifier());
            // N is the component count written into the profile stream; 3 follows from the "RGB "
            // colour space in rgbProfile.
            assertEquals(3, intent.getDestOutputIntent().getInt(COSName.N));
        }
    }

    @Test
    public void writesAnOutputIntentWithoutRegistryNameLeavingTheEntryOut() throws Exception {
        Document document = new Document();
        document.getPages().add(new Page(new PageDimensions(PageSize.A4, PageOrientation.PORTRAIT)));
        OutputIntent intent = new OutputIntent("Press", "CGATS TR 001", "http://www.color.org");
        // Clearing the registry name must leave the /RegistryName key out entirely, rather than
        // writing an empty or null value.
        intent.setRegistryName(null);
        document.getOutputIntents().add(intent);

        try (PDDocument pdf = Loader.loadPDF(document.draw())) {
            List<PDOutputIntent> intents = pdf.getDocumentCatalog().getOutputIntents();
            assertEquals(1, intents.size());
            assertEquals("CGATS TR 001", intents.get(0).getOutputConditionIdentifier());
            assertFalse(intents.get(0).getCOSObject().containsKey(COSName.REGISTRY_NAME));
        }
    }

    @Test
    public void writesEachAttachmentOnceWithItsOwnSize() throws Exception {
        Document document = new Document();
        document.getPages().add(new Page(new PageDimensions(PageSize.A4, PageOrientation.PORTRAIT)));
        // The string is exactly 24 ASCII bytes, the size each attachment must report.
        byte[] data = "twenty-four bytes of txt".getBytes(StandardCharsets.US_ASCII);
        document.getEmbeddedFiles().add(new EmbeddedFile(data, "a.txt", new Date(0)));
        document.getEmbeddedFiles().add(new EmbeddedFile(data, "b.txt", new Date(0)));

        try (PDDocument pdf = Loader.loadPDF(document.draw())) {
            PDEmbeddedFilesNameTreeNode tree = pdf.getDocumentCatalog().getNames().getEmbeddedFiles();
            // a name and a file specification per attachment
            assertEquals(4, tree.getCOSObject().getCOSArray(COSName.NAMES).size());
            for (PDComplexFileSpecification spec : tree.getNames().values()) {
                // Both attachments share one data array, yet each must report its own 24-byte
                // size.
                assertEquals(24, spec.getEmbeddedFile().getSize());
            }
        }
    }

    @Test
    public void refusesAnAttachmentFromAMissingFile() {
        // The file is read when the EmbeddedFile is constructed, so a missing path fails there,
        // before any drawing.
        assertThrows(GeneratorException.class, () -> new EmbeddedFile("/nonexistent/notes.txt"));
    }

    /** A three-page PDF whose catalog holds the entries that a merge takes over. */
    private static byte[] sourceWithCatalogEntries() throws Exception {
        // Page labels: page index 0 starts a lowercase roman range with prefix "p-", and index 2
        // starts a decimal range numbered from 5, so pages read p-i, p-ii, 5. In optional content,
        // "Layer" is turned off and "Base" stays on. An extra configuration named "Alternate" goes
        // into a /Configs array set directly on the dictionary.
        try (PDDocument d = new PDDocument()) {
            for (int i = 0; i < 3; i++) {
                d.addPage(new PDPage());
            }
            PDDocumentCatalog catalog = d.getDocumentCatalog();
            catalog.setPageMode(org.apache.pdfbox.pdmodel.PageMode.USE_THUMBS);
            catalog.setPageLayout(org.apache.pdfbox.pdmodel.PageLayout.TWO_COLUMN_LEFT);
            PDViewerPreferences preferences = new PDViewerPreferences(new COSDictionary());
            preferences.setHideToolbar(true);
            catalog.setViewerPreferences(preferences);
            PDPageLabels labels = new PDPageLabels(d);
            PDPageLabelRange roman = new PDPageLabelRange();
            roman.setStyle(PDPageLabelRange.STYLE_ROMAN_LOWER);
            roman.setPrefix("p-");
            labels.setLabelItem(0, roman);
            PDPageLabelRange decimal = new PDPageLabelRange();
            decimal.setStyle(PDPageLabelRange.STYLE_DECIMAL);
            decimal.setStart(5);
            labels.setLabelItem(2, decimal);
            catalog.setPageLabels(labels);
            PDOptionalContentProperties oc = new PDOptionalContentProperties();
            PDOptionalContentGroup layer = new PDOptionalContentGroup("Layer");
            oc.addGroup(layer);
            oc.addGroup(new PDOptionalContentGroup("Base"));
            oc.setGroupEnabled(layer, false);
            COSDictionary alternate = new COSDictionary();
            alternate.setString(COSName.NAME, "Alternate");
            COSArray configs = new COSArray();
            configs.add(alternate);
            oc.getCOSObject().setItem(COSName.getPDFName("Configs"), configs);
            catalog.setOCProperties(oc);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            d.save(out);
            return out.toByteArray();
        }
    }

    @Test
    public void writesUserPropertiesOfAStructureElement() throws Exception {
        Document document = new Document();
        // Setting tag options makes draw write a structure tree; without it there would be no
        // structure element to read.
        document.setTag(new TagOptions());
        Page page = new Page(new PageDimensions(PageSize.A4, PageOrientation.PORTRAIT));
        Label label = new Label("Part", 0, 0, 300, 20, Font.getHelvetica(), 12);
        StructureElement element = new StructureElement(TagType.getParagraph());
        UserPropertyList properties = new UserPropertyList();
        // A float value with the format text "kg "; the test expects the formatted value to be
        // that text followed by the value, giving "kg 2.5".
        properties.add("Weight", 2.5f, "kg ");
        properties.add("Code", "A-1");
        // A boolean property with no format text, marked hidden; it is the only hidden entry of
        // the three.
        properties.add("Secret", true, null, true);
        element.getAttributeLists().add(properties);
        label.setTag(element);
        page.getElements().add(label);
        document.getPages().add(page);

        try (PDDocument pdf = Loader.loadPDF(document.draw())) {
            // The tagged label's paragraph is the first kid of the structure tree root, and its
            // first attribute object holds the user properties in the order they were added.
            PDStructureElement paragraph = (PDStructureElement) pdf.getDocumentCatalog().getStructureTreeRoot().getKids().get(0);
            PDUserAttributeObject attributes = (PDUserAttributeObject) paragraph.getAttributes().getObject(0);
            List<PDUserProperty> list = attributes.getOwnerUserProperties();
            assertEquals(3, list.size());
            assertEquals("Weight", list.get(0).getName());
            assertEquals("kg 2.5", list.get(0).getFormattedValue());
            assertEquals("A-1", ((COSString) list.get(1).getValue()).getString());
            assertTrue(list.get(2).isHidden());
            assertFalse(list.get(1).isHidden());
        }
    }

    @Test
    public void takesOverOptionalContentGroupsOfAMergedDocument() throws Exception {
        MergeDocument document = new MergeDocument(new PdfDocument(sourceWithCatalogEntries()));

        try (PDDocument pdf = Loader.loadPDF(document.draw())) {
            PDOptionalContentProperties oc = pdf.getDocumentCatalog().getOCProperties();
            assertEquals("Layer", oc.getGroup("Layer").getName());
            assertFalse(oc.isGroupEnabled("Layer"));
            assertTrue(oc.isGroupEnabled("Base"));
            COSDictionary defaultConfig = oc.getCOSObject().getCOSDictionary(COSName.D);
            // The merged document's default configuration is named "Top", and its order array has
            // two entries, one per source group. The source's /Configs list is carried over as it
            // stood.
            assertEquals("Top", defaultConfig.getString(COSName.NAME));
            assertEquals(2, defaultConfig.getCOSArray(COSName.ORDER).size());
            COSArray configs = oc.getCOSObject().getCOSArray(COSName.getPDFName("Configs"));
            assertEquals("Alternate", ((COSDictionary) configs.getObject(0)).getString(COSName.NAME));
        }
    }

    @Test
    public void takesOverPageLabelsOfAMergedDocument() throws Exception {
        MergeDocument document = new MergeDocument(new PdfDocument(sourceWithCatalogEntries()));

        try (PDDocument pdf = Loader.loadPDF(document.draw())) {
            String[] labels = pdf.getDocumentCatalog().getPageLabels().getLabelsByPageIndices();
            // The merged pages must keep the source's labels, including the prefix on the roman
            // range and the restart at 5 on the third page.
            assertArrayEquals(new String[] {"p-i", "p-ii", "5"}, labels);
        }
    }

    @Test
    public void writesViewerSettingsPageModeLayoutAndZoom() throws Exception {
        MergeDocument document = new MergeDocument(new PdfDocument(sourceWithCatalogEntries()));
        // The zoom is set on the merged document itself; the other three settings come only from
        // the source catalog.
        document.setInitialPageZoom(PageZoom.FIT_WIDTH);

        try (PDDocument pdf = Loader.loadPDF(document.draw())) {
            PDDocumentCatalog catalog = pdf.getDocumentCatalog();
            assertTrue(catalog.getViewerPreferences().hideToolbar());
            assertEquals(org.apache.pdfbox.pdmodel.PageMode.USE_THUMBS, catalog.getPageMode());
            assertEquals(org.apache.pdfbox.pdmodel.PageLayout.TWO_COLUMN_LEFT, catalog.getPageLayout());
            // The fit-width zoom is written as the document's open action, a destination that fits
            // the page width.
            assertTrue(catalog.getOpenAction() instanceof PDPageFitWidthDestination);
        }
        Document plain = new Document();
        plain.getPages().add(new Page(new PageDimensions(PageSize.A4, PageOrientation.PORTRAIT)));
        // A plain Document writes the mode and layout it is given; FULLSCREEN comes out as
        // PDFBox's FULL_SCREEN.
        plain.setInitialPageMode(PageMode.FULLSCREEN);
        plain.setInitialPageLayout(PageLayout.TWO_PAGE_RIGHT);
        try (PDDocument pdf = Loader.loadPDF(plain.draw())) {
            assertEquals(org.apache.pdfbox.pdmodel.PageMode.FULL_SCREEN, pdf.getDocumentCatalog().getPageMode());
            assertEquals(org.apache.pdfbox.pdmodel.PageLayout.TWO_PAGE_RIGHT, pdf.getDocumentCatalog().getPageLayout());
        }
    }

    @Test
    public void writesXmpMetadataStreamWithSchemaValues() throws Exception {
        Document document = new Document();
        document.getPages().add(new Page(new PageDimensions(PageSize.A4, PageOrientation.PORTRAIT)));
        XmpMetadata xmp = new XmpMetadata();
        xmp.getDublinCore().setIdentifier("ID-42");
        xmp.getDublinCore().getCreators().add("Ann Author");
        RightsManagementSchema rights = new RightsManagementSchema();
        rights.getOwner().add("Owner Org");
        xmp.addSchema(rights);
        BasicJobTicketSchema jobs = new BasicJobTicketSchema();
        jobs.getJobRef().add("Print run", "J-7", new java.net.URL("http://jobs.example.org/view?id=7&copy=2"));
        xmp.addSchema(jobs);
        document.setXmpMetadata(xmp);

        try (PDDocument pdf = Loader.loadPDF(document.draw())) {
            PDMetadata metadata = pdf.getDocumentCatalog().getMetadata();
            // The metadata must be a stream of type Metadata and subtype XML, with a UTF-8 XMP
            // packet that holds the schema values.
            assertEquals("Metadata", metadata.getCOSObject().getNameAsString(COSName.TYPE));
            assertEquals("XML", metadata.getCOSObject().getNameAsString(COSName.SUBTYPE));
            String packet = new String(metadata.toByteArray(), StandardCharsets.UTF_8);
            assertTrue(packet, packet.contains("ID-42"));
            assertTrue(packet, packet.contains("Ann Author"));
            assertTrue(packet, packet.contains("Owner Org"));
            // The job's link is escaped like its name and id: no bare ampersand is left in the XML.
            assertTrue(packet, packet.contains("Print run") && packet.contains("view?id=7"));
            // The escaped link still contains "view?id=7", but the raw ampersand between its query
            // parameters must not appear.
            assertFalse(packet, packet.contains("id=7&copy"));
        }
    }
}
