/*
 * Models a choice field read from a source PDF dictionary. The constructor picks out its options
 * array and an entry it hides, and newFormField wraps the field as a combo box or a list box
 * depending on its flags. Options are matched by text, either by a linear scan or through a
 * text-to-option table that is built lazily. Default and current values come from the inherited
 * border and rect entries, each of which is either a single string or an array of strings.
 */
package com.dravomex.dynamicpdf.merger.forms;

import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.forms.FormField;
import com.dravomex.dynamicpdf.merger.ArrayObject;
import com.dravomex.dynamicpdf.merger.DictionaryEntry;
import com.dravomex.dynamicpdf.merger.DictionaryObject;
import com.dravomex.dynamicpdf.merger.PdfString;
import com.dravomex.dynamicpdf.merger.ResourceSource;

import java.util.Hashtable;

public class PdfChoiceField extends PdfFormField
{
	/**
	 * Resolved options array; it stays null when the dictionary has no entry with key number
	 * 64564, and every lookup then finds nothing.
	 */
	private ArrayObject options = null;
	/**
	 * Maps option text to FieldOption; it is null until buildIndex runs, and findOption assumes
	 * the table has been built.
	 */
	private Hashtable optionIndex = null;
	private DictionaryEntry indexEntry = null;


	PdfChoiceField(ResourceSource rsc, PdfForm container, int number, PdfFormField parent, DictionaryObject fieldObject) 
	{
		super(rsc, container, number, parent, fieldObject);

		// One pass over the dictionary: the entry with key number 9 is kept for getIndexEntry but
		// marked invisible, and the options array is resolved so that an indirect array is read as
		// the array itself.
		DictionaryEntry entry = fieldObject.getFirstEntry();
		while (entry != null)
		{
			switch (entry.getKey().getNumber())
			{
				case 9:
					this.indexEntry = entry;
					entry.setVisible(false);
					break;
				case 64564:
					this.options = (ArrayObject) entry.getValue().resolve(rsc);
					break;
			}

			entry = entry.getNext();
		}
	}

	private FieldOption findOption(String text) {
		Object obj = this.optionIndex.get(text);

		return obj == null ? null : (FieldOption) obj;
	}
	
	/**
	 * Builds the table once; later calls return at once, so the table does not follow later
	 * changes to the options array. Each item is either a string, or an array whose first item is
	 * the string used as the key; other items are skipped, and when two items share a text the
	 * later one wins.
	 */
	void buildIndex() {
		if (this.optionIndex == null) {
			this.optionIndex = new Hashtable();
			
			if (this.options != null) {
				for (int x = 0; x < this.options.getItemCount(); x++) {
					if (this.options.getItem(x) instanceof PdfString) {
						FieldOption option = new FieldOption(x, (PdfString) this.options.getItem(x));
						optionIndex.put(option.getValue().getText(), option);
					}
					if (this.options.getItem(x) instanceof ArrayObject) {
						ArrayObject arrObj = (ArrayObject) this.options.getItem(x);
						FieldOption option = new FieldOption(x, (PdfString) arrObj.getItem(0));
						optionIndex.put(option.getValue().getText(), option);
					}
				}
			}
		}
	}

	ArrayObject getOptions() {
		return this.options;
	}

	DictionaryEntry getIndexEntry() {
		return this.indexEntry;
	}

	@Override
	public FormField newFormField(int index) {
		// flag bit 0x20000 marks a combo box
		if ((getFlags().getValue() & 0x20000) == 0x20000) {
			return new MergedComboBoxField(this, index);
		} 
		else {
			return new MergedListBoxField(this, index);
		}
	}

	/**
	 * With zero or one text and no table yet, the options are scanned linearly and the table is
	 * left unbuilt; otherwise the table is built and each text is looked up in it.
	 */
	FieldOption[] findOptions(String[] selectedItems) {
		FieldOption[] optionList = null;
		if (selectedItems.length < 2 && this.optionIndex == null) {
			if (selectedItems.length == 1 && this.options != null) {
				// Options is known to be non-null here.
				for (int x = 0; x < this.options.getItemCount(); x++) {
					if (this.options.getItem(x) instanceof PdfString) {
						if (((PdfString) this.options.getItem(x)).getText().equals(selectedItems[0])) {
							return new FieldOption[] {new FieldOption(x, (PdfString) this.options.getItem(x))};
						}
					}
					else if (this.options.getItem(x) instanceof ArrayObject) {
						ArrayObject arrObj = (ArrayObject) this.options.getItem(x);

						if (((PdfString) arrObj.getItem(0)).getText().equals(selectedItems[0])) {
							return new FieldOption[] {new FieldOption(x, (PdfString) arrObj.getItem(0))};
						}
					}
				}
			}

			return new FieldOption[0];
		}
		else {
			buildIndex();

			int index = 0;
			FieldOption[] selections = new FieldOption[selectedItems.length];

			// Matches are packed to the front in input order and misses are dropped, so the array
			// keeps the input length with trailing nulls: for ["a","zz","b"], where only "a" and
			// "b" exist, the result is [a, b, null].
			for (int x = 0; x < selectedItems.length; x++) {
				Object obj = this.optionIndex.get(selectedItems[x]);

				if (obj != null) {
					selections[index++] = (FieldOption) obj;
				}
			}

			// A null first slot means nothing matched, which yields an empty array.
			if (selections.length == 0 || selections[0] == null) {
				optionList = new FieldOption[0];
			}
			else {
				optionList = selections;
			}
		}

		return optionList;
	}

	/**
	 * Returns the string of the option with this text, or null; it uses the table only if
	 * buildIndex already ran and never builds the table itself.
	 */
	PdfString findOptionValue(String selectedOption) {
		if (this.options != null) {
			if (this.optionIndex != null) {
				FieldOption option = findOption(selectedOption);

				return option == null ? null : option.getValue();
			}
			else {
				for (int x = 0; x < this.options.getItemCount(); x++) {
					if (this.options.getItem(x) instanceof PdfString) {
						if (((PdfString) this.options.getItem(x)).getText().equals(selectedOption)) {
							return (PdfString) this.options.getItem(x);
						}
					}
					else if (this.options.getItem(x) instanceof ArrayObject) {
						ArrayObject arrObj = (ArrayObject) this.options.getItem(x);

						if (((PdfString) arrObj.getItem(0)).getText().equals(selectedOption)) {
							return (PdfString) arrObj.getItem(0);
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Reads the inherited border entry: an absent entry falls back to the superclass, a single
	 * string gives its text, and an array is joined with commas after a leading space, so
	 * ["a","b"] gives " a,b".
	 */
	@Override
	public String getDefaultValue() {
		if (super.getBorderEntry() == null) {
			return super.getDefaultValue();
		}
		else if (super.getBorderEntry() instanceof PdfString) {
			return ((PdfString) super.getBorderEntry()).getText();
		}
		else {
			String text = " ";
			ArrayObject arrObj = (ArrayObject) super.getBorderEntry();

			for (int x = 0; x < arrObj.getItemCount(); x++) {
				if (x > 0) {
					text += ",";
				}

				text += ((PdfString) arrObj.getItem(x)).getText();
			}

			return text;
		}
	}

	/**
	 * Same source as getDefaultValue, but with one element per item; an absent entry gives a
	 * single " ".
	 */
	public String[] getDefaultValues() {
		if (super.getBorderEntry() == null) {
			return new String[] {" "};
		}
		else if (super.getBorderEntry() instanceof PdfString) {
			return new String[] {((PdfString) super.getBorderEntry()).getText()};
		}
		else {
			ArrayObject arrObj = (ArrayObject) super.getBorderEntry();
			String[] defaultValues = new String[arrObj.getItemCount()];

			for (int x = 0; x < defaultValues.length; x++) {
				defaultValues[x] = ((PdfString) arrObj.getItem(x)).getText();
			}

			return defaultValues;
		}
	}

	@Override
	public Font getFont() {
		return super.getFont();
	}

	/**
	 * Reads the inherited rect entry: an absent entry falls back to the superclass, and an array
	 * is joined with commas, so ["a","b"] gives "a,b"; array items that are not strings throw
	 * ClassCastException.
	 */
	@Override
	public String getValue() {
		if (super.getRectEntry() == null) {
			return super.getValue();
		}
		else if (super.getRectEntry() instanceof PdfString) {
			return ((PdfString) super.getRectEntry()).getText();
		}
		else {
			String text = "";
			ArrayObject arrObj = (ArrayObject) super.getRectEntry();

			for (int x = 0; x < arrObj.getItemCount(); x++) {
				if (x > 0) {
					text += ",";
				}

				text += ((PdfString) arrObj.getItem(x)).getText();
			}

			return text;
		}
	}

	/**
	 * Array form of getValue; an absent entry gives a single empty string.
	 */
	public String[] getValues() {
		if (super.getRectEntry() == null) {
			return new String[] {""};
		}
		else if (super.getRectEntry() instanceof PdfString) {
			return new String[] {((PdfString) super.getRectEntry()).getText()};
		}
		else {
			ArrayObject arrObj = (ArrayObject) super.getRectEntry();
			String[] values = new String[arrObj.getItemCount()];

			for (int x = 0; x < values.length; x++) {
				values[x] = ((PdfString) arrObj.getItem(x)).getText();
			}

			return values;
		}
	}
}
