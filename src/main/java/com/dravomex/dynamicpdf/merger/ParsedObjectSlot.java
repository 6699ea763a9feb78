/*
 * Reads an object straight from the file bytes at its recorded offset. With no security it reads
 * length bytes from offset + 6 and parses after the obj keyword. With security it reads length + 4
 * bytes from offset + 2, locates the keyword, reads the generation number before it, and parses
 * with an ObjectDecryptor for this object. Dictionaries flagged as streams are wrapped in a
 * FilteredStream. setLength depends on the current offset, so the offset has to be set first.
 */
package com.dravomex.dynamicpdf.merger;

class ParsedObjectSlot extends PdfObjectSlot {
   private int offset;
   /**
    * Stays -1 until setLength runs; loadPdfObject returns null while the length is not positive.
    */
   private int length = -1;
   ParsedObjectSlot(int number, PdfDocument document, int offset) {
      super(number, document);
      this.offset = offset;
   }
   /**
    * Maps a signed byte into 0 to 255; for example, -1 becomes 255.
    */
   private int toUnsigned(byte value) {
      return value < 0?value + 256:value;
   }
   /**
    * Scans forward from index 1 (index 2 with skipChecks) to the first 'o', which is expected to
    * start the obj keyword; the bytes must contain one.
    */
   private int findObjectStart(byte[] bytes) {
      int position = 1;
      if(PdfObject.skipChecks) {
         ++position;
      }

      while(bytes[position] != 111) {
         ++position;
      }

      return position;
   }
   /**
    * Reads the decimal number that ends just before position, stepping back over whitespace first.
    * For "12 3 obj" with position at the o, it steps back over the space to the 3 and returns 3. A
    * lone 0 preceded by whitespace or by the start of the array returns 0.
    */
   private int parseNumberBefore(byte[] bytes, int position) {
      int value = 0;
      int factor = 1;
      boolean skip = PdfObject.skipChecks;
      --position;
      if(skip) {
         --position;
      }

      while(this.toUnsigned(bytes[position]) < 48) {
         --position;
      }

      if(bytes[position] == 48 && (position == 0 || this.toUnsigned(bytes[position - 1]) <= 32)) {
         return 0;
      } else {
         if(!skip && (position < 0 || this.toUnsigned(bytes[position]) <= 48)) {
            return 0;
         } else {
            // Digits are added from the right, each weighted by a factor that grows tenfold per
            // step.
            do {
               --position;
               value = value + (this.toUnsigned(bytes[position + 1]) - 48) * factor;
               factor *= 10;
            } while(position >= 0 && this.toUnsigned(bytes[position]) > 48);

            return value;
         }
      }
   }
   /**
    * Finds the first 'j', the end of obj, and returns the index of the first byte of the object
    * body after it.
    */
   private int skipHeader(byte[] bytes) {
      int position = 0;
      if(PdfObject.skipChecks) {
         ++position;
      }

      while(bytes[position] != 106) {
         ++position;
      }

      ++position;
      return this.skipWhitespaceAndComments(bytes, position);
   }
   /**
    * Skips every byte up to 32 (spaces and control characters); the recursion after a comment
    * handles any number of comment lines in a row.
    */
   private int skipWhitespaceAndComments(byte[] bytes, int position) {
      while(this.toUnsigned(bytes[position]) <= 32) {
         ++position;
      }

      // '%' starts a comment that runs to the end of the line
      if(bytes[position] == 37) {
         ++position;
         if(PdfObject.skipChecks) {
            ++position;
         }

         while(bytes[position] != 10 && bytes[position] != 13) {
            ++position;
         }

         position = this.skipWhitespaceAndComments(bytes, position);
      }

      return position;
   }
   void setOffset(int offset) {
      this.offset = offset;
   }
   int getOffset() {
      return this.offset;
   }
   /**
    * Derives the length from the object's end position. For example, offset 100 and end 160 give a
    * length of 55.
    */
   void setLength(int end) {
      this.length = end - this.offset - 5;
   }
   int getLength() {
      return this.length;
   }
   /**
    * Same scan as skipHeader, but it starts from a given position; it is used with the index found
    * by findObjectStart.
    */
   private int skipPrefixFrom(byte[] bytes, int position) {
      if(PdfObject.skipChecks) {
         ++position;
      }

      while(bytes[position] != 106) {
         ++position;
      }

      return this.skipWhitespaceAndComments(bytes, position + 1);
   }
   @Override
   public PdfObject loadPdfObject(ResourceSource source) {
      RandomAccessSource input = source.getChildren();
      PdfObject result = null;
      if(this.getDocument().getSecurity() == null) {
         // On the plain path, an offset of 0 or a non-positive length leaves the result null.
         if(this.offset != 0 && this.length > 0) {
            input.seek(this.offset + 6);
            byte[] bytes = new byte[this.length];
            input.read(bytes, 0, this.length);
            result = PdfObject.parseObject(new BaseDecryptor(this.getDocument()), bytes, this.skipHeader(bytes));
            if(result instanceof DictionaryObject && ((DictionaryObject)result).isStream()) {
               FilteredStream stream = new FilteredStream((DictionaryObject)result, source);
               result = stream;
            }
         }
      } else if(this.length > 0) {
         input.seek(this.offset + 2);
         byte[] bytes = new byte[this.length + 4];
         input.read(bytes, 0, bytes.length);
         int objectStart = this.findObjectStart(bytes);
         // The generation read before the obj keyword, together with this slot's number,
         // configures the ObjectDecryptor.
         result = PdfObject.parseObject(new ObjectDecryptor(this.getDocument(), this.getNumber(), this.parseNumberBefore(bytes, objectStart)), bytes, this.skipPrefixFrom(bytes, objectStart));
         if(result instanceof DictionaryObject && ((DictionaryObject)result).isStream()) {
            FilteredStream stream = new FilteredStream((DictionaryObject)result, source);
            result = stream;
         }
      }
      return result;
   }
   /**
    * The state-based lookup in the superclass runs first. Only when it yields null are the bytes
    * read here and parsed as a bare dictionary.
    */
   @Override
   FilteredStream getDictionary(ResourceSource source) {
      RandomAccessSource input = source.getChildren();
      FilteredStream stream = super.getDictionary(source);
      if(stream == null) {
         if(this.getDocument().getSecurity() == null) {
            input.seek(this.offset + 6);
            if(this.length > 0) {
               byte[] bytes = new byte[this.length];
               input.read(bytes, 0, this.length);
               DictionaryObject dictionary = new DictionaryObject(new BaseDecryptor(this.getDocument()), bytes, this.skipHeader(bytes));
               stream = new FilteredStream(dictionary, source);
            }
         } else {
            input.seek(this.offset + 2);
            byte[] bytes = new byte[this.length + 4];
            // Only length bytes are read, so the last four bytes of the buffer stay zero.
            input.read(bytes, 0, this.length);
            int generation = this.parseNumberBefore(bytes, this.findObjectStart(bytes));
            ObjectDecryptor decryptor = new ObjectDecryptor(this.getDocument(), this.getNumber(), generation);
            DictionaryObject dictionary = new DictionaryObject(decryptor, bytes, this.skipHeader(bytes));
            stream = new FilteredStream(dictionary, source);
         }
      }
      return stream;
   }
}
