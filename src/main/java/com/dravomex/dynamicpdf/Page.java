package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.PageResources;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.merger.PdfPage;
import com.dravomex.dynamicpdf.pageelements.Group;
import com.dravomex.dynamicpdf.pageelements.forms.Signature;
import com.dravomex.dynamicpdf.pageelements.forms.SignatureFormField;

import java.util.Iterator;
import java.util.Map;

/**
 * Class Page represents a single generated page of a PDF document.
 * 
 *
 */
public class Page {
	protected static final byte text_S = 83;
	private static String[] strings = new String[] {
			com.dravomex.dynamicpdf.Page.decodeChars(com.dravomex.dynamicpdf.Page.toKeyChars("")),
			com.dravomex.dynamicpdf.Page.decodeChars(com.dravomex.dynamicpdf.Page.toKeyChars("")) };
	private static byte[] pageTypeName = new byte[] {'T', 'y', 'p', 'e'};
	private static byte[] pageSubtypeName = new byte[] {'P', 'a', 'g', 'e'};
	private static byte[] parentName = new byte[] {'P', 'a', 'r', 'e', 'n', 't'};
	private static byte[] rotateName = new byte[] {'R', 'o', 't', 'a', 't', 'e'};
	protected static final byte[] text_Tabs = new byte[] {'T', 'a', 'b', 's'};
	protected static final byte[] text_StructParents = new byte[] {'S', 't', 'r', 'u', 'c', 't', 'P', 'a', 'r', 'e', 'n', 't', 's'};
	protected static final byte[] text_Contents = new byte[] {'C', 'o', 'n', 't', 'e', 'n', 't', 's'};
	protected static final byte[] text_Annots = new byte[] {'A', 'n', 'n', 'o', 't', 's'};
	private int rotate;
	private boolean applyDocumentTemplate;
	private boolean applySectionTemplate;
	private int pageNumber;
	private PageDimensions dimensions;
	private Group elements;

	/**
	 * Constructs a new Page element with PageSize.LETTER and
	 * PageOrientation.PORTRAIT
	 */
	public Page() {
		this(com.dravomex.dynamicpdf.Page.defaultDimensions());
	}

	/**
	 * Constructs a new Page element with x and y dimensions in points.
	 * 
	 * @param x
	 *            Width in points.
	 * @param y
	 *            Height in points.
	 */
	public Page(float x, float y) {
		this(com.dravomex.dynamicpdf.Page.createDimensions(x, y));
	}

	/**
	 * Constructs a new Page element with x and y dimensions in points.
	 * 
	 * @param width
	 *            Width in points.
	 * @param height
	 *            Height in points.
	 * @param margin
	 *            Margins in points.
	 */
	public Page(float width, float height, float margin) {
		this(com.dravomex.dynamicpdf.Page.createDimensions(width, height, margin));
	}

	/**
	 * Constructs a new Page element from PageDimensions
	 * 
	 * @param dimensions
	 *            Backing dimensions object.
	 */
	public Page(PageDimensions dimensions) {
		rotate = 0;
		applyDocumentTemplate = true;
		applySectionTemplate = true;
		pageNumber = -1;
		this.dimensions = dimensions;
		elements = new Group();
	}

	/**
	 * Constructs a new Page element of PageOrientation.PORTRAIT with the given
	 * PageSize.
	 * 
	 * @param size
	 *            PageSize Enum
	 */
	public Page(PageSize size) {
		this(com.dravomex.dynamicpdf.Page.createDimensions(size));
	}

	/**
	 * Constructs a new Page element of PageOrientation.PORTRAIT with the given
	 * Enums.PageSize and margins.
	 * 
	 * @param size
	 *            Enums.PageSize enum.
	 * @param margin
	 *            Margins in points.
	 */
	public Page(PageSize size, float margin) {
		this(com.dravomex.dynamicpdf.Page.createDimensions(size, margin));
	}

	/**
	 * Constructs a new Page element with the given Enums.PageSize and
	 * Enums.PageOrientation
	 * 
	 * @param size
	 *            Enums.PageSize enum.
	 * @param orientation
	 *            Enums.PageOrientation Enum.
	 */
	public Page(PageSize size, PageOrientation orientation) {
		this(com.dravomex.dynamicpdf.Page.createDimensions(size, orientation));
	}

	/**
	 * Constructs a new Page element with the given Enums.PageSize and
	 * Enums.PageOrientation and margins.
	 * 
	 * @param size
	 *            Enums.PageSize enum.
	 * @param orientation
	 *            Enums.PageOrientation Enum.
	 * @param margin
	 *            Margins in points.
	 */
	public Page(PageSize size, PageOrientation orientation, float margin) {
		this(com.dravomex.dynamicpdf.Page.createDimensions(size, orientation, margin));
	}

	private static PageDimensions createDimensions(float width, float height) {
		return new PageDimensions(width, height);
	}

	private static PageDimensions createDimensions(float width, float height, float margin) {
		return new PageDimensions(width, height, margin);
	}

	private static PageDimensions createDimensions(PageSize size) {
		return new PageDimensions(size);
	}

	private static PageDimensions createDimensions(PageSize size, float margin) {
		return new PageDimensions(size, margin);
	}

	private static PageDimensions createDimensions(PageSize size, PageOrientation orientation) {
		return new PageDimensions(size, orientation);
	}

	private static PageDimensions createDimensions(PageSize size, PageOrientation orientation, float margin) {
		return new PageDimensions(size, orientation, margin);
	}

	private static PageDimensions defaultDimensions() {
		return new PageDimensions(PageSize.LETTER);
	}

	private static String decodeChars(char[] in) {
		int len = in.length;
		for (int i = 0; len > i; i++) {

			int xorKey = 125;
			switch (i % 5) {
			case 0:
				xorKey = 75;
				break;
			case 1:
				xorKey = 13;
				break;
			case 2:
				xorKey = 5;
				break;
			case 3:
				xorKey = 118;
				break;
			case 4:
				xorKey = 125;
				break;
			}

			in[i] ^= xorKey;
		}
		return new String(in).intern();
	}

	private static char[] toKeyChars(String in) {
		char[] ret = in.toCharArray();
		if (ret.length == 1) {
			ret[0] ^= 125;
		}
		return ret;
	}

	public PdfPage getPdfPage() {
		return null;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	/**
	 * Writes the Pages contents to the supplied DocumentWriter.
	 * 
	 * @param writer
	 *            The writer instance to write the page contents to.
	 */
	public void writePage(DocumentWriter writer, int pageStartsAt, int totalPages) {
		PageResources res = new PageResources();
		PageWriter pw = new PageWriter(this, res, writer, writer.getWriterContext(), pageStartsAt, totalPages);
		Document doc = writer.getDocument();
		if (doc.getAccessibility() != null && doc.getTag() != null) {
			doc.requireLicense(3);
			pageNumber = doc.getSignatureCount();
			doc.getAccessibility().registerPage(pageNumber, writer.getObjectNumber());
		}

		drawPrepend(pw);

		drawAppend(pw);
		if (writer.getDocument().getPages().size() == pageStartsAt && writer.getDocument().getSignatures() != null
				&& writer.getDocument().getSignatures().size() > 0) {
			addInvisibleSignature(pw);
		}

		writer.getDocument().requireLicense(pw.getLicenseFlags());
		if (writer.getDocument().isUnlicensed()) {
			pw.drawWatermarkPrepend();
			pw.drawWatermarkAppend();
		}
		pw.closeStream();
		writer.writeName(text_Contents);
		writer.writeReferenceUnique(pw);

		if (pw.getDocument().getTag() != null) {
			writer.writeName(text_Tabs);
			writer.writeName(text_S);
		}

		if (pw.getAnnotations().getCount() > 0) {
			writer.writeName(text_Annots);
			writer.writeArrayOpen();
			pw.getAnnotations().draw(writer);
			writer.writeArrayClose();
		}

		res.draw(writer);

		if (pw.isInMarkedContent() || doc.getTag() != null) {
			doc.setSignatureCount(pageNumber + 1);
			writer.writeName(text_StructParents);
			writer.writeNumber(pageNumber);
		}
	}

	public void writePageObject(DocumentWriter writer, int parentNumber, int pageNumber, int totalPages) {
		writer.writeBeginObject();
		writer.writeDictionaryOpen();
		writer.writeName(pageTypeName);
		writer.writeName(pageSubtypeName);
		writer.writeName(parentName);
		writer.writeReferenceShallow(parentNumber);
		dimensions.draw(writer);
		if (rotate != 0) {
			if (rotate % 90 != 0) {
				throw new GeneratorException(strings[0]);
			}
			writer.writeName(rotateName);
			writer.writeNumber(rotate);
		}
		writePage(writer, pageNumber, totalPages);
		writer.writeDictionaryClose();
		writer.writeEndObject();
	}

	protected void addInvisibleSignature(PageWriter pw) {
		Iterator itr = pw.getDocument().getSignatures().entrySet().iterator();
		Object newSpec = null;
		String key = null;
		// An unnamed first signature gets a default field name that is not yet in use.
		if (itr.hasNext()) {
			Map.Entry entry = (Map.Entry) itr.next();
			if (pw.getDocument().getForm().getFields().getFormField((String) entry.getKey()) == null
					&& (String) entry.getKey() != null && ((String) entry.getKey()).length() == 0) {
				key = strings[1];
				if (pw.getDocument().getForm().getFields().getFormField(key) != null) {
					int num = 2;
					while (pw.getDocument().getForm().getFields().getFormField(key + Integer.toString(num)) != null) {
						num++;
					}
					key += Integer.toString(num);
				}
				newSpec = entry.getValue();
			}
		}

		if (newSpec != null) {
			pw.getDocument().getSignatures().remove("");
			pw.getDocument().getSignatures().put(key, newSpec);
		}
		itr = pw.getDocument().getSignatures().entrySet().iterator();

		do {
			if (!itr.hasNext()) {
				break;
			}
			Map.Entry entry = (Map.Entry) itr.next();
			if (pw.getDocument().getForm().getFields().getFormField((String) entry.getKey()) == null) {
				Signature sig = new Signature((String) entry.getKey());
				SignatureFormField field = sig.createField(sig.getName(), pw);
				pw.getDocument().getForm().getFields().add(field);
				pw.getAnnotations().add(field);
			}
		} while (true);
	}

	public void propagateIndex(int index) {
		if (getPdfPage() != null) {
			getPdfPage().setPageIndex(index);
		}
	}

	/**
	 * @return The index set for this page, or -1 if none has been set.
	 */
	public int getPageNumber() {
		return pageNumber;
	}

	public boolean isDrawable() {
		return true;
	}

	/**
	 * Draws the page elements into the PageWriter.
	 * 
	 * @param writer
	 *            The writer to draw page elements into.
	 */
	protected void drawAppend(PageWriter writer) {
		elements.draw(writer);

		if (applyDocumentTemplate && writer.getDocument().getStampTemplate() != null) {
			writer.getDocument().getStampTemplate().draw(writer);
		}

		if (applySectionTemplate && writer.getDocumentWriter().getCurrentSection() != null
				&& writer.getDocumentWriter().getCurrentSection().getStampTemplate() != null) {
			writer.getDocumentWriter().getCurrentSection().getStampTemplate().draw(writer);
		}
	}

	protected void drawPrepend(PageWriter writer) {
		if (applyDocumentTemplate && writer.getDocument().getTemplate() != null) {
			writer.getDocument().getTemplate().draw(writer);
		}

		if (applySectionTemplate && writer.getDocumentWriter().getCurrentSection() != null
				&& writer.getDocumentWriter().getCurrentSection().getTemplate() != null) {
			writer.getDocumentWriter().getCurrentSection().getTemplate().draw(writer);
		}
	}

	/**
	 * @return True if the document template is applied to this page.
	 */
	public boolean getApplyDocumentTemplate() {
		return applyDocumentTemplate;
	}

	/**
	 * @return True if the section template is applied to this page.
	 */
	public boolean getApplySectionTemplate() {
		return applySectionTemplate;
	}

	/**
	 * @return The backing PageDimensions object for this Page.
	 */
	public PageDimensions getDimensions() {
		return dimensions;
	}

	/**
	 * @return The Group containing all the Page's elements.
	 */
	public Group getElements() {
		return elements;
	}

	/**
	 * @return Rotation of the page.
	 */
	public int getRotate() {
		return rotate;
	}

	protected boolean hasPageElements(DocumentWriter writer, int pageNumber) {
		return elements.size() > 0 || applyDocumentTemplate && (writer.getDocument().getTemplate() != null
				&& writer.getDocument().getTemplate().hasPageElements(pageNumber)
				|| writer.getDocument().getStampTemplate() != null
						&& writer.getDocument().getStampTemplate().hasPageElements(pageNumber))
				|| applySectionTemplate
						&& (writer.getCurrentSection() != null && writer.getCurrentSection().getTemplate() != null
								&& writer.getCurrentSection().getTemplate().hasPageElements(pageNumber)
								|| writer.getCurrentSection() != null
										&& writer.getCurrentSection().getStampTemplate() != null
										&& writer.getCurrentSection().getStampTemplate()
												.hasPageElements(pageNumber));
	}

	/**
	 * Sets wether or not to apply the Document Template to this page.
	 * 
	 * @param value
	 *            True to apply the Template, Defaults to true.
	 */
	public void setApplyDocumentTemplate(boolean value) {
		applyDocumentTemplate = value;
	}

	/**
	 * Sets wether or not to apply the Section Template to this page.
	 * 
	 * @param value
	 *            True to apply the Template, Defaults to true.
	 */
	public void setApplySectionTemplate(boolean value) {
		applySectionTemplate = value;
	}

	/**
	 * Sets the PageDimensions of the Page.
	 * 
	 * @param value
	 *            PageDimensions instance.
	 */
	public void setDimensions(PageDimensions value) {
		dimensions = value;
	}

	/**
	 * Sets the Rotation of the Page, must be a multiple of 90 degrees.
	 * 
	 * @param value
	 *            Rotation in degrees.
	 */
	public void setRotate(int value) {
		rotate = value;
	}
}
