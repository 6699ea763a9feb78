/*
 * Defines 24 page-size singletons over codes 0 to 23, each named from a 24-entry table. The table
 * is filled at class initialization by running each literal through toCharBuffer and then
 * decodeText. getName maps a code to a table slot through a fixed permutation, using the VAR_
 * constants purely as numeric indices. Unknown codes fall back to their decimal form. equals
 * compares only the class and the code.
 */
package com.dravomex.dynamicpdf;

/** Represents an enumeration of common page sizes. 
@no.doc 
*/

public final class PageSize extends Enums { 

   /**
    * Codes do not follow declaration order for some entries: ENVELOPE_DL is 10, ENVELOPE_C5 is 11,
    * ENVELOPE_B5 is 12, LEGAL is 15 and FOLIO is 16. getName depends on these exact numbers.
    */
   public static final int VAR_A3 = 0, 
                           VAR_A4 = 1, 
                           VAR_A5 = 2, 
                           VAR_A6 = 3, 
                           VAR_B3 = 4, 
                           VAR_B4 = 5, 
                           VAR_B5 = 6, 
                           VAR_B5JIS = 7, 
                           VAR_DOUBLE_POSTCARD = 8, 
                           VAR_ENVELOPE_10 = 9, 
                           VAR_ENVELOPE_B5 = 12, 
                           VAR_ENVELOPE_C5 = 11, 
                           VAR_ENVELOPE_DL = 10, 
                           VAR_ENVELOPE_MONARCH = 13, 
                           VAR_EXECUTIVE = 14, 
                           VAR_FOLIO = 16, 
                           VAR_LEGAL = 15, 
                           VAR_LETTER = 17, 
                           VAR_POSTCARD = 18, 
                           VAR_PRC16K = 19, 
                           VAR_PRC32K = 20, 
                           VAR_QUATRO = 21, 
                           VAR_STATEMENT = 22, 
                           VAR_TABLOID = 23; 
  
   /**
    * One entry per code. Order matters because getName reaches the entries by the slot numbers it
    * hard-codes.
    */
   private static String[] names = new String[]{
      decodeText(toCharBuffer("")),	 
      decodeText(toCharBuffer("")),	
      decodeText(toCharBuffer("")),	
      decodeText(toCharBuffer("")),	
      decodeText(toCharBuffer("")),	
      decodeText(toCharBuffer("")),	
      decodeText(toCharBuffer("")),	
      decodeText(toCharBuffer("")),	
      decodeText(toCharBuffer("")),     
      decodeText(toCharBuffer("")),	
      decodeText(toCharBuffer("")),
      decodeText(toCharBuffer("")),
      decodeText(toCharBuffer("")),	
      decodeText(toCharBuffer("")),	
      decodeText(toCharBuffer("")),	
      decodeText(toCharBuffer("")),	
      decodeText(toCharBuffer("")),	
      decodeText(toCharBuffer("")),	
      decodeText(toCharBuffer("")),	
      decodeText(toCharBuffer("")),	
      decodeText(toCharBuffer("")), 
      decodeText(toCharBuffer("")), 
      decodeText(toCharBuffer("")), 
      decodeText(toCharBuffer("")) 
         }; 

   /**
    * These are created after names is filled, since static fields initialize in textual order.
    */
   public static final PageSize 
      A3 = new PageSize(VAR_A3), 
      A4 = new PageSize(VAR_A4), 
      A5 = new PageSize(VAR_A5), 
      A6 = new PageSize(VAR_A6), 
      B3 = new PageSize(VAR_B3), 
      B4 = new PageSize(VAR_B4), 
      B5 = new PageSize(VAR_B5), 
      B5JIS = new PageSize(VAR_B5JIS), 
      DOUBLE_POSTCARD = new PageSize(VAR_DOUBLE_POSTCARD), 
      ENVELOPE_10 = new PageSize(VAR_ENVELOPE_10), 
      ENVELOPE_DL = new PageSize(VAR_ENVELOPE_DL), 
      ENVELOPE_C5 = new PageSize(VAR_ENVELOPE_C5), 
      ENVELOPE_B5 = new PageSize(VAR_ENVELOPE_B5), 
      ENVELOPE_MONARCH = new PageSize(VAR_ENVELOPE_MONARCH), 
      EXECUTIVE = new PageSize(VAR_EXECUTIVE), 
      LEGAL = new PageSize(VAR_LEGAL), 
      FOLIO = new PageSize(VAR_FOLIO),
      LETTER = new PageSize(VAR_LETTER), 
      POSTCARD = new PageSize(VAR_POSTCARD), 
      PRC16K = new PageSize(VAR_PRC16K), 
      PRC32K = new PageSize(VAR_PRC32K), 
      QUATRO = new PageSize(VAR_QUATRO), 
      STATEMENT = new PageSize(VAR_STATEMENT), 
      TABLOID = new PageSize(VAR_TABLOID); 
  
   private  static String decodeText(char[] text) {
      int size = text.length;
      // Each char is XORed in place with a key picked by i % 5. Positions 0, 5 and 10 share one
      // key, and positions 4, 9 and 14 share the default key.
      for (int i = 0; size > i; i++) {
         char c = text[i];
         switch (i % 5) {
            case 0 : c ^= 0x5f; break;
            case 1 : c ^= 0x65; break;
            case 2 : c ^= 0x11; break;
            case 3 : c ^= 0x54; break;
            default : c ^= 0x27;
         }
         text[i] = c;
      } 
      return (new String(text)).intern();
   }

   private static char[] toCharBuffer(String text) {
      char[] buf = text.toCharArray();
      // One-character literals get an extra XOR with the key decodeText uses at positions 4 modulo
      // 5.
      if (buf.length == 1) {
         buf[0] ^= 0x27; 
      }

      return buf;
   }

   private PageSize(int value) {
      super(value);
   } 

   @Override
   public boolean equals(Object object) {
      return object instanceof PageSize &&
         ((PageSize)object).getValue() == this.getValue();
   } 

   @Override
   public String getName() { 
      String result; 
      // Constants inside names[] act only as numbers. A3 reads names[VAR_ENVELOPE_C5], which is
      // names[11], and LETTER reads names[VAR_ENVELOPE_10], which is names[9]. Changing any VAR_
      // value therefore changes which slot other sizes read, not just its own. Every slot from 0
      // to 23 is used by exactly one code.
      switch (getValue()) {
         case VAR_A3:
            result = names[VAR_ENVELOPE_C5]; 
            break; 
         case VAR_A4:
            result = names[0]; 
            break; 
         case VAR_A5:
            result = names[VAR_POSTCARD]; 
            break; 
         case VAR_A6:
            result = names[2]; 
            break; 
         case VAR_B3:
            result = names[VAR_B5]; 
            break; 
         case VAR_B4:
            result = names[VAR_B5JIS]; 
            break; 
         case VAR_B5:
            result = names[4]; 
            break; 
         case VAR_B5JIS:
            result = names[16]; 
            break; 
         case VAR_DOUBLE_POSTCARD:
            result = names[VAR_STATEMENT]; 
            break; 
         case VAR_ENVELOPE_10:
            result = names[VAR_PRC32K]; 
            break; 
         case VAR_ENVELOPE_DL:
            result = names[VAR_ENVELOPE_B5]; 
            break; 
         case VAR_ENVELOPE_C5:
            result = names[VAR_LEGAL]; 
            break; 
         case VAR_ENVELOPE_B5:
            result = names[1]; 
            break; 
         case VAR_ENVELOPE_MONARCH:
            result = names[VAR_DOUBLE_POSTCARD]; 
            break; 
         case VAR_EXECUTIVE:
            result = names[13]; 
            break; 
         case VAR_LEGAL:
            result = names[VAR_B4]; 
            break; 
         case VAR_FOLIO:
            result = names[17]; 
            break; 
         case VAR_LETTER:
            result = names[VAR_ENVELOPE_10]; 
            break; 
         case VAR_POSTCARD:
            result = names[VAR_QUATRO]; 
            break;
         case VAR_QUATRO:
            result = names[VAR_EXECUTIVE]; 
            break;
         case VAR_PRC16K:
            result = names[VAR_A6]; 
            break;
         case VAR_PRC32K:
            result = names[VAR_TABLOID]; 
            break;
         case VAR_STATEMENT:
            result = names[10]; 
            break;
         case VAR_TABLOID:
            result = names[VAR_PRC16K]; 
            break; 
         default:
            // Unknown codes, for example 30, yield the string "30".
            result = String.valueOf(getValue());
      }
      return result;
   } 

/** Gets this property's variant name.  
*/ 
   @Override
   public String toString() {
      return getName();
   }
}
