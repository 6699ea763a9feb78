package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.merger.ArrayObject;
import com.dravomex.dynamicpdf.merger.IndirectReference;
import com.dravomex.dynamicpdf.merger.ResourceSource;

import java.util.ArrayList;

/**
 * Represents a list of the optional content groups (OCGs).
 */
public class OcgList {
	ArrayList ocgs = new ArrayList();

	/**
	 * Initializes a new instance of the OcgList class.
	 */
	OcgList() {
	}

	/**
	 * Writes list to the output.
	 *
	 * @param writer The document writer.
	 */
	void write(DocumentWriter writer) {
		int cc = ocgs.size();
		int i = 0;

		if (Enums.flag != 0 || i < cc) {
			do {
				IndirectReference reference = (IndirectReference) ocgs.get(i);
				reference.draw(writer);
				i++;
			} while (i < cc);
		}
	}

	/**
	 * Adds the entries of the given array to the list.
	 *
	 * @param arrayObject Array object.
	 * @param sourceDocument Source document.
	 */
	public void load(ArrayObject arrayObject, ResourceSource sourceDocument) {
		int i = 0;

		if (Enums.flag != 0 || i < arrayObject.getItemCount()) {
			do {
				if (ocgs == null) {
					ocgs = new ArrayList();
				}

				IndirectReference reference = (IndirectReference) (arrayObject.getItem(i));
				ocgs.add(reference);

				i++;
			} while (i < arrayObject.getItemCount());
		}
	}
}
