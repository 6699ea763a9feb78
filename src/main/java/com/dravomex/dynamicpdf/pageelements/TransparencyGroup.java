package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.io.PageWriter;

/**
 * Represents a group of page elements to be transformed using transparency.
 */
public class TransparencyGroup extends Group {

	private static byte[] FILL_ALPHA_KEY = { 99, 97 };

	private static byte[] STROKE_ALPHA_KEY = { 67, 65 };

	private static byte[] UNUSED_KEY_A = {'E', 'x', 't', 'G', 'S', 't', 'a', 't', 'e'};

	private static byte[] BLEND_MODE_KEY = { 66, 77 };

	private static byte[] UNUSED_KEY_B = {};

	private float fillAlpha;

	private float strokeAlpha;

	private BlendMode blendMode = BlendMode.NORMAL;

	/**
	 * Creates a TransparencyGroup object with the specified stroke alpha value.
	 * 
	 * @param strokeAlpha
	 */
	public TransparencyGroup(float strokeAlpha) {
		this(strokeAlpha, BlendMode.NORMAL);
	}

	/**
	 * Creates a TransparencyGroup object with the specified stroke alpha value
	 * and blend mode.
	 * 
	 * @param strokeAlpha
	 * @param blendMode
	 */
	public TransparencyGroup(float strokeAlpha, BlendMode blendMode) {
		this.strokeAlpha = strokeAlpha;
		this.fillAlpha = strokeAlpha;
		this.blendMode = blendMode;

		// Set the required license level.
		super.setRequiredLicenseLevel(1);
	}

	// Returns the first empty key.
	static byte[] getUnusedKeyA() {
		return UNUSED_KEY_A;
	}

	// Returns the fill alpha key.
	static byte[] getFillAlphaKey() {
		return FILL_ALPHA_KEY;
	}

	// Returns the stroke alpha key.
	static byte[] getStrokeAlphaKey() {
		return STROKE_ALPHA_KEY;
	}

	// Returns the blend mode key.
	static byte[] getBlendModeKey() {
		return BLEND_MODE_KEY;
	}

	// Returns the second empty key.
	static byte[] getUnusedKeyB() {
		return UNUSED_KEY_B;
	}

	/**
	 * Draws the TransparencyGroup to the specified page.
	 * 
	 * @param writer
	 */
	@Override
	public void draw(PageWriter writer) {
		// Save the current graphics state.
		writer.write_q_(true);

		// Add the graphics state resource to the page.
		writer
				.write_gs(new ExtGStateResource(this, strokeAlpha, fillAlpha,
						blendMode));

		// Draw the page elements.
		super.draw(writer);

		// Restore the graphics state.
		writer.write_Q(true);
	}

	/**
	 * Returns the blend mode.
	 * 
	 * @return
	 */
	public BlendMode getBlendMode() {
		return blendMode;
	}

	/**
	 * Returns the fill alpha.
	 * 
	 * @return
	 */
	public float getFillAlpha() {
		return fillAlpha;
	}

	/**
	 * Returns the stroke alpha.
	 * 
	 * @return
	 */
	public float getStrokeAlpha() {
		return strokeAlpha;
	}

	/**
	 * Sets the page elements blend mode.
	 * 
	 * @param blendMode
	 */
	public void setBlendMode(BlendMode blendMode) {
		this.blendMode = blendMode;
	}

	/**
	 * Sets the fill alpha.
	 * 
	 * @param fillAlpha
	 */
	public void setFillAlpha(float fillAlpha) {
		this.fillAlpha = fillAlpha;
	}

	/**
	 * Sets the page elements stroke alpha.
	 * 
	 * @param strokeAlpha
	 */
	public void setStrokeAlpha(float strokeAlpha) {
		this.strokeAlpha = strokeAlpha;
	}
}
