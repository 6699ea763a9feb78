package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.forms.ButtonField;
import com.dravomex.dynamicpdf.merger.ArrayObject;
import com.dravomex.dynamicpdf.merger.NumberToken;
import com.dravomex.dynamicpdf.merger.ObjectStreamReader;

/**
 * The appearance stream of a push button: its background, border and caption, or the content of the
 * button's appearance in an existing PDF together with that appearance's resources.
 */
public class AppearanceXObject extends FormFieldXObject {
	private ButtonField button;
	private float fontSize;

	public AppearanceXObject(ButtonField widget, float width, float height, float fontSize,
			DocumentWriter docWriter, ContentBuffer contentBuffer) {
		super(widget, width, height, docWriter, contentBuffer);
		this.button = widget;
		this.fontSize = fontSize;
	}

	/** Takes the size of the copied appearance from the bounding box of its dictionary. */
	public void copySourceDictionary(ObjectStreamReader source) {
		if (source != null) {
			for (com.dravomex.dynamicpdf.merger.DictionaryEntry entry = source.getFirstEntry(); entry != null;
					entry = entry.getNext()) {
				// Only a BBox of exactly four items is used; otherwise width and height keep their
				// values, and a later BBox entry overrides an earlier one.
				if (entry.getKey().getName().equals("BBox") && entry.getValue() instanceof ArrayObject
						&& ((ArrayObject) entry.getValue()).getItemCount() == 4) {
					ArrayObject box = (ArrayObject) entry.getValue();
					// The size is the upper corner minus the lower: [10 5 130 35] gives width 120
					// and height 30.
					width = ((NumberToken) box.getItem(2)).getFloat() - ((NumberToken) box.getItem(0)).getFloat();
					height = ((NumberToken) box.getItem(3)).getFloat() - ((NumberToken) box.getItem(1)).getFloat();
				}
			}
		}
	}

	/** Takes the fonts and form objects of the given appearance as the resources of this one. */
	public void setSourceReader(ObjectStreamReader source) {
		// Fonts are loaded before the null check; only the form objects need a source.
		loadFontsFromResources(source);
		if (source != null) {
			loadFormFields(source);
		}
	}

	@Override
	public void drawContents() {
		if (button.getBackgroundColor() != null) {
			write_q_();
			setFillColor(button.getBackgroundColor());
			write_re(0, 0, width, height);
			write_f();
			write_Q();
		}
		if (button.getBorderStyle() != null && button.getBorderColor() != null) {
			write_q_();
			drawBorderStyle(button.getBorderStyle());
			write_Q();
		}
		Font font = button.getFont();
		String caption = button.getCaption();
		// With no font or an empty caption, only the background and border are drawn.
		if (font == null || caption == null || caption.length() == 0) {
			return;
		}
		// The field's own font size wins when it is positive; otherwise the size given to the
		// constructor is used.
		float size = button.getFontSize() > 0 ? button.getFontSize() : fontSize;
		write_q_();
		if (button.getTextColor() != null) {
			setFillColor(button.getTextColor());
		}
		setFontsAssigned(true);
		setCurrentFont(font);
		write_BT();
		write_Tf(font, size);
		char[] text = caption.toCharArray();
		// The caption is centred across by its width, and upward by taking 0.7 of the size as its
		// height: height 30 and size 10 give (30 - 7) / 2 = 11.5.
		write_Td_((width - font.getTextWidth(text, size)) / 2F, (height - size * .7F) / 2F);
		write_Tj_(text, false);
		write_ET();
		write_Q();
	}
}
