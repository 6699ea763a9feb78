/*
 * Package-private integer constants named as flags, with the values 0, 1, 3, 4, 13 and 31.
 */
package com.dravomex.dynamicpdf.io;

class FilterFlags {
	final static int FLAG_NONE = 0;
	final static int FLAG_FIRST = 1;
	final static int FLAG_THIRD = 3; 
	final static int FLAG_FOURTH = 4;
	final static int FLAG_THIRTEEN = 13;
	final static int FLAG_THIRTYONE = 31;	
}
