package com.dravomex.dynamicpdf.pageelements.barcoding;

import com.dravomex.dynamicpdf.Enums;

/**
 * The <b>DataMatrixSymbolSize</b> enumeration represents the size of a Data Matrix barcode
 * symbol in rows x columns.
 */
public final class DataMatrixSymbolSize extends Enums
{
	/**
	 * The specified value represents auto sizing.
	 */
	public final static int VAR_AUTO = 0;
	public final static int VAR_R10XC10 = 1;
	public final static int VAR_R12XC12 = 2;
	public final static int VAR_R14XC14 = 3;
	public final static int VAR_R16XC16 = 4;
	public final static int VAR_R18XC18 = 5;
	public final static int VAR_R20XC20 = 6;
	public final static int VAR_R22XC22 = 7;
	public final static int VAR_R24XC24 = 8;
	public final static int VAR_R26XC26 = 9;
	public final static int VAR_R32XC32 = 10;
	public final static int VAR_R36XC36 = 11;
	public final static int VAR_R40XC40 = 12;
	public final static int VAR_R44XC44 = 13;
	public final static int VAR_R48XC48 = 14;
	public final static int VAR_R52XC52 = 15;
	public final static int VAR_R64XC64 = 16;
	public final static int VAR_R72XC72 = 17;
	public final static int VAR_R80XC80 = 18;
	public final static int VAR_R88XC88 = 19;
	public final static int VAR_R96XC96 = 20;
	public final static int VAR_R104XC104 = 21;
	public final static int VAR_R120XC120 = 22;
	public final static int VAR_R132XC132 = 23;
	public final static int VAR_R144XC144 = 24;
	public final static int VAR_R8XC18 = 25;
	public final static int VAR_R8XC32 = 26;
	public final static int VAR_R12XC26 = 27;
	public final static int VAR_R12XC36 = 28;
	public final static int VAR_R16XC36 = 29;
	public final static int VAR_R16XC48 = 30;

	private static String[] names = {decodeString(toKeyChars("")),//0
		decodeString(toKeyChars("")),//1
		decodeString(toKeyChars("")),//2
		decodeString(toKeyChars("")),//3
		decodeString(toKeyChars("")),//4
		decodeString(toKeyChars("")),//5
		decodeString(toKeyChars("")),//6
		decodeString(toKeyChars("")),//7
		decodeString(toKeyChars("")),//8
		decodeString(toKeyChars("")),//9
		decodeString(toKeyChars("")),//10
		decodeString(toKeyChars("")),//11
		decodeString(toKeyChars("")),//12
		decodeString(toKeyChars("")),//13
		decodeString(toKeyChars("")),//14
		decodeString(toKeyChars("")),//15
		decodeString(toKeyChars("")),//16
		decodeString(toKeyChars("")),//17
		decodeString(toKeyChars("")),//18
		decodeString(toKeyChars("")),//19
		decodeString(toKeyChars("")),//20
		decodeString(toKeyChars("")),//21
		decodeString(toKeyChars("")),//22
		decodeString(toKeyChars("")),//23
		decodeString(toKeyChars("")),//24
		decodeString(toKeyChars("")),//25
		decodeString(toKeyChars("")),//26
		decodeString(toKeyChars("")),//27
		decodeString(toKeyChars("")),//28
		decodeString(toKeyChars("")),//29
		decodeString(toKeyChars(""))};//30
	
	private DataMatrixSymbolSize (int value) {
		super(value);
	}

	private static char[] toKeyChars(String s){
		char[] res = s.toCharArray();
		
		if(res.length == 1)
			res[0] = (char)(res[0] ^ 16);
		
		return res;
	}
	
	private static String decodeString(char[] cArr)
	{
		int cArrLen = cArr.length;
		for (int i = 0; i < cArrLen; i++)
		{
			char c = cArr[i];
			int k1 = 0;
			switch (i % 5)
			{
				case 0:
					k1 = 82;
					break;
				case 1:
					k1 = 101;
					break;
				case 2:
					k1 = 38;
					break;
				case 3:
					k1 = 104;
					break;
				default:
					k1 = 16;
					break;
			}
			cArr[i] = (char)(c ^ k1);
		}
		return new String(cArr).intern();
	}
	
	/**
	 * Specifies whether this instance is the same as the specified.
	 * @param obj
	 * @return A boolean value indicating whether this instance is the same as the specified. 
	 */
	public boolean equals(Object obj){
		if(!(obj instanceof DataMatrixSymbolSize))
			return false;

		return (((DataMatrixSymbolSize)obj).getValue() == this.getValue());
	}

	/**
	 * Returns the name of the constant as a string.
	 * @return A string representation of this instance.
	 */
	public String getName()
    {
        switch(getValue()){
        case VAR_AUTO:
            return names[25];
        case VAR_R10XC10:
            return names[9];
        case VAR_R12XC12:
            return names[2];
        case VAR_R14XC14:
            return names[20];
        case VAR_R16XC16:
            return names[4];
        case VAR_R18XC18:
            return names[22];
        case VAR_R20XC20:
            return names[1];
        case VAR_R22XC22:
            return names[19];
        case VAR_R24XC24:
            return names[6];
        case VAR_R26XC26:
            return names[8];
        case VAR_R32XC32:
            return names[23];
        case VAR_R36XC36:
            return names[13];
        case VAR_R40XC40:
            return names[11];
        case VAR_R44XC44:
            return names[28];
        case VAR_R48XC48:
            return names[0];
        case VAR_R52XC52:
            return names[29];
        case VAR_R64XC64:
            return names[7];
        case VAR_R72XC72:
            return names[3];
        case VAR_R80XC80:
            return names[21];
        case VAR_R88XC88:
            return names[30];
        case VAR_R96XC96:
            return names[27];
        case VAR_R104XC104:
            return names[18];
        case VAR_R120XC120:
            return names[17];
        case VAR_R132XC132:
            return names[16];
        case VAR_R144XC144:
            return names[5];
        case VAR_R8XC18:
            return names[26];
        case VAR_R8XC32:
            return names[14];
        case VAR_R12XC26:
            return names[24];
        case VAR_R12XC36:
            return names[12];
        case VAR_R16XC36:
            return names[15];
        case VAR_R16XC48:
            return names[10];
        default:
            return String.valueOf(getValue());
        }
    }
	
	/**
	 * Returns the name of the constant as a string.
	 * @return A string representation of this instance.
	 */
	public String toString(){
		return getName();
	}

	/**
	 * Indicates the Data Matrix barcode symbol will be automatically sized based on the data.
	 */
    public final static DataMatrixSymbolSize AUTO = new DataMatrixSymbolSize(VAR_AUTO);
    /**
     * Indicates the Data Matrix barcode symbol size will be 10x10.
     */
    public final static DataMatrixSymbolSize R10xC10 = new DataMatrixSymbolSize(VAR_R10XC10);
    /**
     * Indicates the Data Matrix barcode symbol size will be 12x12.
     */
    public final static DataMatrixSymbolSize R12xC12 = new DataMatrixSymbolSize(VAR_R12XC12);
    /**
     * Indicates the Data Matrix barcode symbol size will be 14x14.
     */
    public final static DataMatrixSymbolSize R14xC14 = new DataMatrixSymbolSize(VAR_R14XC14);
    /**
     * Indicates the Data Matrix barcode symbol size will be 16x16.
     */
    public final static DataMatrixSymbolSize R16xC16 = new DataMatrixSymbolSize(VAR_R16XC16);
    /**
     * Indicates the Data Matrix barcode symbol size will be 18x18.
     */
    public final static DataMatrixSymbolSize R18xC18 = new DataMatrixSymbolSize(VAR_R18XC18);
    /**
     * Indicates the Data Matrix barcode symbol size will be 20x20.
     */
    public final static DataMatrixSymbolSize R20xC20 = new DataMatrixSymbolSize(VAR_R20XC20);
    /**
     * Indicates the Data Matrix barcode symbol size will be 22x22.
     */
    public final static DataMatrixSymbolSize R22xC22 = new DataMatrixSymbolSize(VAR_R22XC22);
    /**
     * Indicates the Data Matrix barcode symbol size will be 24x24.
     */
    public final static DataMatrixSymbolSize R24xC24 = new DataMatrixSymbolSize(VAR_R24XC24);
    /**
     * Indicates the Data Matrix barcode symbol size will be 26x26.
     */
    public final static DataMatrixSymbolSize R26xC26 = new DataMatrixSymbolSize(VAR_R26XC26);
    /**
     * Indicates the Data Matrix barcode symbol size will be 32x32.
     */
    public final static DataMatrixSymbolSize R32xC32 = new DataMatrixSymbolSize(VAR_R32XC32);
    /**
     * Indicates the Data Matrix barcode symbol size will be 36x36.
     */
    public final static DataMatrixSymbolSize R36xC36 = new DataMatrixSymbolSize(VAR_R36XC36);
    /**
     * Indicates the Data Matrix barcode symbol size will be 40x40.
     */
    public final static DataMatrixSymbolSize R40xC40 = new DataMatrixSymbolSize(VAR_R40XC40);
    /**
     * Indicates the Data Matrix barcode symbol size will be 44x44.
     */
    public final static DataMatrixSymbolSize R44xC44 = new DataMatrixSymbolSize(VAR_R44XC44);
    /**
     * Indicates the Data Matrix barcode symbol size will be 48x48.
     */
    public final static DataMatrixSymbolSize R48xC48 = new DataMatrixSymbolSize(VAR_R48XC48);
    /**
     * Indicates the Data Matrix barcode symbol size will be 52x52.
     */
    public final static DataMatrixSymbolSize R52xC52 = new DataMatrixSymbolSize(VAR_R52XC52);
    /**
     * Indicates the Data Matrix barcode symbol size will be 64x64.
     */
    public final static DataMatrixSymbolSize R64xC64 = new DataMatrixSymbolSize(VAR_R64XC64);
    /**
     * Indicates the Data Matrix barcode symbol size will be 72x72.
     */
    public final static DataMatrixSymbolSize R72xC72 = new DataMatrixSymbolSize(VAR_R72XC72);
    /**
     * Indicates the Data Matrix barcode symbol size will be 80x80.
     */
    public final static DataMatrixSymbolSize R80xC80 = new DataMatrixSymbolSize(VAR_R80XC80);
    /**
     * Indicates the Data Matrix barcode symbol size will be 88x88.
     */
    public final static DataMatrixSymbolSize R88xC88 = new DataMatrixSymbolSize(VAR_R88XC88);
    /**
     * Indicates the Data Matrix barcode symbol size will be 96x96.
     */
    public final static DataMatrixSymbolSize R96xC96 = new DataMatrixSymbolSize(VAR_R96XC96);
    /**
     * Indicates the Data Matrix barcode symbol size will be 104x104.
     */
    public final static DataMatrixSymbolSize R104xC104 = new DataMatrixSymbolSize(VAR_R104XC104);
    /**
     * Indicates the Data Matrix barcode symbol size will be 120x120.
     */
    public final static DataMatrixSymbolSize R120xC120 = new DataMatrixSymbolSize(VAR_R120XC120);
    /**
     * Indicates the Data Matrix barcode symbol size will be 132x132.
     */
    public final static DataMatrixSymbolSize R132xC132 = new DataMatrixSymbolSize(VAR_R132XC132);
    /**
     * Indicates the Data Matrix barcode symbol size will be 144x144.
     */
    public final static DataMatrixSymbolSize R144xC144 = new DataMatrixSymbolSize(VAR_R144XC144);
    
    /**
     * Indicates the Data Matrix barcode symbol size will be 8x18.
     */
    public final static DataMatrixSymbolSize R8xC18 = new DataMatrixSymbolSize(VAR_R8XC18);
    /**
     * Indicates the Data Matrix barcode symbol size will be 8x32.
     */
    public final static DataMatrixSymbolSize R8xC32 = new DataMatrixSymbolSize(VAR_R8XC32);
    /**
     * Indicates the Data Matrix barcode symbol size will be 12x26.
     */
    public final static DataMatrixSymbolSize R12xC26 = new DataMatrixSymbolSize(VAR_R12XC26);
    /**
     * Indicates the Data Matrix barcode symbol size will be 12x36.
     */
    public final static DataMatrixSymbolSize R12xC36 = new DataMatrixSymbolSize(VAR_R12XC36);
    /**
     * Indicates the Data Matrix barcode symbol size will be 16x36.
     */
    public final static DataMatrixSymbolSize R16xC36 = new DataMatrixSymbolSize(VAR_R16XC36);
    /**
     * Indicates the Data Matrix barcode symbol size will be 16x48.
     */
    public final static DataMatrixSymbolSize R16xC48 = new DataMatrixSymbolSize(VAR_R16XC48);
}
