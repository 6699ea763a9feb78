package com.dravomex.dynamicpdf.pageelements.forms;

import com.dravomex.dynamicpdf.Enums;

/**
 * Specifies the format for exporting form data.
 */
public final class FormExportFormat extends Enums {
    
    /** Corresponds to HTML Post. */
    static final int htmlPostValue = 1;
    /** Corresponds to HTML Get. */
    static final int htmlGetValue = 2;
    /** Corresponds to FDF. */
    static final int fdfValue = 3;
    /** Corresponds to XML. */
    static final int xmlValue = 4;
    /** Corresponds to PDF. */
    static final int pdfValue = 5;
    
    /** Encoded format names. */
    private static String[] exportFormatStrings = {
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars(""))
    };

    /** Export as HTML post. */
    public static final FormExportFormat HTML_POST = new FormExportFormat(htmlPostValue);
    /** Export as HTML get. */
    public static final FormExportFormat HTML_GET = new FormExportFormat(htmlGetValue);
    /** Export in FDF format. */
    public static final FormExportFormat FDF = new FormExportFormat(fdfValue);
    /** Export in XML format. */
    public static final FormExportFormat XML = new FormExportFormat(xmlValue);
    
    /** Export in PDF. */
    public static final FormExportFormat PDF = new FormExportFormat(pdfValue);
    
    /**
     * Private constructor for FormExportFormat.
     * @param value The value.
     */
    private FormExportFormat(int value)
    {
        super(value);
    }
    
    /**
     * Converts the string to characters for decode; a single character is
     * masked beforehand.
     */
    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        
        if (chars.length == 1) {
            chars[0] ^= (char)61;
        }
        
        return chars;
    }

    /**
     * Applies this class's XOR key to the characters and returns the
     * interned string.
     */
    private static String decode(char[] buf) {
        int len = buf.length;
        for (int off = 0; len > off; off++) {
            char c = buf[off];
            
            char di;
            
            switch (off % 5) {
                
                case 0: {
                    di = (char)14;
                    break;
                }
                
                case 1: {
                    di = 's';
                    break;
                }
                
                case 2: {
                    di = 'z';
                    break;
                }
                
                case 3: {
                    di = 'n';
                    break;
                }
                
                default: {
                    di = (char)61;
                    break;
                }
                
            }
            
            buf[off] = (char)(c ^ di);
        }
        
        return new String(buf).intern();
    }
    
    /**
     * Compares to FormExportFormats for equality.
     * @param obj FormExportFormat object to compare.
     * @return <b>true</b> values are equal. <b>false</b> means they are not the same.
     */
    @Override
    public boolean equals(Object obj)
    {
        return((obj instanceof FormExportFormat) &&
            (((FormExportFormat) obj).getValue() == this.getValue()));
    }
    
    /**
     * Get name of format type.
     * @return The name of the format.
     */
    @Override
    public String getName()
    {
        String name;
        
        switch (this.getValue())
        {
            case htmlPostValue:
                name = exportFormatStrings[4];
                break;
            
            case htmlGetValue:
                name = exportFormatStrings[3];
                break;
            
            case fdfValue:
                name = exportFormatStrings[1];
                break;
            
            case xmlValue:
                name = exportFormatStrings[2];
                break;
            
            case pdfValue:
                name = exportFormatStrings[0];
                break;
            
            default:
                name = String.valueOf(this.getValue());
                break;
        }
        
        return(name);
    }
    
    /**
     * Get the string name of the format type.
     * @return The string name of the format type.
     */
    @Override
    public String toString()
    {
        return(getName());
    }
}
