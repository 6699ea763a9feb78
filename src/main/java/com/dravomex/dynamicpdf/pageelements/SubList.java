package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Align;
import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.Grayscale;
import com.dravomex.dynamicpdf.ListStack;
import com.dravomex.dynamicpdf.NumberingStyle;
import com.dravomex.dynamicpdf.Tag;
import com.dravomex.dynamicpdf.TextAlign;
import com.dravomex.dynamicpdf.io.PageWriter;

/**
 * Represents a sub list in an <see cref="OrderedList"/> object or an <see cref="UnorderedList"/> object.
 */
public abstract class SubList implements IListProperties {
    
    private ListItemList listItems;
    SubList(float width, float height, Font font, float fontSize) {

        this.width = width;
        this.height = height;
        this.font = font;
        this.fontSize = fontSize;
        this.leading = font.getDefaultLeading(fontSize);
    }

     SubList(float width, float height, Font font, float fontSize, boolean rightToLeft) {
        this.rightToLeft = rightToLeft;
        this.width = width;
        this.height = height;
        this.font = font;
        this.fontSize = fontSize;
        this.leading = font.getDefaultLeading(fontSize);
    }

     float getHeight() {
        return height;
    }

    float layoutItems(PageWriter writer, float startXCoordinate, float startYCoordinate, ListStack listStack, float containerHeight) {
        listItems.setWidth(this.containerWidth);
        return listItems.layoutItems(writer, startXCoordinate, startYCoordinate, listStack, containerHeight);
    }

    float measureItems(ListStack listStack) {
        return listItems.measureItems(listStack);
    }

     void setParentItem(ListItem value) {
        parentItem = value;
    }

     void setListItems(ListItemList value) {
        listItems = value;
    }

     void locate(ListStack measureListStack, ListStack locateListStack, float containerHeight) {
        listItems.setWidth(this.containerWidth);
        listItems.locate(measureListStack, locateListStack, containerHeight);
        lastPosition = listItems.getLastPosition();
    }

     void setHeight(float value) {
        height = value;
    }

     void setLevel(int value) {
        level = value;
    }

     float getWidth() {
        return width;
    }

     void setWidth(float value) {
        width = value;
    }

     float getContainerWidth() {
        return containerWidth;
    }

    void setContainerWidth(float value)
    {
        containerWidth = value;
    }

     ListStack getLastPosition() {
        return lastPosition;
    }

     ListItem getParentItem() {
        return parentItem;
    }

    /// <summary>
    /// Gets the alignment of the bullet.
    /// </summary>
    /// <value>The alignment of the bullet.</value>
    @Override
    public Align getBulletAlign() {
        return bulletAlign;
    }

    /// <summary>
    /// Gets of the width of the area in which the bullet can expand.
    /// </summary>
    /// <value>The width of the area in which the bullet can expand.</value>
    @Override
    public float getBulletAreaWidth() {
        return bulletAreaWidth;
    }

    /// <summary>
    /// Gets the prefix of the list.
    /// </summary>
    /// <value>The prefix of the list.</value>
    @Override
    public String getBulletPrefix() {
        return "";
    }

    /// <summary>
    /// Gets the size of the bullet.
    /// </summary>
    /// <value>The size of the bullet.</value>
    @Override
    public float getBulletSize() {
        return bulletSize;
    }

    /// <summary>
    /// Gets the suffix of the list.
    /// </summary>
    /// <value>The suffix of the list.</value>
    @Override
    public String getBulletSuffix() {
        return "";
    }

    /// <summary>
    /// Gets the numbering style of an <see cref="OrderedList"/> object.
    /// </summary>
    /// <value>The numbering style of an <see cref="OrderedList"/> object.</value>
    /// <see cref="UnorderedList"/>
    /// <see cref="NumberingStyle"/>
    @Override
    public NumberingStyle getBulletType() {
        return NumberingStyle.NUMERIC;
    }

    /// <summary>
    /// Gets the default text font.
    /// </summary>
    /// <value>The default text font.</value>
    @Override
    public Font getFont() {
        return font;
    }

    /// <summary>
    /// Gets the default text font size.
    /// </summary>
    /// <value>The default text font size.</value>
    @Override
    public float getFontSize() {
        return fontSize;
    }

    /// <summary>
    /// Gets the leading for the lines.
    /// </summary>
    /// <value>The leading value for the lines.</value>
    @Override
    public float getLeading() {
        return leading;
    }

    /// <summary>
    /// Gets the left indent.
    /// </summary>
    /// <value>The left indent.</value>
    @Override
    public float getLeftIndent() {
        return leftIndent;
    }

    /// <summary>
    /// Gets the level of the list.
    /// </summary>
    /// <value>The level of the list.</value>
    @Override
    public int getLevel() {
        return level;
    }

    /// <summary>
    /// Gets the list item bottom margin.
    /// </summary>
    /// <value>The list item bottom margin.</value>
    @Override
    public float getListItemBottomMargine() {
        return listItemBottomMargin;
    }

    /// <summary>
    /// Gets the list item top margin.
    /// </summary>
    /// <value>The list item top margin.</value>
    @Override
    public float getListItemTopMargine() {
        return listItemTopMargin;
    }

    /// <summary>
    /// Gets the collection of <see cref="ListItem"/> objects of the list.
    /// </summary>
    /// <value>The collection of <see cref="ListItem"/> objects of the list.</value>
    /// <see cref="ListItem"/>
    /// <see cref="ListItemList"/>
    public ListItemList getListItems() {
        return listItems;
    }

    /// <summary>
    /// Gets the paragraph indent of the list.
    /// </summary>
    /// <value>The paragraph indent of the list.</value>
    @Override
    public float getParagraphIndent() {
        return paragraphIndent;
    }

    /// <summary>
    /// Gets the right indent of the list.
    /// </summary>
    /// <value>The right indent of the list.</value>
    @Override
    public float getRightIndent() {
        return rightIndent;
    }

    /// <summary>
    /// Gets a value that indicates whether the text reads from right to left.
    /// </summary>
    /// <value><b>True</b> if the text reads from right to left; otherwise <b>false</b>.</value>
    @Override
    public boolean getRightToLeft() {
        return rightToLeft;
    }

    /// <summary>
    /// Gets a value that indicates whether text is drawn with a strikethrough.
    /// </summary>
    /// <value><b>True</b> if text is drawn with a strikethrough; otherwise <b>false</b>.</value>
    /// <see cref="UnderlineText"/>
    @Override
    public boolean getStrikeThrough() {
        return strikeThrough;
    }

    /// <summary>
    /// Gets a <see cref="StructureElement"/> object associated with the list.
    /// </summary>
    /// <value>The structure element associated with the list.</value>
    /// <seealso cref="StructureElement"/>
    public Tag getTag() {
        return tag;
    }

    /// <summary>
    /// Gets the tag order.
    /// </summary>
    /// <value>The tag order.</value>
    /// <seealso cref="StructureElement"/>
    /// <see cref="TagOrder"/>
    public int getTagOrder() {
        return tagOrder;
    }

    /// <summary>
    /// Gets the alignment of the paragraph.
    /// </summary>
    /// <value>The alignment of the paragraph.</value>
    @Override
    public TextAlign getTextAlign() {
        return textAlign;
    }

    /// <summary>
    /// Gets the text color.
    /// </summary>
    /// <value>The text color.</value>
    @Override
    public Color getTextColor() {
        return textColor;
    }

    /// <summary>
    /// Sets the alignment of the bullet.
    /// </summary>
    /// <param name="value">The alignment of the bullet.</param>
    public void setBulletAlign(Align value) {
        bulletAlign = value;
    }

    /// <summary>
    /// Sets of the width of the area in which the bullet can expand.
    /// </summary>
    /// <param name="value">The width of the area in which the bullet can expand.</param>
    public void setBulletAreaWidth(float value) {
        bulletAreaWidth = value;
    }

    /// <summary>
    /// Sets the size of the bullet.
    /// </summary>
    /// <param name="value">The size of the bullet.</param>
    public void setBulletSize(float value) {
        bulletSize = value;
    }

    /// <summary>
    /// Sets the default text font.
    /// </summary>
    /// <param name="value">The default text font.</param>
    public void setFont(Font value) {
        font = value;
    }

    /// <summary>
    /// Sets the default text font size.
    /// </summary>
    /// <param name="value">The default text font size.</param>
    public void setFontSize(float value) {
        fontSize = value;
        leading = font.getDefaultLeading(fontSize);
    }

    /// <summary>
    /// Sets the leading for the lines.
    /// </summary>
    /// <param name="value">The leading for the lines.</param>
    public void setLeading(float value) {
        leading = value;
    }

    /// <summary>
    /// Sets the left indent.
    /// </summary>
    /// <param name="value">The left indent.</param>
    public void setLeftIndent(float value) {
        leftIndent = value;
    }

    /// <summary>
    /// Sets the list item bottom margin.
    /// </summary>
    /// <param name="value">The list item bottom margin.</param>
    public void setListItemBottomMargin(float value) {
        listItemBottomMargin = value;
    }

    /// <summary>
    /// Sets the list item top margin.
    /// </summary>
    /// <param name="value">The list item top margin.</param>
    public void setListItemTopMargin(float value) {
        listItemTopMargin = value;
    }

    /// <summary>
    /// Sets the paragraph indent of the list.
    /// </summary>
    /// <param name="value">The paragraph indent of the list.</param>
    public void setParagraphIndent(float value) {
        paragraphIndent = value;
    }

    /// <summary>
    /// Sets the right indent of the list.
    /// </summary>
    /// <param name="value">The right indent of the list.</param>
    public void setRightIndent(float value) {
        rightIndent = value;
    }

    /// <summary>
    /// Sets a value that indicates whether the text reads from right to left.
    /// </summary>
    /// <param name="value"><b>True</b> if the text reads from right to left; otherwise <b>false</b>.</param>
    public void setRightToLeft(boolean value) {
        rightToLeft = value;
    }

    /// <summary>
    /// Sets a value that indicates whether text is drawn with a strikethrough.
    /// </summary>
    /// <param name="value">whether text is drawn with a strikethrough.</param>
    /// <see cref="UnderlineText"/>
    public void setStrikeThrough(boolean value) {
        strikeThrough = value;
    }

    /// <summary>
    /// Sets a <see cref="StructureElement"/> object associated with the list.
    /// </summary>
    /// <param name="value">The structure element associated with the list.</param>
    /// <seealso cref="StructureElement"/>
    public void setTag(Tag value) {
        tag = value;
    }

    /// <summary>
    /// Sets the tag order.
    /// </summary>
    /// <param name="value">The tag order for the list.</param>
    /// <seealso cref="StructureElement"/>
    /// <see cref="TagOrder"/>
    public void setTagOrder(int value) {
        tagOrder = value;
    }

    /// <summary>
    /// Sets the alignment of the paragraph.
    /// </summary>
    /// <param name="value">The alignment of the paragraph.</param>
    public void setTextAlign(TextAlign value) {
        textAlign = value;
    }

    /// <summary>
    /// Sets the text color.
    /// </summary>
    /// <param name="value">The text color.</param>
    public void setTextColor(Color value) {
        textColor = value;
    }

    private float width;
    private float height;
    private float containerWidth;
    private ListStack lastPosition;
    private ListItem parentItem;
    private Font font;
    private float fontSize;
    private float leading;
    private float leftIndent;
    private int level;
    private float paragraphIndent;
    private float rightIndent;
    private Align bulletAlign;
    private float bulletAreaWidth;
    private float bulletSize;
    private float listItemTopMargin;
    private float listItemBottomMargin;
    private TextAlign textAlign;
    private Color textColor;
    private boolean strikeThrough;
    private boolean rightToLeft;
    private Tag tag;
    private int tagOrder;

    {
        textColor = Grayscale.getBlack();
        rightIndent = 0F;
        leftIndent = 26F;
        level = 1;
        paragraphIndent = 0F;
        bulletAreaWidth = 22F;
        listItemTopMargin = 0F;
        listItemBottomMargin = 0F;
        strikeThrough = false;
        bulletSize = 0F;
        textAlign = TextAlign.LEFT;
        rightToLeft = false;
        bulletAlign = Align.RIGHT;
        tagOrder = 0;
        parentItem = null;
        containerWidth = 0F;
    }


}
