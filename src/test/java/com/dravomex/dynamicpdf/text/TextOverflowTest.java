package com.dravomex.dynamicpdf.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.pageelements.TextArea;

/** The text that a text area hands on to the area that continues it. */
public class TextOverflowTest {

    // 12 pt Helvetica: one line fits in 20 pt; the blank line between the paragraphs overflows first.
    private static TextArea area() {
        return new TextArea("First paragraph\n\nSecond paragraph", 0, 0, 200, 20, Font.getHelvetica(), 12);
    }

    @Test
    public void cleanParagraphBreaksDropTheBlankLinesAtTheTopOfTheOverflow() {
        // The two-argument overflow cleans paragraph breaks, because area() leaves the default
        // setting.
        assertEquals("Second paragraph", area().getOverflowTextArea(0, 0).getText());

        TextArea plain = area();
        plain.setCleanParagraphBreaks(false);
        TextArea rest = plain.getOverflowTextArea(0, 0, 200, 20);
        // Without cleaning, the blank line becomes the first line of the overflow.
        assertEquals("\nSecond paragraph", rest.getText());
        assertEquals("Second paragraph", rest.getOverflowTextArea().getText());
        // The overflow is null once all the text fits.
        assertNull(rest.getOverflowTextArea().getOverflowTextArea());
    }
}
