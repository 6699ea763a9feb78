/*
 * Reads a form dictionary from a source PDF once, in the constructor, keeping its field tree,
 * default appearance, calculation order, resources, signature flags and the value stored as
 * jsActions. Fonts from the resource dictionary are loaded lazily on the first getFont call, using
 * the ResourceSource saved by the constructor, and putFont adds entries to the same table. applyTo
 * copies the form-level settings into a target Document and maps calculation-order references to
 * that document's fields through a FormFieldMap.
 */
package com.dravomex.dynamicpdf.merger.forms;

import com.dravomex.dynamicpdf.Document;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.forms.FormField;
import com.dravomex.dynamicpdf.forms.SignatureFlags;
import com.dravomex.dynamicpdf.merger.ArrayObject;
import com.dravomex.dynamicpdf.merger.BooleanObject;
import com.dravomex.dynamicpdf.merger.DictionaryEntry;
import com.dravomex.dynamicpdf.merger.DictionaryObject;
import com.dravomex.dynamicpdf.merger.FormFieldMap;
import com.dravomex.dynamicpdf.merger.IndirectReference;
import com.dravomex.dynamicpdf.merger.NumberToken;
import com.dravomex.dynamicpdf.merger.ObjectResource;
import com.dravomex.dynamicpdf.merger.PdfDocument;
import com.dravomex.dynamicpdf.merger.PdfObject;
import com.dravomex.dynamicpdf.merger.PdfString;
import com.dravomex.dynamicpdf.merger.ResourceSource;

import java.util.Hashtable;

public class PdfForm
{
	private Resource resource = null;
	private PdfString defaultAppearance = null;
	private NumberToken formDictionary = null;
	private PdfFormFieldList fields = null;
	private ArrayObject calculationOrder = null;
	private boolean needsAppearances = false;
	private PdfObject jsActions = null;

	/**
	 * Stays NONE unless the dictionary carries a flags entry with key number 329541727.
	 */
	private SignatureFlags signatureFlags = SignatureFlags.NONE;
	private ArrayObject pendingFields = null;
	/**
	 * Set once loadFonts has run, whether or not any font was found, so fonts are read at most
	 * once.
	 */
	private boolean fontsLoaded = false;
	private Hashtable fonts = new Hashtable();
	/**
	 * Saved for lazy font loading in getFont, which has no ResourceSource of its own.
	 */
	private ResourceSource docContext = null;
	private PdfDocument document;


	public PdfForm(ResourceSource rsc, DictionaryObject formDictionary) {
		this.document = formDictionary.getDocument().getDocument();

		DictionaryEntry entry = formDictionary.getFirstEntry();

		while (entry != null) {
			switch (entry.getKey().getNumber()) {
			case 111565591:
				this.fields = new PdfFormFieldList(rsc, this, null, (ArrayObject) entry.getValue().resolve(rsc));
				break;
			case 257:
				this.defaultAppearance = (PdfString) entry.getValue().resolve(rsc);
				break;
			case 207:
				this.calculationOrder = (ArrayObject) entry.getValue().resolve(rsc);
				break;
			case 535705600:
				// Read without resolving, so the value must be a direct boolean; an indirect one
				// throws ClassCastException.
				this.needsAppearances = ((BooleanObject) entry.getValue()).getValue();
				break;
			case 274:
				// A direct dictionary is wrapped as is, an indirect reference is fetched through
				// its document's cross-reference table, and any other value leaves resource null.
				if (entry.getValue() instanceof DictionaryObject) {
					this.resource = new ObjectResource(entry.getValue());
				}
				else if (entry.getValue() instanceof IndirectReference) {
					IndirectReference indiRef = (IndirectReference) entry.getValue();

					this.resource = indiRef.getDocument().getXref().getIndirectObject(indiRef).getResource();
				}
				break;
			case 329541727:
				// bit 1: signatures exist, bit 2: append only; the flag set holds one value, so the stronger is kept
				int flags = ((NumberToken) entry.getValue()).getInt();
				this.signatureFlags = (flags & 2) != 0 ? SignatureFlags.APPEND_ONLY : (flags & 1) != 0 ? SignatureFlags.SIGNATURE_EXISTS : SignatureFlags.NONE;
				break;
			case 17:
				this.formDictionary = (NumberToken) entry.getValue();
				break;
			case 98689:
				this.jsActions = entry.getValue();
				break;
			}

			entry = entry.getNext();
		}

		this.docContext = rsc;
	}

	/**
	 * Collects fonts only when resource is an ObjectResource holding a dictionary; the first entry
	 * with key number 1768372 that resolves to a dictionary supplies the fonts.
	 */
	private void loadFonts(ResourceSource rsc) {
		if (this.resource != null && this.resource instanceof ObjectResource) {
			ObjectResource objRsc = (ObjectResource) this.resource;
			PdfObject obj = objRsc.getObject();

			if (obj instanceof DictionaryObject) {
				DictionaryEntry entry = ((DictionaryObject) obj).getFirstEntry();

				while (entry != null) {
					if (entry.getKey().getNumber() == 1768372) {
						obj = entry.getValue();

						if (obj instanceof IndirectReference) {
							obj = obj.resolve(rsc);
						}

						if (obj != null && obj instanceof DictionaryObject) {
							DictionaryObject dictObj = (DictionaryObject) obj;

							entry = dictObj.getFirstEntry();

							while (entry != null) {
								AcroFormField mergedField = null;

								// Only indirect entries are loaded; direct values are skipped.
								if (entry.getValue() instanceof IndirectReference) {
									String key = "";

									mergedField = new AcroFormField(entry.getValue(), rsc);

									// A name with no '+', or with '+' as its first character, is
									// used as the key; a name such as "X+Y" is keyed by its base
									// font name instead, or by "" when it has none.
									if (entry.getKey().getName().indexOf('+') <= 0) {
										key = entry.getKey().getName();
									}
									else if (mergedField.getBaseFont() != null) {
										key = mergedField.getBaseFont().getName();
									}

									// The first font for each key is kept, so fonts added earlier
									// by putFont are not replaced.
									if (!this.fonts.containsKey(key)) {
										this.fonts.put(key, mergedField);
									}
								}

								entry = entry.getNext();
							}

							// The inner walk reused entry, so this break ends the outer loop after
							// the first font dictionary.
							break;
						}
					}

					entry = entry.getNext();
				}
			}
		}

		this.fontsLoaded = true;
	}

	Font getFont(String name) {
		if (!this.fontsLoaded) {
			loadFonts(this.docContext);
		}

		if (this.fonts == null || !this.fonts.containsKey(name)) {
			return null;
		}

		return (Font) this.fonts.get(name);
	}

	public ArrayObject getCalculationOrder2() {
		return this.calculationOrder;
	}

	/**
	 * Calculation-order items must be indirect references; those whose object number formMap does
	 * not map are skipped, and the rest are appended in source order.
	 */
	public void applyTo(Document doc, FormFieldMap formMap, boolean applyJS) {
		// Only turns the flag on; a false value here leaves the document's setting unchanged.
		if (this.needsAppearances) {
			doc.getForm().setNeedsAppearances(true);
		}

		// the imported flags join the document's; a flag set holds one value, so the stronger is kept
		if (this.signatureFlags.getValue() > doc.getForm().getSignatureFlags().getValue()) {
			doc.getForm().setSignatureFlags(this.signatureFlags);
		}

		if (formMap != null && this.calculationOrder != null) {
			for (int x = 0; x < this.calculationOrder.getItemCount(); x++) {
				FormField field = formMap.getField(((IndirectReference) this.calculationOrder.getItem(x)).getObjectNumber());

				if (field != null) {
					doc.getForm().getCalculationOrder().add(field);
				}
			}
		}

		if (applyJS) {
			doc.getForm().setXfaData(this.jsActions);
		}
	}

	void putFont(String fontName, Font font) {
		this.fonts.put(fontName, font);
	}

	public Resource getResource() {
		return this.resource;
	}

	public PdfString getDefaultAppearance() {
		return this.defaultAppearance;
	}

	NumberToken getFormDictionary() {
		return this.formDictionary;
	}

	public PdfFormFieldList getFields() {
		return this.fields;
	}
}
