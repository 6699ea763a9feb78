/*
 * Reads a page-label dictionary into a numbering style, a prefix and a starting number, with the
 * start page taken from the token. Missing entries keep the defaults NONE, an empty prefix and 1.
 * createSection and applyTo then shift the starting number by a caller's index.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.NumberingStyle;
import com.dravomex.dynamicpdf.Section;

class NumberingInfo {
	private NumberingStyle style;

	private String prefix;

	private int startingPageNumber;

	private int startPage;

	NumberingInfo(NumberToken token, DictionaryObject root) {
		boolean skipChecks;
		skipChecks = PdfObject.skipChecks;
		style = NumberingStyle.NONE;
		prefix = "";
		startingPageNumber = 1;
		startPage = token.getInt();
		DictionaryEntry entry = root.getFirstEntry();
		if (skipChecks || entry != null) {
			do {
				switch (entry.getKey().getNumber()) {
				default:
					break;

				case 19:
					style = parseStyle((NameObject) entry.getValue());
					if (!skipChecks)
						break;

				case 16:
					prefix = ((PdfString) entry.getValue()).getText();
					if (!skipChecks)
						break;

				case 1268:
					startingPageNumber = ((NumberToken) entry.getValue())
							.getInt();
					break;
				}
				entry = entry.getNext();
			} while (entry != null);
		}
	}

	private NumberingStyle parseStyle(NameObject token) {
		NumberingStyle style;
		// Name numbers that are not listed map to NONE.
		switch (token.getNumber()) {
		case 50:
			style = NumberingStyle.ROMAN_LOWERCASE;
			break;

		case 18:
			style = NumberingStyle.ROMAN_UPPERCASE;
			break;

		case 1:
			style = NumberingStyle.ALPHABETIC_UPPERCASE;
			break;

		case 33:
			style = NumberingStyle.ALPHABETIC_LOWERCASE;
			break;

		case 4:
			style = NumberingStyle.NUMERIC;
			break;

		default:
			style = NumberingStyle.NONE;
			break;
		}
		return style;
	}

	int getStartPage() {
		return startPage;
	}

	Section createSection(int startIndex) {
		// With startPage 4, starting number 1 and startIndex 10, the section starts at page 14 and
		// is numbered from 11.
		return new Section(startPage + startIndex, style, prefix,
				startingPageNumber + startIndex);
	}

	/**
	 * Only style, prefix and the shifted number are changed; the section's page position is left
	 * as it is.
	 */
	void applyTo(Section section, int startIndex) {
		section.setNumberingStyle(style);
		section.setPrefix(prefix);
		section.setStartingPageNumber(startingPageNumber + startIndex);
	}
}
