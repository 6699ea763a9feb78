package com.dravomex.dynamicpdf.pageelements.barcoding;

import com.dravomex.dynamicpdf.Enums;

public final class MailerIDLength
   extends Enums
{
   private static String[] strings = new String[] {decode(toChars("")), decode(toChars(""))};
    /** Variable Length Mailer ID Format with 6-numeric data field.*/
   public static final int VAR_LENGTH6 = 0;
    /** Variable Length Mailer ID Format with 9-numeric data field.*/
   public static final int VAR_LENGTH9 = 1;
   private MailerIDLength (int param0)
   {
      super(param0);
   }
   /** Mailer ID length with a 6-numeric data field. */
   public static final MailerIDLength LENGTH6 = new MailerIDLength(VAR_LENGTH6);
   /** Mailer ID length with a 9-numeric data field. */
   public static final MailerIDLength LENGTH9 = new MailerIDLength(VAR_LENGTH9);
   /**
    * Indicates whether or not this object is equivalent to to the given object.<br>
    * Two MailerIDLengths are equivalent if they represent the same value.
    * @param obj Object
    * @return boolean
    */
   @Override
   public boolean equals(Object obj)
   {
      return (obj instanceof MailerIDLength && ((MailerIDLength)obj).getValue() == this.getValue());
   }
   /**
    * Returns the name of the mailer ID length.
    * @return String*/
   @Override
   public String getName()
   {
      String name = "";
      switch(getValue())
      {
         case VAR_LENGTH6: name = strings[1]; break;
         case VAR_LENGTH9: name = strings[0]; break;
      default:
         name = String.valueOf(getValue());
         break;
      }
      return name;
   }
   /*
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString()
   {
      return getName();
   }private static String decode(char[] chars)
   {
       for (int i = 0, len = chars.length; i < len; i++)
       {
           int key;
           switch (i % 5)
           {
              case 0: key = 117; break;
              case 1: key = 110; break;
              case 2: key = 15; break;
              case 3: key = 30; break;
              default: key = 104; break;
           }
           chars[i] ^= key;
       }
       return new String(chars).intern();
   }
   private static char[] toChars(String str)
   {
       char[] chars = str.toCharArray();
       if (chars.length==1) chars[0] ^= 'h';
       return chars;
   }
}
