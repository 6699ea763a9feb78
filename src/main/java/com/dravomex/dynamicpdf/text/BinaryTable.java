package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.io.RandomReader;

public class BinaryTable
  extends BinaryFontTable
{
	public BinaryTable(RandomReader reader,byte[] data,int offset) {
		super(reader,data,offset);
	}

  /**
   * Writes the table data to the specified glyph target.
   *
   * @param target GlyphTarget : glyph target
   */
  public void draw(GlyphTarget target)
  {
    target.reset();
    target.writeHeader(6, super.getData().length);
    target.writeBlock(super.getData());
  }
}
