package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.io.RandomReader;

public class PostTable extends BinaryFontTable
{
  private float italicAngle = readFixed(4);

	public PostTable(RandomReader reader,byte[] data,int offset) {
		super(reader,data,offset);
		super.releaseData();
	}

  public float getItalicAngle()
  {
    return this.italicAngle;
  }
}
