package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.pageelements.ContentArea;
import com.dravomex.dynamicpdf.pageelements.HeightTracker;
import com.dravomex.dynamicpdf.pageelements.ListArea;
import com.dravomex.dynamicpdf.pageelements.SplitPointFinder;

/**
 * Class PageElement represents a single item to be placed on a page. Instances
 * of the class or subclasses will then be drawable instances in a page.
 * 
 *
 */
public abstract class PageElement {
	private String strId;
	private int requiredLicenseLevel;
	private long licenseKey;

	protected PageElement() {
		strId = null;
		requiredLicenseLevel = 1;
		licenseKey = 1979032355532309791L;
	}

	public byte getType3() {
		return 0;
	}

	public void addToArea(float x, ContentArea contentArea, ListArea listArea) {
		contentArea.add(this);
	}

	protected void checkLicense(long key) {
		if (key == licenseKey) {
			requiredLicenseLevel = 0;
		}
	}

	public void accept(HeightTracker visitor) {
	}

	public void accept(SplitPointFinder visitor) {
	}

	/**
	 * Returns whether this element is a block element. Defaults to false.
	 * 
	 * @return True if the element is a block element, otherwise false.
	 * 
	 */
	public boolean isBlock() {
		return false;
	}

	public abstract void draw(PageWriter pagewriter);

	public int getRequiredLicenseLevel() {
		return requiredLicenseLevel;
	}

	public String getStrID() {
		return strId;
	}

	protected void setRequiredLicenseLevel(int value) {
		requiredLicenseLevel |= value;
	}

	public void setStrID(String value) {
		strId = value;
	}

}
