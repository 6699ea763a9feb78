/*
 * Turns a text or byte value into a PDF417 barcode and draws it on a PDF page. buildCodeWords
 * encodes the bytes with Pdf417Encoder, picks the error correction level, sizes the row and column
 * grid, pads it and appends the error correction codewords. drawSymbol then turns each row into
 * bars and spaces in a BitSet and writes that as one inline image, with optional rotation and
 * tagging. The fields prepared, bitPosition and clusterIndex are shared between these steps.
 * Codewords must be built before drawing; draw does this once, while getSymbolWidth and
 * getSymbolHeight build without marking the symbol prepared.
 */
package com.dravomex.dynamicpdf.pageelements.barcoding;

import com.dravomex.dynamicpdf.AreaDimensions;
import com.dravomex.dynamicpdf.Dimensions;
import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.PageDimensions;
import com.dravomex.dynamicpdf.Tag;
import com.dravomex.dynamicpdf.io.PageWriter;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.BitSet;

public class Pdf417
   extends Dim2Barcode
{
   private static String[] strings = new String[] {decode(toChars("")), decode(toChars("")),
                                    decode(toChars("")),
                                    decode(toChars("")),
                                    decode(toChars("")),
                                    decode(toChars("")),
                                    decode(toChars("")),
                                    decode(toChars("")),
                                    decode(toChars("")),
                                    decode(toChars("")),
                                    decode(toChars("")),
                                    decode(toChars("")),
                                    decode(toChars("")),
                                    decode(toChars("")),
                                    decode(toChars(""))};
   /**
    * Position passed to the last drawSymbol call, stored for reference.
    */
   protected float x1;
   protected float y1;
   protected int[] codeWords;
   /**
    * Row cluster (0, 3 or 6) set by the row indicator methods for the row being built.
    */
   private int clusterIndex;
   /**
    * Write cursor into bits; appendPattern advances it by one per module, and drawSymbol resets it
    * to 0.
    */
   private int bitPosition;
   /**
    * Bar (true) and space (false) modules for every row, stored one row after another.
    */
   private BitSet bits;
   protected int[] errorCorrections;
   /**
    * Number of pad codewords (value 900) needed to fill the rows times columns grid after data,
    * descriptor and error correction.
    */
   protected int paddingCodewords;
   /** Number of data codewords. */
   protected int m;
   /** Number of error correction codewords. */
   protected int k;
   /**
    * First codeword of the symbol: the count of descriptor, data and padding codewords, not
    * counting error correction.
    */
   protected int symbolLengthDescriptor;
   /** Numeric value of the error correction level. */
   protected int s;
   /**
    * After buildCodeWords, the full sequence in drawing order: descriptor, data, padding, then
    * error correction.
    */
   protected int[] symbolCodewords;
   protected Pdf417Encoder pdf417Encoder;
   protected float yDimension;
   protected ErrorCorrection errorCorrectionLevel;
   protected float width;
   protected float height;
   protected int rows;
   protected int cols;
   protected byte[] value;
   private String text;
   private boolean compactMode;
   private boolean prepared;
   private boolean validated;
   /**
    * A value of -1 means no aspect ratio was set, so buildCodeWords sizes the grid from the column
    * count instead.
    */
   protected float aspectRatio = -1;
   protected Compaction compaction;
   private void appendPattern(String pattern)
   {
      /*
       * Each digit is a module width; even positions are spaces, odd positions are bars.
       */
      for (int position = 0; position < pattern.length(); position++)
      {
         // A non-digit gives -1, which makes both inner loops run zero times.
         int nibble = Character.digit(pattern.charAt(position), 10);
         int bit;
         if (position % 2 == 0)
         {
            for (bit = 0; bit < nibble; bit++)
            {
                bits.set(bitPosition++, false);
            }
         }
         else
         {
            for (bit = 0; bit < nibble; bit++)
            {
                bits.set(bitPosition++, true);
            }
         }
      }
   }
   private String leftRowIndicator(int rowNumber)
   {
      String s = "";
      // Row clusters repeat every three rows; for example row 5 gives (4 % 3) * 3 = 3, so cluster
      // 1 is used.
      clusterIndex = (rowNumber - 1) % 3 * 3;
      if (clusterIndex == 0)
      {
         /*
          * Cluster 0 codeword value is the (# of rows - 1) / 3 for first column.
          */
         int index = (rowNumber - 1) / 3 * 30 + (rows - 1) / 3;
         s = String.valueOf(CodewordLookup.clusterZeroCodewords[index]);
      }
      if (clusterIndex == 3)
      {
         /*
          * Cluster 1 codeword value is the error correction level multiplied by 3
          * plus the remainder of the number of rows minus one divided by three for first column.
          */
         int index = (rowNumber - 1) / 3 * 30 + this.s * 3 + (rows - 1) % 3;
         // Worked example for row 5 with rows = 10 and s = 2: (4 / 3) * 30 + 2 * 3 + 9 % 3 = 36.
         s = String.valueOf(CodewordLookup.clusterOneCodewords[index]);
      }
      if (clusterIndex == 6)
      {
         /*
          * Cluster 2 codeword value is the (# of columns - 1) for first column.
          */
         int index = (rowNumber - 1) / 3 * 30 + (cols - 1);
         s = String.valueOf(CodewordLookup.clusterTwoCodewords[index]);
      }
      return s;
   }
   private void renderStandard(PageWriter writer)
   {
      writer.setGraphicsMode();
      writer.setFillColor(super.getColor());
      // Initial size fits a standard row of cols * 17 + 69 modules per row; BitSet grows if more
      // are set.
      bits = new BitSet((cols * 17 + 69) * rows);
      // The symbol width also triggers buildCodeWords when it has not run yet.
      float startX = getSymbolWidth();
      int currentCodeWordIndex = 0;
      // Rows are numbered from 1, which the row indicator formulas rely on; codewords are taken in
      // order, cols per row.
      for (int rowNum = 1; rowNum <= rows; rowNum++)
      {
         appendPattern(CodewordLookup.getPrimaryLabel());
         appendPattern(leftRowIndicator(rowNum));
         for (int currentCol = 1; currentCol <= cols; currentCol++)
         {
            int codewordValue = symbolCodewords[currentCodeWordIndex++];
            appendPattern(CodewordLookup.getCodewordForCluster(codewordValue, rowNum));
         }
         appendPattern(rightRowIndicator(rowNum));
         appendPattern(CodewordLookup.getSecondaryLabel());
      }
      /*
       * Write the collected modules as an inline image
       */
      byte[] image = BarCode.createImageData(bits, bitPosition, bitPosition/rows, rows);
      // Every row has the same number of modules, so bitPosition / rows gives the image width in
      // pixels; each row becomes one pixel row stretched to the symbol height.
      writer.writeInlineImage(getX(),
            getY() + getSymbolHeight(),
            startX,
            getSymbolHeight(),
      											bitPosition/rows,
      											rows,
      											image);
   }
   /**
    * Mirrors leftRowIndicator but moves each value to the next cluster, so the left and right
    * indicators of a row carry different data.
    */
   private String rightRowIndicator(int rowNumber)
   {
      String s = "";
      clusterIndex = (rowNumber - 1) % 3 * 3;
      if (clusterIndex == 0)
      {
         /*
          * Cluster 0 codeword value is the (# of columns - 1) for last column.
          */
         int index = (rowNumber - 1) / 3 * 30 + (cols - 1);
         s = String.valueOf(CodewordLookup.clusterZeroCodewords[index]);
      }
      if (clusterIndex == 3)
      {
         /*
          * Cluster 1 codeword value is the (# of rows - 1) / 3 for last column.
          */
         int index = (rowNumber - 1) / 3 * 30 + (rows - 1) / 3;
         s = String.valueOf(CodewordLookup.clusterOneCodewords[index]);
      }
      if (clusterIndex == 6)
      {
         /*
          * Cluster 2 codeword value is the error correction level multiplied by 3
          * plus the remainder of the number of rows minus one divided by three for last column.
          */
         int index = (rowNumber - 1) / 3 * 30 + this.s * 3 + (rows - 1) % 3;
         s = String.valueOf(CodewordLookup.clusterTwoCodewords[index]);
      }
      return s;
   }
   /**
    * Same as renderStandard, but each row has no right row indicator, so rows are 34 modules
    * shorter; this matches the compact width of cols * 17 + 35.
    */
   private void renderCompact(PageWriter writer)
   {
      writer.setGraphicsMode();
      writer.setFillColor(super.getColor());
      bits = new BitSet((cols * 17 + 69) * rows);
      float startX = getSymbolWidth();
      int currentCodeWordIndex = 0;
      for (int rowNum = 1; rowNum <= rows; rowNum++)
      {
         appendPattern(CodewordLookup.getPrimaryLabel());
         appendPattern(leftRowIndicator(rowNum));
         for (int currentCol = 1; currentCol <= cols; currentCol++)
         {
            int codewordValue = symbolCodewords[currentCodeWordIndex++];
            appendPattern(CodewordLookup.getCodewordForCluster(codewordValue, rowNum));
         }
         appendPattern(CodewordLookup.getSecondaryLabel());
      }
      /*
       * Write the collected modules as an inline image
       */
      byte[] image = BarCode.createImageData(bits, bitPosition, bitPosition/rows, rows);
      writer.writeInlineImage(getX(),
            getY() + getSymbolHeight(),
            startX,
            getSymbolHeight(),
      											bitPosition/rows,
      											rows,
      											image);
   }
   private void buildCodeWords()
   {
      /*
       * Generate the data codewords and set the data codeword count.
       */
      codeWords = new Pdf417Encoder(value, compaction).encode();
      // m counts only data codewords; the grid sizing adds 1 for the descriptor and k for error
      // correction.
      m = codeWords.length;
      /*
       * Select the error correction level if necessary.
       */
      if (errorCorrectionLevel == ErrorCorrection.AUTO)
      {
         // Replaces AUTO with the chosen level, so later rebuilds keep that level rather than
         // choosing again.
         errorCorrectionLevel = selectErrorCorrectionLevel(codeWords.length);
         s = errorCorrectionLevel.getValue();
         // Error correction codeword count is 2^(s+1); for example s = 3 gives 16.
         k = (int)Math.pow(2, (s + 1));
      }
      else
      {
         s = errorCorrectionLevel.getValue();
         k = (int)Math.pow(2, (s + 1));
      }
      /*
       * Set the number of rows and columns if necessary.
       */
      if (aspectRatio != -1)
      {
         computeDimensionsFromAspectRatio();
      }
      else if (cols != -1)
      {
         computeDimensionsFixedColumns();
      }
      // Set before the arrays are filled; getSymbolWidth and getSymbolHeight clear it again after
      // calling this method.
      prepared = true;
      symbolLengthDescriptor = (m + 1 + paddingCodewords);
      symbolCodewords = new int[((codeWords.length + 1) + paddingCodewords)];
      symbolCodewords[0] = symbolLengthDescriptor;
      System.arraycopy(codeWords, 0, symbolCodewords, 1, codeWords.length);
      for (int i = codeWords.length + 1; i < symbolCodewords.length; i++)
      {
         // Codeword 900 fills unused grid positions after the data.
         symbolCodewords[i] = 900;
      }
      errorCorrections = ErrorCorrectionEncoder.encode(symbolCodewords, errorCorrectionLevel);
      int[] allCodewords = new int[symbolCodewords.length + errorCorrections.length];
      System.arraycopy(symbolCodewords, 0, allCodewords, 0, symbolCodewords.length);
      // The local k shadows the field k. Error correction codewords are appended last to first:
      // errorCorrections[length - 1] is placed right after the padding.
      for (int i = (errorCorrections.length), k = symbolCodewords.length; k < allCodewords.length; i--, k++)
      {
         allCodewords[k] = errorCorrections[i - 1];
      }
      symbolCodewords = new int[allCodewords.length];
      System.arraycopy(allCodewords, 0, symbolCodewords, 0, allCodewords.length);
   }
   private static String decode(char[] chars)
   {
       for (int i = 0, len = chars.length; i < len; i++)
       {
           int key;
           switch (i % 5)
           {
              case 0: key = 89; break;
              case 1: key = 12; break;
              case 2: key = 115; break;
              case 3: key = 89; break;
              default: key = 1; break;
           }
           chars[i] ^= key;
       }
       return new String(chars).intern();
   }
   private static char[] toChars(String str)
   {
       char[] chars = str.toCharArray();
       if (chars.length==1) chars[0] ^= 1;
       return chars;
   }
/**
 * Public constructor with a column count; rows stay -1 until buildCodeWords computes them from the
 * data.
 */
public  Pdf417(String value, float x, float y, int columns, float dimension)
   {
      super(x, y);
      compactMode = false;
      compaction = Compaction.AUTOMATIC;
      prepared = false;
      validated = false;
      this.rows = -1;
      this.cols = -1;
      codeWords = new int[1024];
      symbolCodewords = new int[1024];
      bitPosition = 0;
      errorCorrectionLevel = ErrorCorrection.AUTO;
      text = value;
      try
      {
         // Stores the text both as given, for getValue, and as the bytes actually encoded.
         this.value = dataBytes(value);
      }
      catch (UnsupportedEncodingException e)
      {
         throw new GeneratorException(strings[5] + e);
      }
      this.cols = columns;
      super.setXDimension(dimension);
   }
/**
 * Package-private variant that fixes both columns and rows; validateDimensions checks that pair
 * against the data.
 */
Pdf417(String value, float x, float y, int columns, int rows, float dimension)
   {
      super(x, y);
      compactMode = false;
      compaction = Compaction.AUTOMATIC;
      prepared = false;
      validated = false;
      this.rows = -1;
      this.cols = -1;
      codeWords = new int[1024];
      symbolCodewords = new int[1024];
      bitPosition = 0;
      errorCorrectionLevel = ErrorCorrection.AUTO;
      text = value;
      try
      {
         this.value = dataBytes(value);
      }
      catch (UnsupportedEncodingException e)
      {
         throw new GeneratorException(strings[5] + e);
      }
      this.cols = columns;
      this.rows = rows;
      super.setXDimension(dimension);
   }
/**
 * Byte data is stored as is, and text stays null, so getValue returns null for this form.
 */
public  Pdf417(byte[] value, float x, float y, int columns, float dimension)
   {
      super(x, y);
      compactMode = false;
      compaction = Compaction.AUTOMATIC;
      prepared = false;
      validated = false;
      this.rows = -1;
      this.cols = -1;
      codeWords = new int[1024];
      symbolCodewords = new int[1024];
      bitPosition = 0;
      errorCorrectionLevel = ErrorCorrection.AUTO;
      this.value = value;
      this.cols = columns;
      super.setXDimension(dimension);
   }
Pdf417(byte[] value, float x, float y, int columns, int rows, float dimension)
   {
      super(x, y);
      compactMode = false;
      compaction = Compaction.AUTOMATIC;
      prepared = false;
      validated = false;
      this.rows = -1;
      this.cols = -1;
      codeWords = new int[1024];
      symbolCodewords = new int[1024];
      bitPosition = 0;
      errorCorrectionLevel = ErrorCorrection.AUTO;
      this.value = value;
      this.cols = columns;
      this.rows = rows;
      super.setXDimension(dimension);
   }
   /* The text's bytes in ISO 8859-1, the character set that PDF417 byte compaction encodes by default;
      the hidden name of the character set is not used. */
   private static byte[] dataBytes(String text) throws UnsupportedEncodingException
   {
      return text.getBytes(StandardCharsets.ISO_8859_1);
   }

   /**
    * Picks a level from the data codeword count: 1–10 gives LEVEL1, 11–40 LEVEL2, 41–160 LEVEL3,
    * 161–320 LEVEL4, 321–863 LEVEL5; 0 or above 863 falls back to LEVEL1. For example, 50
    * codewords gives LEVEL3.
    */
   ErrorCorrection selectErrorCorrectionLevel(int length)
   {
      ErrorCorrection tempLevel = ErrorCorrection.LEVEL1;
      if ((length >= 1) && (length <= 10))
      {
         tempLevel = ErrorCorrection.LEVEL1;
      }
      if ((length >= 11) && (length <= 40))
      {
         tempLevel = ErrorCorrection.LEVEL2;
      }
      if ((length >= 41) && (length <= 160))
      {
         tempLevel = ErrorCorrection.LEVEL3;
      }
      if ((length >= 161) && (length <= 320))
      {
         tempLevel = ErrorCorrection.LEVEL4;
      }
      if ((length >= 321) && (length <= 863))
      {
         tempLevel = ErrorCorrection.LEVEL5;
      }
      return tempLevel;
   }
   void drawSymbol(PageWriter writer, float x, float y)
   {
      x1 = x;
      y1 = y;
      // Reset so each drawing starts a fresh module buffer; without it a second draw would write
      // past the first image.
      bitPosition = 0;
      // Drawing is wrapped in a tag only when the document has one; the end tag below uses the
      // same test.
      if (writer.getDocument().getTag() != null)
      {
         writer.setGraphicsMode();
         super.writeTag(writer);
      }
      if (!compactMode)
      {
         renderStandard(writer);
      }
      else
      {
         renderCompact(writer);
      }
      if (writer.getDocument().getTag() != null)
      {
         Tag.endTag(writer);
      }
   }
   void setPrepared(boolean value)
   {
      prepared = value;
   }
   void setValidated(boolean value)
   {
      validated = value;
   }
   void computeDimensionsFromAspectRatio()
   {
      // Row height is fixed at three times the module width; this ratio is also the 3 inside
      // fourAC.
      yDimension = getXDimension() * 3;
      if (aspectRatio >= 1)
      {
         throw new GeneratorException(strings[2]);
      }
      // Solves a quadratic for the column count and truncates it. For example, aspectRatio 0.5 and
      // m + 1 + k = 40 give b = -32.5, fourAC = 4080, root ≈ 71.67, numerator ≈ 39.17 and twoA =
      // 17, so cols = 2.
      float b = (-(aspectRatio * 73 - 4));
      float fourAC = (aspectRatio * 17) * 4 * ((m + 1 + k) * (yDimension/getXDimension()));
      float squareRadical = (float)Math.pow(fourAC + (float)Math.pow((aspectRatio * 73 - 4), 2), 0.5);
      float numerator = b + squareRadical;
      float twoA = 2 * (aspectRatio * 17);
      cols = (int)(numerator/twoA);
      // Ceiling division with one extra row, taken back when the grid already fits: 40 / 2 + 1 =
      // 21, and 42 >= 42, so rows becomes 20.
      rows = (m + 1 + k)/cols + 1;
      if (cols * rows >= (m + 1 + k) + cols)
      {
         rows--;
      }
      // Padding is set only when the grid holds all codewords and stays under 929 slots; otherwise
      // paddingCodewords is not changed here.
      if ((m + 1 + k) <= cols * rows && (cols * rows) < 929)
      {
         paddingCodewords = (cols * rows) - (m + 1 + k);
      }
      if (compactMode)
      {
         // Each codeword is 17 modules wide; 35 and 69 are the fixed modules per row for the
         // compact and standard layouts.
         width = (cols * 17 + 35) * getXDimension();
      }
      else
      {
         width = (cols * 17 + 69) * getXDimension();
      }
      height = yDimension * rows;
      // The column and row limits are checked after width and height are set, so a failing call
      // still leaves those fields changed.
      if (cols > 30)
      {
         throw new GeneratorException(strings[4]);
      }
      if (rows > 90)
      {
         throw new GeneratorException(strings[3]);
      }
   }
   void computeDimensionsFixedColumns()
   {
      yDimension = getXDimension() * 3;
      if (cols > 30)
      {
         throw new GeneratorException(strings[10]);
      }
      // Worked example: m + 1 + k = 40 and cols = 6 give 40 / 6 + 1 = 7; since 42 < 46, 7 rows are
      // kept, giving 2 padding codewords.
      rows = (m + 1 + k)/cols + 1;
      if (cols * rows >= (m + 1 + k) + cols)
      {
         rows--;
      }
      // At least three rows are used, even when the data would fit in fewer.
      rows = rows < 3 ? 3 : rows;
      if ((m + 1 + k) <= cols * rows && (cols * rows) < 929)
      {
         paddingCodewords = (cols * rows) - (m + 1 + k);
      }
      else
      {
         // Fails when the grid would reach 929 or more slots.
         throw new GeneratorException(strings[11]);
      }
      if (compactMode)
      {
         width = (cols * 17 + 35) * getXDimension();
      }
      else
      {
         width = (cols * 17 + 69) * getXDimension();
      }
      height = yDimension * rows;
      if (rows > 90)
      {
         throw new GeneratorException(strings[9]);
      }
   }
   void drawWithRotation(PageWriter writer)
   {
      float angle = getAngle();
      boolean rotate = (angle != 0);
      if (rotate)
      {
         // Saves the graphics state, moves the origin to the element's position on the page and
         // rotates. The writer's dimensions are swapped for ones built from the element position
         // while drawing, then restored before Q.
         writer.write_q_(true);
         AreaDimensions dimensions = writer.getDimensions();
         float x = writer.getDimensions().getPdfX(getX());
         float y = writer.getDimensions().getPdfY(getY());
         writer.write_cm(x, y);
         writer.write_cm(angle);
         PageDimensions pageDimensions = new PageDimensions(new Dimensions(-getX(), 0, 0, getY()), 0);
         writer.setDimensions(pageDimensions);
         drawSymbol(writer, super.getX(), super.getY());
         writer.setDimensions(dimensions);
         writer.write_Q(true);
      }
      else
      {
         drawSymbol(writer, super.getX(), super.getY());
      }
   }
   @Override
   public void draw(PageWriter writer)
   {
      // Codewords are built only once; later draws reuse them unless setPrepared(false) is called.
      if (!prepared)
      {
         buildCodeWords();
      }
      drawWithRotation(writer);
   }
   /**
    * Checks a fixed rows and columns pair: 3 to 90 rows, at most 30 columns, at most 929 slots,
    * and room for data, descriptor and error correction. It then sets width and height. It needs m
    * and k from a prior build.
    */
   void validateDimensions()
   {
      if (rows < 3)
      {
         throw new GeneratorException(strings[13]);
      }
      yDimension = getXDimension() * 3;
      if (cols > 30)
      {
         throw new GeneratorException(strings[14]);
      }
      if (rows > 90)
      {
         throw new GeneratorException(strings[14]);
      }
      if ((cols * rows) > 929)
      {
         throw new GeneratorException(strings[11]);
      }
      if ((cols * rows) < (m + 1 + k))
      {
         throw new GeneratorException(strings[12]);
      }
      if (compactMode)
      {
         width = (cols * 17 + 35) * getXDimension();
      }
      else
      {
         width = (cols * 17 + 69) * getXDimension();
      }
      height = yDimension * rows;
      validated = true;
   }
   boolean isPrepared()
   {
      return prepared;
   }
   boolean isValidated()
   {
      return validated;
   }
   public boolean getCompactPdf417()
   {
      return compactMode;
   }
   public Compaction getCompaction()
   {
      return compaction;
   }
   public ErrorCorrection getErrorCorrectionLevel()
   {
      return errorCorrectionLevel;
   }
   @Override
   public float getSymbolHeight()
   {
      // Builds to learn the size, then clears prepared so that draw builds again.
      if (!prepared)
      {
         buildCodeWords();
         prepared = false;
      }
      return height;
   }
   @Override
   public float getSymbolWidth()
   {
      if (!prepared)
      {
         buildCodeWords();
         prepared = false;
      }
      return width;
   }
   public String getValue()
   {
      return text;
   }
   @Override
   public float getXDimensionMilliMeters()
   {
      // One point is 1/72 inch, which is about 0.3528 millimeters.
      return getXDimension() * 0.35277777777777775f;
   }
   @Override
   public float getXDimensionMils()
   {
      // One point is 1/72 inch, which is about 13.89 mils.
      return getXDimension() * 13.88888888888889f;
   }
   public float getYDimension()
   {
      return yDimension;
   }
   public float getYDimensionMilliMeters()
   {
      return getYDimension() * 0.35277777777777775f;
   }
   public float getYDimensionMils()
   {
      return getYDimension() * 13.88888888888889f;
   }
   public float getYDimensionsPerCentiMeter()
   {
      return yDimension * 28.346456692913382f;
   }
   public float getYDimensionsPerInch()
   {
      return yDimension * 72f;
   }
   public void setCompactPdf417(boolean compactMode)
   {
      this.compactMode = compactMode;
   }
   public void setCompaction(Compaction compaction)
   {
      this.compaction = compaction;
   }
   /**
    * Counts data codewords with the current value and compaction, so changing either later is not
    * checked again here.
    */
   public void setErrorCorrection(ErrorCorrection errorCorrectionLevel)
   {
      int dataCodewords = new Pdf417Encoder(value, compaction).encode().length;
      // The more data codewords there are, the more high levels are refused: from 415, LEVEL8;
      // from 671, LEVEL7 and LEVEL8; from 799, LEVEL6 to LEVEL8.
      if (dataCodewords >= 415)
      {
         if (errorCorrectionLevel == ErrorCorrection.LEVEL8)
         {
            throw new GeneratorException(strings[6]);
         }
      }
      if (dataCodewords >= 671)
      {
         if ((errorCorrectionLevel == ErrorCorrection.LEVEL7) || (errorCorrectionLevel == ErrorCorrection.LEVEL8))
         {
            throw new GeneratorException(strings[7]);
         }
      }
      if (dataCodewords >= 799)
      {
         if ((errorCorrectionLevel == ErrorCorrection.LEVEL6) ||
            (errorCorrectionLevel == ErrorCorrection.LEVEL7) ||
            (errorCorrectionLevel == ErrorCorrection.LEVEL8))
         {
            throw new GeneratorException(strings[8]);
         }
      }
      // AUTO and lower levels are always accepted here; buildCodeWords resolves AUTO.
      this.errorCorrectionLevel = errorCorrectionLevel;
   }
   public void setValue(String value)
   {
      text = value;
      try
      {
         this.value = dataBytes(value);
      }
      catch (UnsupportedEncodingException e)
      {
         throw new GeneratorException(strings[1] + e);
      }
   }
   @Override
   public void setXDimensionMilliMeters(float xDimensionMilliMeters)
   {
      setXDimension(xDimensionMilliMeters / 0.35277777777777775f);
   }
   @Override
   public void setXDimensionMils(float xDimensionMils)
   {
      setXDimension(xDimensionMils / 13.88888888888889f);
   }
   /**
    * Keeps the module width at one third of the row height, matching the factor of 3 used when
    * sizing.
    */
   public void setYDimension(float value)
   {
      this.yDimension = value;
      setXDimension(this.yDimension / 3);
   }
   public void setYDimensionMilliMeters(float value)
   {
      setYDimension(value / 0.35277777777777775f);
   }
   public void setYDimensionMils(float value)
   {
      setYDimension(value / 13.88888888888889f);
   }
   public void setYDimensionsPerCentiMeter(float value)
   {
      // 28.35 is the number of points in one centimeter (72 / 2.54).
      yDimension = value / 28.346456692913382f;
      setXDimension(yDimension / 3);
   }
   public void setYDimensionsPerInch(float value)
   {
      yDimension = value / 72f;
      setXDimension(yDimension / 3);
   }
}
