package com.dravomex.dynamicpdf;

/**
 * Specifies the owner of an attribute.
 */
public class AttributeOwner extends Enums
{

  private AttributeOwner(int value)
  {
    super(value);
  }


  public boolean equals(Object obj)
  {
    if (!(obj instanceof AttributeOwner))
    {
      return false;
    }
    AttributeOwner tempA = (AttributeOwner) obj;
    int i = tempA.getValue();
    int j = this.getValue();
    return i == j;
  }


  private static String[] labels =
  {
      decode(toXorChars("")), decode(toXorChars("")),
      decode(toXorChars("")), decode(toXorChars("")),
      decode(toXorChars("")), decode(toXorChars("")),
      decode(toXorChars("")), decode(toXorChars("")),
      decode(toXorChars("")), decode(toXorChars("")),
      decode(toXorChars("")), decode(toXorChars(""))
  };

  /**
   * The layout namespace-qualified name of the Layout owner.
   */
  public static final AttributeOwner LAYOUT = new AttributeOwner(0);
  /**
   * The list namespace-qualified name of the List owner.
   */
  public static final AttributeOwner LIST = new AttributeOwner(1);
  /**
   * The printfield namespace-qualified name of the PrintField owner.
   */
  public static final AttributeOwner PRINTFIELD = new AttributeOwner(2);
  /**
   * The table namespace-qualified name of the Table owner.
   */
  public static final AttributeOwner TABLE = new AttributeOwner(3);
  /**
   * The XML 1.00 namespace-qualified name of the XML owner.
   */
  public static final AttributeOwner XML_1_00 = new AttributeOwner(4);
  /**
   * HTML 3.20 namespace-qualified name of the HTML owner.
   */
  public static final AttributeOwner HTML_3_20 = new AttributeOwner(5);
  /**
   * HTML 4.01 namespace-qualified name of the HTML owner.
   */
  public static final AttributeOwner HTML_4_01 = new AttributeOwner(6);
  /**
   * Open eBook 1.00 namespace-qualified name of OEB.
   */
  public static final AttributeOwner OEB_1_00 = new AttributeOwner(7);
  /**
   * RTF 1.05 namespace-qualified name of RTF.
   */
  public static final AttributeOwner RTF_1_05 = new AttributeOwner(8);
  /**
   * CSS 1.00 namespace-qualified name of CSS.
   */
  public static final AttributeOwner CSS_1_00 = new AttributeOwner(9);
  /**
   * CSS 2.00 namespace-qualified name of CSS.
   */
  public static final AttributeOwner CSS_2_00 = new AttributeOwner(10);
  /**
   * User properties namespace-qualified name of the user properties owner.
   */
  public static final AttributeOwner USERPROPERTIES = new AttributeOwner(11);
  
  /**
   * The layout namespace-qualified name of the Layout owner.
   */
  public static final int VAR_LAYOUT = 0;
  /**
   * The list namespace-qualified name of the List owner.
   */
  public static final int VAR_LIST = 1;
  /**
   * The printfield namespace-qualified name of the PrintField owner.
   */
  public static final int VAR_PRINTFIELD = 2;
  /**
   * The table namespace-qualified name of the Table owner.
   */
  public static final int VAR_TABLE = 3;
  /**
   * The XML 1.00 namespace-qualified name of the XML owner.
   */
  public static final int VAR_XML_1_00 = 4;
  /**
   * HTML 3.20 namespace-qualified name of the HTML owner.
   */
  public static final int VAR_HTML_3_20 = 5;
  
  /**
   * HTML 4.01 namespace-qualified name of the HTML owner.
   */
  public static final int VAR_HTML_4_01 = 6;
  
  /**
   * Open eBook 1.00 namespace-qualified name of OEB.
   */
  
  public static final int VAR_OEB_1_00 = 7;
  /**
   * RTF 1.05 namespace-qualified name of RTF.
   */
  public static final int VAR_RTF_1_05 = 8;
  /**
   * CSS 1.00 namespace-qualified name of CSS.
   */
  public static final int VAR_CSS_1_00 = 9;
  /**
   * CSS 2.00 namespace-qualified name of CSS.
   */
  public static final int VAR_CSS_2_00 = 10;
  /**
   * User properties namespace-qualified name of the user properties owner.
   */
  public static final int VAR_USERPROPERTIES = 11;

  // XOR-decodes a label with a repeating five-value key
  static private String decode( char[] chars ){
    int l = chars.length;
    for ( int i = 0; l > i; i++ ) {
        char j = chars[i];
        int k = 0;
        switch ( i % 5 ) {
        case 0:
            k = 101;
            break;
        case 3:
            k = 13;
            break;
        case 1:
            k = 115;
            break;
        case 2:
            k = 63;
            break;
        default:
            k = 114;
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
        chars[0] = (char) ( chars[0] ^ 0x72);
    }
    return chars;
  }
  
  /**
   * Returns the AttributeOwner name.
   * 
   * @return String
   */
  public String getName()
  {
    switch (this.getValue())
    {
      case VAR_LAYOUT:
        return labels[5];
      case VAR_LIST:
        return labels[9];
      case VAR_PRINTFIELD:
        return labels[8];
      case VAR_TABLE:
        return labels[6];
      case VAR_XML_1_00:
        return labels[7];
      case VAR_HTML_3_20:
        return labels[10];
      case VAR_HTML_4_01:
        return labels[2];
      case VAR_OEB_1_00:
        return labels[0];
      case VAR_RTF_1_05:
        return labels[1];
      case VAR_CSS_1_00:
        return labels[3];
      case VAR_CSS_2_00:
        return labels[4];
      case VAR_USERPROPERTIES:
          return labels[11];
      default:
        return String.valueOf(getValue());
    }
  }

  /**
   * Returns a string representation of the AttributeOwner.
   * @return String
   */
  public String toString()
  {
    return this.getName();
  }

  
}
