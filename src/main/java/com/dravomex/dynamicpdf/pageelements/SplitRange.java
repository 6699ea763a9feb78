package com.dravomex.dynamicpdf.pageelements;

/**
 * A vertical range, from start to end, that content must not be split in;
 * kept by a SplitPointFinder.
 */
class SplitRange {

	private final SplitPointFinder finder;
	/**
	 * Not final, so the finder can move or widen a range in place.
	 */
	float start;
	float end;

	SplitRange(SplitPointFinder finder, float start, float end) {
		this.finder = finder;
		this.start = start;
		this.end = end;
	}
}
