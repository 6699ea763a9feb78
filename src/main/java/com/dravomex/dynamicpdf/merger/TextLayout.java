/*
 * Turns positioned text runs into plain text. setContent reads a font resource dictionary, builds
 * one decoder per style in styles, and records in keys which style each resource name maps to for
 * a section index. Runs sit in per-block ItemLists reached through getBlock. extractText walks one
 * block in order, decodes each run with its font's decoder, and inserts spaces or line breaks by
 * comparing the run's position with the previous one and the font's ascender, descender and
 * leading.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.pageelements.InheritableBoolean;

import java.util.Hashtable;

class TextLayout {  
	
/**
 * Font type names that loadFonts compares with each font dictionary's type; the matching index
 * decides the decoder class.
 */
private static String[] keywords = new String[] {
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode("")),
    decode(decode(""))
};

private ItemList[] blocks = null;
private String[] names = null;
/**
 * Style name to decoder; values are read back as ByteUtil.
 */
private Hashtable styles = new Hashtable();
/**
 * Maps a resource key name plus section index, for example "F1" with index 0 giving "F10", to a
 * style name.
 */
private Hashtable keys = new Hashtable();
private int sectionIndex = 0;

/**
 * Fills every index from 0 to blockCount - 1 with an empty ItemList so getBlock and extractText
 * find a list.
 */
TextLayout(int blockCount) {
    blocks = new ItemList[blockCount];

    int i = 0;

    if (PdfDocument.tracing != 0 || i < blockCount) {
        do {
            blocks[i] = new ItemList();
            i++;
        } while (i < blockCount);
    }
}

/**
 * Float.MIN_VALUE is passed back unchanged as a no-position marker. For bold runs, position drops
 * by gap when it is positive and the horizontal scale is -1, otherwise by the scale; when the
 * scale is Float.MIN_VALUE, position moves by gap away from zero. For example, a bold run with
 * scale 2 and position 10 gives 8, and if it is also italic with previousEnd 100 the result is
 * 108.
 */
private float adjustPosition(float position, float previousEnd, float gap, TextRun run) {
    int flag = PdfDocument.tracing;

    adjust: {
        if ((run.isBold())) {
            if (run.getHorizontalScale() != Float.MIN_VALUE) {
                if ((position > 0) && (run.getHorizontalScale() == -1)) {
                    if (position == Float.MIN_VALUE) {
                        return position;
                    }

                    position -= gap;

                    if (flag == 0) {
                        break adjust;
                    }
                }

                if (position == Float.MIN_VALUE) {
                    return position;
                }

                position -= run.getHorizontalScale();

                if (flag == 0) {
                    break adjust;
                }
            }

            if (position < 0) {
                if (position == Float.MIN_VALUE) {
                    return position;
                }

                position -= gap;

                if (flag == 0) {
                    break adjust;
                }
            }

            if (position == Float.MIN_VALUE) {
                return position;
            }

            position += gap;
        }
    }

    // Italic runs are placed relative to the previous position, others absolutely.
    if (run.isItalic()) {
        if (run.getFontSize() != Float.MIN_VALUE) {
            previousEnd += position;
        }
    } else {
        previousEnd = position;
    }
    position = previousEnd;
    return position;
}

// Appends a space or a line break between the previous run and the current one.
private void appendSeparator(float position, String styleName, float previousEnd, float gap, float advanceStart, TextRun run, String key, StringBuffer output) {
        // extractText passes the decoded run text as styleName, the previous ascender as gap and
        // the previous descender as advanceStart; key is the style lookup key.
        int flag = PdfDocument.tracing;
        // Font metrics are taken at size 12 unless the run's word spacing exceeds 1.
        float wordSpacing = 12f;

        if (run.getWordSpacing() > 1f) {
            wordSpacing = run.getWordSpacing();
        }

        float ascender = ((ByteUtil)styles.get(keys.get(key))).getFont().getAscender(wordSpacing);
        float descender = ((ByteUtil)styles.get(keys.get(key))).getFont().getDescender(wordSpacing);
        float topDiff = position + (0.45f * ascender);

        // A zero position or the same integer position as the previous run counts as the same line
        // and gets one space, never doubled.
        if ((position == 0) || (int)position == (int)previousEnd) {
            if (output.charAt(output.length() - 1) == ' ') {
                return;
            }

            output.append(' ');

            if (flag == 0) {
                return;
            }
        }

        // Overlap test: for position 100 with ascender 10, topDiff is 104.5; against previousEnd
        // 97 plus descender 2 (99), 105 >= 99 and 5.5 <= 10 give a space when gap is below 10.
        if ((ascender > gap) && (Math.round(topDiff) >= (int)(previousEnd + descender)) && ((topDiff - (previousEnd + descender)) <= ascender)) {
            if (output.charAt(output.length() - 1) == ' ') {
                return;
            }

            output.append(' ');

            if (flag == 0) {
                return;
            }
        }

        // A small forward move within previousEnd + gap also counts as a word gap.
        if ((previousEnd < position) && ((int)(previousEnd + gap) >= (int)position) && ((int)(position + descender) <= (int)(previousEnd + gap))) {
            if (output.charAt(output.length() - 1) == ' ') {
                return;
            }

            output.append(' ');

            if (flag == 0) {
                return;
            }
        }

        // A backward move close enough to the previous run also gets a space rather than a break.
        if ((previousEnd > position) && (((int)(previousEnd + (advanceStart / 2f)) <= (int)position) || ((int)(position + (ascender / 2f)) >= (int)(previousEnd)))) {
            if (output.charAt(output.length() - 1) == ' ') {
                return;
            }

            output.append(' ');

            if (flag == 0) {
                return;
            }
        }

        // When no test matched, a line break is added if the decoded text is non-empty.
        if ((!styleName.equals("")) || ((styleName.equals(" ")) && (run.getText() != null))) {
            output.append("\n");
        }
}

/**
 * identifiers is consumed only for entries whose value is an indirect reference, so its order must
 * match those entries. A style already in styles is not rebuilt. Otherwise the type name under key
 * 332800284 picks the decoder, and a type matching no keyword adds none, so that style later
 * yields no text. The resource key plus sectionIndex is mapped to the style name, and the first
 * mapping wins.
 */
private void loadFonts(DictionaryObject dictionary, ResourceSource source, String[] identifiers) {
    int flag = PdfDocument.tracing;
    String styleName = null;

    int i = 0;

    for (DictionaryEntry element = dictionary.getFirstEntry(); element != null; element = element
            .getNext()) {
        DictionaryObject styleDict = null;

        if (element.getValue() instanceof IndirectReference) {
            styleDict = (DictionaryObject)
                element.getValue().resolve(source);

            styleName = identifiers[i++];
        }

        if (styleDict != null) {
            String styleType = null;

            if (!styles.containsKey(styleName)) {
                DictionaryEntry styleElement = styleDict.getFirstEntry();

                while (styleElement != null) {
                    switch (styleElement.getKey().getNumber()) {
                        case 332800284:
                            styleType = ((NameObject)
                                styleElement.getValue()).getName();

                            break;
                    }

                    styleElement = styleElement.getNext();

                    // Stops at the first entry carrying a type.
                    if (styleType != null) {
                        break;
                    }
                }
                
                fontType: {
                    if(styleType.equals(keywords[2]) || styleType.equals(keywords[3])) {
                    	EncodedFontDecoder dec = new EncodedFontDecoder();
                    	dec.parseFontDict(source, element);
                    	
                    	styles.put(styleName, dec);

                    	if (flag == 0) {
                    		break fontType;
                    	}
                    }
                    
                    if(styleType.equals(keywords[1])) {
                    	FontTextDecoder dec = new FontTextDecoder();
                    	dec.readFontResources(source, element);
                    	
                    	styles.put(styleName, dec);

                    	if (flag == 0) {
                    		break fontType;
                    	}
                    }
                    
                    if(styleType.equals(keywords[0])) {
                    	PlainFontDecoder dec = new PlainFontDecoder();
                    	dec.parseFontDict(source, element);
                    	
                    	styles.put(styleName, dec);

                    	if (flag == 0) {
                    		break fontType;
                    	}
                    }
                    
                    if(styleType.equals(keywords[4])) {
                    	TextDecoder dec = new TextDecoder();
                    	dec.readEncoding(source, element);
                    	
                    	styles.put(styleName, dec);
                    }
                }
            }

            if (!keys.containsKey(element.getKey().getName() + "" + String.valueOf(sectionIndex))) {
                keys.put(element.getKey().getName() + "" + String.valueOf(sectionIndex), styleName);
            }
        }
    }
}

/**
 * Used only to build keywords at class load.
 */
private static String decode(char[]values){
	int length = values.length;
	for(int i = 0; i < length;i++) values[i] ^= (char)((i % 5) == 0 ? 0x003c : (i % 5) == 1 ? 0x0013 : (i % 5) == 2 ? 0x003a : (i % 5) == 3 ? 0x0079 : 0x002e);
	return new String(values).intern();
}

private static char[] decode(String values){
	char[] arr = values.toCharArray();
	if(arr.length == 1) arr[0] = (char)(arr[0] ^ 0x002e);
	return arr;
}

/**
 * currPos holds the last accepted position, and prevAscender and prevDescender hold the metrics of
 * the previous run that produced text.
 */
String extractText(int blockIndex) {
	int flag = PdfDocument.tracing;
	float currPos = 0, prevAscender = 0, prevDescender = 0;
    StringBuffer output = new StringBuffer();

    int i = 0;

    if (flag != 0 || i < blocks[blockIndex].getItems().size()) {
        do {
            TextRun run = (TextRun)
                blocks[blockIndex].getItems().get(i);

            // The run's font size value serves as its layout position.
            float position = run.getFontSize();

            float gap = 0f;
            // Font name plus blockIndex must match a resource name plus the section index given to
            // setContent, so a font is found only when blockIndex equals that section index.
            String styleName = new StringBuffer().append(run.getFontName()).append("").append(String.valueOf(blockIndex)).toString();
            float ascender;
            float descender;
            String string;

            if (keys.get(styleName) != null && styles.get(keys.get(styleName)) != null) {
                float wordSpacing = 12f;

                if (run.getWordSpacing() > 1f) {
                    wordSpacing = run.getWordSpacing();
                }

                Font font =	((ByteUtil)styles.get(keys.get(styleName))).getFont();
                ascender = font.getAscender(wordSpacing);
                descender = font.getDescender(wordSpacing);
                gap = font.getDefaultLeading(wordSpacing);

                if (styles.get(keys.get(styleName)) != null) {
                    string = ((ByteUtil)styles.get(keys.get(styleName))).decodeText(run);
                } else {
                    string = null;
                }
            }
            else {
            	ascender = 0;descender = 0;
            	string = null;
            }
            
            float posConvert = adjustPosition(position, currPos, gap, run);  

            // An explicit flag overrides position logic: TRUE gives a line break and sets
            // posConvert to currPos minus the leading, and any other value except INHERIT gives a
            // space.
            separator: {
                if (run.getInheritableFlag() != InheritableBoolean.INHERIT) {
                    if (run.getInheritableFlag() == InheritableBoolean.TRUE) {
                        posConvert = currPos - gap;
                        output.append("\n");

                        if (flag == 0) {
                            break separator;
                        }
                    }

                    output.append(' ');

                    if (flag == 0) {
                        break separator;
                    }
                }

                // From the second run on, a changed position goes to appendSeparator, while an
                // unchanged or Float.MIN_VALUE position gets a plain space.
                if (i > 0) {
                    if (posConvert != Float.MIN_VALUE && currPos != posConvert) {
                        if ((keys.get(styleName) != null) && (styles.get(keys.get(styleName)) != null)) {
                            appendSeparator(posConvert, string, currPos, prevAscender, prevDescender, run, styleName, output);

                            if (flag != 0) {
                                output.append(' ');
                            }
                        }
                    } else {
                        output.append(' ');
                    }
                }
            }

            // Only runs with a decoder add text. Empty text leaves currPos and the stored metrics
            // as they were, so the next run is compared against the last non-empty one, and a zero
            // or Float.MIN_VALUE position never replaces currPos.
            if ((keys.get(styleName) != null) && (styles.get(keys.get(styleName)) != null)) {
                String text = string;
                output.append(text);
                if (!text.equals("")) {
                	if (posConvert != Float.MIN_VALUE && posConvert != 0f) {
                		 currPos = posConvert;
                     }
                    prevDescender = descender;
                    prevAscender = ascender;
                }
            }

            i++;
        } while (i < blocks[blockIndex].getItems().size());
    }

    return output.toString();
}

/**
 * With a null dictionary no fonts are loaded, but names is still replaced.
 */
void setContent(String[] identifiers, DictionaryObject dictionary, ResourceSource source, int sectionIdx) {    
    if (dictionary != null) {
    	sectionIndex = sectionIdx;
        loadFonts(dictionary, source, identifiers);
	}

	names = identifiers;
}
/**
 * Returns the stored list itself, so runs added to it are seen by extractText.
 */
ItemList getBlock(int blockIndex) {
	return blocks[blockIndex];
}
}
