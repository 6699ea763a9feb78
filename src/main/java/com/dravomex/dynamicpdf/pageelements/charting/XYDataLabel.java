/*
 * Holds the styling of a chart data label and draws its text next to a point on a PageWriter page.
 * Color, font and font size start unset and are filled from the chart by applyChartDefaults, which
 * has to run before either draw method because both measure text with the font. drawLabelAt places
 * text with axis-aligned offsets steered by horizontal and centered flags, while drawLabel moves
 * it along a direction computed from position and angle with trigonometry. Both read the shared
 * static PlotAreaElement.formatCode, and drawLabel may advance it afterwards.
 */
package com.dravomex.dynamicpdf.pageelements.charting;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.TextAlign;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.text.TextLineList;

public abstract class XYDataLabel {
    private Color color;
    private Font font;
    /**
     * Although typed DataLabelAlign, its code is matched in textAlignFor against the
     * DataLabelAlign2 constants 1 to 5.
     */
    private DataLabelAlign align;
    private float angle;
    private float fontSize;
    /**
     * Gap between point and label; drawLabelAt applies it along one axis, drawLabel along the
     * placement direction.
     */
    private float padding;
    private DataLabelPosition position;
    private String prefix;
    private String seperator;
    private String suffix;
    /**
     * Zero means the label is as wide as its measured text; a positive value is used as the
     * wrapping width.
     */
    private float width;
    private boolean wrapText;

    /**
     * Color, font and fontSize stay null or 0 so applyChartDefaults can tell they were never
     * chosen.
     */
    public XYDataLabel() {
        this.suffix = "";
        this.prefix = "";
        this.seperator = ",";
        this.position = DataLabelPosition.AUTO;
        this.padding = 10F;
        this.angle = 0F;
        this.wrapText = true;
        this.width = 0F;
        this.align = DataLabelAlign.AUTO;
    }


    /**
     * Fills only values still unset, so explicit settings survive; a font size of zero or below
     * counts as unset.
     */
    public void applyChartDefaults(Chart chart) {
        if (this.color == null) {
            this.color = chart.getTextColor();
        }

        if (this.font == null) {
            this.font = chart.getFont();
        }

        if (this.fontSize <= 0F) {
            this.fontSize = chart.getFontSize();
        }

    }

    /**
     * With horizontal true, padding shifts the anchor along x for every position, otherwise along
     * y; centered forces CENTER when the position is AUTO. Every path sets a rotation pivot with
     * setDimensionsSimpleRotate before drawing and calls resetDimensions after.
     */
    public void drawLabelAt(PageWriter writer, float x, float y, String text, boolean horizontal, boolean centered) {
        int formatCode = PlotAreaElement.formatCode;

        char[] chars = text.toCharArray();
        float textWidth;
        // A zero width measures the text at fontSize and wraps to that measured width.
        if (0F == this.width)
        {
            textWidth = this.font.getTextWidth(chars, this.fontSize);
            if (0 != formatCode)
            {
                textWidth = this.width;
            }
        }
        else
        {
            textWidth = this.width;
        }

        TextLineList textLines = this.font.getTextLines(chars, textWidth, this.fontSize);
        if (!this.wrapText) {
            // With wrapping off, the height used below for vertical offsets becomes
            // getTextHeight(1).
            textLines.setHeight(textLines.getTextHeight(1));
        }

        float textHeight = textLines.getTextHeight();
        float angle = this.angle;
        DataLabelPosition position = this.position;
        // Angles beyond ±360 are reduced with %, then negatives get 360 added: -450 gives -90 then
        // 270, -360 skips the first step and becomes 0, and 360 stays 360.
        if (angle < -360F || angle > 360F) {
            angle %= 360F;
        }

        if (angle < 0F) {
            angle += 360F;
        }

        // Pick a position from the angle when the position is automatic
        autoPosition:
        {
            // Only the local copy is resolved; the field keeps AUTO, and textAlignFor further down
            // receives the field.
            if (this.position == DataLabelPosition.AUTO) {
                if (centered) {
                    position = DataLabelPosition.CENTER;
                    if (0 == formatCode) {
                        break autoPosition;
                    }
                }

                if (angle == 0F) {
                    if (horizontal) {
                        position = DataLabelPosition.RIGHT;
                        if (0 == formatCode) {
                            break autoPosition;
                        }
                    }

                    position = DataLabelPosition.ABOVE;
                    if (0 == formatCode) {
                        break autoPosition;
                    }
                }

                // Angles in the right half-plane keep the text on the right of the point.
                if ((angle > 0F && angle <= 90F) || (angle > 270F && angle <= 360F)) {
                    position = DataLabelPosition.RIGHT;
                    if (0 == formatCode) {
                        break autoPosition;
                    }
                }

                // Left-leaning angles are turned by 180 degrees into the right half-plane while
                // the text moves left: 120 becomes 300, and 200 in the next step becomes 20.
                if (angle > 90F && angle <= 180F) {
                    position = DataLabelPosition.LEFT;
                    angle += 180F;
                    if (0 == formatCode) {
                        break autoPosition;
                    }
                }

                if (angle > 180F && angle <= 270F) {
                    position = DataLabelPosition.LEFT;
                    angle -= 180F;
                }
            }
        }

        float textY;

        placed:
        {
            centerPlacement:
            {
                rightPlacement:
                {
                    leftPlacement:
                    {
                        // Each case jumps to the end of one labeled block: code after
                        // leftPlacement handles LEFT, after rightPlacement RIGHT, after
                        // centerPlacement CENTER and any other code, and after the switch BELOW;
                        // ABOVE is handled inline.
                        switch (position.getValue()) {
                            case DataLabelPosition.VAR_LEFT:
                                textY = y;
                                break leftPlacement;
                            case DataLabelPosition.VAR_RIGHT:
                                textY = y;
                                break rightPlacement;
                            case DataLabelPosition.VAR_ABOVE: {
                                if (horizontal) {
                                    // Horizontal ABOVE draws, resets and returns right here,
                                    // centering the text on the shifted x with its top textHeight
                                    // above y.
                                    float shiftedX = this.padding + x;
                                    writer.setDimensionsSimpleRotate(shiftedX, y, angle);
                                    x = shiftedX - textWidth / 2F;
                                    textY = y - textHeight;
                                    if (0 == formatCode) {
                                        textLines.draw(writer, x, textY, this.textAlignFor(this.position), this.color, false, false);
                                        writer.resetDimensions();
                                        return;
                                    }
                                } else {
                                    textY = y;
                                }
                                // Vertical ABOVE: pivot padding above the point, text centered on
                                // x and raised by its height, e.g. y 200, padding 10, height 12
                                // gives textY 178.
                                float shiftedY = textY - this.padding;
                                writer.setDimensionsSimpleRotate(x, shiftedY, angle);
                                x -= textWidth / 2F;
                                textY = shiftedY - textHeight;
                                if (0 != formatCode) {
                                    break;
                                }
                                break placed;
                            }
                            case DataLabelPosition.VAR_BELOW:
                                textY = y;
                                break;
                            default:
                                textY = y;
                                break centerPlacement;
                        }

                        // BELOW lands here; the text is centered on x.
                        if (horizontal) {
                            float shiftedX = x + this.padding;
                            writer.setDimensionsSimpleRotate(shiftedX, textY, angle);
                            x = shiftedX - textWidth / 2F;
                            if (0 == formatCode) {
                                break placed;
                            }
                        }
                        textY = y - this.padding;
                        writer.setDimensionsSimpleRotate(x, textY, angle);
                        x -= textWidth / 2F;
                        if (0 == formatCode) {
                            break placed;
                        }
                    }

                    // LEFT: subtracting the whole width makes the text end at the anchor, and half
                    // the height centers it vertically.
                    if (horizontal) {
                        float shiftedX = x + this.padding;
                        writer.setDimensionsSimpleRotate(shiftedX, textY, angle);
                        x = shiftedX - textWidth;
                        textY -= textHeight / 2F;
                        if (0 == formatCode) {
                            break placed;
                        }
                    }
                    float shiftedY = y - this.padding;
                    writer.setDimensionsSimpleRotate(x, shiftedY, angle);
                    x -= textWidth;
                    textY = shiftedY - textHeight / 2F;
                    if (0 == formatCode) {
                        break placed;
                    }
                }

                // RIGHT: the text starts at the anchor and is centered vertically.
                if (horizontal) {
                    x += this.padding;
                    writer.setDimensionsSimpleRotate(x, textY, angle);
                    textY -= textHeight / 2F;
                    if (0 == formatCode) {
                        break placed;
                    }
                }
                float shiftedY = y - this.padding;
                writer.setDimensionsSimpleRotate(x, shiftedY, angle);
                textY = shiftedY - textHeight / 2F;
                if (0 == formatCode) {
                    break placed;
                }
            }

            // CENTER and unmatched positions keep the pivot on the point and center the box on it,
            // e.g. width 40 and height 12 at (100, 200) start at (80, 194).
            if (horizontal) {
                writer.setDimensionsSimpleRotate(x, textY, angle);
                textY -= textHeight / 2F;
                x -= textWidth / 2F;
                if (0 != formatCode) {
                    writer.setDimensionsSimpleRotate(x, textY, angle);
                    textY -= textHeight / 2F;
                    x -= textWidth / 2F;
                }
            } else {
                writer.setDimensionsSimpleRotate(x, textY, angle);
                textY -= textHeight / 2F;
                x -= textWidth / 2F;
            }
        }

        // Alignment comes from the configured position, not the one resolved above.
        textLines.draw(writer, x, textY, this.textAlignFor(this.position), this.color, false, false);
        writer.resetDimensions();
    }

    /**
     * An explicit alignment code wins. For AUTO, text hugs the point: LEFT placement right-aligns,
     * RIGHT left-aligns, ABOVE, BELOW and CENTER center. NONE (0), and AUTO alignment with any
     * other position such as AUTO, give LEFT.
     */
    private TextAlign textAlignFor(DataLabelPosition position) {
        switch (this.align.getValue())
        {
            case DataLabelAlign2.VALUE_LEFT:
                return TextAlign.LEFT;
            case DataLabelAlign2.VALUE_CENTER:
                return TextAlign.CENTER;
            case DataLabelAlign2.VALUE_RIGHT:
                return TextAlign.RIGHT;
            case DataLabelAlign2.VALUE_JUSTIFY:
                return TextAlign.JUSTIFY;
            case DataLabelAlign2.VALUE_AUTO:
                if (position == DataLabelPosition.ABOVE || position == DataLabelPosition.BELOW || position == DataLabelPosition.CENTER)
                    return TextAlign.CENTER;
                else if (position == DataLabelPosition.LEFT)
                    return TextAlign.RIGHT;
                else if (position == DataLabelPosition.RIGHT) {
                    return TextAlign.LEFT;
                }
            default:
        }
        return TextAlign.LEFT;
    }

    /**
     * Moves the text by padding along a direction in degrees built from the resolved position plus
     * the angle, where 0 points toward +x and 90 toward +y, then shifts by half the width or
     * height along the perpendicular so the box is centered on that line.
     */
    public void drawLabel(PageWriter writer, float x, float y, String text) {
        int formatCode = PlotAreaElement.formatCode;
        char[] chars = text.toCharArray();
        float textWidth;
        if (0F == this.width)
        {
            textWidth = this.font.getTextWidth(chars, this.fontSize);
            if (0 != formatCode)
            {
                textWidth = this.width;
            }
        }
        else
        {
            textWidth = this.width;
        }
        TextLineList textLines = this.font.getTextLines(chars, textWidth, this.fontSize);

        if (!this.wrapText) {
            textLines.setHeight(textLines.getTextHeight(1));
        }

        float textHeight = textLines.getTextHeight();
        float padding = this.padding;
        DataLabelPosition position = this.position;
        float angle = this.angle;
        if (angle < -360F || angle > 360F) {
            angle %= 360F;
        }

        if (angle < 0F) {
            angle += 360F;
        }

        // Pick a position from the angle when the position is automatic
        autoPosition:
        {
            // Without horizontal or centered flags, angle 0 always resolves to ABOVE and AUTO
            // never resolves to CENTER.
            if (this.position == DataLabelPosition.AUTO) {
                if (angle == 0F) {
                    position = DataLabelPosition.ABOVE;
                    if (0 == formatCode) {
                        break autoPosition;
                    }
                }

                if ((angle > 0F && angle <= 90F) || (angle > 270F && angle <= 360F)) {
                    position = DataLabelPosition.RIGHT;
                    if (0 == formatCode) {
                        break autoPosition;
                    }
                }

                if (angle > 90F && angle <= 180F) {
                    position = DataLabelPosition.LEFT;
                    angle += 180F;
                    if (0 == formatCode) {
                        break autoPosition;
                    }
                }

                if (angle > 180F && angle <= 270F) {
                    position = DataLabelPosition.LEFT;
                    angle -= 180F;
                }
            }
        }

        drawing:
        {
            // Tests the configured position: a configured CENTER skips padding and is drawn
            // centered on the point further down.
            if (this.position != DataLabelPosition.CENTER) {
                // Direction in degrees in which the label is moved away from the point
                float direction;
                directionSet:
                {
                    quarterTurn:
                    {
                        // Resulting directions: RIGHT uses angle, BELOW angle + 90, LEFT angle +
                        // 180, ABOVE angle + 270.
                        switch (position.getValue()) {
                            case DataLabelPosition.VAR_LEFT:
                                direction = angle;
                                break;
                            case DataLabelPosition.VAR_ABOVE:
                                direction = 270F + angle;
                                if (0 != formatCode) {
                                    break;
                                }
                                break directionSet;
                            case DataLabelPosition.VAR_BELOW:
                                direction = angle;
                                break quarterTurn;
                            default:
                                direction = angle;
                                break directionSet;
                        }
                        direction += 180F;
                        if (0 == formatCode) {
                            break directionSet;
                        }
                    }
                    direction += 90F;
                }

                double pointX = x;
                // Example: point (100, 200), padding 10, ABOVE at angle 0 gives direction 270, so
                // the anchor is (100, 190).
                double anchorX = padding * Math.cos(direction * (Math.PI / 180.0)) + pointX;
                double anchorY = padding * Math.sin(direction * (Math.PI / 180.0)) + y;
                // Perpendicular to the direction, along which the text box is centered.
                float normal = direction + 90F;
                double offsetX = 0D;
                double offsetY = 0D;
                offset:
                {
                    // ABOVE and BELOW center across the width, LEFT and RIGHT across the height;
                    // in the example normal is 360, so x becomes 100 - textWidth / 2.
                    if (position == DataLabelPosition.ABOVE || position == DataLabelPosition.BELOW) {
                        offsetX = Math.cos(normal * Math.PI / 180.0) * textWidth / 2.0;
                        offsetY = Math.sin(normal * Math.PI / 180.0) * textWidth / 2.0;
                        if (0 == formatCode) {
                            break offset;
                        }
                    }

                    if (position == DataLabelPosition.LEFT || position == DataLabelPosition.RIGHT) {
                        offsetX = Math.cos(normal * Math.PI / 180.0) * textHeight / 2.0;
                        offsetY = Math.sin(normal * Math.PI / 180.0) * textHeight / 2.0;
                    }
                }

                x = (float) (anchorX - offsetX);
                y = (float) (anchorY - offsetY);

                // An AUTO position rotates by the adjusted angle, which may have been turned by
                // 180; any other position uses the raw configured angle.
                if (this.position == DataLabelPosition.AUTO) {
                    writer.setDimensionsSimpleRotate(x, y, angle);
                    if (0 != formatCode) {
                        writer.setDimensionsSimpleRotate(x, y, this.angle);
                    }
                } else {
                    writer.setDimensionsSimpleRotate(x, y, this.angle);
                }

                textOrigin:
                {
                    widthOnly:
                    {
                        // Final corner shift: ABOVE lifts by the full height (the example ends at
                        // y 190 - textHeight), LEFT moves back by width and height, BELOW back by
                        // width, RIGHT stays.
                        switch (position.getValue()) {
                            case DataLabelPosition.VAR_LEFT:
                                break;
                            case DataLabelPosition.VAR_ABOVE:
                                y -= textHeight;
                                if (0 != formatCode) {
                                    break;
                                }
                            default:
                                break textOrigin;
                            case DataLabelPosition.VAR_BELOW:
                                break widthOnly;
                        }
                        x -= textWidth;
                        y -= textHeight;
                        if (0 == formatCode) {
                            break textOrigin;
                        }
                    }
                    x -= textWidth;
                }

                // Here the resolved position chooses the alignment.
                textLines.draw(writer, x, y, this.textAlignFor(position), this.color, false, false);
                writer.resetDimensions();
                if (0 == formatCode) {
                    break drawing;
                }
            }

            // Pivot on the point with the normalized angle, text box centered on it.
            writer.setDimensionsSimpleRotate(x, y, angle);
            textLines.draw(writer, x - (textWidth / 2F), y - (textHeight / 2F), this.textAlignFor(this.position), this.color, false, false);
            writer.resetDimensions();
        }

        // With Resource.releaseCode nonzero, PlotAreaElement.formatCode becomes the value read at
        // entry plus one, which changes the branches later calls of both draw methods take.
        if (0 != Resource.releaseCode) {
            PlotAreaElement.formatCode = formatCode + 1;
        }
    }

    public DataLabelAlign getAlign() {
        return align;
    }

    public float getAngle() {
        return angle;
    }

    public Color getColor() {
        return color;
    }

    public Font getFont() {
        return font;
    }

    public float getFontSize() {
        return fontSize;
    }

    public float getPadding() {
        return padding;
    }

    public DataLabelPosition getPosition() {
        return position;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public String getSeperator() {
        return seperator;
    }

    public String getSuffix() {
        return suffix;
    }

    /**
     * Zero means the width is measured from the text at draw time.
     */
    public float getWidth() {
        return this.width;
    }

    public boolean getWrapText() {
        return wrapText;
    }

    public void setAlign(DataLabelAlign align) {
        this.align = align;
    }

    /**
     * Any float is accepted; values beyond ±360 and negatives are normalized only when drawing.
     */
    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    /**
     * Zero or less is replaced by the chart's font size in applyChartDefaults.
     */
    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    /**
     * AUTO lets each draw call pick a side from the angle.
     */
    public void setPosition(DataLabelPosition position) {
        this.position = position;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSeperator(String seperator) {
        this.seperator = seperator;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    /**
     * Turning this off still wraps to the width but uses getTextHeight(1) as the label height.
     */
    public void setWrapText(boolean wrapText) {
        this.wrapText = wrapText;
    }
}
