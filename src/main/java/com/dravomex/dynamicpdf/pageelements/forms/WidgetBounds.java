/*
 * Holds a form widget's size, page edges and page number, and writes from them the PDF entries a
 * widget annotation needs. drawWidget writes the annotation entries and drawAppearance adds /AP,
 * which points at an appearance that drawBox can build by painting the background, border and
 * centred text. drawOnPage instead paints a built appearance straight into the page content.
 * Neither drawWidget nor drawAppearance opens or closes the annotation's outer dictionary, so the
 * caller must write both around them.
 */
package com.dravomex.dynamicpdf.pageelements.forms;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.TextAlign;
import com.dravomex.dynamicpdf.forms.FormField;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.FormFieldXObject;
import com.dravomex.dynamicpdf.io.PageWriter;

/**
 * The place of a field's widget on its page, and the widget annotation entries that the widgets
 * of every field kind write: /Type /Annot /Subtype /Widget, /F, /P, /Rect, /BS, /MK and /AP.
 */
class WidgetBounds {

    private static final byte[] annotName = {'A', 'n', 'n', 'o', 't'};
    private static final byte[] widgetName = {'W', 'i', 'd', 'g', 'e', 't'};
    private static final byte[] rectKey = {'R', 'e', 'c', 't'};
    private static final byte[] mkKey = {'M', 'K'};
    private static final byte[] bcKey = {'B', 'C'};
    private static final byte[] bgKey = {'B', 'G'};
    private static final byte[] caKey = {'C', 'A'};
    private static final byte[] apKey = {'A', 'P'};

    /**
     * Size of the widget box; drawBox uses it as the appearance's box.
     */
    final float width;
    final float height;
    /**
     * Edges may come in either order, because drawWidget takes the min and max of each pair when
     * it writes /Rect.
     */
    final float top;
    final float left;
    final float right;
    final float bottom;
    /**
     * Passed to the writer to find the page object written as /P.
     */
    final int pageNumber;

    WidgetBounds(float width, float height, float top, float left, float right, float bottom, int pageNumber) {
        this.width = width;
        this.height = height;
        this.top = top;
        this.left = left;
        this.right = right;
        this.bottom = bottom;
        this.pageNumber = pageNumber;
    }

    /** Writes the widget annotation's entries for the field of the element; /MK has the caption when given. */
    void drawWidget(DocumentWriter writer, FormField field, FormElement element, String caption) {
        writer.writeName(Resource.getType2());
        writer.writeName(annotName);
        writer.writeName(Resource.getSubType());
        writer.writeName(widgetName);
        // computeVisibility is called twice, once for the test and once for the value, so it must
        // give the same result both times.
        if (element.computeVisibility() != AnnotationFlags.NONE) {
            writer.writeName(FormField.getAnnotationFlagKey());
            writer.writeNumber(element.computeVisibility().getValue());
        }
        writer.writeName((byte) 'P');
        writer.writeReferenceShallow(writer.getPageObject(this.pageNumber));
        writer.writeName(rectKey);
        writer.writeArrayOpen();
        // /Rect is normalised to lower-left then upper-right: left 200, right 50, bottom 700 and
        // top 720 give [50 700 200 720].
        writer.writeNumber(Math.min(this.left, this.right));
        writer.writeNumber(Math.min(this.bottom, this.top));
        writer.writeNumber(Math.max(this.left, this.right));
        writer.writeNumber(Math.max(this.bottom, this.top));
        writer.writeArrayClose();
        // When a border style is set, it writes its own entry into the annotation.
        if (field.getBorderStyle() != null) {
            field.getBorderStyle().draw(writer);
        }
        // /MK is always written, even when empty, since its open and close do not depend on any
        // field setting.
        writer.writeName(mkKey);
        writer.writeDictionaryOpen();
        // Rotation is reduced modulo 360 and written only when positive: 450 gives 90 and 360
        // gives nothing; a negative value such as -90 leaves a negative remainder and is skipped.
        if (field.getRotate() % 360 > 0) {
            writer.writeName((byte) 'R');
            writer.writeNumber(field.getRotate() % 360);
        }
        if (field.getBorderColor() != null) {
            writer.writeName(bcKey);
            field.getBorderColor().drawArray(writer);
        }
        if (field.getBackgroundColor() != null) {
            writer.writeName(bgKey);
            field.getBackgroundColor().drawArray(writer);
        }
        if (caption != null) {
            writer.writeName(caKey);
            writer.writeText(caption);
        }
        writer.writeDictionaryClose();
    }

    /** Writes /AP with the normal appearance. */
    void drawAppearance(DocumentWriter writer, Resource appearance) {
        writer.writeName(apKey);
        writer.writeDictionaryOpen();
        writer.writeName((byte) 'N');
        // The appearance is registered with the writer's resources, and /N refers to what add
        // returns.
        writer.writeReference(writer.getResources().add(appearance));
        writer.writeDictionaryClose();
    }

    /**
     * An appearance of the widget: its background, its border and a text centred in it (a
     * button's label, a check box's symbol); the text is left out when null.
     */
    FormFieldXObject drawBox(DocumentWriter writer, FormField field, String text, Font font, float fontSize,
                             Color textColor) {
        // The appearance has the same width and height as the widget, so all later drawing uses
        // coordinates local to the box.
        FormFieldXObject appearance = new FormFieldXObject(field, this.width, this.height, writer,
                writer.createContentBuffer());
        if (field.getBackgroundColor() != null) {
            appearance.setFillColor(field.getBackgroundColor());
            appearance.write_re(0, 0, this.width, this.height);
            appearance.write_f();
        }
        if (field.getBorderColor() != null) {
            appearance.setStrokeColor(field.getBorderColor());
            appearance.setLineWidth(1);
            // The stroke rectangle is inset by half the 1-unit line width so the line stays inside
            // the box: a 100 by 20 widget strokes from 0.5,0.5 at 99 by 19, whose outer edge
            // reaches 0 and 100.
            appearance.write_re(0.5f, 0.5f, this.width - 1, this.height - 1);
            appearance.write_S();
        }
        // Text is drawn only when both the text and a font are given.
        if (text != null && font != null) {
            // A positive fontSize is used as it is; otherwise the size is 70% of the height,
            // capped at 12: a 10-high box gives 7 and a 30-high box gives 12.
            float size = fontSize > 0 ? fontSize : Math.min(12, this.height * 0.7f);
            // Centres the ascender-to-descender span vertically: height 20, ascender 9 and
            // descender -3 give (20 - 12) / 2 = 4.
            float y = (this.height - (font.getAscender(size) - font.getDescender(size))) / 2;
            appearance.setFontsAssigned(true);
            appearance.setCurrentFont(font);
            // The font is also added to the form's appearance, besides being set on this stream.
            writer.getDocument().getForm().getAppearance().addFont(font);
            font.getTextLines(text.toCharArray(), this.width, this.height, size).draw(appearance, 0, y,
                    TextAlign.CENTER, textColor, false, false);
        }
        // The stream is closed before it is returned, so a caller gets a finished appearance.
        appearance.closeStream();
        return appearance;
    }

    /** Draws the appearance on the page at the element's place, as a flattened field. */
    void drawOnPage(PageWriter writer, FormFieldXObject appearance, FormElement element) {
        // The save and restore around the drawing keep these cm changes from reaching later page
        // content.
        writer.write_q_();
        // Puts the origin at the element's y plus height, passed through the page's translateY,
        // with x mapped by translateX.
        writer.write_cm(1, 0, 0, 1, writer.getDimensions().translateX(element.getX()),
                writer.getDimensions().translateY(element.getY() + element.getHeight()));
        int rotation = element.getRotate() % 360;
        // At a quarter turn the box's width and height swap, so the origin is shifted by width
        // minus height: a 100 by 20 element moves by -80.
        if (rotation == 90 || rotation == 270) {
            writer.write_cm(1, 0, 0, 1, 0, -(element.getWidth() - element.getHeight()));
        }
        writer.write_Do(appearance);
        writer.write_Q();
    }
}
