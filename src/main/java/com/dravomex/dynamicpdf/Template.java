package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.pageelements.Group;

/**
 * A template: page elements drawn on every page of the document or of a
 * section that it is set on.
 */
public class Template {

	/**
	 * The group is made with the template and never replaced. Elements added through getElements
	 * go straight into the template.
	 */
	private Group elements = new Group();

	/**
	 * Creates a template.
	 */
	public Template() {
	}

	/**
	 * Draws the template's elements on the page being written.
	 *
	 * @param writer the page's writer.
	 */
	public void draw(PageWriter writer) {
		elements.draw(writer);
	}

	/**
	 * Gets the page elements of the template.
	 *
	 * @return the group of the template's elements.
	 */
	public Group getElements() {
		return elements;
	}

	/**
	 * Tells whether the template puts elements on a page.
	 *
	 * @param pageNumber the number of the page.
	 * @return true if the template has elements for the page.
	 */
	public boolean hasPageElements(int pageNumber) {
		// The page number is not looked at: the answer is the same for every page, true as soon as
		// the group holds one element.
		return elements.size() > 0;
	}
}
