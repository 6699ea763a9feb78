package com.dravomex.dynamicpdf.pageelements.barcoding;

class CodewordLookup
{
	static final int[] clusterZeroCodewords = new int[] { };
	static final int[] clusterOneCodewords = new int[] { };
	static final int[] clusterTwoCodewords = new int[] { };
	private static String[] lookupStrings = {
                decodeChars(prepareChars("")),
                decodeChars(prepareChars(""))
            };

	static String getPrimaryLabel()
	{
		return CodewordLookup.lookupStrings[0];
	}

	static String getCodewordForCluster(int val, int row)
	{
		int cluster = (row - 1) % 3 * 3;
                String result = null;
		switch (cluster)
		{
			
                        case 0:
				result = String.valueOf(CodewordLookup.clusterZeroCodewords[val]);
                                break;
			case 3:
				result = String.valueOf(CodewordLookup.clusterOneCodewords[val]);
                                break;
			case 6:
				result = String.valueOf(CodewordLookup.clusterTwoCodewords[val]);
                                break;
		}
		return result;
	}

	static String getSecondaryLabel()
	{
		return CodewordLookup.lookupStrings[1];
	}

	static String getBlankString()
	{
		return "";
	}

	static int getTextCompactionLatch()
	{
		return 900;
	}

	static int getByteCompactionLatch()
	{
		return 901;
	}

	static int getByteCompactionLatchSix()
	{
		return 924;
	}

	static int getNumericCompactionLatch()
	{
		return 902;
	}

	static int getByteShift()
	{
		return 913;
	}		

        // Reverses the rotating XOR applied to the stored lookup strings.
        private static String decodeChars(char[] val)
        {
            int count = val.length;
            for (int i = 0; i < count; i++)
            {
                switch (i % 5)
                {
                    case 0:
                        val[i] = (char)(val[i] ^ '\\');
                        break;
                    case 1:
                        val[i] = (char)(val[i] ^ '\u001a');
                        break;
                    case 2:
                        val[i] = (char)(val[i] ^ 'E');
                        break;
                    case 3:
                        val[i] = (char)(val[i] ^ 'H');
                        break;
                    default:
                        val[i] = (char)(val[i] ^ 'K');
                        break;
                }
            }
            return new String(val).intern();
        }

        private static char[] prepareChars(String val)
        {
            char[] chars = val.toCharArray();
            if (chars.length == 1)
            {
                chars[0] = (char)(chars[0] ^ 'K');
            }
            return chars;
        }
}
