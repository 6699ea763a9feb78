package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.cryptography.RC4128Security;
import com.dravomex.dynamicpdf.forms.Form;
import com.dravomex.dynamicpdf.forms.FormField;
import com.dravomex.dynamicpdf.forms.FormFieldList;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.OutlineRootResource;
import com.dravomex.dynamicpdf.io.SignatureReference;
import com.dravomex.dynamicpdf.merger.ArrayObject;
import com.dravomex.dynamicpdf.merger.DictionaryObject;
import com.dravomex.dynamicpdf.merger.FormFlatteningOptions;
import com.dravomex.dynamicpdf.merger.PdfString;
import com.dravomex.dynamicpdf.merger.ResourceSource;
import com.dravomex.dynamicpdf.merger.SignatureFieldFlatteningOptions;
import com.dravomex.dynamicpdf.pageelements.forms.SignatureFormField;
import com.dravomex.dynamicpdf.xmp.XmpMetadata;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Document {

	private static String[] stringTable = {
			// 0
			decryptString(toKeyChars("")),

			// 1
			decryptString(toKeyChars("")),

			// 2
			decryptString(toKeyChars("")),

			// 3
			decryptString(toKeyChars("")),

			// 4
			decryptString(toKeyChars("")),

			// 5
			decryptString(toKeyChars("")),

			// 6
			decryptString(toKeyChars("")),

			// 7
			decryptString(toKeyChars("")),

			// 8
			decryptString(toKeyChars("")),

			// 9
			decryptString(toKeyChars("")),

			// 10
			decryptString(toKeyChars("")),

			// 11
			decryptString(toKeyChars("")),

			// 12
			decryptString(toKeyChars("")),

			// 13
			decryptString(toKeyChars("")),

			// 14
			decryptString(toKeyChars("")),

			// 15
			decryptString(toKeyChars("")),

			// 16
			decryptString(toKeyChars("")),

			// 17
			decryptString(toKeyChars("")),

			// 18
			decryptString(toKeyChars("")),

			// 19
			decryptString(toKeyChars("")),

			// 20
			decryptString(toKeyChars("")),

			// 21
			decryptString(toKeyChars("")),

			// 22
			decryptString(toKeyChars("")),

			// 23
			decryptString(toKeyChars("")),

			// 24
			decryptString(toKeyChars("")),

			// 25
			decryptString(toKeyChars("")),

			// 26
			decryptString(toKeyChars("")),

			// 27
			decryptString(toKeyChars("")),

			// 28
			decryptString(toKeyChars("")),

			// 29
			decryptString(toKeyChars("")),

			// 30
			decryptString(toKeyChars("")),

			// 31
			decryptString(toKeyChars(""))

	};

	protected static byte[] text_Metadata = {'M', 'e', 't', 'a', 'd', 'a', 't', 'a'};
	static byte[] openActionKey = {'O', 'p', 'e', 'n', 'A', 'c', 't', 'i', 'o', 'n'};

	private static String defaultProducer = "";

	private static byte productMajorVersion;

	private static byte productMinorVersion;

	private static byte productPatchVersion;

	private static int productBuildNumber;

	private static byte[] productNameBytes;

	private static char[] productNameChars;

	private static PdfVersion defaultPdfVersion = PdfVersion.v1_4;

	private static PdfFormat defaultPdfFormat = PdfFormat.SINGLEPASS;

	private static byte[] authorKey = {'A', 'u', 't', 'h', 'o', 'r'};
	private static byte[] creatorKey = {'C', 'r', 'e', 'a', 't', 'o', 'r'};
	private static byte[] keywordsKey = {'K', 'e', 'y', 'w', 'o', 'r', 'd', 's'};
	private static byte[] subjectKey = {'S', 'u', 'b', 'j', 'e', 'c', 't'};
	private static byte[] titleKey = {'T', 'i', 't', 'l', 'e'};
	private static byte[] producerKey = {'P', 'r', 'o', 'd', 'u', 'c', 'e', 'r'};
	private static byte[] modificationDateKey = {'M', 'o', 'd', 'D', 'a', 't', 'e'};
	private static byte[] pageLayoutKey = {'P', 'a', 'g', 'e', 'L', 'a', 'y', 'o', 'u', 't'};
	private static byte[] oneColumnLayout = {'O', 'n', 'e', 'C', 'o', 'l', 'u', 'm', 'n'};
	private static byte[] singlePageLayout = {'S', 'i', 'n', 'g', 'l', 'e', 'P', 'a', 'g', 'e'};
	private static byte[] twoColumnLeftLayout = {'T', 'w', 'o', 'C', 'o', 'l', 'u', 'm', 'n', 'L', 'e', 'f', 't'};
	private static byte[] twoColumnRightLayout = {'T', 'w', 'o', 'C', 'o', 'l', 'u', 'm', 'n', 'R', 'i', 'g', 'h', 't'};
	private static byte[] twoPageLeftLayout = {'T', 'w', 'o', 'P', 'a', 'g', 'e', 'L', 'e', 'f', 't'};
	private static byte[] twoPageRightLayout = {'T', 'w', 'o', 'P', 'a', 'g', 'e', 'R', 'i', 'g', 'h', 't'};
	private static byte[] pageModeKey = {'P', 'a', 'g', 'e', 'M', 'o', 'd', 'e'};
	private static byte[] useNoneMode = {'U', 's', 'e', 'N', 'o', 'n', 'e'};
	private static byte[] useOptionalContentMode = {'U', 's', 'e', 'O', 'C'};
	private static byte[] useOutlinesMode = {'U', 's', 'e', 'O', 'u', 't', 'l', 'i', 'n', 'e', 's'};
	private static byte[] useThumbsMode = {'U', 's', 'e', 'T', 'h', 'u', 'm', 'b', 's'};
	private static byte[] fullScreenMode = {'F', 'u', 'l', 'l', 'S', 'c', 'r', 'e', 'e', 'n'};
	private static byte[] acroFormKey = {'A', 'c', 'r', 'o', 'F', 'o', 'r', 'm'};
	private static byte[] xyzDestination = { (byte) 88, (byte) 89, (byte) 90 };
	private static byte[] fitKeyword = {'F', 'i', 't'};
	private static byte[] fitHorizontalKeyword = {'F', 'i', 't', 'H'};
	private static byte[] fitVerticalKeyword = {'F', 'i', 't', 'V'};
	private static byte[] fitBoundingBoxKeyword = {'F', 'i', 't', 'B'};
	private static byte[] typeKey = {'T', 'y', 'p', 'e'};
	private static byte[] catalogValue = {'C', 'a', 't', 'a', 'l', 'o', 'g'};
	private static byte[] outlinesKey = {'O', 'u', 't', 'l', 'i', 'n', 'e', 's'};
	private static byte[] pagesKey = {'P', 'a', 'g', 'e', 's'};
	private static byte[] namesKey = {'N', 'a', 'm', 'e', 's'};
	private static byte[] useAttachmentsMode = {'U', 's', 'e', 'A', 't', 't', 'a', 'c', 'h', 'm', 'e', 'n', 't', 's'};
	private static byte[] extensionsKey = {'M', 'a', 'r', 'k', 'I', 'n', 'f', 'o'};
	private static byte[] markedKey = {'M', 'a', 'r', 'k', 'e', 'd'};
	private static byte[] openActionFlagKey = {};
	private static byte[] accessibilityKey = {'U', 's', 'e', 'r', 'P', 'r', 'o', 'p', 'e', 'r', 't', 'i', 'e', 's'};
	private static byte[] pieceInfoKey = {'S', 't', 'r', 'u', 'c', 't', 'T', 'r', 'e', 'e', 'R', 'o', 'o', 't'};
	private static byte[] creationDateKey = {'C', 'r', 'e', 'a', 't', 'i', 'o', 'n', 'D', 'a', 't', 'e'};
	private static byte[] languageKey = {'L', 'a', 'n', 'g'};
	private static int instanceCounter = 0;
	private static byte[] gtsPdfxVersionKey = {'G', 'T', 'S', '_', 'P', 'D', 'F', 'X', 'V', 'e', 'r', 's', 'i', 'o', 'n'};
	private static byte[] destOutputProfileKey = {};
	private static byte[] trappedKey = {'T', 'r', 'a', 'p', 'p', 'e', 'd'};
	private static byte[] trappedTrueValue = {'T', 'r', 'u', 'e'};
	private static byte[] trappedFalseValue = {'F', 'a', 'l', 's', 'e'};
	private static byte[] pdfxVersionText = {};
	private static byte[] gtsPdfxX1aText = {};
	private static byte[] gtsPdfxX1aProfileText = {};
	private static byte[] gtsPdfxX2Text = {};
	private static byte[] gtsPdfxX3Text = {};
	private static byte[] gtsPdfxX1Text = {};
	private static byte[] gtsPdfxX1a1999Text = {};
	private static byte[] signatureValueKey = {'D', 'o', 'c', 'M', 'D', 'P'};
	private static byte[] signatureFieldsKey = {'P', 'e', 'r', 'm', 's'};
	static Class loaderClass;
	private CertifyingPermission certifyingPermission;
	private StructureTreeRoot accessibility;
	private XmpMetadata xmpMetadata;
	private PageList pages;
	private ViewerPreferences viewerPreferences;
	private Template template;

	private Template stampTemplate;

	private OutlineList outlines;

	private PageZoom initialPageZoom;

	private PageMode initialPageMode;

	private PageLayout initialPageLayout;

	private Security security;

	private Form form;

	private int initialPage;

	private String author;

	private String producer;

	private String creator;

	private String keywords;

	private String subject;

	private String title;

	private String language;

	private int compressionLevel;

	private int licenseFlags;

	private PdfVersion pdfVersion;

	private PdfFormat pdfFormat;

	private DocumentJavaScriptList javaScripts;

	private DictionaryObject mergeSource;

	private EmbeddedFileList embeddedFiles;

	private PdfXVersion pdfXVersion;

	private Trapped trapped;

	private OutputIntentList outputIntents;

	private PdfString outputCondition;

	private PdfString outputConditionProfile;

	private java.util.Date creationDate;

	private OptionalContentProperties pageLabels;

	private boolean layoutEnabled;

	private Hashtable signatures;

	private TagOptions tagOptions;

	private int signatureCount;

	private boolean markedFlag;

	private boolean displayDocTitle;

	private boolean taggedFlag;

	private FormFlatteningOptions formFlattening;

	private SectionList sections;

	static {
		try {
			Properties properties = new Properties();
			java.io.InputStream stream = null;

			try {
			if (loaderClass == null)
				loaderClass = (loaderClass = loadClass(decryptString(toKeyChars(""))));

			stream = loaderClass.getResourceAsStream(decryptString(toKeyChars("")));
			} catch (NoClassDefFoundError absent) {
				// the hidden loader class is not there: the defaults stay
			}

			if (stream != null) {
				properties.load(stream);
				defaultProducer = properties.getProperty(decryptString(toKeyChars(""))).trim()
						+ decryptString(toKeyChars("")) + properties.getProperty(decryptString(toKeyChars("")))
								.trim();
				java.lang.String[] ver = properties.getProperty(decryptString(toKeyChars("")))
						.trim().split(stringTable[25]);
				productMajorVersion = (byte) Integer.parseInt(ver[0]);
				productMinorVersion = (byte) Integer.parseInt(ver[1]);
				productPatchVersion = (byte) Integer.parseInt(ver[2]);
				productBuildNumber = Integer.parseInt(properties
						.getProperty(decryptString(toKeyChars(""))));
			}

			if (productBuildNumber > 0) {
				defaultProducer += decryptString(toKeyChars("")) + productBuildNumber
						+ "";
			}

			productNameBytes = defaultProducer.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);

			productNameChars = defaultProducer.toCharArray();
		} catch (UnsupportedEncodingException uee) {
			throw new GeneratorException(decryptString(toKeyChars("")) + uee);
		} catch (Exception err) {
			throw new GeneratorException(decryptString(toKeyChars("")) + err);
		}
	}

	/**
	 * public Document() creates an empty Doc element
	 */
	public Document() {
		pages = new PageList();
		viewerPreferences = new ViewerPreferences();
		template = null;
		stampTemplate = null;
		outlines = new OutlineList(null);
		initialPageZoom = PageZoom.RETAIN;
		initialPageMode = PageMode.AUTO;
		initialPageLayout = PageLayout.SINGLE_PAGE;
		security = null;
		form = null;
		initialPage = 1;
		author = "";
		producer = null;
		creator = "";
		keywords = "";
		subject = "";
		title = "";
		language = null;
		compressionLevel = 6;
		licenseFlags = 0;
		pdfVersion = Document.defaultPdfVersion;
		pdfFormat = getDefaultPdfFormat();
		javaScripts = null;
		mergeSource = null;
		embeddedFiles = null;
		pdfXVersion = PdfXVersion.NONE;
		trapped = Trapped.UNKNOWN;
		outputIntents = null;
		outputCondition = null;
		outputConditionProfile = null;
		creationDate = new java.util.Date();
		pageLabels = null;
		layoutEnabled = true;
		signatures = null;
		tagOptions = null;
		signatureCount = 0;
		markedFlag = true;
		displayDocTitle = false;
		taggedFlag = false;
		formFlattening = null;
		sections = new SectionList(this);
	}

	/**
	 * private final void writeWebResponse(javax.servlet.http.HttpServletRequest
	 * request, javax.servlet.http.HttpServletResponse response, OutputStream
	 * os,boolean omitCacheHeaders, String fileName, boolean showAsAttachment)
	 * writes the document to a web based target.
	 **/
	private void writeWebResponse(
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response, OutputStream os,
			boolean omitCacheHeaders, String fileName, boolean showAsAttachment) {

		if (tagOptions != null && accessibility == null) {
			requireLicense(3);
			accessibility = new StructureTreeRoot();
		}

		response.setContentType(stringTable[11]);

		String headerName = stringTable[15];

		if (!omitCacheHeaders) {
			response.setHeader(headerName, stringTable[6]);

			java.util.Calendar calendar = java.util.Calendar.getInstance();
			java.util.Date date = calendar.getTime();
			date.setTime(date.getTime() + (1000 * 10));
			java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
					stringTable[7]);
			sdf.setTimeZone(java.util.TimeZone.getTimeZone(stringTable[4]));
			response.setHeader(stringTable[8], sdf.format(date));
			if (!request.isSecure()) {
				response.setHeader(stringTable[10], stringTable[12]);
				response.setHeader(headerName, stringTable[5]);
				response.setHeader(headerName, stringTable[1]);
			} else {
				response.setHeader(headerName, stringTable[14]);
				response.setHeader(stringTable[10], stringTable[3]);
			}
		}

		if (showAsAttachment) {
			response.setHeader(stringTable[9], stringTable[2] + fileName
					+ "");
		} else {
			response.setHeader(stringTable[9], stringTable[13] + fileName
					+ "");
		}

		try {
			if (signatures == null || signatures.size() == 0) {
				java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
				DocumentWriter.createWriter(bos, this, pdfFormat).draw();
				response.setContentLength(bos.size());
				bos.writeTo(os);
				os.flush();
				return;
			}
			byte[] fileOutput = drawWithSignatures();
			response.setContentLength(fileOutput.length);
			os.write(fileOutput);
			os.flush();
		} catch (java.io.IOException ioe) {
			throw new GeneratorException(ioe.getMessage());
		}
	}

	/**
	 * private byte[] drawWithSignatures() draws the document if signature
	 * fields are present
	 */
	private byte[] drawWithSignatures() {
		byte[] writtenArray;

		java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();

		DocumentWriter dw = DocumentWriter.createWriter(bos, this,
				pdfFormat);
		dw.setSignatureCount(signatures.size());

		if (pdfVersion.equals(PdfVersion.v1_3)||pdfVersion.equals(PdfVersion.v1_4)) {
			pdfVersion = PdfVersion.v1_5;
		}

		dw.draw();

		writtenArray = bos.toByteArray();
		byte[] signedArray;

		Iterator it = signatures.values().iterator();
		DigitalSignatureData td = null;
		if ((formFlattening == null)
				|| (formFlattening.getDigitalSignatures() == SignatureFieldFlatteningOptions.RETAIN
						&& getForm().getFields().hasSignatureFields())) {
			for (int i = 0; i < signatures.size(); i++) {
				if (dw.getSignaturePlaceholders()[i].getSignature() != null) {
					int j;
					j = dw.getSignaturePlaceholders()[i].getByteRangeOffset();
					writtenArray[j++] = '[';
					writtenArray[j++] = '0';
					writtenArray[j++] = ' ';
					byte[] be = (new Integer(dw.getSignaturePlaceholders()[i].getContentsOffset()))
							.toString().getBytes();
					System.arraycopy(be, 0, writtenArray, j, be.length);
					j += be.length;
					writtenArray[j++] = ' ';
					be = (new Integer(dw.getSignaturePlaceholders()[i].getContentsOffset()
							+ dw.getSignaturePlaceholders()[i].getContentsLength())).toString()
							.getBytes();
					System.arraycopy(be, 0, writtenArray, j, be.length);
					j += be.length;
					writtenArray[j++] = ' ';
					be = (new Integer(writtenArray.length - (dw
							.getSignaturePlaceholders()[i].getContentsOffset() + dw.getSignaturePlaceholders()[i].getContentsLength())))
							.toString().getBytes();
					System.arraycopy(be, 0, writtenArray, j, be.length);
					j += be.length;
					writtenArray[j++] = ']';
					signedArray = new byte[writtenArray.length
							- dw.getSignaturePlaceholders()[i].getContentsLength()];
					System.arraycopy(writtenArray, 0, signedArray, 0, dw
							.getSignaturePlaceholders()[i].getContentsOffset());
					System.arraycopy(writtenArray, dw.getSignaturePlaceholders()[i].getContentsOffset()
							+ dw.getSignaturePlaceholders()[i].getContentsLength(), signedArray, dw.getSignaturePlaceholders()[i].getContentsOffset(),
							writtenArray.length
									- (dw.getSignaturePlaceholders()[i].getContentsOffset() + dw.getSignaturePlaceholders()[i]
											.getContentsLength()));
					td = (DigitalSignatureData) it.next();
					Certificate certificate = td.getCertificate();
					DigitalSigner ds = new DigitalSigner(certificate,
							signedArray);
					signedArray = ds.buildSignature();
					if (dw.getSignaturePlaceholders()[i].getTimestampServer() != null
							&& !dw.getSignaturePlaceholders()[i].getTimestampServer()
									.getUrl().equals("")) {
						byte[] encodedDigest = ds.getEncodedSignature();
						byte[] hashedDigest = null;
						try {
							java.security.MessageDigest sha1 = java.security.MessageDigest
									.getInstance("SHA-1");
							sha1.update(encodedDigest);
							hashedDigest = sha1.digest();
						} catch (java.security.NoSuchAlgorithmException e) {
							hashedDigest = null;
						}
						if (hashedDigest != null) {
							TimestampClient tc = new TimestampClient();
							byte[] timestampToken = tc
									.requestTimestamp(
											hashedDigest,
											"1.3.14.3.2.26", // SHA-1
											dw
													.getSignaturePlaceholders()[i]
													.getTimestampServer());

							TimestampAttribute tct = new TimestampAttribute("1.2.840.113549.1.9.16.2.14", // the signature time-stamp token attribute
									timestampToken);
							ds.feed(tct.getEncoded());
							signedArray = ds.buildSignature();
						}

					}

					j = dw.getSignaturePlaceholders()[i].getContentsOffset();
					writtenArray[j++] = '<';
					be = SignatureReference.toHex(signedArray);
					System.arraycopy(be, 0, writtenArray, j, be.length);
					j += be.length;
					// pad the remaining contents space with zeros
					int padding = (dw.getSignaturePlaceholders()[i].getContentsOffset() + dw
							.getSignaturePlaceholders()[i].getContentsLength())
							- (j + 1);
					for (int k = 0; k < padding; k++) {
						writtenArray[j++] = '0';
					}
					writtenArray[j++] = '>';
				}

			}
		}
		return writtenArray;
	}

	/**
	 *
	 * public static boolean addLicense(String key) adds a license key
	 * */
	public static boolean addLicense(String key) {
		return LicenseManager.addLicense(key);
	}

	static Class loadClass(String startPos) {
		try {
			return Class.forName(startPos);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 *
	 * private void drawPageLayout(DocumentWriter writer) Draws the page layout
	 * in a document
	 * */
	private void drawPageLayout(DocumentWriter writer) {
		switch (initialPageLayout.getValue()) {
		case PageLayout.VAR_SINGLE_PAGE:
			writer.writeName(pageLayoutKey);
			writer.writeName(singlePageLayout);
			break;
		case PageLayout.VAR_ONE_COLUMN:
			writer.writeName(pageLayoutKey);
			writer.writeName(oneColumnLayout);
			break;
		case PageLayout.VAR_TWO_COLUMN_LEFT:
			writer.writeName(pageLayoutKey);
			writer.writeName(twoColumnLeftLayout);
			break;
		case PageLayout.VAR_TWO_COLUMN_RIGHT:
			writer.writeName(pageLayoutKey);
			writer.writeName(twoColumnRightLayout);
			break;
		case PageLayout.VAR_TWO_PAGE_LEFT:
			writer.writeName(pageLayoutKey);
			writer.writeName(twoPageLeftLayout);
			break;
		case PageLayout.VAR_TWO_PAGE_RIGHT:
			writer.writeName(pageLayoutKey);
			writer.writeName(twoPageRightLayout);
			break;
		}
	}

	/**
	 *
	 * private void drawPageMode(DocumentWriter writer) Draws the page mode
	 * element in a document
	 * */
	private void drawPageMode(DocumentWriter writer) {
		switch (initialPageMode.getValue()) {
		case 0:
			if (outlines.size() > 0) {
				writer.writeName(pageModeKey);
				writer.writeName(useOutlinesMode);
			}
			break;
		case 1:
			writer.writeName(pageModeKey);
			writer.writeName(useNoneMode);
			break;
		case 2:
			writer.writeName(pageModeKey);
			writer.writeName(useOutlinesMode);
			break;
		case 3:
			writer.writeName(pageModeKey);
			writer.writeName(useThumbsMode);
			break;
		case 4:
			writer.writeName(pageModeKey);
			writer.writeName(useOptionalContentMode);
			break;
		case 5:
			writer.writeName(pageModeKey);
			writer.writeName(useAttachmentsMode);
			break;
		case 6:
			writer.writeName(pageModeKey);
			writer.writeName(fullScreenMode);
			break;
		}
	}

	/**
	 *
	 * public static byte getProductMajorVersion() Gets the the product's major
	 * version
	 * */
	public static byte getProductMajorVersion() {
		return productMajorVersion;
	}

	/**
	 *
	 * public static byte getProductMinorVersion() Gets the the product's minor
	 * version
	 * */
	public static byte getProductMinorVersion() {
		return productMinorVersion;
	}

	/**
	 *
	 * public static PdfFormat getDefaultPdfFormat() Gets the default pdf format
	 * */
	public static PdfFormat getDefaultPdfFormat() {
		return defaultPdfFormat;
	}

	/**
	 *
	 * public static PdfVersion getDefaultPdfVersion() Gets the the default pdf
	 * version
	 * */
	public static PdfVersion getDefaultPdfVersion() {
		return defaultPdfVersion;
	}

	/**
	 *
	 * public static int getProductBuildNumber() Gets the product's build number
	 * */
	public static int getProductBuildNumber() {
		return productBuildNumber;
	}

	/**
	 *
	 * public static String getProductVersion() Gets the product version
	 * */
	public static String getProductVersion() {
		return (productMajorVersion) + "" + (productMinorVersion)
				+ "" + (productPatchVersion);
	}

	/**
	 *
	 * public static byte getProductPatchVersion() Gets the the product's patch
	 * version
	 * */
	public static byte getProductPatchVersion() {
		return productPatchVersion;
	}

	/**
	 *
	 * public static int getBuildNumber() Gets the product's build number
	 * */
	public static int getBuildNumber() {
		return productBuildNumber;
	}

	/**
	 *
	 * public static char[] getProductNameChars() Gets the product's name and
	 * version
	 * */
	public static char[] getProductNameChars() {
		return productNameChars;
	}

	/**
	 *
	 * public static void setDefaultPdfFormat(PdfFormat format) Sets the default
	 * pdf format
	 * */
	public static void setDefaultPdfFormat(PdfFormat format) {
		defaultPdfFormat = format;
	}

	/**
	 *
	 * public static void setDefaultPdfVersion(PdfVersion version) Sets the
	 * default pdf version
	 * */
	public static void setDefaultPdfVersion(PdfVersion version) {
		defaultPdfVersion = version;
	}

	private static String decryptString(char cArr[]) {
		int cLength = cArr.length;
		for (int i = 0; i < cLength; i++) {
			char currentCharacter = cArr[i];
			char key = 0;
			switch (i % 5) {
			case 0:
				key = 'A';
				break;
			case 1:
				key = 'B';
				break;
			case 2:
				key = 'S';
				break;
			case 3:
				key = 0x14;
				break;
			default:
				key = '|';
			}
			cArr[i] = (char) (currentCharacter ^ key);
		}

		return new java.lang.String(cArr).intern();
	}

	private static char[] toKeyChars(String s) {
		char[] chrs = s.toCharArray();
		if (chrs.length == 1) {
			char c = chrs[0];
			int k = 124;
			k ^= c;
			chrs[0] = (char) k;
		}
		return chrs;
	}

	/**
	 * public FormFieldList getFieldsByName(String name) Gets the form fields by
	 * the name
	 * */
	public FormFieldList getFieldsByName(String name) {
		if (name == null || name.length() == 0) {
			return getRootFields();
		} else {
			String arr[] = name.split(stringTable[25]);
			return (getFieldsByPath(arr, arr.length));
		}
	}

	/**
	 * public FormFieldList getFieldsByPath(String path[], int level) Gets the
	 * child fields at the given path, creating missing fields on the way
	 */
	public FormFieldList getFieldsByPath(String path[], int level) {
		FormFieldList fields = getRootFields();
		FormField field;
		int index = 0;

		if (index < level) {
			do {
				field = fields.getFormField(path[index]);
				if (field == null) {
					field = new FormField(path[index]);
					fields.add(field);
				}
				fields = field.getChildFields();

			} while (++index < level);
		}
		return fields;
	}

	/**
	 * public void setSignatureCount(int count) Sets the signature count
	 */
	public void setSignatureCount(int count) {
		this.signatureCount = count;
	}

	/**
	 * public void setAccessibility(StructureTreeRoot strucTree) Sets the
	 * accessibility in root
	 */
	public void setAccessibility(StructureTreeRoot strucTree) {
		accessibility = strucTree;
	}

	/**
	 *
	 * public void drawInfo(DocumentWriter writer) Draws the info element in a
	 * document
	 * */
	public void drawInfo(DocumentWriter writer) {
		if (outlines.size() > 0) {
			if (outlines.isModified()) {
				requireLicense(1);
			}
		}
		if (javaScripts != null)
			requireLicense(javaScripts.getRequiredLicense());
		if (form != null && form.getFields().size() > 0) {
			if (form.isXfaChanged())
				requireLicense(13);
		}
		if (xmpMetadata != null)
			requireLicense(3);
		if (embeddedFiles != null)
			requireLicense(embeddedFiles.isModified());
		if (outputIntents != null) {
			requireLicense(outputIntents.getRequiredPdfVersion());
		}
		writer.writeBeginObject();
		writer.writeDictionaryOpen();
		if (author.length() > 0) {
			writer.writeName(authorKey);
			writer.writeText(author);
		}
		if (creator.length() > 0) {
			writer.writeName(creatorKey);
			writer.writeText(creator);
		}
		if (keywords.length() > 0) {
			writer.writeName(keywordsKey);
			writer.writeText(keywords);
		}
		if (subject.length() > 0) {
			writer.writeName(subjectKey);
			writer.writeText(subject);
		}
		if (title.length() > 0) {
			writer.writeName(titleKey);
			writer.writeText(title);
		}
		writer.writeName(producerKey);
		if (producer != null) {
			writer.writeText(producer);
		} else {
			writer.writeText(productNameBytes);
		}

		writer.writeName(modificationDateKey);
		SimpleDateFormat sdf = new SimpleDateFormat(stringTable[19]);
		StringBuffer dateBuffer = new StringBuffer(stringTable[20]);
		dateBuffer.append(sdf.format(creationDate));
		if (dateBuffer.length() >= 3) // the hidden date format may leave it empty
			dateBuffer.insert(dateBuffer.length() - 3, '\'');
		writer.writeText(dateBuffer.toString());

		drawPdfXInfo(writer);

		writer.writeDictionaryClose();
		writer.writeEndObject();
	}

	/**
	 * void setMergeSource(DictionaryObject namesDictionary) Sets the merge
	 * source
	 */
	public void setMergeSource(DictionaryObject namesDictionary) {
		mergeSource = namesDictionary;
	}

	/**
	 * public void setOutputIntent(ResourceSource source, PdfString
	 * outputCondition,PdfString outputConditionProfile, ArrayObject
	 * destOutputProfile) Sets the output intent
	 */
	public void setOutputIntent(ResourceSource source,
			PdfString outputCondition, PdfString outputConditionProfile,
			ArrayObject destOutputProfile) {
		pdfXVersion = PdfXVersion.NONE;
		this.outputCondition = outputCondition;
		this.outputConditionProfile = outputConditionProfile;
		outputIntents = null;
		if (destOutputProfile != null) {
			outputIntents = new OutputIntentList(source, destOutputProfile);
		}
	}

	/**
	 * public void setMarked(boolean marked) Sets the marked
	 */
	public void setMarked(boolean marked) {
		markedFlag = marked;
	}

	/**
	 * public Date getCreationDate() gets the creation date
	 */
	public java.util.Date getCreationDate() {
		return creationDate;
	}

	/**
	 *
	 * public void drawCatalog(DocumentWriter writer) Draws the catalogue
	 * element in a document
	 * */
	public void drawCatalog(DocumentWriter writer) {
		writer.writeBeginObject();
		writer.writeDictionaryOpen();
		writer.writeName(typeKey);
		writer.writeName(catalogValue);
		drawRootEntries(writer);
		writer.writeDictionaryClose();
		writer.writeEndObject();
	}

	/**
	 * public void setDisplayDocTitle(boolean displayDocTitle) Sets the
	 * DisplayDocTitle
	 */
	public void setDisplayDocTitle(boolean displayDocTitle) {
		this.displayDocTitle = displayDocTitle;
	}

	/**
	 * public void setTaggedFlag(boolean taggedDocument) Sets the
	 * TaggedDocument
	 */
	public void setTaggedFlag(boolean taggedDocument) {
		taggedFlag = taggedDocument;
	}

	/**
	 * public boolean isUnlicensed() Checks whether the product is unlicensed
	 */
	public boolean isUnlicensed() {
		return !LicenseManager
				.isProductLicensed(licenseFlags);
	}

	/**
	 * public void certify(String reason, Certificate certificate,
	 * CertifyingPermission certifyingPermission) Certifies the document
	 */
	public void certify(String reason, Certificate certificate, CertifyingPermission cp) {
		sign(reason, certificate);
		certifyingPermission = cp;
	}

	/**
	 * public void certify(String reason, Certificate certificate,
	 * TimestampServer timestampServer, certifyingPermission cp) Certifies the
	 * document
	 */
	public void certify(String reason, Certificate certificate, TimestampServer timestampServer, CertifyingPermission cp) {
		sign(reason, certificate, timestampServer);
		certifyingPermission = cp;
	}

	/**
	 * public void certify(String reason, Certificate certificate, boolean
	 * enableTimestamp,CertifyingPermission certifyingPermission) Certifies the
	 * document
	 */
	public void certify(String reason, Certificate certificate,
			boolean enableTimestamp,
			CertifyingPermission certifyingPermission) {
		sign(reason, certificate, enableTimestamp);
		this.certifyingPermission = certifyingPermission;
	}

	int getInstanceCounter() {
		return instanceCounter;
	}

	/**
	 * public void setLayoutEnabled(boolean isLayoutEnabled) Sets the
	 * LayoutEnables
	 */
	public void setLayoutEnabled(boolean isLayoutEnabled) {
		layoutEnabled = isLayoutEnabled;
	}

	/**
	 * public void draw(OutputStream os) Draws the document and outputs the
	 * resulting byte array to the given stream.
	 */
	public void draw(OutputStream os) {

		if (pages.hasAppended()) {
			tagOptions = null;
		}

		if (tagOptions != null && accessibility == null) {
			requireLicense(3);
			accessibility = new StructureTreeRoot();
		}

		if (formFlattening != null) {
			requireLicense(13);
		}

		if (getSecurity() != null) {
			if (getPdfVersion().getValue() < getSecurity()
					.getMinimumPdfVersion().getValue()) {
				setPdfVersion(getSecurity().getMinimumPdfVersion());
			}
		}

		if (security instanceof RC4128Security) {
			if ((!getSecurity().hasOwnerPassword())
					&& (!getSecurity().hasUserPassword())) {
				throw new GeneratorException(stringTable[22]);

			}
		}
		try {
			if (signatures == null || signatures.size() == 0) {
				DocumentWriter dw = DocumentWriter.createWriter(os, this,
						pdfFormat);
				dw.draw();
				os.flush();
				return;
			}
			os.write(drawWithSignatures());
		} catch (java.io.IOException ioe) {
			throw new GeneratorException(ioe.getMessage());
		}
	}

	/**
	 * public void draw(String filename) Draws the document and saves it to the
	 * given file name
	 */
	public void draw(String filename) {
		try {
			java.io.FileOutputStream fos = new java.io.FileOutputStream(filename);
			draw(fos);
			fos.close();
		} catch (java.io.IOException ioe) {
			throw new GeneratorException(ioe.getMessage());
		}
	}

	/**
	 * public byte[] draw() Draws the document and outputs the resulting byte
	 * array.
	 */
	public byte[] draw() {
		java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
		draw(bos);
		byte[] output = bos.toByteArray();
		try {
			bos.close();
		} catch (java.io.IOException ex) {
			throw new GeneratorException(stringTable[21] + ex);
		}
		return output;
	}

	/**
	 *
	 * protected void drawRootEntries(DocumentWriter writer) Draws the root
	 * element in document
	 * */
	protected void drawRootEntries(DocumentWriter writer) {
		writer.writeName(pagesKey);
		writer.writeReference(writer.getPagesReference());

		if (outlines.size() > 0) {
			writer.writeName(outlinesKey);
			OutlineRootResource resource = new OutlineRootResource(outlines,
					writer.getResources().getCurrentObjectNumber());
			int n = writer.getResources().addUnique(resource);
			writer.setOutlinesReference(n);
			writer.writeReference(writer.getOutlinesReference());

		}

		drawMetadata(writer);
		if (layoutEnabled) {
			drawPageLayout(writer);
		}

		drawPageMode(writer);
		viewerPreferences.draw(writer);
		sections.draw(writer);
		drawNames(writer);

		if((form !=null && form.getFields().size() > 0 &&
				(writer.getDocument().getFormFlattening() == null || ((writer.getDocument().getFormFlattening().getDigitalSignatures() == SignatureFieldFlatteningOptions.RETAIN)&&(form.getFields().hasSignatureFields())))) || 
		  (form!=null && form.requiresAcroForm())){
			    	  form.prepareForDrawing();
			    	  writer.writeName(acroFormKey);
			    	  writer.writeReference(form);        
		}

		if (certifyingPermission != null
				&& certifyingPermission.getValue() != 0) {
			ArrayList resourceList = writer.getResources().getResourceList();

			for (int i = 0; i < resourceList.size(); i++) {
				if (resourceList.get(i) instanceof SignatureFormField) {
					SignatureFormField signatureField = (SignatureFormField) (resourceList
							.get(i));
					if (this.getSignatures() != null
							&& this.getSignatures().containsKey(
									signatureField.getSignature().getName())) {
						writer.writeName(signatureFieldsKey);
						writer.writeDictionaryOpen();
						writer.writeName(signatureValueKey);
						writer.writeReference(signatureField
								.getSignatureResourceIndex());
						writer.writeDictionaryClose();
						break;
					}

				}
			}
		}
		writer.writeName(openActionKey);
		drawOpenAction(writer);
		if (outputIntents != null) {
			outputIntents.writeTo(writer);
		}
		if (language != null && !language.equals("")) {
			writer.writeName(languageKey);
			writer.writeText(language);
		}
		if (pageLabels != null) {
			pageLabels.write(writer);
		}
		if (getTag() != null || accessibility != null || hasTaggedInfo()) {
			if (markedFlag
					|| (accessibility != null && accessibility.isAccessibilityMarked())
					|| displayDocTitle) {
				writer.writeName(extensionsKey);
				writer.writeDictionaryOpen();
				if (markedFlag) {
					writer.writeName(markedKey);
					writer.writeByte((byte) 32);
					writer.writeTrue();
				}
				if (accessibility != null && accessibility.isAccessibilityMarked()) {
					writer.writeName(accessibilityKey);
					writer.writeByte((byte) 32);
					writer.writeTrue();
				}
				if (displayDocTitle) {
					writer.writeName(openActionFlagKey);
					writer.writeByte((byte) 32);
					writer.writeTrue();
				}
				writer.writeDictionaryClose();
			}
		}
		if (accessibility != null) {
			writer.writeName(pieceInfoKey);
			writer.writeReference(writer.getResources().add(accessibility));
		}
	}

	/**
	 * public void drawToWeb(javax.servlet.http.HttpServletRequest request,
	 * javax.servlet.http.HttpServletResponse response, OutputStream os) writes
	 * the document to a web based target.
	 **/
	public void drawToWeb(javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response, OutputStream os) {
		writeWebResponse(request, response, os, false, stringTable[0], false);
	}

	/**
	 * public void drawToWeb(HttpServletRequest request, HttpServletResponse
	 * response, OutputStream os,String name) writes the document to a web based
	 * target.
	 **/

	public void drawToWeb(HttpServletRequest request,
			HttpServletResponse response, OutputStream os, String name) {
		writeWebResponse(request, response, os, false, name, false);
	}

	/**
	 * public void drawToWeb(HttpServletRequest request, HttpServletResponse
	 * response, OutputStream os, String name,boolean isAttachment) writes the
	 * document to a web based target.
	 **/

	public void drawToWeb(HttpServletRequest request,
			HttpServletResponse response, OutputStream os, String name,
			boolean isAttachment) {
		writeWebResponse(request, response, os, false, name, isAttachment);
	}

	/**
	 * public void drawToWeb(javax.servlet.http.HttpServletRequest request,
	 * javax.servlet.http.HttpServletResponse response, OutputStream os, boolean
	 * omitCacheHeaders) writes the document to a web based target.
	 **/

	public void drawToWeb(javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response, OutputStream os,
			boolean omitCacheHeaders) {
		writeWebResponse(request, response, os, omitCacheHeaders,
				stringTable[0], false);
	}

	/**
	 * public int getLicenseFlags() Gets the license flags
	 **/
	public int getLicenseFlags() {
		return licenseFlags;
	}

	/**
	 *
	 * protected void drawMetadata(DocumentWriter writer) Draws the meta data
	 * attributes in a document
	 * */
	protected void drawMetadata(DocumentWriter writer) {
		if (xmpMetadata != null) {
			writer.writeName(text_Metadata);
			writer.writeReference(xmpMetadata);
		}
	}

	/**
	 *
	 * void drawNames(DocumentWriter writer) Draws the names element in the
	 * document
	 * */
	void drawNames(DocumentWriter writer) {
		if (javaScripts == null && mergeSource == null && embeddedFiles == null) {
			return;
		} else {
			writer.writeName(namesKey);
			writer.writeReferenceUnique(new NamesDictionary(javaScripts,
					mergeSource, embeddedFiles));
		}

	}

	/**
	 *
	 * protected void drawOpenAction(DocumentWriter writer) Draws the open
	 * action elements in a document
	 * */
	protected void drawOpenAction(DocumentWriter writer) {
		switch (initialPageZoom.getValue()) {
		case 0:
			writer.writeArrayOpen();
			writer.writeReference(writer.getPageObject(initialPage));
			writer.writeName(xyzDestination);
			writer.writeNull();
			writer.writeNull();
			writer.writeNull();
			writer.writeArrayClose();
			break;
		case 1:
			writer.writeArrayOpen();
			writer.writeReference(writer.getPageObject(initialPage));
			writer.writeName(fitKeyword);
			writer.writeArrayClose();
			break;
		case 2:
			writer.writeArrayOpen();
			writer.writeReference(writer.getPageObject(initialPage));
			writer.writeName(fitHorizontalKeyword);
			writer.writeArrayClose();
			break;
		case 3:
			writer.writeArrayOpen();
			writer.writeReference(writer.getPageObject(initialPage));
			writer.writeName(fitVerticalKeyword);
			writer.writeArrayClose();
			break;
		case 4:
			writer.writeArrayOpen();
			writer.writeReference(writer.getPageObject(initialPage));
			writer.writeName(fitBoundingBoxKeyword);
			writer.writeArrayClose();
			break;
		}
	}

	/**
	 *
	 * public String getAuthor() Gets the author of the document
	 * */
	public String getAuthor() {
		return author;
	}

	/**
	 *
	 * public int getCompressionLevel() Gets the compresion level
	 * */
	public int getCompressionLevel() {
		return compressionLevel;
	}

	/**
	 *
	 * public String getCreator() Gets the creator name
	 * */
	public String getCreator() {
		return creator;
	}

	/**
	 *
	 * public EmbeddedFileList getEmbeddedFiles() Gets the embedded file list
	 * */
	public EmbeddedFileList getEmbeddedFiles() {
		if (embeddedFiles == null) {
			embeddedFiles = new EmbeddedFileList();
		}
		return embeddedFiles;
	}

	/**
	 *
	 * public Form getForm() Gets the form fields
	 * */
	public Form getForm() {
		if (form == null) {
			form = new Form();

			requireLicense(1);
		}
		return form;
	}

	/**
	 * The list of the form fields named names[depth] when a field's full name is split at its dots:
	 * the child list of the parent fields names[0] to names[depth - 1], which are created as needed.
	 */
	public FormFieldList getFieldList(String[] names, int depth) {
		FormFieldList list = getForm().getFields();
		for (int i = 0; i < depth; i++) {
			FormField parent = list.getFormField(names[i]);
			if (parent == null) {
				parent = new FormField(names[i]);
				list.add(parent);
			}
			list = parent.getChildFields();
		}
		return list;
	}

	/**
	 *
	 * public FormFlatteningOptions getFormFlattening() Gets the form flattening
	 * options
	 * */
	public FormFlatteningOptions getFormFlattening() {
		return formFlattening;
	}

	/**
	 *
	 * public int getInitialPage() Gets the initial page
	 * */
	public int getInitialPage() {
		return initialPage;
	}

	/**
	 *
	 * public PageLayout getInitialPageLayout() Gets the initial page layout
	 * */
	public PageLayout getInitialPageLayout() {
		return initialPageLayout;
	}

	/**
	 *
	 * public PageMode getInitialPageMode() Gets the initial page mode
	 * */
	public PageMode getInitialPageMode() {
		return initialPageMode;
	}

	/**
	 *
	 * public PageZoom getInitialPageZoom() Gets the inital page zoom
	 * */
	public PageZoom getInitialPageZoom() {
		return initialPageZoom;
	}

	/**
	 *
	 * public DocumentJavaScriptList getJavaScripts() Gets the java script list
	 * */
	public DocumentJavaScriptList getJavaScripts() {
		if (javaScripts == null) {
			javaScripts = new DocumentJavaScriptList();
		}
		return javaScripts;
	}

	/**
	 *
	 * public String getKeywords() Gets the key word
	 * */
	public String getKeywords() {
		return keywords;
	}

	/**
	 *
	 * public String getLanguage() Gets the language
	 * */
	public String getLanguage() {
		return language;
	}

	/**
	 *
	 * public OutlineList getOutlines() Gets the outline list
	 * */
	public OutlineList getOutlines() {
		return outlines;
	}

	/**
	 *
	 * public OutputIntentList getOutputIntents() Gets the output intent
	 * */
	public OutputIntentList getOutputIntents() {
		if (outputIntents == null) {
			outputIntents = new OutputIntentList();
		}
		return outputIntents;
	}

	/**
	 *
	 * public PageList getPages() Gets the page list
	 * */
	public PageList getPages() {
		return pages;
	}

	/**
	 *
	 * public PdfFormat getPdfFormat() Gets the pdf format
	 * */
	public PdfFormat getPdfFormat() {
		return pdfFormat;
	}

	/**
	 *
	 * public PdfVersion getPdfVersion() Gets the pdf version
	 * */
	public PdfVersion getPdfVersion() {
		return pdfVersion;
	}

	/**
	 *
	 * public PdfXVersion getPdfXVersion() Gets the pdfxversion
	 * */
	public PdfXVersion getPdfXVersion() {
		if (outputCondition == null) {
			return pdfXVersion;
		} else {
			String outputConditionText = outputCondition.getText();
			if (outputConditionText.equals(stringTable[30])) {
				return PdfXVersion.PDF_X_3_2003;
			} else if (outputConditionText.equals(stringTable[29])) {
				return PdfXVersion.PDF_X_3_2002;
			} else if (outputConditionText.equals(stringTable[31])) {
				return PdfXVersion.PDF_X_2_2003;
			} else if (outputConditionText.equals(stringTable[31])) {
				if (outputConditionProfile == null) {
					return PdfXVersion.PDF_X_1_2001;
				} else {
					if (outputConditionProfile.getText().equals(
							stringTable[26])) {
						return PdfXVersion.PDF_X_1a_2001;
					}
					if (outputConditionProfile.getText().equals(
							stringTable[27])) {
						return PdfXVersion.PDF_X_1a_2003;
					}
					return PdfXVersion.PDF_X_1_2001;
				}
			} else if (outputConditionText.equals(stringTable[26])) {
				return PdfXVersion.PDF_X_1a_2001;
			} else if (outputConditionText.equals(stringTable[27])) {
				return PdfXVersion.PDF_X_1a_2003;
			} else if (outputConditionText.equals(stringTable[28])) {
				return PdfXVersion.PDF_X_1_1999;
			} else {
				return PdfXVersion.NONE;
			}
		}
	}

	/**
	 *
	 * public String getProducer() Gets the producer
	 * */
	public String getProducer() {
		return (producer == null) ? defaultProducer : producer;
	}

	/**
	 *
	 * public SectionList getSections() Gets the sections
	 * */
	public SectionList getSections() {
		return sections;
	}

	/**
	 *
	 * public Security getSecurity() Gets the security
	 * */
	public Security getSecurity() {
		return security;
	}

	/**
	 *
	 * public Template getStampTemplate() Gets the stamping template
	 * */
	public Template getStampTemplate() {
		return stampTemplate;
	}

	/**
	 *
	 * public String getSubject() Gets the subject
	 * */
	public String getSubject() {
		return subject;
	}

	/**
	 *
	 * public TagOptions getTag() Gets the tag options
	 * */
	public TagOptions getTag() {
		return tagOptions;
	}

	/**
	 *
	 * public Template getTemplate() Gets the template
	 * */
	public Template getTemplate() {
		return template;
	}

	/**
	 *
	 * public String getTitle() Gets the title
	 * */
	public String getTitle() {
		return title;
	}

	/**
	 *
	 * public Trapped getTrapped() Gets the trapped
	 * */
	public Trapped getTrapped() {
		return trapped;
	}

	/**
	 *
	 * public ViewerPreferences getViewerPreferences() Gets the view preferences
	 * */
	public ViewerPreferences getViewerPreferences() {
		return viewerPreferences;
	}

	/**
	 *
	 * public XmpMetadata getXmpMetadata() Gets the xml meta data
	 * */
	public XmpMetadata getXmpMetadata() {
		return xmpMetadata;
	}

	/**
	 *
	 * void drawPdfXInfo(DocumentWriter writer) Draws the pdf info header in
	 * document
	 * */
	void drawPdfXInfo(DocumentWriter writer) {
		SimpleDateFormat sdf = new SimpleDateFormat(stringTable[19]);
		StringBuffer dateBuffer = new StringBuffer(stringTable[20]);
		writer.writeName(creationDateKey);
		dateBuffer.append(sdf.format(creationDate));
		if (dateBuffer.length() >= 3) // the hidden date format may leave it empty
			dateBuffer.insert(dateBuffer.length() - 3, '\'');
		writer.writeText(dateBuffer.toString());
		if (outputIntents != null) {
			if (trapped != Trapped.UNKNOWN) {
				writer.writeName(trappedKey);
				if (trapped == Trapped.TRUE) {
					writer.writeName(trappedTrueValue);
				} else {
					writer.writeName(trappedFalseValue);
				}
			}
			if (outputCondition == null) {
				switch (pdfXVersion.getValue()) {
				case 0:
					writer.writeName(gtsPdfxVersionKey);
					writer.writeText(gtsPdfxX1a1999Text);
					break;
				case 1:
					writer.writeName(gtsPdfxVersionKey);
					writer.writeText(gtsPdfxX1aText);
					break;
				case 2:
					writer.writeName(gtsPdfxVersionKey);
					writer.writeText(gtsPdfxX1aText);
					writer.writeName(destOutputProfileKey);
					writer.writeText(gtsPdfxX1aProfileText);
					break;
				case 3:
					writer.writeName(gtsPdfxVersionKey);
					writer.writeText(pdfxVersionText);
					break;
				case 4:
					writer.writeName(gtsPdfxVersionKey);
					writer.writeText(gtsPdfxX1Text);
					break;
				case 5:
					writer.writeName(gtsPdfxVersionKey);
					writer.writeText(gtsPdfxX3Text);
					break;
				case 6:
					writer.writeName(gtsPdfxVersionKey);
					writer.writeText(gtsPdfxX2Text);
					break;
				}
			} else {
				writer.writeName(gtsPdfxVersionKey);
				outputCondition.draw(writer);
				if (outputConditionProfile != null) {
					writer.writeName(destOutputProfileKey);
					outputConditionProfile.draw(writer);
				}
			}
		}
	}

	/**
	 * public OptionalContentProperties getPageLabels() Gets the page labels
	 */
	public OptionalContentProperties getPageLabels() {
		if (pageLabels == null) {
			pageLabels = new OptionalContentProperties();
		}
		return pageLabels;
	}

	FormFieldList getRootFields() {
		if (form == null) {
			form = new Form();
		}
		return form.getFields();
	}

	/**
	 * Gets the certifying permission.
	 *
	 * @return the certifying permission.
	 */
	public CertifyingPermission getCertifyingPermission() {
		return certifyingPermission;
	}

	/**
	 * Gets the signatures.
	 *
	 * @return the signatures.
	 */
	public Hashtable getSignatures() {
		return signatures;
	}

	/**
	 * Gets the Accessibility
	 **/
	public StructureTreeRoot getAccessibility() {
		return accessibility;
	}

	/**
	 * public int getSignatureCount() gets the signature count
	 */
	public int getSignatureCount() {
		return signatureCount;
	}

	public boolean hasTaggedInfo() {
		return taggedFlag;
	}

	public boolean isLayoutEnabled() {
		return layoutEnabled;
	}

	public void requireLicense() {
		requireLicense(1);
	}

	public void requireLicense(int flag) {
		licenseFlags |= flag;
	}

	/**
	 *
	 * public void setAuthor(String newAuthor) Sets the author
	 * */
	public void setAuthor(String newAuthor) {
		author = newAuthor;
	}

	/**
	 *
	 * public void setCompressionLevel(int newCompressionLevel) Sets the
	 * compression level
	 * */
	public void setCompressionLevel(int newCompressionLevel) {
		if (newCompressionLevel > 9 || newCompressionLevel < 0) {
			throw new IllegalArgumentException(stringTable[24]);
		}
		compressionLevel = newCompressionLevel;
	}

	/**
	 *
	 * public void setCreator(String newCreator) Sets the creator
	 * */
	public void setCreator(String newCreator) {
		creator = newCreator;
	}

	/**
	 *
	 * public void setFormFlattening(FormFlatteningOptions formFlattening) Sets
	 * the form flattening options
	 * */
	public void setFormFlattening(FormFlatteningOptions formFlattening) {
		this.formFlattening = formFlattening;
	}

	/**
	 *
	 * public void setInitialPage(int newInitialPage) Sets the initial page
	 * */
	public void setInitialPage(int newInitialPage) {
		initialPage = newInitialPage;
	}

	/**
	 *
	 * public void setInitialPageLayout(PageLayout newInitialPageLayout) Sets
	 * the initial page layout
	 * */
	public void setInitialPageLayout(PageLayout newInitialPageLayout) {
		layoutEnabled = true;
		initialPageLayout = newInitialPageLayout;
	}

	/**
	 *
	 * public void setInitialPageMode(PageMode newInitialPageMode) Sets the
	 * initial page mode
	 * */
	public void setInitialPageMode(PageMode newInitialPageMode) {
		initialPageMode = newInitialPageMode;
	}

	/**
	 *
	 * public void setInitialPageZoom(PageZoom newInitialPageZoom) Sets the
	 * initial page zoom
	 * */
	public void setInitialPageZoom(PageZoom newInitialPageZoom) {
		initialPageZoom = newInitialPageZoom;
	}

	/**
	 *
	 * public void setKeywords(String newKeywords) Sets the keywords
	 * */
	public void setKeywords(String newKeywords) {
		keywords = newKeywords;
	}

	/**
	 *
	 * public void setLanguage(String newLanguage) Sets the language
	 * */
	public void setLanguage(String newLanguage) {
		language = newLanguage;
	}

	/**
	 *
	 * public void setPdfFormat(PdfFormat pdfFormat) sets the pdf format
	 * */
	public void setPdfFormat(PdfFormat pdfFormat) {
		this.pdfFormat = pdfFormat;
	}

	/**
	 *
	 * public void setPdfVersion(PdfVersion newPdfVersion) Sets the pdf version
	 * */
	public void setPdfVersion(PdfVersion newPdfVersion) {
		pdfVersion = newPdfVersion;
	}

	/**
	 *
	 * public void setPdfXVersion(PdfXVersion newPdfXVersion) Sets the pdfx
	 * version
	 * */
	public void setPdfXVersion(PdfXVersion newPdfXVersion) {
		outputCondition = null;
		outputConditionProfile = null;
		pdfXVersion = newPdfXVersion;
	}

	/**
	 *
	 * public void setProducer(String newProducer) Sets the producer
	 * */
	public void setProducer(String newProducer) {
		producer = newProducer;
	}

	/**
	 *
	 * public void setSecurity(Security newSecurity) Sets the security option
	 * */
	public void setSecurity(Security newSecurity) {
		security = newSecurity;
	}

	/**
	 *
	 * public void setStampTemplate(Template template) Sets the stamp template
	 * */
	public void setStampTemplate(Template template) {
		stampTemplate = template;
	}

	/**
	 *
	 * public void setSubject(String newSubject) Sets the subject
	 * */
	public void setSubject(String newSubject) {
		subject = newSubject;
	}

	/**
	 *
	 * public void setTag(TagOptions tagOptions) Sets the tag options
	 * */
	public void setTag(TagOptions tagOptions) {
		this.tagOptions = tagOptions;
	}

	/**
	 *
	 * public void setTemplate(Template newTemplate) Sets the template
	 * */
	public void setTemplate(Template newTemplate) {
		template = newTemplate;
	}

	/**
	 *
	 * public void setTitle(String newTitle) Sets the title
	 * */
	public void setTitle(String newTitle) {
		title = newTitle;
	}

	/**
	 *
	 * public void setTrapped(Trapped newTrapped) Sets the trapped
	 * */
	public void setTrapped(Trapped newTrapped) {
		trapped = newTrapped;
	}

	/**
	 *
	 * public void setXmpMetadata(XmpMetadata newXmpMetadata) Sets the xml meta
	 * data
	 * */
	public void setXmpMetadata(XmpMetadata newXmpMetadata) {
		xmpMetadata = newXmpMetadata;
	}

	/**
	 * public void sign(String reason, Certificate certificate) Signs the document
	 * */
	public void sign(String reason, Certificate certificate) {
		sign(reason, certificate, null);
	}

	/**
	 * public void sign(String reason, Certificate certificate, TimestampServer
	 * timestampServer) Signs the document
	 */
	public void sign(String reason, Certificate certificate,
			TimestampServer timestampServer) {
		if (signatures == null) {
			signatures = new Hashtable();
		} else {
			throw new GeneratorException(stringTable[23]);
		}
		DigitalSignatureData dd = new DigitalSignatureData(certificate,
				timestampServer);
		signatures.put(reason, dd);
	}

	/**
	 * public void sign(String reason, Certificate certificate, boolean
	 * enableTimestamp) Signs the document, optionally with a timestamp from the
	 * certificate's timestamp server
	 */
	public void sign(String reason, Certificate certificate,
			boolean enableTimestamp) {
		TimestampServer timestampServer = null;
		if (enableTimestamp
				&& certificate.getTimestampServerUrl() != null
				&& !certificate.getTimestampServerUrl().equals("")) {
			timestampServer = new TimestampServer(
					certificate.getTimestampServerUrl());
		}
		sign(reason, certificate, timestampServer);

	}

}
