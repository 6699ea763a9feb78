package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.FontFamily;
import com.dravomex.dynamicpdf.LineLeadingType;
import com.dravomex.dynamicpdf.TextAlign;
import com.dravomex.dynamicpdf.VAlign;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

public class FormattedTextArea$LineList {
	
	private static String[] keywords = {
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),

		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),

		decodeString(stringToChars("")), 
		decodeString(stringToChars(""))};	
	
	private final FormattedTextArea textArea;
	private boolean firstOnLine;
	private Stack fontStack;
	private Stack paragraphStack;
	private Stack lineStack;
	private Stack superscriptStack;
	private Stack subscriptStack;
	private int position;
	private FormattedTextArea source;
	private FormattedTextAreaStyle style;
	private char chars[];
	private ArrayList lines;
	private Font font;
	private FormattedTextArea$Line currentLine;
	private FormattedLine wordBuffer;
	private boolean pendingParagraph;
	private boolean fontDirty;
	private boolean pendingSpace;
	private int wordStart;
	private int segmentLength;
	private float segmentWidth;
	private int wordChars;
	private float wordWidth;
	private int spaceCount;
	private float spaceWidth;
	private float yPosition;
	float extraSpacing;
	private FormattedTextArea$Line lastLine;

	
    public FormattedTextArea$LineList(FormattedTextArea area, FormattedTextArea source, char[] chars, int position) {
    	textArea = area;
    	this.firstOnLine = true;
    	this.fontStack = new Stack();
    	this.paragraphStack = new Stack();
    	this.lineStack = new Stack();
    	this.superscriptStack = null;
    	this.subscriptStack = null;
    	this.position = 0;
    	this.source = null;
    	this.style = null;
    	this.chars = null;
    	this.lines = new ArrayList();
    	this.font = null;
    	this.currentLine = null;
    	this.wordBuffer = null;
    	this.pendingParagraph = true;
    	this.fontDirty = true;
    	this.pendingSpace = false;
    	this.wordStart = 0;
    	this.segmentLength = 0;
    	this.segmentWidth = 0F;
    	this.wordChars = 0;
    	this.wordWidth = 0F;
    	this.spaceCount = 0;
    	this.spaceWidth = 0F;
    	this.yPosition = 0F;
    	this.extraSpacing = 0F;
    	this.lastLine = null;
    	
    	this.source = source;
    	this.chars = chars;
    	this.position = position;
    	
    	
    	style = new FormattedTextAreaStyle(source.getStyle());
    	wordBuffer = new FormattedLine(area, style);
    	
    	addLine(false, true);
    	
    	parse();
    }
    
    private float currentCharWidth() {
    	if(fontDirty) {
    		font = style.getFont();
    		fontDirty = false;
    	}
    	return font.getGlyphWidth(chars[position]) * style.font.size / 1000F;
    }
    
    // Packs five bits per character and folds every group of six characters together.
    private int hashChars(int start, int len) {
    	int k = 0;
    	int h = 0;
    	int i = 0;
    	if(TaggablePageElement.strictTagging || i < len) {
    		do {
    			k = k << 5 | (int)chars[start + i] % 32;
    			if(i % 6 == 5) {
    				h = h ^ k;
    				k = 0;
    			}
    		} while(++i < len);
    	}
    	if((i % 6) != 0) {
    		h = h ^ k;
    	}
    	return h;
    }
    
	private void endLine(boolean hard) {
		commitSegmentToWord();
		commitWordToLine();
		addLine(true, hard);
		wordStart = position + 1;
	}
	
	private boolean isTagDelimiter(byte b) {
		return b == 62 || b == 32 || b == 61;
	}
	
	private void handleTag(boolean end) {
		boolean tag = TaggablePageElement.strictTagging;
		
		if((position + 1) < chars.length) {
			switch(readElementName()) {
				case 9: //i
					applyItalic(!end); 
					if(!tag) return;
				case 2: //b
					applyBold(!end); 
					if(!tag) return;
				case 21: //u
					applyUnderline(!end); 
					if(!tag) return;
				case 16: //p
					handleParagraphTag(end); 
					if(!tag) return;
				case 82: //br
					if(end) return;
					if(currentLine.getWords().getCount() == 0 && wordChars == 0) {
						currentLine.setNewParagraph(false);
					}
					endLine(false); 
					lastLine = currentLine;
					if(!tag) return;
				case 402885: //line
					handleLineTag(end); 
					if(!tag) return;
				case 212436: //font
					handleFontTag(end); 
					if(!tag) return;
				case 173: //em
					applyItalic(!end); 
					if(!tag) return;
				case 659111367: //strong
					applyBold(!end); 
					if(!tag) return;
				case 20144: //sup
					handleSuperscript(end); 
					if(!tag) return;
				case 20130: //sub
					handleSubscript(end); 
			}
			
		}
		
	}
	
	private boolean tagEndsWithNewline() {
		boolean tag = TaggablePageElement.strictTagging;
		int start = position;
		
		if(tag)
			start++;
		
		for(; start < chars.length && chars[start] != '>'; ++start) {
		}
		
		start++;		
		
		if(tag) {
			if(chars[start++] == '\n')
				return true;
		}
		
		for(; start < chars.length && chars[start] <= ' '; ++start) {
			if(chars[start] == '\n')
				return true;
		}
		
		return false;
		
	}
	
	private void skipAttributeValue() {
		boolean isDouble = false;
		boolean isSingle = false;
		if((position + 2) < chars.length && chars[position] == '=' )
    	{
    		position++;
    		if(chars[position] == '"') {
    			position++;
    			isDouble = true;
    		}
    		if((!isDouble || TaggablePageElement.strictTagging) && chars[position] == '\'') {
    			position++;
    			isSingle = true;
    		}
    		
    		if(isDouble) {
    			while(position < chars.length && chars[position] != '"')
    				position++;
    		} else if(isSingle) {
    			while(position < chars.length && chars[position] != '\'')
    				position++;
    		} else {
    			while(position < chars.length && chars[position] != ' ' && chars[position] != '/' && chars[position] != '>')
    				position++;
    		}
    	}
	}
	
	private void handleParagraphTag(boolean end) {
		boolean flag = false;
		boolean tag = TaggablePageElement.strictTagging;
		if(end) {
			style = new FormattedTextAreaStyle(style);
			if(paragraphStack.size() > 1)
				paragraphStack.pop();
			
			if(paragraphStack.size() > 0)
				style.paragraph = (ParagraphStyle)paragraphStack.peek();
			
			commitWordToLine();
			if(style.paragraph.preserveWhiteSpace && tagEndsWithNewline())
				return;
			wordBuffer.setStyle(style);
			endLine(true);
			if(!tag)
				return;
		}
		flag = false;
		
		checkParagraph:
		if(lastLine == currentLine) {
			if(lines.size() > 1 && ((FormattedTextArea$Line)lines.get(lines.size() - 2)).getWords().getCount() == 0 && currentLine.getWords().getCount() == 0 && wordChars == 0) {
				currentLine.setNewParagraph(true);
				if(!tag)
					break checkParagraph;
			}
			if(lines.size() > 1 && ((FormattedTextArea$Line)lines.get(lines.size() - 2)).getWords().getCount() > 0 && currentLine.getWords().getCount() == 0 && wordChars == 0) {
				((FormattedTextArea$Line)lines.get(lines.size() - 2)).setEndParagraph(true);
				yPosition += ((FormattedTextArea$Line)lines.get(lines.size() - 2)).getStyle().paragraph.spacingAfter;
				currentLine.setNewParagraph(true);
				if(!tag)
					break checkParagraph;
			}
					
			if(lines.size() > 1 && ((FormattedTextArea$Line)lines.get(lines.size() - 2)).getWords().getCount() == 0 && (currentLine.getWords().getCount() > 0 || wordChars > 0)) {
				currentLine.setNewParagraph(true);
			}
			flag = true;				
		}
		if(paragraphStack.size() == 0)
			paragraphStack.push(style.paragraph);
		
		style = new FormattedTextAreaStyle(style);
		
		if(tag || !atTagEnd()) {		
			do {
				switch(readTagName()) {
					case 690099417:
						applySpacingBefore();
						if(!tag)
							continue;
					case 689167772:
						applySpacingAfter();
						if(!tag)
							continue;
					case 316806612: //indent
						applyIndent();
						if(!tag)
							continue;
					case 407979258:
						applyLeftIndent();
						if(!tag)
							continue;
					case 611432285:
						applyRightIndent();
						if(!tag)
							continue;
					case 1451246: //align
						applyAlign();
						if(!tag)
							continue;
					case 667321232:
						applyAllowOrphanLines();
						if(!tag)
							continue;
					case 104950243:
						applyPreserveWhiteSpace();
						if(!tag)
							continue;
				}
				skipAttributeValue();							
			} while(!atTagEnd());
		}
		
		if(chars[position - 1] != '/') {
			paragraphStack.push(style.paragraph);
			
			if(currentLine.getWords().getCount() < 1 && segmentLength == 0 && wordChars <= 0) {
				currentLine.setStyle(style, size() == 1);
			}
			
			if((wordChars <= 0 && currentLine.getWords().getCount() <= 0 && !flag) || (style.paragraph.preserveWhiteSpace && tagEndsWithNewline())) {
				return;
			}

			if(wordChars == 0 && currentLine.getWords().getCount() > 0) {
				wordBuffer.setStyle(style);
			}
			endLine(true);	
			if(!tag)
				return;
		}
		style.paragraph = (ParagraphStyle)paragraphStack.peek();			
		
		if(!style.paragraph.preserveWhiteSpace || !tagEndsWithNewline()) {
			endLine(true);
		}
				
		
	}
	
	private void handleFontTag(boolean end) {
		boolean tag = TaggablePageElement.strictTagging;

		if(end) {
			style = new FormattedTextAreaStyle(style);
			
			if(fontStack.size() > 1)
				style.font = ((FontStyle)fontStack.pop());
			
			if(fontStack.size() > 0) {
				style.font = (FontStyle)fontStack.peek();
				fontDirty = true;
			} else
				return;
			if(!tag)
				return;
		}
		if(fontStack.size() == 0)
			fontStack.push(style.font);
		
		style = new FormattedTextAreaStyle(style);

		if(tag || !atTagEnd()) {
			
			do
			{
				switch(readTagName())
				{
				case 197733: //face
					applyFontFace();
					if(!tag)
						continue;

				case 632645: //size
					applyFontSizeKeyword();
					if(!tag)
						continue;

				case 552902102:
					applyFontSize();
					if(!tag)
						continue;

				case 3650034: //color
					applyColor();
					if(!tag)
						continue;
				}
				skipAttributeValue();
			} while(!atTagEnd());
		}
		if(chars[position - 1] != '/') {
			fontStack.push(style.font);
			if(!tag)
				return;
		}
		
		style.font = (FontStyle)fontStack.peek();
		
	}
	
	private boolean atTagEnd() {
		for(; (position < chars.length) && ((chars[position] < '!') || (chars[position] == '/') || (chars[position] == '\'') || (chars[position] == '"')); ++position) {
		}
		return (position >= chars.length) || (chars[position] == '>');
	}
	
	private int readTagName() {
		int start;
		int len = 0;
		boolean tag = TaggablePageElement.strictTagging;
		
		if(tag)
			position++;

		for(; (position < chars.length) && (chars[position] < '!'); ++position)
		{
		}
		
		start = position;		
		if(tag) {
			len++;
			position++;
		}

		for(; (position < chars.length) && (chars[position] > ' ') && (chars[position] != '='); ++position)
		{
			len++;
		}
		
		return hashChars(start, len);
		
		
	}
	
	private void handleLineTag(boolean end) {
		boolean tag = TaggablePageElement.strictTagging;

		if(end) {
			style = new FormattedTextAreaStyle(style);
			
			if(lineStack.size() > 1)
				lineStack.pop();
			
			if(lineStack.size() > 0)
				style.line = (FormattedTextAreaStyle$LineStyle)lineStack.peek();
			else
				return;
			if(!tag)
				return;
		}
		
		if(lineStack.size() == 0)
			lineStack.push(style.line);
		
		style = new FormattedTextAreaStyle(style);
		
		if(tag || !atTagEnd()) {
			
			do
			{
				switch(readTagName())
				{
					case 407933225: //leading
						applyLeading();
						if(!tag)
							continue;
	
					case 405468971:
						applyLeadingType();
						if(!tag)
							continue;
				}
			skipAttributeValue();
			} while(!atTagEnd());
		}
		if(chars[position - 1] != '/')
		{
			lineStack.push(style.line);
		
			if(currentLine.getWords().getCount() >= 1 || segmentLength != 0)
				return;
			currentLine.setStyle(style, size() == 1);
			if(!tag)
				return;
		}
		
		style.line = (FormattedTextAreaStyle$LineStyle)lineStack.peek();
		
	}
	
	private int readElementName() {
		int start;
		int len = 0;
		boolean tag = TaggablePageElement.strictTagging;
		
		start = position;

		if(tag) {
			position++;
			len++;
		}
		
		for(; (position < chars.length) && (chars[position] > ' ') && (chars[position] != '/') && (chars[position] != '>'); ++position)
		{
			len++;
		}
		
		return hashChars(start, len);
		
		
	}
	
	private void applyBold(boolean isBold) {
		style = new FormattedTextAreaStyle(style);

		style.bold = isBold;
		fontDirty = true;
		
	}
	
	private void applySpacingBefore() {
		style.paragraph.spacingBefore = readFloat();
	}
	
	private void applyItalic(boolean isItalic) {
		style = new FormattedTextAreaStyle(style);

		style.italic = isItalic;
		fontDirty = true;
	}
	
	private void applySpacingAfter() {
		style.paragraph.spacingAfter = readFloat();
	}
	
	private void applyUnderline(boolean isUnderline) {
		style = new FormattedTextAreaStyle(style);

		style.underline = isUnderline;
		fontDirty = true;
	}
	
	private void applyIndent() {
		style.paragraph.indent = readFloat();
	}
	
	private void handleSuperscript(boolean end) {
		boolean tag = TaggablePageElement.strictTagging;
		if(superscriptStack == null)
			superscriptStack = new Stack();

		if(end) {
			style = new FormattedTextAreaStyle(style);
			
			if(superscriptStack.size() > 0)
				style.textRise -= ((Float)superscriptStack.pop()).floatValue();
			else
				return;
			if(!tag)
				return;
		}
		
		style = new FormattedTextAreaStyle(style);
		float rise = 0F;
		
		if(tag || !atTagEnd()) {
			
			do
			{
				switch(readTagName())
				{
					case 248468565:
						rise = readFloat();
						if(!tag)
							continue;
							break;

					case 509824180:
						rise = readFloat();
						if(!tag)
							continue;
							break;
				}
			skipAttributeValue();
			} while(!atTagEnd());
		}		

		if(rise == 0F)
			rise = style.font.size / 3F;
		
		style.textRise += rise;
		
		superscriptStack.push(new Float(rise));
	}
	
	private void applyLeftIndent() {
		style.paragraph.leftIndent = readFloat();
	}
	
	private void handleSubscript(boolean end) {
		boolean tag = TaggablePageElement.strictTagging;
		if(subscriptStack == null)
			subscriptStack = new Stack();

		if(end) {
			style = new FormattedTextAreaStyle(style);
			
			if(subscriptStack.size() > 0)
				style.textRise += ((Float)subscriptStack.pop()).floatValue();
			else
				return;
			if(!tag)
				return;
		}
		
		style = new FormattedTextAreaStyle(style);
		float rise = 0F;
		
		if(tag || !atTagEnd()) {
			
			do
			{
				switch(readTagName())
				{
					case 248468565:
						rise = readFloat();
						if(!tag)
							continue;
							break;

					case 509824180:
						rise = readFloat();
						if(!tag)
							continue;
							break;
				}
			skipAttributeValue();
			} while(!atTagEnd());
		}		

		if(rise == 0F)
			rise = style.font.size / 3F;
		
		style.textRise -= rise;
		
		subscriptStack.push(new Float(rise));
	}
	
	private void applyRightIndent() {
		style.paragraph.rightIndent = readFloat();
	}
	
	private void applyAllowOrphanLines() {
		style.paragraph.allowOrphanLines = Boolean.parseBoolean(readAttributeValue());
	}
	
	private void applyPreserveWhiteSpace() {
		style.paragraph.preserveWhiteSpace = Boolean.parseBoolean(readAttributeValue());

	}
	
	private void applyAlign() {
		String align = readAttributeValue().toLowerCase();
		
		if(align.equals(keywords[5])) {
			style.paragraph.align = TextAlign.LEFT;
		}
		if(align.equals(keywords[6])) {
			style.paragraph.align = TextAlign.RIGHT;
		}
		if(align.equals(keywords[4])) {
			style.paragraph.align = TextAlign.CENTER;
		}
		if(align.equals(keywords[3])) {
			style.paragraph.align = TextAlign.JUSTIFY;
		}
		

	}
	
	private void applyLeading() {
		style.line.leading = readFloat();
	}
	
	private void applyLeadingType() {
		String leadingType = readAttributeValue().toLowerCase();
	
		if(leadingType.equals(keywords[2])) {
			style.line.leadingType = LineLeadingType.AUTO;
		}
		if(leadingType.equals(keywords[1])) {
			style.line.leadingType = LineLeadingType.AUTO;
		}
		if(leadingType.equals(keywords[0])) {
			style.line.leadingType = LineLeadingType.EXACTLY;
		}
	}
	
	private void applyFontSizeKeyword() {
		boolean tag = TaggablePageElement.strictTagging;
		switch(readInt())
		{
		case 0:
			style.font.size = 6F;
			if(!tag)
				return;

		case 1:
			style.font.size = 8F;
			if(!tag)
				return;

		case 2:
			style.font.size = 10F;
			if(!tag)
				return;

		case 3:
			style.font.size = 12F;
			if(!tag)
				return;

		case 4:
			style.font.size = 14F;
			if(!tag)
				return;

		case 5:
			style.font.size = 18F;
			if(!tag)
				return;

		case 6:
			style.font.size = 24F;
			if(!tag)
				return;

		case 7:
			style.font.size = 36F;
			return;
		}
	}
	
	private void applyFontSize() {
		style.font.size = readFloat();
	}
	
	private void applyFontFace() {
		boolean tag = TaggablePageElement.strictTagging;
		String fontName = readAttributeValue().toLowerCase();
		FontFamily found = null;
		
		applyFace:
		{
			if(fontName.equals(keywords[10])) {
				style.font.face = FontFamily.getHelvetica();
				if(!tag)
					break applyFace;
			}
			if(fontName.equals(keywords[11])) {
				style.font.face = FontFamily.getTimes();
				if(!tag)
					break applyFace;
			}
			if(fontName.equals(keywords[9])) {
				style.font.face = FontFamily.getCourier();
				if(!tag)
					break applyFace;
			}
			if(fontName.equals(keywords[8])) {
				style.font.face = FontFamily.getSymbol();
				if(!tag)
					break applyFace;
			}
			if(fontName.equals(keywords[7])) {
				style.font.face = FontFamily.getZapfDingbats();
				if(tag) {
					found = source.getFontFaces().getFontFamily(fontName);
				}
			} else {
				found = source.getFontFaces().getFontFamily(fontName);
			}
		}
		
		if(found != null)
		{
			style.font.face = found;
		}

		fontDirty = true;
		
	}
	
	private void applyColor() {
		style.font.color = Color.fromString(readAttributeValue());
	}
	
	private float readFloat() {
		return Float.valueOf(readAttributeValue()).floatValue();
	}
	
	private int readInt() {
		return Integer.valueOf(readAttributeValue()).intValue();
	}	
	
	private String readAttributeValue() {
		boolean isDouble = false;
		boolean isSingle = false;
		String value = "";
		int len = 0;
		boolean tag = TaggablePageElement.strictTagging;
		
		for(; (position < chars.length) && (chars[position] != '='); position++) {}

		
		if((position + 2) < chars.length && chars[position] == '=' ) {
			position++;
			if(tag)
				position++;
			for(; (position < chars.length) && (chars[position] <= ' '); ++position) {}

			if(chars[position] == '"') {
				position++;
				isDouble = true;
			}
			if((!isDouble || tag) && chars[position] == '\'') {
				position++;
				isSingle = true;
			}

			int t = position;
			if(isDouble) {
				for(; (position < chars.length) && (chars[position] != '"'); position++, len++){}
				value = new String(chars, t, len);
				
			}	else if(isSingle) {
				for(; (position < chars.length) && (chars[position] != '\''); position++, len++){}
				value = new String(chars, t, len);
				
			} else {
				for(; (position < chars.length) && (chars[position] != ' '  && chars[position] != '/' && chars[position] != '>'); position++, len++){}
				value = new String(chars, t, len);
			}
		} else {
			if((position < chars.length) && (chars[position] == '='))
					position++;
		}
		
		
		return value;
		
	}

	// XOR-decodes an obfuscated string; interning keeps a single copy of each.
	private static String decodeString(char[] c) {
		int len = c.length;
		
		for(int i = 0; len > i; ++i) {
			int n;
			switch(i % 5) {
			case 0:
				n = 93;
				break;
			case 1:
				n = 119;
				break;
			case 2:
				n = 42;
				break;
			case 3:
				n = 125;
				break;
			default:
				n = 106;
				break;
			}
			c[i] = (char)(c[i] ^ (char)n);
		}
		
		return new String(c).intern();
	}
	
	private static char[] stringToChars(String s) {
		char[] c = s.toCharArray();
		
		if(c.length < 2)
			c[0] = (char)(c[0] ^ 106);
		
		return c;
	}

	public void addLine(boolean hardReturn, boolean lastInParagraph)
	{
		if(currentLine != null)
		{
			if(currentLine.getNewParagraph() && lines.size() > 0)
			{
				yPosition += currentLine.getStyle().paragraph.spacingBefore;
			}
			if(hardReturn)
			{
				currentLine.setHardReturn(true);
				currentLine.setEndParagraph(lastInParagraph);
				if(lastInParagraph)
				{
					pendingParagraph = true;
				}
			}
			yPosition = currentLine.finalizeLine(yPosition);
			if(hardReturn && lastInParagraph)
			{
				yPosition += currentLine.getStyle().paragraph.spacingAfter;
			}
		}
		
		currentLine = new FormattedTextArea$Line(textArea, source, wordBuffer.getStyle(), pendingParagraph);
		lines.add(currentLine);
		pendingParagraph = false;
	}

	public void commitSegmentToWord()
	{
		if(segmentLength != 0 || spaceCount != 0)
		{
			if(segmentLength > 0 || wordChars > 0 || currentLine.getLength() > 0 || pendingSpace || style.paragraph.preserveWhiteSpace)
			{
				wordBuffer.addSegment(new FormattedSegment(textArea, style, wordStart, segmentLength, segmentWidth, spaceCount, spaceWidth));
				wordWidth += segmentWidth + spaceWidth;
				wordChars += segmentLength + spaceCount;
			}
			segmentWidth = 0F;
			segmentLength = 0;
			spaceWidth = 0F;
			spaceCount = 0;
		}
	}

	public void commitWordToLine()
	{
		if(wordChars != 0)
		{
			if((!firstOnLine || wordBuffer.getSegmentCount() > 1) && wordBuffer.getWidth() > currentLine.getMaximumWidth() - currentLine.getWidth()) {
				addLine(false, false);
			}
			currentLine.addWord(wordBuffer);
			wordBuffer = new FormattedLine(textArea, style);
			wordWidth = 0F;
			wordChars = 0;
			firstOnLine = false;
			pendingSpace = false;
		}
	}

	public Iterator getInumerator()
	{
		return lines.iterator();
	}

	public FormattedTextArea$Line getLine(int index)
	{
		return (FormattedTextArea$Line)lines.get(index);
	}

	public int getLineCount(float height, int startLine)
	{
		int lineCount = 0;
		boolean tag = TaggablePageElement.strictTagging;
		if(startLine != 0)
		{
			height += getLine(startLine).getYOffset() - getLine(startLine).getAscender();
		}
		if(startLine < size())
		{
			lineCount = 0;
			int tempLine;
			for(tempLine = startLine; tempLine < size() && (lineCount == 0 || height > getLine(tempLine).getYOffset() + getLine(tempLine).getDescender()); ++lineCount)
			{
				tempLine++;
			}
			if(lineCount > 2 && !getLine(tempLine - 1).getStyle().paragraph.allowOrphanLines)
			{
				if(getLine(tempLine - 1).getNewParagraph() && !getLine(tempLine - 1).getEndParagraph())
				{
					lineCount--;
					if(!tag)
						return lineCount;
				}
				if(getLine(tempLine - 2).getNewParagraph() && tempLine + 1 < size() && !getLine(tempLine - 1).getEndParagraph() && getLine(tempLine).getEndParagraph())
				{
					lineCount -= 2;
					if(!tag)
						return lineCount;
				}
				if(tempLine > 2 && size() > tempLine && getLine(tempLine).getEndParagraph())
				{
					lineCount--;
				}
			}
		}
		return lineCount;
	}
	
	public int getLineCountNoMin(float height, int startLine)
	{
		int lineCount = 0;
		boolean tag = TaggablePageElement.strictTagging;
		if(startLine != 0)
		{
			height += getLine(startLine).getYOffset() - getLine(startLine).getAscender();
		}
		if(startLine < size())
		{
			lineCount = 0;
			int tempLine;
			for(tempLine = startLine; tempLine < size() && height > getLine(startLine).getYOffset() + getLine(startLine).getDescender(); ++lineCount)
			{
				tempLine++;
			}
			if(lineCount > 2 && !getLine(tempLine - 1).getStyle().paragraph.allowOrphanLines)
			{
				if(getLine(tempLine - 1).getNewParagraph() && !getLine(tempLine - 1).getEndParagraph())
				{
					lineCount--;
					if(!tag)
						return lineCount;
				}
				if(getLine(tempLine - 2).getNewParagraph() && tempLine + 1 < size() && !getLine(tempLine - 1).getEndParagraph() && getLine(tempLine).getEndParagraph())
				{
					lineCount -= 2;
					if(!tag)
						return lineCount;
				}
				if(tempLine > 2 && size() > tempLine && getLine(tempLine).getEndParagraph())
				{
					lineCount--;
				}
			}
		}
		return lineCount;
	}

	public float getRequiredHeight(int startLine)
	{
		if(startLine == 0)
		{
			return yPosition + 0.001F;
		} else
		{
			return (yPosition - getLine(startLine).getYOffset()) + getLine(startLine).getAscender() + 0.001F;
		}
	}

	public int getSize()
	{
		return lines.size();
	}

	public float getTextHeight(int startLine, int numLines)
	{
		float height = (getLine(startLine + numLines - 1).getYOffset() - getLine(startLine).getYOffset()) + getLine(startLine + numLines - 1).getDescender() + getLine(startLine).getAscender();
		return height;
	}

	public float getVAlignOffset(VAlign valign, float height, int startLine, int numLines)
	{
		float vAlignAdjust = 0F;
		switch(valign.getValue())
		{
		default:
			break;

		case 2:
			vAlignAdjust = (height - getTextHeight(startLine, numLines)) / 2F;
			break;

		case 3:
			vAlignAdjust = height - getTextHeight(startLine, numLines);
			break;
		}
		return vAlignAdjust;
	}

    public void parse() {
    	while(position < chars.length) {
        	parseData();
    	}
    	commitSegmentToWord();
    	commitWordToLine();
    	if(currentLine.getWidth() > 0F) {
    		currentLine.setHardReturn(true);
    		currentLine.setEndParagraph(true);
    		
    		if(currentLine.getNewParagraph() && lines.size() > 0)
            {
                yPosition += currentLine.getStyle().paragraph.spacingBefore;
            }     		
            yPosition = currentLine.finalizeLine(yPosition);

            if(!TaggablePageElement.strictTagging)
            	return;
    	}
    	if(lines.size() > 1) {
    		yPosition = getLine(lines.size() - 2).getYOffset() + getLine(lines.size() - 2).getDescender();
			lines.remove(lines.size() - 1);
    	}    	
    }
    
    public void parseData() {
    	if(chars[position] > ' ') {
            setWord();
            if(!TaggablePageElement.strictTagging)
                return;
        }
        setSpace();    	
    }
    
    public void setEntity() {
    	boolean flag = false;
    	boolean tag = TaggablePageElement.strictTagging;
    	int len = 0;
    	
        position++;
        commitSegmentToWord();
        int start = position;
        if(position < chars.length)
        {
            while(chars[position] != ';' && len < 6)
            {
                position++;
                len++;
                if(position >= chars.length)
                    return;
            }
        }
        if(chars[start] == '#')
        {
            int value = 0;
            int digit = start + 1;
            int end = (digit + len) - 1;
            if(tag || digit < end)
            {
                do
                {
                    if(chars[digit] >= '0' && chars[digit] <= '9')
                        value = (value * 10 + chars[digit]) - 48;
                } while(++digit < end);
            }
            if(value < 32)
            {
                flag = true;
            } else
            {
                chars[position] = (char)value;
                if(!tag)
                    flag = true;
            }
        }
        if(!flag)
        {
            switch(hashChars(start, len))
            {
            case 404: //lt
                chars[position] = '<';
                if(!tag)
                {
                    flag = true;
                    break;
                }

            case 244: //gt
                chars[position] = '>';
                if(!tag)
                {
                    flag = true;
                    break;
                }

            case 1456: //amp
                chars[position] = '&';
                if(!tag)
                {
                    flag = true;
                    break;
                }

            case 579060: //quot
                chars[position] = '"';
                if(!tag)
                {
                    flag = true;
                    break;
                }

            case 49651: //apos
                chars[position] = '\'';
                if(!tag)
                {
                    flag = true;
                    break;
                }

            case 461424: //nbsp
                chars[position] = ' ';
                pendingSpace = true;
                if(!tag)
                {
                    flag = true;
                    break;
                }

            case 114201: //copy
                chars[position] = '\u00a9';
                if(!tag)
                {
                    flag = true;
                    break;
                }

            case 653: //tm
                chars[position] = '\u2122';
                if(!tag)
                {
                    flag = true;
                    break;
                }

            case 21562501: //trade
                chars[position] = '\u2122';
                if(!tag)
                {
                    flag = true;
                    break;
                }

            case 18599: //reg
                chars[position] = '\u00ae';
                if(!tag)
                {
                    flag = true;
                    break;
                }

            case 185935: //euro
                chars[position] = '\u20AC';
                if(!tag)
                {
                    flag = true;
                    break;
                }

            case 103892: //cent
                chars[position] = '\242';
                if(!tag)
                {
                    flag = true;
                    break;
                }

            case 17290692: //pound
                chars[position] = '\243';
                if(!tag)
                {
                    flag = true;
                    break;
                }

            case 25774: //yen
                chars[position] = '\245';
                if(!tag)
                {
                    flag = true;
                    break;
                }

            case 4263: //deg
                chars[position] = '\260';
                if(!tag)
                    flag = true;
                break;
            }
        }
        if(flag)
        {
            wordStart = position;
            segmentWidth += currentCharWidth();
            segmentLength++;
            position++;
            if(position + 1 >= chars.length || chars[position] != '&' || chars[position + 1] <= ' ' || chars[position + 1] == '&' || chars[position + 1] == '<')
                return;
            setEntity();
            if(!tag)
                return;
        }
        position -= len + 1;
        wordStart = position;
        segmentWidth += currentCharWidth();
        segmentLength++;
        position++;
    }
    
    public void setSpace() {
    	    	
    	boolean flag = false;
    	boolean tag = TaggablePageElement.strictTagging;

    	if(style.paragraph.preserveWhiteSpace) {
            if(tag || position < chars.length && chars[position] < '!') {
                do {
                    switch(chars[position]) {
                	    case '\n':
                		    if(!flag) {
                			    endLine(true);
                			    if(!tag)
                				    break;
                		    }
                    	    wordStart++;
                    	    if(!tag)
                    		    break;

                	    case '\r':
                		    endLine(true);
                		    if(!tag) {
                			    flag = true;
                			    break;
                		    }

                	    default:
                		    flag = false;
                		    spaceCount++;
                		    spaceWidth += currentCharWidth();
                    }
                    position++;
                } while(position < chars.length && chars[position] < '!');
            }
        } else {
            chars[position] = ' ';
            spaceCount++;
            spaceWidth += currentCharWidth();
            position++;
            if(tag)
            	position++;
            while(position < chars.length && chars[position] < '!')
                position++;
        }
        commitSegmentToWord();
        commitWordToLine();
    }

    public void setTag() {
        boolean tag = TaggablePageElement.strictTagging;
        position++;
        commitSegmentToWord();
        if(position < chars.length && chars[position] != '<' || chars[position] != '>')
        {
            boolean closing = chars[position] == '/';
            if(closing)
            {
                position++;
                handleTag(true);
            }
            if(!closing || tag)
            {
                handleTag(false);
                if(tag)
                    position++;
            }
            while(position < chars.length && chars[position] != '>')
                position++;
            position++;
        }
        if(position + 1 < chars.length && chars[position] == '<' && (chars[position + 1] == '/' || chars[position + 1] > ' ' && chars[position + 1] != '>' && chars[position + 1] != '<'))
            setTag();
        wordStart = position;
    }

    public void setWord() {
    	boolean tag = TaggablePageElement.strictTagging;
    	wordStart = position;
    	if(!tag) {
    		if(position >= chars.length || chars[position] <= ' ')
    			return;
    	}
    	do {
    		if(chars[position] == '&' && position + 1 < chars.length && chars[position + 1] > ' ' && chars[position + 1] != '&' && chars[position + 1] != '<'){
    			setEntity();
    			if(position >= chars.length || chars[position] <= ' ')
					return;
    		}
    		if(chars[position] == '<' && position + 1 < chars.length && (chars[position + 1] == '/' || chars[position + 1] > ' ' && chars[position + 1] != '>' && chars[position + 1] != '<' )){
    			setTag();
    			if(!tag)
					return;
    		}
    		float charWidth = currentCharWidth();
    		if(segmentLength > 0 && segmentWidth + charWidth + wordBuffer.getWidth() > currentLine.getMaximumWidth()) {
    			commitSegmentToWord();
    			commitWordToLine();
    			addLine(false, false);
    			wordStart = position;
    		}
    		segmentWidth += charWidth;
    		segmentLength++;
    		position++;
    	} while(position < chars.length && chars[position] > ' ');    	
    }
    
	public int size() {
		return lines.size();
	}	
}
