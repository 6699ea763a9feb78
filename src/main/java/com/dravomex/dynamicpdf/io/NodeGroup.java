/*
 * Holds a fixed-size group of PdfWriterHelper entries, tracks value ranges over them and writes
 * them as a header followed by bit-packed columns. addChild fills the slots in order, and every
 * loop runs over the full array, so all slots must be filled before layout, assignOffsets or
 * write. layout first captures positions and sizes, then walks the children backwards to set
 * deltas. write must follow layout so that the header ranges match the columns. Each column is
 * written at a bit width derived from the range it covers and is then padded to a byte boundary.
 */
package com.dravomex.dynamicpdf.io;

class NodeGroup {
	/**
	 * Range of child positions; minD starts at Integer.MAX_VALUE and maxD at 0, so the first
	 * compared position replaces minD.
	 */
	private int minD;
	private int maxD;
	/**
	 * Largest child size, counted from child 1 onward.
	 */
	private int maxE;
	/**
	 * Range of child deltas, filled by propagateBack.
	 */
	private int minC;
	private int maxC;
	private int count;
	private PdfWriterHelper[] children;
	
	NodeGroup(int size) {
		minD = Integer.MAX_VALUE;
		maxD = 0;
		maxE = 0;
		minC = Integer.MAX_VALUE;
		maxC = 0;
		count = 0;
		this.children = new PdfWriterHelper[size];
	}
	
	/**
	 * Walks from the last child to the first, passing each child endC and then using that child's
	 * output offset as endC for the child before it, so with three children the last gets the
	 * caller's endC, the middle gets the last child's offset, and the first gets the middle
	 * child's offset.
	 */
	private void propagateBack(int endC) {
		for (int i = children.length - 1; i >= 0; i--) {
			children[i].updateDelta(endC);
			endC = children[i].getOutput().getOffset();
			if (children[i].getDelta() < minC) {
				minC = children[i].getDelta();
			}
			if (children[i].getDelta() > maxC) {
				maxC = children[i].getDelta();
			}
		}
	}
	
	private void computeBounds() {
		// The first child is restored, and only its position counts; its size is left out of maxE,
		// while the others are captured and contribute both position and size.
		children[0].restore();
		if (children[0].getPosition() < minD) {
			minD = children[0].getPosition();
		}
		if (children[0].getPosition() > maxD) {
			maxD = children[0].getPosition();
		}
		for (int i = 1; i < children.length; i++) {
			children[i].capture();
			if (children[i].getPosition() < minD) {
				minD = children[i].getPosition();
			}
			if (children[i].getPosition() > maxD) {
				maxD = children[i].getPosition();
			}
			if (children[i].getSize() > maxE) {
				maxE = children[i].getSize();
			}
		}
	}

	PdfWriterHelper getFirst() {
		return children[0];
	}

	public void setMinD(int minD) {
		this.minD = minD;
	}
	
	void write(OutputBuffer output, ObjectResolver res) {
		// Position and delta columns store each value minus its minimum, so their widths cover
		// only the span.
		int bitsD = output.bitsForRange(minD, maxD);
		int bitsC = output.bitsForRange(minC, maxC);
		int bitsE = output.bitsFor(maxE);
		int bitsF = output.bitsFor(res.getMaxId());
		// header
		output.writeInt(minD);
		output.writeInt(children[0].getOutput().getOffset());
		output.writeShort(bitsD);
		output.writeInt(minC);
		output.writeShort(bitsC);
		output.writeZeros(10);
		output.writeShort(bitsC);
		output.writeShort(bitsE);
		output.writeShort(bitsF);
		output.writeShort(2);
		output.writeShort(1);
		// per-entry columns, each padded to a byte boundary
		for (int i = 0; i < children.length; i++) {
			output.writeBits(children[i].getPosition() - minD, bitsD);
		}
		output.flushBits();
		for (int i = 0; i < children.length; i++) {
			output.writeBits(children[i].getDelta() - minC, bitsC);
		}
		output.flushBits();
		for (int i = 0; i < children.length; i++) {
			output.writeBits(children[i].getSize(), bitsE);
		}
		output.flushBits();
		// Segment columns start at child 1, so the first child has no entries in them.
		for (int i = 1; i < children.length; i++) {
			children[i].writeSegmentRange(output, bitsF, res);
		}
		output.flushBits();
		for (int i = 1; i < children.length; i++) {
			children[i].writeSegment(output);
		}
		output.flushBits();
		for (int i = 0; i < children.length; i++) {
			output.writeBits(children[i].getDelta() - minC, bitsC);
		}
		output.flushBits();
	}

	void addChild(IndirectObjectEntry kid) {
		children[count++] = new PdfWriterHelper(kid);
	}

	public int getMinD() {
		return minD;
	}

	public void setMaxD(int maxD) {
		this.maxD = maxD;
	}

	public int getMaxD() {
		return maxD;
	}

	void layout(int endC) {
		computeBounds();
		propagateBack(endC);
	}
	
	void assignOffsets() {
		children[0].flushBuffer();
		// Children from 1 onward get consecutive values starting at Integer.MIN_VALUE, that is
		// MIN_VALUE, MIN_VALUE + 1, and so on.
		int z = Integer.MIN_VALUE;
		for (int i = 1; i < children.length; i++) {
			children[i].writeValue(z++);
		}
	}

}
