/*
 * Builds one-page documents of form elements, draws them to PDF bytes, loads the bytes with PDFBox
 * and checks the AcroForm: field values, radio groups, combo options, button actions, widget
 * counts, appearance fonts and boxes, and what flattening removes. newPage gives each test an A4
 * portrait page. scaledTwiceAcross wraps an element so that it draws inside an unevenly scaled
 * area, and widgetRect and appearanceBox read a field's first widget rectangle and its normal
 * appearance box. Errors are checked without loading any output: drawing a document whose names
 * clash throws, and an unknown combo choice throws as soon as it is set.
 */
package com.dravomex.dynamicpdf.pageelements.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import com.dravomex.dynamicpdf.Document;
import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.Page;
import com.dravomex.dynamicpdf.PageDimensions;
import com.dravomex.dynamicpdf.PageElement;
import com.dravomex.dynamicpdf.PageOrientation;
import com.dravomex.dynamicpdf.PageSize;
import com.dravomex.dynamicpdf.XYDestination;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.merger.FormFlatteningOptions;

import java.util.Arrays;
import java.util.Collections;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageXYZDestination;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDComboBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDPushButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDRadioButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

/**
 * Writes the form field kinds through Document.draw and reads the AcroForm back with PDFBox.
 * The names are single letters: the separator that splits a full name at its dots is a hidden
 * string that stays empty.
 */
public class FormFieldsTest {

    private static Page newPage() {
        // Each call returns a new page, so tests never share one.
        return new Page(new PageDimensions(PageSize.A4, PageOrientation.PORTRAIT));
    }

    @Test
    public void writesAnAcroFormWithEachFieldKind() throws Exception {
        Document document = new Document();
        Page page = newPage();
        TextField text = new TextField("t", 0, 0, 200, 20);
        text.setDefaultValue("hello");
        CheckBox check = new CheckBox("c", 0, 30, 15, 15);
        check.setExportValue("On");
        check.setDefaultChecked(true);
        RadioButton first = new RadioButton("r", 0, 60, 15, 15);
        first.setExportValue("A");
        RadioButton second = new RadioButton("r", 30, 60, 15, 15);
        second.setExportValue("B");
        second.setDefaultChecked(true);
        ComboBox combo = new ComboBox("k", 0, 90, 100, 20);
        combo.addItem("One");
        combo.addItem("Two");
        combo.setDefaultChoice("Two");
        Button button = new Button("b", 0, 120, 80, 20);
        button.setLabel("Send");
        button.setAction(new SubmitAction("http://localhost/submit"));
        // All six elements go on one page, which the widget count further down relies on.
        for (FormElement element : Arrays.asList(text, check, first, second, combo, button)) {
            page.getElements().add(element);
        }
        document.getPages().add(page);

        // draw returns the whole PDF as bytes for PDFBox to parse; the try block closes the loaded
        // document.
        try (PDDocument pdf = Loader.loadPDF(document.draw())) {
            PDAcroForm form = pdf.getDocumentCatalog().getAcroForm();
            assertEquals("hello", ((PDTextField) form.getField("t")).getValue());
            // The check box set checked by default reads back with its export value, On.
            assertEquals("On", ((PDCheckBox) form.getField("c")).getValue());
            // the two radio buttons of one name form a group with a widget each
            PDRadioButton radio = (PDRadioButton) form.getField("r");
            // Only the second radio button was checked by default, so the group's value is its
            // export value, B.
            assertEquals("B", radio.getValue());
            assertEquals(2, radio.getWidgets().size());
            PDComboBox comboBox = (PDComboBox) form.getField("k");
            // Items come back in the order they were added, and the default choice becomes a
            // one-element value list.
            assertEquals(Arrays.asList("One", "Two"), comboBox.getOptions());
            assertEquals(Collections.singletonList("Two"), comboBox.getValue());
            PDPushButton push = (PDPushButton) form.getField("b");
            // The push button's first widget carries the action in its /A dictionary, whose /S
            // entry names the action type.
            assertEquals("SubmitForm", push.getWidgets().get(0).getCOSObject()
                    .getCOSDictionary(COSName.A).getNameAsString(COSName.S));
            // Six widgets: one each for the text field, check box, combo box and button, and two
            // for the radio group.
            assertEquals(6, pdf.getPage(0).getAnnotations(a -> "Widget".equals(a.getSubtype())).size());
        }
        // a dotted name whose first part is no field is no field, as an undotted unknown name
        assertNull(document.getForm().getFields().getFormField("x.t"));
    }

    /** The fonts that the appearances of a check box and a push button show with are in their resources and /DR. */
    @Test
    public void checkBoxAndButtonAppearancesDeclareTheirFonts() throws Exception {
        Document document = new Document();
        Page page = newPage();
        CheckBox check = new CheckBox("c", 0, 0, 15, 15);
        check.setExportValue("On");
        Button button = new Button("b", 0, 30, 80, 20);
        button.setLabel("Send");
        page.getElements().add(check);
        page.getElements().add(button);
        document.getPages().add(page);

        try (PDDocument pdf = Loader.loadPDF(document.draw())) {
            PDAcroForm form = pdf.getDocumentCatalog().getAcroForm();
            // A check box's normal appearance is a sub-dictionary with one stream per state; the
            // On state is keyed by the export value set above.
            PDAppearanceStream on = form.getField("c").getWidgets().get(0).getAppearance().getNormalAppearance()
                    .getSubDictionary().get(COSName.getPDFName("On"));
            assertNotNull(on.getResources().getFont(COSName.getPDFName("ZaDb")));
            // A push button has a single normal appearance stream rather than one per state.
            PDAppearanceStream label = form.getField("b").getWidgets().get(0).getAppearance().getNormalAppearance()
                    .getAppearanceStream();
            assertNotNull(label.getResources().getFont(COSName.getPDFName("HeBo")));
            // The button's font must also be in the form's default resources, not only in its own
            // stream.
            assertNotNull(form.getDefaultResources().getFont(COSName.getPDFName("HeBo")));
        }
    }

    /** A button whose action is a place in the document goes there with a GoTo action, the widget has no /Dest. */
    @Test
    public void buttonWithADestinationWritesAGoToAction() throws Exception {
        Document document = new Document();
        Page page = newPage();
        Button button = new Button("b", 0, 0, 80, 20);
        // Page number 2 is the second page, which is why another page is added below. PDFBox
        // counts pages from 0, so the target's index is 1.
        button.setAction(new XYDestination(2, 0, 0));
        page.getElements().add(button);
        document.getPages().add(page);
        document.getPages().add(newPage());

        try (PDDocument pdf = Loader.loadPDF(document.draw())) {
            PDAnnotationWidget widget = pdf.getDocumentCatalog().getAcroForm().getField("b").getWidgets().get(0);
            // The destination reaches the widget only through its action, with no /Dest entry.
            assertNull(widget.getCOSObject().getDictionaryObject(COSName.DEST));
            PDActionGoTo goTo = (PDActionGoTo) widget.getAction();
            assertEquals(1, pdf.getPages().indexOf(((PDPageXYZDestination) goTo.getDestination()).getPage()));
        }
    }

    @Test
    public void flattensAFilledFieldIntoThePage() throws Exception {
        Document document = new Document();
        // Default flattening options are enough to turn the filled field into page content.
        document.setFormFlattening(new FormFlatteningOptions());
        Page page = newPage();
        TextField text = new TextField("t", 0, 0, 200, 20);
        text.setDefaultValue("hello");
        page.getElements().add(text);
        document.getPages().add(page);

        try (PDDocument pdf = Loader.loadPDF(document.draw())) {
            // After flattening, no AcroForm stays in the catalog and no widget annotation stays on
            // the page, yet the value's text is still extracted from the page.
            assertNull(pdf.getDocumentCatalog().getAcroForm());
            assertEquals(0, pdf.getPage(0).getAnnotations(a -> "Widget".equals(a.getSubtype())).size());
            assertTrue(new PDFTextStripper().getText(pdf).contains("hello"));
        }
    }

    @Test
    public void refusesADuplicateNameOfAnotherKindAndAChoiceThatIsNotAnOption() {
        Document document = new Document();
        Page page = newPage();
        page.getElements().add(new TextField("d", 0, 0, 200, 20));
        // A check box under the name of an existing text field clashes only when the document is
        // drawn, so the exception comes from draw.
        page.getElements().add(new CheckBox("d", 0, 30, 15, 15));
        document.getPages().add(page);
        assertThrows(GeneratorException.class, document::draw);

        ComboBox combo = new ComboBox("k", 0, 0, 100, 20);
        combo.addItem("One");
        // An item that is not in the list is refused at once, before anything is drawn.
        assertThrows(GeneratorException.class, () -> combo.setDefaultChoice("Three"));
    }

    /** Draws the element in an area at the page's top-left corner, scaled by 2 across and 1 down. */
    private static PageElement scaledTwiceAcross(final PageElement element) {
        return new PageElement() {
            @Override
            public void draw(PageWriter writer) {
                // The area starts at the top-left corner, covers 595 by 842 points and scales by 2
                // across and 1 down. Every element drawn before resetDimensions is placed in it,
                // so the reset keeps the scale off later elements.
                writer.setDimensionsScale(0, 0, 595, 842, 2, 1);
                element.draw(writer);
                writer.resetDimensions();
            }
        };
    }

    /** A list box in an area scaled unevenly gets an appearance as wide and high as its widget, turned or not. */
    @Test
    public void listBoxAppearanceInAScaledAreaFillsItsWidget() throws Exception {
        Document document = new Document();
        Page page = newPage();
        ListBox plain = new ListBox("l", 0, 0, 100, 40);
        ListBox turned = new ListBox("m", 0, 0, 100, 40);
        // Turned by a quarter, the box's 40-point height lies across the page and is doubled.
        turned.setRotate(90);
        for (ListBox listBox : Arrays.asList(plain, turned)) {
            // one-letter items: the separator the appearance splits the value at is a hidden, empty string
            listBox.addItem("A");
            listBox.addItem("B");
            // Each list box is wrapped separately, so each draws in its own scaled area.
            page.getElements().add(scaledTwiceAcross(listBox));
        }
        document.getPages().add(page);

        try (PDDocument pdf = Loader.loadPDF(document.draw())) {
            PDAcroForm form = pdf.getDocumentCatalog().getAcroForm();
            PDRectangle rect = widgetRect(form.getField("l"));
            PDRectangle box = appearanceBox(form.getField("l"));
            // The plain box is 100 wide, doubled to 200, and its appearance box matches the widget
            // in both directions.
            assertEquals(200, rect.getWidth(), 0.01);
            assertEquals(rect.getWidth(), box.getWidth(), 0.01);
            assertEquals(rect.getHeight(), box.getHeight(), 0.01);
            // a quarter turn lays the appearance's width along the widget's height
            rect = widgetRect(form.getField("m"));
            box = appearanceBox(form.getField("m"));
            // The turned widget is 40 × 2 = 80 points across and 100 high, so the appearance box
            // is expected to be 100 wide and 80 high.
            assertEquals(80, rect.getWidth(), 0.01);
            assertEquals(rect.getHeight(), box.getWidth(), 0.01);
            assertEquals(rect.getWidth(), box.getHeight(), 0.01);
        }
    }

    private static PDRectangle widgetRect(PDField field) {
        // Each field in these tests is read at its first widget.
        return field.getWidgets().get(0).getRectangle();
    }

    private static PDRectangle appearanceBox(PDField field) {
        // The BBox of the normal appearance stream is the appearance's own size in its own
        // coordinates.
        return field.getWidgets().get(0).getAppearance().getNormalAppearance().getAppearanceStream().getBBox();
    }

    /** A turned signature in a scaled area has its widget where its other edges put it, on the page. */
    @Test
    public void turnedSignatureInAScaledAreaHasItsRectOnThePage() throws Exception {
        Document document = new Document();
        Page page = newPage();
        Signature signature = new Signature("s", 0, 0, 100, 40);
        signature.setRotate(90);
        page.getElements().add(scaledTwiceAcross(signature));
        document.getPages().add(page);

        try (PDDocument pdf = Loader.loadPDF(document.draw())) {
            PDRectangle rect = widgetRect(pdf.getDocumentCatalog().getAcroForm().getField("s"));
            PDRectangle edges = pdf.getPage(0).getMediaBox();
            // Turned by a quarter, the 40-point height is doubled to 80 across, while the
            // 100-point width runs down the page unscaled.
            assertEquals(80, rect.getWidth(), 0.01);
            assertEquals(100, rect.getHeight(), 0.01);
            // PDF measures up from the bottom of the media box, so the widget's top edge sits at
            // the page height less the top margin, the top of the area the element was placed in
            // at 0, 0.
            assertEquals(edges.getHeight() - page.getDimensions().getTopMargin(), rect.getUpperRightY(), 0.01);
        }
    }

    /** Switching multi-line or password off again gives a plain one-line text field. */
    @Test
    public void textFieldMultiLineAndPasswordCanBeSwitchedOff() throws Exception {
        Document document = new Document();
        Page page = newPage();
        TextField lines = new TextField("t", 0, 0, 200, 20);
        lines.setMultiLine(true);
        // Each flag is switched on and then off again, and the written field must show neither.
        lines.setMultiLine(false);
        TextField hidden = new TextField("p", 0, 30, 200, 20);
        hidden.setPassword(true);
        hidden.setPassword(false);
        page.getElements().add(lines);
        page.getElements().add(hidden);
        document.getPages().add(page);

        try (PDDocument pdf = Loader.loadPDF(document.draw())) {
            PDAcroForm form = pdf.getDocumentCatalog().getAcroForm();
            assertFalse(((PDTextField) form.getField("t")).isMultiline());
            assertFalse(((PDTextField) form.getField("p")).isPassword());
        }
    }
}
