/*
 * Builds small documents with tagging switched on, draws them to bytes and loads them with PDFBox.
 * Each test then checks the structure tree, the parent tree, or the marked-content operators in a
 * page's content stream. Every test runs in the same order: set TagOptions on the document, add
 * elements to a page, add the page, then call draw. The helpers make an A4 portrait page, read a
 * page's content as Latin-1 text so operators can be searched as strings, and unwrap an element's
 * single kid. One test sets the static TaggablePageElement.strictTagging and resets it in a
 * finally block.
 */
package com.dravomex.dynamicpdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dravomex.dynamicpdf.pageelements.AreaGroup;
import com.dravomex.dynamicpdf.pageelements.Label;
import com.dravomex.dynamicpdf.pageelements.PageNumberingLabel;
import com.dravomex.dynamicpdf.pageelements.Row;
import com.dravomex.dynamicpdf.pageelements.Row2;
import com.dravomex.dynamicpdf.pageelements.Table;
import com.dravomex.dynamicpdf.pageelements.Table2;
import com.dravomex.dynamicpdf.pageelements.TaggablePageElement;
import com.dravomex.dynamicpdf.pageelements.TextArea;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.documentinterchange.logicalstructure.PDStructureElement;
import org.apache.pdfbox.pdmodel.documentinterchange.logicalstructure.PDStructureTreeRoot;
import org.junit.Test;

/**
 * Writes tagged documents through Document.draw and walks their structure tree with PDFBox.
 */
public class TaggedPdfTest {

    /**
     * Every test uses the same A4 portrait page, so positions such as y 700 fall inside it.
     */
    private static Page newPage() {
        return new Page(new PageDimensions(PageSize.A4, PageOrientation.PORTRAIT));
    }

    private static String content(PDPage page) throws Exception {
        // ISO-8859-1 maps each byte to exactly one char, so the content decodes without loss and
        // string indexes equal byte offsets; the indexOf and lastIndexOf comparisons below depend
        // on that.
        return new String(page.getContents().readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    /**
     * Asserts that exactly one kid exists and returns it; PDFBox gives an MCID kid as an Integer
     * and a nested element as a PDStructureElement, so callers either compare it with an Integer
     * or cast it.
     */
    private static Object onlyKid(PDStructureElement element) {
        List<Object> kids = element.getKids();
        assertEquals(1, kids.size());
        return kids.get(0);
    }

    @Test
    public void writesStructureTreeWithMarkedContentInReadingOrder() throws Exception {
        Document document = new Document();
        // Tagging is set on the document before any page is added or drawn.
        document.setTag(new TagOptions());
        Page page = newPage();
        page.getElements().add(new Label("First paragraph", 0, 0, 300, 20, Font.getHelvetica(), 12));
        page.getElements().add(new Label("Second paragraph", 0, 40, 300, 20, Font.getHelvetica(), 12));
        document.getPages().add(page);

        try (PDDocument pdf = Loader.loadPDF(document.draw())) {
            PDDocumentCatalog catalog = pdf.getDocumentCatalog();
            // A marked catalog tells readers that the page content carries tags.
            assertTrue(catalog.getMarkInfo().isMarked());
            PDStructureTreeRoot root = catalog.getStructureTreeRoot();
            assertNotNull(root);
            List<Object> kids = root.getKids();
            // More than two kids are allowed; only the first two are examined, and they must be
            // the labels in the order they were added.
            assertTrue(kids.size() >= 2);
            // each label is an element holding its marked content on the page, in drawing order
            PDStructureElement first = (PDStructureElement) kids.get(0);
            PDStructureElement second = (PDStructureElement) kids.get(1);
            // MCIDs are counted per page from 0 in drawing order: the first label gets 0, the
            // second 1.
            assertEquals(Integer.valueOf(0), onlyKid(first));
            assertEquals(Integer.valueOf(1), onlyKid(second));
            PDPage pdfPage = pdf.getPage(0);
            // PDPage wrappers for the same page are distinct objects, so the comparison is made on
            // their COS dictionaries.
            assertEquals(pdfPage.getCOSObject(), first.getPage().getCOSObject());
            // StructParents 0 is the key under which the parent tree holds this page's array of
            // MCID owners.
            assertEquals(0, pdfPage.getStructParents());
            String text = content(pdfPage);
            // The operand before BDC is the property list carrying the MCID; the substrings also
            // fix the writer's exact spacing.
            assertTrue(text.contains("<</MCID 0>> BDC"));
            assertTrue(text.contains("<</MCID 1>> BDC"));
            // the parent tree maps the page's MCIDs back to their elements
            COSArray nums = root.getCOSObject().getCOSDictionary(COSName.PARENT_TREE).getCOSArray(COSName.NUMS);
            assertEquals(0, nums.getInt(0));
            COSArray parents = (COSArray) nums.getObject(1);
            // Position 0 of the array is MCID 0, owned by the first label's element; position 1 is
            // MCID 1, owned by the second.
            assertEquals(first.getCOSObject(), parents.getObject(0));
            assertEquals(second.getCOSObject(), parents.getObject(1));
        }
    }

    @Test
    public void nestsTableCellsInRowsInTheTable() throws Exception {
        Document document = new Document();
        document.setTag(new TagOptions());
        Page page = newPage();
        Table table = new Table(0, 0, 300, 100);
        table.getColumns().add(150);
        table.getColumns().add(150);
        // Each pass adds a row 20 high with two text cells, so the table ends up as two rows of
        // two cells.
        for (String[] cells : new String[][]{{"Name", "Value"}, {"a", "1"}}) {
            Row row = table.getRows().add(20);
            row.getCellList().add(cells[0]);
            row.getCellList().add(cells[1]);
        }
        page.getElements().add(table);
        document.getPages().add(page);

        try (PDDocument pdf = Loader.loadPDF(document.draw())) {
            // The table is the root's first kid; its kids must be row elements, and each row's
            // kids must be cell elements.
            PDStructureElement tableElement = (PDStructureElement) pdf.getDocumentCatalog().getStructureTreeRoot()
                    .getKids().get(0);
            List<Object> rows = tableElement.getKids();
            assertEquals(2, rows.size());
            // mcid runs across all cells, row by row and left to right: Name gets 0, Value 1, a 2
            // and 1 gets 3.
            int mcid = 0;
            for (Object row : rows) {
                List<Object> cells = ((PDStructureElement) row).getKids();
                assertEquals(2, cells.size());
                for (Object cell : cells) {
                    // each cell holds its text's marked content, in reading order
                    PDStructureElement text = (PDStructureElement) onlyKid((PDStructureElement) cell);
                    assertEquals(Integer.valueOf(mcid++), onlyKid(text));
                }
            }
        }
    }

    @Test
    public void aCellsGroupMayHoldALabelMarkedAsArtifact() throws Exception {
        Document document = new Document();
        document.setTag(new TagOptions());
        Page page = newPage();
        Table table = new Table(0, 0, 300, 100);
        table.getColumns().add(300);
        // The group's 300 by 20 size matches the table's only column and its row height.
        AreaGroup group = new AreaGroup(300, 20);
        Label note = new Label("A note", 0, 0, 300, 20, Font.getHelvetica(), 12);
        // An Artifact tag makes the label's output decoration rather than a structure element.
        note.setTag(new Artifact());
        group.add(note);
        table.getRows().add(20).getCellList().add(group);
        page.getElements().add(table);
        document.getPages().add(page);

        try (PDDocument pdf = Loader.loadPDF(document.draw())) {
            String text = content(pdf.getPage(0));
            // the note is drawn, inside artifact marked content
            int at = text.indexOf("(A note)Tj");
            // at > 0 requires the text to be present. The last /Artifact BMC before it must come
            // after the last EMC before it, so the artifact section is still open when the text is
            // shown. On failure, the message argument prints the whole content.
            assertTrue(text, at > 0 && text.lastIndexOf("/Artifact BMC", at) > text.lastIndexOf("EMC", at));
        }
    }

    @Test
    public void mapsCustomRolesAndMarksPageNumbersAsArtifacts() throws Exception {
        Document document = new Document();
        document.setTag(new TagOptions());
        Page page = newPage();
        Label caption = new Label("A caption", 0, 0, 300, 20, Font.getHelvetica(), 12);
        // The element gets the custom type Caption1, which the role map must tie to the standard
        // paragraph type.
        caption.setTag(new StructureElement(new NamedTagType("Caption1", TagType.getParagraph())));
        page.getElements().add(caption);
        // The page-number label is expected as a pagination artifact with a property list, not as
        // structure.
        page.getElements().add(new PageNumberingLabel("Page", 0, 700, 100, 20, Font.getHelvetica(), 10));
        document.getPages().add(page);

        try (PDDocument pdf = Loader.loadPDF(document.draw())) {
            PDStructureTreeRoot root = pdf.getDocumentCatalog().getStructureTreeRoot();
            // The custom name must appear as a role-map key, and the element must keep it as its
            // structure type rather than the standard type.
            assertTrue(root.getRoleMap().containsKey("Caption1"));
            assertEquals("Caption1", ((PDStructureElement) root.getKids().get(0)).getStructureType());
            String text = content(pdf.getPage(0));
            assertTrue(text.contains("/Artifact <</Type /Pagination>> BDC"));
        }
    }

    @Test
    public void aRenamedTagIsTheTagOfItsMarkedContent() throws Exception {
        Document document = new Document();
        document.setTag(new TagOptions());
        Page page = newPage();
        // Both labels use the name Remark, but one maps to paragraph and the other to span.
        for (TagType type : new TagType[]{TagType.getParagraph(), TagType.getSpan()}) {
            Label remark = new Label("A remark", 0, 0, 300, 20, Font.getHelvetica(), 12);
            remark.setTag(new StructureElement(new NamedTagType("Remark", type)));
            page.getElements().add(remark);
        }
        document.getPages().add(page);

        try (PDDocument pdf = Loader.loadPDF(document.draw())) {
            List<Object> kids = pdf.getDocumentCatalog().getStructureTreeRoot().getKids();
            // A role map binds each name to one standard type, so the second, span-mapped element
            // is given Remark2 while the first keeps Remark.
            assertEquals("Remark2", ((PDStructureElement) kids.get(1)).getStructureType());
            String text = content(pdf.getPage(0));
            // The tag before each BDC is the same renamed type as the structure element that owns
            // the MCID.
            assertTrue(text, text.contains("/Remark <</MCID 0>> BDC"));
            assertTrue(text, text.contains("/Remark2 <</MCID 1>> BDC"));
        }
    }

    @Test
    public void anArtifactTableRowLeavesWhatFollowsTagged() throws Exception {
        Document document = new Document();
        document.setTag(new TagOptions());
        Page page = newPage();
        Table2 table = new Table2(0, 0, 200, 100);
        table.getColumns().add(200);
        Row2 row = table.getRows().add();
        row.getCells().add("Banner");
        // The whole row is marked as an artifact; its tag is set after its cell is added.
        row.setTag(new Artifact());
        page.getElements().add(table);
        page.getElements().add(new Label("After", 0, 200, 200, 20, Font.getHelvetica(), 12));
        document.getPages().add(page);

        try (PDDocument pdf = Loader.loadPDF(document.draw())) {
            String text = content(pdf.getPage(0));
            // the artifact section is closed, and the label after the table is marked content again
            int after = text.indexOf("(After)Tj");
            int banner = text.indexOf("(Banner)Tj");
            // Banner is shown while an artifact section is open: its last /Artifact BMC comes
            // after its last EMC.
            assertTrue(text, text.lastIndexOf("/Artifact BMC", banner) > text.lastIndexOf("EMC", banner));
            // The last BDC before After comes after the last EMC, so After opened its own marked
            // content once the artifact section had closed.
            assertTrue(text, text.lastIndexOf("BDC", after) > text.lastIndexOf("EMC", after));
        }
    }

    @Test
    public void bottomAlignedCellTextSitsAsInAnUntaggedDocument() throws Exception {
        // baselines[0] comes from an untagged draw and baselines[1] from a tagged draw of the same
        // table.
        float[] baselines = new float[2];
        for (int i = 0; i < 2; i++) {
            Document document = new Document();
            if (i == 1) {
                document.setTag(new TagOptions());
            }
            Page page = newPage();
            Table2 table = new Table2(0, 0, 200, 100);
            table.getColumns().add(200);
            // The row is 60 high and its one cell is bottom-aligned, so the text's y position
            // depends on how the vertical alignment is computed.
            table.getRows().add(60).getCells().add("Low").setVAlign(VAlign.BOTTOM);
            page.getElements().add(table);
            document.getPages().add(page);
            try (PDDocument pdf = Loader.loadPDF(document.draw())) {
                String text = content(pdf.getPage(0));
                // Captures the number just before Tm, which is the text matrix's last operand (its
                // y translation), right before Low is shown.
                Matcher tm = Pattern.compile("([\\d.]+) Tm\\s*\\(Low\\)Tj").matcher(text);
                assertTrue(text, tm.find());
                baselines[i] = Float.parseFloat(tm.group(1));
            }
        }
        // The two y positions must agree within 0.01 points, so tagging must not move
        // bottom-aligned text.
        assertEquals(baselines[0], baselines[1], 0.01f);
    }

    @Test
    public void closesAnUnderlinedLabelsAndTextAreasMarkedContentBeforeWhatFollows() throws Exception {
        Document document = new Document();
        document.setTag(new TagOptions());
        Page page = newPage();
        Label label = new Label("Underlined", 0, 0, 300, 20, Font.getHelvetica(), 12);
        // The label and the text area both draw an underline after their text, inside their own
        // marked content.
        label.setUnderline(true);
        page.getElements().add(label);
        TextArea area = new TextArea("Underlined", 0, 100, 300, 20, Font.getHelvetica(), 12);
        area.setUnderline(true);
        page.getElements().add(area);
        page.getElements().add(new Label("After", 0, 200, 300, 20, Font.getHelvetica(), 12));
        document.getPages().add(page);
        try (PDDocument pdf = Loader.loadPDF(document.draw())) {
            String text = content(pdf.getPage(0));
            // each element's marked content ends after its underline, so what follows begins its own
            int underlines = 0;
            // " l\nS\n" is a line segment followed by a stroke, which is how the underlines appear
            // here; each must be followed directly by EMC. The loop stops when indexOf returns -1,
            // and counts each match.
            for (int at = text.indexOf(" l\nS\n"); at > 0; at = text.indexOf(" l\nS\n", at + 1), underlines++) {
                assertTrue(text, text.startsWith(" l\nS\nEMC\n", at));
            }
            // Exactly two such strokes are expected, one for the label and one for the text area.
            assertEquals(text, 2, underlines);
            // The two splits give the same number of pieces only when every /Artifact is followed
            // by BMC.
            assertEquals(text, text.split("/Artifact").length, text.split("/Artifact BMC").length);
        }
    }

    @Test
    public void strictTaggingDrawsAnUntaggedTextAreaAndLabel() throws Exception {
        // strictTagging is static and shared by every test in the JVM, so it is reset in the
        // finally block even when an assertion fails.
        TaggablePageElement.strictTagging = true;
        try {
            Document document = new Document();
            document.setTag(new TagOptions());
            Page page = newPage();
            page.getElements().add(new TextArea("Plain", 0, 0, 300, 20, Font.getHelvetica(), 12));
            page.getElements().add(new Label("Bare", 0, 40, 300, 20, Font.getHelvetica(), 12));
            document.getPages().add(page);
            try (PDDocument pdf = Loader.loadPDF(document.draw())) {
                String text = content(pdf.getPage(0));
                // Under strict tagging, the untagged text area and label are still drawn.
                assertTrue(text, text.contains("(Plain)Tj") && text.contains("(Bare)Tj"));
                // Equal split lengths mean the count of BDC and BMC operators equals the count of
                // EMC, so each opened section is closed; when there are none, both lengths are 1.
                assertEquals(text, text.split("BDC|BMC").length, text.split("EMC").length);
            }
        } finally {
            TaggablePageElement.strictTagging = false;
        }
    }
}
