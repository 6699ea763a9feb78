/*
 * Builds source PDFs with PDFBox: paged documents with an outline and a text field, one-field
 * forms, tagged pages and attachment trees. It combines them with MergeDocument.merge or append,
 * sometimes sets field values or flattening options, draws the result and loads it back with
 * PDFBox. The checks cover pages, text, outlines, form fields, annotations, structure trees and
 * embedded files. The pdf helper makes the shared multi-page source, while oneFieldForm and
 * taggedOnePage take a function that fills in the one part a test varies. Each source is saved to
 * bytes and wrapped in PdfDocument.
 */
package com.dravomex.dynamicpdf.merger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.documentinterchange.logicalstructure.PDMarkInfo;
import org.apache.pdfbox.pdmodel.documentinterchange.logicalstructure.PDStructureElement;
import org.apache.pdfbox.pdmodel.documentinterchange.logicalstructure.PDStructureNode;
import org.apache.pdfbox.pdmodel.documentinterchange.logicalstructure.PDStructureTreeRoot;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationPopup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDListBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDPushButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

import com.dravomex.dynamicpdf.EmbeddedFile;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.forms.FormField;
import com.dravomex.dynamicpdf.forms.ListBoxField;
import com.dravomex.dynamicpdf.pageelements.Label;

/** Merges and appends PDFs that PDFBox made, and reads the result back with PDFBox. */
public class MergeDocumentTest {

    /** The form's default appearance and resources, Helvetica at 12 points. */
    private static PDAcroForm withHelvetica(PDAcroForm form) {
        // Registers standard Helvetica under the resource name Helv, which the default appearance
        // string refers to.
        PDResources dr = new PDResources();
        dr.put(COSName.getPDFName("Helv"), new PDType1Font(Standard14Fonts.FontName.HELVETICA));
        form.setDefaultResources(dr);
        // Font Helv at 12 points with fill colour 0 g, black.
        form.setDefaultAppearance("/Helv 12 Tf 0 g");
        return form;
    }

    /** A document of the given pages, each with its text, an outline entry to its last page and a text field. */
    private static byte[] pdf(String name, int pages) throws Exception {
        try (PDDocument d = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                PDPage p = new PDPage(PDRectangle.LETTER);
                d.addPage(p);
                try (PDPageContentStream cs = new PDPageContentStream(d, p)) {
                    cs.beginText();
                    cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                    cs.newLineAtOffset(72, 700);
                    // Each page shows "name page n", with n counted from 1; the tests search the
                    // extracted text for these strings.
                    cs.showText(name + " page " + (i + 1));
                    cs.endText();
                }
            }
            PDDocumentOutline outline = new PDDocumentOutline();
            d.getDocumentCatalog().setDocumentOutline(outline);
            PDOutlineItem item = new PDOutlineItem();
            item.setTitle(name);
            PDPageFitDestination dest = new PDPageFitDestination();
            // The outline item points at the last page, so after merging its target shows the page
            // offset.
            dest.setPage(d.getPage(pages - 1));
            item.setDestination(dest);
            outline.addLast(item);
            PDAcroForm form = withHelvetica(new PDAcroForm(d));
            d.getDocumentCatalog().setAcroForm(form);
            PDTextField field = new PDTextField(form);
            field.setPartialName(name + "Field");
            PDAnnotationWidget widget = field.getWidgets().get(0);
            widget.setRectangle(new PDRectangle(72, 600, 200, 20));
            // The widget is on the first page only and is added to that page's annotations as well
            // as to the field.
            widget.setPage(d.getPage(0));
            d.getPage(0).getAnnotations().add(widget);
            form.getFields().add(field);
            // The value is set after the field has joined the form, which already holds the Helv
            // defaults.
            field.setValue(name + " value");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            d.save(out);
            return out.toByteArray();
        }
    }

    @Test
    public void mergesPagesOutlinesAndFormFieldsOfTwoDocuments() throws Exception {
        // alpha's 2 pages come first and beta's 3 pages follow.
        MergeDocument merged = MergeDocument.merge(new PdfDocument(pdf("alpha", 2)), new PdfDocument(pdf("beta", 3)));
        try (PDDocument d = Loader.loadPDF(merged.draw())) {
            assertEquals(5, d.getNumberOfPages());
            String text = new PDFTextStripper().getText(d);
            assertTrue(text.contains("alpha page 2") && text.contains("beta page 3"));
            int[] targets = new int[2];
            int i = 0;
            for (PDOutlineItem item : d.getDocumentCatalog().getDocumentOutline().children()) {
                // indexOf is 0-based, so adding 1 gives the page number; a page that is not found
                // gives -1 + 1 = 0.
                targets[i++] = d.getPages().indexOf(item.findDestinationPage(d)) + 1;
            }
            // alpha's item still points to its page 2, and beta's last page, its third, becomes 2
            // + 3 = 5.
            assertEquals(2, targets[0]);
            assertEquals(5, targets[1]);
            PDAcroForm form = d.getDocumentCatalog().getAcroForm();
            // The field names differ between the sources, so each keeps its value under its own
            // name.
            assertEquals("alpha value", form.getField("alphaField").getValueAsString());
            assertEquals("beta value", form.getField("betaField").getValueAsString());
        }
    }

    @Test
    public void fillsAndFlattensTheImportedFormFields() throws Exception {
        MergeDocument merged = MergeDocument.merge(new PdfDocument(pdf("delta", 1)), new PdfDocument(pdf("epsilon", 1)));
        // Values are set on the merged form before draw; an unknown name gives null rather than an
        // exception.
        merged.getForm().getFields().getFormField("deltaField").setValue("typed in");
        assertNull(merged.getForm().getFields().getFormField("noSuchField"));
        // With default flattening the fields are drawn into the pages; the form may be dropped or
        // left without fields, so both cases pass.
        merged.setFormFlattening(new FormFlatteningOptions());
        try (PDDocument d = Loader.loadPDF(merged.draw())) {
            PDAcroForm form = d.getDocumentCatalog().getAcroForm();
            assertTrue(form == null || form.getFields().isEmpty());
            String text = new PDFTextStripper().getText(d);
            // Both the new value and the other source's untouched value must show up as page text.
            assertTrue(text, text.contains("typed in") && text.contains("epsilon value"));
        }
    }

    @Test
    public void flatteningLeavesAHiddenFieldUndrawn() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument d = Loader.loadPDF(pdf("zeta", 1))) {
            // hidden and printable, as a form usually flags a hidden field
            d.getDocumentCatalog().getAcroForm().getField("zetaField").getWidgets().get(0).getCOSObject().setInt(COSName.F, 6);
            d.save(out);
        }
        MergeDocument merged = MergeDocument.merge(new PdfDocument(out.toByteArray()), new PdfDocument(pdf("eta", 1)));
        merged.setFormFlattening(new FormFlatteningOptions());
        try (PDDocument d = Loader.loadPDF(merged.draw())) {
            String text = new PDFTextStripper().getText(d);
            // Flattening draws eta's visible field but not zeta's hidden one.
            assertTrue(text, text.contains("eta value") && !text.contains("zeta value"));
        }
    }

    /** A one-page document whose form holds the one field that make builds, its widget at the rectangle. */
    private static byte[] oneFieldForm(Function<PDAcroForm, PDTerminalField> make, PDRectangle rectangle) throws Exception {
        try (PDDocument d = new PDDocument()) {
            PDPage page = new PDPage();
            d.addPage(page);
            PDAcroForm form = new PDAcroForm(d);
            d.getDocumentCatalog().setAcroForm(form);
            // make builds the field on the form; the helper then places its first widget on the
            // page and adds the field to the form.
            PDTerminalField field = make.apply(form);
            PDAnnotationWidget widget = field.getWidgets().get(0);
            widget.setRectangle(rectangle);
            widget.setPage(page);
            page.getAnnotations().add(widget);
            // Unless make adds them, the form has no default appearance or resources.
            form.getFields().add(field);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            d.save(out);
            return out.toByteArray();
        }
    }

    /** The content of each form XObject that the first page draws. */
    private static List<String> drawnForms(PDDocument d) throws Exception {
        PDResources resources = d.getPage(0).getResources();
        List<String> drawn = new ArrayList<>();
        for (COSName name : resources.getXObjectNames()) {
            // Each form's content is decoded and trimmed, so it compares with the exact operator
            // string that was written.
            byte[] content = ((PDFormXObject) resources.getXObject(name)).getContentStream().toByteArray();
            drawn.add(new String(content, StandardCharsets.ISO_8859_1).trim());
        }
        return drawn;
    }

    @Test
    public void flatteningDrawsACheckBoxFromItsAppearanceOperators() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument d = new PDDocument()) {
            PDPage page = new PDPage();
            d.addPage(page);
            PDAcroForm form = new PDAcroForm(d);
            d.getDocumentCatalog().setAcroForm(form);
            PDCheckBox box = new PDCheckBox(form);
            box.setPartialName("box");
            PDAnnotationWidget widget = box.getWidgets().get(0);
            widget.setRectangle(new PDRectangle(72, 600, 14, 14));
            widget.setPage(page);
            // The on-state appearance fills a blue 10 by 10 square inside the 14 by 14 box, and
            // its stream is written Flate-compressed.
            PDAppearanceStream on = new PDAppearanceStream(d);
            on.setBBox(new PDRectangle(14, 14));
            try (OutputStream os = on.getContentStream().createOutputStream(COSName.FLATE_DECODE)) {
                os.write("0 0 1 rg 2 2 10 10 re f".getBytes(StandardCharsets.ISO_8859_1));
            }
            COSDictionary normal = new COSDictionary();
            // The normal appearance dictionary holds only the Yes state.
            normal.setItem(COSName.getPDFName("Yes"), on);
            PDAppearanceDictionary appearance = new PDAppearanceDictionary();
            appearance.getCOSObject().setItem(COSName.N, normal);
            widget.setAppearance(appearance);
            // AS and V both select Yes, so the checked appearance is the one to draw.
            widget.getCOSObject().setName(COSName.AS, "Yes");
            box.getCOSObject().setName(COSName.V, "Yes");
            page.getAnnotations().add(widget);
            form.getFields().add(box);
            d.save(out);
        }
        MergeDocument merged = new MergeDocument();
        merged.append(new PdfDocument(out.toByteArray()));
        merged.setFormFlattening(new FormFlatteningOptions());
        try (PDDocument d = Loader.loadPDF(merged.draw())) {
            List<String> drawn = drawnForms(d);
            // Flattening must turn the Yes appearance into a form XObject of the page with the
            // same operators.
            assertTrue(drawn.toString(), drawn.contains("0 0 1 rg 2 2 10 10 re f"));
        }
    }

    @Test
    public void mergesAFieldWithoutAppearanceStringOrResourcesAfterAFormWithBoth() throws Exception {
        // neither the form nor the push button has a default appearance or resources: a button shows no variable text
        byte[] buttonForm = oneFieldForm(form -> {
            PDPushButton button = new PDPushButton(form);
            button.setPartialName("button");
            return button;
        }, new PDRectangle(72, 600, 100, 20));
        // the first document's form brings its default appearance "/Helv 12 Tf 0 g" and resources
        MergeDocument merged = MergeDocument.merge(new PdfDocument(pdf("kappa", 1)), new PdfDocument(buttonForm));
        try (PDDocument d = Loader.loadPDF(merged.draw())) {
            PDAcroForm form = d.getDocumentCatalog().getAcroForm();
            // The first source's text field keeps its value next to the button brought from the
            // second source.
            assertEquals("kappa value", form.getField("kappaField").getValueAsString());
            assertNotNull(form.getField("button"));
        }
    }

    @Test
    public void setsTheValueOfAListBoxWithoutOptions() throws Exception {
        // its options are left to the viewer's scripts
        byte[] listForm = oneFieldForm(form -> {
            PDListBox list = new PDListBox(form);
            list.setPartialName("list");
            return list;
        }, new PDRectangle(72, 600, 100, 60));
        MergeDocument merged = new MergeDocument();
        merged.append(new PdfDocument(listForm));
        // Setting a value on a list box that has no options must not throw, and the field must
        // still be in the output.
        merged.getForm().getFields().getFormField("list").setValue("first");
        try (PDDocument d = Loader.loadPDF(merged.draw())) {
            assertNotNull(d.getDocumentCatalog().getAcroForm().getField("list"));
        }
    }

    @Test
    public void keepsTheWidthAndStyleOfEachFieldsOwnBorder() throws Exception {
        // a dashed, thick border in one form, and a border of width 1 with the default style in the other
        byte[][] forms = new byte[2][];
        // Index 0 makes a dashed border of width 3, index 1 a width-1 border with no style; the
        // names become fieldD and fieldnull, since string concatenation prints null.
        String[] borders = {"D", null};
        for (int i = 0; i < 2; i++) {
            // A fresh local per pass gives the lambda an effectively final value to capture.
            String style = borders[i];
            forms[i] = oneFieldForm(form -> {
                PDTextField field = new PDTextField(withHelvetica(form));
                field.setPartialName("field" + style);
                PDBorderStyleDictionary border = new PDBorderStyleDictionary();
                border.setWidth(style == null ? 1 : 3);
                if (style != null) {
                    border.setStyle(style);
                }
                field.getWidgets().get(0).setBorderStyle(border);
                return field;
            }, new PDRectangle(72, 600, 100, 20));
        }
        MergeDocument merged = MergeDocument.merge(new PdfDocument(forms[0]), new PdfDocument(forms[1]));
        merged.getForm().getFields().getFormField("fieldD").setValue("dashed");
        merged.getForm().getFields().getFormField("fieldnull").setValue("solid");
        try (PDDocument d = Loader.loadPDF(merged.draw())) {
            PDAcroForm form = d.getDocumentCatalog().getAcroForm();
            PDBorderStyleDictionary dashed = form.getField("fieldD").getWidgets().get(0).getBorderStyle();
            PDBorderStyleDictionary solid = form.getField("fieldnull").getWidgets().get(0).getBorderStyle();
            assertEquals("D 3.0", dashed.getStyle() + " " + dashed.getWidth());
            // S, solid, is the default style PDFBox reports when the border has none.
            assertEquals("S 1.0", solid.getStyle() + " " + solid.getWidth());
        }
    }

    @Test
    public void checksACheckBoxWhoseOptionIsOneString() throws Exception {
        byte[] boxForm = oneFieldForm(form -> {
            PDCheckBox box = new PDCheckBox(form);
            box.setPartialName("box");
            // Opt is a single string here, not an array of export values.
            box.getCOSObject().setString(COSName.OPT, "Yes");
            COSDictionary normal = new COSDictionary();
            // The appearance streams are empty; only their state names, Yes and Off, matter.
            normal.setItem(COSName.getPDFName("Yes"), new PDAppearanceStream(new COSStream()));
            normal.setItem(COSName.Off, new PDAppearanceStream(new COSStream()));
            PDAppearanceDictionary appearance = new PDAppearanceDictionary();
            appearance.getCOSObject().setItem(COSName.N, normal);
            box.getWidgets().get(0).setAppearance(appearance);
            return box;
        }, new PDRectangle(72, 600, 14, 14));
        MergeDocument merged = new MergeDocument();
        merged.append(new PdfDocument(boxForm));
        merged.getForm().getFields().getFormField("box").setValue("Yes");
        try (PDDocument d = Loader.loadPDF(merged.draw())) {
            PDAnnotationWidget widget = d.getDocumentCatalog().getAcroForm().getField("box").getWidgets().get(0);
            // Setting Yes must switch the widget's AS to the Yes state.
            assertEquals("Yes", widget.getCOSObject().getNameAsString(COSName.AS));
        }
    }

    @Test
    public void keepsASignatureFieldsStateAndTheFormsSignatureFlags() throws Exception {
        byte[] signatureForm = oneFieldForm(form -> {
            // SignaturesExist is bit 1 of SigFlags, so the merged form's flags must read 1.
            form.setSignaturesExist(true);
            PDSignatureField signature = new PDSignatureField(form);
            signature.setPartialName("signature");
            // The widget starts in the Off state, which must survive the merge.
            signature.getWidgets().get(0).getCOSObject().setName(COSName.AS, "Off");
            return signature;
        }, new PDRectangle(72, 600, 100, 20));
        MergeDocument merged = new MergeDocument();
        merged.append(new PdfDocument(signatureForm));
        try (PDDocument d = Loader.loadPDF(merged.draw())) {
            PDAcroForm form = d.getDocumentCatalog().getAcroForm();
            assertEquals(1, form.getCOSObject().getInt(COSName.SIG_FLAGS));
            assertEquals("Off", form.getField("signature").getWidgets().get(0).getCOSObject().getNameAsString(COSName.AS));
        }
    }

    @Test
    public void flatteningRetainsOrDrawsASignatureField() throws Exception {
        byte[] signatureForm = oneFieldForm(form -> {
            form.setSignaturesExist(true);
            PDSignatureField signature = new PDSignatureField(form);
            signature.setPartialName("signature");
            // A blue rectangle that fills the 100 by 20 widget.
            PDAppearanceStream look = new PDAppearanceStream(new COSStream());
            look.setBBox(new PDRectangle(100, 20));
            try (OutputStream os = look.getCOSObject().createOutputStream()) {
                os.write("0 0 1 rg 0 0 100 20 re f".getBytes(StandardCharsets.ISO_8859_1));
            } catch (java.io.IOException e) {
                // The Function's apply method cannot throw a checked exception, so the IOException
                // is wrapped.
                throw new java.io.UncheckedIOException(e);
            }
            PDAppearanceDictionary appearance = new PDAppearanceDictionary();
            appearance.setNormalAppearance(look);
            signature.getWidgets().get(0).setAppearance(appearance);
            return signature;
        }, new PDRectangle(72, 600, 100, 20));
        MergeDocument merged = MergeDocument.merge(new PdfDocument(signatureForm), new PdfDocument(pdf("nu", 1)));
        // RETAIN keeps the signature field live, while nu's text field is flattened away.
        merged.setFormFlattening(new FormFlatteningOptions(SignatureFieldFlatteningOptions.RETAIN));
        try (PDDocument d = Loader.loadPDF(merged.draw())) {
            PDAcroForm form = d.getDocumentCatalog().getAcroForm();
            assertNotNull(form.getField("signature"));
            assertNull(form.getField("nuField"));
        }
        // A new merge of the signature form alone, now with FLATTEN, must draw its appearance into
        // the page.
        merged = new MergeDocument();
        merged.append(new PdfDocument(signatureForm));
        merged.setFormFlattening(new FormFlatteningOptions(SignatureFieldFlatteningOptions.FLATTEN));
        try (PDDocument d = Loader.loadPDF(merged.draw())) {
            List<String> drawn = drawnForms(d);
            assertTrue(drawn.toString(), drawn.contains("0 0 1 rg 0 0 100 20 re f"));
        }
    }

    @Test
    public void fitsTheTextOfAMultilineFieldWithAutomaticSizeInACidFont() throws Exception {
        byte[] textForm = oneFieldForm(form -> {
            PDTextField field = new PDTextField(withHelvetica(form));
            field.setPartialName("notes");
            field.setMultiline(true);
            // A font size of 0 in the default appearance means the size is chosen automatically.
            field.setDefaultAppearance("/Helv 0 Tf 0 g");
            return field;
        }, new PDRectangle(72, 600, 200, 60));
        MergeDocument merged = new MergeDocument();
        merged.append(new PdfDocument(textForm));
        FormField notes = merged.getForm().getFields().getFormField("notes");
        // The field's font is replaced by a CID font before the two-line value is set.
        notes.setFont(Font.getHeiseiKakuGothicW5());
        notes.setValue("first line\nsecond line");
        try (PDDocument d = Loader.loadPDF(merged.draw())) {
            // The line break stays in the stored value.
            assertEquals("first line\nsecond line", d.getDocumentCatalog().getAcroForm().getField("notes").getValueAsString());
        }
        // cleared with no value
        notes.setValue(null);
        // The same MergeDocument is drawn again after the change, so draw runs twice on one
        // instance.
        try (PDDocument d = Loader.loadPDF(merged.draw())) {
            assertEquals("", d.getDocumentCatalog().getAcroForm().getField("notes").getValueAsString());
        }
    }

    @Test
    public void setsSeveralValuesOfASortedMultiSelectListBox() throws Exception {
        byte[] listForm = oneFieldForm(form -> {
            PDListBox list = new PDListBox(withHelvetica(form));
            list.setPartialName("list");
            list.setOptions(List.of("one", "two", "three"));
            list.setMultiSelect(true);
            // The field allows several choices and asks for sorted options.
            list.setSort(true);
            list.setDefaultAppearance("/Helv 12 Tf 0 g");
            return list;
        }, new PDRectangle(72, 600, 100, 60));
        MergeDocument merged = new MergeDocument();
        merged.append(new PdfDocument(listForm));
        ListBoxField list = (ListBoxField) merged.getForm().getFields().getFormField("list");
        // the list has no default value
        assertEquals("", list.getDefault());
        // Selects the first and third options and skips the middle one.
        list.setValues(new String[] {"one", "three"});
        try (PDDocument d = Loader.loadPDF(merged.draw())) {
            assertEquals(List.of("one", "three"), ((PDListBox) d.getDocumentCatalog().getAcroForm().getField("list")).getValue());
        }
    }

    /** The source with the attachment tree, merged with another document and notes.txt added, as drawn. */
    private static byte[] mergedAddingNotes(PDDocument source, PDEmbeddedFilesNameTreeNode files) throws Exception {
        // The attachment tree is put in the source's name dictionary before saving, so the merge
        // reads it from the file.
        PDDocumentNameDictionary names = new PDDocumentNameDictionary(source.getDocumentCatalog());
        names.setEmbeddedFiles(files);
        source.getDocumentCatalog().setNames(names);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        source.save(out);
        MergeDocument merged = MergeDocument.merge(new PdfDocument(out.toByteArray()), new PdfDocument(pdf("iota", 1)));
        merged.getEmbeddedFiles().add(new EmbeddedFile("some notes".getBytes(StandardCharsets.US_ASCII), "notes.txt", new Date(0)));
        return merged.draw();
    }

    @Test
    public void addsAnAttachmentToAMergedDocumentWithAnEmptyAttachmentList() throws Exception {
        byte[] drawn;
        try (PDDocument d = Loader.loadPDF(pdf("theta", 1))) {
            // an attachment list whose files were all removed
            PDEmbeddedFilesNameTreeNode files = new PDEmbeddedFilesNameTreeNode();
            // An empty Names array: a leaf with no entries.
            files.getCOSObject().setItem(COSName.NAMES, new COSArray());
            drawn = mergedAddingNotes(d, files);
        }
        try (PDDocument d = Loader.loadPDF(drawn)) {
            Map<String, PDComplexFileSpecification> files = d.getDocumentCatalog().getNames().getEmbeddedFiles().getNames();
            assertNotNull(files);
            // Only notes.txt is present, since the empty list adds nothing.
            assertEquals(1, files.size());
            PDComplexFileSpecification spec = files.values().iterator().next();
            assertEquals("notes.txt", spec.getFilename());
            assertEquals("some notes", new String(spec.getEmbeddedFile().toByteArray(), StandardCharsets.US_ASCII));
        }
    }

    @Test
    public void keepsTheAttachmentsOfKidNodesWhenOneIsAddedToAMergedDocument() throws Exception {
        byte[] drawn;
        try (PDDocument d = Loader.loadPDF(pdf("theta", 1))) {
            // the files of a larger attachment tree lie in its kid nodes
            PDComplexFileSpecification old = new PDComplexFileSpecification();
            old.setFile("old.txt");
            old.setEmbeddedFile(new PDEmbeddedFile(d, new ByteArrayInputStream("old notes".getBytes(StandardCharsets.US_ASCII))));
            PDEmbeddedFilesNameTreeNode kid = new PDEmbeddedFilesNameTreeNode();
            // The root gets only Kids and no Names of its own, so old.txt lives in the single kid
            // leaf.
            kid.setNames(Map.of("old.txt", old));
            PDEmbeddedFilesNameTreeNode files = new PDEmbeddedFilesNameTreeNode();
            files.setKids(List.of(kid));
            drawn = mergedAddingNotes(d, files);
        }
        try (PDDocument d = Loader.loadPDF(drawn)) {
            Map<String, PDComplexFileSpecification> files = d.getDocumentCatalog().getNames().getEmbeddedFiles().getNames();
            // getNames reads only the root's own Names, so a count of 2 means the output root
            // lists old.txt and notes.txt directly.
            assertEquals(2, files.size());
            assertEquals("old notes", new String(files.get("old.txt").getEmbeddedFile().toByteArray(), StandardCharsets.US_ASCII));
        }
    }

    @Test
    public void appendsAPageRangeAndDrawsOverTheImportedPage() throws Exception {
        MergeDocument doc = new MergeDocument();
        // The arguments 2, 2 give two pages starting at page 2, gamma pages 2 and 3, returned as
        // AppendedPage objects.
        AppendedPage[] pages = doc.append(new PdfDocument(pdf("gamma", 4)), 2, 2);
        assertEquals(2, pages.length);
        // An element added to an appended page is drawn on top of the imported content.
        pages[0].getElements().add(new Label("stamped text", 72, 100, 300, 20));
        try (PDDocument d = Loader.loadPDF(doc.draw())) {
            assertEquals(2, d.getNumberOfPages());
            PDFTextStripper stripper = new PDFTextStripper();
            // Limits text extraction to the first output page.
            stripper.setStartPage(1);
            stripper.setEndPage(1);
            String first = stripper.getText(d);
            assertTrue(first.contains("gamma page 2") && first.contains("stamped text"));
            assertNotNull(d.getPage(1).getContents());
        }
    }

    @Test
    public void annotationsThatReferToEachOtherKeepTheirLinksOnEveryMergedPage() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument d = new PDDocument()) {
            PDPage p = new PDPage();
            d.addPage(p);
            PDAnnotationText note = new PDAnnotationText();
            note.setRectangle(new PDRectangle(50, 50, 20, 20));
            note.setContents("a (note)");
            PDAnnotationPopup popup = new PDAnnotationPopup();
            popup.setRectangle(new PDRectangle(80, 50, 100, 50));
            // The popup's Parent and the note's Popup refer to each other, a cycle the merge has
            // to copy.
            popup.getCOSObject().setItem(COSName.PARENT, note);
            note.setPopup(popup);
            p.getAnnotations().add(note);
            p.getAnnotations().add(popup);
            d.save(out);
        }
        // The same bytes are merged twice, so each output page must link its own copies, not the
        // other page's.
        MergeDocument merged = MergeDocument.merge(new PdfDocument(out.toByteArray()), new PdfDocument(out.toByteArray()));
        try (PDDocument d = Loader.loadPDF(merged.draw())) {
            for (PDPage page : d.getPages()) {
                List<PDAnnotation> annotations = page.getAnnotations();
                PDAnnotationText note = (PDAnnotationText) annotations.get(0);
                assertEquals("a (note)", note.getContents());
                // == on COS objects checks identity: the note's popup must be the very dictionary
                // listed second on the same page.
                assertTrue(note.getPopup().getCOSObject() == annotations.get(1).getCOSObject());
                assertTrue(annotations.get(1).getCOSObject().getCOSDictionary(COSName.PARENT) == note.getCOSObject());
            }
        }
    }

    /** Whether the structure node or one of its descendants is an element of the type. */
    private static boolean holdsElement(PDStructureNode node, String type) {
        // Depth-first: checks each element kid's type, then searches inside it; MCID and other
        // kids that are not elements are skipped.
        for (Object kid : node.getKids()) {
            if (kid instanceof PDStructureElement && (type.equals(((PDStructureElement) kid).getStructureType()) || holdsElement((PDStructureElement) kid, type))) {
                return true;
            }
        }
        return false;
    }

    /** A marked one-page document, MCID 0 on its page, whose structure tree root the build fills. */
    private static byte[] taggedOnePage(java.util.function.BiConsumer<PDPage, PDStructureTreeRoot> build) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument d = new PDDocument()) {
            PDPage page = new PDPage();
            d.addPage(page);
            // Draws a line inside content tagged P with MCID 0.
            page.setContents(new PDStream(d, new ByteArrayInputStream("/P <</MCID 0>> BDC 72 700 m 200 700 l S EMC".getBytes(StandardCharsets.ISO_8859_1))));
            // StructParents 0 is the key the parent tree uses for this page.
            page.setStructParents(0);
            PDStructureTreeRoot root = new PDStructureTreeRoot();
            build.accept(page, root);
            d.getDocumentCatalog().setStructureTreeRoot(root);
            PDMarkInfo markInfo = new PDMarkInfo();
            markInfo.setMarked(true);
            d.getDocumentCatalog().setMarkInfo(markInfo);
            // Objects are saved uncompressed, so the following checks can search the file bytes
            // for how the structure was written.
            d.save(out, CompressParameters.NO_COMPRESSION);
        }
        return out.toByteArray();
    }

    @Test
    public void mergesATaggedDocumentWhoseElementHoldsADirectKidElement() throws Exception {
        byte[] tagged = taggedOnePage((page, root) -> {
            COSDictionary document = new COSDictionary();
            document.setName(COSName.S, "Document");
            document.setItem(COSName.P, root);
            // the paragraph is a direct dictionary inside the direct /K array of its parent element
            COSDictionary paragraph = new COSDictionary();
            // setDirect writes the paragraph inline in its parent's array instead of as an
            // indirect object.
            paragraph.setDirect(true);
            paragraph.setName(COSName.S, "P");
            paragraph.setItem(COSName.P, document);
            // K 0 makes MCID 0 the paragraph's only content.
            paragraph.setInt(COSName.K, 0);
            paragraph.setItem(COSName.PG, page);
            COSArray kids = new COSArray(List.of(paragraph));
            kids.setDirect(true);
            document.setItem(COSName.K, kids);
            root.getCOSObject().setItem(COSName.K, document);
            // a direct element has no reference, so the parent tree maps MCID 0 to its parent
            COSDictionary parentTree = new COSDictionary();
            // Nums is [0, [document]]: key 0 is the page's StructParents, and index 0 of the array
            // stands for MCID 0.
            parentTree.setItem(COSName.NUMS, new COSArray(List.of(COSInteger.ZERO, new COSArray(List.of(document)))));
            root.getCOSObject().setItem(COSName.PARENT_TREE, parentTree);
        });
        // Confirms the saved file holds the paragraph inline, as the first entry of the K array.
        assertTrue(new String(tagged, StandardCharsets.ISO_8859_1).contains("/K [<<\n/S /P\n"));
        MergeDocument merged = MergeDocument.merge(new PdfDocument(tagged), new PdfDocument(pdf("mu", 1)));
        try (PDDocument d = Loader.loadPDF(merged.draw())) {
            assertEquals(2, d.getNumberOfPages());
            PDStructureTreeRoot root = d.getDocumentCatalog().getStructureTreeRoot();
            // Both the Document element and its inline P must reach the merged structure tree.
            assertTrue(holdsElement(root, "Document") && holdsElement(root, "P"));
        }
    }

    @Test
    public void mergesATaggedDocumentWhoseParentTreeKidHoldsItsNumbersByReference() throws Exception {
        byte[] tagged = taggedOnePage((page, root) -> {
            COSDictionary paragraph = new COSDictionary();
            paragraph.setName(COSName.S, "P");
            paragraph.setItem(COSName.P, root);
            paragraph.setInt(COSName.K, 0);
            paragraph.setItem(COSName.PG, page);
            root.getCOSObject().setItem(COSName.K, paragraph);
            COSDictionary kid = new COSDictionary();
            // Wrapping the array in a COSObject saves Nums as an indirect reference, which the
            // check below looks for.
            kid.setItem(COSName.NUMS, new COSObject(new COSArray(List.of(COSInteger.ZERO, new COSArray(List.of(paragraph))))));
            // Limits 0 to 0: the kid covers only key 0.
            kid.setItem(COSName.LIMITS, new COSArray(List.of(COSInteger.ZERO, COSInteger.ZERO)));
            COSDictionary parentTree = new COSDictionary();
            // The parent tree root holds only Kids and no Nums, so key 0 is reached through the
            // kid.
            parentTree.setItem(COSName.KIDS, new COSArray(List.of(kid)));
            root.getCOSObject().setItem(COSName.PARENT_TREE, parentTree);
        });
        // (?s) lets .* cross line breaks, so the pattern finds "/Nums n 0 R" anywhere in the file.
        assertTrue(new String(tagged, StandardCharsets.ISO_8859_1).matches("(?s).*/Nums \\d+ 0 R.*"));
        MergeDocument merged = MergeDocument.merge(new PdfDocument(tagged), new PdfDocument(pdf("nu", 1)));
        try (PDDocument d = Loader.loadPDF(merged.draw())) {
            assertEquals(2, d.getNumberOfPages());
            assertTrue(holdsElement(d.getDocumentCatalog().getStructureTreeRoot(), "P"));
        }
    }
}
