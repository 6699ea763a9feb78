/*
 * Loads a page's content bytes on first use and caches them, plus a Deflate-compressed copy. The
 * source is either an array of indirect stream references, whose decoded streams are joined, or
 * one indirect reference. getContent and getCompressed both go through loadContent, which opens
 * the document's resource, resolves each reference and then calls execute on that resource.
 */
package com.dravomex.dynamicpdf.merger;

import java.util.zip.Deflater;

public class ContentStream {
	private byte[] content;

	private byte[] compressed;

	private PdfObject source;

	private DataSource document;

	public ContentStream(PdfObject source, DataSource document) {
		super();
		this.source = source;
		this.document = document;
	}

	private FilteredStream resolveObject(ResourceSource resource,
			IndirectReference reference) {
		// A null reference yields null; otherwise the lookup uses the xref of the reference's own
		// document, not the document field.
		return reference != null ? reference.getDocument()
				.getXref().getIndirectObject(reference).getDictionary(resource) : null;
	}

	private void loadContent() {
		if (content == null) {
			ResourceSource resource = document.open();
			if (source instanceof ArrayObject) {
				loadArray(resource, (ArrayObject) source);
				if (PdfObject.skipChecks) {
					loadStream(resource, (IndirectReference) source);
				}
			} else {
				loadStream(resource, (IndirectReference) source);
			}
			resource.execute();
		}
	}

	private void loadArray(ResourceSource resource, ArrayObject array) {
		boolean skipChecks;
		skipChecks = PdfObject.skipChecks;
		// Two passes: decode every part and sum the lengths, then copy. For parts of 10 and 5
		// bytes, i ends at 15 and content gets 2 + 15 = 17 bytes.
		byte[] pages[] = new byte[array.getItemCount()][];
		int k = 0;
		int i = 0;
		if (skipChecks || k < array.getItemCount()) {
			do {
				FilteredStream stream = resolveObject(resource,  (IndirectReference) array.getItem(k));
				pages[k] = stream.getDecodedBytes();
				i += pages[k].length;
				k++;
			} while (k < array.getItemCount());
		}

		// each part is followed by a line feed
		content = new byte[array.getItemCount() + i];
		k = 0;
		i = 0;
		if (!skipChecks && k >= pages.length) {
			return;
		}
		do {
			System.arraycopy(pages[k], 0, content, i, pages[k].length);
			i += pages[k].length;
			content[i++] = '\n';
			k++;
		} while (k < pages.length);
	}

	private void loadStream(ResourceSource resource, IndirectReference reference) {
		FilteredStream page = resolveObject(resource, reference);
		if (page != null) {
			content = page.getDecodedBytes();
		}
	}

	public byte[] getCompressed() {
		byte[] cdata;
		if (compressed != null) {
			cdata = compressed;
		} else {
			loadContent();
			// If nothing loaded, compressed stays null and null is returned, so the next call
			// tries to load again.
			if (content != null) {
				Deflater encoder = new Deflater();
				encoder.setInput(content, 0, content.length);
				encoder.finish();
				// Buffer is sized from the input, e.g. 1000 bytes gives 1014, and the count from
				// one deflate call trims the result.
				byte[] p = new byte[(int) (content.length * 1.002F + 12)];
				int i = encoder.deflate(p);
				compressed = new byte[i];
				System.arraycopy(p, 0, compressed, 0, i);
			}
			cdata = compressed;
		}
		return cdata;
	}

	public byte[] getContent() {
		byte[] data;
		if (content != null) {
			data = content;
		} else {
			loadContent();
			data = content;
		}
		return data;
	}
}
