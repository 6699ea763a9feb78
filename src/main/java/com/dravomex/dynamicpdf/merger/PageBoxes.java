/*
 * Collects a page's media box (kept in defaultBox), crop, bleed, trim and art boxes and one extra
 * box, and turns them into the library's page dimensions. Each setter converts a RectangleObject
 * and marks that box as present. getBox and toPageDimensions substitute the crop box for unset
 * boxes, and the media box for an unset crop box. setMediaBox or ensureMediaBoxSize must run
 * before either of them, because both read defaultBox. copy gives an independent instance, so one
 * copy can be adjusted without touching the source.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Dimensions;
import com.dravomex.dynamicpdf.ExtendedPageDimensions;
import com.dravomex.dynamicpdf.PageDimensions;

class PageBoxes {
   private Dimensions bleedBox, trimBox, artBox, extraBox;

   /**
    * Reads minX, minY, maxX and maxY as floats and passes them to Dimensions in that order.
    */
   private Dimensions toDimensions(RectangleObject box) {
      float left = box.getMinX().getFloat();
      float bottom = box.getMinY().getFloat();
      float right = box.getMaxX().getFloat();
      float top = box.getMaxY().getFloat();

      return new Dimensions(left, bottom, right, top);
   }

   /**
    * Leaves the fields unchanged. Any value that is not crop, bleed, trim or art returns the media
    * box. Bleed, trim and art fall back to the crop box, then to the media box. For example, a
    * page with only media and crop boxes that is asked for VAR_TRIM_BOX gets cropBox.
    */
   Dimensions getBox(PdfPageBoundaries pdfPageBoundaries) {
      Dimensions result;
      switch (pdfPageBoundaries.getValue()) {
         default:
            result = defaultBox;
            break;
         case PdfPageBoundaries.VAR_CROP_BOX:
            result = hasCropBox ? cropBox : defaultBox;
            break;
         case PdfPageBoundaries.VAR_BLEED_BOX:
            result = hasBleedBox ? bleedBox : (hasCropBox ? cropBox : defaultBox);
            break;
         case PdfPageBoundaries.VAR_TRIM_BOX:
            result = hasTrimBox ? trimBox : (hasCropBox ? cropBox : defaultBox);
            break;
         case PdfPageBoundaries.VAR_ART_BOX:
            result = hasArtBox ? artBox : (hasCropBox ? cropBox : defaultBox);
            break;
      }

      return result;
   }

   /**
    * Each present box is cloned with cloneMe, so a later change such as setWidth in
    * ensureMediaBoxSize on the copy leaves this instance untouched. The presence flags are copied
    * as they are.
    */
   PageBoxes copy() {
      PageBoxes result = new PageBoxes();

      if (defaultBox != null) {
         result.defaultBox = defaultBox.cloneMe();
      }

      if (cropBox != null) {
         result.cropBox = cropBox.cloneMe();
      }

      if (bleedBox != null) {
         result.bleedBox = bleedBox.cloneMe();
      }

      if (trimBox != null) {
         result.trimBox = trimBox.cloneMe();
      }

      if (artBox != null) {
         result.artBox = artBox.cloneMe();
      }

      if (extraBox != null) {
         result.extraBox = extraBox.cloneMe();
      }

      result.hasCropBox = hasCropBox;
      result.hasBleedBox = hasBleedBox;
      result.hasTrimBox = hasTrimBox;
      result.hasArtBox = hasArtBox;
      result.hasExtraBox = hasExtraBox;

      return result;
   }

   void setMediaBox(RectangleObject value) {
      defaultBox = toDimensions(value);
   }

   /**
    * Fills unset boxes in place: crop from media, then trim, bleed and art from crop, then extra
    * from art. Filled fields point to the same Dimensions object, and their flags stay false.
    */
   public PageDimensions toPageDimensions() {
      if (!hasCropBox) {
         cropBox = defaultBox;
      }

      if (!hasTrimBox) {
         trimBox = cropBox;
      }

      if (!hasBleedBox) {
         bleedBox = cropBox;
      }

      if (!hasArtBox) {
         artBox = cropBox;
      }

      if (!hasExtraBox) {
         extraBox = artBox;
      }

      // The plain PageDimensions is chosen only when the media box has left 0 and top 0 and no
      // crop, bleed, trim or extra box was set. An art box alone still takes this path. Otherwise
      // all six boxes go to ExtendedPageDimensions.
      if (defaultBox.getLeft() == 0 && defaultBox.getTop() == 0 &&
            !hasExtraBox && !hasTrimBox && !hasBleedBox && !hasCropBox) {
         return new PageDimensions(defaultBox, artBox);
      } else {
         return new ExtendedPageDimensions(
               defaultBox, cropBox, bleedBox, trimBox, artBox, extraBox);
      }
   }

   private boolean hasCropBox;
   private Dimensions defaultBox, cropBox;

   void setCropBox(RectangleObject value) {
      cropBox = toDimensions(value);
      hasCropBox = true;
   }

   /**
    * Creates a zero box at the origin if none was set. It then replaces a non-positive width with
    * 612 and a non-positive height with 792. For example, width 0 and height 500 become width 612
    * and height 500.
    */
   void ensureMediaBoxSize() {
      if (defaultBox == null) {
         defaultBox = new Dimensions(0, 0, 0, 0);
      }

      if (defaultBox.getWidth() <= 0) {
         defaultBox.setWidth(612);
      }

      if (defaultBox.getHeight() <= 0) {
         defaultBox.setHeight(792);
      }
   }

   private boolean hasBleedBox;

   void setBleedBox(RectangleObject value) {
      bleedBox = toDimensions(value);
      hasBleedBox = true;
   }

   private boolean hasTrimBox;

   void setTrimBox(RectangleObject value) {
      trimBox = toDimensions(value);
      hasTrimBox = true;
   }

   private boolean hasArtBox;

   void setArtBox(RectangleObject value) {
      artBox = toDimensions(value);
      hasArtBox = true;
   }

   private boolean hasExtraBox;

   void setExtraBox(RectangleObject value) {
      extraBox = toDimensions(value);
      hasExtraBox = true;
   }
}
