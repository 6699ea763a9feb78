/*
 * Defines five version singletons whose codes run from 13 to 17, each named from a five-entry
 * table built at class initialization through toCharBuffer and decodeText. The codes are not valid
 * array indices, so getName translates each code to a slot from 0 to 4 through a fixed
 * permutation. Any other value is returned as its decimal code.
 */
package com.dravomex.dynamicpdf;

/** This enumeration represents the version property.
@no.doc 
*/

public final class PdfVersion extends Enums { 

   /**
    * Codes start at 13, so they cannot index names directly and need the switch in getName.
    */
   public static final int VAR_v1_3 = 13, 
                           VAR_v1_4 = 14, 
                           VAR_v1_5 = 15, 
                           VAR_v1_6 = 16, 
                           VAR_v1_7 = 17; 

   private static String[] names = new String[]{
      decodeText(toCharBuffer("")),
      decodeText(toCharBuffer("")),
      decodeText(toCharBuffer("")),
      decodeText(toCharBuffer("")), 
      decodeText(toCharBuffer(""))
         }; 

   public static final PdfVersion 
      v1_3 = new PdfVersion(VAR_v1_3),
      v1_4 = new PdfVersion(VAR_v1_4), 
      v1_5 = new PdfVersion(VAR_v1_5), 
      v1_6 = new PdfVersion(VAR_v1_6), 
      v1_7 = new PdfVersion(VAR_v1_7); 


   private static String decodeText(char[] text) {
      int size = text.length;
      for (int i = 0; size > i; i++) {
         char c = text[i];
         // The XOR key depends on position modulo 5, and the same five keys apply to every entry
         // of this class.
         switch (i % 5) {
            case 0 : c ^= 0x17; break;
            case 1 : c ^= 0x18; break;
            case 2 : c ^= 0x8; break;
            case 3 : c ^= 0x2d; break;
            default : c ^= 0x2a;
         }

         text[i] = c;
      }

      return (new String(text)).intern();
   }

   private static char[] toCharBuffer(String text) {
      char[] buf = text.toCharArray();
      if (buf.length == 1) {
         buf[0] ^= 0x2a;
      }

      return buf;
   }

   private PdfVersion(int value) {
      super(value);
   }

 @Override
 public boolean equals(Object object) {
      return object instanceof PdfVersion &&
         ((PdfVersion)object).getValue() == this.getValue();
   }

/** Gets the name of the specified type.
@return The name of the specified type.
@no.doc */ 
 @Override
 public String getName() { 
      String result;
      // Slots follow a permutation: 13 reads names[0], 15 reads names[4] and 16 reads names[1]. A
      // code such as 18 returns "18".
      switch (getValue()) {
         case VAR_v1_3:
            result = names[0]; 
            break; 
         case VAR_v1_4:
            result = names[2]; 
            break; 
         case VAR_v1_5:
            result = names[4]; 
            break; 
         case VAR_v1_6:
            result = names[1]; 
            break; 
         case VAR_v1_7:
            result = names[3]; 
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
