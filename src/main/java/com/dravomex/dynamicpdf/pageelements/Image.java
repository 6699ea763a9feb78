/*
 * Places a raster image on a page at a point, sized by separate horizontal and vertical scale
 * factors that multiply the ImageData's own width and height. Every public constructor resolves an
 * ImageData from a path, a byte array or an existing object, and then reaches the private
 * constructor, which sets left/top alignment and no alternate text. At draw time, drawRotated
 * turns the scales into a drawn size, maps the element position into PDF coordinates and shifts it
 * by the alignment. It can wrap the drawing in a Figure structure element for accessibility, and
 * closes that tag afterwards. The size, DPI and bounds setters all write only scaleX and scaleY,
 * so getWidth and getHeight always reflect the most recent of them.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Align;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.StructureTreeRoot;
import com.dravomex.dynamicpdf.Tag;
import com.dravomex.dynamicpdf.TagType;
import com.dravomex.dynamicpdf.VAlign;
import com.dravomex.dynamicpdf.imaging.GifImageData;
import com.dravomex.dynamicpdf.imaging.ImageData;
import com.dravomex.dynamicpdf.imaging.ImageParsingException;
import com.dravomex.dynamicpdf.io.PageWriter;

import java.io.FileNotFoundException;

public class Image extends RotatingPageElement implements IArea, ICoordinate {
   private static String exceptionMessage = decode(prepare(""));
   private String alternateText;
   private Align align;
   private VAlign vAlign;
   private ImageData imageData;
   private float scaleX;
   private float scaleY;
   private long serialVersionUID;

   public Image(ImageData imageData, float xPosition, float yPosition) {
      // The default scale is read from imageData here, so a null imageData fails at this call
      // before the private constructor's null check runs.
      this(imageData, xPosition, yPosition, imageData.getScaleX(), imageData.getScaleY());
   }

   public Image(ImageData imageData, float xPosition, float yPosition, float scaleFactor) {
      this(imageData, xPosition, yPosition, scaleFactor, scaleFactor);
   }

   /**
    * A null imageData makes this constructor throw ImageParsingException, with scales left unset.
    * The serial value is assigned before the GIF branch because that branch passes it to the
    * superclass check.
    */
   private Image(ImageData imageData, float xPosition, float yPosition, float scaleX, float scaleY) {
      super(xPosition, yPosition, 0.0F);
      this.align = Align.LEFT;
      this.vAlign = VAlign.TOP;
      this.serialVersionUID = 1979032355532309791L;
      this.alternateText = null;
      // Only GIF-backed image data triggers the superclass check, and it calls super's version
      // explicitly rather than the empty override below.
      if (GifImageData.class.isInstance(imageData)) {
         super.checkLicense(this.serialVersionUID);
      }

      this.imageData = imageData;
      if (imageData == null) {
         throw new ImageParsingException(exceptionMessage);
      } else {
         this.scaleX = scaleX;
         this.scaleY = scaleY;
      }
   }

   public Image(String path, float xPosition, float yPosition) throws FileNotFoundException {
      this(ImageData.getImage(path), xPosition, yPosition);
   }

   public Image(String path, float xPosition, float yPosition, float scaleFactor) throws FileNotFoundException {
      this(ImageData.getImage(path), xPosition, yPosition, scaleFactor, scaleFactor);
   }

   public Image(byte[] data, float xPosition, float yPosition) {
      this(ImageData.getImage(data), xPosition, yPosition);
   }

   public Image(byte[] data, float xPosition, float yPosition, float scaleFactor) {
      this(ImageData.getImage(data), xPosition, yPosition, scaleFactor, scaleFactor);
   }

   /**
    * Returns the left edge for a given anchor. LEFT keeps x, CENTER subtracts half the width, and
    * any other value subtracts the full width. For example, with x=100 and width=40 the results
    * are 100, 80 and 60.
    */
   private float alignX(float x, float width) {
      switch(this.align.getValue()) {
      case Align.VAR_LEFT:
         return x;
      case Align.VAR_CENTER:
         return x - width / 2.0F;
      default:
         return x - width;
      }
   }

   /**
    * Returns the bottom edge in PDF's upward y axis. TOP subtracts the full height so the image
    * hangs below the anchor, CENTER subtracts half, and any other value keeps y. For example, with
    * y=700 and height=50 the results are 650, 675 and 700.
    */
   private float alignY(float y, float height) {
      switch(this.vAlign.getValue()) {
      case VAlign.VAR_TOP:
         return y - height;
      case VAlign.VAR_CENTER:
         return y - height / 2.0F;
      default:
         return y;
      }
   }

   // Reverses the XOR obfuscation of a string constant.
   private static String decode(char[] chars) {
      int length = chars.length;
      for (int i = 0; length > i; i++) {
         char c = chars[i];
         int key;
         // The key depends on the index modulo 5, so the pattern repeats every five characters.
         // XOR with the same key undoes itself.
         switch (i % 5) {
         case 0:
            key = 124;
            break;
         case 1:
            key = 39;
            break;
         case 2:
            key = 81;
            break;
         case 3:
            key = 81;
            break;
         default:
            key = 117;
            break;
         }
         chars[i] = (char) (key ^ c);
      }
      return new String(chars).intern();
   }

   /**
    * Only a one-character input is altered before decoding; empty and longer inputs pass through
    * as they are.
    */
   private static char[] prepare(String text) {
      char[] chars = text.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 117;
      }

      return chars;
   }

   @Override
   public byte getType3() {
      return 55;
   }

   @Override
   protected void checkLicense(long serial) {
   }

   @Override
   protected void drawRotated(PageWriter pw) {
      // The drawn size is the scale times the image's pixel size, so scaleX 0.5 on a
      // 400-pixel-wide image gives 200 points. Both the size and the aligned corner are fixed
      // before any tagging happens.
      boolean strict = TaggablePageElement.strictTagging;
      float drawWidth = this.scaleX * this.imageData.getWidth();
      float drawHeight = this.scaleY * this.imageData.getHeight();
      float drawX = this.alignX(pw.getDimensions().getPdfX(this.getX()), drawWidth);
      float drawY = this.alignY(pw.getDimensions().getPdfY(this.getY()), drawHeight);
      tagging: {
         // Tagging starts when the element has non-empty alternate text or the document carries a
         // tag. An element with an empty string or null alternate text in an untagged document is
         // drawn bare.
         if (this.alternateText != null && this.alternateText.length() != 0 || pw.getDocument().getTag() != null) {
            pw.setGraphicsMode();
            if (this.getTag() == null) {
               pw.setInMarkedContent(true);
               // The first tagged content in a document without a structure tree creates one.
               // Later calls take the else branch, and in both branches the page is numbered from
               // getSignatureCount and registered with the tree under the writer's current object
               // number.
               if (pw.getDocument().getAccessibility() == null) {
                  pw.getDocument().requireLicense(3);
                  pw.getDocument().setAccessibility(new StructureTreeRoot());
                  pw.getPage().setPageNumber(pw.getDocument().getSignatureCount());
                  pw.getDocument().getAccessibility().registerPage(pw.getPage().getPageNumber(), pw.getDocumentWriter().getObjectNumber());
                  if (strict) {
                     pw.getDocument().requireLicense(1);
                     pw.getPage().setPageNumber(pw.getDocument().getSignatureCount());
                     pw.getDocument().getAccessibility().registerPage(pw.getPage().getPageNumber(), pw.getDocumentWriter().getObjectNumber());
                  }
               } else {
                  pw.getDocument().requireLicense(1);
                  pw.getPage().setPageNumber(pw.getDocument().getSignatureCount());
                  pw.getDocument().getAccessibility().registerPage(pw.getPage().getPageNumber(), pw.getDocumentWriter().getObjectNumber());
               }

               // Without a tag of its own, the image is wrapped in a Figure element that carries
               // the alternate text and tag order. With strictTagging off, tagging ends here.
               StructureElement figure = new StructureElement(TagType.getFigure(), true);
               figure.setOrder(this.getTagOrder());
               figure.setAlternateText(this.alternateText);
               figure.writeBegin(pw, this);
               if (!strict) {
                  break tagging;
               }
            }

            // An element with its own tag in a tagged document opens that tag. A block tag that
            // lacks alternate text first takes this image's alternate text.
            if (pw.getDocument().getTag() != null) {
               if (this.getTag().isBlock() && ((StructureElement)this.getTag()).getAlternateText() == null) {
                  ((StructureElement)this.getTag()).setAlternateText(this.alternateText);
               }

               this.getTag().writeBegin(pw, this);
            }
         }
      }

      this.imageData.draw(pw, drawX, drawY, drawWidth, drawHeight);
      // This condition mirrors the ones that opened a tag above, so each begun Figure or own tag
      // gets exactly one endTag after the image is drawn.
      if (this.alternateText != null && this.alternateText.length() != 0 && this.getTag() == null || pw.getDocument().getTag() != null) {
         Tag.endTag(pw);
      }

   }

   public Align getAlign() {
      return this.align;
   }

   public String getAlternateText() {
      return this.alternateText;
   }

   @Override
   public float getHeight() {
      return this.scaleY * this.imageData.getHeight();
   }

   /**
    * PDF uses 72 points per inch, so the DPI is 72 divided by the scale. For example, scale 0.5
    * gives 144 DPI, and scale 0 gives float infinity.
    */
   public float getHorizontalDpi() {
      return 72.0F / this.scaleX;
   }

   public ImageData getImageData() {
      return this.imageData;
   }

   public float getScaleX() {
      return this.scaleX;
   }

   public float getScaleY() {
      return this.scaleY;
   }

   public VAlign getVAlign() {
      return this.vAlign;
   }

   public float getVerticalDpi() {
      return 72.0F / this.scaleY;
   }

   @Override
   public float getWidth() {
      return this.scaleX * this.imageData.getWidth();
   }

   public void setAlign(Align align) {
      this.align = align;
   }

   public void setAlternateText(String alternateText) {
      this.alternateText = alternateText;
   }

   /**
    * Fits the image inside maxWidth × maxHeight while keeping its aspect ratio. Each ratio
    * compares a bound with the image's size at its native scale, and the smaller ratio wins. For
    * example, at native scale 1 a 400×200 image with bounds 100×100 gives ratios 0.25 and 0.5, so
    * both scales become 0.25 and the image draws at 100×50.
    */
   public void setBounds(float maxWidth, float maxHeight) {
      float widthRatio = maxWidth / this.imageData.getScaleX() / this.imageData.getWidth();
      float heightRatio = maxHeight / this.imageData.getScaleY() / this.imageData.getHeight();
      if (widthRatio > heightRatio) {
         this.scaleX = this.imageData.getScaleX() * heightRatio;
         this.scaleY = heightRatio * this.imageData.getScaleY();
         // When the height ratio wins and strictTagging is off, the method returns here with the
         // height-based scales.
         if (!TaggablePageElement.strictTagging) {
            return;
         }
      }

      this.scaleX = this.imageData.getScaleX() * widthRatio;
      this.scaleY = widthRatio * this.imageData.getScaleY();
   }

   public void setDpi(float dpi) {
      // A single DPI applies the same 72/dpi scale to both axes, so 144 DPI gives scale 0.5 and 0
      // DPI gives infinity.
      this.scaleX = this.scaleY = 72.0F / dpi;
   }

   public void setDpi(float horizontalDpi, float verticalDpi) {
      this.scaleX = 72.0F / horizontalDpi;
      this.scaleY = 72.0F / verticalDpi;
   }

   @Override
   public void setHeight(float height) {
      // Unlike setBounds, this ignores the image data's native scale and divides directly by the
      // pixel height. For example, a 100-pixel-high image set to height 50 gets scaleY 0.5.
      // setSize and setWidth work the same way.
      this.scaleY = height / this.imageData.getHeight();
   }

   public void setHorizontalDpi(float dpi) {
      this.scaleX = 72.0F / dpi;
   }

   public void setScaleX(float scaleX) {
      this.scaleX = scaleX;
   }

   public void setScaleY(float scaleY) {
      this.scaleY = scaleY;
   }

   public void setSize(float width, float height) {
      this.scaleX = width / this.imageData.getWidth();
      this.scaleY = height / this.imageData.getHeight();
   }

   public void setVAlign(VAlign vAlign) {
      this.vAlign = vAlign;
   }

   public void setVerticalDpi(float dpi) {
      this.scaleY = 72.0F / dpi;
   }

   @Override
   public void setWidth(float width) {
      this.scaleX = width / this.imageData.getWidth();
   }
}
