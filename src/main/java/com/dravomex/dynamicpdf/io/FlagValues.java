/*
 * Holds six fixed int constants, from NONE at 0 to THIRTY_ONE at 31.
 */
package com.dravomex.dynamicpdf.io;

class FlagValues {
	static final int NONE       = 0,
	                 ONE        = 1,
	                 THREE      = 3,
	                 FOUR       = 4,
	                 THIRTEEN   = 13,
	                 THIRTY_ONE = 31;
}
