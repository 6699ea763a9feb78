/*
 * Represents one PDF string object inside a shared byte buffer, either literal "( ... )" or hex "<
 * ... >". The constructor only locates the string's extent. getBytes and getRawBytes decode the
 * content lazily into the shared bytes cache, and getText turns those bytes into Java text. draw
 * either writes the decoded bytes through writeText or copies the original bytes unchanged.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.io.DocumentWriter;

public class PdfString extends PdfObject {
   private boolean hexEncoded = false;

   private int endOffset, nextOffset, startOffset;

   private String decodedText;
   private boolean textDecoded;

   private byte[] bytes;

   private BaseDecryptor source;

   PdfString(BaseDecryptor source, byte[] data, int offset) {
      super(data);
      boolean skipChecks = PdfObject.skipChecks;

      this.source = source;
      startOffset = offset;

      // The first byte selects the form: '<' means hex, and anything else is scanned as a literal
      // starting after its opening parenthesis.
      hexEncoded = data[offset] == '<';
      offset++;

      int depth = 1;

      // A hex string ends at the first '>'. endOffset points just past it.
      if (hexEncoded) {
         while (data[offset] != '>') {
            offset++;
         }
         offset++;

         if (!skipChecks) {
            endOffset = offset;
            nextOffset = skipWhiteSpace(endOffset);
            return;
         }
      }

      // Tracks parenthesis depth from 1. After a backslash the following byte is stepped over, so
      // an escaped parenthesis leaves depth unchanged. For example, "(a(b)c)" goes 1, 2, 1, 0, and
      // the scan stops just past the last ')'.
      if (skipChecks || depth > 0) {
         do {
            scan:
            {
               if (data[offset] == '\\') {
                  offset++;
                  if (!skipChecks) {
                     break scan;
                  }
               }

               if (data[offset] == '(') {
                  depth++;
                  if (!skipChecks) {
                     break scan;
                  }
               }

               if (data[offset] == ')') {
                  depth--;
               }
            }
            offset++;
         } while (depth > 0);
      }
      // endOffset is exclusive, one past the closing delimiter. nextOffset also skips any trailing
      // whitespace, so getValueLength lets the parser resume at the next token.
      endOffset = offset;

      nextOffset = skipWhiteSpace(endOffset);
   }

   /**
    * The first digit forms the high nibble. For example, '4' and '1' give 0x41.
    */
   private byte hexPair(byte value1, byte value2) {
      return (byte) ((hexDigitValue(value1) << 4) | hexDigitValue(value2));
   }

   /**
    * Digits up to '9' subtract '0', uppercase letters subtract 'A'-10, and anything above 'F' is
    * treated as lowercase. For example, 'B' gives 66-55 = 11 and 'b' gives 98-87 = 11.
    */
   private int hexDigitValue(byte value) {
      int result = unsignedByte(value);
      if (result <= '9') {
         result -= '0';
      } else {
         if (result <= 'F') {
            result -= 'A' - 10;
         } else {
            result -= 'a' - 10;
         }
      }
      return result;
   }

   private int unsignedByte(byte value) {
      int result = value;
      if (result < 0) {
         result += 256;
      }
      return result;
   }

   /**
    * The outer parentheses are dropped and balanced inner ones are kept. Escapes are decoded: \n,
    * \r, \t, \b and \f become control bytes, a backslash before a carriage return drops both, and
    * any other escaped byte, such as \( or \\, is copied as itself. The buffer is twice the raw
    * content length, and decoded output never exceeds the raw length.
    */
   private byte[] readLiteralBytes() {
      int count = 0;

      byte[] buffer = new byte[((endOffset - startOffset) - 1) * 2];

      int offset = startOffset + 1;
      int depth = 1;
      boolean escapeFound = false;

      do {
         if (!escapeFound) {
            switch (getData()[offset]) {
               case '\\':
                  escapeFound = true;
                  offset++;
                  break;

               case '(':
                  depth++;
                  if (depth > 0) {
                     buffer[count] = getData()[offset];
                     offset++;
                     count++;
                  }
                  break;

               case ')':
                  depth--;
                  if (depth > 0) {
                     buffer[count] = getData()[offset];
                     offset++;
                     count++;
                  }
                  break;

               default:
                  if (depth > 0) {
                     buffer[count] = getData()[offset];
                     offset++;
                     count++;
                  }
                  break;
            }
         } else {
            switch (getData()[offset]) {
               case '\r':
                  // an escaped line break is dropped from the string
                  offset++;
                  break;

               case 'n':
                  buffer[count] = (byte) '\n';
                  count++;
                  offset++;
                  break;

               case 'r':
                  buffer[count] = (byte) '\r';
                  count++;
                  offset++;
                  break;

               case 't':
                  buffer[count] = (byte) '\t';
                  count++;
                  offset++;
                  break;

               case 'b':
                  buffer[count] = (byte) '\b';
                  count++;
                  offset++;
                  break;

               case 'f':
                  buffer[count] = (byte) '\f';
                  count++;
                  offset++;
                  break;

               default:
                  // Up to three digits after a backslash form an octal code. For example, \101
                  // gives (1*8+0)*8+1 = 65.
                  if (unsignedByte(getData()[offset]) < '0' ||
                        unsignedByte(getData()[offset]) > '9') {
                     buffer[count] = getData()[offset];
                     offset++;
                     count++;
                  } else {
                     int charCode = unsignedByte(getData()[offset]) - '0';
                     offset++;

                     if (unsignedByte(getData()[offset]) >= '0' &&
                           unsignedByte(getData()[offset]) <= '9') {
                        charCode = charCode * 8 + (unsignedByte(getData()[offset]) -
                              '0');
                        offset++;

                        if (unsignedByte(getData()[offset]) >= '0' &&
                              unsignedByte(getData()[offset]) <= '9') {
                           charCode = charCode * 8 +
                                 (unsignedByte(getData()[offset]) -
                                       '0');
                           offset++;
                        }
                     }

                     buffer[count] = (byte) charCode;
                     count++;
                  }
                  break;
            }

            escapeFound = false;
         }
      } while (depth > 0);

      byte[] result = new byte[count];
      System.arraycopy(buffer, 0, result, 0, count);
      return result;
   }

   /**
    * Whitespace between hex digits is skipped, and an odd digit count pads the last nibble with 0.
    * For example, "<414>" gives 0x41 and 0x40, and "<>" gives an empty array. The buffer holds
    * (raw length - 1)/2 bytes, which is 2 for "<414>".
    */
   private byte[] readHexBytes() {
      boolean skipChecks = PdfObject.skipChecks;
      byte[] buffer = new byte[((endOffset - startOffset) - 1) / 2];

      int count = 0;
      int offset = startOffset + 1;

      int nbr;

      if (skipChecks || getData()[offset] != '>') {
         do {
            offset = skipWhiteSpace(offset);

            byte data1 = getData()[offset];
            offset = skipWhiteSpace(offset + 1);

            if (getData()[offset] == '>') {
               buffer[count] = hexPair(data1, (byte) 0);
               count++;
               if (!skipChecks) {
                  break;
               }
            }

            buffer[count] = hexPair(data1, getData()[offset]);
            count++;
            offset = skipWhiteSpace(offset + 1);
         } while (getData()[offset] != '>');
      }

      nbr = count;

      byte[] result = new byte[nbr];
      System.arraycopy(buffer, 0, result, 0, nbr);
      return result;
   }

   private static String xorDecode(char[] input) {
      for (int i = 0, len = input.length; len > i; i++) {
         char ch = input[i];
         int key;
         switch (i % 5) {
            case 0:
               key = 57;
               break;
            case 1:
               key = 49;
               break;
            case 2:
               key = 38;
               break;
            case 3:
               key = 110;
               break;
            default:
               key = 14;
               break;
         }
         input[i] = (char) (ch ^ key);
      }
      return (new String(input)).intern();
   }

   private static char[] stringToChars(String input) {
      char[] result = input.toCharArray();
      if (result.length == 1) {
         result[0] ^= 14;
      }
      return result;
   }

   private static String charsetName = xorDecode(
         stringToChars(""));

   @Override
   public int getTypeCode() {
      return startOffset;
   }

   @Override
   public int getValueLength() {
      return nextOffset;
   }

   /**
    * Nothing is written unless isEnabled holds. When the source is encrypted or the output
    * document has security, the decoded and decrypted bytes go through writeText. Otherwise the
    * original bytes from startOffset to endOffset, delimiters included, are copied as they are.
    */
   @Override
   public void draw(DocumentWriter writer) {
      if (isEnabled()) {
         if (source.isEncrypted() ||
               writer.getDocument().getSecurity() != null) {
            writer.writeText(getBytes());

            if (!skipChecks) {
               return;
            }
         }
         writer.writeTextRawWithoutEncryption(getData(), startOffset,
                                              endOffset - startOffset);
      }
   }

   /**
    * The result is cached through textDecoded. Bytes starting with 254 and 255, the UTF-16BE byte
    * order mark, are decoded as UTF-16BE after those two bytes: FE FF 00 41 gives "A". All other
    * bytes go through PdfDocEncoding.
    */
   public String getText() {
      if (textDecoded) {
         return decodedText;
      } else {
         bytes = getBytes();

         if (bytes.length > 1 && unsignedByte(bytes[0]) == 254 &&
               unsignedByte(bytes[1]) == 255) {
            try {
               decodedText = new String(bytes, 2, bytes.length - 2, java.nio.charset.StandardCharsets.UTF_16BE.name());
            } catch (Exception exception) {
               exception.printStackTrace(System.err);

               if (skipChecks) {
                  decodedText = PdfDocEncoding.toPdfString(bytes);
               }
            }
         } else {
            decodedText = PdfDocEncoding.toPdfString(bytes);
         }

         textDecoded = true;
         return decodedText;
      }
   }

   /**
    * getBytes and getRawBytes share the bytes cache, so whichever runs first fixes what both
    * return afterwards. This method decrypts in place only when the source is encrypted and the
    * document's security is present and not identity.
    */
   public byte[] getBytes() {
      if (bytes != null) {
         return bytes;
      }

      if (getData()[startOffset] == '(') {
         bytes = readLiteralBytes();
         if (skipChecks) {
            bytes = readHexBytes();
         }
      } else {
         bytes = readHexBytes();
      }

      if (source.isEncrypted() &&
            source.getDocument().getSecurity() != null &&
            !source.getDocument().getSecurity().isIdentity()) {
         source.decrypt(bytes, 0, bytes.length);
      }
      return bytes;
   }

   public byte[] getRawBytes() {
      if (bytes != null) {
         return bytes;
      }

      if (getData()[startOffset] == '(') {
         bytes = readLiteralBytes();
         if (skipChecks) {
            bytes = readHexBytes();
         }
      } else {
         bytes = readHexBytes();
      }
      return bytes;
   }
}
