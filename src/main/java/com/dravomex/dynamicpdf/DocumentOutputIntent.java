/*
 * Wraps an output intent dictionary read from an existing PDF so it can be written back with
 * optional overrides. The constructor walks the source entries, keeps the recognized ones as
 * PdfString or PdfObject fields and marks them invisible. writeTo then writes the source entries
 * followed by each kept value, or the superclass value when none was kept. Getters prefer the kept
 * value, and each setter discards it so the value set through the superclass takes effect in both
 * the getters and the output.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.merger.DictionaryEntry;
import com.dravomex.dynamicpdf.merger.DictionaryObject;
import com.dravomex.dynamicpdf.merger.PdfObject;
import com.dravomex.dynamicpdf.merger.PdfString;

public class DocumentOutputIntent extends OutputIntent {
	/**
	 * Values copied from the source dictionary; null means the superclass value is used instead.
	 */
	private PdfString outputCondition2 = null;
	private PdfString outputConditionIdentifier2 = null;
	private PdfString registryName2 = null;
	private PdfString info2 = null;
	private PdfObject destOutputProfile2 = null;

	private DictionaryObject sourceDictionary;

	/**
	 * Initializes a new instance of the DocumentOutputIntent class.
	 *
	 * @param dictionaryObject The output intent dictionary object.
	 */
	DocumentOutputIntent(DictionaryObject dictionaryObject) {
		super();

		int flag = Enums.flag;
		sourceDictionary = dictionaryObject;

		DictionaryEntry dictionaryEntry = dictionaryObject.getFirstEntry();

		// With Enums.flag at 0 a dictionary without a first entry skips the loop, and each case
		// stores its value and breaks; entries are matched on getKey().getNumber().
		if (flag != 0 || dictionaryEntry != null) {
			do {
				switch (dictionaryEntry.getKey().getNumber()) {
					case 302722175:
						// The cast throws ClassCastException if the entry is not a PdfString; only
						// the profile entry below is kept as any PdfObject.
						outputCondition2 = (PdfString) (dictionaryEntry.getValue());
						dictionaryEntry.setVisible(false);

						if (flag == 0) {
							break;
						}
					case 839118521:
						outputConditionIdentifier2 = (PdfString) (dictionaryEntry.getValue());
						dictionaryEntry.setVisible(false);

						if (flag == 0) {
							break;
						}
					case 2550191:
						info2 = (PdfString) (dictionaryEntry.getValue());
						dictionaryEntry.setVisible(false);

						if (flag == 0) {
							break;
						}
					case 643687095:
						registryName2 = (PdfString) (dictionaryEntry.getValue());
						dictionaryEntry.setVisible(false);

						if (flag == 0) {
							break;
						}
					case 563004151:
						destOutputProfile2 = dictionaryEntry.getValue();
						dictionaryEntry.setVisible(false);
				}

				// getNext returns null after the last entry, which ends the walk.
				dictionaryEntry = dictionaryEntry.getNext();
			} while (dictionaryEntry != null);
		}
	}

	/**
	 * Writes the output intent to the document.
	 *
	 * <p>Values read from the source dictionary take precedence over the values set on this intent.</p>
	 *
	 * @param writer The document writer.
	 */
	@Override
	void writeTo(DocumentWriter writer) {
		int flag = Enums.flag;
		// Source entries go first, then the kept or superclass values, all inside one dictionary.
		writer.writeDictionaryOpen();
		sourceDictionary.drawEntries(writer);

		if (info2 != null) {
			writer.writeName(infoKey);
			info2.draw(writer);
		}
		// With Enums.flag at 0 the superclass Info is written only when no source Info was kept
		// and the superclass value is non-empty; the other three text keys follow the same rule.
		if ((info2 == null || flag != 0) && super.getInfo() != null && super.getInfo().length() > 0) {
			writer.writeName(infoKey);
			writer.writeText(super.getInfo());
		}

		if (outputCondition2 != null) {
			writer.writeName(outputConditionKey);
			outputCondition2.draw(writer);
		}
		if ((outputCondition2 == null || flag != 0) && super.getOutputCondition() != null && super.getOutputCondition().length() > 0) {
			writer.writeName(outputConditionKey);
			writer.writeText(super.getOutputCondition());
		}

		if (outputConditionIdentifier2 != null) {
			writer.writeName(outputConditionIdentifierKey);
			outputConditionIdentifier2.draw(writer);
		}
		if ((outputConditionIdentifier2 == null || flag != 0) && super.getOutputConditionIdentifier() != null && super.getOutputConditionIdentifier().length() > 0) {
			writer.writeName(outputConditionIdentifierKey);
			writer.writeText(super.getOutputConditionIdentifier());
		}

		if (registryName2 != null) {
			writer.writeName(registryNameKey);
			registryName2.draw(writer);
		}
		if ((registryName2 == null || flag != 0) && super.getRegistryName() != null && super.getRegistryName().length() > 0) {
			writer.writeName(registryNameKey);
			writer.writeText(super.getRegistryName());
		}

		// A kept profile object is written as is; otherwise writing the profile is left to the
		// superclass.
		if (destOutputProfile2 != null) {
			writer.writeName(destOutputProfileKey);
			destOutputProfile2.draw(writer);

			if (flag != 0)
				super.writeDestOutputProfile(writer);
		} else {
			super.writeDestOutputProfile(writer);
		}

		writer.writeDictionaryClose();
	}

	/**
	 * Gets the Info.
	 *
	 * @return The Info.
	 */
	@Override
	public String getInfo() {
		// Example: for a source dictionary with an Info string this returns that text until
		// setInfo is called.
		if (info2 != null) {
			return info2.getText();
		} else {
			return super.getInfo();
		}
	}

	/**
	 * Gets the OutputCondition.
	 *
	 * @return The OutputCondition.
	 */
	@Override
	public String getOutputCondition() {
		if (outputCondition2 != null) {
			return outputCondition2.getText();
		} else {
			return super.getOutputCondition();
		}
	}

	/**
	 * Gets the OutputConditionIdentifier.
	 *
	 * @return The OutputConditionIdentifier.
	 */
	@Override
	public String getOutputConditionIdentifier() {
		if (outputConditionIdentifier2 != null) {
			return outputConditionIdentifier2.getText();
		} else {
			return super.getOutputConditionIdentifier();
		}
	}

	/**
	 * Gets the RegistryName.
	 *
	 * @return The RegistryName.
	 */
	@Override
	public String getRegistryName() {
		if (registryName2 != null) {
			return registryName2.getText();
		} else {
			return super.getRegistryName();
		}
	}

	/**
	 * Sets the DestOutputProfile.
	 *
	 * @param value The DestOutputProfile.
	 */
	@Override
	public void setDestOutputProfile(IccProfile value) {
		// Clearing the kept profile makes writeTo fall back to super.writeDestOutputProfile.
		destOutputProfile2 = null;
		super.setDestOutputProfile(value);
	}

	/**
	 * Sets the Info.
	 *
	 * @param value The Info.
	 */
	@Override
	public void setInfo(String value) {
		super.setInfo(value);
		// Cleared after the superclass update so getInfo and writeTo read the superclass value
		// from then on.
		info2 = null;
	}

	/**
	 * Sets the OutputCondition.
	 *
	 * @param value The OutputCondition.
	 */
	@Override
	public void setOutputCondition(String value) {
		super.setOutputCondition(value);
		outputCondition2 = null;
	}

	/**
	 * Sets the OutputConditionIdentifier.
	 *
	 * @param value The OutputConditionIdentifier.
	 */
	@Override
	public void setOutputConditionIdentifier(String value) {
		super.setOutputConditionIdentifier(value);
		outputConditionIdentifier2 = null;
	}

	/**
	 * Sets the RegistryName.
	 *
	 * @param value The RegistryName.
	 */
	@Override
	public void setRegistryName(String value) {
		super.setRegistryName(value);
		registryName2 = null;
	}
}
