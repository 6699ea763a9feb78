/*
 * Loads an optional content configuration dictionary from a source PDF and writes its entries back
 * out. load walks the dictionary, resolves each recognized entry, stores it in a single-value
 * field or, for array entries, copies the items into one of six lists through the load helpers,
 * and marks the entry invisible. write emits each stored field and each non-empty list under its
 * key name into a dictionary the caller has already opened, unless setListEntries supplied an
 * array, which is then written instead. load has to run before write for anything but that array
 * to appear.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.merger.ArrayObject;
import com.dravomex.dynamicpdf.merger.DictionaryEntry;
import com.dravomex.dynamicpdf.merger.DictionaryObject;
import com.dravomex.dynamicpdf.merger.IndirectReference;
import com.dravomex.dynamicpdf.merger.MergeDocument;
import com.dravomex.dynamicpdf.merger.NameObject;
import com.dravomex.dynamicpdf.merger.PdfObject;
import com.dravomex.dynamicpdf.merger.PdfString;
import com.dravomex.dynamicpdf.merger.ResourceSource;

import java.util.ArrayList;

/**
 * Represents an optional content configuration.
 */
public class OptionalContentConfig {
	/**
	 * Key names used by write; the pairing is by position in write, not by field name:
	 * creatorEntry goes under firstKey, baseStateEntry under secondKey and orderEntry under
	 * baseStateKey.
	 */
	private static byte[] firstKey = {'N', 'a', 'm', 'e'};
	private static byte[] secondKey = {'C', 'r', 'e', 'a', 't', 'o', 'r'};
	private static byte[] thirdKey = {'B', 'a', 's', 'e', 'S', 't', 'a', 't', 'e'};
	private static byte[] onKey = {79, 78};
	private static byte[] offKey = {'O', 'F', 'F'};
	private static byte[] baseStateKey = {'I', 'n', 't', 'e', 'n', 't'};
	private static byte[] orderKey = {'L', 'i', 's', 't', 'M', 'o', 'd', 'e'};
	private static byte[] autoStateKey = {65, 83};
	private static byte[] listModeKey = {'O', 'r', 'd', 'e', 'r'};
	private static byte[] listModeEntriesKey = {'R', 'B', 'G', 'r', 'o', 'u', 'p', 's'};
	private static byte[] usageKey = {'L', 'o', 'c', 'k', 'e', 'd'};

	/**
	 * Single-value entries resolved in load; null means the key was absent, and write then skips
	 * it.
	 */
	private PdfString creatorEntry = null;
	private PdfString baseStateEntry = null;
	private NameObject thirdEntry = null;
	private PdfObject orderEntry = null;
	private NameObject fifthEntry = null;
	/**
	 * Lists filled by the load helpers; the on and off lists hold unresolved items, which write
	 * casts to IndirectReference, while the auto-state, list-mode and usage lists hold resolved
	 * dictionaries.
	 */
	private ArrayList onGroups = new ArrayList();
	private ArrayList offGroups = new ArrayList();
	private ArrayList autoStateGroups = new ArrayList();
	/**
	 * Holds either the items of an array entry or, when the entry resolves to a single dictionary,
	 * that entry's unresolved value.
	 */
	private ArrayList orderGroups = new ArrayList();
	private ArrayList listModeGroups = new ArrayList();
	private ArrayList usageGroups = new ArrayList();
	/**
	 * When set, write outputs only this array.
	 */
	private ArrayObject listEntries = null;

	/**
	 * Load the order encoded in the PDF.
	 */
	private void loadOrder(PdfObject value, ResourceSource sourceDocument) {
		// The cast expects an array; a value resolving to a single dictionary is handled in load
		// before this call is reached.
		ArrayObject arrayObject = (ArrayObject) value;
		int count = arrayObject.getItemCount();

		int i = 0;

		// With Enums.flag at 0 an empty array adds nothing; otherwise each item is added
		// unresolved, in order.
		if (Enums.flag != 0 || i < count) {
			do {
				orderGroups.add(arrayObject.getItem(i));
			} while (++i < count);
		}
	}

	/**
	 * Load the on visibility.
	 */
	private void loadOnGroups(ArrayObject arrayObject, ResourceSource resourceSource) {
		int count = arrayObject.getItemCount();

		int i = 0;

		if (Enums.flag != 0 || i < count) {
			do {
				onGroups.add(arrayObject.getItem(i));
			} while (++i < count);
		}
	}

	/**
	 * Load the off visibility.
	 */
	private void loadOffGroups(ArrayObject arrayObject, ResourceSource resourceSource) {
		int count = arrayObject.getItemCount();

		int i = 0;

		if (Enums.flag != 0 || i < count) {
			do {
				offGroups.add(arrayObject.getItem(i));
			} while (++i < count);
		}
	}

	/**
	 * Load the automatic states.
	 *
	 * @param arrayObject Automatic state array.
	 * @param resourceSource Resource source.
	 */
	private void loadAutoStates(ArrayObject arrayObject, ResourceSource resourceSource)
	{
		int count = arrayObject.getItemCount();
		int i = 0;

		if (Enums.flag != 0 || i < count) {
			do {
				// Items are resolved against the source before the cast, so the list stores the
				// resolved dictionaries.
				DictionaryObject dictionaryObject = (DictionaryObject)(arrayObject.getItem(i).resolve(resourceSource));
				autoStateGroups.add(dictionaryObject);
				i++;
			} while (i < count);
		}
	}

	/**
	 * Load the List Modes.
	 *
	 * @param arrayObject List mode array.
	 * @param resourceSource Resource source.
	 */
	private void loadListModes(ArrayObject arrayObject, ResourceSource resourceSource)
	{
		int count = arrayObject.getItemCount();
		int i = 0;

		if (Enums.flag != 0 || i < count) {
			do {
				DictionaryObject dictionaryObject = (DictionaryObject)(arrayObject.getItem(i).resolve(resourceSource));
				listModeGroups.add(dictionaryObject);
				i++;
			} while (i < count);
		}
	}

	/**
	 * Load the Usages.
	 *
	 * @param arrayObject Usages array.
	 * @param resourceSource Resource source.
	 */
	private void loadUsages(ArrayObject arrayObject, ResourceSource resourceSource)
	{
		int count = arrayObject.getItemCount();
		int i = 0;

		if (Enums.flag != 0 || i < count) {
			do {
				DictionaryObject dictionaryObject = (DictionaryObject)(arrayObject.getItem(i).resolve(resourceSource));
				usageGroups.add(dictionaryObject);
				i++;
			} while (i < count);
		}
	}

	/**
	 * Writes the object to the output.
	 *
	 * @param writer The document writer.
	 */
	void write(DocumentWriter writer) {
		// Enums.flag is read once; each loop below uses it to decide whether to enter for an empty
		// list.
		int flag = Enums.flag;
		int i = 0;

		// The supplied array replaces every individual entry: with Enums.flag at 0 write returns
		// right after drawing it.
		if (listEntries != null) {
			listEntries.draw(writer);

			if (flag == 0) {
				return;
			}
		}

		if (creatorEntry != null) {
			writer.writeName(firstKey);
			creatorEntry.draw(writer);
		}

		if (baseStateEntry != null) {
			writer.writeName(secondKey);
			baseStateEntry.draw(writer);
		}

		if (thirdEntry != null) {
			writer.writeName(thirdKey);
			thirdEntry.draw(writer);
		}

		// Each list is written as a key and a bracketed array only when it has items, so empty
		// lists leave no key behind.
		int count = onGroups.size();

		if (count > 0) {
			writer.writeName(onKey);
			writer.writeArrayOpen();

			i = 0;

			if (flag != 0 || i < count) {
				do {
					((IndirectReference) (onGroups.get(i))).draw(writer);
					i++;
				} while (i < count);
			}

			writer.writeArrayClose();
		}

		int cc = offGroups.size();

		if (cc > 0)
		{
			writer.writeName(offKey);
			writer.writeArrayOpen();

			i = 0;

			if (flag != 0 || i < cc) {
				do {
					((IndirectReference) (offGroups.get(i))).draw(writer);
					i++;
				} while (i < cc);
			}

			writer.writeArrayClose();
		}

		if (orderEntry != null) {
			writer.writeName(baseStateKey);
			orderEntry.draw(writer);
		}

		count = autoStateGroups.size();

		if (count > 0) {
			writer.writeName(autoStateKey);
			writer.writeArrayOpen();

			i = 0;

			if (flag != 0 || i < count)
			{
				do {
					DictionaryObject dictionaryObject = (DictionaryObject)autoStateGroups.get(i);
					dictionaryObject.draw(writer);
					i++;
				} while (i < count);
			}

			writer.writeArrayClose();
		}

		count = orderGroups.size();

		if (count > 0)
		{
			writer.writeName(listModeKey);
			// A single order item is written bare and two or more inside an array; for example a
			// lone dictionary kept by load is written as one value, not as a one-element array.
			if (count > 1) {
				writer.writeArrayOpen();
			}

			i = 0;
			if (flag != 0 || i < count) {
				do {
					PdfObject pdfObject = (PdfObject) orderGroups.get(i);
					pdfObject.draw(writer);
					i++;
				} while (i < count);
			}

			// Checks the size again so the closing bracket is written exactly when the opening one
			// was.
			if (orderGroups.size() > 1) {
				writer.writeArrayClose();
			}
		}

		if (fifthEntry != null) {
			writer.writeName(orderKey);
			fifthEntry.draw(writer);
		}

		count = listModeGroups.size();

		if (count > 0)
		{
			writer.writeName(listModeEntriesKey);
			writer.writeArrayOpen();

			i = 0;
			if (flag != 0 || i < count) {
				do {
					DictionaryObject dictionaryObject = (DictionaryObject) (listModeGroups.get(i));
					dictionaryObject.draw(writer);
					i++;
				} while (i < count);
			}

			writer.writeArrayClose();
		}

		count = usageGroups.size();

		if (count > 0)
		{
			writer.writeName(usageKey);
			writer.writeArrayOpen();

			i = 0;
			if (flag != 0 || i < count)
			{
				do {
					DictionaryObject dictionaryObject = (DictionaryObject)(usageGroups.get(i));
					dictionaryObject.draw(writer);
					i++;
				} while (i < count);
			}

			writer.writeArrayClose();
		}
	}

	/**
	 * Sets an array that is written in place of the individual entries.
	 *
	 * @param document The merge document.
	 * @param listEntries The input array.
	 */
	public void setListEntries(MergeDocument document, ArrayObject listEntries) {
		// Replaces any earlier array; passing null brings back writing of the individual entries.
		this.listEntries = listEntries;
	}

	/**
	 * Load the object.
	 *
	 * @param dictionaryObject Dictionary object.
	 * @param sourceDocument Source document.
	 */
	public void load(DictionaryObject dictionaryObject, ResourceSource sourceDocument) {
		int flag = Enums.flag;

		// Entries are matched on the number getKey().getNumber() returns; unrecognized numbers
		// fall to default and stay visible.
		for (DictionaryEntry dictionaryEntry = dictionaryObject.getFirstEntry(); dictionaryEntry != null; dictionaryEntry = dictionaryEntry.getNext()) {
			switch (dictionaryEntry.getKey().getNumber()) {

			case 3808101: {
				// Each recognized value is resolved against the source document and cast to the
				// type its field expects; a value of another type throws ClassCastException.
				creatorEntry = (PdfString) (dictionaryEntry.getValue().resolve(sourceDocument));
				dictionaryEntry.setVisible(false);

				// With Enums.flag at 0, continue moves to the next entry, so each case handles
				// only its own key.
				if (flag == 0) {
					continue;
				}
			}

			case 63591302: {
				baseStateEntry = (PdfString) (dictionaryEntry.getValue().resolve(sourceDocument));
				dictionaryEntry.setVisible(false);

				if (flag == 0) {
					continue;
				}
			}

			case 39134326: {
				thirdEntry = (NameObject) (dictionaryEntry.getValue().resolve(sourceDocument));
				dictionaryEntry.setVisible(false);

				if (flag == 0) {
					continue;
				}
			}

			case 974: {
				loadOnGroups((ArrayObject) (dictionaryEntry.getValue().resolve(sourceDocument)), sourceDocument);
				dictionaryEntry.setVisible(false);

				if (flag == 0) {
					continue;
				}
			}

			case 61830: {
				loadOffGroups((ArrayObject) (dictionaryEntry.getValue().resolve(sourceDocument)), sourceDocument);
				dictionaryEntry.setVisible(false);

				if (flag == 0) {
					continue;
				}
			}

			case 163268954: {
				orderEntry = dictionaryEntry.getValue().resolve(sourceDocument);
				dictionaryEntry.setVisible(false);

				if (flag == 0) {
					continue;
				}
			}

			case 83: {
				loadAutoStates((ArrayObject) (dictionaryEntry.getValue().resolve(sourceDocument)), sourceDocument);
				dictionaryEntry.setVisible(false);

				if (flag == 0) {
					continue;
				}
			}

			case 264915314: {
				PdfObject pdfObject = dictionaryEntry.getValue().resolve(sourceDocument);
				// A single dictionary is kept as the unresolved value
				if (pdfObject instanceof DictionaryObject) {
					orderGroups.add(dictionaryEntry.getValue());
					dictionaryEntry.setVisible(false);
					if (flag == 0) {
						continue;
					}
				}

				// Otherwise the resolved value has to be an array, whose items loadOrder appends
				// to orderGroups.
				loadOrder(pdfObject, sourceDocument);
				dictionaryEntry.setVisible(false);

				if (flag == 0) {
					continue;
				}
			}

			case 212190248: {
				fifthEntry = (NameObject) (dictionaryEntry.getValue().resolve(sourceDocument));
				dictionaryEntry.setVisible(false);

				if (flag == 0) {
					continue;
				}
			}

			case 302719132: {
				loadListModes((ArrayObject) (dictionaryEntry.getValue().resolve(sourceDocument)), sourceDocument);
				dictionaryEntry.setVisible(false);

				if (flag == 0) {
					continue;
				}
			}

			case 213793473: {
				loadUsages((ArrayObject) (dictionaryEntry.getValue().resolve(sourceDocument)), sourceDocument);
				dictionaryEntry.setVisible(false);
				// The last case continues unconditionally because no case follows it.
				continue;
			}

			default:
				continue;
			}
		}
	}
}
