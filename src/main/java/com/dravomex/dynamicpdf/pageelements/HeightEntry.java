package com.dravomex.dynamicpdf.pageelements;

/**
 * A height reached up to an x position, kept by a HeightTracker.
 */
class HeightEntry {

	/**
	 * The position is fixed; only the height can be raised in place by the tracker.
	 */
	private final float position;
	private float height;

	HeightEntry(float position, float height) {
		this.position = position;
		this.height = height;
	}

	public float getPosition() {
		return position;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}
}
