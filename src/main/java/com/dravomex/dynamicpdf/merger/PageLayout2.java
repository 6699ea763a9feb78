/*
 * Reads a source's cross-reference data into an IndirectObjectTable and keeps three offsets from
 * that pass. All three stay -1 until write runs. write first reads the xref sections and takes
 * contentOffset from the reader's last count. It then parses the objects, takes headOffset and
 * tailOffset from the parser, and returns the number of objects parsed.
 */
package com.dravomex.dynamicpdf.merger;

class PageLayout2
{
	PageLayout2(IndirectObjectTable page)
	{
		headOffset = -1;
		tailOffset = -1;
		contentOffset = -1;
		this.page = page;
	}

	int getHeadOffset()
	{
		return headOffset;
	}

	int write(RandomAccessSource source, BaseDecryptor document)
	{
		final XrefTableReader xrefReader = new XrefTableReader(source);
		xrefReader.readSections(page);
		contentOffset = xrefReader.getLastCount();

		final XrefParser xrefParser = new XrefParser(source);
		final int parsedObjectCount = xrefParser.parseObjects(page, document);
		headOffset = xrefParser.getFirstValue();
		tailOffset = xrefParser.getSecondValue();
		return parsedObjectCount;
	}

	int getTailOffset()
	{
		return tailOffset;
	}

	int getContentOffset()
	{
		return contentOffset;
	}

	// Fields
    private int headOffset;
    private int tailOffset;
    private IndirectObjectTable page;
    private int contentOffset;
}
