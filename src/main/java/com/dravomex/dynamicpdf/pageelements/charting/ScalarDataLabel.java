package com.dravomex.dynamicpdf.pageelements.charting;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.TextAlign;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.text.TextLineList;

/**
 * Specifies chart data label defaults.  Can be used by different elements in the charts.
 * 
 */
public class ScalarDataLabel
{
    private Color color;
    private Font font;
    private String prefix;
    private String seperator;
    private boolean showPercentage;
    private boolean showValue;
    private boolean showElement;    
    private String suffix;
    private float fontSize;
   
    /**
     * Initializes a new instance of the ScalarDataLabel class.
     * 
     * @param font Font of the element to display with the scalar label.
     * @param fontSize Font size of the element to display with the scalar label.
     * @param color label color.
     * @param showValue specifies to display the label.
     */
    public ScalarDataLabel(Font font, float fontSize, Color color, boolean showValue) {
        this.prefix = "";
        this.seperator = ",";
        this.suffix = "";
        this.font = font;
        this.fontSize = fontSize;
        this.color = color;
        this.showValue = showValue;
    }

    /**
     * Initializes a new instance of the ScalarDataLabel class.
     * 
     * @param showValue specifies to display the label.
     */
    public ScalarDataLabel(boolean showValue) {
        this.prefix = "";
        this.seperator = ",";
        this.suffix = "";
        this.showValue = showValue;
    }
    
    /**
     * Initializes a new instance
     * @param showValue specifies to add a label.
     * @param showSeries specifies to display the name of the element.
     */
    public ScalarDataLabel(boolean showValue, boolean showSeries) {
        this.prefix = "";
        this.seperator = ",";
        this.suffix = "";
        this.showValue = showValue;
        this.showElement = showSeries;
    }
    
    /**
     * Initializes a new instance of ScalarDataLabel
     * @param showValue specifies to add a label.
     * @param showPercentage specifies to add the percentage.
     * @param showSeries specifies to display the name of the element.
     */
    public ScalarDataLabel(boolean showValue, boolean showPercentage, boolean showSeries) {
        this.prefix = "";
        this.seperator = ",";
        this.suffix = "";
        this.showPercentage = showPercentage;
        this.showValue = showValue;
        this.showElement = showSeries;
    }
    
    /**
     * Draw the data label to page, centered at the given position.
     * 
     * @param writer PageWriter instance to draw to.
     * @param cx x position.
     * @param cy y position.
     * @param labelDetail label text; not used when drawing.
     * @param label TextLineList instance that is the data label.
     */
    public void draw(PageWriter writer, float cx, float cy, String labelDetail, 
            TextLineList label) {
        TextAlign justify = TextAlign.CENTER;
        label.draw(writer, cx, cy, justify, this.getColor(), false, 
            false);
    }

    /**
     * Apply any settings that were not set on this object to 
     * the default values based on the values obtained from the 
     * chart.
     * 
     * @param parent The chart that owns this DataLabel instance.
     */
    public void applyChartDefaults(Chart parent) {
        if (this.color == null) {
            this.color = parent.getTextColor();
        }
        // use font settings defined at chart
        if (this.font == null) {
            this.font = parent.getFont();
        }
        if (this.fontSize <= 0) {
            this.fontSize = parent.getFontSize();
        }
    }
    
    /**
     * Gets the color of label.
     */
    public Color getColor() { return this.color; }

    /**
     * Gets the type of font of the label.
     */
    public Font getFont() { return this.font; }

    /**
     * Gets the font size of the label.
     */
    public float getFontSize() { return this.fontSize; }

    /**
     * Gets the prefix specified for the label. 
     * For example, if the label prefix was "PREF" then a label might 
     *  appear as "PREF 5" when the actual value is 5. 
     */
    public String getPrefix() { return this.prefix; }

    /**
     * Gets the seperator character to use between elements.
     */
    public String getSeperator() { return this.seperator; }

    /**
     * Gets the option of specifying if to show the Element
     * name to the data label elements.
     */
    public boolean getShowElement() { return this.showElement; }

    /**
     * Gets the option of specifying if to show the value as a percent of the total.
     */
    public boolean getShowPercentage() { return this.showPercentage; }

    /**
     * Gets the option of specifying if to show the value of the elements with the data label.
     */
    public boolean getShowValue() { return this.showValue; }

    /**
     * Gets the suffix specified for the label. For example, if the label suffix was "%" 
     * then a label might appear as "5%" when the actual value is 5. 
     */
    public String getSuffix() { return this.suffix; }

    /**
     * Sets the color of the label.
     * 
     * @param value Color of the label.
     */
    public void setColor(Color value) { this.color = value; }

    /**
     * Sets the font of the label.
     * 
     * @param value Font for the label.
     */
    public void setFont(Font value) { this.font = value; }

    /**
     * Sets the font size for the label.
     * 
     * @param value Font size for the label.
     */
    public void setFontSize(float value) { this.fontSize = value; }

    /**
     * Sets the prefix to use for the label. For example, if the entry was P and the value was 12 then the data label is P12.
     * 
     * @param value Prefix for the label.
     */
    public void setPrefix(String value) { this.prefix = value; }

    /**
     * Sets the seperator character to use between elements within the label.
     * 
     * @param value Seperator value.
     */
    public void setSeperator(String value) { this.seperator = value; }

    /**
     * Sets the option of specifying if to show the element
     * name with the data label.
     * 
     * @param value Specifies to show the name of the element.
     */
    public void setShowElement(boolean value) { this.showElement = value; }

    /**
     * Sets the option of specifying if to show the value as a percent of the total.
     * 
     * @param value Specifies to show the value as a percent.
     */
    public void setShowPercentage(boolean value) { this.showPercentage = value; }

    /**
     * Sets the option of specifying if to show the value of the elements with the data label.
     * 
     * @param value Specifies to show the value of the element.
     */
    public void setShowValue(boolean value) { this.showValue = value; }

    /**
     * Sets the suffix to use for the label. For example, if the entry was *, the value was 12 
     * and the value is to be shown then the label shows 12*.
     * 
     * @param value Suffix value.
     */
    public void setSuffix(String value) { this.suffix = value; }
}
