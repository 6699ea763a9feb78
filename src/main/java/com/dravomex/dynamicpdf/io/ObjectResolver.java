package com.dravomex.dynamicpdf.io;

import java.util.HashMap;

/**
 * The shared object hint table of a linearized file: its first entries are the objects of the
 * first page's part, one each, then come the objects that several later pages share. Resolves
 * an object number to its identifier, the index of its entry.
 */
class ObjectResolver {

	private final IndirectObjectEntry[] firstPage;
	private final IndirectObjectEntry[] shared;
	private final HashMap<Integer, Integer> ids = new HashMap<Integer, Integer>();
	private int maxId = 0;

	ObjectResolver(DocumentModel document, NodeGroup pages) {
		firstPage = document.getFirstPageEntries();
		shared = document.getSharedEntries();
		for (int i = 0; i < firstPage.length; i++) {
			// First-page entries take identifiers 0 to firstPage.length - 1, in array order.
			ids.put(firstPage[i].getObjectNumber(), i);
		}
		for (int i = 0; i < shared.length; i++) {
			// Shared entries follow: with 3 first-page entries, shared[0] gets 3. An object listed
			// in both keeps its shared identifier.
			ids.put(shared[i].getObjectNumber(), firstPage.length + i);
		}
		// The last identifier, e.g. 3 + 2 entries give 4; 0 when both arrays are empty.
		maxId = Math.max(0, firstPage.length + shared.length - 1);
	}

	int resolve(int objectNumber) {
		Integer id = ids.get(objectNumber);
		// An unknown object gets 0, the same identifier as the first first-page entry.
		return id == null ? 0 : id;
	}

	/** The greatest identifier that a page may use. */
	int getMaxId() {
		return maxId;
	}

	void writeEntries(OutputBuffer output) {
		int least = Integer.MAX_VALUE;
		int greatest = 0;
		int count = firstPage.length + shared.length;
		for (int i = 0; i < count; i++) {
			int length = entry(i).getLength();
			least = Math.min(least, length);
			greatest = Math.max(greatest, length);
		}
		// With no entries least would stay Integer.MAX_VALUE; 0 keeps the header and the bit width
		// at 0.
		if (count == 0) {
			least = 0;
		}
		// Lengths are written as differences from least: lengths 100 to 130 need bitsFor(30) = 5
		// bits each.
		int bits = output.bitsForRange(least, greatest);
		// header: the first object of the shared objects part and its offset, the entry counts,
		// the bits of an entry's object count (one object each), the least length and its bits
		output.writeInt(shared.length > 0 ? shared[0].getObjectNumber() : 0);
		output.writeInt(shared.length > 0 ? shared[0].getBaseOffset() : 0);
		output.writeInt(firstPage.length);
		output.writeInt(count);
		output.writeShort(0);
		output.writeInt(least);
		output.writeShort(bits);
		for (int i = 0; i < count; i++) {
			// Needs setBody on every entry, since getLength reads the body.
			output.writeBits(entry(i).getLength() - least, bits);
		}
		// Pads to a byte so the signature flags start on a byte boundary.
		output.flushBits();
		// no entry carries a signature
		for (int i = 0; i < count; i++) {
			output.writeBits(0, 1);
		}
		output.flushBits();
	}

	private IndirectObjectEntry entry(int id) {
		return id < firstPage.length ? firstPage[id] : shared[id - firstPage.length];
	}
}
