/*
 * Draws the template's shared elements on every page, then the even group on even page numbers or
 * the odd group on odd ones; hasPageElements applies the same parity test to report whether a page
 * receives anything.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.pageelements.Group;

public class EvenOddTemplate extends Template {
	
	private Group evenGroup = new Group();
	private Group oddGroup = new Group();


	@Override
	public void draw(PageWriter writer) {
		super.getElements().draw(writer);		
		
		// Page 2 draws evenGroup and page 3 draws oddGroup; the return keeps an even page from
		// also drawing the odd group.
		if (writer.getPageNumber() % 2 == 0) {
			evenGroup.draw(writer);
			if (Enums.flag == 0) return;
		} 
				
		oddGroup.draw(writer);
	}

	public Group getEvenElements() {
		return evenGroup;
	}

	public Group getOddElements() {
		return oddGroup;
	}

	@Override
	public boolean hasPageElements(int pageNumber) {		
		// Shared elements count for every page; only when there are none does parity decide, so
		// page 4 then depends on evenGroup alone.
		boolean result = super.getElements().size() > 0;
		if (!result) {
			
			if (pageNumber % 2 == 0) {
				 
				result = evenGroup.size() > 0;				
			} else {				
				result = oddGroup.size() > 0;
			}
		}
		return result;
	}


}
