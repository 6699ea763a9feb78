/*
 * Draws one page of four rectangles through Document.draw, parses the page's content stream with
 * PDFBox and checks which colour operators were written. The operations helper turns the token
 * list into lines of numeric operands followed by an operator name. The test keeps only the
 * colour-setting lines from that list and counts the rectangle and fill-and-stroke operators.
 */
package com.dravomex.dynamicpdf;

import static org.junit.Assert.assertEquals;

import com.dravomex.dynamicpdf.pageelements.Rectangle;

import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;

/**
 * Each colour class writes its own fill and stroke operators, and a colour
 * equal to the current one is not written again.
 */
public class ColorOperatorTest {

    /** The page's content as "operands operator" lines. */
    private static List<String> operations(Document document) throws Exception {
        List<String> lines = new ArrayList<>();
        try (PDDocument pdf = Loader.loadPDF(document.draw())) {
            StringBuilder operands = new StringBuilder();
            // Numbers pile up until the next Operator token, so each line holds only the numbers
            // that came just before its operator; operands of other types, such as names, are
            // dropped.
            for (Object token : new PDFStreamParser(pdf.getPage(0)).parse()) {
                if (token instanceof Operator) {
                    lines.add(operands + ((Operator) token).getName());
                    operands.setLength(0);
                } else if (token instanceof COSNumber) {
                    // floatValue prints whole numbers as "1.0", which is why the expected strings
                    // carry decimals.
                    operands.append(((COSNumber) token).floatValue()).append(' ');
                }
            }
        }
        return lines;
    }

    @Test
    public void eachColorSpaceWritesItsOwnOperatorsOnce() throws Exception {
        Document document = new Document();
        Page page = new Page(PageSize.A4, PageOrientation.PORTRAIT, 0);
        page.getElements().add(new Rectangle(10, 10, 50, 50, new RgbColor(0, 0, 255), new RgbColor(255, 0, 0)));
        page.getElements().add(new Rectangle(70, 10, 50, 50, new CmykColor(1, 0, 0, 0), new CmykColor(0, 1, 0, 0)));
        page.getElements().add(new Rectangle(130, 10, 50, 50, new Grayscale(0.5f), new Grayscale(0.25f)));
        // The fourth rectangle repeats the third's colours, so its grays must not be written
        // again: four rectangles yield only six colour operators.
        page.getElements().add(new Rectangle(190, 10, 50, 50, new Grayscale(0.5f), new Grayscale(0.25f)));
        document.getPages().add(page);

        List<String> ops = operations(document);

        List<String> colors = new ArrayList<>();
        for (String op : ops) {
            // The operator name is the text after the last space; an operator with no operands has
            // no space, and lastIndexOf gives -1, so the whole line is taken.
            String name = op.substring(op.lastIndexOf(' ') + 1);
            if (name.matches("rg|RG|k|K|g|G")) {
                colors.add(op);
            }
        }
        // For each rectangle the first colour argument is written as the stroke operator and the
        // second as the fill, stroke first; RGB 0,0,255 becomes "0.0 0.0 1.0" after division by
        // 255.
        assertEquals(List.of("0.0 0.0 1.0 RG", "1.0 0.0 0.0 rg", "1.0 0.0 0.0 0.0 K", "0.0 1.0 0.0 0.0 k",
                "0.5 G", "0.25 g"), colors);
        assertEquals(4, ops.stream().filter(op -> op.endsWith(" re")).count());
        // B fills and strokes the path, once per rectangle, even for the rectangle whose colours
        // were skipped.
        assertEquals(4, ops.stream().filter(op -> op.equals("B")).count());
    }
}
