/*
 * Holds the paragraph settings of a text style as public fields, defaulting to left alignment,
 * zero indents and spacing, and both flags off. The copy constructor gives each copied text style
 * its own instance, so changing a copy leaves the source alone.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.TextAlign;

/**
 * The paragraph settings of a FormattedTextAreaStyle: alignment, indents,
 * spacing, orphan lines and white space.
 */
public class ParagraphStyle {

	public TextAlign align = TextAlign.LEFT;
	public float indent = 0;
	public float leftIndent = 0;
	public float rightIndent = 0;
	public float spacingBefore = 0;
	public float spacingAfter = 0;
	public boolean allowOrphanLines = false;
	public boolean preserveWhiteSpace = false;

	public ParagraphStyle() {
	}

	public ParagraphStyle(ParagraphStyle from) {
		align = from.align;
		indent = from.indent;
		leftIndent = from.leftIndent;
		rightIndent = from.rightIndent;
		spacingBefore = from.spacingBefore;
		spacingAfter = from.spacingAfter;
		allowOrphanLines = from.allowOrphanLines;
		preserveWhiteSpace = from.preserveWhiteSpace;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ParagraphStyle)) {
			return false;
		}
		ParagraphStyle p = (ParagraphStyle) obj;
		// Floats are compared with ==, so any difference at all makes two styles unequal.
		return align == p.align && indent == p.indent && leftIndent == p.leftIndent
				&& rightIndent == p.rightIndent && spacingBefore == p.spacingBefore
				&& spacingAfter == p.spacingAfter && allowOrphanLines == p.allowOrphanLines
				&& preserveWhiteSpace == p.preserveWhiteSpace;
	}

	@Override
	public int hashCode() {
		// Only the five spacing fields feed the hash, so styles equal by equals still hash alike;
		// e.g. indent 10 and leftIndent 2 give 10 + 6 = 16.
		return (int) (indent + leftIndent * 3 + rightIndent * 7 + spacingBefore * 11 + spacingAfter * 13);
	}
}
