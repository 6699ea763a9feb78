package com.dravomex.dynamicpdf.text;

/**
 * One operator of a CFF DICT with the operands that come before it.
 */
class CffDictEntry
{
	/**
	 * The array is reused for each entry; only operandCount says how many are valid.
	 */
	private int[] operands = new int[256];
	private byte operandCount;
	private int operator = -1;

	void reset()
	{
		operandCount = 0;
		// -1 means no operator read yet.
		operator = -1;
	}

	int getOperator()
	{
		return operator;
	}

	void setOperator(int operator)
	{
		this.operator = operator;
	}

	int[] getOperands()
	{
		return operands;
	}

	byte getOperandCount()
	{
		return operandCount;
	}

	void setOperandCount(byte operandCount)
	{
		this.operandCount = operandCount;
	}
}
