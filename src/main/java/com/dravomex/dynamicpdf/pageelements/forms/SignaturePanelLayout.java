package com.dravomex.dynamicpdf.pageelements.forms;

import com.dravomex.dynamicpdf.Enums;

/**
 * Represents the layout of the left and right panels of a signature.
 * 
 */
@SuppressWarnings("serial")
public final class SignaturePanelLayout extends Enums
{
  private static String decodeString(char[] bstr) {
    int blen = bstr.length;
    for (int blxx = 0; blen > blxx; blxx++) {
      char bchar = bstr[blxx];
      int bkey = decodeKey(blxx % 5);
      bstr[blxx] = (char)(bkey ^ bchar);
    }
    return new String(bstr).intern();
  }
  
  private static char[] encodeChars(String bstrencoded){
    char[] bstrChars = bstrencoded.toCharArray();
    if (bstrChars.length == 1) {
      bstrChars[0] = (char)('J' ^ bstrChars[0]);
    }
    return bstrChars;
  }
  
  private static int decodeKey(int blxx) {
    if (blxx == 0) return (int)',';
    if (blxx == 1) return (int)'\105';
    if (blxx == 2) return (int)'=';
    if (blxx == 3) return (int)'\136';
    if (blxx == 4) return (int)'J';
    return 74;
  }
  
  private static String[] labelNames = {
    decodeString(encodeChars("")),decodeString(encodeChars("")),
    decodeString(encodeChars(""))
  };

  public static final int VAR_AUTO = 0;
  public static final int VAR_LEFTANDRIGHT = 1;
  public static final int VAR_TOPANDBOTTOM = 2;

  /**
   * Selects the layout automatically.
   */
  public static final SignaturePanelLayout AUTO = new 
    SignaturePanelLayout(VAR_AUTO);
  
  /**
   * The left panel and the right panel placed side by side.
   */
  public static final SignaturePanelLayout LEFTANDRIGHT = new 
    SignaturePanelLayout(VAR_LEFTANDRIGHT);
  
  /**
   * The left and right panels placed on top of each other.
   */
  public static final SignaturePanelLayout TOPANDBOTTOM = new 
    SignaturePanelLayout(VAR_TOPANDBOTTOM);
  
  /**
   * Initializes a new instance of the SignaturePanelLayout class.
   * @param value The value.
   */  
  private SignaturePanelLayout(int value){
    super(value);
  }
  
  /**
   * Compares a specified object with this object for equality.
   * @param o The object to compare.
   * @return true if the objects are equal; otherwise false.
   */  
  @Override
  public boolean equals(Object o){
    return (o instanceof SignaturePanelLayout && 
      ((SignaturePanelLayout)o).getValue() == this.getValue());
  }
  
  @Override
  public String getName(){
    switch(this.getValue()){
      case VAR_AUTO:
        return labelNames[2];
      case VAR_LEFTANDRIGHT:
        return labelNames[1];
      case VAR_TOPANDBOTTOM:
        return labelNames[0];
      default:
        return String.valueOf(getValue());
    }
  }
  
  @Override
  public String toString(){
    return getName();
  }
}
