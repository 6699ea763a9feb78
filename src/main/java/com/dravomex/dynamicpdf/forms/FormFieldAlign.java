/*
 * Defines the three fixed alignments for form field text (left 0, center 1, right 2) as shared
 * instances that hold an integer from Enums. Equality compares those integers. getName and
 * toString map each value to its entry in labels and fall back to the number itself for any other
 * value.
 */
package com.dravomex.dynamicpdf.forms;

import com.dravomex.dynamicpdf.Enums;

/**
 * Represents the alignment types that are used for the text in form fields.
 */
public final class FormFieldAlign extends Enums
{

	private static String[] labels = { decode( toDecodableChars( "" ) ),
			decode( toDecodableChars( "" ) ), 
			decode( toDecodableChars( "" ) ) };

	/**
	 * Center text
	 */
	public static final int VAR_CENTER = 1;

	/**
	 * Left text
	 */
	public static final int VAR_LEFT = 0;

	/**
	 * Right text
	 */
	public static final int VAR_RIGHT = 2;

	/**
	 * Center text
	 */
	public static final FormFieldAlign CENTER = new FormFieldAlign( VAR_CENTER );

	/**
	 * Left text
	 */
	public static final FormFieldAlign LEFT = new FormFieldAlign( VAR_LEFT );

	/**
	 * Right text
	 */
	public static final FormFieldAlign RIGHT = new FormFieldAlign( VAR_RIGHT );
	
	/**
	 * Private, so the three constants above are the only instances.
	 */
	private FormFieldAlign( int value ) {
		super( value );
	}
	
	 private static String decode( char[] chars ) {
		 int length = chars.length;			
			
			// Each char is XORed in place with a key chosen by its position modulo 5, so position
			// 7 uses the remainder-2 key; the caller's array is changed.
			for( int index = 0; length > index; index++ ) {
				char currentChar = chars[ index ];
				int processChar = 42;
				switch( index % 5 ) {
					case 0:
						processChar = 46;
						break;
					case 1:
						processChar = 105;
						break;
					case 2:
						processChar = 31;
						break;
					case 3:
						processChar = 33;
						break;
					default:
						processChar = 42;
				}
				chars[ index ] = (char)(currentChar ^ processChar);
			}
		return new String( chars ).intern();

	}
	
	private static char[] toDecodableChars( String string ) {
		char[] chars = string.toCharArray();
		
		// Only a single-char input gets this extra XOR; empty or longer input passes through
		// unchanged.
		if( chars.length == 1 ) 
			chars[0] = (char)( (int)chars[ 0 ] ^ 0x2A );
		
		return chars;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals( Object object ) {
		// Compares integer values, so null or a non-FormFieldAlign gives false.
		return (object instanceof FormFieldAlign) &&
			( (FormFieldAlign) object ).getValue() == getValue();
	}
	
	/**
	 * Returns the name of the FormFieldAlignment
	 * 
	 * @return the name as defined in the FormFieldAlign.labels array.
	 **/
	@Override
	public String getName(){
		String value;
		switch (getValue()){
		case VAR_LEFT:
			value = labels[0];
			break;
		case VAR_RIGHT:
			value = labels[1];
			break;
		case VAR_CENTER:
			value = labels[2];
			break;
              // Any other value yields its decimal text, e.g. 5 gives "5".
              default:
			value = String.valueOf( getValue() );
           
		}

		return value;
	}	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() 
	{
		return getName();
	}

}
