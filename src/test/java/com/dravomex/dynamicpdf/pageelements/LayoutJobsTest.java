/*
 * Builds documents from tables, lists, paths, groups, areas and images, draws each one to PDF
 * bytes, and reads the result back with PDFBox to check text, content-stream operators, rendered
 * pixels and image matrices. The static helpers are used by every test and by TextJobsTest. page
 * appends an A4 portrait page with 36 pt margins, pages extracts the large-font text of each page,
 * and operators lists the operator names of the first page. The overflow tests chain pieces: each
 * piece goes on a fresh page, and getOverflowRows supplies the next piece until it returns null.
 * No state is shared between tests, because each builds its own Document.
 */
package com.dravomex.dynamicpdf.pageelements;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravomex.dynamicpdf.Align;
import com.dravomex.dynamicpdf.Document;
import com.dravomex.dynamicpdf.Grayscale;
import com.dravomex.dynamicpdf.LineStyle;
import com.dravomex.dynamicpdf.Page;
import com.dravomex.dynamicpdf.PageOrientation;
import com.dravomex.dynamicpdf.PageSize;
import com.dravomex.dynamicpdf.VAlign;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.junit.Test;

/**
 * Tables that continue page by page, nested lists, paths, circles and
 * groups, read back from the drawn document.
 */
public class LayoutJobsTest {

    /**
     * Pages are appended in call order, so the n-th call made for a document gives its n-th drawn
     * page; callers use the returned page to add elements.
     */
    static Page page(Document document) {
        Page page = new Page(PageSize.A4, PageOrientation.PORTRAIT, 36);
        document.getPages().add(page);
        return page;
    }

    /**
     * The 12 pt text of each page on one line: the 10 pt watermark that an
     * unlicensed document carries is left out.
     */
    static String[] pages(Document document) throws Exception {
        // The document is drawn to bytes and parsed again, and try-with-resources closes the
        // loaded PDF after every page has been read.
        try (PDDocument pdf = Loader.loadPDF(document.draw())) {
            String[] texts = new String[pdf.getNumberOfPages()];
            // The filter runs before the stripper collects a glyph, so a glyph of 11 pt or less
            // never reaches the page text.
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void processTextPosition(TextPosition text) {
                    if (text.getFontSizeInPt() > 11) {
                        super.processTextPosition(text);
                    }
                }
            };
            // PDFTextStripper numbers pages from 1, so slot i reads page i + 1; setting the start
            // and end to the same page limits each pass to one page. Runs of whitespace, including
            // the line breaks between rows, collapse to one space, so a two-cell row reads as "R1
            // 10".
            for (int i = 0; i < texts.length; i++) {
                stripper.setStartPage(i + 1);
                stripper.setEndPage(i + 1);
                texts[i] = stripper.getText(pdf).replaceAll("\\s+", " ").trim();
            }
            return texts;
        }
    }

    /**
     * Only page 0's content stream is parsed, and operands are dropped. Names keep their stream
     * order and duplicates, so tests can count how often an operator occurs.
     */
    private static List<String> operators(Document document) throws Exception {
        List<String> names = new ArrayList<>();
        try (PDDocument pdf = Loader.loadPDF(document.draw())) {
            for (Object token : new PDFStreamParser(pdf.getPage(0)).parse()) {
                if (token instanceof Operator) {
                    names.add(((Operator) token).getName());
                }
            }
        }
        return names;
    }

    @Test
    public void tableRowsOverflowPageByPageUnderARepeatedHeader() throws Exception {
        Document document = new Document();
        Table table = new Table(0, 0, 200, 100);
        table.getColumns().add(100);
        table.getColumns().add(100);
        // One leading row, the Name/Value header, is drawn again at the top of every overflow
        // piece.
        table.setRepeatColumnHeaderCount(1);
        Row header = table.getRows().add();
        header.getCellList().add("Name");
        header.getCellList().add("Value");
        for (int i = 1; i <= 12; i++) {
            Row row = table.getRows().add();
            row.getCellList().add("R" + i);
            row.getCellList().add(String.valueOf(i * 10));
        }
        int count = 0;
        // The loop ends only when getOverflowRows returns null; the later tests that might never
        // end cap the count instead.
        for (Table piece = table; piece != null; piece = piece.getOverflowRows()) {
            page(document).getElements().add(piece);
            count++;
        }
        // More than one piece proves the 100 pt tall table really overflowed.
        assertTrue(count > 1);
        assertRowsUnderHeader(pages(document));
    }

    /** Each page starts with the header and the rows R1 10 to R12 120 follow one another over the pages. */
    private static void assertRowsUnderHeader(String[] texts) {
        // Each page's remainder after the header starts with a space, so concatenating the
        // remainders gives one string. For example, "Name Value R1 10 R2 20" contributes " R1 10
        // R2 20". A row that is lost, repeated or reordered at a page boundary breaks the
        // equality.
        StringBuilder all = new StringBuilder();
        for (String text : texts) {
            assertTrue(text, text.startsWith("Name Value"));
            all.append(text.substring("Name Value".length()));
        }
        StringBuilder expected = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            expected.append(" R").append(i).append(' ').append(i * 10);
        }
        assertEquals(expected.toString(), all.toString());
    }

    /**
     * The table has three columns but each row gets only two cells, so the iterator must stop at
     * the cells added rather than at the column count. It must also return the same cell objects
     * that add returned, in the same order.
     */
    @Test
    public void aRowsCellIteratorGivesTheCellsThatWereAdded() throws Exception {
        // three columns, and a row of each table with two cells
        Table table = new Table(0, 0, 300, 100);
        Table2 table2 = new Table2(0, 0, 300, 100);
        for (int i = 0; i < 3; i++) {
            table.getColumns().add(100);
            table2.getColumns().add(100);
        }
        // Both rows are added with a height of 20.
        Row row = table.getRows().add(20);
        Row2 row2 = table2.getRows().add(20);
        List<Object> cells = new ArrayList<>();
        List<Object> cells2 = new ArrayList<>();
        for (String text : new String[] {"Name", "Value"}) {
            cells.add(row.getCellList().add(text));
            cells2.add(row2.getCells().add(text));
        }
        List<Object> iterated = new ArrayList<>();
        row.getCellList().getIterator().forEachRemaining(iterated::add);
        assertEquals(cells, iterated);
        iterated.clear();
        row2.getCells().getIterator().forEachRemaining(iterated::add);
        assertEquals(cells2, iterated);
    }

    @Test
    public void table2RowsOverflowPageByPage() throws Exception {
        Document document = new Document();
        Table2 table = new Table2(0, 0, 200, 100);
        table.getColumns().add(100);
        table.getColumns().add(100);
        for (int i = 1; i <= 12; i++) {
            Row2 row = table.getRows().add();
            row.getCells().add("R" + i);
            row.getCells().add(String.valueOf(i * 10));
        }
        int count = 0;
        for (Table2 piece = table; piece != null; piece = piece.getOverflowRows()) {
            page(document).getElements().add(piece);
            count++;
        }
        assertTrue(count > 1);
        StringBuilder all = new StringBuilder();
        for (String text : pages(document)) {
            // A leading space before each page's text makes page boundaries read like the spaces
            // between rows, matching the expected " R1 10 R2 20 ...".
            all.append(' ').append(text);
        }
        StringBuilder expected = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            expected.append(" R").append(i).append(' ').append(i * 10);
        }
        assertEquals(expected.toString(), all.toString());
    }

    /**
     * The second row holds 60 words in a 100 pt wide splittable cell, so the row is taller than
     * the table and must continue over several pieces. The expected text is "R1 A w1 w2 ... w60
     * R3": the cell "A" appears once, and every word appears once and in order.
     */
    @Test
    public void table2RowTallerThanAPageGoesOnOverTheNextPages() throws Exception {
        Document document = new Document();
        Table2 table = new Table2(0, 0, 200, 100);
        table.getColumns().add(100);
        table.getColumns().add(100);
        table.getRows().add().getCells().add("R1");
        Row2 row = table.getRows().add();
        row.getCells().add("A").setSplittable(true);
        StringBuilder words = new StringBuilder();
        for (int i = 1; i <= 60; i++) {
            words.append(" w").append(i);
        }
        // substring(1) drops the leading space that the loop put before "w1".
        row.getCells().add(words.substring(1)).setSplittable(true);
        table.getRows().add().getCells().add("R3");
        int count = 0;
        // The cap of 10 pieces stops the loop if the chain never ends, and the assertion below
        // fails in that case.
        for (Table2 piece = table; piece != null && count < 10; piece = piece.getOverflowRows()) {
            page(document).getElements().add(piece);
            count++;
        }
        assertTrue(count < 10);
        // The words string still begins with a space, so "R1 A" + words reads "R1 A w1 ...", which
        // matches pages that are joined with single spaces.
        assertEquals("R1 A" + words + " R3", String.join(" ", pages(document)));
    }

    @Test
    public void table2PiecesRepeatOnlyTheHeaderRow() throws Exception {
        Document document = new Document();
        Table2 table = new Table2(0, 0, 200, 100);
        table.getColumns().add(100);
        table.getColumns().add(100);
        table.setRepeatColumnHeaderCount(1);
        Row2 header = table.getRows().add();
        header.getCells().add("Name");
        header.getCells().add("Value");
        for (int i = 1; i <= 12; i++) {
            Row2 row = table.getRows().add();
            row.getCells().add("R" + i);
            row.getCells().add(String.valueOf(i * 10));
        }
        // Overflow pieces are placed on fresh pages until getOverflowRows returns null.
        for (Table2 piece = table; piece != null; piece = piece.getOverflowRows()) {
            page(document).getElements().add(piece);
        }
        String[] texts = pages(document);
        assertTrue(texts.length > 1);
        // Only the header may open each page; a data row drawn again as a header would break the
        // concatenated sequence.
        assertRowsUnderHeader(texts);
    }

    @Test
    public void nestedListsNumberAndBulletTheirItems() throws Exception {
        Document document = new Document();
        OrderedList list = new OrderedList(0, 0, 300, 300);
        list.getItems().add("first");
        ListItem second = list.getItems().add("second");
        // The sub-list belongs to the second item, so its numbering restarts at 1 and is drawn
        // after "2. second".
        second.getSubLists().addOrderedSubList().getListItems().add("inner");
        page(document).getElements().add(list);
        assertEquals("1. first 2. second 1. inner", pages(document)[0]);
    }

    @Test
    public void unorderedListsDrawTheirBulletsAndPassQpdf() throws Exception {
        Document document = new Document();
        // One page is drawn per bullet style, so page i shows styles[i].
        UnorderedListStyle[] styles = {UnorderedListStyle.DISC, UnorderedListStyle.CIRCLE, UnorderedListStyle.SQUARE};
        for (int i = 0; i < styles.length; i++) {
            UnorderedList list = new UnorderedList(0, 0, 200, 40);
            list.setBulletStyle(styles[i]);
            list.getItems().add("item");
            page(document).getElements().add(list);
        }
        File file = File.createTempFile("bullets", ".pdf");
        file.deleteOnExit();
        Files.write(file.toPath(), document.draw());
        // Merging stderr into stdout and reading all output before waitFor keeps qpdf from
        // blocking on a full pipe. The output becomes the failure message if the exit code is not
        // 0.
        Process qpdf = new ProcessBuilder("qpdf", "--check", file.getPath()).redirectErrorStream(true).start();
        String report = new String(qpdf.getInputStream().readAllBytes());
        assertEquals(report, 0, qpdf.waitFor());
        try (PDDocument pdf = Loader.loadPDF(file)) {
            for (int i = 0; i < styles.length; i++) {
                // at 4 pixels a point: the bullet lies left of the item's text, which begins 26 pt in
                BufferedImage image = new PDFRenderer(pdf).renderImage(i, 4);
                // The block is 92 by 80 pixels at scale 4, which is 23 by 20 pt. That stays short
                // of the text, which begins 26 pt in, so only the bullet can darken it. A pixel
                // counts as dark when its lowest colour byte is below 128.
                int dark = 0;
                for (int x = 0; x < 92; x++) {
                    for (int y = 0; y < 80; y++) {
                        dark += (image.getRGB(x, y) & 0xff) < 128 ? 1 : 0;
                    }
                }
                assertTrue("bullet " + i, dark > 20);
            }
        }
    }

    @Test
    public void pathCircleAndGroupsWriteTheirOperators() throws Exception {
        Document document = new Document();
        // The final argument true, together with the "b" expected below, makes the path close,
        // fill and stroke.
        Path path = new Path(10, 10, Grayscale.getBlack(), Grayscale.getBlack(), 1, LineStyle.getSolid(), true);
        path.getSubPaths().add(new LineSubPath(100, 10));
        path.getSubPaths().add(new CurveSubPath(10, 100, 120, 40, 40, 120));
        TransformationGroup rotated = new TransformationGroup(200, 200, 100, 100, 30);
        rotated.add(new Circle(50, 50, 20));
        // The transparency group at 0.5 is expected to emit a "gs" operator, and the rotated group
        // a "cm" operator.
        TransparencyGroup faded = new TransparencyGroup(0.5f);
        faded.add(path);
        Page page = page(document);
        page.getElements().add(faded);
        page.getElements().add(rotated);
        // a circle whose border style is none and that has no fill paints nothing
        page.getElements().add(new Circle(300, 300, 20, 1, LineStyle.getNone()));
        List<String> ops = operators(document);
        assertTrue(ops.toString(), ops.containsAll(List.of("gs", "m", "l", "c", "b", "cm")));
        // The path's curve sub-path gives one "c", so the remaining four of the five come from the
        // rotated circle; the circle with no border and no fill adds none.
        assertEquals(5, ops.stream().filter(op -> op.equals("c")).count());
    }

    @Test
    public void aLineSplitAtAnAreasBoundaryLeavesTheCurrentPieceAboveIt() throws Exception {
        // one line from below the boundary up to above it, one from above it down to below it
        for (Line line : new Line[] {new Line(0, 150, 100, 50), new Line(0, 50, 100, 150)}) {
            ContentArea current = new ContentArea(0, 0, 400, 100);
            // The area argument is 100 and each line crosses y = 100, so only the part of the line
            // above the boundary belongs in the current area.
            line.addToArea(100, current, new ListArea(0, 0, 400, 100));
            Document document = new Document();
            // The page is 400 by 400 with no margin, so the area's top 100 points lie between PDF
            // y 300 and 400.
            Page page = new Page(400, 400, 0);
            page.getElements().add(current);
            document.getPages().add(page);
            try (PDDocument pdf = Loader.loadPDF(document.draw())) {
                List<Object> tokens = new PDFStreamParser(pdf.getPage(0)).parse();
                int points = 0;
                for (int t = 0; t < tokens.size(); t++) {
                    if (tokens.get(t) instanceof Operator && List.of("m", "l").contains(((Operator) tokens.get(t)).getName())) {
                        // the area is the page's top 100 points: PDF y from 300 to 400
                        float y = ((COSNumber) tokens.get(t - 1)).floatValue();
                        assertTrue(line.getY1() + " " + y, y >= 300 - 0.01f);
                        points++;
                    }
                }
                // Two points, one m and one l, make the single segment kept in the area; the part
                // below the boundary is drawn nowhere on this page.
                assertEquals(2, points);
            }
        }
    }

    @Test
    public void spansOverTheEdgeTallRowsAndEmptyListsStillLayOut() throws Exception {
        Document document = new Document();
        Table table = new Table(0, 0, 200, 100);
        table.getColumns().add(100);
        table.getColumns().add(100);
        // The cell spans 3 columns although the table has only 2, and the next row is 300 tall in
        // a 100 pt table. Layout must still go on with both of them.
        table.getRows().add().getCellList().add("wide", 3);
        table.getRows().add(300).getCellList().add("tall");
        Row last = table.getRows().add();
        last.getCellList().add("a");
        last.getCellList().add("b");
        int count = 0;
        // The cap of 5 guards against a chain that never ends. The expected page list below also
        // fixes exactly three table pieces, one row each, and a fourth page for the list.
        for (Table piece = table; piece != null && count < 5; piece = piece.getOverflowRows()) {
            page(document).getElements().add(piece);
            count++;
        }
        OrderedList empty = new OrderedList(0, 0, 100, 100);
        page(document).getElements().add(empty);
        // An empty list has nothing to carry over, so it gives no overflow list and draws no text,
        // which is the "" page.
        assertEquals(null, empty.getOverFlowList());
        String[] texts = pages(document);
        assertEquals(List.of("wide", "tall", "a b", ""), List.of(texts));
    }

    @Test
    public void backgroundImageFillsThePageOrItsBody() throws Exception {
        // A 4 by 3 black image with one red pixel at (1, 1) lets the test check size, colour and
        // orientation after the image is written.
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, 0xff0000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        Document document = new Document();
        page(document).getElements().add(new BackgroundImage(png.toByteArray()));
        BackgroundImage inMargins = new BackgroundImage(png.toByteArray());
        inMargins.setUseMargins(true);
        page(document).getElements().add(inMargins);
        try (PDDocument pdf = Loader.loadPDF(document.draw())) {
            // Each matrix is a b c d e f. The full page is 595 by 842 at the origin. With margins
            // it is 595 − 2·36 = 523 by 842 − 2·36 = 770, shifted 36 pt in on both axes.
            float[][] expected = {{595, 0, 0, 842, 0, 0}, {523, 0, 0, 770, 36, 36}};
            for (int i = 0; i < expected.length; i++) {
                PDPage page = pdf.getPage(i);
                List<Object> tokens = new PDFStreamParser(page).parse();
                List<float[]> drawn = new ArrayList<>();
                for (int t = 0; t < tokens.size(); t++) {
                    // An image is drawn as: six numbers, "cm", the XObject name, then "Do". So t −
                    // 1 is the name, t − 2 is cm, and t − 8 to t − 3 are the matrix.
                    if (tokens.get(t) instanceof Operator && ((Operator) tokens.get(t)).getName().equals("Do")
                            && page.getResources().getXObject((COSName) tokens.get(t - 1)) instanceof PDImageXObject) {
                        PDImageXObject xObject = (PDImageXObject) page.getResources().getXObject((COSName) tokens.get(t - 1));
                        assertEquals(4, xObject.getWidth());
                        assertEquals(3, xObject.getHeight());
                        assertEquals(0xff0000, xObject.getImage().getRGB(1, 1) & 0xffffff);
                        float[] matrix = new float[6];
                        for (int k = 0; k < 6; k++) {
                            matrix[k] = ((COSNumber) tokens.get(t - 8 + k)).floatValue();
                        }
                        assertEquals("cm", ((Operator) tokens.get(t - 2)).getName());
                        drawn.add(matrix);
                    }
                }
                // Exactly one image must be drawn per page, so a background drawn twice fails
                // here.
                assertEquals(1, drawn.size());
                assertArrayEquals(expected[i], drawn.get(0), 0.01f);
            }
        }
    }

    @Test
    public void layoutGridStrokesItsLinesOverTheBody() throws Exception {
        Document document = new Document();
        // One grid is placed over the body of an A4 page.
        page(document).getElements().add(new LayoutGrid());
        List<String> ops = operators(document);
        // A4 less 36 pt margins is 523 x 770: 53 vertical and 77 horizontal dotted lines, and the border.
        assertEquals(130, ops.stream().filter(op -> op.equals("m")).count());
        assertEquals(130, ops.stream().filter(op -> op.equals("l")).count());
        // There is one m, one l and one S per grid line. The extra S strokes the border rectangle,
        // which is drawn with "re" rather than with m and l.
        assertEquals(131, ops.stream().filter(op -> op.equals("S")).count());
        // "d" and "w" show that a dash pattern and a line width are set, and "Tj" shows that text
        // is drawn with the grid.
        assertTrue(ops.toString(), ops.containsAll(List.of("d", "w", "re", "Tj")));
    }

    @Test
    public void anchorAndAreaGroupsPlaceTheirElements() throws Exception {
        Document document = new Document();
        // The group is 100 by 20 and anchored right and bottom, so its label should sit at the
        // body's right and bottom edges.
        AnchorGroup anchored = new AnchorGroup(100, 20, Align.RIGHT, VAlign.BOTTOM);
        anchored.add(new Label("corner", 0, 0, 100, 20));
        Table table = new Table(0, 0, 200, 300);
        table.getColumns().add(200);
        // The area group is 200 by 100, and its height should set the height of the first row.
        AreaGroup area = new AreaGroup(200, 100);
        area.add(new Label("inside", 0, 0, 100, 20));
        table.getRows().add().getCellList().add(area);
        table.getRows().add().getCellList().add("below");
        Page page = page(document);
        page.getElements().add(anchored);
        page.getElements().add(table);
        List<TextPosition> letters = new ArrayList<>();
        try (PDDocument pdf = Loader.loadPDF(document.draw())) {
            new PDFTextStripper() {
                @Override
                protected void processTextPosition(TextPosition text) {
                    if (text.getFontSizeInPt() > 11) {
                        letters.add(text);
                    }
                }
            }.getText(pdf);
        }
        StringBuilder text = new StringBuilder();
        for (TextPosition position : letters) {
            text.append(position.getUnicode());
        }
        assertEquals("cornerinsidebelow", text.toString());
        TextPosition corner = letters.get(0);
        // "corner" and "inside" have six letters each, so indexes 6 and 12 are the first letters
        // of "inside" and "below".
        TextPosition inside = letters.get(6);
        TextPosition below = letters.get(12);
        // PDFBox gives positions from the top left of the crop box, the page's body (523 x 770);
        // a label in a cell is shifted by the cell's 2 pt padding.
        assertEquals(523 - 100, corner.getXDirAdj(), 0.01);
        // If b is the label's baseline offset, the corner letter sits at 750 + b (770 − 20) and
        // the inside letter at 2 + b (after 2 pt of padding). Subtracting each known top therefore
        // leaves the same b.
        assertEquals(inside.getYDirAdj() - 2, corner.getYDirAdj() - (770 - 20), 0.01);
        // The area's height sizes its row: the next row starts below it and the cell's padding.
        assertEquals(100 + 2 * 2, below.getYDirAdj() - inside.getYDirAdj(), 0.01);
    }

    @Test
    public void aShiftedSplitFinderGivesTheDesiredSplitAsItsRangesSeeIt() {
        // The desired split point is 100, and the offset of 10 shifts the ranges onto its
        // coordinates.
        SplitPointFinder finder = new SplitPointFinder(100);
        finder.setOffset(10);
        // ranges are shifted onto the desired split's coordinates, so it is not shifted again
        assertEquals(100, finder.getSplitPoint(false), 0);
        assertEquals(finder.getSplitPoint(false), finder.getDesiredSplitPoint(), 0);
    }
}
