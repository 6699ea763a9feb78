package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

/**
 * This is the abstract base class for attribute types. Specifying a new
 * attribute involves the derivation of an attribute class from this
 * abstract base class.
 */
public abstract class AttributeType
{

  private static String errorMessage = decode( toXorChars("") );

  /**
   * Abstract method that returns the owner of the attribute.
   * All implementors must provide a definition for getOwner.
   * 
   * @return AttributeOwner
   */
  public abstract AttributeOwner getOwner();

  /**
   * Abstract method that returns the attribute type.
   * All implementors must provide a definition for getType.
   * 
   * @return int
   */
  public abstract int getType();

  /**
   * Writes the attribute; subclasses that can be written override this.
   * @param writer DocumentWriter
   */
  public void write(DocumentWriter writer)
  {
    throw new GeneratorException(errorMessage);
  }

  // XOR-decodes a string with a repeating five-value key
  static private String decode( char[] chars ){
    int l = chars.length;
    for ( int i = 0; l > i; i++ ) {
        char j = chars[i];
        int k = 0;
        switch ( i % 5 ) {
        case 0:
            k = 53;
            break;
        case 3:
            k = 83;
            break;
        case 1:
            k = 96;
            break;
        case 2:
            k = 64;
            break;
        default:
            k = 103;
        }
        j = (char) ( j ^ k );
        chars[i] = j;
    }
    String s = new String( chars );
    s = s.intern();
    return s;
  }
  
  
  
  static private char[] toXorChars( String s ){
    char[] chars = s.toCharArray();
    if ( chars.length==1) {
        chars[0] = (char) ( chars[0] ^ 0x67);
    }
    return chars;
  }
  
}
