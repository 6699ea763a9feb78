/*
 * Writes the appearance content of a radio-button widget as PDF drawing operators into the
 * inherited buffer. drawContents picks one of four routines by symbolStyle; each paints a circular
 * or rectangular background, an outline, and for beveled or inset borders a two-tone ring made
 * from rotated half circles. Styles 1 and 3 then add the mark: a filled disc of half the radius
 * for CIRCLE, two stroked diagonals for CROSS, and for any other symbol a single text character
 * sized to fit.
 */
package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.DeviceColor;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.Grayscale;
import com.dravomex.dynamicpdf.forms.RadioButtonField;
import com.dravomex.dynamicpdf.pageelements.forms.Symbol;

public class RadioButtonAppearance extends FormFieldXObject {

	/**
	 * Standard control-point factor 4(√2−1)/3 for approximating a quarter circle with one cubic
	 * Bézier curve.
	 */
	private static final float BEZIER_KAPPA = 0.5522848F;

	/**
	 * Selects the routine in drawContents; values other than 1 to 4 draw nothing.
	 */
	private int symbolStyle;
	private RadioButtonField radioField;

	public RadioButtonAppearance(RadioButtonField widget, float width, float height, int symbolStyle,
			DocumentWriter docWriter, ContentBuffer contentBuffer) {
		super(widget, width, height, docWriter, contentBuffer);

		this.symbolStyle = symbolStyle;
		this.radioField = widget;
	}

	private void clearDashPattern() {

		// write "[] 0 d" (solid line)
		getBuffer().ensureSpace(7);
		// ensureSpace reserved exactly the seven bytes written here.
		getBuffer().writeByte((byte) '[');
		getBuffer().writeByte((byte) ']');
		getBuffer().writeByte((byte) ' ');
		getBuffer().writeByte((byte) '0');
		getBuffer().writeByte((byte) ' ');
		getBuffer().writeByte((byte) 'd');
		getBuffer().writeByte((byte) '\n');

	}

	private float computeGlyphFontSize(char c, Font font) {

		// The inset is twice getBorderWidth2, or three times when that exceeds 1, and doubles
		// again for beveled or inset borders. For example, a border width of 2 with a beveled
		// border gives 6, then 12.
		float inset = getBorderWidth2() * 2;

		if (getBorderWidth2() > 1)
			inset = getBorderWidth2() * 3;

		// border types 66 ('B', beveled) and 73 ('I', inset)
		if (radioField.getBorderStyle() != null
				&& ((radioField.getBorderStyle().getType() == 66)
						|| (radioField.getBorderStyle().getType() == 73)))
			inset *= 2.0F;

		// The target glyph width is 85% of the width minus the inset; dividing by the glyph width
		// and scaling by about 1000 gives the font size. For example, a 20 by 20 box with
		// getBorderWidth2 of 1 gives inset 2 and size 15, and a glyph width of 750 then gives
		// about 20.
		float size = (width * .85F) - inset;

		// '4' uses 85% of the shorter side. Other characters in a box wider than it is tall use
		// 77% of the height.
		if (c == '4') {
			if (!(width > height))
				return size * 1000.001F / font.getGlyphWidth(c);

			size = (height * .85F) - inset;
			if (!verbose)
				return size * 1000.001F / font.getGlyphWidth(c);
		}

		if (width > height)
			size = (height * .77F) - inset;

		return size * 1000.001F / font.getGlyphWidth(c);
	}

	private void drawCrossSymbol(RadioButtonField field) {

		float x1, x2, y1, y2;
		float xOffset, yOffset;
		float borderWidth, textX, textAreaHeight;

		borderWidth = 1.0f;
		if (radioField.getBorderStyle() != null)
			borderWidth = radioField.getBorderStyle().getBorderWidth();

		// Four units less than the height; half of it, plus the font descender, sets the text
		// baseline.
		textAreaHeight = height - 4;

		// Clips to the area inside the border so the mark cannot paint over it; the closing Q ends
		// the clip.
		write_q_();

		write_re(borderWidth, borderWidth, this.width - 2 * borderWidth,
				height - 2 * borderWidth);
		write_W();
		write_n();

		// Symbols other than CROSS are shown as one character in the field font, filled with the
		// text color or black.
		if (field.getSymbol() != Symbol.CROSS) {
			(field.getTextColor() != null ? field.getTextColor() : Grayscale.getBlack()).drawFill(this);

			int symbol = field.getSymbol().getValue();
			float fontSize = field.getFontSize();
			Font font = field.getFont();
			// A font size of 0 means the size is computed to fit the box.
			fontSize = fontSize == 0F ? computeGlyphFontSize((char) symbol, font) : fontSize;

			setFontsAssigned(true);
			setCurrentFont(font);

			write_BT();
			write_Tf(font, fontSize);

			textX = (this.width - font.getTextWidth(new char[] { (char) symbol }, fontSize)) / 2;
			write_Td_(textX, font.getDescender(fontSize) + textAreaHeight / 2);

			showSymbolCharacter(symbol);
			write_ET();

			if (!verbose) {
				write_Q();
				return;
			}
		}

		// Beveled and inset borders double the margin kept around the cross.
		if (super.getField().getBorderStyle() != null && ((super.getField().getBorderStyle()
				.getType() == 66) || (super.getField().getBorderStyle().getType() == 73))) {
			borderWidth += borderWidth;
		}

		// center the cross in a square area
		if (this.width > height) {
			// For example, width 20, height 14 and border width 1 give xOffset 3, so x runs from 5
			// to 15 and y from 2 to 12, a 10 by 10 square.
			xOffset = Math.abs(this.width - height) / 2.0f;
			yOffset = 0.0f;
			if (verbose) {
				xOffset = 0.0F;
				yOffset = Math.abs(height - this.width) / 2.0f;
			}
		} else {
			xOffset = 0.0f;
			yOffset = Math.abs(height - this.width) / 2.0f;
		}

		x1 = xOffset + borderWidth + 1.0f;
		x2 = this.width - (1.0f + borderWidth) - xOffset;

		y1 = yOffset + borderWidth + 1.0f;
		y2 = height - (borderWidth + 1.0f) - yOffset;

		// The cross lines are drawn 1 unit wide whatever the border width.
		if (getBorderWidth2() != 1)
			write_w_(1);

		// border type 68 ('D', dashed)
		if ((getField().getBorderStyle() != null) && (getField().getBorderStyle().getType() == 68)) {
			// Keeps the cross lines solid when the field's border style is dashed.
			clearDashPattern();
		}

		write_m_(x1, y1);
		write_l_(x2, y2);
		write_m_(x2, y1);
		write_l_(x1, y2);
		write_s_();

		write_Q();
	}

	private void drawCircleSymbol(float f) {

		// The background comes first so the mark is painted over it.
		drawCircleBackground(f);

		if (radioField.getSymbol() == Symbol.CIRCLE) {
			DeviceColor defaultColor = Grayscale.getBlack();
			setFillColor(getField().getTextColor() != null ? getField().getTextColor() : defaultColor);
			write_q_();
			// The mark is a filled disc of half the background radius, in the text color or black.
			drawCirclePath(f / 2);
			write_f();
			write_Q();

			if (!verbose)
				return;
		}

		drawCrossSymbol(radioField);
	}

	private void showSymbolCharacter(int symbol) {

		getBuffer().ensureSpace(7);
		getBuffer().writeByte((byte) '(');
		// The symbol value goes out as one raw byte inside a literal string, then is shown with
		// Tj.
		getBuffer().writeByte((byte) symbol);
		getBuffer().writeByte((byte) ')');
		getBuffer().writeByte((byte) ' ');
		getBuffer().writeByte((byte) 'T');
		getBuffer().writeByte((byte) 'j');
		getBuffer().writeByte((byte) '\n');
	}

	private void drawCircleBackground(float circleSize) {

		// CIRCLE symbols get a round background; other symbols fall through to the rectangular one
		// below.
		if (radioField.getSymbol() == Symbol.CIRCLE) {

			if (getField().getBackgroundColor() != null) {
				getField().getBackgroundColor().drawFill(this);
				if (verbose)
					Grayscale.getWhite().drawFill(this);

			} else
				Grayscale.getWhite().drawFill(this);
			write_q_();

			drawCirclePath(circleSize);
			write_f();
			write_Q();

			// Dashed borders set their line style through drawBorderStyle; other styles set only
			// the line width before the circle is stroked.
			if (getField().getBorderStyle() != null) {
				if (getField().getBorderStyle().getType() == 68) {
					drawBorderStyle(getField().getBorderStyle());
					if (verbose)
						write_w_(getField().getBorderStyle().getBorderWidth());

				} else {
					write_w_(getField().getBorderStyle().getBorderWidth());
				}
			}

			if (getField().getBorderColor() != null) {
				getField().getBorderColor().drawStroke(this);
			}

			write_q_();
			drawCirclePath(circleSize);
			write_s_();
			write_Q();

			// Only beveled and inset borders go on to the two-tone ring.
			if (getField().getBorderStyle() == null
					|| ((getField().getBorderStyle().getType() != 66)
							&& getField().getBorderStyle().getType() != 73))
				return;

			bevelColor: {
				// For the first half, a beveled border with a background darkens each channel by
				// 0.25, so white becomes 0.75. Otherwise a fixed gray is used.
				if (getField().getBackgroundColor() != null) {
					if (getField().getBorderStyle().getType() == 66) {

						writeStrokeRgb(getField().getBackgroundColor().getR() - (float) .25,
								getField().getBackgroundColor().getG() - (float) .25,
								getField().getBackgroundColor().getB() - (float) .25);

						if (!verbose)
							break bevelColor;
					}
					write_G(new Grayscale(.75293f));
					if (!verbose)
						break bevelColor;
				}
				write_G(new Grayscale(.749023f));
			}

			// The halves use the radius minus the border width so they sit inside the outline;
			// resetDimensions follows each stroke before the next rotation is set.
			drawLeftHalfCircle(circleSize - getField().getBorderStyle().getBorderWidth());
			write_S();
			resetDimensions();

			// The second half is white for beveled borders and a roughly half-gray for inset ones.
			shadowColor: {
				if (getField().getBorderStyle().getType() == 66) {
					Grayscale.getWhite().drawStroke(this);
					if (!verbose)
						break shadowColor;
				}
				write_G(new Grayscale(.501953f));
			}
			drawRightHalfCircle(circleSize - getField().getBorderStyle().getBorderWidth());
			write_S();
			resetDimensions();

			if (!verbose)
				return;
		}

		if (getField().getBackgroundColor() != null) {
			getField().getBackgroundColor().drawFill(this);
			write_re(0, 0, width, height);
			write_f();
		}

		if (getField().getBorderStyle() != null) {
			drawBorderStyle(getField().getBorderStyle());
		}

		if (getField().getBorderColor() != null) {
			getField().getBorderColor().drawStroke(this);
		}

		// border type 85 ('U', underline)
		if (getField().getBorderStyle() != null && (getField().getBorderStyle().getType() == 85)) {
			write_s_();
			if (!verbose)
				return;

		}
		float borderWidth = 1;
		if (radioField.getBorderStyle() != null) {
			borderWidth = radioField.getBorderStyle().getBorderWidth();
		}
		// The outline is inset by half the border width so the stroke stays inside the box. For
		// example, a border width of 2 gives a rectangle from (1, 1) sized width−2 by height−2.
		write_re(borderWidth / 2, borderWidth - borderWidth / 2, width - borderWidth, height - borderWidth);
		write_s_();
	}

	private void drawBackgroundAndCircleSymbol(float circleSize) {

		// Draws the same mark as drawCircleSymbol, but over drawSquareBackground.
		drawSquareBackground(circleSize);
		if (radioField.getSymbol() == Symbol.CIRCLE) {
			DeviceColor defaultColor = Grayscale.getBlack();
			setFillColor(getField().getTextColor() != null ? getField().getTextColor() : defaultColor);
			write_q_();
			drawCirclePath(circleSize / 2);
			write_f();
			write_Q();

			if (!verbose)
				return;
		}

		drawCrossSymbol(radioField);
	}

	private void drawSquareBackground(float circleSize) {

		if (radioField.getSymbol() == Symbol.CIRCLE) {
			fillColor: {
				// The fill is the plain background for beveled borders, the background darkened by
				// 0.25 per channel otherwise, or a fixed gray when there is no background.
				if (getField().getBackgroundColor() != null) {
					if (getField().getBorderStyle() != null
							&& (getField().getBorderStyle().getType() == 66)) {
						getField().getBackgroundColor().drawFill(this);
						if (!verbose)
							break fillColor;
					}
					writeRgbFill(getField().getBackgroundColor().getR() - (float) .25,
							getField().getBackgroundColor().getG() - (float) .25,
							getField().getBackgroundColor().getB() - (float) .25);

					if (!verbose)
						break fillColor;
				}

				write_g_(new Grayscale(.749023f));
			}
			write_q_();
			drawCirclePath(circleSize);
			write_f();
			write_Q();

			if (getField().getBorderStyle() != null) {
				if (getField().getBorderStyle().getType() == 68) {
					drawBorderStyle(getField().getBorderStyle());

					if (verbose)
						write_w_(getField().getBorderStyle().getBorderWidth());
				} else
					write_w_(getField().getBorderStyle().getBorderWidth());
			}

			if (getField().getBorderColor() != null)
				getField().getBorderColor().drawStroke(this);

			write_q_();
			drawCirclePath(circleSize);
			write_s_();
			write_Q();

			if (getField().getBorderStyle() == null
					|| ((getField().getBorderStyle().getType() != 66)
							&& (getField().getBorderStyle().getType() != 73)))
				return;

			// These bevel colors are darker than in drawCircleBackground: a darkened background
			// for beveled, black for inset with a background. The right half is stroked before the
			// white left half.
			bevelColor: {
				if (getField().getBackgroundColor() != null) {
					if (getField().getBorderStyle().getType() == 66) {
						writeStrokeRgb(getField().getBackgroundColor().getR() - (float) .25,
								getField().getBackgroundColor().getG() - (float) .25,
								getField().getBackgroundColor().getB() - (float) .25);

						if (!verbose)
							break bevelColor;
					}

					Grayscale.getBlack().drawStroke(this);
					if (!verbose)
						break bevelColor;
				}

				write_G(new Grayscale(.749023f));
			}

			drawRightHalfCircle(circleSize - getField().getBorderStyle().getBorderWidth());
			write_S();
			resetDimensions();

			Grayscale.getWhite().drawStroke(this);
			drawLeftHalfCircle(circleSize - getField().getBorderStyle().getBorderWidth());
			write_S();
			resetDimensions();

			if (!verbose)
				return;
		}

		// Non-circle symbols get the whole box filled with the darkened background or the fixed
		// gray.
		backgroundColor: {
			if (getField().getBackgroundColor() != null) {
				writeRgbFill(getField().getBackgroundColor().getR() - (float) .25,
						getField().getBackgroundColor().getG() - (float) .25,
						getField().getBackgroundColor().getB() - (float) .25);
				if (!verbose)
					break backgroundColor;
			}
			write_g_(new Grayscale(.749023f));
		}

		write_re(0, 0, width, height);
		write_f();

		if (getField().getBorderStyle() != null) {
			drawBorderStyle(getField().getBorderStyle());
		}

		if (getField().getBorderColor() != null) {
			getField().getBorderColor().drawStroke(this);
		}

		if (getField().getBorderStyle() != null && (getField().getBorderStyle().getType() == 85)) {
			write_s_();
			if (!verbose)
				return;
		}
		float borderWidth = 1;
		if (radioField.getBorderStyle() != null) {
			borderWidth = radioField.getBorderStyle().getBorderWidth();
		}
		write_re(borderWidth / 2, borderWidth - borderWidth / 2, width - borderWidth, height - borderWidth);
		write_s_();
	}

	/**
	 * Builds a closed circle from four curves, counterclockwise from the bottom point through the
	 * right, top and left points.
	 */
	private void drawCirclePath(float radius) {

		float cx = width / 2;
		float cy = height / 2;

		setGraphicsMode();

		// four Bezier quarter arcs, starting at (cx, cy - radius)
		write_m_(cx, cy - radius);

		write_c(cx + radius * BEZIER_KAPPA, cy - radius, cx + radius, cy - radius * BEZIER_KAPPA, cx + radius, cy);

		write_c(cx + radius, cy + radius * BEZIER_KAPPA, cx + radius * BEZIER_KAPPA, cy + radius, cx, cy + radius);

		write_c(cx - radius * BEZIER_KAPPA, cy + radius, cx - radius, cy + radius * BEZIER_KAPPA, cx - radius, cy);

		write_c(cx - radius, cy - radius * BEZIER_KAPPA, cx - radius * BEZIER_KAPPA, cy - radius, cx, cy - radius);
	}

	private void drawLeftHalfCircle(float radius) {
		float cx = width / 2;
		float cy = height / 2;
		float f3 = width - (float) 2 * radioField.getBorderStyle().getBorderWidth();
		// The 45-degree rotation about the center applies to the arcs below, so the line dividing
		// the half circle is diagonal rather than vertical.
		setDimensionsSimpleRotate(cx, cy, 45.0F);

		// two quarter arcs from (cx, cy - radius) to (cx, cy + radius)
		write_m_(cx, cy - radius);
		write_c(cx + radius * BEZIER_KAPPA, cy - radius, cx + radius, cy - radius * BEZIER_KAPPA, cx + radius, cy);

		write_c(cx + radius, cy + radius * BEZIER_KAPPA, cx + radius * BEZIER_KAPPA, cy + radius, cx, cy + radius);

	}

	private void drawRightHalfCircle(float radius) {
		float cx = width / 2;
		float cy = height / 2;
		// Uses the same rotation as drawLeftHalfCircle; the arcs below are the opposite half, so
		// the two strokes together make a full ring.
		setDimensionsSimpleRotate(cx, cy, 45.0F);

		// two quarter arcs from (cx, cy + radius) to (cx, cy - radius)
		write_m_(cx, cy + radius);
		write_c(cx - radius * BEZIER_KAPPA, cy + radius, cx - radius, cy + radius * BEZIER_KAPPA, cx - radius, cy);

		write_c(cx - radius, cy - radius * BEZIER_KAPPA, cx - radius * BEZIER_KAPPA, cy - radius, cx, cy - radius);

	}

	@Override
	public void drawContents() {

		float circleSize;
		// The radius is half the shorter side minus 1; for example, 20 by 14 gives 6. With verbose
		// set, a box wider than it is tall uses the width instead.
		if (height < width) {
			circleSize = verbose ? width / 2 - 1 : (height / 2 - 1);
		} else {
			circleSize = width / 2 - 1;
		}

		// 1 gives a circular background with the mark, 2 that background only, 3 the alternately
		// shaded background with the mark, and 4 that background only.
		switch (symbolStyle) {
			case 1:
				drawCircleSymbol(circleSize);

				if (!verbose)
					return;
				// falls through
			case 2:
				drawCircleBackground(circleSize);

				if (!verbose)
					return;
				// falls through
			case 3:
				drawBackgroundAndCircleSymbol(circleSize);

				if (!verbose)
					return;
				// falls through
			case 4:
				drawSquareBackground(circleSize);
				return;
			default:
				return;
		}
	}
}
