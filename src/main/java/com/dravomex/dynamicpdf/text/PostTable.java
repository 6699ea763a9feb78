/*
 * Reads the italic angle and underline metrics from a font's post table.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.io.RandomReader;

public class PostTable extends BinaryFontTable
{
  /**
   * Field initializers run after the superclass constructor and before releaseData in the
   * constructor body, so these reads still see the table bytes.
   */
  private float italicAngle = readFixed(4);
  private short underlinePosition = readShort(8);
  private short underlineThickness = readShort(10);

	public PostTable(RandomReader reader,byte[] data,int offset) {
		super(reader,data,offset);
		// The table keeps only the parsed values, since all three reads have already happened.
		super.releaseData();
	}

  public float getItalicAngle()
  {
    return this.italicAngle;
  }

  /** The underline's position and thickness, in font units. */
  public short getUnderlinePosition()
  {
    return this.underlinePosition;
  }

  public short getUnderlineThickness()
  {
    return this.underlineThickness;
  }
}
