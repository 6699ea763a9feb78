/*
 * Builds a FontFamily from the four DejaVu Sans TrueType files and draws a FormattedTextArea whose
 * markup has plain, bold, italic and bold italic runs. It then reads the page's font resources
 * back and checks that they name exactly those four faces in that order. Assume skips the test
 * when the font files are absent.
 */
package com.dravomex.dynamicpdf;

import static org.junit.Assert.assertEquals;

import com.dravomex.dynamicpdf.pageelements.FormattedTextArea;
import com.dravomex.dynamicpdf.text.OpenTypeFont;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.junit.Assume;
import org.junit.Test;

/**
 * Formatted text picks the bold and italic faces of its font family (DejaVu Sans, fonts-dejavu-core).
 */
public class FontFamilyTest {
    /**
     * The fonts are read from this fixed system directory, so the test runs only where these
     * DejaVu files are installed.
     */
    private static final String DIR = "/usr/share/fonts/truetype/dejavu/";

    @Test
    public void markupChoosesTheFacesOfTheFamily() throws Exception {
        // Only the BoldOblique file is checked before the test proceeds; the other three are
        // loaded from the same directory without a check.
        Assume.assumeTrue(new File(DIR + "DejaVuSans-BoldOblique.ttf").exists());
        FontFamily family = new FontFamily("DejaVu", new OpenTypeFont(DIR + "DejaVuSans.ttf"),
                new OpenTypeFont(DIR + "DejaVuSans-Bold.ttf"), new OpenTypeFont(DIR + "DejaVuSans-Oblique.ttf"),
                new OpenTypeFont(DIR + "DejaVuSans-BoldOblique.ttf"));
        Document document = new Document();
        Page page = new Page(400, 200, 0);
        page.getElements().add(new FormattedTextArea("<p>plain <b>bold</b> <i>italic</i> <b><i>both</i></b></p>",
                10, 80, 380, 100, family, 12, true));
        document.getPages().add(page);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        document.draw(bos);
        List<String> faces = new ArrayList<>();
        try (PDDocument pdf = Loader.loadPDF(bos.toByteArray())) {
            PDResources resources = pdf.getPage(0).getResources();
            for (COSName name : resources.getFontNames()) {
                String font = resources.getFont(name).getName();
                // subset fonts are named with a six letter tag and a plus sign
                if (font.indexOf('+') == 6)
                    faces.add(font.substring(7));
            }
        }
        // List.of compares in order, so the page's fonts must come back as plain, bold, oblique,
        // then bold oblique, and no other subset font may appear.
        assertEquals(List.of("DejaVuSans", "DejaVuSans-Bold", "DejaVuSans-Oblique", "DejaVuSans-BoldOblique"), faces);
    }
}
