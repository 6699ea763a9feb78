package com.dravomex.dynamicpdf;

/**
 * Defines codes for standard attribute types that can be used in a tagged PDF document.
 */
public class Attribute extends Enums
{

  private Attribute(int value)
  {
    super(value);
  }


  public boolean equals(Object obj)
  {
    if (!(obj instanceof Attribute))
    {
      return false;
    }
    Attribute tempA = (Attribute) obj;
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
      decode(toXorChars("")), decode(toXorChars("")),
      decode(toXorChars("")), decode(toXorChars("")),
      decode(toXorChars("")), decode(toXorChars("")),
      decode(toXorChars("")), decode(toXorChars("")),
      decode(toXorChars("")), decode(toXorChars("")),
      decode(toXorChars("")), decode(toXorChars("")),
      decode(toXorChars("")), decode(toXorChars("")),
      decode(toXorChars("")), decode(toXorChars("")),
      decode(toXorChars("")), decode(toXorChars("")),
      decode(toXorChars("")), decode(toXorChars("")),
      decode(toXorChars("")), decode(toXorChars("")),
      decode(toXorChars("")), decode(toXorChars("")),
      decode(toXorChars("")), decode(toXorChars("")),
      decode(toXorChars("")), decode(toXorChars("")),
      decode(toXorChars("")), decode(toXorChars("")),
      decode(toXorChars(""))
  };

  /**
   * The Attribute namespace-qualified name of the O attribute.
   */
  public static final Attribute O			                                            = new Attribute(0);
  /**
   * The Attribute namespace-qualified name of the WritingMode attribute.
   */
  public static final Attribute WRITINGMODE                                             = new Attribute(101);
  /**
   * The Attribute namespace-qualified name of the BorderColor attribute.
   */
  public static final Attribute BORDERCOLOR                                             = new Attribute(102);
  /**
   * The Attribute namespace-qualified name of the BorderThickness attribute.
   */
  public static final Attribute BORDERTHICKNESS                                         = new Attribute(103);
  /**
   * The Attribute namespace-qualified name of the Color attribute.
   */
  public static final Attribute COLOR                                                   = new Attribute(104);
  /**
   * The Attribute namespace-qualified name of the StartIndent attribute.
   */
  public static final Attribute STARTINDENT                                             = new Attribute(105);
  /**
   * The Attribute namespace-qualified name of the EndIndent attribute.
   */
  public static final Attribute ENDINDENT                                               = new Attribute(106);
  /**
   * The Attribute namespace-qualified name of the TextIndent attribute.
   */
  public static final Attribute TEXTINDENT                                              = new Attribute(107);
  /**
   * The Attribute namespace-qualified name of the TextAlign attribute.
   */
  public static final Attribute TEXTALIGN                                               = new Attribute(108);
  /**
   * The Attribute namespace-qualified name of the BlockAlign attribute.
   */
  public static final Attribute BLOCKALIGN                                              = new Attribute(109);
  /**
   * The Attribute namespace-qualified name of the InlineAlign attribute.
   */
  public static final Attribute INLINEALIGN                                             = new Attribute(110);
  /**
   * The Attribute namespace-qualified name of the TBorderStyle attribute.
   */
  public static final Attribute TBORDERSTYLE                                            = new Attribute(111);
  /**
   * The Attribute namespace-qualified name of the TPadding attribute.
   */
  public static final Attribute TPADDING                                                = new Attribute(112);
  /**
   * The Attribute namespace-qualified name of the LineHeight attribute.
   */
  public static final Attribute LINEHEIGHT                                              = new Attribute(113);
  /**
   * The Attribute namespace-qualified name of the TextDecorationColor attribute.
   */
  public static final Attribute TEXTDECORATIONCOLOR                                     = new Attribute(114);
  /**
   * The Attribute namespace-qualified name of the TextDecorationThickness attribute.
   */
  public static final Attribute TEXTDECORATIONTHICKNESS                                 = new Attribute(115);
  /**
   * The Attribute namespace-qualified name of the GlyphOrientationVertical attribute.
   */
  public static final Attribute GLYPHORIENTATIONVERTICAL                                = new Attribute(116);
  /**
   * The Attribute namespace-qualified name of the RubyAlign attribute.
   */
  public static final Attribute RUBYALIGN                                               = new Attribute(117);
  /**
   * The Attribute namespace-qualified name of the RubyPosition attribute.
   */
  public static final Attribute RUBYPOSITION                                            = new Attribute(118);
  /**
   * The Attribute namespace-qualified name of the Role attribute.
   */
  public static final Attribute ROLE                                                    = new Attribute(119);
  /**
   * The Attribute namespace-qualified name of the Checked attribute.
   */
  public static final Attribute CHECKED                                                 = new Attribute(120);
  /**
   * The Attribute namespace-qualified name of the Desc attribute.
   */
  public static final Attribute DESC                                                    = new Attribute(121);
  /**
   * The Attribute namespace-qualified name of the ListNumbering attribute.
   */
  public static final Attribute LISTNUMBERING                                           = new Attribute(122);
  /**
   * The Attribute namespace-qualified name of the RowSpan attribute.
   */
  public static final Attribute ROWSPAN                                                 = new Attribute(123);
  /**
   * The Attribute namespace-qualified name of the ColSpan attribute.
   */
  public static final Attribute COLSPAN                                                 = new Attribute(124);
  /**
   * The Attribute namespace-qualified name of the Headers attribute.
   */
  public static final Attribute HEADERS                                                 = new Attribute(125);
  /**
   * The Attribute namespace-qualified name of the Scope attribute.
   */
  public static final Attribute SCOPE                                                   = new Attribute(126);
  /**
   * The Attribute namespace-qualified name of the Summary attribute.
   */
  public static final Attribute SUMMARY                                                 = new Attribute(127);
  /**
   * The Attribute namespace-qualified name of the Placement attribute.
   */
  public static final Attribute PLACEMENT                                               = new Attribute(201);
  /**
   * The Attribute namespace-qualified name of the BackgroundColor attribute.
   */
  public static final Attribute BACKGROUNDCOLOR                                         = new Attribute(202);
  /**
   * The Attribute namespace-qualified name of the BorderStyle attribute.
   */
  public static final Attribute BORDERSTYLE	                                            = new Attribute(203);
  /**
   * The Attribute namespace-qualified name of the Padding attribute.
   */
  public static final Attribute PADDING                                                 = new Attribute(204);
  /**
   * The Attribute namespace-qualified name of the SpaceBefore attribute.
   */
  public static final Attribute SPACEBEFORE                                             = new Attribute(205);
  /**
   * The Attribute namespace-qualified name of the SpaceAfter attribute.
   */
  public static final Attribute SPACEAFTER                                              = new Attribute(206);
  /**
   * The Attribute namespace-qualified name of the BBox attribute.
   */
  public static final Attribute BBOX                                                    = new Attribute(207);
  /**
   * The Attribute namespace-qualified name of the Width attribute.
   */
  public static final Attribute WIDTH                                                   = new Attribute(208);
  /**
   * The Attribute namespace-qualified name of the Height attribute.
   */
  public static final Attribute HEIGHT                                                  = new Attribute(209);
  /**
   * The Attribute namespace-qualified name of the BaselineShift attribute.
   */
  public static final Attribute BASELINESHIFT                                           = new Attribute(210);
  /**
   * The Attribute namespace-qualified name of the TextDecorationType attribute.
   */
  public static final Attribute TEXTDECORATIONTYPE                                      = new Attribute(211);
  /**
   * The Attribute namespace-qualified name of the ColumnCount attribute.
   */
  public static final Attribute COLUMNCOUNT                                             = new Attribute(212);
  /**
   * The Attribute namespace-qualified name of the ColumnWidths attribute.
   */
  public static final Attribute COLUMNWIDTHS                                            = new Attribute(213);
  /**
   * The Attribute namespace-qualified name of the ColumnGap attribute.
   */
  public static final Attribute COLUMNGAP                                               = new Attribute(214);
  /**
   * Variable BBox.
   */
  public static final Attribute VARIABLE_BBOX                                           = new Attribute(300);

  /**
   * The Attribute namespace-qualified name of the O attribute.
   */
  public static final int VAR_O				                                             = 0;
  /**
   * The Attribute namespace-qualified name of the WritingMode attribute.
   */
  public static final int VAR_WRITINGMODE                                               = 101;
  /**
   * The Attribute namespace-qualified name of the BorderColor attribute.
   */
  public static final int VAR_BORDERCOLOR                                               = 102;
  /**
   * The Attribute namespace-qualified name of the BorderThickness attribute.
   */
  public static final int VAR_BORDERTHICKNESS                                           = 103;
  /**
   * The Attribute namespace-qualified name of the Color attribute.
   */
  public static final int VAR_COLOR                                                     = 104;
  /**
   * The Attribute namespace-qualified name of the StartIndent attribute.
   */
  public static final int VAR_STARTINDENT                                               = 105;
  /**
   * The Attribute namespace-qualified name of the EndIndent attribute.
   */
  public static final int VAR_ENDINDENT                                                 = 106;
  /**
   * The Attribute namespace-qualified name of the TextIndent attribute.
   */
  public static final int VAR_TEXTINDENT                                                = 107;
  /**
   * The Attribute namespace-qualified name of the TextAlign attribute.
   */
  public static final int VAR_TEXTALIGN                                                 = 108;
  /**
   * The Attribute namespace-qualified name of the BlockAlign attribute.
   */
  public static final int VAR_BLOCKALIGN                                                = 109;
  /**
   * The Attribute namespace-qualified name of the InlineAlign attribute.
   */
  public static final int VAR_INLINEALIGN                                               = 110;
  /**
   * The Attribute namespace-qualified name of the TBorderStyle attribute.
   */
  public static final int VAR_TBORDERSTYLE                                              = 111;
  /**
   * The Attribute namespace-qualified name of the TPadding attribute.
   */
  public static final int VAR_TPADDING                                                  = 112;
  /**
   * The Attribute namespace-qualified name of the LineHeight attribute.
   */
  public static final int VAR_LINEHEIGHT                                                = 113;
  /**
   * The Attribute namespace-qualified name of the TextDecorationColor attribute.
   */
  public static final int VAR_TEXTDECORATIONCOLOR                                       = 114;
  /**
   * The Attribute namespace-qualified name of the TextDecorationThickness attribute.
   */
  public static final int VAR_TEXTDECORATIONTHICKNESS                                   = 115;
  /**
   * The Attribute namespace-qualified name of the GlyphOrientationVertical attribute.
   */
  public static final int VAR_GLYPHORIENTATIONVERTICAL                                  = 116;
  /**
   * The Attribute namespace-qualified name of the RubyAlign attribute.
   */
  public static final int VAR_RUBYALIGN                                                 = 117;
  /**
   * The Attribute namespace-qualified name of the RubyPosition attribute.
   */
  public static final int VAR_RUBYPOSITION                                              = 118;
  /**
   * The Attribute namespace-qualified name of the Role attribute.
   */
  public static final int VAR_ROLE                                                      = 119;
  /**
   * The Attribute namespace-qualified name of the Checked attribute.
   */
  public static final int VAR_CHECKED                                                   = 120;
  /**
   * The Attribute namespace-qualified name of the Desc attribute.
   */
  public static final int VAR_DESC                                                      = 121;
  /**
   * The Attribute namespace-qualified name of the ListNumbering attribute.
   */
  public static final int VAR_LISTNUMBERING                                             = 122;
  /**
   * The Attribute namespace-qualified name of the RowSpan attribute.
   */
  public static final int VAR_ROWSPAN                                                   = 123;
  /**
   * The Attribute namespace-qualified name of the ColSpan attribute.
   */
  public static final int VAR_COLSPAN                                                   = 124;
  /**
   * The Attribute namespace-qualified name of the Headers attribute.
   */
  public static final int VAR_HEADERS                                                   = 125;
  /**
   * The Attribute namespace-qualified name of the Scope attribute.
   */
  public static final int VAR_SCOPE                                                     = 126;
  /**
   * The Attribute namespace-qualified name of the Summary attribute.
   */
  public static final int VAR_SUMMARY                                                   = 127;
  /**
   * The Attribute namespace-qualified name of the Placement attribute.
   */
  public static final int VAR_PLACEMENT                                                 = 201;
  /**
   * The Attribute namespace-qualified name of the BackgroundColor attribute.
   */
  public static final int VAR_BACKGROUNDCOLOR                                           = 202;
  /**
   * The Attribute namespace-qualified name of the BorderStyle attribute.
   */
  public static final int VAR_BORDERSTYLE                                               = 203;
  /**
   * The Attribute namespace-qualified name of the Padding attribute.
   */
  public static final int VAR_PADDING                                                   = 204;
  /**
   * The Attribute namespace-qualified name of the SpaceBefore attribute.
   */
  public static final int VAR_SPACEBEFORE                                               = 205;
  /**
   * The Attribute namespace-qualified name of the SpaceAfter attribute.
   */
  public static final int VAR_SPACEAFTER                                                = 206;
  /**
   * The Attribute namespace-qualified name of the BBox attribute.
   */
  public static final int VAR_BBOX                                                      = 207;
  /**
   * The Attribute namespace-qualified name of the Width attribute.
   */
  public static final int VAR_WIDTH                                                     = 208;
  /**
   * The Attribute namespace-qualified name of the Height attribute.
   */
  public static final int VAR_HEIGHT                                                    = 209;
  /**
   * The Attribute namespace-qualified name of the BaselineShift attribute.
   */
  public static final int VAR_BASELINESHIFT                                             = 210;
  /**
   * The Attribute namespace-qualified name of the TextDecorationType attribute.
   */
  public static final int VAR_TEXTDECORATIONTYPE                                        = 211;
  /**
   * The Attribute namespace-qualified name of the ColumnCount attribute.
   */
  public static final int VAR_COLUMNCOUNT                                               = 212;
  /**
   * The Attribute namespace-qualified name of the ColumnWidths attribute.
   */
  public static final int VAR_COLUMNWIDTHS                                              = 213;
  /**
   * The Attribute namespace-qualified name of the ColumnGap attribute.
   */
  public static final int VAR_COLUMNGAP                                                 = 214;
  /**
   * Variable BBox.
   */
  public static final int VAR_VARIABLE_BBOX                                             = 300;

  // XOR-decodes a label with a repeating five-value key
  static private String decode( char[] chars ){
    int l = chars.length;
    for ( int i = 0; l > i; i++ ) {
        char j = chars[i];
        int k = 0;
        switch ( i % 5 ) {
        case 0:
            k = 41;
            break;
        case 3:
            k = 105;
            break;
        case 1:
            k = 105;
            break;
        case 2:
            k = 118;
            break;
        default:
            k = 42;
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
        chars[0] = (char) ( chars[0] ^ 0x2a);
    }
    return chars;
  }
  
  /**
   * Returns the Attribute name.
   * 
   * @return String
   */
  public String getName()
  {
    switch (getValue())
    {
      case VAR_O:
        return "";
      case VAR_WRITINGMODE:
        return labels[29];
      case VAR_BORDERCOLOR:
        return labels[2];
      case VAR_BORDERTHICKNESS:
        return labels[6];
      case VAR_COLOR:
        return labels[27];
      case VAR_STARTINDENT:
        return labels[25];
      case VAR_ENDINDENT:
        return labels[30];
      case VAR_TEXTINDENT:
        return labels[13];
      case VAR_TEXTALIGN:
        return labels[17];
      case VAR_BLOCKALIGN:
        return labels[35];
      case VAR_INLINEALIGN:
        return labels[24];
      case VAR_TBORDERSTYLE:
        return labels[12];
      case VAR_TPADDING:
        return labels[9];
      case VAR_LINEHEIGHT:
        return labels[31];
      case VAR_TEXTDECORATIONCOLOR:
        return labels[21];
      case VAR_TEXTDECORATIONTHICKNESS:
        return labels[15];
      case VAR_GLYPHORIENTATIONVERTICAL:
        return labels[5];
      case VAR_RUBYALIGN:
        return labels[11];
      case VAR_RUBYPOSITION:
        return labels[20];
      case VAR_ROLE:
        return labels[16];
      case VAR_CHECKED:
        return labels[8];
      case VAR_DESC:
        return labels[39];
      case VAR_LISTNUMBERING:
        return labels[28];
      case VAR_ROWSPAN:
        return labels[10];
      case VAR_COLSPAN:
        return labels[23];
      case VAR_HEADERS:
        return labels[3];
      case VAR_SCOPE:
        return labels[40];
      case VAR_SUMMARY:
        return labels[4];
      case VAR_PLACEMENT:
        return labels[37];
      case VAR_BACKGROUNDCOLOR:
        return labels[19];
      case VAR_BORDERSTYLE:
        return labels[36];
      case VAR_PADDING:
        return labels[38];
      case VAR_SPACEBEFORE:
        return labels[26];
      case VAR_SPACEAFTER:
        return labels[22];
      case VAR_BBOX:
        return labels[7];
      case VAR_WIDTH:
        return labels[33];
      case VAR_HEIGHT:
        return labels[18];
      case VAR_BASELINESHIFT:
        return labels[34];
      case VAR_TEXTDECORATIONTYPE:
        return labels[32];
      case VAR_COLUMNCOUNT:
        return labels[14];
      case VAR_COLUMNWIDTHS:
        return labels[1];
      case VAR_COLUMNGAP:
        return labels[0];
      default:
        return String.valueOf(getValue());
    }
  }

  /**
   * Returns a string representation of the Attribute.
   * @return String
   */
  public String toString()
  {
    return this.getName();
  }

}
