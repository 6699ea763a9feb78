package com.dravomex.dynamicpdf;

/** Represents an enumeration of the format types for PDF documents. 
@no.doc 
*/ 
public class PdfFormat extends Enums { 
   public static final int VAR_SINGLEPASS = 1, 
                           VAR_LINEARIZED = 2; 

   private static String[] names = new String[]{
      decodeText(toCharBuffer("")),	
      decodeText(toCharBuffer(""))	 
         }; 

   public static final PdfFormat SINGLEPASS = new PdfFormat(VAR_SINGLEPASS);
   public static final PdfFormat LINEARIZED = new PdfFormat(VAR_LINEARIZED); 

   private  static String decodeText(char[] text) {
      int size = text.length;
      for (int i = 0; size > i; i++) {
         char c = text[i];
         switch (i % 5) {
            case 0 : c ^= 0x2f; break;
            case 1 : c ^= 0x4e; break;
            case 2 : c ^= 0x43; break;
            case 3 : c ^= 0x57; break;
            default : c ^= 0x30;
         }
         text[i] = c;
      } 
      return (new String(text)).intern();
   }

   private static char[] toCharBuffer(String text) {
      char[] buf = text.toCharArray();
      if (buf.length == 1) {
         buf[0] ^= 0x30; 
      }

      return buf;
   }

   private PdfFormat(int value) {
      super(value);
   }

/** Checks to see if this is the same as a given object instance.
@param object The object to check.
@return true if objects are same type and same value.
@no.doc 
*/ 
 @Override
 public boolean equals(Object object) { 

      return object instanceof PdfFormat &&
         ((PdfFormat)object).getValue() == this.getValue();
   } 

/** Gets the name of the type specified.
@return The name of the specified  type.
@no.doc 
*/ 
 @Override
 public String getName() { 
      String result; 
      switch (getValue()) {
	 case VAR_SINGLEPASS: 
            result = names[1]; 
            break; 
	 case VAR_LINEARIZED: 
            result = names[0]; 
            break; 
         default:
            result = String.valueOf(getValue());
      }
      return result;
   } 

/** Gets this property's variant name.  @return This property's variant name. */ 
 @Override
 public String toString() {
      return getName();
   }
}
