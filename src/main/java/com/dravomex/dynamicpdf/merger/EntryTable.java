/*
 * Collects parsed-object slots and then gives each one a length end. adjustOffsets sorts the slots
 * by offset and walks them from last to first, so each slot ends where the next one starts, or at
 * a boundary taken from the offsets array when one lies between them.
 */
package com.dravomex.dynamicpdf.merger;

class EntryTable {
	private int count = 0;

	private int capacity = 8;

	private ParsedObjectSlot entries[] = new ParsedObjectSlot[capacity];

	/**
	 * In-place quicksort by ascending offset, using the middle element as pivot.
	 */
	private void sortByKey(ParsedObjectSlot entries[], int first, int last) {

		if (last <= first)
			return;
		int i, j, p;
		ParsedObjectSlot temp;

		p = entries[(first + last) / 2].getOffset();
		i = first;
		j = last;

		while (i <= j) {
			while (entries[i].getOffset() < p && i < last) {
				i++;
			}
			while (p < entries[j].getOffset() && j > first) {
				j--;
			}
			if (i <= j) {
				temp = entries[i];
				entries[i] = entries[j];
				entries[j] = temp;
				i++;
				j--;
			}
		}

		if (first < j) {
			sortByKey(entries, first, j);
		}
		if (i < last) {
			sortByKey(entries, i, last);
		}

	}

	void ensureCapacity(int newCapacity) {
		if (newCapacity > capacity) {
			capacity = newCapacity;
		}
	}

	void add(ParsedObjectSlot tableEntry) {
		ParsedObjectSlot a[];
		if (tableEntry != null) {
			if (count == entries.length) {
				// Reallocation uses the current capacity, so ensureCapacity must have raised it
				// above the filled length.
				a = new ParsedObjectSlot[capacity];
				System.arraycopy(entries, 0, a, 0, entries.length);
				entries = a;
			}
			entries[count++] = tableEntry;
		}
	}

	/**
	 * The offsets array must not be empty, since its last element is read first. For slots at 10,
	 * 50 and 90, offsets {0, 70} and end 120: the slot at 90 gets 120, the slot at 50 gets 70
	 * because 70 lies between, and the slot at 10 gets 50.
	 */
	void adjustOffsets(int[] offsets, int end) {
		boolean skipChecks;
		sortByKey(entries, 0, count - 1);
		int i = offsets.length - 1;
		int j = offsets[i];
		int l = count - 1;
		skipChecks = PdfObject.skipChecks;
		if(!skipChecks && l < 0)
		return;
		do {
			if (entries[l].getOffset() <= j && j <= end && i >= 0) {
				i--;
				if (i >= 0) {
					end = j;
					j = offsets[i];
				} else {
					end = j;
				}
			}
			entries[l].setLength(end);
			end = entries[l].getOffset();
			l--;
		} while (l >= 0);
	}
}
