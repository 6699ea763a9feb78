package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.AreaDimensions;
import com.dravomex.dynamicpdf.PageDimensions;
import com.dravomex.dynamicpdf.io.PageWriter;

/**
 * Represents a group of page elements to be scaled, rotated and translated.
 */
public class TransformationGroup extends Group implements IArea, ICoordinate {

	private float angle;

	private float x;

	private float y;

	private float width;

	private float height;

	private float scaleX = 1;

	private float scaleY = 1;

	/**
	 * Creates a TransformationGroup object with the specified x-coordinate,
	 * y-coordinate, width and height values.
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public TransformationGroup(float x, float y, float width, float height) {
		this(x, y, width, height, 0);
	}

	/**
	 * Creates a TransformationGroup object with the specified x-coordinate,
	 * y-coordinate, width, height and angle values.
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param angle
	 */
	public TransformationGroup(float x, float y, float width, float height,
			float angle) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.angle = angle;

		// Set the required license level.
		super.setRequiredLicenseLevel(1);
	}

	/**
	 * Draws the TransformationGroup to the current page.
	 * 
	 * @param writer
	 */
	@Override
	public void draw(PageWriter writer) {
		// Save the current graphics state.
		writer.write_q_(true);

		// Save a copy of the current page dimensions.
		AreaDimensions areaDimensions = writer.getDimensions();

		// Set the page dimensions.
		writer.setDimensions(new PageDimensions(width, height, 0));

		// Check for rotation or scaling.
		if (angle != 0 || scaleX != 1 || scaleY != 1) {
			// Calculate the cosine and sine.
			double a = -angle * 0.017453292519943295;
			float c = (float) Math.cos(a);
			float s = (float) Math.sin(a);

			// Calculate the vertical height of the box.
			float y2 = height * scaleY;

			// Calculate the new vertical coordinate.
			float y3 = y2 + y;

			// Set the graphics state matrix movement to the new
			// vertical coordinate.
			writer.write_cm(y2 * s + areaDimensions.getPdfX(this.x), areaDimensions
					.getPdfY(y3)
					+ (y2 - y2 * c));

			// Set the graphics state matrix rotation.
			writer.write_cm(c, s, -s, c);

			// Check for scaling
			if (scaleX != 1 || scaleY != 1) {
				writer.write_cm(scaleX, 0, 0, scaleY);

				if (TaggablePageElement.strictTagging) {
					writer.write_cm(areaDimensions.getPdfX(x), areaDimensions.getPdfY(y
							+ height));
				}
			}
		} else {
			// Set the graphics state matrix movement to the new
			// vertical coordinate.
			writer.write_cm(areaDimensions.getPdfX(x), areaDimensions.getPdfY(y
					+ height));

		}

		// Draw the group elements to the page.
		super.draw(writer);

		// Reset the page dimensions.
		writer.setDimensions(areaDimensions);

		// Restore the graphics state.
		writer.write_Q(true);
	}

	/**
	 * Returns the angle value.
	 * 
	 * @return
	 */
	public float getAngle() {
		return angle;
	}

	/**
	 * Returns the height value.
	 */
	@Override
	public float getHeight() {
		return height;
	}

	/**
	 * Returns the horizontal scale value.
	 * 
	 * @return
	 */
	public float getScaleX() {
		return scaleX;
	}

	/**
	 * Returns the vertical scale value.
	 * 
	 * @return
	 */
	public float getScaleY() {
		return scaleY;
	}

	/**
	 * Returns the width value.
	 */
	@Override
	public float getWidth() {
		return width;
	}

	/**
	 * Returns the x-coordinate value.
	 */
	@Override
	public float getX() {
		return x;
	}

	/**
	 * Returns the y-coordinate value.
	 */
	@Override
	public float getY() {
		return y;
	}

	/**
	 * Sets the rotation angle.
	 * 
	 * @param angle
	 */
	public void setAngle(float angle) {
		this.angle = angle;
	}

	/**
	 * Sets the height value.
	 */
	@Override
	public void setHeight(float height) {
		this.height = height;
	}

	/**
	 * Sets the horizontal scale.
	 * 
	 * @param scaleX
	 */
	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}

	/**
	 * Sets the vertical scale.
	 * 
	 * @param scaleY
	 */
	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}

	/**
	 * Sets the area width value.
	 */
	@Override
	public void setWidth(float width) {
		this.width = width;
	}

	/**
	 * Sets the x-coordinate value.
	 */
	@Override
	public void setX(float x) {
		this.x = x;
	}

	/**
	 * Sets the y-coordinate value.
	 */
	@Override
	public void setY(float y) {
		this.y = y;
	}
}
