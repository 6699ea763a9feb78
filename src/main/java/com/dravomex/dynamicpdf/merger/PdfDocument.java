/*
 * Loads a PDF from a file path, stream or byte array and exposes its pages, document info,
 * outlines, form, text and encryption handler. Each constructor wraps the input in a DataSource
 * and calls load. load opens a ResourceSource, reads the header version, builds the
 * IndirectObjectTable, DocumentCatalog and PdfPageList, loads info, outlines and form, then
 * executes the source. Loaded flags guard the info, outlines and form parts, and applyVersion and
 * applyInfo copy version, viewer preferences, trapped state and form data into a MergeDocument.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Document;
import com.dravomex.dynamicpdf.LicenseManager;
import com.dravomex.dynamicpdf.PdfVersion;
import com.dravomex.dynamicpdf.Trapped;
import com.dravomex.dynamicpdf.merger.forms.PdfForm;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;

public class PdfDocument
{
	/**
	 * Static and shared by all instances; at its default of 0, MergeDocument.drawMetadata and
	 * drawOpenAction return early and the do-while loops in load run only when their guard holds.
	 */
	public static int			tracing;
	
	/**
	 * Five strings built once in the static block; parseTrapped uses entries 0 and 1 and getText
	 * uses entries 2 to 4.
	 */
	private static String[]	texts;
	
	private DataSource		dataSource;
	
	private String			sourceName;
	
	private String			title							= "";
	
	private String			author							= "";
	
	private String			subject							= "";
	
	private String			keywords						= "";
	
	private String			creator							= "";
	
	private String			producer						= "";
	
	private Trapped			trapped							= Trapped.UNKNOWN;
	
	/**
	 * Set only by loadInfo, and only when the table has a pages node; while it is false,
	 * ensureInfo opens the source and reads info again.
	 */
	private boolean			infoLoaded						= false;
	
	private EncryptionHandler2			security						= null;
	
	/**
	 * Header version as two digits, for example 14 for 1.4; it stays 14 when the header does not
	 * match.
	 */
	private int				version							= 14;
	
	private PdfString		creationDate					= null;
	
	private PdfString		modifiedDate					= null;
	
	private PdfForm			form							= null;
	
	private boolean			formLoaded						= false;
	
	private PdfPageList		pages;
	
	private OutlineReader	outlineRoot						= null;
	
	/**
	 * Guards loadOutlines so that the source is opened for outlines at most once.
	 */
	private boolean			outlinesLoaded					= false;
	
	private PdfOutlineList	outlines						= null;
	
	private DocumentCatalog	catalog;
	
	private IndirectObjectTable		xref;
	
	/**
	 * Set in load from the catalog's annotations dictionary and never reset afterwards.
	 */
	private boolean			tagged							= false;
	
	static
	{
		// Each entry passes through prepareKey and then xorDecode.
		texts = (new String[] {
				xorDecode(prepareKey("")),
				xorDecode(prepareKey("")),
				xorDecode(prepareKey("")),
				xorDecode(prepareKey("")),
				xorDecode(prepareKey("")) });
	}
	
	/**
	 * All public constructors end here, so every PdfDocument is fully loaded when construction
	 * returns.
	 */
	PdfDocument(DataSource dataSource, String sourceName)
	{
		this.dataSource = dataSource;
		this.sourceName = sourceName;
		load();
	}
	
	public PdfDocument(ByteArrayInputStream byteArrayInputStream)
	{
		this(new StreamDataSource(byteArrayInputStream), "");
	}
	
	public PdfDocument(ByteArrayInputStream byteArrayInputStream, String sourceName)
	{
		this(new StreamDataSource(byteArrayInputStream), sourceName);
	}
	
	public PdfDocument(FileInputStream fileInputStream)
	{
		this(new FileInputSource(fileInputStream), "");
	}
	
	public PdfDocument(FileInputStream fileInputStream, String sourceName)
	{
		this(new FileInputSource(fileInputStream), sourceName);
	}
	
	public PdfDocument(String filePath)
	{
		this(new StringSource(filePath), "");
	}
	
	public PdfDocument(String filePath, String sourceName)
	{
		this(new StringSource(filePath), sourceName);
	}
	
	public PdfDocument(byte[] bytes)
	{
		this(new ByteArrayDataSource(bytes), "");
	}
	
	public PdfDocument(byte[] bytes, String sourceName)
	{
		this(new ByteArrayDataSource(bytes), sourceName);
	}
	
	/**
	 * Only a single-character string is changed: its one char is XORed with 5 before xorDecode
	 * runs, and longer strings pass through unchanged.
	 */
	private static char[] prepareKey(String string)
	{
		char[] cs = string.toCharArray();
		if (cs.length == 1)
			cs[0] ^= 0x5;
		return cs;
	}
	
	/**
	 * XORs each char in place with a key that cycles every five positions through 34, 50, 100, 55
	 * and 5; for example, index 7 uses 7 % 5 = 2, which gives key 100. The result is interned, so
	 * equal decoded strings share one instance.
	 */
	private static String xorDecode(char[] cs)
	{
		int length = cs.length;
		for (int index = 0; length > index; index++) {
			char c = cs[index];
			int key;
			switch (index % 5) {
				case 0:
					key = 34;
					break;
				case 1:
					key = 50;
					break;
				case 2:
					key = 100;
					break;
				case 3:
					key = 55;
					break;
				default:
					key = 5;
					break;
			}
			cs[index] = (char) (key ^ c);
		}
		return new String(cs).intern();
	}
	
	/**
	 * Unrecognised values, and any object that is neither a NameObject nor a PdfString, give
	 * Trapped.UNKNOWN.
	 */
	private Trapped parseTrapped(PdfObject pdfObject)
	{
		Trapped trapped = Trapped.UNKNOWN;
		// Names are matched by their numeric code without reading the name text.
		if (pdfObject instanceof NameObject) {
			switch (((NameObject) pdfObject).getNumber()) {
				case 5451109:
					trapped = Trapped.TRUE;
					break;
				case 109497573:
					trapped = Trapped.FALSE;
					break;
			}
		} else if (pdfObject instanceof PdfString) {
			// String values are lower-cased first, so the comparison with texts[0] and texts[1]
			// ignores case on the file's side.
			String string = ((PdfString) pdfObject).getText().toLowerCase();
			if (string.equals(texts[1]))
				trapped = Trapped.FALSE;
			else if (string.equals(texts[0]))
				trapped = Trapped.TRUE;
		}
		return trapped;
	}
	
	// Reads the version digits from a "%PDF-x.y" header.
	private void readHeaderVersion(RandomAccessSource readableStream)
	{
		// Reads exactly eight bytes from the start of the source; positions 5 and 7 hold the
		// digits, and the other checked positions must match the fixed header characters.
		byte[] header = new byte[8];
		readableStream.read(header, 0, 8);
		if ((header[0] == 37)	&& (header[1] == 80) && (header[2] == 68) && (header[3] == 70)
				&& (header[4] == 45) && (header[6] == 46)) {
			byte major = header[5];
			// The digits are ASCII, so 48 is subtracted from each: for "%PDF-1.4", major 49 and
			// minor 52 give 52 + 10 * (49 - 48) - 48 = 14.
			version = (header[7] + (10 * (major - 48))) - 48;
		}
	}
	
	public String getSourceName()
	{
		return sourceName;
	}
	
	/**
	 * Clamps the version, so anything below 14 maps to v1_3 and anything above 16 maps to v1_7 (a
	 * header version of 20 yields v1_7), and then hands the catalog's viewer preferences to the
	 * merge document.
	 */
	void applyVersion(MergeDocument mergeDocument, ResourceSource resources)
	{
		if (version < 14)
			mergeDocument.setPdfVersion(PdfVersion.v1_3);
		else if (version > 16)
			mergeDocument.setPdfVersion(PdfVersion.v1_7);
		else {
			switch (version) {
				case 13:
					mergeDocument.setPdfVersion(PdfVersion.v1_3);
					break;
				case 14:
					mergeDocument.setPdfVersion(PdfVersion.v1_4);
					break;
				case 15:
					mergeDocument.setPdfVersion(PdfVersion.v1_5);
					break;
				case 16:
					mergeDocument.setPdfVersion(PdfVersion.v1_6);
					break;
				case 17:
					mergeDocument.setPdfVersion(PdfVersion.v1_7);
					break;
			}
		}
		catalog.applyViewerPreferences(mergeDocument, resources);
	}
	
	/**
	 * Copies only the trapped state directly; the form and the creation and modification dates go
	 * through the catalog.
	 */
	void applyInfo(MergeDocument mergeDocument, ResourceSource resources)
	{
		mergeDocument.setTrapped(trapped);
		catalog.applyAcroForm(mergeDocument, resources, creationDate, modifiedDate);
	}
	
	public EncryptionHandler2 getSecurity()
	{
		return security;
	}
	
	public void setSecurity(EncryptionHandler2 securityHandler)
	{
		security = securityHandler;
	}
	
	/**
	 * Calls ensureInfo first, so the first use of the reader also loads document info if that has
	 * not happened yet.
	 */
	public DataSource getReader()
	{
		ensureInfo();
		return dataSource;
	}
	
	OutlineReader getOutlineRoot()
	{
		loadOutlines();
		return outlineRoot;
	}
	
	/**
	 * The table must be read before the catalog is built from its trailer, and the catalog must
	 * exist before loadOutlines and loadForm read from it.
	 */
	void load()
	{
		// This source stays open through every step below and is executed once at the end.
		ResourceSource resources = dataSource.open();
		readHeaderVersion(resources.getChildren());
		xref = new IndirectObjectTable(this);
		xref.read(resources);
		// Renumbers the objects when their numbers start above the table's lowest number.
		if (((xref.size() - 1) > xref.getMaxObjectNumber())
				&& (xref.getEntryCount() == 1)) {
			// Every object number is shifted down by the lowest one: with a lowest number of 5,
			// object 7 becomes 2 and is stored again under 2.
			int firstNumber = xref.getMinObjectNumber();
			int index = 0;
			// The guard keeps the do-while from running on an empty table.
			if ((tracing != 0)	|| (index < xref.size())) {
				do {
					// Empty slots are skipped.
					if (xref.getIndirectObject(index) != null) {
						xref.getIndirectObject(index).setNumber(
								(xref.getIndirectObject(index).getNumber() - firstNumber));
						xref.setObject(xref.getIndirectObject(index).getNumber(),
								xref.getIndirectObject(index));
					}
					index++;
				} while (index < xref.size());
			}
		}
		catalog = new DocumentCatalog(resources, xref.getTrailer());
		DictionaryObject dictionaryObject = catalog.getAnnotations();
		// Only the key with the code below, holding a true boolean in a file whose catalog has
		// pages, sets tagged; other keys are passed over.
		if (dictionaryObject != null) {
			DictionaryEntry dictionaryEntry = dictionaryObject.getFirstEntry();
			// The guard keeps the do-while from starting with a null first entry.
			if ((tracing != 0)	|| (dictionaryEntry != null)) {
				do {
					switch (dictionaryEntry.getKey().getNumber()) {
						case 226962113:
							if (((BooleanObject) dictionaryEntry.getValue())
									.getValue() && (catalog.getPages() != null))
								tagged = true;
						default:
							break;
					}
					dictionaryEntry = dictionaryEntry.getNext();
				} while (dictionaryEntry != null);
			}
		}
		pages = new PdfPageList(this, resources);
		loadInfo(resources);
		loadOutlines();
		loadForm(resources);
		// Executes the shared source once every part has been read from it.
		if (resources != null)
			resources.execute();
	}
	
	/**
	 * Reads info from the dictionary behind the table's pages node and matches keys by numeric
	 * code; each recognised key overwrites its field, and other keys are skipped.
	 */
	private void loadInfo(ResourceSource resources)
	{
		if (xref.getPagesNode() != null) {
			DictionaryObject dictionaryObject = ((DictionaryObject) xref
					.getPagesNode().resolve(resources));
			if (dictionaryObject != null) {
				DictionaryEntry dictionaryEntry = dictionaryObject
						.getFirstEntry();
				while (dictionaryEntry != null) {
					PdfObject pdfObject;
					switch (dictionaryEntry.getKey().getNumber()) {
						case 30886429:
							pdfObject = dictionaryEntry.getValue().resolve(
									resources);
							// A value that resolves to null keeps the field's initial value.
							if (pdfObject != null)
								author = ((PdfString) pdfObject).getText();
							break;
						case 332800593:
							pdfObject = dictionaryEntry.getValue().resolve(
									resources);
							if (pdfObject != null)
								subject = ((PdfString) pdfObject).getText();
							break;
						case 194295004:
							pdfObject = dictionaryEntry.getValue().resolve(
									resources);
							if (pdfObject != null)
								keywords = ((PdfString) pdfObject).getText();
							break;
						case 63591302:
							pdfObject = dictionaryEntry.getValue().resolve(
									resources);
							if (pdfObject != null)
								creator = ((PdfString) pdfObject).getText();
							break;
						case 281591879:
							pdfObject = dictionaryEntry.getValue().resolve(
									resources);
							// Producer is taken only from a PdfString; any other type leaves it
							// unchanged.
							if (pdfObject != null
									&& (pdfObject instanceof PdfString))
								producer = ((PdfString) pdfObject).getText();
							break;
						case 346508069:
							pdfObject = dictionaryEntry.getValue().resolve(
									resources);
							if (pdfObject != null) {
								// Title accepts a name object as well as a string.
								if (pdfObject instanceof PdfString) {
									title = ((PdfString) pdfObject).getText();
								} else
									title = ((NameObject) pdfObject).getName();
							}
							break;
						case 760521591:
							// Dates are kept as the resolved PdfString objects, without parsing.
							modifiedDate = ((PdfString) dictionaryEntry.getValue()
									.resolve(resources));
							break;
						case 830876059:
							creationDate = ((PdfString) dictionaryEntry.getValue()
									.resolve(resources));
							break;
						case 348788052:
							trapped = parseTrapped(dictionaryEntry.getValue()
									.resolve(resources));
							break;
					}
					dictionaryEntry = dictionaryEntry.getNext();
				}
			}
			infoLoaded = true;
		}
	}
	
	/**
	 * Runs once per instance; if there is no layout object, or it resolves to null, form stays
	 * null.
	 */
	private void loadForm(ResourceSource resources)
	{
		if (!formLoaded) {
			if (catalog.getInitialPageLayout() != null) {
				PdfObject pdfObject = (catalog.getInitialPageLayout()
						.resolve(resources));
				if (pdfObject != null)
					form = new PdfForm(resources, (DictionaryObject) pdfObject);
			}
			formLoaded = true;
		}
	}
	
	private void loadOutlines()
	{
		if (!outlinesLoaded) {
			if (catalog.getInitialPageMode() != null) {
				// Opens its own source, where loadInfo and loadForm use the caller's, and executes
				// it once the reader is built.
				ResourceSource resources = dataSource.open();
				DictionaryObject dictionaryObject = ((DictionaryObject) catalog
						.getInitialPageMode().resolve(resources));
				outlineRoot = new OutlineReader(resources, dictionaryObject);
				resources.execute();
			}
			outlinesLoaded = true;
		}
	}
	
	public String getAuthor()
	{
		ensureInfo();
		return author;
	}
	
	public String getCreator()
	{
		ensureInfo();
		return creator;
	}
	
	public PdfForm getForm()
	{
		return form;
	}
	
	public String getKeywords()
	{
		ensureInfo();
		return keywords;
	}
	
	/**
	 * Returns null when there is no outline root; otherwise it builds the list from the root's
	 * first item on the first call and returns that same list afterwards.
	 */
	public PdfOutlineList getOutlines()
	{
		PdfOutlineList outlineList;
		if (outlineRoot == null)
			outlineList = null;
		else {
			if (outlines == null)
				outlines = new PdfOutlineList(this, outlineRoot.getFirst());
			outlineList = outlines;
		}
		return outlineList;
	}
	
	/**
	 * Takes a 1-based number, so getPage(1) returns the list's entry 0.
	 */
	public PdfPage getPage(int i)
	{
		return pages.getPdfPage(i - 1);
	}
	
	public PdfPageList getPages()
	{
		return pages;
	}
	
	public String getProducer()
	{
		ensureInfo();
		return producer;
	}
	
	public String getSubject()
	{
		ensureInfo();
		return subject;
	}
	
	public boolean getTagged()
	{
		return tagged;
	}
	
	/**
	 * Each page first fills its layout block. Its segments are then set with the page's font
	 * entries, and set again with the extra resources' fonts when those exist, using the extra
	 * segments if present and the page's own segments otherwise. The output is each page's
	 * extracted text followed by a newline.
	 */
	public String getText()
	{
		StringBuffer stringBuffer = new StringBuffer();
		TextLayout textLayout = new TextLayout(pages.size());
		for (int i = 0; i < pages.size(); i++) {
			pages.getPdfPage(i).collectText(textLayout.getBlock(i));
			String[] strings = pages.getPdfPage(i).getTextSegments();
			textLayout.setContent(strings, pages.getPdfPage(i).getResourceDictionary()
					.getFontEntries(), pages.getPdfPage(i).getConfig(), i);
			if (pages.getPdfPage(i).getExtraResources() != null
					&& pages.getPdfPage(i).getExtraResources().getFontEntries() != null) {
				if (pages.getPdfPage(i).getExtraTextSegments() != null) {
					textLayout.setContent(pages.getPdfPage(i)
							.getExtraTextSegments(), pages.getPdfPage(i)
							.getExtraResources().getFontEntries(), pages.getPdfPage(i)
							.getConfig(), i);
				} else {
					textLayout.setContent(strings, pages.getPdfPage(i)
							.getExtraResources().getFontEntries(), pages.getPdfPage(i)
							.getConfig(), i);
				}
			}
		}
		for (int i = 0; i < pages.size(); i++) {
			stringBuffer.append(textLayout.extractText(i));
			stringBuffer.append("\n");
		}
		// When isProductLicensed(13) is false, the text is prefixed with texts[3]. Text under 256
		// chars is then appended whole, followed by texts[4]; longer text is cut to at most its
		// first 280 chars, followed by texts[2], so a 1000-char text keeps 280.
		if (LicenseManager.isProductLicensed(13)) {
			return stringBuffer.toString();
		}
		StringBuffer limitedText = new StringBuffer();
		limitedText.append(texts[3]);
		if (stringBuffer.length() < 256)
			limitedText.append(stringBuffer).append(texts[4]);
		else
			limitedText.append(stringBuffer.substring(0, Math.min(280, stringBuffer.length()))).append(
					texts[2]);
		return limitedText.toString();
	}
	
	public String getTitle()
	{
		ensureInfo();
		return title;
	}
	
	public IndirectObjectTable getXref()
	{
		return xref;
	}

	/**
	 * Returns the same table as getXref.
	 */
	public IndirectObjectTable getObjectTable()
	{
		return xref;
	}

	/** The source's encryption handler; null when the source is not encrypted. */
	public EncryptionHandler2 getEncryption()
	{
		// Returns the same handler as getSecurity.
		return security;
	}

	/** The source that objects are loaded (and decrypted) from. */
	public DataSource getDecryptor()
	{
		// Behaves like getReader, including its ensureInfo call.
		return getReader();
	}
	
	/**
	 * Copies title, author, subject, keywords and creator after ensureInfo; producer and trapped
	 * are not copied here.
	 */
	public void setDocumentInfo(Document document)
	{
		ensureInfo();
		document.setTitle(title);
		document.setAuthor(author);
		document.setSubject(subject);
		document.setKeywords(keywords);
		document.setCreator(creator);
	}
	
	DocumentCatalog getCatalog()
	{
		return catalog;
	}
	
	/**
	 * While infoLoaded is false, each call opens a new source, reads info and executes that
	 * source; once loadInfo has set the flag, this does nothing.
	 */
	private void ensureInfo()
	{
		if (!infoLoaded) {
			ResourceSource resources = dataSource.open();
			loadInfo(resources);
			resources.execute();
		}
	}
}
