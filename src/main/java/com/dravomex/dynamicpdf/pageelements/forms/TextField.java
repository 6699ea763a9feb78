/*
 * Places a text form field on a page and links it into the document's field tree. prepare and draw
 * share the same steps: reject a CFF-based OpenType font for PDF 1.3 to 1.5, split the full name
 * into a parent path and a last part, find the field list for that path, and build a
 * TextFieldWidget through createWidget. If the list already holds a same-named TextFieldWidget,
 * the new widget becomes an unnamed child of it. prepare only writes the widget's appearance,
 * while draw also adds the widget to the field tree, the page annotations and the tag structure.
 * buildFlags turns the boolean options into field flags once and caches them.
 */
package com.dravomex.dynamicpdf.pageelements.forms;

import com.dravomex.dynamicpdf.Align;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.PdfVersion;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.forms.FormField;
import com.dravomex.dynamicpdf.forms.FormFieldAlign;
import com.dravomex.dynamicpdf.forms.FormFieldFlags;
import com.dravomex.dynamicpdf.forms.FormFieldList;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.text.CffFont;
import com.dravomex.dynamicpdf.text.OpenTypeFont;

public class TextField extends FormElement {
	/**
	 * Filled at class load; index 1 is the regex used to split field names, 3 is the message for
	 * the font and version conflict, 2 for a name clash with another kind of field, and 0 for an
	 * out-of-range maximum length.
	 */
	private static String[] labels;

	static {
		TextField.labels = new String[] { decrypt(decodeChars("")),
				decrypt(decodeChars("")), decrypt(decodeChars("")),
				decrypt(decodeChars("")) };
	}

	private static String decrypt(char[] charArray) {
		for (int length = charArray.length, i = 0; length > i; ++i) {
			int n = 65;
			switch (i % 5) {
			case 0:
				n = 101;
				break;
			case 1:
				n = 75;
				break;
			case 2:
				n = 89;
				break;
			case 3:
				n = 46;
				break;
			case 4:
				n = 79;
				break;
			}
			charArray[i] = (char) (charArray[i] ^ n);
		}
		return new String(charArray).intern();
	}

	private static char[] decodeChars(String str) {
		char[] charArray = str.toCharArray();
		if (charArray.length == 1) {
			final char c = charArray[0];
			final int n = 79;
			charArray[0] = (char) (c ^ n);
		}
		return charArray;
	}

	/**
	 * Null until setFont; the CFF version check applies only when it is an OpenTypeFont.
	 */
	private Font font;

	private float fontSize;

	private String defaultValue;

	private boolean multiLine;

	private boolean password;

	private boolean required;

	private boolean noExport;

	/**
	 * 0 means no limit; setMaxLength accepts only 1 to 1000000000, so it cannot be set back to 0.
	 */
	private int maxLength;

	private Align align;

	/**
	 * Cache for buildFlags; while it is the NONE instance, the flags are recomputed from the
	 * booleans.
	 */
	private FormFieldFlags flags;

	public TextField(String fieldName, float x, float y, float width,
			float height) {
		super(fieldName, x, y, width, height);

		this.font = null;
		this.fontSize = 0.0f;
		this.defaultValue = null;
		this.multiLine = false;
		this.password = false;
		this.required = false;
		this.noExport = false;
		this.maxLength = 0;
		this.align = Align.LEFT;
		this.flags = FormFieldFlags.NONE;
	}

	/**
	 * Converts the element's box into PDF coordinates through the page dimensions: the start
	 * corner comes from getX and getY, the far corner from position plus size, and the width and
	 * height are scaled.
	 */
	private TextFieldWidget createWidget(final String name, final PageWriter pageWriter) {
		float pdfY = pageWriter.getDimensions().getPdfY(super.getY());
		final float pdfX = pageWriter.getDimensions().getPdfX(super.getX());
		float pdfX2 = 0.0f;
		float pdfY2 = 0.0f;
		float width = 0.0f;
		float height = 0.0f;
		compute: {
			// Rotated by 90 or 270 degrees: width and height swap
			if (super.getRotate() % 360 == 90 || super.getRotate() % 360 == 270) {
				// For rotate 90 with width 100 and height 20, the far corner is at x+20, y+100 and
				// the widget width is 100 times scaleY. A negative angle such as -90 stays -90
				// after % and takes the unswapped branch.
				pdfX2 = pageWriter.getDimensions().convertX(
						super.getX() + super.getHeight());
				pdfY2 = pageWriter.getDimensions().convertY(
						super.getY() + super.getWidth());
				width = super.getWidth()
						* pageWriter.getDimensions().getScaleY();
				height = super.getHeight()
						* pageWriter.getDimensions().getScaleX();
				if (!FormElement.skipFlag) {
					break compute;
				}
			}
			pdfX2 = pageWriter.getDimensions().convertX(
					super.getX() + super.getWidth());
			pdfY2 = pageWriter.getDimensions().convertY(
					super.getY() + super.getHeight());
			width = super.getWidth()
					* pageWriter.getDimensions().getScaleX();
			height = super.getHeight()
					* pageWriter.getDimensions().getScaleY();
		}
		return new TextFieldWidget(name, this, width, height, pdfY, pdfX, pdfX2, pdfY2,
				pageWriter.getPageNumber());
	}

	/**
	 * Runs the same font check and name lookup as draw, but only writes the widget appearance; it
	 * adds nothing to the page annotations or to any field's children.
	 */
	@Override
	public void prepare(final PageWriter pageWriter) {
		final Font font = this.font;
		// A CFF-based OpenType font with PDF 1.3, 1.4 or 1.5 throws before anything is written.
		if (font instanceof OpenTypeFont
				&& ((OpenTypeFont) font).getFontData() instanceof CffFont
				&& (pageWriter.getDocument().getPdfVersion() == PdfVersion.v1_3
						|| pageWriter.getDocument().getPdfVersion() == PdfVersion.v1_4 || pageWriter
						.getDocument().getPdfVersion() == PdfVersion.v1_5)) {
			throw new GeneratorException(
					TextField.labels[3]);
		}
		// The last part of the split names this field, and the earlier parts choose its list; a
		// split into p, q, r looks up r in the list for p and q.
		final String[] split = super.getName().split(
				TextField.labels[1]);
		final String s = split[split.length - 1];
		final FormFieldList list = pageWriter.getDocument().getFieldList(
				split, split.length - 1);
		final TextFieldWidget widget = this.createWidget(s, pageWriter);
		FormField formField = list.getFormField(s);
		// A same-named TextFieldWidget makes this widget an unnamed child; any other kind of
		// existing field throws.
		if (formField != null) {
			if (formField instanceof TextFieldWidget) {
				// A widget with no children is removed from the list and replaced by a parent
				// created from it, which this field then backs.
				if (!formField.hasChildFields()) {
					list.remove(formField);
					final FormField parent = ((TextFieldWidget) formField).createParent(list);
					((TextFieldWidget) parent).setTextField(this);
					widget.setName("");
					widget.writeAppearance(pageWriter);
					if (!FormElement.skipFlag) {
						return;
					}
				}
				((TextFieldWidget) formField).setTextField(this);
				widget.setName("");
				widget.writeAppearance(pageWriter);
				if (!FormElement.skipFlag) {
					return;
				}
			}
			throw new GeneratorException(
					TextField.labels[2]);
		}
		widget.writeAppearance(pageWriter);
	}

	/**
	 * Computes the flags once and caches them, so setter calls made after the first call do not
	 * change the result. Each bit starts clear, so the XORs only set bits: multiLine and required
	 * give 0x1000 | 0x2 = 4098, and password sets both 0x2000 and 0x400000.
	 */
	FormFieldFlags buildFlags() {
		if (this.flags == FormFieldFlags.NONE) {
			int n = 0;
			if (this.multiLine) {
				n |= 0x1000;
			}
			if (this.password) {
				n = (n ^ 0x2000 ^ 0x400000);
			}
			if (this.isReadOnly()) {
				n = (n ^ 0x1);
			}
			if (this.required) {
				n = (n ^ 0x2);
			}
			if (this.noExport) {
				n = (n ^ 0x4);
			}
			this.flags = new FormFieldFlags(n);
		}
		return this.flags;
	}

	@Override
	public void draw(final PageWriter pageWriter) {
		final Font font = this.font;
		if (font instanceof OpenTypeFont
				&& ((OpenTypeFont) font).getFontData() instanceof CffFont
				&& (pageWriter.getDocument().getPdfVersion() == PdfVersion.v1_3
						|| pageWriter.getDocument().getPdfVersion() == PdfVersion.v1_4 || pageWriter
						.getDocument().getPdfVersion() == PdfVersion.v1_5)) {
			throw new GeneratorException(
					TextField.labels[3]);
		}
		final String[] split = super.getName().split(
				TextField.labels[1]);
		final String s = split[split.length - 1];
		final FormFieldList list = pageWriter.getDocument().getFieldList(
				split, split.length - 1);
		final TextFieldWidget widget = this.createWidget(s, pageWriter);
		final FormField formField = list.getFormField(s);
		if (formField != null) {
			if (formField instanceof TextFieldWidget) {
				if (!formField.hasChildFields()) {
					list.remove(formField);
					final FormField parent = ((TextFieldWidget) formField).createParent(list);
					((TextFieldWidget) parent).setTextField(this);
					widget.setName("");
					// The new widget becomes a child of the created parent and is also added to
					// the page annotations and tagged.
					parent.getChildFields().add(widget);
					if (!FormElement.skipFlag) {
						pageWriter.getAnnotations().add(widget);
						super.drawTagged(pageWriter, widget);
						widget.setStructureElement((StructureElement) super.getTag());
						return;
					}
				}
				((TextFieldWidget) formField).setTextField(this);
				widget.setName("");
				formField.getChildFields().add(widget);
				if (!FormElement.skipFlag) {
					pageWriter.getAnnotations().add(widget);
					super.drawTagged(pageWriter, widget);
					widget.setStructureElement((StructureElement) super.getTag());
					return;
				}
			}
			throw new GeneratorException(
					TextField.labels[2]);
		}
		// With no clash, the same widget is both the field in the list and the page annotation,
		// tagged with this element's structure element.
		list.add(widget);
		pageWriter.getAnnotations().add(widget);
		super.drawTagged(pageWriter, widget);
		widget.setStructureElement((StructureElement) super.getTag());
	}

	/**
	 * Only CENTER and RIGHT map to their own values; every other alignment becomes LEFT. A null
	 * align throws NullPointerException here.
	 */
	public FormFieldAlign getAlign() {
		switch (this.align.getValue()) {
		case Align.VAR_CENTER:
			return FormFieldAlign.CENTER;
		case Align.VAR_RIGHT:
			return FormFieldAlign.RIGHT;
		default:
			return FormFieldAlign.LEFT;
		}
	}

	/**
	 * The truncation is stored back, so maxLength 5 turns "Hello World" into "Hello" for good;
	 * with maxLength 0 or a null value nothing changes.
	 */
	public String getDefaultValue() {
		if (this.defaultValue != null && this.maxLength > 0
				&& this.defaultValue.length() > this.maxLength) {
			this.defaultValue = this.defaultValue.substring(0, this.maxLength);
		}
		return this.defaultValue;
	}

	public Font getFont() {
		return this.font;
	}

	public float getFontSize() {
		return this.fontSize;
	}

	public int getMaxLength() {
		return this.maxLength;
	}

	public boolean isMultiLine() {
		return this.multiLine;
	}

	public boolean isNoExport() {
		return this.noExport;
	}

	public boolean isPassword() {
		return this.password;
	}

	public boolean isRequired() {
		return this.required;
	}

	public void setAlign(final Align align) {
		this.align = align;
	}

	public void setDefaultValue(final String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setFont(final Font font) {
		this.font = font;
	}

	public void setFontSize(final float fontSize) {
		this.fontSize = fontSize;
	}

	public void setMaxLength(final int maxLength) {
		if (maxLength < 1 || maxLength > 1000000000) {
			throw new GeneratorException(
					TextField.labels[0]);
		}
		this.maxLength = maxLength;
	}

	/**
	 * multiLine and password exclude each other: turning one on turns the other off, while turning
	 * one off leaves the other alone.
	 */
	public void setMultiLine(final boolean multiLine) {
		this.multiLine = multiLine;
		if (multiLine) {
			this.password = false;
		}
	}

	public void setNoExport(final boolean noExport) {
		this.noExport = noExport;
	}

	public void setPassword(final boolean password) {
		this.password = password;
		if (password) {
			this.multiLine = false;
		}
	}

	public void setRequired(final boolean required) {
		this.required = required;
	}
}
