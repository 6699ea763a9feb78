/*
 * Holds the fields built from one kids array, both in order and by their name entry; each
 * reference's object creates the PdfFormField, and dotted names are resolved by descending through
 * child lists.
 */
package com.dravomex.dynamicpdf.merger.forms;

import com.dravomex.dynamicpdf.merger.ArrayObject;
import com.dravomex.dynamicpdf.merger.IndirectReference;
import com.dravomex.dynamicpdf.merger.ResourceSource;

import java.util.ArrayList;
import java.util.Hashtable;

public class PdfFormFieldList {

	private ArrayList fieldList = new ArrayList();
	private Hashtable fieldsByName = new Hashtable();


	PdfFormFieldList(ResourceSource rsc, PdfForm pdfForm, PdfFormField parent, ArrayObject kids) {
		for (int x = 0; x < kids.getItemCount(); x++) {
			addField(rsc, pdfForm, parent, (IndirectReference) kids.getItem(x));
		}
	}

	private void addField(ResourceSource rsc, PdfForm pdfForm, PdfFormField parent, IndirectReference ref) {
		// References whose object is null are skipped, so the list can be shorter than kids and
		// the indexes need not match.
		if (ref.getReferencedObject() != null) {
			PdfFormField field = ref.getReferencedObject().createChildFormField(ref, pdfForm, parent, rsc);
			
			this.fieldList.add(field);
			
			// Fields without a name entry can be reached only by index; for a repeated name the
			// later field wins.
			if (field.getNameEntry() != null) {
				this.fieldsByName.put(field.getNameEntry().getText(), field);
			}
		}
	}

	public PdfFormField getPdfFormField(int index) {
		return (PdfFormField) this.fieldList.get(index);
	}

	/**
	 * "a.b.c" looks up "a" here and then "b.c" in a's child list; an unknown leading part throws
	 * NullPointerException, while an unknown last part returns null.
	 */
	public PdfFormField getPdfFormField(String name) {
		int slashIndex = name.indexOf('.');

		if (slashIndex < 0) {
			return (PdfFormField) this.fieldsByName.get(name);
		}
		else {
			PdfFormFieldList childrenFields = ((PdfFormField) this.fieldsByName.get(name.substring(0, slashIndex))).getChildFields();

			return childrenFields.getPdfFormField(name.substring(slashIndex + 1));
		}
	}

	public int getSize() {
		return this.fieldList.size();
	}

	public int size() {
		return this.fieldList.size();
	}
}
