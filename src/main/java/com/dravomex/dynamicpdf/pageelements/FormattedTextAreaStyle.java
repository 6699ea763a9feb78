package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.FontFamily;
import com.dravomex.dynamicpdf.Grayscale;
import com.dravomex.dynamicpdf.LineLeadingType;

/**
 * The style of a FormattedTextArea's text: its font, paragraph and line
 * settings, bold, italic, underline and text rise. The markup of the text
 * changes a copy of it for each run.
 */
public class FormattedTextAreaStyle {

	public FontStyle font;
	public ParagraphStyle paragraph;
	public LineStyle line;
	public boolean bold = false;
	public boolean italic = false;
	public boolean underline = false;
	public float textRise = 0;
	private boolean embedded;

	/**
	 * The line settings of a FormattedTextAreaStyle.
	 */
	public static class LineStyle {
		/**
		 * Example of the default: a 10 point font gets a leading of 12.
		 */
		public float leading;
		public LineLeadingType leadingType = LineLeadingType.AUTO;

		public LineStyle(float leading) {
			this.leading = leading;
		}

		public LineStyle(LineStyle from) {
			leading = from.leading;
			leadingType = from.leadingType;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof LineStyle && ((LineStyle) obj).leading == leading
					&& ((LineStyle) obj).leadingType == leadingType;
		}

		@Override
		public int hashCode() {
			// Equal line styles have equal leading, so this matches equals.
			return (int) leading;
		}
	}

	/**
	 * Creates a style.
	 *
	 * @param fontFamily the font family of the text.
	 * @param fontSize the font size of the text.
	 * @param embedded whether the fonts are embedded.
	 */
	public FormattedTextAreaStyle(FontFamily fontFamily, float fontSize, boolean embedded) {
		this.embedded = embedded;
		font = new FontStyle(fontFamily, fontSize, Grayscale.getBlack());
		paragraph = new ParagraphStyle();
		// Default leading is 1.2 times the font size.
		line = new LineStyle(fontSize * 1.2F);
	}

	/**
	 * Creates a copy of a style.
	 *
	 * @param from the style to copy.
	 */
	public FormattedTextAreaStyle(FormattedTextAreaStyle from) {
		embedded = from.embedded;
		// The nested styles are copied, so the markup can change a run's copy without changing the
		// style it came from; the font face and colour objects are still shared.
		font = new FontStyle(from.font);
		paragraph = new ParagraphStyle(from.paragraph);
		line = new LineStyle(from.line);
		bold = from.bold;
		italic = from.italic;
		underline = from.underline;
		textRise = from.textRise;
	}

	/**
	 * Gets the font of the style's family for its bold and italic settings.
	 *
	 * @return the font.
	 */
	public Font getFont() {
		FontFamily face = font.face;
		// Bold and italic together are checked first, or the bold branch would hide it.
		if (bold && italic) {
			return face.getBoldItalic();
		}
		if (bold) {
			return face.getBold();
		}
		if (italic) {
			return face.getItalic();
		}
		return face.getRegular();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FormattedTextAreaStyle)) {
			return false;
		}
		FormattedTextAreaStyle s = (FormattedTextAreaStyle) obj;
		// The face is compared by identity and the colour null-safely; the private embedded flag
		// takes part too.
		return s.font.face == font.face && s.font.size == font.size
				&& (s.font.color == null ? font.color == null : s.font.color.equals(font.color))
				&& s.paragraph.equals(paragraph) && s.line.equals(line) && s.bold == bold
				&& s.italic == italic && s.underline == underline && s.textRise == textRise
				&& s.embedded == embedded;
	}

	@Override
	public int hashCode() {
		// Uses only fields that equals compares, so equal styles hash alike. Example: size 10.5,
		// bold and underlined gives 10 + 1 + 4 = 15.
		return (int) font.size + (bold ? 1 : 0) + (italic ? 2 : 0) + (underline ? 4 : 0);
	}
}
