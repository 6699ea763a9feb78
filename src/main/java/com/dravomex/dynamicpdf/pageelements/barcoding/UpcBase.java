/*
 * Encodes digits into a shared module buffer and emits that buffer as a one-row inline image, as
 * the base for bar codes built from seven-module digit patterns. Each encodeDigit method appends
 * exactly seven modules through appendBars and the space appenders, advancing the shared position
 * cursor, so after encoding the cursor equals the pattern's module count. draw resets the cursor
 * before the superclass draw, and the two supplement drawers reset it again and overwrite the
 * buffer. Whatever reads bars or position, including the getPatternMask methods, therefore sees
 * only the most recent encoding. Geometry helpers derive the font size, text baseline and bar
 * extents from the x-dimension, in units of twelve.
 */
package com.dravomex.dynamicpdf.pageelements.barcoding;

import com.dravomex.dynamicpdf.DateState;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.io.PageWriter;

import java.util.BitSet;

/**
 * Encoding state lives in instance fields, so two draws running at once on one instance would
 * write into the same buffer and cursor.
 */
public abstract class UpcBase extends BarCode
{
   /**
    * Module buffer: appendBars sets bits and the space appenders clear them. The 100 is only an
    * initial capacity, since BitSet grows when position passes it.
    */
   private BitSet bars = new BitSet(100);
   /**
    * Next module index to write, and after encoding the number of modules; a five-digit supplement
    * leaves it at 47 and a two-digit one at 20.
    */
   private int position;
   /**
    * Exception messages built once at class load: index 2 for tables A to C, index 1 for a
    * supplement of the wrong length, and index 0 for tables D and E.
    */
   private static String[] messages = new String[3];
   static
   {
      UpcBase.messages[0] = decryptString(
            toXorChars(""));
      UpcBase.messages[1] = decryptString(
            toXorChars(""));
      UpcBase.messages[2] = decryptString(
            toXorChars(""));
   }

   /**
    * Passes 72 and 1 to the superclass, the same height and x-dimension that setScale(1) would
    * set.
    */
   protected UpcBase(final String s, final float n, final float n2)
   {
      super(s, n, n2, 72.0f, 1.0f);
      this.position = 0;
   }

   /**
    * Scales both values by xDimension, as setScale would: for example, 0.5 gives 36 and 0.5.
    */
   protected UpcBase(final String s, final float n, final float n2, float xDimension)
   {
      super(s, n, n2, 72.0f * xDimension, 1.0f * xDimension);
      this.position = 0;
   }

   /* Each drawing encodes the bars anew from the first module. */
   @Override
   public void draw(final PageWriter pageWriter)
   {
      // Without this reset, a second draw would append after the previous pattern and widen the
      // image.
      this.position = 0;
      super.draw(pageWriter);
   }

   /**
    * Height grows by 72 units per scale step and the x-dimension equals the scale, so every
    * geometry helper below, each built on x-dimension times 12, follows it.
    */
   public void setScale(float n)
   {
      this.setHeight(72.0f * n);
      this.setXDimension(n);
   }

   // Weighted digit sum of a five digit supplement; selects its parity pattern.
   private int computeChecksum(final char[] array)
   {
      // Example: digits 1,2,3,4,5 give 3+18+9+36+15 = 81, so 1, which selects the E D E D D order
      // in drawSupplement5. A non-digit can land in any branch, but each branch encodes all five
      // chars, so encodeDigitD or encodeDigitE throws for it.
      return (3 * (array[0] - '0')
            + 9 * (array[1] - '0')
            + 3 * (array[2] - '0')
            + 9 * (array[3] - '0')
            + 3 * (array[4] - '0')) % 10;
   }

   /**
    * XORs each char in place with a key that cycles every five positions (i % 5) and returns the
    * interned result; the array passed in is overwritten.
    */
   private static String decryptString(final char[] array)
   {
      for (int i = 0, length = array.length; i < length; ++i)
      {
         final char c = array[i];
         char c2 = '\0';
         final int n = i % 5;
         switch (n)
         {
            case 0:
            {
               c2 = 'r';
               break;
            }
            case 1:
            {
               c2 = 'T';
               break;
            }
            case 2:
            {
               c2 = ':';
               break;
            }
            case 3:
            {
               c2 = 'T';
               break;
            }
            default:
            {
               c2 = 'j';
               break;
            }
         }
         array[i] = (char)(c ^ c2);
      }
      return new String(array).intern();
   }

   /**
    * Copies the string into a new array; only a one-char string has its char XORed with 0x6a
    * before decryptString applies the cycling key.
    */
   private static char[] toXorChars(final String s)
   {
      final char[] array = s.toCharArray();
      if (array.length == 1)
      {
         array[0] ^= 0x6a;
      }
      return array;
   }

   /**
    * Seven modules per digit, starting with a bar run, for example run widths 3,2,1,1 for '0'.
    * encodeDigitD writes the same widths, and encodeDigitC writes them with bars and spaces
    * swapped. Any other char throws with messages[2].
    */
   void encodeDigitA(final char c)
   {
      switch (c)
      {
         case '0':
         {
            this.appendBars(3);
            this.appendSpaces(2);
            this.appendBars(1);
            this.appendSpaces(1);
            break;
         }
         case '1':
         {
            this.appendBars(2);
            this.appendSpaces(2);
            this.appendBars(2);
            this.appendSpaces(1);
            break;
         }
         case '2':
         {
            this.appendBars(2);
            this.appendSpaces(1);
            this.appendBars(2);
            this.appendSpaces(2);
            break;
         }
         case '3':
         {
            this.appendBars(1);
            this.appendSpaces(4);
            this.appendBars(1);
            this.appendSpaces(1);
            break;
         }
         case '4':
         {
            this.appendBars(1);
            this.appendSpaces(1);
            this.appendBars(3);
            this.appendSpaces(2);
            break;
         }
         case '5':
         {
            this.appendBars(1);
            this.appendSpaces(2);
            this.appendBars(3);
            this.appendSpaces(1);
            break;
         }
         case '6':
         {
            this.appendBars(1);
            this.appendSpaces(1);
            this.appendBars(1);
            this.appendSpaces(4);
            break;
         }
         case '7':
         {
            this.appendBars(1);
            this.appendSpaces(3);
            this.appendBars(1);
            this.appendSpaces(2);
            break;
         }
         case '8':
         {
            this.appendBars(1);
            this.appendSpaces(2);
            this.appendBars(1);
            this.appendSpaces(3);
            break;
         }
         case '9':
         {
            this.appendBars(3);
            this.appendSpaces(1);
            this.appendBars(1);
            this.appendSpaces(2);
            break;
         }
         default:
         {
            throw new InvalidValueBarCodeException(UpcBase.messages[2]);
         }
      }
   }

   /**
    * Clears n modules from position onward and advances position by n; an n of zero or less writes
    * nothing.
    */
   void appendSpaces(final int n)
   {
      for (int i = 0; i < n; ++i)
      {
         this.bars.set(this.position, false);
         ++this.position;
      }
   }

   /**
    * Encodes a five-digit supplement into the shared buffer from module 0 and emits it as a
    * one-row image at x, with the D/E order chosen by computeChecksum. Arrays of any other length
    * are rejected before the page writer is touched.
    */
   void drawSupplement5(final PageWriter pageWriter, final char[] array, final float x)
   {
      if (array.length != 5)
      {
         throw new InvalidValueBarCodeException(UpcBase.messages[1]);
      }
      pageWriter.setGraphicsMode();
      // Restarting at module 0 overwrites whatever pattern the buffer held before.
      this.position = 0;
      final DateState state = new DateState(x);
      // The bar extents depend only on y, height and x-dimension, so they are unaffected by the
      // encoding that follows.
      final float barTop = this.getBarTop();
      final float barBottom = this.getBarBottom();
      // Four-module lead-in: one space, one bar, then two spaces.
      this.appendSpaces2(1);
      this.appendBars(1);
      this.appendSpaces2(2);
      // Every branch joins the five digits with a one-bar, one-space separator, giving 4 + 5*7 +
      // 4*2 = 47 modules; only the D/E choice per digit differs.
      switch (this.computeChecksum(array))
      {
         case 0:
         {
            this.encodeDigitE(array[0]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitE(array[1]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitD(array[2]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitD(array[3]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitD(array[4]);
            break;
         }
         case 1:
         {
            this.encodeDigitE(array[0]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitD(array[1]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitE(array[2]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitD(array[3]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitD(array[4]);
            break;
         }
         case 2:
         {
            this.encodeDigitE(array[0]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitD(array[1]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitD(array[2]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitE(array[3]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitD(array[4]);
            break;
         }
         case 3:
         {
            this.encodeDigitE(array[0]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitD(array[1]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitD(array[2]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitD(array[3]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitE(array[4]);
            break;
         }
         case 4:
         {
            this.encodeDigitD(array[0]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitE(array[1]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitE(array[2]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitD(array[3]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitD(array[4]);
            break;
         }
         case 5:
         {
            this.encodeDigitD(array[0]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitD(array[1]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitE(array[2]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitE(array[3]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitD(array[4]);
            break;
         }
         case 6:
         {
            this.encodeDigitD(array[0]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitD(array[1]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitD(array[2]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitE(array[3]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitE(array[4]);
            break;
         }
         case 7:
         {
            this.encodeDigitD(array[0]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitE(array[1]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitD(array[2]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitE(array[3]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitD(array[4]);
            break;
         }
         case 8:
         {
            this.encodeDigitD(array[0]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitE(array[1]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitD(array[2]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitD(array[3]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitE(array[4]);
            break;
         }
         default:
         {
            this.encodeDigitD(array[0]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitD(array[1]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitE(array[2]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitD(array[3]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitE(array[4]);
            break;
         }
      }
      // Builds a one-row image from the first position bits; with 47 modules and an x-dimension of
      // 1, the drawn width below is 47 units.
      final byte[] imageData = BarCode.createImageData(this.bars, this.position, this.position, 1);

      // Places the image at the DateState value for x, with a width of x-dimension times module
      // count and vertical values taken from the bar extents read above.
      pageWriter.writeInlineImage(
            state.value,
            barTop + this.getBarBottom(),
            this.getXDimension() * this.position,
            barBottom,
            this.position,
            1,
            imageData);
   }

   /**
    * Seven modules per digit, starting with a bar run: each pattern is encodeDigitC's mirrored
    * left to right, for example 1,1,2,3 for '0' against C's 3,2,1,1. encodeDigitE writes the same
    * widths. Any other char throws with messages[2].
    */
   void encodeDigitB(final char c)
   {
      switch (c)
      {
         case '0':
         {
            this.appendBars(1);
            this.appendSpaces(1);
            this.appendBars(2);
            this.appendSpaces(3);
            break;
         }
         case '2':
         {
            this.appendBars(2);
            this.appendSpaces(2);
            this.appendBars(1);
            this.appendSpaces(2);
            break;
         }
         case '3':
         {
            this.appendBars(1);
            this.appendSpaces(1);
            this.appendBars(4);
            this.appendSpaces(1);
            break;
         }
         case '4':
         {
            this.appendBars(2);
            this.appendSpaces(3);
            this.appendBars(1);
            this.appendSpaces(1);
            break;
         }
         case '5':
         {
            this.appendBars(1);
            this.appendSpaces(3);
            this.appendBars(2);
            this.appendSpaces(1);
            break;
         }
         case '6':
         {
            this.appendBars(4);
            this.appendSpaces(1);
            this.appendBars(1);
            this.appendSpaces(1);
            break;
         }
         case '7':
         {
            this.appendBars(2);
            this.appendSpaces(1);
            this.appendBars(3);
            this.appendSpaces(1);
            break;
         }
         case '8':
         {
            this.appendBars(3);
            this.appendSpaces(1);
            this.appendBars(2);
            this.appendSpaces(1);
            break;
         }
         case '9':
         {
            this.appendBars(2);
            this.appendSpaces(1);
            this.appendBars(1);
            this.appendSpaces(3);
            break;
         }
         case '1':
         {
            this.appendBars(1);
            this.appendSpaces(2);
            this.appendBars(2);
            this.appendSpaces(2);
            break;
         }
         default:
         {
            throw new InvalidValueBarCodeException(UpcBase.messages[2]);
         }
      }
   }

   /**
    * Sets n modules from position onward and advances position, so successive appends lay their
    * runs end to end.
    */
   void appendBars(final int n)
   {
      for (int i = 0; i < n; ++i)
      {
         this.bars.set(this.position, true);
         ++this.position;
      }
   }

   /**
    * Writes chars 0 to 4 of value in Courier Bold at getFontSize, with the text matrix placed at n
    * horizontally and at getTextBaseline vertically.
    */
   void drawSupplement5Text(final PageWriter pageWriter, final char[] value, final float n)
   {
      pageWriter.setTextMode();
      pageWriter.setFont(Font.getCourierBold(), this.getFontSize());
      pageWriter.write_Tm(n, this.getTextBaseline());
      pageWriter.write_Tj_(value, 0, 5, false);
   }

   /**
    * Seven modules per digit, starting with a space run; each is encodeDigitA's pattern with every
    * module inverted, for example spaces 1, bars 4, spaces 1, bars 1 for '3'. Any other char
    * throws with messages[2].
    */
   void encodeDigitC(final char c)
   {
      switch (c)
      {
         case '0':
         {
            this.appendSpaces(3);
            this.appendBars(2);
            this.appendSpaces(1);
            this.appendBars(1);
            break;
         }
         case '1':
         {
            this.appendSpaces(2);
            this.appendBars(2);
            this.appendSpaces(2);
            this.appendBars(1);
            break;
         }
         case '2':
         {
            this.appendSpaces(2);
            this.appendBars(1);
            this.appendSpaces(2);
            this.appendBars(2);
            break;
         }
         case '3':
         {
            this.appendSpaces(1);
            this.appendBars(4);
            this.appendSpaces(1);
            this.appendBars(1);
            break;
         }
         case '4':
         {
            this.appendSpaces(1);
            this.appendBars(1);
            this.appendSpaces(3);
            this.appendBars(2);
            break;
         }
         case '5':
         {
            this.appendSpaces(1);
            this.appendBars(2);
            this.appendSpaces(3);
            this.appendBars(1);
            break;
         }
         case '6':
         {
            this.appendSpaces(1);
            this.appendBars(1);
            this.appendSpaces(1);
            this.appendBars(4);
            break;
         }
         case '7':
         {
            this.appendSpaces(1);
            this.appendBars(3);
            this.appendSpaces(1);
            this.appendBars(2);
            break;
         }
         case '8':
         {
            this.appendSpaces(1);
            this.appendBars(2);
            this.appendSpaces(1);
            this.appendBars(3);
            break;
         }
         case '9':
         {
            this.appendSpaces(3);
            this.appendBars(1);
            this.appendSpaces(1);
            this.appendBars(2);
            break;
         }
         default:
         {
            throw new InvalidValueBarCodeException(UpcBase.messages[2]);
         }
      }
   }

   /**
    * Same effect as appendSpaces: clears n modules and advances position by n. The supplement
    * encoders use this variant.
    */
   void appendSpaces2(final int n)
   {
      for (int i = 0; i < n; ++i)
      {
         this.bars.set(this.position, false);
         ++this.position;
      }
   }

   /**
    * Encodes a two-digit supplement as four lead-in modules, two seven-module digits and one
    * bar-space separator, 20 modules in all, and emits it as drawSupplement5 does. Only array[0]
    * and array[1] are read.
    */
   void drawSupplement2(final PageWriter pageWriter,
      final char[] array,
      final float x)
   {
      pageWriter.setGraphicsMode();
      this.position = 0;
      final DateState state = new DateState(x);
      final float barTop = this.getBarTop();
      final float barBottom = this.getBarBottom();
      this.appendSpaces2(1);
      this.appendBars(1);
      this.appendSpaces2(2);
      // The two-digit value mod 4 picks the parity pair: for example '3','4' gives 34 % 4 = 2, so
      // E then D. For a non-digit, the D or E call in whichever branch is taken throws.
      switch (((array[0] - '0') * 10 + array[1] - '0') % 4)
      {
         case 0:
         {
            this.encodeDigitD(array[0]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitD(array[1]);
            break;
         }
         case 1:
         {
            this.encodeDigitD(array[0]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitE(array[1]);
            break;
         }
         case 2:
         {
            this.encodeDigitE(array[0]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitD(array[1]);
            break;
         }
         default:
         {
            this.encodeDigitE(array[0]);
            this.appendBars(1);
            this.appendSpaces2(1);
            this.encodeDigitE(array[1]);
            break;
         }
      }
      final byte[] imageData = BarCode.createImageData(this.bars, this.position, this.position, 1);

      pageWriter.writeInlineImage(
            state.value,
            barTop + this.getBarBottom(),
            this.getXDimension() * this.position,
            barBottom,
            this.position,
            1,
            imageData);
   }

   /**
    * Twelve units per x-dimension, so 12 at scale 1; the same factor of 12 underlies every
    * vertical offset below.
    */
   float getFontSize()
   {
      return this.getXDimension() * 12.0f;
   }

   /**
    * Same run widths as encodeDigitA, but written through appendSpaces2 and failing with
    * messages[0]; together with encodeDigitE it supplies the two parities of the supplements.
    */
   void encodeDigitD(final char c)
   {
      switch (c)
      {
         case '0':
         {
            this.appendBars(3);
            this.appendSpaces2(2);
            this.appendBars(1);
            this.appendSpaces2(1);
            break;
         }
         case '1':
         {
            this.appendBars(2);
            this.appendSpaces2(2);
            this.appendBars(2);
            this.appendSpaces2(1);
            break;
         }
         case '2':
         {
            this.appendBars(2);
            this.appendSpaces2(1);
            this.appendBars(2);
            this.appendSpaces2(2);
            break;
         }
         case '3':
         {
            this.appendBars(1);
            this.appendSpaces2(4);
            this.appendBars(1);
            this.appendSpaces2(1);
            break;
         }
         case '4':
         {
            this.appendBars(1);
            this.appendSpaces2(1);
            this.appendBars(3);
            this.appendSpaces2(2);
            break;
         }
         case '5':
         {
            this.appendBars(1);
            this.appendSpaces2(2);
            this.appendBars(3);
            this.appendSpaces2(1);
            break;
         }
         case '6':
         {
            this.appendBars(1);
            this.appendSpaces2(1);
            this.appendBars(1);
            this.appendSpaces2(4);
            break;
         }
         case '7':
         {
            this.appendBars(1);
            this.appendSpaces2(3);
            this.appendBars(1);
            this.appendSpaces2(2);
            break;
         }
         case '8':
         {
            this.appendBars(1);
            this.appendSpaces2(2);
            this.appendBars(1);
            this.appendSpaces2(3);
            break;
         }
         case '9':
         {
            this.appendBars(3);
            this.appendSpaces2(1);
            this.appendBars(1);
            this.appendSpaces2(2);
            break;
         }
         default:
         {
            throw new InvalidValueBarCodeException(UpcBase.messages[0]);
         }
      }
   }

   /**
    * Like drawSupplement5Text, but writes only chars 0 and 1 of value.
    */
   void drawSupplement2Text(final PageWriter pageWriter, final char[] value, final float n)
   {
      pageWriter.setTextMode();
      pageWriter.setFont(Font.getCourierBold(), this.getFontSize());
      pageWriter.write_Tm(n, this.getTextBaseline());
      pageWriter.write_Tj_(value, 0, 2, false);
   }

   /**
    * Sum of y and height: for example, y 100 and height 72 give 172.
    */
   float getBottom()
   {
      return this.getY() + this.getHeight();
   }

   /**
    * Same widths as encodeDigitB, and so encodeDigitC mirrored: for example '0' gives one bar, one
    * space, two bars and three spaces. Any other char throws with messages[0].
    */
   void encodeDigitE(final char c)
   {
      switch (c)
      {
         case '0':
         {
            this.appendBars(1);
            this.appendSpaces2(1);
            this.appendBars(2);
            this.appendSpaces2(3);
            break;
         }
         case '1':
         {
            this.appendBars(1);
            this.appendSpaces2(2);
            this.appendBars(2);
            this.appendSpaces2(2);
            break;
         }
         case '2':
         {
            this.appendBars(2);
            this.appendSpaces2(2);
            this.appendBars(1);
            this.appendSpaces2(2);
            break;
         }
         case '3':
         {
            this.appendBars(1);
            this.appendSpaces2(1);
            this.appendBars(4);
            this.appendSpaces2(1);
            break;
         }
         case '4':
         {
            this.appendBars(2);
            this.appendSpaces2(3);
            this.appendBars(1);
            this.appendSpaces2(1);
            break;
         }
         case '5':
         {
            this.appendBars(1);
            this.appendSpaces2(3);
            this.appendBars(2);
            this.appendSpaces2(1);
            break;
         }
         case '6':
         {
            this.appendBars(4);
            this.appendSpaces2(1);
            this.appendBars(1);
            this.appendSpaces2(1);
            break;
         }
         case '7':
         {
            this.appendBars(2);
            this.appendSpaces2(1);
            this.appendBars(3);
            this.appendSpaces2(1);
            break;
         }
         case '8':
         {
            this.appendBars(3);
            this.appendSpaces2(1);
            this.appendBars(2);
            this.appendSpaces2(1);
            break;
         }
         case '9':
         {
            this.appendBars(2);
            this.appendSpaces2(1);
            this.appendBars(1);
            this.appendSpaces2(3);
            break;
         }
         default:
         {
            throw new InvalidValueBarCodeException(UpcBase.messages[0]);
         }
      }
   }

   /**
    * At scale 1 this is y + 7.68, from 12 * 0.64.
    */
   float getTextBaseline()
   {
      return this.getY() + this.getXDimension() * 12.0f * 0.64f;
   }

   /**
    * Equals 9 at scale 1, from 12 * 0.75.
    */
   float getGuardHeight()
   {
      return this.getXDimension() * 12.0f * 0.75f;
   }

   /**
    * Measured down from height, not from y: at height 72 and scale 1 it is 72 - 8.64 = 63.36.
    */
   float getGuardTop()
   {
      return this.getHeight() - this.getXDimension() * 12.0f * 0.72f;
   }

   /**
    * At height 72 and scale 1 this gives 72 - 4.32 = 67.68, half the offset that getGuardTop uses.
    */
   float getMidTop()
   {
      return this.getHeight() - this.getXDimension() * 12.0f * 0.36f;
   }

   /**
    * Builds on getGuardTop, so it tracks height changes: at height 72 and scale 1, 63.36 - 8.64 =
    * 54.72.
    */
   float getBarBottom()
   {
      return this.getGuardTop() - this.getXDimension() * 12.0f * 0.72f;
   }

   /**
    * Equals y + 8.64 at scale 1; the supplement drawers add getBarBottom to it for the image's
    * second coordinate.
    */
   float getBarTop()
   {
      return this.getY() + this.getXDimension() * 12.0f * 0.72f;
   }

   /**
    * Covers the first position modules and copies the buffer only at indices 0, 2, 46, 48, 92 and
    * 94, setting every other bit. getPatternMaskB sets exactly those six and copies the rest, so
    * at each index one of the two holds the real module. Bits past position stay clear.
    */
   BitSet getPatternMaskA()
   {
      final BitSet set = new BitSet(this.position);
      for (int i = 0; i < this.position; ++i)
      {
         if (i == 0
               || i == 2
               || i == 46
               || i == 48
               || i == 92
               || i == 94)
         {
            set.set(i, this.bars.get(i));
         }
         else
         {
            set.set(i, true);
         }
      }
      return set;
   }

   /**
    * Complement of getPatternMaskA's selection: the six fixed indices are forced set and all other
    * modules are copied.
    */
   BitSet getPatternMaskB()
   {
      final BitSet set = new BitSet(this.position);
      for (int i = 0; i < this.position; ++i)
      {
         if (i == 0
               || i == 2
               || i == 46
               || i == 48
               || i == 92
               || i == 94)
         {
            set.set(i, true);
         }
         else
         {
            set.set(i, this.bars.get(i));
         }
      }
      return set;
   }

   /**
    * Same scheme as getPatternMaskA, but with indices 0, 2, 32, 34, 64 and 66; getPatternMaskD is
    * its complement.
    */
   BitSet getPatternMaskC()
   {
      final BitSet set = new BitSet(this.position);
      for (int i = 0; i < this.position; ++i)
      {
         if (i == 0
               || i == 2
               || i == 32
               || i == 34
               || i == 64
               || i == 66)
         {
            set.set(i, this.bars.get(i));
         }
         else
         {
            set.set(i, true);
         }
      }
      return set;
   }

   /**
    * Forces the six indices of getPatternMaskC set and copies every other module up to position.
    */
   BitSet getPatternMaskD()
   {
      final BitSet set = new BitSet(this.position);
      for (int i = 0; i < this.position; ++i)
      {
         if (i == 0
               || i == 2
               || i == 32
               || i == 34
               || i == 64
               || i == 66)
         {
            set.set(i, true);
         }
         else
         {
            set.set(i, this.bars.get(i));
         }
      }
      return set;
   }

   /**
    * Works on ranges: copies modules 0-9, 45-49 and 85 up to position, and sets 10-44 and 50-84.
    * The first four loops use fixed bounds, so they write up to index 84 whatever position is; the
    * constructor argument is only a capacity hint.
    */
   BitSet getPatternMaskE()
   {
      final BitSet set = new BitSet(47 * this.position);
      for (int i = 0; i < 10; ++i)
      {
         set.set(i, this.bars.get(i));
      }
      for (int j = 10; j < 45; ++j)
      {
         set.set(j, true);
      }
      for (int k = 45; k < 50; ++k)
      {
         set.set(k, this.bars.get(k));
      }
      for (int l = 50; l < 85; ++l)
      {
         set.set(l, true);
      }
      for (int n = 85; n < this.position; ++n)
      {
         set.set(n, this.bars.get(n));
      }
      return set;
   }

   /**
    * Complement of getPatternMaskE's ranges: sets 0-9, 45-49 and 85 up to position, and copies
    * 10-44 and 50-84 from the buffer.
    */
   BitSet getPatternMaskF()
   {
      final BitSet set = new BitSet(47 * this.position);
      for (int i = 0; i < 10; ++i)
      {
         set.set(i, true);
      }
      for (int j = 10; j < 45; ++j)
      {
         set.set(j, this.bars.get(j));
      }
      for (int k = 45; k < 50; ++k)
      {
         set.set(k, true);
      }
      for (int l = 50; l < 85; ++l)
      {
         set.set(l, this.bars.get(l));
      }
      for (int n = 85; n < this.position; ++n)
      {
         set.set(n, true);
      }
      return set;
   }

   /**
    * Copies the buffer at indices 0, 2, 46, 48 and 50 and sets every other bit up to position;
    * getPatternMaskH does the reverse.
    */
   BitSet getPatternMaskG()
   {
      final BitSet set = new BitSet(47 * this.position);
      for (int i = 0; i < this.position; ++i)
      {
         if (i == 0
               || i == 2
               || i == 46
               || i == 48
               || i == 50)
         {
            set.set(i, this.bars.get(i));
         }
         else
         {
            set.set(i, true);
         }
      }
      return set;
   }

   /**
    * Forces indices 0, 2, 46, 48 and 50 set and copies every other module up to position.
    */
   BitSet getPatternMaskH()
   {
      final BitSet set = new BitSet(47 * this.position);
      for (int i = 0; i < this.position; ++i)
      {
         if (i == 0
               || i == 2
               || i == 46
               || i == 48
               || i == 50)
         {
            set.set(i, true);
         }
         else
         {
            set.set(i, this.bars.get(i));
         }
      }
      return set;
   }
}
