/*
 * Parses an OpenType or TrueType file into shared metrics and tables, and answers kerning and
 * embedding queries. parseFont walks the table directory, picks a TrueTypeFont2 subclass when a
 * glyf table is present or a CffFont when a CFF table is present, then fills in the common fields.
 * Later calls such as getKerning, getUnderlinePosition and createSubsetTag read those fields, so
 * they rely on parseFont having run first. The static guardFlag is read by several loops and by
 * the directory switch.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.RandomReader;

import java.util.Random;

/**
 * Base for OpenType font files; reads the table directory and the common tables.
 */
public abstract class OpenTypeFontBase
{
	public static boolean guardFlag;
	private static String errorMessage = xorDecode(toXorChars(""));
	private static Random random = new Random();
	static byte[] emptyBytesH = {};
	static byte[] emptyBytesI = {};
	static byte[] emptyBytesJ = {};
	static byte[] emptyBytesK = {};
	static byte[] fontFile2Name = "FontFile2".getBytes();
	static byte[] fontFile3Name = "FontFile3".getBytes();
	static byte[] identityEncodingName = "Identity-H".getBytes();
	static byte[] toUnicodeName = "ToUnicode".getBytes();
	
	private HeadTable headTable;
	private HheaTable hheaTable;
	private HmtxTable hmtxTable;
	private MaxpTable2 maxpTable;
	private FontNameTable nameTable;
	private PostTable postTable;
	private FontHeader os2Table;
	private CmapTable kernTable;
	private CmapFormat4 locaTable;
	
	private short ascender;
	private short descender;
	private short lineGap;
	private int capHeight;
	private byte[] fileData;
	private boolean embeddable = true;
	private boolean subsettable = true;

	OpenTypeFontBase() {
	}

	/**
	 * A draw from nextInt(max) that falls below 65 is folded with j % (max - min) + 65. For (65,
	 * 90) every result lies in 65..89: j = 30 gives 30 % 25 + 65 = 70, and j = 80 is returned as
	 * is.
	 */
	private int randomInRange(int min, int max) {
		int j;
		return (j = random.nextInt(max)) < 65 ? j % (max - min) + 65 : j;
	}

	/**
	 * Binary search over the record's pairs by their first glyph, which needs the pairs sorted
	 * ascending by first. It returns the index of some pair whose first equals glyphIndex, not
	 * necessarily the lowest one, or -1 when none matches. For firsts [3,5,5,9] and target 5, the
	 * first probe lands on index 1 and returns it.
	 */
	private int findRecordIndex(CmapRecord kerningPairs, int glyphIndex) {
		boolean guard=guardFlag;
		int middle;
		int i = 0;
		int j = kerningPairs.getPairs().length - 1;
		if(guard||i<=j) {
			do{
				middle = (i + j) / 2;
				if (kerningPairs.getPairs()[middle].getFirst() < glyphIndex) {
					i = middle + 1;
					if(!guard)
						continue;
				}
				if (kerningPairs.getPairs()[middle].getFirst() > glyphIndex) {
					j = middle - 1;
					if(!guard)
						continue;
				}
				return middle;
			}while(i<=j);
		}
		return -1;
	}

	// Reads four bytes as a little-endian int.
	 private static int readIntLE(byte[] buffer, int offset) {
        int j = guardFlag ? 0 : 0;
        // Byte k is shifted left by 8·k, so the bytes 0x68 0x65 0x61 0x64 become 0x64616568.
        for(int k=0, i=0;k<4;k++, i+=8) {
            j |= ((buffer[offset++] & 0xFF) << i);
        }
        return j;
    }

	/**
	 * Reads the whole file into memory, then reads the table count and the 16-byte directory
	 * records. Each known table is either constructed at once or has its record position saved for
	 * later, because the hhea, hmtx, cmap, loca and glyf readers need values from head and maxp
	 * first.
	 */
	public static OpenTypeFontBase parseFont(RandomReader reader) {
		boolean guard=guardFlag;
		
		OpenTypeFontBase fontimpl = null;
		
		byte[] fb = new byte[reader.length()];
		reader.read(fb, 0, reader.length());
		
		reader.seek(4);
		// The table count is the big-endian unsigned short at byte offset 4 of the font header.
		int numTables = (reader.read() << 8) | reader.read();

		// Directory records start at offset 12 and are 16 bytes each, so 10 tables occupy bytes 12
		// to 171.
		byte[] tableDirectory = new byte[16 * numTables];
		reader.seek(12);
		reader.read(tableDirectory, 0, 16 * numTables);

		HeadTable headTable = null;
		MaxpTable2 maxpTable = null;

		int hheaPos = -1;
		int pcltPos = -1;
		int hmtxPos = -1;
		int cmapPos = -1;
		int locaPos = -1;
		int glyfPos = -1;
		int kernPos = -1;
		int cffPos = -1;

		CvtTable cvtTable = null;
		RawTable rawTable = null;
		PrepTable prepTable = null;
		FontNameTable nameTable = null;
	
		PostTable postTable = null;
	
		FontHeader os2Table = null;
		
		// Tags are read little-endian, so the constants hold the tag bytes reversed.
		for (int recordPos = 0; recordPos < tableDirectory.length; recordPos += 16) {
			// Each case ends with a break while guardFlag is false.
			switch (readIntLE(tableDirectory, recordPos)) {
				case 0x64616568:// 'head'
					headTable = new HeadTable(reader, tableDirectory, recordPos);
					if(!guard)
						break;
					Resource.count++;
				case 0x61656868:// 'hhea'
					hheaPos = recordPos;
					if(!guard)
						break;
				case 0x61636F6C:// 'loca'
					locaPos = recordPos;
					if(!guard)
						break;
				case 0x7078616D:// 'maxp'
					maxpTable = new MaxpTable2(reader, tableDirectory, recordPos);
					if(!guard)
						break;
				case 0x20747663:// 'cvt '
					cvtTable = new CvtTable(reader, tableDirectory, recordPos);
					if(!guard)
						break;
				case 0x70657270:// 'prep'
					rawTable = new RawTable(reader, tableDirectory, recordPos);
					if(!guard)
						break;
				case 0x66796C67:// 'glyf'
					glyfPos = recordPos;
					if(!guard)
						break;
				case 0x78746D68:// 'hmtx'
					hmtxPos = recordPos;
					if(!guard)
						break;
				case 0x6D677066:// 'fpgm'
					prepTable = new PrepTable(reader, tableDirectory, recordPos);
					if(!guard)
						break;
				case 0x656D616E:// 'name'
					nameTable = new FontNameTable(reader, tableDirectory, recordPos);
					if(!guard)
						break;
				case 0x74736F70:// 'post'
					postTable = new PostTable(reader, tableDirectory, recordPos);
					if(!guard)
						break;
				case 0x544C4350:// 'PCLT'
					pcltPos = recordPos;
					if(!guard)
						break;
				case 0x70616D63:// 'cmap'
					cmapPos = recordPos;
					if(!guard)
						break;
				case 0x6E72656B:// 'kern'
					kernPos = recordPos;
					if(!guard)
						break;
				case 0x20464643:// 'CFF '
					cffPos = recordPos;
					if(!guard)
						break;
				case 0x322F534F:// 'OS/2'
					os2Table = new FontHeader(reader, tableDirectory, recordPos);
			}
		}

		// A font with both glyf and CFF tables is treated as TrueType. A font with neither is
		// rejected with a GeneratorException.
		if (glyfPos != -1)
			fontimpl = new TrueTypeFont2();
		else if (cffPos != -1)
			fontimpl = new  CffFont();
		else
			throw new GeneratorException(errorMessage);

		fontimpl.headTable = headTable;
		fontimpl.maxpTable = maxpTable;
		fontimpl.nameTable = nameTable;
		fontimpl.postTable = postTable;
		fontimpl.os2Table = os2Table;
		
		fontimpl.fileData = fb;
		// Metrics readers are scaled by head's unitsPerEm. A font without a head table would fail
		// here.
		fontimpl.hheaTable=new HheaTable(fontimpl.headTable.getUnitsPerEm(),reader, tableDirectory, hheaPos);
	
		// With a PCLT table, the cap height comes from its em-scaled value. Otherwise it is
		// estimated as 73% of the hhea ascent: an ascent of 1000 gives 730.
		if(pcltPos>=0) {
			fontimpl.capHeight=new EmScaledTable(fontimpl.headTable.getUnitsPerEm(),reader,tableDirectory,pcltPos).getScaledValue();
			
			if(guard)
				fontimpl.capHeight=(short)(fontimpl.hheaTable.getAscent()*0.73f);
		}
		else
			fontimpl.capHeight=(short)(fontimpl.hheaTable.getAscent()*0.73f);
		
		// Horizontal metrics need both the glyph count from maxp and the count of long metrics
		// from hhea.
		fontimpl.hmtxTable=new HmtxTable(fontimpl.maxpTable.getNumberOfGlyphs(), fontimpl.headTable.getUnitsPerEm(), fontimpl.hheaTable.getNumberOfHMetrics(),reader, tableDirectory, hmtxPos);
		// The character map is built from the cmap record and also receives the hmtx reader.
		fontimpl.locaTable=new CmapFormat4(fontimpl.maxpTable.getNumberOfGlyphs(),fontimpl.hmtxTable,reader, tableDirectory, cmapPos);

		// Outline type 0 wires up the TrueType-only tables. Type 1 attaches the CFF table reader
		// instead.
		if(fontimpl.getOutlineType().getValue()==0) {
			((TrueTypeFont2)fontimpl).setGlyphIndexTable(cvtTable);
			((TrueTypeFont2)fontimpl).setKerningTable(rawTable);
			((TrueTypeFont2)fontimpl).setHorizontalMetrics(prepTable);
			
			// The location table gets numberOfGlyphs + 1 entries, one more than the glyph count,
			// and is read as long or short entries depending on headTable.isScalable(). GlyphTable
			// then uses those locations together with the cmap's glyph-to-Unicode list.
			if(fontimpl.headTable.isScalable()) {
				((TrueTypeFont2)fontimpl).setMaxpTable2(new LongGlyphTable(fontimpl.maxpTable.getNumberOfGlyphs()+1,reader,tableDirectory,locaPos));
				if(guard) 
					((TrueTypeFont2)fontimpl).setMaxpTable2(new ShortGlyphTable(fontimpl.maxpTable.getNumberOfGlyphs()+1,reader,tableDirectory,locaPos));
			}
			else
				((TrueTypeFont2)fontimpl).setMaxpTable2(new ShortGlyphTable(fontimpl.maxpTable.getNumberOfGlyphs()+1,reader,tableDirectory,locaPos));
			
			((TrueTypeFont2)fontimpl).setGlyphTable(new GlyphTable(((TrueTypeFont2)fontimpl).getMaxpTable2().getGlyphLocations(),fontimpl.locaTable.getGlyphIndexToUnicodes(), reader, tableDirectory,glyfPos));
		}
		else if(fontimpl.getOutlineType().getValue()==1) {
			((CffFont)fontimpl).setFontTable(new CffFont2(reader, tableDirectory, cffPos));
		}
		
		fontimpl.ascender = fontimpl.hheaTable.getAscent();
		fontimpl.descender = fontimpl.hheaTable.getDescent();
		// lineGap takes the value hhea reports through getXHeight.
		fontimpl.lineGap = fontimpl.hheaTable.getXHeight();
		
		// When hhea gives both ascent and descent as zero, fixed values of 900 and -220 are used
		// instead. A cap height still at zero then becomes 657.
		if(fontimpl.ascender==0&&fontimpl.descender==0) {
			fontimpl.ascender = 900;
			fontimpl.descender = -220;
			
			if(fontimpl.capHeight==0)
				fontimpl.capHeight=657;
		}
		
		// Kerning is optional. Without a kern record, kernTable stays null and getKerning returns
		// 0.
		if(kernPos>=0) {
			fontimpl.kernTable=new CmapTable(reader,tableDirectory,kernPos,fontimpl.headTable.getUnitsPerEm());
		}

		return fontimpl;
	}

	private static String xorDecode(char[] chars) {
		int i = chars.length;
		for(int j=0;i>j;++j) {
			char c = chars[j];
			int k;
			switch(j%5) {
				case 1:
					k=18;
					break;
				case 0:
					k=75;
					break;
				case 2:
					k=125;
					break;
				case 3:
					k=63;
					break;
				default:
					k=74;
					break;
			}
			chars[j]=(char)(k^c);
		}
		return new String(chars).intern();
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length==1) {
			chars[0]^=74;
		}
		return chars;
	}

	/**
	 * Maps both characters to glyph ids through the char-indexed Unicode-to-glyph array. It picks
	 * the first kern record whose last pair's first glyph is at least the left glyph, and
	 * binary-searches that record for the left glyph. It then walks from the hit toward the right
	 * glyph while the left glyph still matches, and returns 0 whenever any step finds nothing.
	 */
	public float getKerning(char firstChar, char secondChar) {
		boolean guard=guardFlag;
		if (kernTable != null && kernTable.getRecords()!=null && kernTable.getRecords().length>0) {
			if (kernTable == null || kernTable.getRecords()==null || kernTable.getRecords().length<=0) {
				return 0;
			}

			char first = locaTable.getUnicodeToGlyphIndexs()[firstChar];
			char second = locaTable.getUnicodeToGlyphIndexs()[secondChar];

			int i=0;
			CmapRecord kerningPairs=null;
			int n=-1;
			// While guardFlag is false the loop stops at the first qualifying record, so
			// kerningPairs is the record n points to.
			for (i = 0; i < kernTable.getRecords().length; i++) {
				kerningPairs = kernTable.getRecords()[i];
				if (kerningPairs.getPairs()[kerningPairs.getPairs().length - 1].getFirst() >= first) {
					n = i;
					if(!guard)
						break;
				}
			}
			
			i=n;
			
			if (i == -1) {
				return 0;
			}

			int n1 = findRecordIndex(kerningPairs, first);

			if (n1 == -1) {
				return 0;
			}

			// The pairs with the same first glyph are assumed ordered by second. If the hit's
			// second is below the target the walk moves up, otherwise down. For seconds [4,7,9]
			// with a hit at 7 and a target of 9, it steps to index 2 and returns that value.
			int advance = kerningPairs.getPairs()[n1].getSecond() < second ? 1 : -1;

			int idx = n1;

			if(guard||kerningPairs.getPairs()[idx].getFirst() == first) {
				do {
					if (kerningPairs.getPairs()[idx].getSecond() == second) {
						return kerningPairs.getPairs()[idx].getValue();
					}
					
					idx += advance;
				} while (idx >= 0 && idx < kerningPairs.getPairs().length && kerningPairs.getPairs()[idx].getFirst() == first);
			}

			return 0;
		}
		return 0;
	}

	public abstract void draw(DocumentWriter writer, OpenTypeFont font);

	public short getAscender() {
		return ascender;
	}

	public short getDescender() {
		return descender;
	}

	public short getLineGap() {
		return lineGap;
	}

	public int getCapHeight() {
		return capHeight;
	}

	public HheaTable getHheaTable() {
		return hheaTable;
	}

	public String getFontName() {
		return nameTable.getFontName();
	}

	public FontNameTable getNameTable() {
		return nameTable;
	}

	public PostTable getPostTable() {
		return postTable;
	}

	public CmapFormat4 getLocaTable() {
		return locaTable;
	}

	public HmtxTable getHmtxTable() {
		return hmtxTable;
	}

	public HeadTable getHeadTable() {
		return headTable;
	}

	public MaxpTable2 getMaxpTable() {
		return maxpTable;
	}

	public CmapTable getKernTable() {
		return kernTable;
	}

	public FontHeader getOs2Table() {
		return os2Table;
	}

	public byte[] getFileData() {
		return fileData;
	}
	
	public abstract OutLineType getOutlineType();
	
	public abstract byte[] getFontProgram();
	
	public void setHeadTable(HeadTable headTable) {
		this.headTable = headTable;
	}
	
	public void setHheaTable(HheaTable hheaTable) {
		this.hheaTable = hheaTable;
	}
	
	public void setHmtxTable(HmtxTable hmtxTable) {
		this.hmtxTable = hmtxTable;
	}

	public void setKernTable(CmapTable kernTable) {
		this.kernTable = kernTable;
	}
	
	void setLocaTable(CmapFormat4 locaTable) {
		this.locaTable = locaTable;
	}
	
	public void setMaxpTable(MaxpTable2 maxpTable) {
		this.maxpTable = maxpTable;
	}

	public void setNameTable(FontNameTable nameTable) {
		this.nameTable = nameTable;
	}

	public void setOS2Table(FontHeader os2Table) {
		this.os2Table = os2Table;
	}

	public void setPostTable(PostTable postTable) {
		this.postTable = postTable;
	}
	
	public void setEmbeddable(boolean e) {
		this.embeddable = e;
	}

	public boolean isEmbeddable() {
		return (embeddable);
	}

	// What form fields read: the character map, the widths, the bounding box and angle, the whole font file.
	public CmapFormat4 getCharMap() {
		return getLocaTable();
	}

	public HmtxTable getMetrics() {
		return hmtxTable;
	}

	public HeadTable getBoundingBox() {
		return headTable;
	}

	public PostTable getPostScriptInfo() {
		return postTable;
	}

	public byte[] getFontFileData() {
		return fileData;
	}

	/** The underline's position and thickness in 1/1000 em. */
	public short getUnderlinePosition() {
		// Converts font units to 1/1000 em with integer division. A post value of -150 at 2048
		// units per em gives -150000 / 2048 = -73, truncated toward zero.
		return (short) (postTable.getUnderlinePosition() * 1000 / headTable.getUnitsPerEm());
	}

	public short getUnderlineThickness() {
		return (short) (postTable.getUnderlineThickness() * 1000 / headTable.getUnitsPerEm());
	}

	// Form fields ask whether the font can be embedded whole in their appearances, under these names.
	public OpenTypeFontBase getFontDescriptor() {
		return this;
	}

	public OpenTypeFontBase getEmbeddingInfo() {
		return this;
	}

	public OpenTypeFontBase getSettings() {
		return this;
	}

	/** Whether the font is barred from being embedded whole, so that a field uses it as it stands. */
	public boolean isRestricted() {
		// Restricted is the inverse of the embeddable flag, which defaults to true, so a freshly
		// parsed font is not restricted.
		return !embeddable;
	}

	/**
	 * Both of these return exactly what isRestricted returns.
	 */
	public boolean isEmbedded() {
		return isRestricted();
	}

	public boolean isEnabled() {
		return isRestricted();
	}

	/**
	 * Packs the subsetter's per-glyph flags into bits, most significant bit first, using ceil(n/8)
	 * bytes. Glyph 10 sets byte 1 with mask 0x80 >> 2 = 0x20. Glyph 0's bit is set whenever the
	 * bitmap has more than one byte, and the loop never reads glyphsUsed[0].
	 */
	byte[] buildGlyphsUsedBitmap(DocumentWriter writer) {
		boolean[] glyphsUsed = writer.getFontSubsetter().getGlyphsUsed();

		byte[] bitmap = new byte[glyphsUsed.length/8+((glyphsUsed.length%8>0)?1:0)];

		if (bitmap.length > 1)
			bitmap[0] = (byte)0x80;
		for (int i = 1; i < glyphsUsed.length; i++) {
			if (glyphsUsed[i]) {
				bitmap[(i / 8)] |= (0x80 >> (i % 8));
			}
		}

		return (bitmap);
	}
	
	public void setSubsettable(boolean e)
	{
		this.subsettable = e;
	}

	public boolean isSubsettable() {
		return subsettable;
	}

	// Six random capital letters followed by '+'.
	byte[] createSubsetTag() {
		// Seven bytes: six from randomInRange(65, 90), then 0x2B, which is '+'.
		int n1 = 7;
		byte[] tag = new byte[n1];
		int i=0;
		boolean guard = guardFlag;
		if(guard||i<6) {
			do{
				tag[i] = (byte)randomInRange(65, 90);
			}while(++i<6);
		}

		tag[6] = 0x2B;

		return (tag);
	}
}
