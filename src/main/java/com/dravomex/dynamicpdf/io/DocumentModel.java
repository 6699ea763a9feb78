package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.PageMode;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;

/**
 * The layout of a linearized file (PDF 32000-1, Annex F) made of the objects that a
 * {@link BaseWriter} wrote: the header, the linearization dictionary, the first-page
 * cross-reference section and trailer, the catalog, the primary hint stream, the first page's
 * objects (with the outline objects when the page mode shows outlines), then each further page
 * with the objects that only it uses, the objects that several of those pages share, the other
 * objects (page tree, information dictionary, ...) and the main
 * cross-reference section. The objects of the main section are numbered from 1; the linearization
 * dictionary, the catalog, the first page's objects and the hint stream follow.
 */
class DocumentModel {
	// The catalog's and the information dictionary's numbers in the single-pass writer
	private static final int CATALOG = 1;
	private static final int INFO = 2;

	private final BaseWriter writer;
	// "%PDF-1.n" and the line of binary characters after it, as the single-pass writer wrote them
	private final byte[] headerBytes;
	// the main section's entries, then the first page section's
	private final IndirectObjectEntry[] entries;
	private final int splitIndex;
	private final IndirectObjectEntry[] firstPageEntries;
	private final IndirectObjectEntry[] sharedEntries;
	private final IndirectObjectEntry[] outlineEntries;
	private final IndirectObjectEntry catalog;
	// the objects after the hint stream, in their order in the file
	private final ArrayList<IndirectObjectEntry> rest;

	private final LinearizedHeaderWriter linearizedHeaderWriter;
	private final CatalogWriter catalogWriter;
	private final CrossReferenceWriter crossReferenceWriter;
	private final PageOffsetWriter pageOffsetWriter;
	private final int fileLength;
	private final int firstPageEnd;

	DocumentModel(BaseWriter writer) {
		this.writer = writer;
		byte[] file = writer.getFileBytes();
		HashMap<Integer, int[]> spans = writer.getSpans();
		HashMap<Integer, ArrayList<int[]>> references = writer.getReferences();
		int pageCount = writer.getDocument().getPages().size();
		int firstPage = writer.getPageObject(1);
		HashSet<Integer> stops = new HashSet<Integer>();
		// Every number from the page tree's to the last page's is a stop, so no page set pulls in
		// another page or anything numbered between them.
		for (int n = writer.getPagesReference(); n < firstPage + pageCount; n++) {
			stops.add(n);
		}
		stops.add(CATALOG);
		stops.add(INFO);

		// the objects each page uses, the page's object first
		ArrayList<LinkedHashSet<Integer>> used = new ArrayList<LinkedHashSet<Integer>>();
		HashMap<Integer, Integer> users = new HashMap<Integer, Integer>();
		for (int i = 0; i < pageCount; i++) {
			LinkedHashSet<Integer> set = new LinkedHashSet<Integer>();
			collect(firstPage + i, stops, spans, references, set);
			used.add(set);
			// Only pages after the first are counted; the first page's objects are placed before
			// the counts are used.
			if (i > 0) {
				for (Integer n : set) {
					Integer c = users.get(n);
					users.put(n, c == null ? 1 : c + 1);
				}
			}
		}
		// The first page's objects in depth-first order, the page object first.
		ArrayList<Integer> part6 = new ArrayList<Integer>(used.get(0));
		HashSet<Integer> placed = new HashSet<Integer>(part6);
		placed.add(CATALOG);
		LinkedHashSet<Integer> outlines = new LinkedHashSet<Integer>();
		collect(writer.getOutlinesReference(), stops, spans, references, outlines);
		outlines.removeAll(placed);
		int mode = writer.getDocument().getInitialPageMode().getValue();
		// Outlines join the first page only in these modes; otherwise they fall into part9 with
		// the other objects that no page uses.
		if (mode == PageMode.VAR_AUTO || mode == PageMode.VAR_SHOW_OUTLINES) {
			part6.addAll(outlines);
			placed.addAll(outlines);
		}
		ArrayList<Integer> part7 = new ArrayList<Integer>();
		int[] pageObjectCounts = new int[pageCount];
		pageObjectCounts[0] = part6.size();
		for (int i = 1; i < pageCount; i++) {
			int start = part7.size();
			for (Integer n : used.get(i)) {
				// The page's own object, plus objects that no other later page uses.
				if (!placed.contains(n) && (n == firstPage + i || users.get(n) == 1)) {
					part7.add(n);
					placed.add(n);
				}
			}
			pageObjectCounts[i] = part7.size() - start;
		}
		ArrayList<Integer> part8 = new ArrayList<Integer>();
		for (int i = 1; i < pageCount; i++) {
			for (Integer n : used.get(i)) {
				// Objects used by several later pages, in the order of first use.
				if (placed.add(n)) {
					part8.add(n);
				}
			}
		}
		ArrayList<Integer> part9 = new ArrayList<Integer>();
		for (Integer n : spans.keySet()) {
			if (!placed.contains(n)) {
				part9.add(n);
			}
		}
		// HashMap order is not fixed, so sorting by old number keeps the output stable.
		Collections.sort(part9);

		// numbers: the main section from 1, then the linearization dictionary, the catalog and
		// the first page's objects
		ArrayList<Integer> order = new ArrayList<Integer>(part7);
		order.addAll(part8);
		order.addAll(part9);
		splitIndex = order.size();
		order.add(CATALOG);
		order.addAll(part6);
		HashMap<Integer, Integer> numbers = new HashMap<Integer, Integer>();
		for (int i = 0; i < order.size(); i++) {
			// Number splitIndex + 1 is skipped for the linearization dictionary: with 10 main
			// objects, they take 1 to 10 and the catalog takes 12.
			numbers.put(order.get(i), i < splitIndex ? i + 1 : i + 2);
		}
		for (ArrayList<int[]> list : references.values()) {
			for (int[] reference : list) {
				Integer number = numbers.get(reference[1]);
				int value = number == null ? 0 : number;
				// Overwrites the eight digits right to left, so 42 becomes "00000042"; a reference
				// to an object without a span becomes "00000000".
				for (int k = reference[0] + 7; k >= reference[0]; k--) {
					file[k] = (byte) ('0' + value % 10);
					value /= 10;
				}
			}
		}
		entries = new IndirectObjectEntry[order.size()];
		HashMap<Integer, IndirectObjectEntry> byNumber = new HashMap<Integer, IndirectObjectEntry>();
		int total = 0;
		for (int i = 0; i < entries.length; i++) {
			int[] span = spans.get(order.get(i));
			// The body starts after the old object line, so the old number goes nowhere.
			byte[] body = new byte[span[1] - span[0]];
			System.arraycopy(file, span[0], body, 0, body.length);
			entries[i] = new IndirectObjectEntry(numbers.get(order.get(i)));
			entries[i].setBody(body);
			byNumber.put(order.get(i), entries[i]);
			total += entries[i].getLength();
		}
		catalog = byNumber.get(CATALOG);
		writer.setEntries(catalog, byNumber.get(INFO));
		// A digit reserve: bodies of 50000 bytes, 100 entries and 5 pages give 2 * (50000 + 4200)
		// + 8192 = 116592.
		writer.setEstimatedLength(2 * (total + 40 * (entries.length + pageCount)) + 8192);

		firstPageEntries = entries(part6, byNumber);
		sharedEntries = entries(part8, byNumber);
		outlineEntries = entries(new ArrayList<Integer>(outlines), byNumber);
		HashSet<Integer> inTable = new HashSet<Integer>(part6);
		inTable.addAll(part8);
		NodeGroup group = new NodeGroup(pageCount);
		for (int i = 0; i < pageCount; i++) {
			IndirectObjectEntry page = byNumber.get(firstPage + i);
			// The first page counts part6, outlines included; later pages count their part7
			// objects.
			page.setObjectCount(pageObjectCounts[i]);
			if (i > 0) {
				// Later pages list the new numbers of the first-page and shared objects they use;
				// the first page lists none.
				for (Integer n : used.get(i)) {
					if (inTable.contains(n)) {
						page.getSegments().addValue(numbers.get(n));
					}
				}
			}
			group.addChild(page);
		}
		writer.setNodeGroup(group);

		// offsets, first as the hint tables count them: without the hint stream
		linearizedHeaderWriter = new LinearizedHeaderWriter(this, splitIndex + 1);
		catalogWriter = new CatalogWriter(this);
		// The header is the file's first bytes up to the prefix length.
		headerBytes = java.util.Arrays.copyOf(file, linearizedHeaderWriter.getPrefixLength());
		int position = headerBytes.length + linearizedHeaderWriter.getLength();
		catalogWriter.setPageIndex(position);
		position += catalogWriter.getSize();
		// Both offsets are the same before the hint stream.
		catalog.setOffset(position, position);
		position += catalog.getLength();
		int hintOffset = position;
		// First the first page's objects, then the main section in its order: part7, part8, part9.
		ArrayList<IndirectObjectEntry> rest = new ArrayList<IndirectObjectEntry>();
		for (int i = splitIndex + 1; i < entries.length; i++) {
			rest.add(entries[i]);
		}
		for (int i = 0; i < splitIndex; i++) {
			rest.add(entries[i]);
		}
		int pagesEnd = 0;
		int firstEnd = 0;
		for (int i = 0; i < rest.size(); i++) {
			rest.get(i).setOffset(position, position);
			position += rest.get(i).getLength();
			// With a single page, part7 is empty and pagesEnd equals firstEnd.
			if (i == part6.size() - 1) {
				firstEnd = position;
			}
			if (i == part6.size() + part7.size() - 1) {
				pagesEnd = position;
			}
		}
		// Two more entries than the objects: the linearization dictionary and the hint stream.
		crossReferenceWriter = new CrossReferenceWriter(this, entries.length + 2);
		crossReferenceWriter.writeEntries(pagesEnd);
		crossReferenceWriter.setPageNumber(hintOffset);
		int hintLength = crossReferenceWriter.getLength();
		for (int i = 0; i < rest.size(); i++) {
			int base = rest.get(i).getBaseOffset();
			// Objects behind the hint position move by hintLength; the base offset keeps the
			// offset without the hint stream.
			rest.get(i).setOffset(base + hintLength, base);
		}
		firstPageEnd = firstEnd + hintLength;
		pageOffsetWriter = new PageOffsetWriter(this);
		pageOffsetWriter.setPageIndex(position + hintLength);
		fileLength = position + hintLength + pageOffsetWriter.getLength();
		this.rest = rest;
	}

	// Adds the object and the objects that it refers to, except pages, the page tree, the
	// catalog and the information dictionary.
	private static void collect(int number, HashSet<Integer> stops, HashMap<Integer, int[]> spans,
			HashMap<Integer, ArrayList<int[]>> references, LinkedHashSet<Integer> set) {
		java.util.ArrayDeque<Integer> stack = new java.util.ArrayDeque<Integer>();
		stack.push(number);
		while (!stack.isEmpty()) {
			int n = stack.pop();
			// The starting number passes even when it is a stop; stops, objects without a span and
			// objects already seen are skipped, and skipping seen objects also ends reference
			// cycles.
			if ((n != number && stops.contains(n)) || !spans.containsKey(n) || !set.add(n)) {
				continue;
			}
			ArrayList<int[]> list = references.get(n);
			// Pushed in reverse, so the first reference is visited first.
			for (int i = list.size() - 1; i >= 0; i--) {
				stack.push(list.get(i)[1]);
			}
		}
	}

	private static IndirectObjectEntry[] entries(ArrayList<Integer> numbers, HashMap<Integer, IndirectObjectEntry> byNumber) {
		IndirectObjectEntry[] result = new IndirectObjectEntry[numbers.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = byNumber.get(numbers.get(i));
		}
		return result;
	}

	void writeTo(OutputStream stream) throws IOException {
		// This order must match the order in which the constructor computed the offsets.
		stream.write(headerBytes);
		linearizedHeaderWriter.writeTo(stream);
		catalogWriter.writeTo(stream);
		catalog.writeObject(stream);
		crossReferenceWriter.writeTo(stream);
		for (int i = 0; i < rest.size(); i++) {
			rest.get(i).writeObject(stream);
		}
		pageOffsetWriter.writeTo(stream);
	}

	BaseWriter getWriter() {
		return writer;
	}

	/** The count of the main cross-reference section's objects, numbered from 1. */
	int getSplitIndex() {
		return splitIndex;
	}

	/** The count of the objects of the document, without the linearization dictionary and the hint stream. */
	int getEntryCount() {
		return entries.length;
	}

	IndirectObjectEntry getEntry(int index) {
		return entries[index];
	}

	IndirectObjectEntry[] getFirstPageEntries() {
		return firstPageEntries;
	}

	IndirectObjectEntry[] getSharedEntries() {
		return sharedEntries;
	}

	/** The outline dictionary's entry, then those of the objects below it. */
	IndirectObjectEntry[] getOutlineEntries() {
		return outlineEntries;
	}

	LinearizedHeaderWriter getLinearizedHeaderWriter() {
		return linearizedHeaderWriter;
	}

	CatalogWriter getCatalogWriter() {
		return catalogWriter;
	}

	CrossReferenceWriter getCrossReferenceWriter() {
		return crossReferenceWriter;
	}

	PageOffsetWriter getPageOffsetWriter() {
		return pageOffsetWriter;
	}

	int getFileLength() {
		return fileLength;
	}

	/** The offset of the end of the first page's part. */
	int getFirstPageEnd() {
		return firstPageEnd;
	}
}
