package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Font;

import java.util.Iterator;

public class FormattedTextArea$Line
{
	private FormattedTextAreaStyle style;
	private final FormattedTextArea textArea;
	private boolean hardReturn;
	private boolean newParagraph;
	private boolean endParagraph;
	private FormattedTextArea containingArea;
	private LineList words;
	private float width;
	private int spaceCount;
	private int length;
	private float leading;
	private float ascender;
	private float descender;
	private float lineGap;
	private float maximumWidth;
	private float wordSpacing;
	private float characterSpacing;
	private float yOffset;

	public FormattedTextArea$Line(FormattedTextArea ta, FormattedTextArea area, FormattedTextAreaStyle style, boolean newParagraph)
	{
		textArea = ta;
		hardReturn = false;
		this.newParagraph = false;
		endParagraph = false;
		containingArea = null;
		words = new LineList(textArea, null);
		width = 0;
		spaceCount = 0;
		length = 0;
		leading = 0;
		ascender = 0;
		descender = 0;
		lineGap = 0;
		maximumWidth = 0;
		wordSpacing = 0;
		characterSpacing = 0;
		yOffset = 0;
		containingArea = area;
		this.newParagraph = newParagraph;
		setStyle(style, true);
		words = new LineList(ta, null);
	}

	static float leadingOf(FormattedTextArea$Line line)
	{
		return line.leading;
	}

	private void recalculateTotals()
	//update line statistics after trailing spaces have been removed
	{
		boolean tagging = TaggablePageElement.strictTagging;
		width = 0;
		spaceCount = 0;
		length = 0;
		Iterator word_i = getWords().getLineIterator();
		if(tagging || word_i.hasNext())
		{
			do
			{
				FormattedLine word = (FormattedLine)word_i.next();
				Iterator segment_i = word.getSegments().getSegmentIterator();
				if(tagging || segment_i.hasNext())
				{
					do
					{
						FormattedSegment segment = (FormattedSegment)segment_i.next();
						width += segment.getWidth();
						spaceCount += segment.getSpaceCount();
						length += segment.getLength();
					}
					while(segment_i.hasNext());
				}
			}
			while(word_i.hasNext());
		}
	}

	void setNewParagraph(boolean value)
	{
		newParagraph = value;
	}

	public void addWord(FormattedLine word)
	{
		this.words.addLine(word);

		width += word.getWidth() + word.getSpaceWidth();
		if(word.getLeading() > leading)
			leading = word.getLeading();
		if(word.getAscender() > ascender)
			ascender = word.getAscender();
		if(word.getDescender() > descender)
			descender = word.getDescender();
		if(word.getLineGap() > lineGap)
			lineGap = word.getLineGap();
	}

	public void calculatePlacement()
	{
		//	calculate word and character spacing
		//	for justified and distributed alignment

		boolean tagging = TaggablePageElement.strictTagging;
		switch(getStyle().paragraph.align.getValue())
		{
			case 5:
				if(getHardReturn() || getLength() == 1) //check for special cases
				//	that require leftmost justification
					if(getStyle().paragraph.align.getValue() != 5)
				 	return;
				if(getSpaceCount() > 0)
				{
					wordSpacing = (getMaximumWidth() - getWidth()) / getSpaceCount();
					if(!tagging)
						return;
				}
				characterSpacing = (getMaximumWidth() - getWidth()) / (getLength() - 1);
				break;
			case 4:
				if(getHardReturn() || getLength() == 1 //check for special cases
				//	that require leftmost justification
				 )
				 return;
				if(getSpaceCount() > 0)
				{
					wordSpacing = (getMaximumWidth() - getWidth()) / getSpaceCount();
					if(!tagging)
						return;
				}
				characterSpacing = (getMaximumWidth() - getWidth()) / (getLength() - 1);
				break;
			default:
				return;
		}
	}


	public float finalizeLine(float yOffset)
	{
		boolean tagging = TaggablePageElement.strictTagging;
		switch(style.line.leadingType.getValue())
		{
			case 0:
				// leading taken from the font metrics
				yOffset += ascender;
				if(!tagging)
					break;

			case 1:
				// leading of at least the style's value
				if(style.line.leading > ascender + descender + lineGap)
				{
					leading = style.line.leading;
					ascender = leading - descender - lineGap;
				}
				yOffset += ascender;
				if(!tagging)
					break;

			case 2:
				// leading of exactly the style's value, metrics scaled to fit
				leading = style.line.leading;
				float scale = leading / (ascender + descender + lineGap);
				ascender *= scale;
				descender *= scale;
				lineGap = scale * lineGap;
				yOffset += ascender;
			break;
		}

		this.yOffset = yOffset;

		yOffset += descender + lineGap;
		getWords().trimTrailingBlank();
		recalculateTotals();

		return yOffset;
	}

	public float getAscender()
	{
		return ascender;
	}

	public float getCharacterSpacing()
	{
		return characterSpacing;
	}

	public float getDescender()
	{
		return descender;
	}

	public boolean getEndParagraph()
	{
		return endParagraph;
	}

	public boolean getHardReturn()
	{
		return hardReturn;
	}

	public float getLeading()
	{
		return leading;
	}

	public int getLength()
	{
		return length;
	}

	public float getLineGap()
	{
		return lineGap;
	}

	public float getMaximumWidth()
	{
		return maximumWidth;
	}

	public boolean getNewParagraph()
	{
		return newParagraph;
	}

	public float getRemainingWidth()
	{
		return maximumWidth - width;
	}

	public int getSpaceCount()
	{
		return spaceCount;
	}

	public FormattedTextAreaStyle getStyle()
	{
		return style;
	}

	public float getWidth()
	{
		return width;
	}

	public float getWordSpacing()
	{
		return wordSpacing;
	}

	public LineList getWords()
	{
		return words;
	}

	public float getYOffset()
	{
		return yOffset;
	}

	public void setEndParagraph(boolean endParagraph)
	{
		this.endParagraph = endParagraph;
	}

	public void setHardReturn(boolean value)
	{
		hardReturn = value;
	}

	public void setStyle(FormattedTextAreaStyle style, boolean initializing)
	{
		if(newParagraph && !initializing)
			yOffset += style.paragraph.spacingBefore - this.style.paragraph.spacingBefore;

		this.style = style;

		Font font = style.getFont();
		float fontSize = style.font.size;

		leading = font.getDefaultLeading(fontSize);

		ascender = font.getAscender(fontSize);
		descender = -font.getDescender(fontSize);
		lineGap = font.getLineGap(fontSize);
		maximumWidth = containingArea.getWidth() - this.style.paragraph.leftIndent - this.style.paragraph.rightIndent;
		if(newParagraph)
			maximumWidth -= this.style.paragraph.indent;
	}
}
