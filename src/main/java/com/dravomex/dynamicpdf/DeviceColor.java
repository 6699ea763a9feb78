/*
 * Base for colors given as component values, adding a component count, an array form for the
 * document and a text form.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.OperatorWriter;
import com.dravomex.dynamicpdf.io.PageWriter;

public abstract class DeviceColor extends Color {

	public abstract void drawArray(DocumentWriter documentWriter);

	/** Appends the fraction, clamped to 0..1, with up to four decimal places. */
	void appendFraction(StringBuffer buffer, float fraction) {
		boolean b = false;
		// Truncates rather than rounds. 0.0625 gives 625 and prints ".0625", 0.99999 gives 9999
		// and prints ".9999", and zero, negatives and NaN print "0".
		int i = (int)(fraction * 10000);
		if (i <= 0) {
			buffer.append('0');
			b = true;
		}
		if (i >= 10000) {
			buffer.append('1');
			b = true;
		}
		if (!b) {
			int j = 1000;
			buffer.append('.');
			while (i > 0) {
				byte digit = (byte)(i / j);
				buffer.append((char) (digit + 48));
				i -= digit * j;
				j /= 10;
				b = true;
			}
			if (!b)
				buffer.setCharAt(buffer.length() - 1, '0');
		}
	}

	public abstract int getComponents();

	/** @return This color as an RgbColor. */
	public RgbColor toRgbColor() {
		return getRgb();
	}

	@Override
  public void drawFill(PageWriter pageWriter) {
		// The cast picks the OperatorWriter overload. Color's own version of that overload sends a
		// PageWriter straight back here, so the call ends only where a subclass overrides
		// drawFill(OperatorWriter).
		drawFill((OperatorWriter)pageWriter);
	}

	@Override
  public void drawStroke(PageWriter pageWriter) {
		drawStroke((OperatorWriter)pageWriter);
	}

	public abstract void toStringBuffer(StringBuffer stringbuffer);
}
