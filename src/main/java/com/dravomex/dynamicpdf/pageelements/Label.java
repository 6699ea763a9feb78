/*
 * Draws a block of text inside a box of given position, width and height. The constructor breaks
 * the text into a TextLineList from the font, box size and font size, and that list then holds the
 * font, text, width and layout, which the setters update in place. drawRotated branches on whether
 * the document carries a tag. Without one, it places the lines by vAlign directly. With one, it
 * switches to text mode, refreshes the lines and lets drawTagged pick the structure element that
 * wraps or accompanies them.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.AttributeClassList;
import com.dravomex.dynamicpdf.AttributeObject;
import com.dravomex.dynamicpdf.AttributeOwner;
import com.dravomex.dynamicpdf.AttributeTypeList;
import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.Grayscale;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.Tag;
import com.dravomex.dynamicpdf.TagType;
import com.dravomex.dynamicpdf.TextAlign;
import com.dravomex.dynamicpdf.VAlign;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.text.TextLineList;

public class Label extends RotatingPageElement implements IArea, ICoordinate {
   /**
    * The constructors pass the literal 12.0F, which matches this value.
    */
   private static final float defaultFontSize = 12.0F;
   private static Font defaultFont;
   private static final TextAlign defaultAlign;
   private static Color defaultColor;
   private TextLineList textLines;
   private Color textColor;
   private TextAlign align;
   private VAlign vAlign;
   private boolean underline;
   private boolean rightToLeft;
   private long serialVersionUID;

   /**
    * Each public constructor ends in the nine-argument one, filling in the static-block defaults
    * for any font, alignment or color left out.
    */
   public Label(String text, float xPosition, float yPosition, float width, float height) {
      this(text, xPosition, yPosition, width, height, defaultFont, 12.0F, defaultAlign, defaultColor);
   }

   public Label(String text, float xPosition, float yPosition, float width, float height, Font font) {
      this(text, xPosition, yPosition, width, height, font, 12.0F, defaultAlign, defaultColor);
   }

   public Label(String text, float xPosition, float yPosition, float width, float height, Font font, float fontSize) {
      this(text, xPosition, yPosition, width, height, font, fontSize, defaultAlign, defaultColor);
   }

   public Label(String text, float xPosition, float yPosition, float width, float height, Font font, float fontSize, Color textColor) {
      this(text, xPosition, yPosition, width, height, font, fontSize, defaultAlign, textColor);
   }

   public Label(String text, float xPosition, float yPosition, float width, float height, Font font, float fontSize, TextAlign align) {
      this(text, xPosition, yPosition, width, height, font, fontSize, align, defaultColor);
   }

   /**
    * The box height goes to the superclass, where Image passes 0. Text is laid out immediately, so
    * a null text or font throws NullPointerException here. The line list is built before alignment
    * and color are stored.
    */
   public Label(String text, float xPosition, float yPosition, float width, float height, Font font, float fontSize, TextAlign align, Color textColor) {
      super(xPosition, yPosition, height);
      this.vAlign = VAlign.TOP;
      this.underline = false;
      this.rightToLeft = false;
      this.serialVersionUID = 1979032355532309791L;
      this.textLines = font.getTextLines(text.toCharArray(), width, height, fontSize);
      this.align = align;
      this.textColor = textColor;
      super.checkLicense(this.serialVersionUID);
   }

   /**
    * Picks one of three tagging paths. If the lines are tagged and there is no own tag, it builds
    * a new Paragraph element with a layout attribute object, and attribute types only when the
    * text is underlined. If the lines are tagged and the own tag is a block tag, it reuses that
    * tag as the element along with its attribute lists. Otherwise it opens a tag around the
    * content, passes a null element and closes it at the end.
    */
   private void drawTagged(PageWriter pw) {
      boolean strict = TaggablePageElement.strictTagging;
      StructureElement element;
      AttributeClassList attributeClasses;
      AttributeTypeList attributeTypes;
      tagResolved: {
         untagged: {
            if (this.textLines.isTagged()) {
               if (this.getTag() == null) {
                  element = new StructureElement(TagType.getParagraph(), true);
                  AttributeObject layout = new AttributeObject(AttributeOwner.LAYOUT);
                  layout.attachTo(pw, this);
                  element.getAttributeLists().add(layout);
                  attributeTypes = this.underline ? element.getAttributeTypes() : null;
                  element.setOrder(this.getTagOrder());
                  attributeClasses = null;
                  break tagResolved;
               }
               if (this.getTag().isBlock()) {
                  element = (StructureElement)this.getTag();
                  element.attachTo(pw, this, pw.getDocument().getAccessibility());
                  attributeTypes = element.getAttributeTypes();
                  attributeClasses = element.getAttributeClasses();
                  break tagResolved;
               }
               // An inline own tag wraps the content, so the lines are marked untagged. This keeps
               // them from tagging themselves and makes the endTag below fire.
               this.getTag().writeBegin(pw, this);
               this.textLines.setTagged(false);
               if (!strict) {
                  break untagged;
               }
            }
            if (this.getTag() == null) {
               StructureElement paragraph = new StructureElement(TagType.getParagraph(), true);
               paragraph.setOrder(this.getTagOrder());
               paragraph.writeBegin(pw, this);
               if (strict && this.getTag() != null) {
                  this.getTag().writeBegin(pw, this);
               }
            } else {
               this.getTag().writeBegin(pw, this);
            }
         }
         element = null;
         attributeClasses = null;
         attributeTypes = null;
      }

      // Vertical offsets grow downward within the box. For example, with y=100, height=60 and text
      // height 20, top draws at 100, center at 120 (100+30−10) and bottom at 140 (100+60−20). With
      // strictTagging off, each case draws once and leaves the switch.
      switch(this.vAlign.getValue()) {
      case VAlign.VAR_TOP:
         this.textLines.drawTaggedLines(pw, super.getX(), super.getY(), this.align, this.textColor, this.underline, this.rightToLeft, element, attributeTypes, attributeClasses);
         if (!strict) {
            break;
         }
      case VAlign.VAR_CENTER:
         float middleY = super.getY() + super.getHeight() / 2.0F - this.textLines.getTextHeight() / 2.0F;
         this.textLines.drawTaggedLines(pw, super.getX(), middleY, this.align, this.textColor, this.underline, this.rightToLeft, element, attributeTypes, attributeClasses);
         if (!strict) {
            break;
         }
      case VAlign.VAR_BOTTOM:
         float bottomY = super.getY() + super.getHeight() - this.textLines.getTextHeight();
         this.textLines.drawTaggedLines(pw, super.getX(), bottomY, this.align, this.textColor, this.underline, this.rightToLeft, element, attributeTypes, attributeClasses);
      default:
      }

      // The lines stay tagged only on the two element paths, where they emit their own tags, so
      // only the wrapping path needs closing here.
      if (!this.textLines.isTagged()) {
         Tag.endTag(pw);
      }
   }

   @Override
   public byte getType3() {
      return 66;
   }

   @Override
   protected void checkLicense(long serial) {
   }

   public TextLineList getTextLines() {
      return this.textLines;
   }

   @Override
   protected void drawRotated(PageWriter pw) {
      boolean strict = TaggablePageElement.strictTagging;
      if (pw.getDocument().getTag() != null) {
         pw.setTextMode();
         this.textLines.refreshLines();
         this.drawTagged(pw);
      } else {
         switch(this.vAlign.getValue()) {
         case VAlign.VAR_TOP:
            this.textLines.draw(pw, super.getX(), super.getY(), this.align, this.textColor, this.underline, this.rightToLeft);
            if (!strict) {
               return;
            }
         case VAlign.VAR_CENTER:
            float yPosition = super.getY() + super.getHeight() / 2.0F - this.textLines.getTextHeight() / 2.0F;
            this.textLines.draw(pw, super.getX(), yPosition, this.align, this.textColor, this.underline, this.rightToLeft);
            if (!strict) {
               return;
            }
         case VAlign.VAR_BOTTOM:
            float newY = super.getY() + super.getHeight() - this.textLines.getTextHeight();
            this.textLines.draw(pw, super.getX(), newY, this.align, this.textColor, this.underline, this.rightToLeft);
         default:
         }
      }
   }

   public TextAlign getAlign() {
      return this.align;
   }

   public Font getFont() {
      return this.textLines.getFont();
   }

   public float getFontSize() {
      return this.textLines.getFontSize();
   }

   @Override
   public float getHeight() {
      return super.getHeight();
   }

   public boolean getRightToLeft() {
      return this.rightToLeft;
   }

   public String getText() {
      return this.textLines.getText();
   }

   public Color getTextColor() {
      return this.textColor;
   }

   public boolean getUnderline() {
      return this.underline;
   }

   public VAlign getVAlign() {
      return this.vAlign;
   }

   /**
    * Width comes from the line list while height comes from the superclass, which is why setHeight
    * updates both but setWidth only the list.
    */
   @Override
   public float getWidth() {
      return this.textLines.getWidth();
   }

   public void setAlign(TextAlign align) {
      this.align = align;
   }

   public void setFont(Font font) {
      this.textLines.setFont(font);
   }

   public void setFontSize(float fontSize) {
      this.textLines.setFontSize(fontSize);
   }

   @Override
   public void setHeight(float height) {
      // Both copies of the height must change together: the superclass value drives vertical
      // alignment and the list value drives line layout.
      super.setHeight(height);
      this.textLines.setHeight(height);
   }

   public void setRightToLeft(boolean rightToLeft) {
      this.rightToLeft = rightToLeft;
   }

   public void setText(String text) {
      this.textLines.setText(text);
   }

   public void setTextColor(Color textColor) {
      this.textColor = textColor;
   }

   public void setUnderline(boolean underline) {
      this.underline = underline;
   }

   public void setVAlign(VAlign vAlign) {
      this.vAlign = vAlign;
   }

   @Override
   public void setWidth(float width) {
      this.textLines.setWidth(width);
   }

   static {
      defaultFont = Font.getHelvetica();
      defaultAlign = TextAlign.LEFT;
      defaultColor = Grayscale.getBlack();
   }
}
