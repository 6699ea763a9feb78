/*
 * Reads a button form field from an existing document and creates a push button, radio button or
 * check box from it for merged output. The constructor keeps the resolved NU_AP dictionary, the
 * unresolved NU_VALUE entry and a string caption from the widget dictionary. The on-state name and
 * the export value are looked up lazily on first use. getSelectedValues, findFieldByValue,
 * getValue and getDefaultValue then combine the value entry, the child fields' states and the
 * entries from getRectEntry and getBorderEntry.
 */
package com.dravomex.dynamicpdf.merger.forms;

import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.forms.ButtonField;
import com.dravomex.dynamicpdf.forms.FormFieldFlags;

public class PdfButtonField extends com.dravomex.dynamicpdf.merger.forms.PdfFormField
{
	/**
	 * First appearance key not numbered NU_OFF; it stays null until found, and the search is
	 * repeated on every call while it is null.
	 */
	private com.dravomex.dynamicpdf.merger.NameObject appearanceState;
	/**
	 * Kept unresolved, so it must be a direct PdfString or an ArrayObject of PdfString items for
	 * the casts below.
	 */
	private com.dravomex.dynamicpdf.merger.PdfObject value;
	private com.dravomex.dynamicpdf.merger.DictionaryObject appearance;
	/**
	 * Starts empty; getExportValue reloads it on every call while it is null or empty.
	 */
	private String exportValue;
	/**
	 * Set from a widget entry named strings[1] with a PdfString value; when several match, the
	 * last one wins.
	 */
	private com.dravomex.dynamicpdf.merger.PdfString caption;
	private static java.lang.String[] strings;

	static
	{
		strings = new java.lang.String[2];
		java.lang.String xor1 = "";
		java.lang.String xor2 = "";
		strings[0] = unscramble( prepareChars( xor1 ) );
		strings[1] = unscramble( prepareChars( xor2 ) );
	}

	PdfButtonField( com.dravomex.dynamicpdf.merger.ResourceSource resources,
			com.dravomex.dynamicpdf.merger.forms.PdfForm parentForm, int fieldIndex,
			com.dravomex.dynamicpdf.merger.forms.PdfFormField parent, com.dravomex.dynamicpdf.merger.DictionaryObject fieldDictionary )
	{
		super( resources, parentForm, fieldIndex, parent, fieldDictionary );
		appearanceState = null;
		value = null;
		appearance = null;
		exportValue = "";
		caption = null;
		{
			com.dravomex.dynamicpdf.merger.DictionaryEntry dictEntry = fieldDictionary.getFirstEntry();
			while( dictEntry != null )
			{
				switch( dictEntry.getKey().getNumber() )
				{
					case NU_AP:
						// Unlike value, this entry is resolved and must resolve to a dictionary.
						appearance = (com.dravomex.dynamicpdf.merger.DictionaryObject) dictEntry.getValue().resolve( resources );
					break;
					case NU_VALUE:
						value = dictEntry.getValue();
					break;
				}
				dictEntry = dictEntry.getNext();
			}
		}
		// The widget dictionary is optional; without it getCaption returns null.
		if( getWidgetDict() != null )
		{
			com.dravomex.dynamicpdf.merger.DictionaryEntry dictEntry = getWidgetDict().getFirstEntry();
			while( dictEntry != null )
			{
				if( dictEntry.getKey().getName().equals( strings[1] ) && dictEntry.getValue() instanceof com.dravomex.dynamicpdf.merger.PdfString )
				{
					caption = (com.dravomex.dynamicpdf.merger.PdfString) dictEntry.getValue();
				}
				dictEntry = dictEntry.getNext();
			}
		}
	}

	private void loadAppearanceState()
	{
		// Only the first entry numbered 14 is examined, and it must resolve to a dictionary; with
		// no appearance dictionary the state stays null.
		if( appearanceState == null && appearance != null )
		{
			com.dravomex.dynamicpdf.merger.DictionaryEntry dictEntry = appearance.getFirstEntry();
			while( dictEntry != null )
			{
				switch( dictEntry.getKey().getNumber() )
				{
					case 14:
						findStateEntry( (com.dravomex.dynamicpdf.merger.DictionaryObject) dictEntry.getValue().resolve( getDocContext() ) );
					return;
				}
				dictEntry = dictEntry.getNext();
			}
		}
	}

	private void loadExportValue()
	{
		// This loop goes on after a match, so the last entry numbered 14 sets the value; its
		// resolved dictionary needs at least one entry, and that first key's name becomes the
		// export value.
		if( getFieldAttrs() != null )
		{
			com.dravomex.dynamicpdf.merger.DictionaryEntry dictEntry = getFieldAttrs().getFirstEntry();
			while( dictEntry != null )
			{
				switch( dictEntry.getKey().getNumber() )
				{
					case 14:
						exportValue = ( (com.dravomex.dynamicpdf.merger.DictionaryObject) dictEntry.getValue().resolve( getDocContext() ) ).getFirstEntry()
								.getKey().getName();
					break;
				}
				dictEntry = dictEntry.getNext();
			}
		}
	}

	/**
	 * With child fields, value must be an array, indexed by parseFirstNumber() of the getRectEntry
	 * name; otherwise a string value is read directly and an array value gives its first item.
	 */
	private java.lang.String resolveValue()
	{
		return hasChildFields() ? ( (com.dravomex.dynamicpdf.merger.PdfString) ( (com.dravomex.dynamicpdf.merger.ArrayObject) value ).getItem(
				( (com.dravomex.dynamicpdf.merger.NameObject) getRectEntry() ).parseFirstNumber() ) ).getText()
				: value instanceof com.dravomex.dynamicpdf.merger.PdfString ? ( (com.dravomex.dynamicpdf.merger.PdfString) value ).getText()
						: ( (com.dravomex.dynamicpdf.merger.PdfString) ( (com.dravomex.dynamicpdf.merger.ArrayObject) value ).getItem( 0 ) ).getText();
	}

	/**
	 * Same lookup as resolveValue, but indexed by the getBorderEntry name.
	 */
	private java.lang.String resolveDefaultValue()
	{
		return hasChildFields() ? ( (com.dravomex.dynamicpdf.merger.PdfString) ( (com.dravomex.dynamicpdf.merger.ArrayObject) value ).getItem(
				( (com.dravomex.dynamicpdf.merger.NameObject) getBorderEntry() ).parseFirstNumber() ) ).getText()
				: value instanceof com.dravomex.dynamicpdf.merger.PdfString ? ( (com.dravomex.dynamicpdf.merger.PdfString) value ).getText()
						: ( (com.dravomex.dynamicpdf.merger.PdfString) ( (com.dravomex.dynamicpdf.merger.ArrayObject) value ).getItem( 0 ) ).getText();
	}

	// Takes the first state key that is not the NU_OFF state
	private void findStateEntry( com.dravomex.dynamicpdf.merger.DictionaryObject enumDictionary )
	{
		com.dravomex.dynamicpdf.merger.DictionaryEntry dictEntry = enumDictionary.getFirstEntry();
		while( dictEntry != null )
		{
			// If the dictionary is empty or every key is numbered NU_OFF, appearanceState stays
			// null.
			switch( dictEntry.getKey().getNumber() )
			{
				case NU_OFF:
					dictEntry = dictEntry.getNext();
				continue;
			}
			appearanceState = dictEntry.getKey();
			return;
		}
	}

	/**
	 * XORs each character in place with a value picked by position modulo 5 and returns the
	 * interned string; the default case cannot occur, since i % 5 is always 0 to 4.
	 */
	private static java.lang.String unscramble( char[] str )
	{
		int i;

		for( i = 0; str.length > i; i++ )
		{
			char c = str[i];
			int n;
			switch( i % 5 )
			{
				case 0:
					n = 44;
				break;
				case 1:
					n = 71;
				break;
				case 2:
					n = 105;
				break;
				case 3:
					n = 90;
				break;
				case 4:
					n = 115;
				break;
				default:
					n = 0;
			} // switch (i % 5)
			str[i] = (char) ( c ^ n );
		} // for (int i = 0; str.length > i; i++)
		return new java.lang.String( str ).intern();
	}

	/**
	 * A one-character string gets an extra XOR with 115 before unscramble; other lengths are left
	 * as they are.
	 */
	private static char[] prepareChars( java.lang.String str )
	{
		char[] chars = str.toCharArray();
		if( 1 == chars.length )
		{
			chars[0] ^= 115;
		}
		return chars;
	}

	/**
	 * Returns null when the appearance dictionary has no key other than NU_OFF.
	 */
	com.dravomex.dynamicpdf.merger.NameObject getAppearanceState()
	{
		loadAppearanceState();
		return appearanceState;
	}

	public java.lang.String getCaption()
	{
		return caption != null ? caption.getText() : null;
	}

	/**
	 * With no value entry, returns each child's state name in child order, or the field's own
	 * state name; a string value gives one element and an array value gives each item's text. Each
	 * state read here must exist, since getName() is called on it directly.
	 */
	java.lang.String[] getSelectedValues()
	{
		int i = 0;
		java.lang.String values[];
		if( value == null )
		{
			if( hasChildFields() )
			{
				values = new java.lang.String[getChildFields().size()];
				while( i < getChildFields().size() )
				{
					values[i] = ( (PdfButtonField) getChildFields().getPdfFormField( i ) ).getAppearanceState().getName();
					i++;
				}
			}
			else
			{
				values = (new java.lang.String[] { 
					getAppearanceState().getName() } );
			}
		}
		else if( value instanceof com.dravomex.dynamicpdf.merger.PdfString )
		{
			values = (new java.lang.String[] { 
				( (com.dravomex.dynamicpdf.merger.PdfString) value ).getText() } );
		}
		else
		{
			com.dravomex.dynamicpdf.merger.ArrayObject arrayobject = (com.dravomex.dynamicpdf.merger.ArrayObject) value;
			values = new java.lang.String[arrayobject.getItemCount()];
			while( i < arrayobject.getItemCount() )
			{
				values[i] = ( (com.dravomex.dynamicpdf.merger.PdfString) arrayobject.getItem( i ) ).getText();
				i++;
			}
		}
		return values;
	}

	com.dravomex.dynamicpdf.merger.PdfObject getValueObject()
	{
		return value;
	}

	@Override
	public com.dravomex.dynamicpdf.forms.FormField newFormField( int pageNumber )
	{
		ButtonField mergedButtonField;
		// Keeps bits 0x8000 and 0x10000 of the flags and compares them with the two FormFieldFlags
		// constants; any other result, including 0, makes a check box.
		switch( getFlags().getValue() & 0x18000 )
		{
			case FormFieldFlags.VAR_PUSHBUTTON:
				mergedButtonField = new MergedButtonField( this, pageNumber );
			break;
			case FormFieldFlags.VAR_RADIO:
				mergedButtonField = new MergedRadioButtonField( this, pageNumber );
			break;
			default:
				mergedButtonField = new MergedCheckBoxField( this, pageNumber );
		} // switch (getFlags().getValue() & 98304)
		return mergedButtonField;
	}

	/**
	 * Spaces are replaced by strings[0] before comparing. A string value is checked first. An
	 * array value is searched item by item, with item i paired with child i, or with the field's
	 * own state when there are no child fields; an unmatched array returns null without checking
	 * states. Otherwise each child's state name and then the field's own are compared, and null
	 * means no match.
	 */
	FieldValue findFieldByValue( java.lang.String value )
	{
		int i = 0;
		java.lang.String dup = value.replaceAll( " ", strings[0] );
		if( this.value != null )
		{
			if( this.value instanceof com.dravomex.dynamicpdf.merger.PdfString
					&& ( (com.dravomex.dynamicpdf.merger.PdfString) this.value ).getText().equals( dup ) )
			{
				return new FieldValue( getAppearanceState(), (com.dravomex.dynamicpdf.merger.PdfString) this.value );
			}
			if( this.value instanceof com.dravomex.dynamicpdf.merger.ArrayObject )
			{
				com.dravomex.dynamicpdf.merger.ArrayObject arrayobject = (com.dravomex.dynamicpdf.merger.ArrayObject) this.value;
				while( i < arrayobject.getItemCount() )
				{
					if( ( (com.dravomex.dynamicpdf.merger.PdfString) arrayobject.getItem( i ) ).getText().equals( dup ) )
					{
						return getChildFields() != null
								? new FieldValue( ( (PdfButtonField) getChildFields().getPdfFormField( i ) ).getAppearanceState(),
										(com.dravomex.dynamicpdf.merger.PdfString) arrayobject.getItem( i ) )
								: new FieldValue( getAppearanceState(), (com.dravomex.dynamicpdf.merger.PdfString) arrayobject.getItem( i ) );
					}
					i++;
				}
				return null;
			}
		}
		if( hasChildFields() )
		{
			while( i < getChildFields().size() )
			{
				com.dravomex.dynamicpdf.merger.forms.PdfButtonField buttonField=(PdfButtonField) getChildFields().getPdfFormField( i );
				if( buttonField.getAppearanceState()!=null && buttonField.getAppearanceState().getName().equals( dup ) )
					return new FieldValue( buttonField.getAppearanceState() );
				i++;
			}
		}
		return getAppearanceState() != null && getAppearanceState().getName().equals( dup )
				? new FieldValue( getAppearanceState() ) : null;
	}

	/**
	 * Decided by the getBorderEntry name: null defers to the superclass, number 63910 gives a
	 * single space, no value entry gives the name itself, and otherwise resolveDefaultValue picks
	 * the text.
	 */
	@Override
	public java.lang.String getDefaultValue()
	{
		return super.getBorderEntry() == null ? super.getDefaultValue()
				: ( (com.dravomex.dynamicpdf.merger.NameObject) super.getBorderEntry() ).getNumber() == 63910 ? " " : value == null
						? ( (com.dravomex.dynamicpdf.merger.NameObject) super.getBorderEntry() ).getName()
						: resolveDefaultValue();
	}

	/**
	 * Push buttons always report an empty string; other kinds load the value lazily from the field
	 * attributes.
	 */
	@Override
	public java.lang.String getExportValue()
	{
		java.lang.String result;
		switch( getFlags().getValue() & 0x18000 )
		{
			case FormFieldFlags.VAR_PUSHBUTTON:
				result = "";
			break;
			default:
				if( exportValue == null || exportValue.length() == 0 )
					loadExportValue();
				result = exportValue;
			break;
		} // switch (getFlags().getValue() & 98304)
		return result;
	}

	@Override
	public Font getFont()
	{
		return super.getFont();
	}

	/**
	 * Same decision as getDefaultValue, but over the getRectEntry name, and number 63910 gives an
	 * empty string.
	 */
	@Override
	public java.lang.String getValue()
	{
		return super.getRectEntry() == null ? super.getValue()
				: ( (com.dravomex.dynamicpdf.merger.NameObject) super.getRectEntry() ).getNumber() == 63910 ? "" : value == null
						? ( (com.dravomex.dynamicpdf.merger.NameObject) super.getRectEntry() ).getName()
						: resolveValue();
	}

	/**
	 * Matched against getNumber() of dictionary keys; NU_OFF's number is the same literal tested
	 * in getValue and getDefaultValue.
	 */
	private static final int NU_OFF = 63910;
	private static final int NU_AP = 80;
	private static final int NU_VALUE = 64564;

}
