/*
 * Defines portrait and landscape as singleton instances over codes 0 and 1, each named from a
 * two-entry table built at class initialization. Each literal passes through toCharBuffer and then
 * decodeText, which XORs chars with a five-key cycle by position. getName indexes the table
 * directly by code, and returns any other code as its decimal string.
 */
package com.dravomex.dynamicpdf;

/** Represents the PageOrientation enumeration.
@no.doc 
*/

public final class PageOrientation extends Enums {  

   public static final int VAR_PORTRAIT = 0, 
                           VAR_LANDSCAPE = 1; 

   private static String[] names = new String[]{
      decodeText(toCharBuffer("")),
      decodeText(toCharBuffer(""))
         }; 

   public static final PageOrientation PORTRAIT = 
      new PageOrientation(VAR_PORTRAIT);

   public static final PageOrientation LANDSCAPE = 
      new PageOrientation(VAR_LANDSCAPE);

   private static String decodeText(char[] text) {
      int size = text.length;
      for (int i = 0; size > i; i++) {
         char c = text[i];
         switch (i % 5) {
            case 0 :
               c ^= 0xc;
               break;
            case 1 :
               c ^= 0x6;
               break;
            case 2 :
               c ^= 0x4f;
               break;
            case 3 :
               c ^= 0x6c;
               break;
            default :
               c ^= 0x21;
         }

         text[i] = c;
      }

      return (new String(text)).intern();
   }

   private static char[] toCharBuffer(String text) {
      char[] buf = text.toCharArray();
      // Only a one-character string is changed here, using the key decodeText applies at positions
      // 4 modulo 5.
      if (buf.length == 1) {
         buf[0] ^= 0x21; 
      }

      return buf;
   }

   private PageOrientation(int value) {
      super(value);
   }


   @Override
   public boolean equals(Object object) {
      return object instanceof PageOrientation &&
         ((PageOrientation)object).getValue() == this.getValue();
   }

   @Override
   public String getName() { 
      String result;
      switch (getValue()) {
         case VAR_PORTRAIT:
            // Here the code equals the slot, unlike the permuted lookups in the other enumerations
            // of this package.
            result = names[VAR_PORTRAIT]; 
            break; 
         case VAR_LANDSCAPE:
            result = names[VAR_LANDSCAPE]; 
            break; 
         default:
            result = String.valueOf(getValue());
      }
      return result;
   }

   @Override
   public String toString() {
      return getName();
   }
}
