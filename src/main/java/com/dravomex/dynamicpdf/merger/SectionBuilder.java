/*
 * Collects page-numbering entries from a number-tree dictionary and copies them into a merged
 * document's sections. The constructor walks the dictionary: a key numbered 3890035 supplies a
 * flat array of number/dictionary pairs, while 3053875 supplies child dictionaries walked the same
 * way, so entries accumulate in items in tree order. mergeSections then places entries whose start
 * page lies in a page range, offset by the pages already in the document.
 */
package com.dravomex.dynamicpdf.merger;

class SectionBuilder {
	private NumberingInfo[] items = null;
	private int count = 0;
	
	SectionBuilder(DictionaryObject dictionary, ResourceSource source) {
		super();
		
		collectItems(dictionary, source);
	}
	/**
	 * The first call only allocates itemCount slots; later calls grow the array to count +
	 * itemCount.
	 */
	private void ensureCapacity(int itemCount) {
		if (items == null) {
			items = new NumberingInfo[itemCount];

			if (!PdfObject.skipChecks) return;
		}

		NumberingInfo[] ptr = items;
		items = new NumberingInfo[count + itemCount];
		System.arraycopy(ptr, 0, items, 0, ptr.length);
	}

	private void add(NumberingInfo item) {
		items[count++] = item;
	}

	private void collectFromArray(ArrayObject array, ResourceSource source) {
		int i = 0;

		if (PdfObject.skipChecks || i < array.getItemCount()) {
			do {
				collectItems((DictionaryObject) array.getItem(i).resolve(source), source);
				i++;
			} while (i < array.getItemCount());
		}
	}

	/**
	 * Returns at the first matching key, so a dictionary holding both keys is read only through
	 * whichever comes first.
	 */
	private void collectItems(DictionaryObject dictionary, ResourceSource source) {
		DictionaryEntry element = dictionary.getFirstEntry();

		if (PdfObject.skipChecks || element != null) {
			do {
				switch (element.getKey().getNumber()) {
				case 3890035:
					loadItems((ArrayObject) element.getValue().resolve(source), source);
					return;
				case 3053875:
					collectFromArray((ArrayObject) element.getValue().resolve(source), source);
					return;
				default:
					element = element.getNext();
					break;
				}
			} while (element != null);
		}
	}

	/**
	 * On the first call an odd item count is ignored entirely, while later calls go to loadPairs.
	 * An array of 6 items reserves 3 slots, and pairs whose dictionary resolves to null are
	 * dropped, leaving count below the reserved size.
	 */
	private void loadItems(ArrayObject source, ResourceSource resolver) {
		if (items != null){loadPairs(source, resolver); return;}

		if ((source.getItemCount() % 2) == 0) {
			ensureCapacity(source.getItemCount() / 2);
			int i = 0;

			if (PdfObject.skipChecks || i < source.getItemCount()) {
				do {
					NumberToken num = (NumberToken) source.getItem(i++);

					DictionaryObject entry = (DictionaryObject) source.getItem(i++)
							.resolve(resolver);

					if (entry != null) {
						add(new NumberingInfo(num, entry));
					}
				} while (i < source.getItemCount());
			}
		}
	}

	private void loadPairs(ArrayObject source, ResourceSource resolver) {
		ensureCapacity(source.getItemCount() / 2);
		int i = 0;

		if (PdfObject.skipChecks || i < source.getItemCount()) {
			do {
				NumberToken num = (NumberToken) source.getItem(i++);

				DictionaryObject entry = (DictionaryObject) source.getItem(i++)
						.resolve(resolver);

				if (entry != null) {
					add(new NumberingInfo(num, entry));
				}
			} while (i < source.getItemCount());
		}
	}
    /**
     * startPos is pos - 1 and end is pos + numberOfPages, and limit is the page count already in
     * holder, used as the offset for new sections. For example, pos 1, 3 pages and 5 existing
     * pages take entries starting on pages 0 to 4, with entry idx placed at section idx + 5. Both
     * loops rely on items being sorted by start page.
     */
    void mergeSections(MergeDocument holder, int pos, int numberOfPages) {
		boolean bool = PdfObject.skipChecks;

		int startPos = pos - 1;
		int end = pos + numberOfPages;

		int idx = 0;
		int limit = holder.getPages().size();

		if (bool) idx++;

		for (; (idx < count) && (items[idx].getStartPage() < startPos); idx++) {}

		for (; (idx < count) && (items[idx].getStartPage() <= end); idx++) {
			// When the last section sits at startPos + limit and this entry starts at that same
			// index, the entry updates that section instead of adding a new one.
			if ((holder.getSections().getLastSection() != null) &&
				((startPos + limit) == holder.getSections().getLastSection().getPageIndex()) &&
				(items[idx].getStartPage() == holder.getSections().getLastSection().getPageIndex())) {
				items[idx].applyTo(holder.getSections().getLastSection(), limit);   
				if (!bool) continue;
			}

			holder.getSections().setSection(idx + limit,
				items[idx].createSection(limit));
		}
	}
     /**
      * Returns the internal array, which may have unused slots past count.
      */
     NumberingInfo[] getItems() {
		return items;
	}
}
