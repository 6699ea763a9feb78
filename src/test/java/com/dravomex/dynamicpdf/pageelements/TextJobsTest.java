/*
 * Draws text elements on pages made with LayoutJobsTest.page and reads them back with
 * LayoutJobsTest.pages, so only text above 11 pt counts. The tests cover TextArea overflow,
 * formatted markup, page numbering tokens from templates and sections, and FormattedTextArea line
 * and split-point queries. Each test builds its own document.
 */
package com.dravomex.dynamicpdf.pageelements;

import static com.dravomex.dynamicpdf.pageelements.LayoutJobsTest.page;
import static com.dravomex.dynamicpdf.pageelements.LayoutJobsTest.pages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravomex.dynamicpdf.Document;
import com.dravomex.dynamicpdf.EvenOddTemplate;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.FontFamily;
import com.dravomex.dynamicpdf.NumberingStyle;
import com.dravomex.dynamicpdf.Page;
import com.dravomex.dynamicpdf.Section;
import com.dravomex.dynamicpdf.Template;

import java.util.List;

import org.junit.Test;


/**
 * Text areas that continue on the next page, formatted text, page numbers and
 * templates, read back from the drawn document.
 */
public class TextJobsTest {

    @Test
    public void textAreaWrapsAndOverflowsToTheNextPage() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 40; i++) {
            text.append("word").append(i).append(' ');
        }
        Document document = new Document();
        // Forty words at 12 pt cannot fit a 100 by 40 box, so the area must overflow.
        TextArea area = new TextArea(text.toString().trim(), 0, 0, 100, 40, Font.getHelvetica(), 12);
        page(document).getElements().add(area);
        // The overflow piece is placed at 0, 0 on the second page.
        TextArea rest = area.getOverflowTextArea(0, 0);
        assertNotNull(rest);
        page(document).getElements().add(rest);
        String[] texts = pages(document);
        assertTrue(texts[0].startsWith("word1 word2"));
        assertTrue(!texts[0].contains("word40"));
        // Splitting on single spaces works because pages() has already collapsed all whitespace.
        // Consecutive words across both pages must run word1, word2, … with none repeated or
        // skipped.
        String[] words = (texts[0] + " " + texts[1]).split(" ");
        assertEquals("word1", words[0]);
        for (int i = 1; i < words.length; i++) {
            assertEquals("word" + (i + 1), words[i]);
        }
    }

    @Test
    public void formattedTextAreaDrawsItsMarkup() throws Exception {
        Document document = new Document();
        FormattedTextArea area = new FormattedTextArea("<p>Plain <b>bold</b> &amp; <i>italic</i></p><p>Second</p>",
                0, 0, 300, 100, FontFamily.getHelvetica(), 12, false);
        page(document).getElements().add(area);
        // Tags are dropped, "&amp;" becomes "&", and the break between paragraphs reads as a
        // space.
        assertEquals("Plain bold & italic Second", pages(document)[0]);
        // All the text fits in 300 by 100, so there is no overflow area.
        assertNull(area.getOverflowFormattedTextArea());
    }

    @Test
    public void pageNumbersAndTemplatesOnEveryPage() throws Exception {
        Document document = new Document();
        Template template = new Template();
        // Per the expected text, %%CP%% becomes the current page number and %%TP%% the total page
        // count.
        template.getElements().add(new PageNumberingLabel("Page %%CP%% of %%TP%%", 0, 0, 200, 20));
        document.setTemplate(template);
        EvenOddTemplate stamp = new EvenOddTemplate();
        stamp.getEvenElements().add(new Label("even", 0, 100, 200, 20));
        stamp.getOddElements().add(new Label("odd", 0, 100, 200, 20));
        document.setStampTemplate(stamp);
        for (int i = 0; i < 3; i++) {
            // The pages carry no elements of their own, so all their text comes from the two
            // templates.
            page(document);
        }
        String[] texts = pages(document);
        assertTrue(texts[0], texts[0].contains("Page 1 of 3") && texts[0].contains("odd"));
        assertTrue(texts[1], texts[1].contains("Page 2 of 3") && texts[1].contains("even"));
        // Page 3 is odd and must show the odd stamp, not the even one.
        assertTrue(texts[2], texts[2].contains("Page 3 of 3") && !texts[2].contains("even"));
    }

    @Test
    public void sectionPageNumbersStartAtTheSectionsStartingNumber() throws Exception {
        Document document = new Document();
        // Section A starts at page index 0 and numbers from 1; section B starts at page index 1
        // and numbers from 5.
        document.getSections().setSection(0, new Section(0, NumberingStyle.NUMERIC, "A-", 1));
        document.getSections().setSection(1, new Section(1, NumberingStyle.NUMERIC, "B-", 5));
        for (int i = 0; i < 3; i++) {
            page(document).getElements().add(new PageNumberingLabel("%%PR%%%%SP%%", 0, 0, 200, 20));
        }
        // %%PR%% gives the section prefix and %%SP%% the page number within the section, so the
        // pages read A-1, B-5, B-6.
        assertEquals(List.of("A-1", "B-5", "B-6"), List.of(pages(document)));
    }

    @Test
    public void aPrefixTokenInADocumentWithoutSectionsAddsNoText() throws Exception {
        Document document = new Document();
        page(document).getElements().add(new PageNumberingLabel("Page %%PR%%%%CP%%", 0, 0, 200, 20));
        // Without sections, %%PR%% yields no text, leaving "Page 1".
        assertEquals("Page 1", pages(document)[0]);
    }

    @Test
    public void formattedTextWrapsAtTheBoxWidthAndBreaksALongWord() throws Exception {
        Document document = new Document();
        FormattedTextArea area = new FormattedTextArea("one two three Abcdefghijklmnopqrstuvwxyz", 0, 0, 70, 200,
                FontFamily.getHelvetica(), 12, false);
        page(document).getElements().add(area);
        String text = pages(document)[0];
        String[] words = text.split(" ");
        assertEquals("one two three", String.join(" ", words[0], words[1], words[2]));
        // Removing spaces rejoins the long word, which proves it was only broken across lines and
        // no letters were lost.
        assertEquals("Abcdefghijklmnopqrstuvwxyz", text.substring("one two three ".length()).replace(" ", ""));
        // More than four words means the 26-letter word needed at least two lines of the 70 pt
        // box.
        assertTrue(text, words.length > 4);
        assertTrue(area.getRequiredHeight() > 4 * 12);
    }

    @Test
    public void theSplitPointIsTheLastLineThatFitsTheHeight() throws Exception {
        FormattedTextArea area = new FormattedTextArea("<p>one</p><p>two</p><p>three</p><p>four</p>", 0, 0, 300, 200,
                FontFamily.getHelvetica(), 12, false);
        // Four one-line paragraphs give one line's height as a quarter of the required height.
        float lineHeight = area.getRequiredHeight() / 4;
        // two and a half lines' height holds the first two lines, so the second is where the area splits
        assertEquals(1, area.getSplitPointLine(lineHeight * 2.5f));
    }

    @Test
    public void anOverflowAreasLatestSplitPointIsOneOfItsOwnLines() throws Exception {
        String text = "<p>one</p><p>two</p><p>three</p><p>four</p><p>five</p><p>six</p><p>seven</p><p>eight</p>";
        float lineHeight = new FormattedTextArea(text, 0, 0, 300, 400, FontFamily.getHelvetica(), 12, false)
                .getRequiredHeight() / 8;
        // A box 3.5 lines tall holds three of the eight lines, so the remaining lines go to the
        // overflow area.
        FormattedTextArea area = new FormattedTextArea(text, 0, 0, 300, lineHeight * 3.5f,
                FontFamily.getHelvetica(), 12, false);
        FormattedTextArea rest = area.getOverflowFormattedTextArea();
        int first = rest.getStartLineIndex();
        int count = rest.getLineCount();
        // first > 0 shows the rest begins after some lines, and count > 1 leaves room for a split
        // point within it.
        assertTrue(first + " " + count, first > 0 && count > 1);
        // each line ends its paragraph, so the rest may split after its last line but one
        assertEquals(first + count - 2, rest.getMaxSplitPointLine());
    }
}
