/*
 * Turns the bytes of text runs into Java strings for one font. readEncoding scans the font
 * dictionary once and records the base font, the encoding name, any difference table built by
 * readDifferences, and a CID decoder when one is present. These flags then steer decodeByte and
 * decodeText. Building a CID decoder clears the single-byte flag, and a recognised encoding name
 * stops the scan. A font that ends with neither flag set may take an encoding name from its base
 * font name.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Font;

import java.util.Hashtable;

class TextDecoder extends ByteUtil {
   /**
    * Set when a recognised encoding name or a difference array is found; isSingleByteEncoded
    * reports it.
    */
   private boolean differencesFound;
   /**
    * Set once a CID decoder is built; from then on decodeText hands every run to that decoder.
    */
   private boolean cidFont;
   private Font font;
   private String encodingName;
   private CharacterMap charMap;
   private CidFontDecoder cidDecoder;
   /**
    * True once a difference array has been read, which also means charMap is built and in use.
    */
   private boolean hasCharMap;
   private static String[] strings = new String[]{decodeChars(toChars("")), decodeChars(toChars("")), decodeChars(toChars("")), decodeChars(toChars("")), decodeChars(toChars("")), decodeChars(toChars(""))};
   TextDecoder() {
      this.differencesFound = false;
      this.cidFont = false;
      this.font = null;
      this.encodingName = null;
      this.charMap = null;
      this.cidDecoder = null;
      this.hasCharMap = false;
   }
   /**
    * Reads an encoding dictionary. The entry with code 738839499 records the encoding name, and
    * the difference array with code 909148531 fills a table from character code to glyph name,
    * which becomes charMap.
    */
   private void readDifferences(DictionaryObject dictionary, ResourceSource source) {
      int tracing = PdfDocument.tracing;
      DictionaryEntry entry = dictionary.getFirstEntry();
      Hashtable table = null;

      for(; entry != null; entry = entry.getNext()) {
         switch(entry.getKey().getNumber()) {
         case 738839499:
            if(entry.getValue() instanceof NameObject) {
               this.encodingName = ((NameObject)entry.getValue()).getName();
               if(!this.encodingName.equals(this.getDefaultEncodingName()) && !this.encodingName.equals(this.getAlternateEncodingName())) {
                  continue;
               }
               this.differencesFound = true;
               if(tracing == 0) {
                  continue;
               }
            }

            if(entry.getValue() instanceof DictionaryObject) {
               DictionaryObject baseEncoding = (DictionaryObject)entry.getValue();
               if(tracing != 0) {
                  break;
               }
            }
            continue;
         case 909148531:
            break;
         default:
            continue;
         }

         if(table == null) {
            table = new Hashtable();
         }

         ArrayObject differences = (ArrayObject)entry.getValue().resolve(source);
         this.hasCharMap = true;
         int code = 0;
         int index = 0;

         // Example: [32 /space /exclam 65 /A] maps 32 to space, 33 to exclam and 65 to A. Each
         // number resets the running code, and each further name takes the next code.
         while(true) {
            if(index >= differences.getItemCount()) {
               this.differencesFound = true;
               break;
            }

            // a number sets the code of the name that follows it
            if(differences.getItem(index) instanceof NumberToken) {
               // A number is expected to be followed by a name, since the item at index + 1 is
               // cast to NameObject.
               table.put(new Integer(((NumberToken)differences.getItem(index)).getInt()), ((NameObject)differences.getItem(index + 1)).getName());
               code = ((NumberToken)differences.getItem(index)).getInt();
               index += 2;
               if(tracing == 0) {
                  continue;
               }
            }

            table.put(new Integer(code + 1), ((NameObject)differences.getItem(index)).getName());
            ++code;
            ++index;
         }
      }

      if(table != null) {
         this.charMap = new CharacterMap(table, this.encodingName);
      }
   }
   /**
    * XORs each char with a mask picked by its index modulo 5, overwriting the array passed in, and
    * interns the result.
    */
   private static String decodeChars(char[] chars) {
      int length = chars.length;
      for(int i = 0; length > i; i++) {
         char c = chars[i];
         int mask;
         switch(i % 5) {
         case 0:
            mask = 21;
            break;
         case 1:
            mask = 80;
            break;
         case 2:
            mask = 71;
            break;
         case 3:
            mask = 93;
            break;
         default:
            mask = 47;
            break;
         }
         chars[i] = (char)(mask ^ c);
      }
      return (new String(chars)).intern();
   }
   /**
    * A one-char string is first XORed with 47.
    */
   private static char[] toChars(String text) {
      char[] chars = text.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 47);
      }
      return chars;
   }
   /**
    * Uses the difference map when one was read, the raw byte value when only a recognised encoding
    * was found, and a space otherwise; with no encoding data at all, every byte decodes to ' '.
    */
   @Override
   char decodeByte(byte value) {
      char result;
      if(this.hasCharMap) {
         result = this.charMap.decode(value);
      } else if(this.differencesFound) {
         result = (char)toInt(value);
      } else {
         result = 32;
      }
      return result;
   }
   /**
    * Runs with the data flag use their decoded bytes (mode 0); other runs use their text (mode 1).
    * A single-byte font with a difference map decodes through the map, and a CID font receives the
    * bytes in the run and decodes it. Everything else, including a recognised encoding without a
    * map, falls through to the switch below.
    */
   @Override
   String decodeText(TextRun run) {
      int mode = 0;
      byte[] bytes = this.prepareData(run.getData());
      if(run.hasDataFlag()) {
         bytes = this.decodeData(bytes);
      } else {
         mode = 1;
      }
      if(this.differencesFound && !this.cidFont) {
         if(this.hasCharMap) {
            return mode == 0 ? this.charMap.decode(bytes) : this.charMap.decode(run.getText());
         }
      } else if(this.cidFont) {
         run.setData(bytes);
         return this.cidDecoder.decode(run, this);
      }
      String text;
      switch(mode) {
      case 0:
         if(this.encodingName != null && this.encodingName.equals(this.getAlternateEncodingName())) {
            text = this.bytesToString(bytes);
         } else {
            try {
               // Without the alternate encoding, each byte becomes the char of the same value
               // under ISO-8859-1; for example, 0xE9 becomes é.
               text = new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1.name());
            } catch (Exception e) {
               throw new MergerException(strings[1]);
            }
         }
         break;
      default:
         if(this.encodingName != null && this.encodingName.equals(this.getAlternateEncodingName())) {
            text = this.convertText(run.getText());
         } else {
            // Calls the String overload of decodeText, not this method.
            text = this.decodeText(run.getText());
         }
         break;
      }
      return text;
   }
   /**
    * The font entry is expected to be an indirect reference to a dictionary, since getFirstEntry
    * is called directly on what it resolves to.
    */
   void readEncoding(ResourceSource source, DictionaryEntry fontEntry) {
      int tracing = PdfDocument.tracing;
      DictionaryEntry entry = (fontEntry.getValue() instanceof IndirectReference ? (DictionaryObject)fontEntry.getValue().resolve(source) : null).getFirstEntry();
      boolean found = false;
      String baseFontName = null;

      for(; entry != null; entry = entry.getNext()) {
         switch(entry.getKey().getNumber()) {
         // Base font entry: records the name and captures the superclass font as it stands at this
         // point.
         case 42320626:
            if(!(entry.getValue() instanceof NameObject)) {
               break;
            }
            baseFontName = ((NameObject)entry.getValue()).getName();
            this.font = super.getFont();
            if(tracing == 0) {
               break;
            }
         // Encoding entry: a recognised name sets both flags and ends the scan after this entry,
         // and an unrecognised name is only recorded. Any other value is resolved and read as an
         // encoding dictionary.
         case 95985731:
            if(entry.getValue() instanceof NameObject) {
               this.encodingName = ((NameObject)entry.getValue()).getName();
               if(!this.encodingName.equals(this.getDefaultEncodingName()) && !this.encodingName.equals(this.getAlternateEncodingName())) {
                  break;
               }
               this.differencesFound = true;
               found = true;
               if(tracing == 0) {
                  break;
               }
            }
            DictionaryObject encodingDictionary = (DictionaryObject)entry.getValue().resolve(source);
            if(encodingDictionary == null) {
               break;
            }
            this.readDifferences(encodingDictionary, source);
            if(tracing == 0) {
               break;
            }
         // Entries with code 598973023 are also resolved and read as an encoding dictionary.
         case 598973023:
            DictionaryObject otherDictionary = (DictionaryObject)entry.getValue().resolve(source);
            if(otherDictionary == null) {
               break;
            }
            this.readDifferences(otherDictionary, source);
            if(tracing == 0) {
               break;
            }
         // An indirect value here switches the decoder to CID decoding. Its resolved object must
         // be a FilteredStream, whose decoded bytes build the CidFontDecoder, and the single-byte
         // flag is cleared.
         case 338928268:
            if(entry.getValue() instanceof IndirectReference) {
               DictionaryObject streamDictionary = (DictionaryObject)entry.getValue().resolve(source);
               this.cidFont = true;
               this.differencesFound = false;
               byte[] decoded = ((FilteredStream)streamDictionary).getDecodedBytes();
               CidFontDecoder decoder = new CidFontDecoder(decoded);
               this.cidDecoder = decoder;
            }
            break;
         default:
            break;
         }

         // Only a recognised encoding name sets found, so entries after it are not read.
         if(found) {
            break;
         }
      }

      // Only fonts with no encoding data take an encoding name from their base font name.
      if(!this.differencesFound && !this.cidFont) {
         if(baseFontName != null && baseFontName.equals(strings[3])) {
            this.encodingName = strings[4];
         }

         if(baseFontName != null && baseFontName.equals(strings[5])) {
            this.encodingName = strings[2];
         }
      }

   }
   @Override
   boolean isSingleByteEncoded() {
      return this.differencesFound;
   }
   @Override
   boolean hasFontDictionary() {
      return this.cidFont;
   }
   /**
    * Prefers the font captured while the base font entry was read; otherwise it asks the
    * superclass on each call.
    */
   @Override
   Font getFont() {
      Font result;
      if(this.font != null) {
         result = this.font;
      } else {
         result = super.getFont();
      }
      return result;
   }
}
