/*
 * Parses one glyph record of a glyph table and, when the record is a composite glyph, collects the
 * glyph indexes of its components. The constructor reads the contour count at the record's start
 * and, when that count is negative, walks the component records, sizing each one from its flag
 * bits as the TrueType glyf format defines. markUsed then marks, in a caller's used-glyph array,
 * every component reachable from this glyph, recursing through the table's entries so that a
 * subset keeps the glyphs that composites are built from.
 */
package com.dravomex.dynamicpdf.text;

class CompositeGlyph
{
  private GlyphTable glyphs;
  private int index;
  private int start;
  private short numberOfContours;
  private char[] componentGlyphs;
  private int length;
  private short count = 0;

  CompositeGlyph(GlyphTable glyphs, char index, int start)
  {
    boolean guard = OpenTypeFontBase.guardFlag;
    this.glyphs = glyphs;
    this.index = index;
    this.start = start;
    // A negative numberOfContours marks a composite glyph; isComposite relies on this value.
    this.numberOfContours = (short)glyphs.readUInt(start);
    // Components start after the 10-byte glyph header: the contour count and the four bounding-box
    // values.
    int i = start + 10;
    if (isComposite())
    {
      this.componentGlyphs = new char[2];
      short flags;
      // walks the component records; the flags decide each record's size
      do
      {
        flags = (short)glyphs.readUInt(i);
        char component = (char)(short)glyphs.readUInt(i + 2);
        addComponent(component);
        // Flag 0x1 means the two arguments are 16-bit words, giving 8 bytes for flags, index and
        // arguments; otherwise the arguments are bytes and the record takes 6.
        if ((flags & 0x1) == 1)
        {
          i += 8;
          if (guard)
            i += 6;
        }
        else
        {
          i += 6;
        }
        // Flag 0x8 adds one 2-byte scale; in a do-while, continue jumps straight to the loop
        // condition, so the later scale checks are skipped.
        if ((flags & 0x8) == 8)
        {
          i += 2;
          if (!guard)
            continue;
        }
        // Flag 0x40 adds separate x and y scales, 4 bytes in all.
        if ((flags & 0x40) == 64)
        {
          i += 4;
          if (!guard)
            continue;
        }
        // Flag 0x80 adds a 2-by-2 transform, 8 bytes in all.
        if ((flags & 0x80) == 128)
          i += 8;
      }
      while ((flags & 0x20) == 32);
    }
  }

  void setLength(int end)
  {
    // Length in bytes from this glyph's start offset up to the given end offset.
    this.length = (end - this.start);
  }

  void markUsed(boolean[] used)
  {
    // A simple glyph has no components, so there is nothing to mark.
    if (this.count == 0)
      return;
    // A fresh visited array sized to the table's entries keeps the recursion from revisiting a
    // glyph.
    markUsed(used, new boolean[this.glyphs.getEntries().length]);
  }

  private void markUsed(boolean[] used, boolean[] visited)
  {
    // The visited check is skipped when this glyph's index lies outside the entries array.
    if (this.index >= 0 && this.index < visited.length)
    {
      if (visited[this.index])
        return;
      visited[this.index] = true;
    }
    CompositeGlyph[] entries = this.glyphs.getEntries();
    int i = 0;
    if (OpenTypeFontBase.guardFlag || i < this.count)
    {
      do
      {
        char componentIndex = this.componentGlyphs[i];
        // Component indexes outside the entries or the used array are skipped instead of being
        // marked.
        if (componentIndex < entries.length && componentIndex < used.length)
        {
          CompositeGlyph component = entries[componentIndex];
          used[componentIndex] = true;
          // Recursion also marks components of components, so nested composites are fully covered.
          component.markUsed(used, visited);
        }
        i++;
      }
      while (i < this.count);
    }
  }

  boolean isComposite()
  {
    return this.numberOfContours < 0;
  }

  int getIndex()
  {
    return this.index;
  }

  int getStart()
  {
    return this.start;
  }

  int getLength()
  {
    return this.length;
  }

  private void addComponent(char component)
  {
    // The array doubles when full: 2, 4, 8 and so on.
    if (this.count >= this.componentGlyphs.length)
    {
      char[] grown = new char[this.componentGlyphs.length * 2];
      System.arraycopy(this.componentGlyphs, 0, grown, 0, this.componentGlyphs.length);
      this.componentGlyphs = grown;
    }
    this.componentGlyphs[(this.count++)] = component;
  }
}
