/*
 * Represents a PDF null keyword at start in the byte buffer: the token is four bytes long, and end
 * is moved past the whitespace after it. It resolves to null and writes null only when enabled.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.io.DocumentWriter;

public class NullToken extends PdfObject {

	private int start;
	private int end;

	NullToken(byte[] data, int start)
	{
		super(data);
		this.start = start;
		this.end = skipTrailingWhiteSpace(start + 4);
	}

	  @Override
	  public int getTypeCode()
      {
          return this.start;
      }

      @Override
      public PdfObject resolve(ResourceSource reader)
      {
    	  return null;
      }

      @Override
      public int getValueLength()
      {
	      return end;
      }

      @Override
      public void draw(DocumentWriter writer)
      {
          if (isEnabled() == true)
          {
              writer.writeNull();
          }
      }
}
