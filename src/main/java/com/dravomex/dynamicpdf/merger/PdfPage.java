/*
 * Reads one page of an existing PDF and pulls its text out as runs. Page data is read lazily:
 * load() runs once, on the first getter that needs it. It fills the boxes, rotation, resources and
 * the content reference from the page node and the page's own dictionary entries. collectText
 * decodes the page content and walks each BT…ET block, tracking font, spacing and position state,
 * and appends TextRun items to an ItemList. It then repeats that walk for each XObject named
 * before a Do operator. getText wraps collectText with a TextLayout, and it must run after
 * collectText, because it reads the textSegments and extraTextSegments fields that collectText
 * fills.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.BoolRef;
import com.dravomex.dynamicpdf.DateState;
import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.InheritableRef;
import com.dravomex.dynamicpdf.IntRef;
import com.dravomex.dynamicpdf.LicenseManager;
import com.dravomex.dynamicpdf.PageDimensions;
import com.dravomex.dynamicpdf.pageelements.InheritableBoolean;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class PdfPage {

	/**
	 * Built once when the class loads, with each entry passed through toDecodeChars and then
	 * decodeStrings. Methods below test operator suffixes and build messages by index into this
	 * table. Reordering entries changes which operator each index matches.
	 */
	private static String[] strings = new String[] {
		decodeStrings(toDecodeChars("")),
		decodeStrings(toDecodeChars("")),
		decodeStrings(toDecodeChars("")),
		decodeStrings(toDecodeChars("")),
		decodeStrings(toDecodeChars("")),
		decodeStrings(toDecodeChars("")),
		decodeStrings(toDecodeChars("")),
		decodeStrings(toDecodeChars("")),
		decodeStrings(toDecodeChars("")),
		decodeStrings(toDecodeChars("")),
		decodeStrings(toDecodeChars("")),
		decodeStrings(toDecodeChars("")),
		decodeStrings(toDecodeChars("")),
		decodeStrings(toDecodeChars("")),
		decodeStrings(toDecodeChars("")),
		decodeStrings(toDecodeChars("")),
		decodeStrings(toDecodeChars("")),
		decodeStrings(toDecodeChars("")),
		decodeStrings(toDecodeChars("")),
		decodeStrings(toDecodeChars("")),
		decodeStrings(toDecodeChars("")),
		decodeStrings(toDecodeChars("")),
		decodeStrings(toDecodeChars("")),
		decodeStrings(toDecodeChars("")),
		decodeStrings(toDecodeChars("")),
		decodeStrings(toDecodeChars("")),
		decodeStrings(toDecodeChars("")),
		decodeStrings(toDecodeChars("")),
		decodeStrings(toDecodeChars("")),
		decodeStrings(toDecodeChars("")),
		decodeStrings(toDecodeChars(""))
		};

	/**
	 * Set in load() from a page dictionary entry; it is replaced by its resolved value only when
	 * that value resolves to an ArrayObject. It is handed unresolved to ContentStream otherwise.
	 */
	private PdfObject pageDict;
	/**
	 * Starts as the page node's subtree in load(), and is replaced when the page dictionary
	 * carries its own entry keyed 308085382.
	 */
	private ResourceDictionary contentRef;
	/**
	 * Never null once load() has run, because load() substitutes an empty PageBoxes when the page
	 * node supplies none.
	 */
	private PageBoxes layout;
	private ResourceSet resourceRef;
	/**
	 * Stays -1 until setPageIndex or updatePageIndex is called.
	 */
	private int pageIndex = -1;
	/**
	 * Taken from the page node's count in load() and overridden by the dictionary entry keyed
	 * 314525777.
	 */
	private int rotate;
	/**
	 * Guards load() so the dictionary is walked only once per page.
	 */
	private boolean loaded;
	/**
	 * Created on the first getContentStream call and reused afterwards.
	 */
	private ContentStream contentStreams;
	private int pageNumber;
	/**
	 * Becomes true in load() when the entry keyed 664001781 is present.
	 */
	private boolean marked;
	private ThreadArray outlines;
	/**
	 * Filled by the first parseContentStream call; every later call writes extraTextSegments
	 * instead.
	 */
	private String[] textSegments;
	private String[] extraTextSegments;
	/**
	 * Holds the ResourceDictionary returned by processXObjects during collectText, and stays null
	 * until then.
	 */
	private ResourceDictionary extraContentRef;
	int state = 0;
	private DictionaryObject dictionary;
	private int objectNumber;
	private LazyPageNode fontSize;

	/**
	 * Only stores the owning dictionary, the object number and the page node; nothing is read from
	 * the file until a getter triggers load().
	 */
	public PdfPage(DictionaryObject docRef, int objectNumber, LazyPageNode fontSize){
		pageIndex = -1;
		contentStreams = null;
		textSegments = null;
		extraTextSegments = null;
		extraContentRef = null;
		rotate = 0;
		loaded = false;
		pageNumber = -1;
		marked = false;
		outlines = null;
		dictionary = docRef;
		this.objectNumber = objectNumber;
		this.fontSize = fontSize;
	}

	/**
	 * Returns 0 and leaves fontSpec untouched when the trimmed text does not match table entry 7.
	 * Otherwise the text is cut just after that entry, reduced to the last name, and whitespace is
	 * collapsed. The name between '/' and the first space replaces fontSpec, and the number
	 * between the first and second space is returned. For a remainder like "/F1 12" followed by
	 * the two-character operator, fontSpec becomes F1 and 12 is returned.
	 */
	private float parseFontOperator(String fontText, StringBuffer fontSpec){
		float fontSize = 0;
		fontText = fontText.trim();

		if (fontText.matches(strings[7])){
			fontText = fontText.substring(0, fontText.indexOf(strings[7]) + 2).trim();
			int gslashPos = fontText.indexOf('/');
			// keep only the text from the last name on
			if (PdfDocument.tracing != 0 || gslashPos > -1){
				do {
					fontText = fontText.substring(gslashPos);
					gslashPos = fontText.indexOf('/', 1);
				} while (gslashPos > -1);
			}

			int spPos;
			// Whitespace is collapsed before the space positions are searched, so the name and
			// size indexes below count single spaces.
			fontText = fontText.trim().replaceAll(strings[20], " ");
			spPos = fontText.indexOf(' ');
			int lastSpPos = spPos;
			if (fontSpec.length() > 0){
				fontSpec.delete(0, fontSpec.length());
			}
			fontSpec.append(fontText.substring(1, spPos));
			spPos = fontText.indexOf(' ', spPos + 1);
			// A second space must follow the size; without one, indexOf yields -1 and substring
			// throws.
			fontSize = Float.parseFloat(fontText.substring(lastSpPos + 1, spPos));
		}
		return fontSize;
	}

	/**
	 * Counts two-character text operators in the prefix up to endPos inclusive. A match is T
	 * followed by d, f, j, c, w, m, J or D, or a lone quote between spaces. Each match skips three
	 * characters, so one operator is counted once. Only the character at index+1 can start a
	 * match, so a T in the first position is never counted. Example: "a Td" gives 1.
	 */
	private int countTextOperators(String txtSeg, int endPos){
		int T = 0;
		int index = 0;
		String txtFragment = txtSeg.substring(0, endPos + 1);
		// The scan is entered when at least three characters remain, or whenever
		// PdfDocument.tracing is nonzero.
		if (PdfDocument.tracing != 0 || index + 2 < txtFragment.length()){
			do {
				if (txtFragment.charAt(index) == ' ' && (txtFragment.charAt(index + 1) == 'T' &&
					(txtFragment.charAt(index + 2) == 'd' || txtFragment.charAt(index + 2) == 'f' ||
					txtFragment.charAt(index + 2) == 'j' || txtFragment.charAt(index + 2) == 'c' ||
					txtFragment.charAt(index + 2) == 'w' || txtFragment.charAt(index + 2) == 'm' ||
					txtFragment.charAt(index + 2) == 'J' || txtFragment.charAt(index + 2) == 'D') ||
					txtFragment.charAt(index + 1) == '\'' && txtFragment.charAt(index + 2) == ' ')){
					T++;
					index += 3;
				}
				else{
					if (txtFragment.charAt(index + 1) == 'T' && (txtFragment.charAt(index + 2) == 'd' ||
						txtFragment.charAt(index + 2) == 'f' || txtFragment.charAt(index + 2) == 'j' || txtFragment.charAt(index + 2) == 'm' ||
						txtFragment.charAt(index + 2) == 'J' || txtFragment.charAt(index + 2) == 'D' || txtFragment.charAt(index + 2) == 'c' ||
						txtFragment.charAt(index + 2) == 'w')){
						T++;
						index += 3;
					}
					else	index++;
				}
			} while (index + 2 < txtFragment.length());
		}
		return T;
	}

	/**
	 * Reads the three characters at ref_index. If they form one of the listed operator shapes,
	 * their bytes are appended to textOp and the index moves by 3. Otherwise one byte is appended
	 * and the index moves by 1. contentString must be the ISO-8859-1 decoding of textBytes, which
	 * maps each byte to one char, so the same index addresses both.
	 */
	private int collectTextOperator(String contentString, IntRef ref_index,
			ArrayList textOp, BoolRef operatorFound, byte[] textBytes){
		// Each matching pattern returns early only when PdfDocument.tracing is zero; otherwise
		// later patterns are also tested at the advanced index.
		int index = PdfDocument.tracing;
		if (contentString.charAt(ref_index.value) == ' ' &&
			contentString.charAt(ref_index.value + 1) == 'T'
			&& (contentString.charAt(ref_index.value + 2) == 'j'
				|| contentString.charAt(ref_index.value + 2) == 'J')){
			textOp.add(new Integer(textBytes[ref_index.value]));
			textOp.add(new Integer(textBytes[ref_index.value + 1]));
			textOp.add(new Integer(textBytes[ref_index.value + 2]));
			operatorFound.value = true;
			ref_index.value = ref_index.value + 3;
			if (index == 0) return ref_index.value;
		}

		if (contentString.charAt(ref_index.value) == ' ' && contentString.charAt(ref_index.value + 1) == 'T'
			&& (contentString.charAt(ref_index.value + 2) == 'd'
				|| contentString.charAt(ref_index.value + 2) == 'f' || contentString.charAt(ref_index.value + 2) == 'w'
				|| contentString.charAt(ref_index.value + 2) == 'm' || contentString.charAt(ref_index.value + 2) == 'D'
				|| contentString.charAt(ref_index.value + 2) == 'c' || contentString.charAt(ref_index.value + 2) == '*'
				|| contentString.charAt(ref_index.value + 2) == 's' || contentString.charAt(ref_index.value + 2) == 'L')){
			textOp.add(new Integer(textBytes[ref_index.value]));
			textOp.add(new Integer(textBytes[ref_index.value + 1]));
			textOp.add(new Integer(textBytes[ref_index.value + 2]));
			// The range between '/' and ':' is the ASCII digits 0–9, so a positioning or font
			// operator counts as a boundary only right after a digit, or after one whitespace that
			// follows a digit.
			if ((contentString.charAt(ref_index.value - 1) > '/' && contentString.charAt(ref_index.value - 1) < ':') ||
					(contentString.charAt(ref_index.value - 1) == ' ' || contentString.charAt(ref_index.value - 1) == '\n')
					&& (contentString.charAt(ref_index.value - 2) > '/' && contentString.charAt(ref_index.value - 2) < ':')){
				operatorFound.value = true;
			}
			ref_index.value = ref_index.value + 3;
			if (index == 0) return ref_index.value;
		}

		if ((contentString.charAt(ref_index.value) == ']' && contentString.charAt(ref_index.value + 1) == 'T'
			&& contentString.charAt(ref_index.value + 2) == 'J') ||
			(contentString.charAt(ref_index.value) == ')' && contentString.charAt(ref_index.value + 1) == 'T'
				&& contentString.charAt(ref_index.value + 2) == 'j')){
			textOp.add(new Integer(textBytes[ref_index.value]));
			textOp.add(new Integer(textBytes[ref_index.value + 1]));
			textOp.add(new Integer(textBytes[ref_index.value + 2]));
			operatorFound.value = true;
			ref_index.value = ref_index.value + 3;
			if (index == 0) return ref_index.value;
		}

		if ((contentString.charAt(ref_index.value) == ' ' && contentString.charAt(ref_index.value + 1) == '\''
			&& contentString.charAt(ref_index.value + 2) == ' ') ||
			(contentString.charAt(ref_index.value) == ')' && contentString.charAt(ref_index.value + 1) == '\'') ||
			(contentString.charAt(ref_index.value) == 'T' && contentString.charAt(ref_index.value + 1) == '*')){
			textOp.add(new Integer(textBytes[ref_index.value]));
			textOp.add(new Integer(textBytes[ref_index.value + 1]));
			textOp.add(new Integer(textBytes[ref_index.value + 2]));
			operatorFound.value = true;
			ref_index.value = ref_index.value + 3;
			if (index == 0) return ref_index.value;
		}

		textOp.add(new Integer(textBytes[ref_index.value]));
		ref_index.value = ref_index.value + 1;
		return ref_index.value;
	}

	/**
	 * Copies operand bytes from dataPos into textData until a newline, the end of the array, or
	 * the start of an operator that closes a text operand. It then appends that operator and
	 * returns the position after it. Context decides each case: a quote or Tj/TJ ends the operand
	 * only after an unescaped string, array or hex closer; T followed by D, L, d, f or m ends it
	 * only after whitespace and a digit, and when not followed by ')'.
	 */
	private int collectTextOperands(byte[] bytes, int dataPos, ArrayList textData){
		boolean TJoperator = true;

		// copies bytes up to the end of the line or the first text operator
		if (PdfDocument.tracing != 0 || (dataPos < bytes.length && bytes[dataPos] != '\n' && TJoperator)){
			do {
				switch (bytes[dataPos]){
				case '\'':
					if ((bytes[dataPos - 1] != ')' || bytes[dataPos - 2] == '\\') &&
							((bytes[dataPos - 1] != ' ' && bytes[dataPos - 1] != '\n') || bytes[dataPos - 2] != ')')){
						textData.add(new Byte(bytes[dataPos]));
						dataPos++;
					}
					else
						TJoperator = false;
					continue;
				case 'T':
					// Reads the byte after T, so a T as the final byte of the array raises an
					// index error.
					switch (bytes[dataPos + 1]){
					case '*':
						TJoperator = false;
						break;
					case 'D':
					case 'L':
					case 'd':
					case 'f':
					case 'm':
						if ((bytes[dataPos - 1] == ' ' || bytes[dataPos - 1] == '\n') && bytes[dataPos - 2] > '/'
							&& bytes[dataPos - 2] < ':' && bytes[dataPos + 2] != ')'){
							TJoperator = false;
						}
						else{
							textData.add(new Byte(bytes[dataPos]));
							dataPos++;
						}
						break;
					case 'J':
					case 'j':
						if ((bytes[dataPos - 1] != ')' && bytes[dataPos - 1] != ']' && bytes[dataPos - 1] != '>' &&
							((bytes[dataPos - 1] != ' ' && bytes[dataPos - 1] != '\n') || (bytes[dataPos - 2] != ')' &&
							bytes[dataPos - 2] != ']' && bytes[dataPos - 2] != '>'))) || bytes[dataPos + 2] == ')'){
							textData.add(new Byte(bytes[dataPos]));
							dataPos++;
						}
						else
							TJoperator = false;
						break;
					default:
						textData.add(new Byte(bytes[dataPos]));
						dataPos++;
						break;
					}
					continue;
				default:
					textData.add(new Byte(bytes[dataPos]));
					dataPos++;
				}
			} while (dataPos < bytes.length && bytes[dataPos] != '\n' && TJoperator);
		}

		// The loop stopped on the first byte of an operator, so both operator bytes are added here
		// and the operand is complete.
		if (dataPos < bytes.length){
			if (bytes[dataPos] == 'T' && (bytes[dataPos + 1] == 'f' || bytes[dataPos + 1] == 'm'
				|| bytes[dataPos + 1] == 'L' || bytes[dataPos + 1] == 'd' || bytes[dataPos + 1] == '*'
				|| bytes[dataPos + 1] == 'D' || bytes[dataPos + 1] == 'J'
				|| bytes[dataPos + 1] == 'j')){
				textData.add(new Byte(bytes[dataPos]));
				textData.add(new Byte(bytes[dataPos + 1]));
				dataPos += 2;
				return dataPos;
			}
			if (bytes[dataPos] == '\''){
				textData.add(new Byte(bytes[dataPos]));
				dataPos++;
				return dataPos;
			}
			// A newline is kept only when bytes were already collected, so blank lines yield empty
			// operands rather than lone newlines.
			if (bytes[dataPos] == '\n'){
				if (textData.size() > 0)
					textData.add(new Byte(bytes[dataPos]));
				dataPos++;
			}
		}
		return dataPos;
	}

	/**
	 * Float.MIN_VALUE marks an unset size, spacing or scale throughout this class. fontSpec is
	 * tested against null, not emptiness, so any non-null buffer creates a run. contentFontSize
	 * goes to setHorizontalScale, and size and character spacing are set only when not MIN_VALUE.
	 */
	private TextRun buildTextRun(float contentFontSize, DateState wordSpacing,
			StringBuffer fontSpec, float[] fontSizedata, InheritableRef inherit,
			BoolRef italic, BoolRef bold){
		TextRun textRun = null;
		if (fontSpec != null || wordSpacing.value != 0 || fontSizedata[0] != Float.MIN_VALUE
			|| contentFontSize != Float.MIN_VALUE){

			textRun = new TextRun();
			if (fontSizedata[0] != Float.MIN_VALUE)
				textRun.setFontSize(fontSizedata[0]);
			if (fontSizedata[1] != Float.MIN_VALUE)
				textRun.setCharSpacing(fontSizedata[1]);
			textRun.setHorizontalScale(contentFontSize);
			textRun.setFontName(fontSpec.toString());
			textRun.setWordSpacing(wordSpacing.value);
			textRun.setInheritableFlag(inherit.value);
			textRun.setItalic(italic.value);
			textRun.setBold(bold.value);
		}
		return textRun;
	}

	/**
	 * Splits the operand into strings with extractStringOperands and adds one TextRun per non-null
	 * string to textRuns. The first string can reuse the run prebuilt by buildTextRun, merging in
	 * only values that are set. After each run is added, size, spacing, scale, inherit, italic and
	 * bold are reset, so later strings in the same operand carry only the font name and word
	 * spacing forward.
	 */
	private ItemList addTextRuns(TextRun textRun, String encodedText, ItemList textRuns,
		byte[] textBytes, boolean isLiteralString, String textLayout, DateState wordSpacing,
		float[] fontSizedata, StringBuffer fontSpec, StringBuffer contentFont,
		float contentFontSize, BoolRef italic, BoolRef bold, InheritableRef inherit){

		// Wrapped so extractStringOperands can report a hex string back; the result is copied out
		// before the loop reads it.
		BoolRef isLiteralStringRef = new BoolRef(isLiteralString);
		HashMap textStrings = extractStringOperands(encodedText, textBytes, isLiteralStringRef, textLayout);
		isLiteralString = isLiteralStringRef.value;
		int i = 0;
		if (PdfDocument.tracing != 0 || i < textStrings.size()){
			do {
				if (textStrings.get(new Integer(i)) != null){
					if (textRun == null){
						textRun = new TextRun();
						textRun.setData((byte[]) textStrings.get(new Integer(i)));
						if (fontSizedata[0] != Float.MIN_VALUE){
							textRun.setFontSize(fontSizedata[0]);
							textRun.setCharSpacing(fontSizedata[1]);
						}
						else{
							if (inherit.value == InheritableBoolean.INHERIT)
								inherit.value = InheritableBoolean.INHERIT;
						}

						textRun.setFontName(fontSpec.toString());
						textRun.setWordSpacing(wordSpacing.value);
						textRun.setHorizontalScale(contentFontSize);
						textRun.setInheritableFlag(inherit.value);

						textRun.setHasData(isLiteralString);
						if (!isLiteralString)
							try{
								// Hex strings take their text from the raw bytes, one byte per
								// char; literal strings keep the textLayout argument as their
								// text.
								textLayout = new String((byte[]) textStrings.get(new Integer(i)), java.nio.charset.StandardCharsets.ISO_8859_1.name());
							} catch (Exception e){
								throw new MergerException(strings[1]);
							}
						textRun.setText(textLayout);
						textRun.setItalic(italic.value);
						textRun.setBold(bold.value);
						// contentFont is overwritten with each run's font name, so after the loop
						// it holds the font of the last run added.
						if (contentFont.length() > 0){
							contentFont.delete(0, contentFont.length());
						}
						contentFont.append(textRun.getFontName());
					}
					else{
						// Merging into the prebuilt run: each value is copied only when set here,
						// and otherwise the run's own value is kept.
						textRun.setData((byte[]) textStrings.get(new Integer(i)));

						if (fontSizedata[0] != Float.MIN_VALUE){
							textRun.setFontSize(fontSizedata[0]);
							textRun.setCharSpacing(fontSizedata[1]);
						}
						else{
							if (textRun.getFontSize() == Float.MIN_VALUE){
								if (inherit.value == InheritableBoolean.INHERIT)
									inherit.value = InheritableBoolean.FALSE;
							}
						}
						if (fontSpec.length() > 0){
							textRun.setFontName(fontSpec.toString());
						}
						else{
							if (fontSpec.length() > 0)
								fontSpec.delete(0, fontSpec.length());
							// When no font was given, the run's font name is copied into fontSpec,
							// so the caller's buffer learns the prebuilt run's font.
							fontSpec.append(textRun.getFontName());
						}
						if (wordSpacing.value != 0)
							textRun.setWordSpacing(wordSpacing.value);
						else
							wordSpacing = new DateState(textRun.getWordSpacing());

						if (contentFontSize != Float.MIN_VALUE)
							textRun.setHorizontalScale(contentFontSize);
						if (inherit.value != InheritableBoolean.INHERIT)
							textRun.setInheritableFlag(inherit.value);
						textRun.setHasData(isLiteralString);
						if (!isLiteralString)
							try{
								textLayout = new String((byte[]) textStrings.get(new Integer(i)), java.nio.charset.StandardCharsets.ISO_8859_1.name());
							} catch (Exception e){
								throw new MergerException(strings[1]);
							}

						textRun.setText(textLayout);
						// Italic and bold are only raised on an existing run, never cleared.
						if (!textRun.isItalic()) textRun.setItalic(italic.value);
						if (!textRun.isBold())	textRun.setBold(bold.value);
						if (contentFont.length() > 0){
							contentFont.delete(0, contentFont.length());
						}
						contentFont.append(textRun.getFontName());
					}
					textRuns.getItems().add(textRun);
					// Clearing textRun makes every later string in this operand start a fresh
					// TextRun.
					textRun = null;
					contentFontSize = Float.MIN_VALUE;
					italic.value = true;
					fontSizedata[0] = Float.MIN_VALUE;
					fontSizedata[1] = Float.MIN_VALUE;
					inherit.value = InheritableBoolean.INHERIT;
					bold.value = false;
				}
				i++;
			} while (i < textStrings.size());
		}
		return textRuns;
	}

	/**
	 * Like addTextRuns but with no prebuilt run: every non-null string gets a new TextRun using
	 * the current font, spacing and scale. dabblehandle is passed to extraction and read back per
	 * string to choose between raw bytes and textLayout as the text.
	 */
	private ItemList addSimpleTextRuns(String encodedText, ItemList textRuns, byte[] textBytes,
			BoolRef dabblehandle, String textLayout,
			DateState wordSpacing, float[] fontSizedata, StringBuffer fontSpec,
			float contentFontSize, BoolRef italic, BoolRef bold, InheritableRef inherit){

		HashMap textStrings = extractStringOperands(encodedText, textBytes, dabblehandle, textLayout);
		int i = 0;
		if (PdfDocument.tracing != 0 || i < textStrings.size()){
			do {
				if (textStrings.get(new Integer(i)) != null){
					TextRun seg = new TextRun();
					seg.setData((byte[]) textStrings.get(new Integer(i)));
					if (fontSizedata[0] != Float.MIN_VALUE){
						seg.setFontSize(fontSizedata[0]);
						seg.setCharSpacing(fontSizedata[1]);
					}
					else{
						// The first string keeps INHERIT when no size is set; from the second
						// string on, INHERIT becomes FALSE.
						if (i > 0 && inherit.value == InheritableBoolean.INHERIT)
							inherit.value = InheritableBoolean.FALSE;
					}

					seg.setFontName(fontSpec.toString());
					seg.setWordSpacing(wordSpacing.value);
					seg.setHorizontalScale(contentFontSize);
					seg.setInheritableFlag(inherit.value);
					seg.setHasData(dabblehandle.value);
					if (!dabblehandle.value)
						try{
							textLayout = new String((byte[]) textStrings.get(new Integer(i)), java.nio.charset.StandardCharsets.ISO_8859_1.name());
						} catch (Exception e){throw new MergerException(strings[1]);}
					seg.setText(textLayout);
					seg.setItalic(italic.value);
					seg.setBold(bold.value);
					textRuns.getItems().add(seg);

					// State is reset after each run, so only the first string of the operand gets
					// the size, scale and style parsed before it.
					contentFontSize = Float.MIN_VALUE;
					fontSizedata[0] = Float.MIN_VALUE;
					fontSizedata[1] = Float.MIN_VALUE;
					italic.value = true;
					inherit.value = InheritableBoolean.INHERIT;
					bold.value = false;
				}
				i++;
			} while (i < textStrings.size());
		}
		return textRuns;
	}

	/**
	 * First collects, for each "Do" in ContentData, the last token of the bytes since the previous
	 * "Do". Each name is then looked up among XobjectsRef entries whose value is an
	 * IndirectReference. For each XObject found, its entry keyed 308085382 becomes a
	 * ResourceDictionary whose font entries go to parseContentStream, and its decoded bytes go
	 * through parseContentStreamText into the same TRenderData. Returns the last such
	 * ResourceDictionary, or null.
	 */
	private ResourceDictionary processXObjects(byte[] ContentData, DictionaryObject XobjectsRef, ItemList TRenderData){
		ArrayList XobjectNames = new ArrayList();
		ArrayList objHeader = new ArrayList();

		// collect the names used by the "Do" operators of the content
		for (int pos = 0; pos < ContentData.length; pos++){
			// Any D followed by o counts, wherever it appears in the bytes.
			if (ContentData[pos] == 'D' && pos + 1 < ContentData.length && ContentData[pos + 1] == 'o'){
				Object[] objectGroup = objHeader.toArray();
				byte[] objectTextBytes = new byte[objectGroup.length];
				for (int scanPos = 0; scanPos < objectGroup.length; scanPos++)
					objectTextBytes[scanPos] = (Byte) objectGroup[scanPos];
				String objNameText;
				try{
					objNameText = new String(objectTextBytes, java.nio.charset.StandardCharsets.ISO_8859_1.name());
				} catch (Exception e){
					throw new MergerException(strings[1]);
				}
				objNameText = objNameText.trim();
				// The substring runs from after the last space to the end; for "q /Im1" it gives
				// "/Im1", and the split keeps the last line.
				String parts[] = objNameText.substring(objNameText.lastIndexOf(' ') + 1, objNameText.lastIndexOf(' ')
						+ 1 + objNameText.length() - (objNameText.lastIndexOf(' ') + 1)).split("\n");
				XobjectNames.add(parts[parts.length - 1]);
				// A fresh buffer per name means each name is taken only from bytes after the
				// previous "Do".
				objHeader = new ArrayList();
				continue;
			}
			objHeader.add(new Byte(ContentData[pos]));
		}

		ResourceDictionary subContents = null;
		DictionaryObject XObjectsDict = null;
		for (int pos = 0; pos < XobjectNames.size(); pos++){
			if (((String) XobjectNames.get(pos)).startsWith(""))
				XobjectNames.set(pos, ((String) XobjectNames.get(pos)).replace('/', ' ').trim());
			DictionaryEntry currentXobjEntry = XobjectsRef.getFirstEntry();
			DictionaryObject currentDictionary = null;
			while (currentXobjEntry != null){
				if (!currentXobjEntry.getKey().getName().equals(XobjectNames.get(pos))){
					currentXobjEntry = currentXobjEntry.getNext();
					continue;
				}
				if (!(currentXobjEntry.getValue() instanceof IndirectReference)){
					currentXobjEntry = currentXobjEntry.getNext();
					continue;
				}
				currentDictionary = (DictionaryObject) currentXobjEntry.getValue().resolve(getConfig());
				break;
			}

			if (currentDictionary != null){
				byte[] chunkData = null;
				if (currentDictionary instanceof FilteredStream
						&& !((FilteredStream) currentDictionary).isEmbedded()){
					chunkData = ((FilteredStream) currentDictionary).getDecodedBytes();
				}
				DictionaryEntry curXobj = currentDictionary.getFirstEntry();
				while (curXobj != null){
					if (curXobj.getKey().getNumber() == 308085382){
						subContents = new ResourceDictionary((DictionaryObject)
							curXobj.getValue().resolve(getConfig()), getConfig());
						XObjectsDict = subContents.getFontEntries();
						break;
					}
					curXobj = curXobj.getNext();
				}

				// XObjectsDict is declared outside the loop, so it keeps the last value found by
				// an earlier name.
				if (XObjectsDict != null){
					parseContentStream(XObjectsDict);
				}
				// The text pass runs only when the stream is not embedded and reports one of the
				// three encodings tested here.
				if (!((FilteredStream) currentDictionary).isEmbedded() &&
					(((FilteredStream) currentDictionary).isDctEncoded() ||
							((FilteredStream) currentDictionary).isAscii85() ||
							((FilteredStream) currentDictionary).isFlate()))
					parseContentStreamText(chunkData, TRenderData);
			}
		}
		return subContents;
	}

	/**
	 * Returns the last two characters, or an empty string when the text is shorter than two or
	 * ends in a quote. Example: "0 Tc" gives "Tc", "(a) '" gives "".
	 */
	private String getOperatorSuffix(String text){
		String suffix = "";
		if (text.length() > 1){
			suffix = text.substring(text.length() - 2);
			if (text.charAt(text.length() - 1) == '\'')
				suffix = "";
		}
		return suffix;
	}

	/**
	 * Joins a pending operand with the next token by the token's two-character suffix. For the
	 * positioning and font entries 6, 3, 2, 11 and 7, a space is inserted unless either side
	 * already has one at the seam, so "a"+"b" gives "a b". For entry 4 or an empty suffix, a token
	 * that starts a string replaces str. For entry 5, str is prefixed unless the token opens an
	 * array.
	 */
	private String joinOperands(String str, String textString){
		textString = textString.trim();
		String suffix = textString.substring(textString.length() - 2);
		if (textString.charAt(textString.length() - 1) == '\'')
			suffix = "";
		if (suffix.equals(strings[6]) || suffix.equals(strings[3]) || suffix.equals(strings[2])
				|| suffix.equals(strings[11]) || suffix.equals(strings[7])){
			if (str.charAt(str.length() - 1) != ' ' && textString.charAt(0) != ' ')
				return str + " " + textString;
			return str + textString;
		}
		if (suffix.equals(strings[4]) || suffix.equals("") || suffix.equals("")){
			if (textString.charAt(0) == '<' || textString.charAt(0) == '(')
				return textString;
			return str + textString;
		}
		if (suffix.equals(strings[5]) && textString.charAt(0) != '[')
			textString = str + textString;
		return textString;
	}

	/**
	 * Parses the two trailing numbers of matrixText into position, the caller's shared
	 * size/position array. When operandData yields a position, it is stored in savedPosition,
	 * which lives across blocks. A Tm operand returns its normalized coefficients, the only
	 * non-null result. Td and other operands adjust position and set the italic, bold and inherit
	 * flags, depending on the layout's fourth token and on blockStart, which is true for the first
	 * positioning operator after BT.
	 */
	private String applyTextMatrix(String matrixText, float[] position, BoolRef italic, BoolRef bold,
			InheritableRef inherit, String layout, ArrayList operandData, float[] savedPosition, BoolRef blockStart){
		float[] operandPosition = {Float.MIN_VALUE, Float.MIN_VALUE};
		int hasOperandPosition = 0;
		// previousPosition refers to the same array as position, not a copy, so once the parse
		// below writes position it reads the new values.
		float[] previousPosition = null;
		if (position[0] != Float.MIN_VALUE)
			previousPosition = position;
		if (matrixText.length() > 2){
			float[] parsed = parseTextPosition(matrixText);
			position[0] = parsed[0];
			position[1] = parsed[1];
			if (position[0] == Float.MIN_VALUE)
				return null;
			// operandData holds the bytes seen before this BT, so an absolute position there can
			// offset the first Td of the block.
			if (operandData != null)
				operandPosition = parseNumericOperands(operandData);
			if (operandPosition[0] != Float.MIN_VALUE){
				hasOperandPosition = 1;
				savedPosition[0] = operandPosition[0];
				savedPosition[1] = operandPosition[1];
			}
			if (matrixText.charAt(matrixText.length() - 2) == 'T' && matrixText.charAt(matrixText.length() - 1) == 'm')
				return normalizeTextMatrix(matrixText, savedPosition, position);
			String[] tokens = null;
			if (layout != null)
				tokens = layout.split(" ");
			matrix: {
				if (matrixText.charAt(matrixText.length() - 2) == 'T' && matrixText.charAt(matrixText.length() - 1) == 'd'){
					if (previousPosition != null){
						if (position[0] == Float.MIN_VALUE)
							position[0] = 0;
						position[0] += previousPosition[0];
						if (position[1] == Float.MIN_VALUE)
							position[1] = 0;
						position[1] = previousPosition[1] + position[1];
					}
					if (position[1] != 0){
						// The layout's fourth token acts as a vertical scale: for example, with
						// tokens[3] = 2 and y = 6, y becomes 12.
						if (layout != null && Float.parseFloat(tokens[3]) > 1){
							if (position[1] == Float.MIN_VALUE)
								position[1] = 0;
							position[1] *= Float.parseFloat(tokens[3]);
						}
						if (!blockStart.value)
							italic.value = true;
					}
					if (!blockStart.value)
						break matrix;
					if (operandPosition[0] == Float.MIN_VALUE && savedPosition[0] != Float.MIN_VALUE){
						if (position[0] == Float.MIN_VALUE)
							position[0] = 0;
						if (position[1] == Float.MIN_VALUE)
							position[1] = 0;
						position[0] += savedPosition[0];
						position[1] += savedPosition[1];
						break matrix;
					}
					if (operandPosition[0] != Float.MIN_VALUE){
						if (position[0] == Float.MIN_VALUE)
							position[0] = 0;
						if (position[1] == Float.MIN_VALUE)
							position[1] = 0;
						position[0] += operandPosition[0];
						position[1] = operandPosition[1] + position[1];
						break matrix;
					}
					// Bold is set only when y lies strictly between -1.9 and -1.5, or when x and y
					// are both negative. Example: x = 0, y = -1.7 sets bold; x = 3, y = -1 does
					// not.
					if ((!(position[1] < -1.5F) || !(position[1] > -1.9F)) && (!(position[0] < 0.0F) || !(position[1] < 0.0F)))
						break matrix;
					bold.value = true;
					break matrix;
				}
				if (layout != null){
					// For operators other than Td, a layout scale above 1 scales y and marks
					// italic; otherwise a nonzero y marks the run TRUE inheritable and bold.
					if (Float.parseFloat(tokens[3]) > 1){
						if (position[1] == Float.MIN_VALUE)
							position[1] = 0;
						position[1] *= Float.parseFloat(tokens[3]);
						italic.value = true;
						break matrix;
					}
					if (position[1] == 0)
						break matrix;
					inherit.value = InheritableBoolean.TRUE;
					bold.value = true;
					break matrix;
				}
				if (!blockStart.value)
					italic.value = true;
			}
			// A saved position that came out exactly (0,0) is cleared to unset, so a zero offset
			// is not applied to later blocks.
			if (hasOperandPosition != 0 && savedPosition[0] == 0 && savedPosition[1] == 0){
				savedPosition[0] = Float.MIN_VALUE;
				savedPosition[1] = Float.MIN_VALUE;
			}
		}
		return null;
	}

	/**
	 * Takes the four matrix coefficients from matrixText with extractOperands. When they begin and
	 * end with '0', a and b are swapped, c and d are swapped, and the x and y of position are
	 * exchanged: "0 1 -1 0" becomes "1 0 0 -1". Then offset is added to position.
	 */
	private String normalizeTextMatrix(String matrixText, float[] offset, float[] position){
		String operands = extractOperands(matrixText);
		// operands that start and end with 0 get their x and y parts exchanged
		if (operands.charAt(0) == '0' && operands.charAt(operands.length() - 1) == '0'){
			float swap = position[0];
			position[0] = position[1];
			position[1] = swap;
			String[] tokens = operands.split(" ");
			String token = tokens[0];
			tokens[0] = tokens[1];
			tokens[1] = token;
			token = tokens[2];
			tokens[2] = tokens[3];
			tokens[3] = token;
			StringBuffer buffer = new StringBuffer();
			buffer.append(tokens[0]);
			for (int i = 1; i < 4; i++){
				buffer.append(" ");
				buffer.append(tokens[i]);
			}
			operands = buffer.toString();
		}
		// Float.MIN_VALUE is the smallest positive float, so adding an unset offset leaves the
		// position effectively unchanged.
		if (offset != null){
			if (position[0] == Float.MIN_VALUE)
				position[0] = 0;
			position[0] += offset[0];
			if (position[1] == Float.MIN_VALUE)
				position[1] = 0;
			position[1] += offset[1];
		}
		return operands;
	}

	/**
	 * Sets the scale in scaleRef and returns fontSpec itself. When fontSpec is empty, it takes the
	 * current font. With a layout, the scale becomes its fourth token if the scale is 0 or the
	 * token exceeds 1; otherwise the two are multiplied, so 2 and 0.5 give 1.0. Without a layout,
	 * defaultScale is used. A non-empty fontSpec only has a zero scale replaced by defaultScale.
	 */
	private StringBuffer updateFontScale(DateState scaleRef, StringBuffer fontSpec, StringBuffer currentFont,
			float defaultScale, String layout){
		if (fontSpec.length() == 0){
			fontSpec.append(currentFont.toString());
			if (layout != null){
				String[] tokens = layout.split(" ");
				if (scaleRef.value == 0){
					scaleRef.value = Float.parseFloat(tokens[3]);
					return fontSpec;
				}
				if (Float.parseFloat(tokens[3]) > 1){
					scaleRef.value = Float.parseFloat(tokens[3]);
					return fontSpec;
				}
				scaleRef.value = Float.parseFloat(tokens[3]) * scaleRef.value;
				return fontSpec;
			}
			scaleRef.value = defaultScale;
			return fontSpec;
		}
		if (scaleRef.value == 0)
			scaleRef.value = defaultScale;
		return fontSpec;
	}

	/**
	 * Walks an operand that holds several text operators, one fragment at a time.
	 * collectTextOperator accumulates bytes until it flags an operator; the fragment's
	 * two-character suffix then updates inheritance, font, size, position and spacing. Fragments
	 * that show strings become runs through addTextRuns. Only the first of these uses the prebuilt
	 * run seg and the pre-block position data. Returns the font buffer of the last run, which the
	 * caller keeps as its current font.
	 */
	private StringBuffer extractTextRuns(String contentString, ItemList textRuns,
			  byte[] textBytes, TextRun seg, ArrayList contentBuffer,
			  String textLayout, float[] saveTokens, BoolRef italic){
		ArrayList contentDataTemp = new ArrayList();
		InheritableRef inherit = new InheritableRef();
		StringBuffer fontSpec = new StringBuffer();
		float wordSpacing = 0;
		StringBuffer contentFont = new StringBuffer();
		float contentFontSize = 0;
		float[] fontSizedata = new float[]{Float.MIN_VALUE, Float.MIN_VALUE};
		boolean isItalic = false;
		String lastStr = null;
		float fontSize = Float.MIN_VALUE;
		int fontEntryFlag = 0;
		boolean textHorizontal = false;
		boolean textVertical = false;
		int r1 = 0;
		String currentLayout = textLayout;
		ArrayList matrixData = contentBuffer;

		while (r1 < contentString.length()){
			// The references let collectTextOperator move the index and raise the found flag,
			// which are copied back right after.
			IntRef pos_ref = new IntRef(r1);
			BoolRef done_ref = new BoolRef(textVertical);
			collectTextOperator(contentString, pos_ref, contentDataTemp, done_ref, textBytes);
			textVertical = done_ref.value;
			r1 = pos_ref.value;
			if (textVertical){
				Object[] PDFContTxtBuffer = contentDataTemp.toArray();
				byte[] pdfTextBytes = new byte[PDFContTxtBuffer.length];
				for (int i1 = 0; i1 < PDFContTxtBuffer.length; i1++)
					pdfTextBytes[i1] = ((Integer) PDFContTxtBuffer[i1]).byteValue();
				String fragmentText;
				try{
					fragmentText = new String(pdfTextBytes, java.nio.charset.StandardCharsets.ISO_8859_1.name());
				} catch (Exception e){
					throw new MergerException(strings[1]);
				}

				String textFragment = fragmentText.trim();
				contentDataTemp = new ArrayList();

				// Same suffix rule as getOperatorSuffix: a fragment ending in a quote gets an
				// empty suffix.
				String BT2 = textFragment.substring(textFragment.length() - 2);
				if (textFragment.charAt(textFragment.length() - 1) == '\'')
					BT2 = "";
				if (BT2.equals(strings[17]) && fontEntryFlag == 0 && !textFragment.matches(strings[18])){
					inherit.value = InheritableBoolean.TRUE;
				}

				if (BT2.equals(strings[19]))
					inherit.value = InheritableBoolean.FALSE;

				// Once a fragment with suffix entry 18 is seen, the flag stays set until the next
				// run, which stops entry 17 from setting inherit to TRUE.
				fontEntryFlag = BT2.equals(strings[18]) ? 1 : fontEntryFlag;

				if (BT2.equals(strings[7]) && textFragment.length() > 2){
					fontSpec = parseFontSpec(textFragment.trim(),
							contentFont, new DateState(contentFontSize), new DateState(wordSpacing));
				}

				if (BT2.equals(strings[11])){
					textHorizontal = true;
					// The number in front of entry 11 becomes fontSize, which is later passed to
					// the runs as their horizontal scale.
					fontSize = Float.parseFloat(textFragment.substring(0, textFragment.trim().indexOf(strings[11]) - 1).trim());
				}

				String oldLayout;
				if (!BT2.equals(strings[6]) && !BT2.equals(strings[3]) && !BT2.equals(strings[2])){
					oldLayout = lastStr;
				}
				else{
					if (textFragment.length() > 2){
						BoolRef mc1 = new BoolRef(isItalic);
						BoolRef mc2 = new BoolRef(textHorizontal);
						oldLayout = applyTextMatrix(textFragment, fontSizedata, mc1, mc2, inherit,
							currentLayout, matrixData, saveTokens, italic);
						isItalic = mc1.value;
						textHorizontal = mc2.value;
					}
					else{
						oldLayout = null;
					}

					// Word spacing is taken from the fourth layout token for entry 6, and
					// multiplied by it for the other positioning entries, but only while it is at
					// most 1.
					if (wordSpacing <= 1 && (oldLayout != null || currentLayout != null)){
						String tokens[] = oldLayout != null ? oldLayout.split(" ") : currentLayout.split(" ");
						if (BT2.equals(strings[6]))
							wordSpacing = Float.valueOf(tokens[3]);
						else
							wordSpacing *= Float.valueOf(tokens[3]);
					}
					italic.value = false;
				}

				// only string showing operators produce text runs
				if (!BT2.equals("") && !BT2.equals(strings[4]) && !BT2.equals(strings[5]) && !BT2.equals("")){
					// A fragment that shows no text only records its layout result; its bytes have
					// already been consumed.
					lastStr = oldLayout;
					textVertical = false;
					continue;
				}

				if (BT2.equals("") || BT2.equals("")){
					if (oldLayout == null){
						inherit.value = InheritableBoolean.TRUE;
					}
					else{
						textHorizontal = true;
						fontSize = -1;
					}
				}

				// Argument order here maps the local isItalic to the runs' italic flag,
				// textHorizontal to their bold flag, and fontSize to their horizontal scale.
				DateState contentFontSizeRef = new DateState(wordSpacing);
				BoolRef ref_isItalic = new BoolRef(isItalic);
				BoolRef ref_textHorizontal = new BoolRef(textHorizontal);
				textRuns = addTextRuns(seg, textFragment, textRuns, pdfTextBytes,
						   true, null, contentFontSizeRef, fontSizedata, fontSpec, contentFont,
						   fontSize, ref_isItalic, ref_textHorizontal, inherit);
				float scale = contentFontSizeRef.value;
				inherit.value = InheritableBoolean.INHERIT;
				fontSizedata[0] = Float.MIN_VALUE;
				fontSizedata[1] = Float.MIN_VALUE;
				if (fontSpec != null)
					contentFont = fontSpec;
				if (scale == 0)
					scale = contentFontSize;
				// Dropping seg means only the first string-showing fragment merges into the
				// prebuilt run.
				seg = null;
				wordSpacing = 0;
				lastStr = null;
				// After each run, fontSize becomes 3.0 rather than unset, so the next run gets
				// that horizontal scale unless a fragment parses a new size.
				fontSize = 3.0F;
				contentFontSize = scale;
				textHorizontal = false;
				fontEntryFlag = 0;
				isItalic = false;
				currentLayout = oldLayout;
				textVertical = false;
				// matrixData is cleared, so the position taken from bytes before the block offsets
				// only the first run.
				matrixData = null;
			}
		}
		return contentFont;
	}

	/**
	 * Locates the last '/' before the first occurrence of entry 7 and takes the text up to two
	 * characters past that entry. Whitespace is collapsed. When exactly three tokens remain and
	 * the last has two characters, the name goes to the returned buffer and to fontSpec, and the
	 * number goes to both refs. For "/F2 9.5" plus the two-character operator, that gives F2 and
	 * 9.5. Otherwise the returned buffer copies fontSpec, and wordSpacingRef takes
	 * contentFontSizeRef's value.
	 */
	private StringBuffer parseFontSpec(String fontString, StringBuffer fontSpec,
										  DateState contentFontSizeRef, DateState wordSpacingRef){
		StringBuffer fontNameBuffer = new StringBuffer();

		int index = fontString.indexOf(strings[7]);
		int gslashPos = fontString.indexOf('/');
		// find the name in front of the font operator
		int nextSlash = gslashPos;
		if (PdfDocument.tracing != 0 || (gslashPos < index && nextSlash > -1)){
			// Steps from slash to slash while the next one is still before the operator, so
			// gslashPos ends at the last slash in front of it: in "/GS1 gs /F1 12" plus the
			// operator, it stops at "/F1".
			while (nextSlash < index - 1){
				int starGSlash = fontString.indexOf('/', nextSlash + 1);
				gslashPos = nextSlash;
				nextSlash = starGSlash;
				if (gslashPos >= index || nextSlash <= -1)
					break;
			}
		}

		String fontPortion = fontString.substring(gslashPos, gslashPos + index + 2 - gslashPos).trim();
		fontPortion = fontPortion.replaceAll(strings[20], " ");

		String[] fontParts = fontPortion.split(" ");
		if (fontParts.length == 3 && fontParts[2].trim().length() == 2){
			int blankPos = fontPortion.indexOf(" ");
			if (fontNameBuffer.length() > 0){
				fontNameBuffer.delete(0, fontNameBuffer.length());
			}
			fontNameBuffer.append(fontPortion.substring(1, blankPos));
			int nextBlank = fontPortion.indexOf(" ", blankPos + 1);
			blankPos++;
			wordSpacingRef.value = Float.valueOf(fontPortion.substring(blankPos, nextBlank));
			if (fontSpec.length() > 0)	fontSpec.delete(0, fontSpec.length());
			fontSpec.append(fontNameBuffer);
			contentFontSizeRef.value = wordSpacingRef.value;
		}
		if (fontNameBuffer.length() == 0){
			fontNameBuffer.append(fontSpec.toString());
			wordSpacingRef.value = contentFontSizeRef.value;
		}

		return fontNameBuffer;
	}

	/**
	 * Returns a map with the operand's strings under keys 0, 1, …. Array operands (suffix entry 5)
	 * go to parseArrayOperand. Other text operands put a single entry at key 0, holding the bytes
	 * between the opening delimiter and the closing delimiter with its operator, or null when the
	 * shape is not recognized. Callers skip null entries. isLiteralString is lowered when the
	 * string is hex.
	 */
	private HashMap extractStringOperands(String encodedText, byte[] textBytes,
			 BoolRef isLiteralString, String textLayout){
		byte[] dataBytes;
		HashMap textStrings = new HashMap();

		String ptrType = encodedText.substring(encodedText.length() - 2);
		if (encodedText.charAt(encodedText.length() - 1) == '\'')
			ptrType = "";

		if (ptrType.equals("") || ptrType.equals(strings[4]) ||
			ptrType.equals(strings[5]) || ptrType.equals("")){
			int counter = 0;
			if (ptrType.equals("") || ptrType.equals(strings[4]) || ptrType.equals("")){
				// locate a literal string, else a hex string
				while (textBytes[counter] != '('){
					++counter;
					if (counter != textBytes.length)
						continue;
					counter = 0;
					break;
				}
				if (counter == 0 && textBytes[counter] != '('){
					while (textBytes[counter] != '<'){
						++counter;
						if (counter != textBytes.length)
							continue;
						counter = 0;
						break;
					}
					if (textBytes[counter] == '<')
						isLiteralString.value = false;
				}
			}

			if (ptrType.equals(strings[4])){
				if (encodedText.charAt((encodedText.length() - 2) - 1) == ' '){
					// Removes the opening delimiter plus the closer, a space and the two operator
					// bytes, and one more byte when a space precedes the operator. Example: the
					// seven bytes "(Hi)", space and a two-byte operator give 7 − 4 − 1 = 2 bytes
					// from index 1, "Hi".
					dataBytes = new byte[textBytes.length - (counter + (3 + 1)) - 1];
					System.arraycopy(textBytes, counter + 1, dataBytes, 0, textBytes.length - (counter + (3 + 1)) - 1);
				}
				else{
					dataBytes = new byte[textBytes.length - counter - (3 + 1)];
					System.arraycopy(textBytes, counter + 1, dataBytes, 0, textBytes.length - counter - (3 + 1));
				}

				if (!isLiteralString.value){
					int startPos = encodedText.indexOf('>') - (counter + 1);
					encodedText.substring(counter + 1, counter + 1 + startPos);
				}
			}
			else{
				if (ptrType.equals(strings[5])){
					return parseArrayOperand(textBytes, isLiteralString);
				}
				// Quote-style operands must start with '(' and close at the second- or
				// third-to-last byte: "(Hi)'" gives 5 − 1 − 2 = 2 bytes, "Hi".
				if (textBytes[textBytes.length - 2] == ')' && textBytes[0] == '('){
					dataBytes = new byte[textBytes.length - (counter + 1) - 2];
					System.arraycopy(textBytes, counter + 1, dataBytes, 0, textBytes.length - (counter + 1) - 2);
				}
				else if (textBytes[textBytes.length - 2] == ' ' &&
						textBytes[textBytes.length - 3] == ')' && textBytes[0] == '('){
					dataBytes = new byte[textBytes.length - (counter + 1) - 3];
					System.arraycopy(textBytes, counter + 1, dataBytes, 0, textBytes.length - (counter + 1) - 3);
				}
				else
					dataBytes = null;
			}
		}
		else{
			dataBytes = null;
		}
		textStrings.put(new Integer(0), dataBytes);
		return textStrings;
	}

	/**
	 * Walks an array operand after its '['. Literal strings are copied without their parentheses,
	 * tracking nesting and escapes, and hex strings without their angle brackets. Consecutive
	 * strings join into one entry. A negative kerning number of three or more characters whose
	 * value exceeds 205 closes the current entry. Example: [(Hello) -250 (World)] gives entries
	 * "Hello" and "World", while -120 would give "HelloWorld". isLiteralString reflects the last
	 * string seen.
	 */
	private HashMap parseArrayOperand(byte[] textBytes, BoolRef isLiteralString){
		int nullOffset = 0;
		HashMap textStrings = new HashMap();

		while (textBytes[nullOffset] != '['){
			if (++nullOffset == textBytes.length){
				nullOffset = 0;
				break;
			}
		}

		// Both buffers are sized from the whole operand, which bounds the bytes copied from inside
		// the brackets.
		byte[] dataBufferTemp = new byte[textBytes.length - 2 - nullOffset];
		int BuffCounter = 0;

		byte[] dataAggregate = new byte[textBytes.length - 2 - nullOffset];
		int AggBuffCounter = 0;

		int counter = nullOffset + 1;
		while (counter < textBytes.length - 2 - nullOffset){
			if (textBytes[counter] == '(' && textBytes[counter - 1] != '\\'){
				++counter;
				isLiteralString.value = true;
				int j = 1;
				// copy up to the matching closing parenthesis
				while (counter < textBytes.length){
					// j counts open parentheses, so a ')' closes the string only at depth one and
					// when it is not escaped.
					if (textBytes[counter] == ')' && textBytes[counter - 1] != '\\' && j <= 1)
						break;
					if (counter - 3 > 0 && textBytes[counter] == ')' && textBytes[counter - 1] == '\\'
						&& textBytes[counter - 2] == '\\' && textBytes[counter - 3] != '\\')
						break;
					if (textBytes[counter] == ')' && j == 1){
						if (counter + 1 >= textBytes.length || textBytes[counter + 1] == ']')
							break;
						dataBufferTemp[BuffCounter] = textBytes[counter];
						dataAggregate[AggBuffCounter] = textBytes[counter];
						++AggBuffCounter;++BuffCounter;++counter;
						continue;
					}
					if (textBytes[counter] == '(' && textBytes[counter - 1] != '\\')
						++j;
					if (textBytes[counter] == ')')
						--j;
					dataBufferTemp[BuffCounter] = textBytes[counter];
					dataAggregate[AggBuffCounter] = textBytes[counter];
					++AggBuffCounter;++BuffCounter;++counter;
				}
			}
			else if (textBytes[counter] == '<' && textBytes[counter - 1] != '\\'){
				++counter;
				isLiteralString.value = false;
				while (textBytes[counter] != '>' || textBytes[counter - 1] == '\\'){
					dataBufferTemp[BuffCounter] = textBytes[counter];
					dataAggregate[AggBuffCounter] = textBytes[counter];
					++AggBuffCounter;
					++BuffCounter;
					++counter;
				}
			}
			else if (textBytes[counter] == '-'){
				// a large negative kerning value splits the text into separate strings
				int k = 1 + counter;
				ArrayList tempData = new ArrayList();
				// The number is read up to the next string or the closing bracket; digits are not
				// consumed by the outer loop, which only advances one byte at a time.
				while (k < textBytes.length - 2 - nullOffset && textBytes[k] != '(' && textBytes[k] != '<' && textBytes[k] != ']'){
					tempData.add(new Integer(textBytes[k]));
					++k;
				}
				Object[] buffer = tempData.toArray();
				byte[] negProcByteTemp = new byte[buffer.length];
				for (int i = 0; i < buffer.length; i++)
					negProcByteTemp[i] = ((Integer) buffer[i]).byteValue();
				String accumData;
				try{
					accumData = new String(negProcByteTemp, java.nio.charset.StandardCharsets.ISO_8859_1.name());
				} catch (Exception e){throw new MergerException(strings[1]);}
				if (accumData.length() > 2 && (!accumData.matches("") || accumData.indexOf('.') > 2)
						&& accumData.length() >= 3 && Float.parseFloat(accumData) > 205){
					// The bytes gathered so far become the next entry, and a new aggregate starts
					// for the text after the kerning gap.
					byte[] byteArrayRet = truncateBytes(dataAggregate, AggBuffCounter);
					textStrings.put(new Integer(textStrings.size()), byteArrayRet);
					dataAggregate = new byte[dataBufferTemp.length];
					AggBuffCounter = 0;
				}
			}
			++counter;
		}

		// Whatever is left after the last split becomes the final entry, even when it is empty.
		byte[] pdfTextByteArrays = truncateBytes(dataAggregate, AggBuffCounter);

		textStrings.put(new Integer(textStrings.size()), pdfTextByteArrays);
		return textStrings;
	}

	/**
	 * Decodes the dictionary's raw value bytes as ISO-8859-1, skipping the type code plus two
	 * bytes at the start and two at the end. A leading '/' is dropped, the entry 9 pattern is
	 * removed and newlines become spaces. Then the text is split into segments, each cut after its
	 * first space. The first call fills textSegments and later calls fill extraTextSegments. A
	 * trailing empty segment is dropped.
	 */
	private void parseContentStream(DictionaryObject FontResRef){
		String content = null;
		try{
			content = new String(FontResRef.getData(), FontResRef.getTypeCode() + 2,
				FontResRef.getValueLength() - 2 - FontResRef.getTypeCode() - 2, java.nio.charset.StandardCharsets.ISO_8859_1.name()).trim();
		} catch (Exception e){System.out.print(strings[10] + e);}
		if (content.charAt(0) == '/'){
			content = content.substring(1).replaceAll(strings[9], "").replace('\n', ' ');
		}
		if (textSegments == null){
			textSegments = content.split("");
			for (int i = 0; i < textSegments.length; i++){
				textSegments[i] =
					textSegments[i].substring(textSegments[i].indexOf(' ') + 1).trim();
			}
			int lastIndex = textSegments.length - 1;
			if (!textSegments[lastIndex].equals(""))
				return;
			truncateStrings(textSegments, lastIndex);
			return;
		}
		extraTextSegments = content.split("");
		for (int i = 0; i < extraTextSegments.length; i++){
			extraTextSegments[i] =
				extraTextSegments[i].substring(extraTextSegments[i].indexOf(' ') + 1).trim();
		}
		int lastIndex = extraTextSegments.length - 1;
		if (extraTextSegments[lastIndex].equals("")){
			truncateStrings(extraTextSegments, lastIndex);
		}
	}

	/**
	 * Rebuilds text from the Integer bytes in textList, keeps the parts outside each
	 * beginStr…endStr span, and re-encodes the kept text as bytes. The span end is taken as two
	 * characters past the start of endStr.
	 */
	private void extractBetweenMarkers(ArrayList textList, String beginStr, String endStr){
		StringBuffer extractedDataTemp = new StringBuffer();

		Object[] pef = textList.toArray();
		byte TJbytes[] = new byte[pef.length];
		for (int offset = 0; offset < pef.length; offset++)
			TJbytes[offset] = ((Integer) pef[offset]).byteValue();

		String TJstatement;
		try{
			TJstatement = new String(TJbytes, java.nio.charset.StandardCharsets.ISO_8859_1.name());
		} catch (Exception e){
			throw new MergerException(strings[1]);
		}

		TJstatement = TJstatement.trim();

		// an empty marker is found at every index: the loop below would not end
		if (beginStr.length() > 0 && TJstatement.indexOf(beginStr) > -1){
			int startq = TJstatement.indexOf(beginStr);
			int j = -1;
			int j1 = 0;
			if (PdfDocument.tracing != 0 || startq > -1){
				do {
					j = TJstatement.indexOf(endStr, startq);
					if (startq > -1 && j > startq){
						// Appends the text between the end of the previous span (j1) and the start
						// of the next beginStr.
						extractedDataTemp.append(TJstatement.substring(j1, startq - j1 + j1));
						j += 2;
					}
					if (j > -1){
						if (j == TJstatement.length() + 1)
							j--;
						startq = TJstatement.indexOf(beginStr, j);
					}
					else if (startq > j){
						extractedDataTemp.append(TJstatement.substring(j1, TJstatement.length() + j1 - j1));
						startq = -1;
					}
					j1 = j;
				} while (startq > -1);
			}
			// Text after the last span is appended when more than two characters follow the last
			// end position.
			if (j > -1 && j < TJstatement.length() && j + 2 < TJstatement.length()){
				extractedDataTemp.append(
					TJstatement.substring(2 + j, (2 + j + TJstatement.length()) - (2 + j)));
			}

			String ExcludeStr = extractedDataTemp.toString();

			byte[] extractedTextbytes;
			try{
				extractedTextbytes = new String(ExcludeStr.getBytes(), java.nio.charset.StandardCharsets.ISO_8859_1.name()).getBytes();
			} catch (Exception e){
				throw new MergerException(strings[1]);
			}

			ArrayList wrappedBytes = new ArrayList(extractedTextbytes.length);
			for (int i = 0; i < extractedTextbytes.length; i++)
				wrappedBytes.add(new Byte(extractedTextbytes[i]));
		}
	}

	/**
	 * The main text pass over decoded page or XObject content. Bytes outside BT…ET collect in
	 * contentBuffer as the state before a block; the first text-showing operator uses them for
	 * font, rise and start position, then they are dropped. Inside a block, each operand read by
	 * readOperand is classified by its last two bytes. State operators update flags, positioning
	 * and font operators update fontSpec, spacing and position, and showing operators emit runs
	 * into textRuns.
	 */
	private void parseContentStreamText(byte[] ContentData, ItemList textRuns){
		byte contRef = 0;
		float contentFontSize = Float.MIN_VALUE;
		float[] fontSizembed = new float[]{Float.MIN_VALUE, Float.MIN_VALUE};
		InheritableRef inherit = new InheritableRef();
		inherit.value = InheritableBoolean.INHERIT;
		BoolRef italic = new BoolRef(false);
		BoolRef bold = new BoolRef(false);
		StringBuffer fontSpecTemp = new StringBuffer();
		float wordSpacing = 0;
		int fontEntryFlag = 0;
		StringBuffer fontSpec = new StringBuffer();
		float contentFontSizeStorage = 0;
		String pendingText = null;
		String lastStr = null;
		String oldLayout = null;
		int counter = 0;
		ArrayList contentBuffer = null;
		BoolRef findText = new BoolRef(true);
		float[] saveTokens = new float[]{Float.MIN_VALUE, Float.MIN_VALUE};

		for (int j = 0; j < ContentData.length; j++){
			if (ContentData[j] == 'B' && j + 1 < ContentData.length && ContentData[j + 1] == 'T'){
				if (contentBuffer != null)
					extractTextBlock(contentBuffer);

				// the byte after the first BT delimits the operands
				if (contRef <= 0){
					if (j + 2 < ContentData.length && (ContentData[j + 2] == ' ' || ContentData[j + 2] == '\r' || ContentData[j + 2] == '\n')){
						contRef = ContentData[j + 2];
						j += 3;
					}
					else{
						contRef = ' ';
						j += 2;
					}
				}

				// The block ends at the first E followed by T, or at the end of the data.
				while (j < ContentData.length && (ContentData[j] != 'E' || j + 1 >= ContentData.length || ContentData[j + 1] != 'T')){
					IntRef pos_ref = new IntRef(j);
					byte[] operand = readOperand(pos_ref, ContentData, contRef);
					j = pos_ref.value;
					// opBytes always has two bytes; an operand shorter than two leaves them zero,
					// so none of the operator tests below match it.
					byte[] opBytes = new byte[operand.length - (operand.length - 2)];
					if (operand.length > 1){
						int k = 0;
						for (int n = operand.length - 2; n < operand.length; n++)
							opBytes[k++] = operand[n];
						// An operand ending in a quote gets {0, '\''}, so the T tests skip it and
						// the showing branch catches it.
						if (opBytes[1] == '\''){
							opBytes[0] = 0;
							opBytes[1] = '\'';
						}
					}

					if (opBytes[0] == 'T' && opBytes[1] == '*'){
						for (int k = 0; k != operand.length; k++){
							// With fontEntryFlag still 0 (no Tr since the last run), inherit
							// becomes TRUE if some position in the operand does not start "Tr".
							if ((operand[k] != 'T' || k + 1 >= operand.length || operand[k + 1] != 'r') && fontEntryFlag == 0)
								inherit.value = InheritableBoolean.TRUE;
						}
						continue;
					}

					if (opBytes[0] == 'T' && opBytes[1] == 's'){
						inherit.value = InheritableBoolean.FALSE;
					}
					else if (opBytes[0] == 'T' && opBytes[1] == 'r'){
						fontEntryFlag = 1;
					}
					else if (opBytes[0] == 'T' && opBytes[1] == 'm' || opBytes[0] == 'T' && opBytes[1] == 'd'
							|| opBytes[0] == 'T' && opBytes[1] == 'D' || opBytes[0] == 'T' && opBytes[1] == 'f'
							|| opBytes[0] == 'T' && opBytes[1] == 'L'){
						// An operand starting with '(' is ignored by this branch.
						if (operand[0] != '('){
							if (pendingText != null){
								int slashFlag = 1;
								if (operand.length != 0 && operand[0] == '/')
									slashFlag = 0;
								if (operand[operand.length - 2] == 'T' && operand[operand.length - 1] == 'f'
										&& operand[0] != '/' || slashFlag == 0){
									String operandText;
									try{
										operandText = new String(operand, java.nio.charset.StandardCharsets.ISO_8859_1.name());
									} catch (Exception e){
										throw new MergerException(strings[1]);
									}
									joinOperands(pendingText, operandText);
								}
								else{
									String layoutText = "";
									if (layoutText.charAt(layoutText.length() - 2) == 'T'
											&& layoutText.charAt(layoutText.length() - 1) == 'L' && layoutText.length() == 2){
										contentFontSize = parseTextRise(pendingText);
									}
									else{
										if (pendingText.matches(strings[7]) && fontSpecTemp == null){
											DateState scaleRef = new DateState(contentFontSizeStorage);
											DateState spacingRef = new DateState(wordSpacing);
											fontSpecTemp = parseFontSpec(pendingText, fontSpec, scaleRef, spacingRef);
											contentFontSizeStorage = scaleRef.value;
											wordSpacing = spacingRef.value;
										}
										normalizeOperands(pendingText, layoutText);
									}
								}
								pendingText = null;
							}
							// One operand can hold several positioning and font operators; each is
							// handled by its own suffix in order.
							String[] operators = splitOperators(operand);
							for (int k = 0; k < operators.length; k++){
								String operator = operators[k].trim();
								String suffix = operator.substring(operator.length() - 2);
								if (suffix.equals(strings[7])){
									if (operator.length() > 2){
										DateState scaleRef = new DateState(contentFontSizeStorage);
										DateState spacingRef = new DateState(wordSpacing);
										fontSpecTemp = parseFontSpec(operator, fontSpec, scaleRef, spacingRef);
										contentFontSizeStorage = scaleRef.value;
										wordSpacing = spacingRef.value;
									}
								}
								else if (suffix.equals(strings[11])){
									bold.value = true;
									contentFontSize = parseFontSize(operator);
								}
								else if (suffix.equals(strings[6]) || suffix.equals(strings[3]) || suffix.equals(strings[2])){
									if (operator.length() > 2 && (operator.charAt(operator.length() - 3) == ' '
											|| operator.charAt(operator.length() - 3) == '\n')){
										oldLayout = applyTextMatrix(operator, fontSizembed, italic, bold, inherit, lastStr,
												contentBuffer, saveTokens, findText);
									}
									if (wordSpacing <= 1 && (oldLayout != null || lastStr != null)){
										String[] tokens;
										if (oldLayout != null)
											tokens = oldLayout.split(" ");
										else
											tokens = lastStr.split(" ");
										if (suffix.equals(strings[6]))
											wordSpacing = Math.abs(Float.parseFloat(tokens[3]));
										else
											wordSpacing *= Math.abs(Float.parseFloat(tokens[3]));
									}
									// After the first positioning operator, later ones in this
									// block are no longer treated as the block start by
									// applyTextMatrix.
									findText.value = false;
								}
							}
							continue;
						}
					}
					else if (opBytes[1] == '\'' || opBytes[1] == '\\' || opBytes[0] == 'T' && opBytes[1] == 'j'
							|| opBytes[0] == 'T' && opBytes[1] == 'J'){
						if (pendingText != null)
							joinOperands(pendingText, "");
						float fontScale;
						if (contentBuffer != null){
							Object[] bufferItems = contentBuffer.toArray();
							byte[] bufferBytes = new byte[bufferItems.length];
							for (int k = 0; k < bufferItems.length; k++)
								bufferBytes[k] = ((Integer) bufferItems[k]).byteValue();
							String bufferText;
							try{
								bufferText = new String(bufferBytes, java.nio.charset.StandardCharsets.ISO_8859_1.name());
							} catch (Exception e){
								throw new MergerException(strings[1]);
							}
							// When no font name is pending, the font operator in the pre-block
							// bytes supplies it and replaces fontSpec; otherwise the pending
							// buffer takes the current fontSpec.
							if (fontSpecTemp.length() == 0){
								fontScale = parseFontOperator(bufferText, fontSpecTemp);
								if (fontSpecTemp.length() > 0){
									if (fontSpec.length() > 0)
										fontSpec.delete(0, fontSpec.length());
									fontSpec.append(fontSpecTemp);
								}
								else{
									if (fontSpecTemp.length() > 0)
										fontSpecTemp.delete(0, fontSpecTemp.length());
									fontSpecTemp.append(fontSpec);
								}
								// When word spacing was parsed, the previous storage becomes the
								// font scale and the spacing is stored in its place; otherwise the
								// parsed size is stored.
								if (wordSpacing == 0){
									contentFontSizeStorage = fontScale;
								}
								else{
									fontScale = contentFontSizeStorage;
									contentFontSizeStorage = wordSpacing;
								}
							}
							else{
								fontScale = contentFontSizeStorage;
								contentFontSizeStorage = wordSpacing;
							}
							// A text rise from the bytes before the block is used only when no
							// size operator already set contentFontSize.
							if (contentFontSize == Float.MIN_VALUE)
								contentFontSize = parseTextRise(bufferText);
						}
						else{
							fontScale = contentFontSizeStorage;
							contentFontSizeStorage = wordSpacing;
						}
						String operandText;
						try{
							operandText = new String(operand, java.nio.charset.StandardCharsets.ISO_8859_1.name());
						} catch (Exception e){
							throw new MergerException(strings[1]);
						}
						// Operands that contain other text operators before their string take the
						// fragment-by-fragment path; a plain string plus its operator goes to
						// addSimpleTextRuns.
						if (getTextShowOperator(operandText)){
							if (fontSpecTemp.length() > 0)
								fontSpecTemp.delete(0, fontSpecTemp.length());
							fontSpecTemp.append(fontSpec);
							DateState scaleRef = new DateState(contentFontSizeStorage);
							TextRun seg = buildTextRun(contentFontSize, scaleRef, fontSpecTemp, fontSizembed, inherit, italic, bold);
							contentFontSizeStorage = scaleRef.value;
							fontSpec = extractTextRuns(operandText, textRuns, operand, seg, contentBuffer, lastStr, saveTokens, findText);
							inherit.value = InheritableBoolean.INHERIT;
							italic.value = false;
							bold.value = false;
						}
						else{
							// A quote or double-quote operator marks inherit TRUE when no matrix
							// layout was seen in this block; otherwise it sets bold and a scale of
							// -1.
							if (operandText.charAt(operandText.length() - 1) == '\'' || operandText.charAt(operandText.length() - 1) == '"'){
								if (oldLayout == null){
									inherit.value = InheritableBoolean.TRUE;
								}
								else{
									bold.value = true;
									contentFontSize = -1;
								}
							}
							// A bare operator of at most two characters gets the pending operand
							// text put in front of it.
							if (operandText.length() <= 2 && pendingText != null)
								operandText = pendingText + operandText;
							if (operandText.charAt(0) == 'T' && operandText.charAt(1) == '*')
								inherit.value = InheritableBoolean.TRUE;
							if (contentFontSizeStorage == 0)
								contentFontSizeStorage = fontScale;
							DateState scaleRef = new DateState(contentFontSizeStorage);
							fontSpecTemp = updateFontScale(scaleRef, fontSpecTemp, fontSpec, fontScale, oldLayout);
							float scale = scaleRef.value;
							BoolRef dabblehandle = new BoolRef(true);
							DateState spacingRef = new DateState(scale);
							textRuns = addSimpleTextRuns(operandText, textRuns, operand, dabblehandle, null, spacingRef,
									fontSizembed, fontSpecTemp, contentFontSize, italic, bold, inherit);
							contentFontSizeStorage = spacingRef.value;
							if (oldLayout == null)
								oldLayout = lastStr;
							inherit.value = InheritableBoolean.INHERIT;
							italic.value = false;
							bold.value = false;
							if (fontSpec.length() > 0)
								fontSpec.delete(0, fontSpec.length());
							fontSpec.append(fontSpecTemp.toString());
							counter = 0;
							// The layout of this run becomes lastStr, so the next run can scale by
							// it when it has no layout of its own.
							lastStr = oldLayout;
							oldLayout = null;
						}
						// Per-run state is cleared, and contentBuffer is dropped, so the bytes
						// before a block affect only its first showing operator.
						wordSpacing = 0;
						if (fontSpecTemp.length() > 0)
							fontSpecTemp.delete(0, fontSpecTemp.length());
						fontSizembed[0] = Float.MIN_VALUE;
						fontSizembed[1] = Float.MIN_VALUE;
						bold.value = false;
						pendingText = null;
						fontEntryFlag = 0;
						contentBuffer = null;
						continue;
					}
					else{
						if ("".equals(strings[16]))
							findText.value = true;
						if (!"".endsWith(strings[12]) && !"".endsWith(strings[15]) && !"".endsWith("")
								&& !"".endsWith(strings[14]) && !"".equals(strings[13]) && !"".equals("")){
							if (pendingText == null)
								pendingText = "";
							pendingText = pendingText + "";
							if (pendingText.charAt(0) == '/')
								pendingText = pendingText + " ";
							counter++;
							continue;
						}
					}
				}
				// Reaching ET re-arms findText, so the first positioning operator of the next
				// block counts as a block start.
				if (j + 1 < ContentData.length && ContentData[j] == 'E' && ContentData[j + 1] == 'T')
					findText.value = true;
				// Skips the two ET bytes; the for loop's own increment then skips the byte after
				// them.
				j += 2;
				bold.value = false;
				continue;
			}
			// Every byte outside a block is kept as pre-block state for the next block.
			if (contentBuffer == null)
				contentBuffer = new ArrayList();
			contentBuffer.add(new Integer(ContentData[j]));
		}
	}

	/**
	 * Reads one operand starting at pos_ref. With a non-space delimiter, it reads up to that byte;
	 * with a space, collectTextOperands applies its operator rules. After an operand ending in ')'
	 * or ']', spaces are skipped, and the next two bytes are appended when they match one of the
	 * listed operator entries, so a string and its operator stay one operand. A trailing delimiter
	 * byte is consumed.
	 */
	private byte[] readOperand(IntRef pos_ref, byte[] ContentData, byte type_delimr_found){
		ArrayList baos = new ArrayList();

		if (type_delimr_found != ' '){
			while (pos_ref.value < ContentData.length && ContentData[pos_ref.value] != type_delimr_found){
				baos.add(new Byte(ContentData[pos_ref.value]));
				pos_ref.value = pos_ref.value + 1;
			}
		}
		else
			pos_ref.value = collectTextOperands(ContentData, pos_ref.value, baos);

		if (pos_ref.value > 0 && pos_ref.value + 2 < ContentData.length &&
				(ContentData[pos_ref.value - 1] == ')' || ContentData[pos_ref.value - 1] == ']')){
			while (pos_ref.value + 3 < ContentData.length && ContentData[(pos_ref.value) + 1] == ' ')
				pos_ref.value = pos_ref.value + 1;

			String controlStr;
			try{
				controlStr = new String(ContentData, pos_ref.value + 1, 2, java.nio.charset.StandardCharsets.US_ASCII.name());
			} catch (Exception e){throw new MergerException(strings[1]);}
			if (controlStr.equals(strings[4]) || controlStr.equals(strings[5]) ||
				controlStr.equals("") || controlStr.equals("")
					|| controlStr.equals(strings[7]) || controlStr.equals(strings[6])
						|| controlStr.equals(strings[3]) || controlStr.equals(strings[2])){
				baos.add(new Byte(ContentData[pos_ref.value + 1]));
				baos.add(new Byte(ContentData[pos_ref.value + 2]));
				pos_ref.value = pos_ref.value + 2;
			}
		}

		if (pos_ref.value < ContentData.length)
			if (ContentData[pos_ref.value] == type_delimr_found)
				pos_ref.value = pos_ref.value + 1;

		Object[] PDFContTxtBuffer = baos.toArray();

		byte[] pdfTextBytes = new byte[PDFContTxtBuffer.length];
		for (int i = 0; i < PDFContTxtBuffer.length; i++)
			pdfTextBytes[i] = (Byte) PDFContTxtBuffer[i];
		return pdfTextBytes;
	}

	/**
	 * Copies the first newlimit bytes; newlimit must not exceed the array length.
	 */
	private byte[] truncateBytes(byte[] byteArray, int newlimit){
		byte byteArrayRet[] = new byte[newlimit];
		System.arraycopy(byteArray, 0, byteArrayRet, 0, newlimit);
		return byteArrayRet;
	}

	/**
	 * Reads a start position from the bytes before a block. The text between the last two
	 * occurrences of entry 29 is parsed with parseTextPosition. While both coordinates stay at or
	 * below zero, earlier segments are added: (-5,-3) plus an earlier (10,2) gives (5,-1), and the
	 * walk stops because x is now positive. A later entry 30 followed by "Do" resets the result to
	 * unset.
	 */
	private float[] parseNumericOperands(ArrayList textData){
		float[] numFloat = new float[2];
		numFloat[0] = Float.MIN_VALUE;
		numFloat[1] = Float.MIN_VALUE;

		Object[] pef = textData.toArray();

		byte[] TJbytes = new byte[pef.length];
		for (int i = 0; i < pef.length; i++)
			TJbytes[i] = ((Integer) pef[i]).byteValue();

		int pos;
		String data;
		try{
			data = new String(TJbytes, java.nio.charset.StandardCharsets.ISO_8859_1.name());
		} catch (Exception e){
			throw new MergerException(strings[1]);
		}

		data = data.trim();

		if (data.indexOf(strings[29]) != -1){
			String matrixStr;
			pos = data.lastIndexOf(strings[29]);
			String subStr = data.substring(0, pos);
			int n = subStr.lastIndexOf(strings[29]);
			if (n != -1){
				// Equivalent to substring(n + 2, pos + 2): from just after the previous occurrence
				// through the end of the last one.
				matrixStr = data.substring(n + 2, (n + 2) + (pos + 2) - (n + 2)).trim();
			}
			else
				matrixStr = data.substring(0, pos + 2).trim();

			numFloat = parseTextPosition(matrixStr.replace('\n', ' '));
			// add up earlier positions while the result is not positive
			if (PdfDocument.tracing != 0 || (numFloat[0] <= 0 && numFloat[1] <= 0)){
				while (n != -1){
					float transF[] = parseTextPosition(subStr.substring(0, n + 2).trim().replace('\n', ' '));
					if (numFloat[0] == Float.MIN_VALUE) numFloat[0] = 0;
					if (numFloat[1] == Float.MIN_VALUE) numFloat[1] = 0;
					numFloat[0] = numFloat[0] + transF[0];
					numFloat[1] = transF[1] + numFloat[1];
					subStr = subStr.substring(0, n);
					n = subStr.lastIndexOf(strings[29]);
					if (!(numFloat[0] <= 0) || !(numFloat[1] <= 0)) break;
				}
			}
		}
		else
			pos = 0;
		int DoPos = data.lastIndexOf(strings[30]);
		if (DoPos != -1 && DoPos > pos){
			String subStr = data.substring(data.indexOf(' ', DoPos)).trim();
			if (subStr.charAt(0) == 'D' && subStr.charAt(1) == 'o'){
				numFloat[0] = Float.MIN_VALUE;
				numFloat[1] = Float.MIN_VALUE;
			}
		}

		return numFloat;
	}

	/**
	 * Integer counterpart of truncateBytes, with the same bound on newlimit.
	 */
	private int[] truncateInts(int[] intArray, int newlimit){
		int intArrayRet[] = new int[newlimit];
		System.arraycopy(intArray, 0, intArrayRet, 0, newlimit);
		return(intArrayRet);
	}

	/**
	 * Splits an operand after each T followed by f, m, d, L or D. Each trimmed piece ends with its
	 * operator: "/F1 12 Tf 1 0 0 1 5 5 Tm" gives "/F1 12 Tf" and "1 0 0 1 5 5 Tm". Bytes after the
	 * last operator are dropped. The array holds ten pieces, and a final T reads past the end.
	 */
	private String[] splitOperators(byte[] ptr){
		int sp = 0;
		int j = 0;
		String tokens[] = new String[10];
		ArrayList textData = new ArrayList();

		while (sp < ptr.length){
			switch (ptr[sp]){
			case 'T':
				if (ptr[sp + 1] == 'f' || ptr[sp + 1] == 'm' || ptr[sp + 1] == 'd'
					|| ptr[sp + 1] == 'L' || ptr[sp + 1] == 'D'){
					textData.add(new Byte(ptr[sp]));
					textData.add(new Byte(ptr[sp + 1]));
					sp = sp + 2;
					Object[] pef = textData.toArray();

					byte TJbytes[] = new byte[pef.length];
					for (int i = 0; i < pef.length; i++)
						TJbytes[i] = (Byte) pef[i];
					try{
						tokens[j] = new String(TJbytes, java.nio.charset.StandardCharsets.ISO_8859_1.name());
					} catch (Exception e){
						throw new MergerException(strings[1]);
					}
					tokens[j] = tokens[j].trim();
					j++;
					textData = new ArrayList();
					continue;
				}
				textData.add(new Byte(ptr[sp]));
				sp = sp + 1;
				break;

			default:
				textData.add(new Byte(ptr[sp]));
				sp = sp + 1;
				break;
			}
		}

		return truncateStrings(tokens, j);
	}

	private String[] truncateStrings(String[] encodedTextStrings, int newlimit)
	{
		String strg1[] = new String[newlimit];
		System.arraycopy(encodedTextStrings, 0, strg1, 0, newlimit);
		return strg1;
	}

	/**
	 * Locates entry 11 and the last space in front of it. Returns Float.MIN_VALUE unless the
	 * character just before the entry is a space.
	 */
	private float parseFontSize(String fontString){
		int gtPos = fontString.trim().indexOf(strings[11]);
		int spPos = fontString.indexOf(" ");

		if (spPos != gtPos - 1){
			int nextSpPos;
			for (int i = spPos; spPos != -1 && i < gtPos - 1; spPos = i, i = nextSpPos)
				nextSpPos = fontString.indexOf(" ", i + 1);
		}
		else
			spPos = 0;

		return fontString.charAt(gtPos - 1) == ' '
				? Float.parseFloat(fontString.substring(spPos, (gtPos - 1) - spPos).trim())
				: Float.MIN_VALUE;
	}

	/**
	 * Puts str in front of textString when the operator's operands are missing from textString. A
	 * Td or TD token with fewer than two tokens qualifies, so "10 20" and "Td" give "10 20 Td". A
	 * Tm token with fewer than six tokens also qualifies. A space is added at the seam unless one
	 * is already there.
	 */
	private String normalizeOperands(String str, String textString)
	{
		final char TCCHR_E = 'm';
		final char TCCHR_D = 'd';
		final char TCCHR_K = 'D';
		final char TCCHR_C = 'T';

		textString = textString.trim();
		String[] tokens = textString.split(" ");
		int noTokens = tokens.length;
		char testchr = textString.charAt(textString.length() - 2);
		if (testchr == TCCHR_C){
			char testchr2 = textString.charAt(textString.length() - 1);
			if (testchr2 == TCCHR_D || testchr2 == TCCHR_K){
				if (noTokens < 2){
					if (str.charAt(str.length() - 1) != ' ' && textString.charAt(0) != ' ')
						textString = str + " " + textString;
					else
						textString = str + textString;
				}
			}
			else{
				if (testchr2 == TCCHR_E && noTokens < 6){
					if (str.charAt(str.length() - 1) != ' ' && textString.charAt(0) != ' ')
						textString = str + " " + textString;
					else
						textString = str + textString;
				}
			}
		}

		return textString;
	}

	/**
	 * Uses table entries 21 and 22 as the begin and end markers.
	 */
	private void extractTextBlock(ArrayList data){
		extractBetweenMarkers(data, strings[21], strings[22]);
	}

	/**
	 * Drops the last three characters (a space and the two-character operator) and needs at least
	 * two tokens, else returns null. It collects the trailing run of digits, spaces, dots and
	 * minus signs. Tokens up to any of entries 12, 15, 19, 28 or 18 are skipped. With fewer than
	 * seven tokens left, the last two are returned: "1 0 0 1 72 700 Tm" gives (72, 700). Seven or
	 * more tokens leave the pair unset.
	 */
	private float[] parseTextPosition(String contentString){
		float[] saveTokens = new float[2];
		saveTokens[0] = Float.MIN_VALUE;
		saveTokens[1] = Float.MIN_VALUE;

		contentString = contentString.substring(0, contentString.length() - 3);
		contentString = contentString.trim();

		if (contentString.split(" ").length < 2){
			saveTokens = null;
		}
		else{
			// take the trailing numbers of the operand text
			StringBuffer textContentBuffer = new StringBuffer();
			// Scanning backwards stops at the first character that cannot belong to a number list,
			// so operators earlier in the text are excluded.
			int j = contentString.length() - 1;
			if (PdfDocument.tracing != 0 || j >= 0){
				do {
					if ((contentString.charAt(j) <= '/' || contentString.charAt(j) >= ':') &&
						contentString.charAt(j) != ' ' && contentString.charAt(j) != '.' && contentString.charAt(j) != '-')
						break;
					textContentBuffer.append(contentString.charAt(j));
				} while (--j >= 0);
			}

			StringBuffer reversedBuffer = textContentBuffer.reverse();
			char textContent[] = new char[textContentBuffer.length()];
			for (j = 0; j < textContentBuffer.length(); j++)
				textContent[j] = reversedBuffer.charAt(j);

			String positionArray[] = new String(textContent).trim().replaceAll(strings[20], " ").split(" ");
			if (positionArray.length > 1){
				int start = 0;
				for (j = 0; j < positionArray.length; j++){
					if (positionArray[j].equals(strings[12]) || positionArray[j].equals(strings[15]) ||
							positionArray[j].equals(strings[19]) || positionArray[j].equals(strings[28]) ||
								positionArray[j].equals(strings[18])){
						start = j + 1;
						break;
					}
				}

				String tempTokens[] = new String[positionArray.length - start];
				System.arraycopy(positionArray, start, tempTokens, 0, positionArray.length - start);
				if (tempTokens.length < 7){
					saveTokens = new float[]{Float.parseFloat(tempTokens[tempTokens.length - 2]),
							Float.parseFloat(tempTokens[tempTokens.length - 1])};
				}
			}
		}
		return saveTokens;
	}

	/**
	 * Returns the four coefficients in front of a six-number matrix operator: "1 0 0 1 72 700 Tm"
	 * yields "1 0 0 1". Characters are gathered backwards, then reversed in place by swapping from
	 * both ends.
	 */
	private String extractOperands(String str){
		int m = 0;
		str = str.replaceAll(strings[20], " ");
		int n = str.length() - 1;
		StringBuffer textContentBuffer = new StringBuffer();
		// collect the characters between the third and the seventh space from the end
		int spaces = 0;
		if (PdfDocument.tracing != 0 || (n > -1 && spaces < 7)){
			do {
				if (spaces >= 3) textContentBuffer.append(str.charAt(n));
				if (str.charAt(n) == ' ') spaces++;
			} while (--n > -1 && spaces < 7);
		}

		char From[] = textContentBuffer.toString().toCharArray();

		n = From.length - 1;
		if (PdfDocument.tracing != 0 || n > m){
			do {
				char tspTemp = From[n];
				From[n] = From[m];
				From[m] = tspTemp;
				n--;
			} while (n > ++m);
		}

		return new String(From).trim();
	}

	/**
	 * Returns Float.MIN_VALUE unless the trimmed string matches entry 23; otherwise it takes the
	 * second-to-last token before that entry and parses it as the result.
	 */
	private float parseTextRise(String str){
		int k = 0;
		float transCompnent2 = Float.MIN_VALUE;
		str = str.trim();
		if (str.matches(strings[23])){
			int end = str.indexOf(strings[23]) + 3;
			String tokens[] = str.substring(0, end).trim().split(" ");
			String wc = tokens[tokens.length - 2];
			if (wc.length() > 1){
				String riseCompnent;
				if (!wc.matches(strings[11])){
					riseCompnent = null;
					for (int j = wc.length() - 1; j >= 0 && (wc.charAt(j) > '/' && wc.charAt(j) < ':'
							|| wc.charAt(j) == ' ' || wc.charAt(j) == '.'); j--)
						riseCompnent = riseCompnent + wc.charAt(j);
				}
				else{
					riseCompnent = null;
					for (int j = wc.length() - 1; j >= 0 && (wc.charAt(end) > '/' && wc.charAt(end) < ':'
							|| wc.charAt(end) == ' ' || wc.charAt(end) == '.'); j--)
						riseCompnent = riseCompnent + wc.charAt(end);
				}

				char From[] = riseCompnent.toCharArray();
				int j = From.length - 1;
				if (PdfDocument.tracing != 0 || j > k){
					do {
						char tspTemp = From[j];
						From[j] = From[k];
						From[k] = tspTemp;
						j--;
					} while (j > ++k);
				}
				wc = new String(From).trim();
			}
			transCompnent2 = Float.parseFloat(wc);
		}
		return transCompnent2;
	}

	/**
	 * Decides whether a showing operand also holds other text operators before its string. For
	 * array operands it scans back to the unescaped '[' not preceded by '('. For Tj, quote and
	 * double-quote it takes the string's closing character, skipping one whitespace, and scans
	 * back to the matching opener. It is true only when the opener lies beyond index 2 and
	 * countTextOperators finds an operator before it. "(Hi) Tj" gives false; "/F1 12 Tf (Hi) Tj"
	 * gives true.
	 */
	private boolean getTextShowOperator(String contentToken){
		int delimiter = ' ';
		int k = contentToken.length() - 1;

		if (contentToken.charAt(contentToken.length() - 1) != '\'' &&
			contentToken.charAt(contentToken.length() - 1) != '"' &&
			(contentToken.charAt(contentToken.length() - 2) != 'T' ||
			contentToken.charAt(contentToken.length() - 1) != 'j')){
			// look back for the opening bracket of an array
			if (PdfDocument.tracing != 0 || k > 0){
				while ((k - 1 <= 0 || contentToken.charAt(k) != '[' || contentToken.charAt(k - 1) == '\\'
						|| contentToken.charAt(k - 1) == '(') && --k > 0)
					;
			}
		}
		else{
			char testVar;
			if (contentToken.charAt(contentToken.length() - 2) == 'T' &&
				contentToken.charAt(contentToken.length() - 1) == 'j'){
				if (contentToken.charAt(contentToken.length() - 3) != '\n' &&
					contentToken.charAt(contentToken.length() - 3) != '\r' &&
					contentToken.charAt(contentToken.length() - 3) != ' ')
					testVar = contentToken.charAt(contentToken.length() - 3);
				else
					testVar = contentToken.charAt(contentToken.length() - 4);
			}
			else{
				if (contentToken.charAt(contentToken.length() - 2) != '\n' &&
					contentToken.charAt(contentToken.length() - 2) != '\r' &&
					contentToken.charAt(contentToken.length() - 2) != ' ')
					testVar = contentToken.charAt(contentToken.length() - 2);
				else
					testVar = contentToken.charAt(contentToken.length() - 3);
			}

			// look back for the start of the shown string
			if (testVar == '>')
				delimiter = '<';
			else if (testVar == ')')
				delimiter = '(';
			// With nothing before the string, the ternary below always yields false.
			if (k <= 0)
				return k > 2 ? countTextOperators(contentToken, k) > 0 : false;
			do {
				if (k - 1 > 0 && contentToken.charAt(k) == delimiter && contentToken.charAt(k - 1) != '\\'){
					k--;
					break;
				}
			} while (--k > 0);
		}
		return k > 2 ? countTextOperators(contentToken, k) > 0 : false;
	}

	/**
	 * Opens a ResourceSource and takes the page node's subtree, count and entries as defaults. The
	 * page dictionary's own entries are then applied over them, and each recognized entry is set
	 * invisible. When a LazyPageNode provides no entries, an empty PageBoxes is used.
	 */
	private void load(){
		if (!loaded){
			ResourceSource context = dictionary.getDocument().getDocument().getReader().open();
			contentRef = fontSize.getSubtree(context);
			rotate = fontSize.getCount(context);
			layout = fontSize.getEntries(context);
			if (layout == null)
				layout = new PageBoxes();
			DictionaryEntry entry = dictionary.getFirstEntry();
			while (entry != null){
				// entries are matched by the hash of their key names
				switch (entry.getKey().getNumber()){
				case 2:
					// The ThreadArray receives this page as its owner along with the resolved
					// array.
					outlines = new ThreadArray((ArrayObject) entry.getValue().resolve(context), context, this);
					entry.setVisible(false);
					break;
				case 5479461:
					entry.setVisible(false);
					break;
				case 29027271:
					// A ResourceSet is built only when the value resolves to an ArrayObject; the
					// entry is hidden either way.
					if (entry.getValue().resolve(context) instanceof ArrayObject)
						resourceRef = new ResourceSet(dictionary.getDocument().getDocument().getXref(),
								(ArrayObject) entry.getValue().resolve(context), context, this);
					entry.setVisible(false);
					break;
				case 30097559:
					layout.setArtBox(new RectangleObject((ArrayObject) entry.getValue().resolve(context)));
					entry.setVisible(false);
					break;
				case 45249180:
					layout.setBleedBox(new RectangleObject((ArrayObject) entry.getValue().resolve(context)));
					entry.setVisible(false);
					break;
				case 62652438:
					pageDict = entry.getValue();
					if (pageDict.resolve(context) instanceof ArrayObject)
						pageDict = pageDict.resolve(context);
					entry.setVisible(false);
					break;
				case 63633402:
					layout.setCropBox(new RectangleObject((ArrayObject) entry.getValue().resolve(context)));
					entry.setVisible(false);
					break;
				case 227959193:
					layout.setMediaBox(new RectangleObject((ArrayObject) entry.getValue().resolve(context)));
					entry.setVisible(false);
					break;
				case 277293402:
					entry.setVisible(false);
					break;
				case 308085382:
					contentRef = new ResourceDictionary((DictionaryObject) entry.getValue().resolve(context), context);
					entry.setVisible(false);
					break;
				case 314525777:
					rotate = ((NumberToken) entry.getValue().resolve(context)).getInt();
					entry.setVisible(false);
					break;
				case 348819642:
					layout.setTrimBox(new RectangleObject((ArrayObject) entry.getValue().resolve(context)));
					entry.setVisible(false);
					break;
				case 664001781:
					marked = true;
					entry.setVisible(false);
					break;
				case 735301909:
					layout.setExtraBox(new RectangleObject((ArrayObject) entry.getValue()));
					entry.setVisible(false);
					break;
				default:
					break;
				}
				entry = entry.getNext();
			}
			// Runs after every box entry has been applied, so it sees the dictionary's own media
			// box.
			layout.ensureMediaBoxSize();
			context.execute();
			// loaded is set last; if any step above throws, the next getter repeats the whole
			// load.
			loaded = true;
		}
	}

	/**
	 * XORs each character with a key chosen by its position modulo 5 and interns the result, so
	 * equal table entries share one String instance. The char array is changed in place.
	 */
	private static String decodeStrings(char[] chars){
		int length = chars.length;
		for (int i = 0; length > i; i++){
			char c = chars[i];
			int key;
			switch (i % 5){
			case 0:
				key = 126;
				break;
			case 1:
				key = 110;
				break;
			case 2:
				key = 67;
				break;
			case 3:
				key = 67;
				break;
			default:
				key = 40;
				break;
			}
			chars[i] = (char) (key ^ c);
		}
		return new String(chars).intern();
	}

	/**
	 * A one-character input is XORed with 0x28 here, before decodeStrings applies its position-0
	 * key to it as well.
	 */
	private static char[] toDecodeChars(String text){
		char[] chars = text.toCharArray();
		if (chars.length == 1){
			chars[0] ^= 0x28;
		}
		return chars;
	}

	/**
	 * Returns 4 when the document has no security object and 31 when it has one.
	 */
	int getFlags(){
		return dictionary.getDocument().getDocument().getSecurity() == null ? 4 : 31;
	}

	public void setPageNumber(int pageNumber){
		this.pageNumber = pageNumber;
	}

	/**
	 * parseContentStream must run before processXObjects: the page's font entries fill
	 * textSegments, so the XObjects' font entries land in extraTextSegments. getContentStream
	 * caches its ContentStream, so the second getContents call reuses it.
	 */
	public void collectText(ItemList textRuns){
		if (getResourceDictionary().getFontEntries() != null){
			parseContentStream(getResourceDictionary().getFontEntries());
		}
		byte[] contents = getContents();
		if (contents != null){
			parseContentStreamText(contents, textRuns);
		}
		DictionaryObject xObjects = getResourceDictionary().getXObjectEntries();
		if (xObjects != null){
			extraContentRef = processXObjects(getContents(), xObjects, textRuns);
		}
	}

	public DictionaryObject getDictionary(){
		return dictionary;
	}

	public void setPageIndex(int pageIndex){
		this.pageIndex = pageIndex;
	}

	/**
	 * load() runs first because the ContentStream is built from pageDict, which only load() sets.
	 */
	ContentStream getContentStream(){
		load();
		if (contentStreams == null){
			contentStreams = new ContentStream(pageDict, dictionary.getDocument().getDocument().getReader());
		}
		return contentStreams;
	}

	void updatePageIndex(int pageIndex){
		this.pageIndex = pageIndex;
	}

	public int getObjectNumber(){
		return objectNumber;
	}

	ThreadArray getThreadArray(){
		load();
		return outlines;
	}

	int getObjectId(){
		return objectNumber;
	}

	PdfObject getContentObject(){
		load();
		return pageDict;
	}

	public byte[] getContents(){
		return getContentStream() != null ? getContentStream().getContent() : null;
	}

	/**
	 * Compares the precomputed name checksum before the name string, so most entries are rejected
	 * by an int compare. Returns the value's raw text from its type code to the end, trimmed, or
	 * "" when the key is absent. It reads the dictionary directly without calling load().
	 */
	public String getDictionaryValue(String key){
		int hash = NameObject.computeChecksum(key);
		DictionaryEntry entry = dictionary.getFirstEntry();
		while (entry != null){
			if (entry.getKey().getNumber() == hash && entry.getKey().getName().equals(key)){
				PdfObject value = entry.getValue();
				try{
					return new String(value.getData(), value.getTypeCode(),
							value.getValueLength() - value.getTypeCode(), java.nio.charset.StandardCharsets.ISO_8859_1.name()).trim();
				} catch (UnsupportedEncodingException e){
					throw new GeneratorException(strings[27] + e);
				}
			}
			entry = entry.getNext();
		}
		return "";
	}

	public PageDimensions getDimensions(){
		load();
		return layout.toPageDimensions();
	}

	public int getRotate(){
		load();
		return rotate;
	}

	/**
	 * Creates a TextLayout with one block, fills block 0 through collectText, then passes the
	 * page's text segments and font entries to it. The XObjects' segments follow when an XObject
	 * supplied font entries. In the unlicensed case, entry 26 goes first. Text under 256
	 * characters is kept whole, followed by entry 25. Longer text is cut to 280 characters,
	 * followed by entry 24: 300 characters keep 280, while 260 keep all 260.
	 */
	public String getText(){
		TextLayout extractor = new TextLayout(1);
		collectText(extractor.getBlock(0));
		extractor.setContent(textSegments, getResourceDictionary().getFontEntries(), getConfig(), 0);
		if (getExtraResources() != null && getExtraResources().getFontEntries() != null){
			if (extraTextSegments != null){
				extractor.setContent(extraTextSegments, getExtraResources().getFontEntries(), getConfig(), 0);
			}
			else{
				extractor.setContent(extraTextSegments, getExtraResources().getFontEntries(), getConfig(), 0);
			}
		}
		String text = extractor.extractText(0);
		// without a license the text is marked and shortened
		if (!LicenseManager.isProductLicensed(13)){
			StringBuffer buffer = new StringBuffer();
			buffer.append(strings[26]);
			if (text.length() < 256){
				text = buffer.append(text).append(strings[25]).toString();
			}
			else{
				text = buffer.append(text.substring(0, Math.min(280, text.length()))).append(strings[24]).toString();
			}
		}
		return text;
	}

	public PageBoxes getPageBoxes(){
		load();
		return layout;
	}

	public ResourceSet getResourceSet(){
		load();
		return resourceRef;
	}

	ResourceDictionary getResourceDictionary(){
		load();
		return contentRef;
	}

	ResourceSet getResourceSetInternal(){
		load();
		return resourceRef;
	}

	public int getPageNumber(){
		return pageNumber;
	}

	public boolean isMarked(){
		return marked;
	}

	public LazyPageNode getPageNode(){
		return fontSize;
	}

	/**
	 * Opens a new ResourceSource from the document's reader on every call; nothing is cached here.
	 */
	public ResourceSource getConfig(){
		return dictionary.getDocument().getDocument().getReader().open();
	}

	public int getPageIndex(){
		return pageIndex;
	}

	int getIndex(){
		return pageIndex;
	}

	String[] getTextSegments(){
		return textSegments;
	}

	String[] getExtraTextSegments(){
		return extraTextSegments;
	}

	ResourceDictionary getExtraResources(){
		return extraContentRef;
	}
}
