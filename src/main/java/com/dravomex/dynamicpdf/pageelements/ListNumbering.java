package com.dravomex.dynamicpdf.pageelements;

/**
 * Holds the numbering settings of a level of an ordered list.
 */
class ListNumbering
{
	int startValue=0;
	int level;
	NumberingType numberingType;
	ListStyleKind listStyle;

	/**
	 * Creates a new instance of ListNumbering using the specified start value.
	 * 
	 * @param startValue The start value.
	 * @param level Level of the list.
	 */		
	ListNumbering(int startValue, int level)
	{
		this.startValue = startValue;
		this.level = level;
		this.numberingType = NumberingType.NONE;
		this.listStyle = ListStyleKind.KIND_5;
	}

    /**
     * Creates a new instance of ListNumbering using the specified kind.
     * 
     * @param startValue The start value.
     * @param level Level of the list.
     * @param numberingType The numbering style for the ordered list.
     * @param style The symbol for the list.
     */		
	ListNumbering(int startValue, int level, char numberingType,
		ListStyleKind style)
	{		
		this.startValue = startValue;
		this.level = level;
		this.numberingType = parseNumberingType(numberingType);
		this.listStyle = style;
	}

	ListNumbering(int startValue, int level, NumberingType numberingType,
		ListStyleKind style)
	{
		this.startValue = startValue;
		this.level = level;
		this.numberingType = numberingType;
		this.listStyle = style;
	}

	private static NumberingType parseNumberingType(char code)
	{
		switch (code)
		{
			case '1':
				return NumberingType.NUMERIC;
			case 'A':
				return NumberingType.ALPHABETIC_UPPER_CASE;
			case 'a':
				return NumberingType.ALPHABETIC_LOWER_CASE;
			case 'B':
				return NumberingType.SHORTENED_ALPHABETIC_UPPER_CASE;
			case 'b':
				return NumberingType.SHORTENED_ALPHABETIC_LOWER_CASE;
			case 'I':
				return NumberingType.ROMAN_UPPER_CASE;
			case 'i':
				return NumberingType.ROMAN_LOWER_CASE;
			default:
				return NumberingType.NUMERIC;
		}
	}
}
