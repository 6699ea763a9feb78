/*
 * Defines eighteen imported action kinds as integer codes 0 to 17, each paired with a singleton
 * instance built on Enums. Display names are held in a static array built once at class load, with
 * each string passed through prepareChars and then decodeString. getName looks up the array slot
 * assigned to each code. toString returns getName, so printing a constant yields that slot's text.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Enums;

/**
 * Used to identify the action type for imported actions.
 */
public final class ImportedActionType extends Enums
{
	/**
	 * Private, so the constants declared below are the only instances; comparisons go through
	 * equals on the integer value.
	 */
	private ImportedActionType(int value) {
		 super(value); 
	}
	
	/**
	 * Slot order differs from code order: getName maps each code to its own slot, e.g. VAR_GO_TO,
	 * code 0, reads names[2].
	 */
	private static String[] names = 
	{ 
	decodeString(prepareChars("")),
	decodeString(prepareChars("")),
	decodeString(prepareChars("")),
	decodeString(prepareChars("")),
	decodeString(prepareChars("")),
	decodeString(prepareChars("")),
	decodeString(prepareChars("")),
	decodeString(prepareChars("")),
	decodeString(prepareChars("")),
	decodeString(prepareChars("")),
	decodeString(prepareChars("")),
	decodeString(prepareChars("")),
	decodeString(prepareChars("")),
	decodeString(prepareChars("")),
	decodeString(prepareChars("")),
	decodeString(prepareChars("")),
	decodeString(prepareChars("")),
	decodeString(prepareChars(""))
	};
	
	/**
	 * Only a one-character string is altered here, by XOR with 0x2c; a string of any other length
	 * passes through untouched to decodeString.
	 */
	private static char[] prepareChars(String base) {
		char[] c = base.toCharArray();
		if(c.length == 1)	c[0] ^= 0x2c;
		return c;
	}
	// XOR-decodes the characters with a fixed five-character key.
	private static String decodeString(char[] c) {
		// Works in place on the array that toCharArray created in prepareChars, so the source
		// string is not affected.
		int len = c.length;
		for(int i=0;len>i;++i) {
			char k;
			// The key position cycles every five characters, e.g. character 7 uses the key at
			// position 2 and character 10 wraps back to position 0.
			switch(i%5) {
			case 0: k=0x74; break;
			case 1: k=0x3f; break;
			case 2: k=0x23; break;
			case 3: k=0x5d; break;
			default: k=',';
			}
			c[i] =(char) ( c[i] ^ k);
		}
			
		// Interning makes equal names share one String instance.
		String res= new String(c);	
	    return res.intern();
	}
	
    /**
     * Go to a destination in the current document.
     */
	public static final int     VAR_GO_TO   = 0;

	public static final ImportedActionType GO_TO = new ImportedActionType(VAR_GO_TO);
	
    /**
     * Go to a destination in another document.
     */
	public static final int     VAR_GO_TO_REMOTE   = 1;

	public static final ImportedActionType GO_TO_REMOTE = new ImportedActionType(VAR_GO_TO_REMOTE);
	
    /**
     * Go to a destination in an embedded file.
     */
	public static final int     VAR_GO_TO_EMBEDDED   = 2;

	public static final ImportedActionType GO_TO_EMBEDDED = new ImportedActionType(VAR_GO_TO_EMBEDDED);
	
    /**
     * Launch an application.
     */
	public static final int     VAR_LAUNCH   = 3;

	public static final ImportedActionType LAUNCH = new ImportedActionType(VAR_LAUNCH);
	
    /**
     * Begin reading an article thread.
     */
	public static final int     VAR_THREAD   = 4;

	public static final ImportedActionType THREAD = new ImportedActionType(VAR_THREAD);
	
    /**
     * Resolve a uniform resource identifier.
     */
	public static final int     VAR_URI   = 5;

	public static final ImportedActionType URI = new ImportedActionType(VAR_URI);
	
    /**
     * Play a sound.
     */
	public static final int     VAR_SOUND   = 6;

	public static final ImportedActionType SOUND = new ImportedActionType(VAR_SOUND);
	
    /**
     * Play a movie.
     */
	public static final int     VAR_MOVIE   = 7;

	public static final ImportedActionType MOVIE = new ImportedActionType(VAR_MOVIE);
	
    /**
     * Hide an annotation.
     */
	public static final int     VAR_HIDE   = 8;

	public static final ImportedActionType HIDE = new ImportedActionType(VAR_HIDE);
	
    /**
     * Execute an action predefined by the viewer application.
     */
	public static final int     VAR_NAMED   = 9;

	public static final ImportedActionType NAMED = new ImportedActionType(VAR_NAMED);
	
    /**
     * Submit form data.
     */
	public static final int     VAR_SUBMIT_FORM   = 10;

	public static final ImportedActionType SUBMIT_FORM = new ImportedActionType(VAR_SUBMIT_FORM);
	
    /**
     * Reset form fields.
     */
	public static final int     VAR_RESET_FORM   = 11;

	public static final ImportedActionType RESET_FORM = new ImportedActionType(VAR_RESET_FORM);
	
    /**
     * Import form data.
     */
	public static final int     VAR_IMPORT_DATA   = 12;

	public static final ImportedActionType IMPORT_DATA = new ImportedActionType(VAR_IMPORT_DATA);
	
    /**
     * Perform JavaScript.
     */
	public static final int     VAR_JAVA_SCRIPT  = 13;

	public static final ImportedActionType JAVA_SCRIPT = new ImportedActionType(VAR_JAVA_SCRIPT);
	
    /**
     * Set OCG State.
     */
	public static final int     VAR_SET_OCG_STATE   = 14;

	public static final ImportedActionType SET_OCG_STATE = new ImportedActionType(VAR_SET_OCG_STATE);
	
    /**
     * Perform Rendition.
     */
	public static final int     VAR_RENDITION   = 15;

	public static final ImportedActionType RENDITION = new ImportedActionType(VAR_RENDITION);

	/**
     * Perform Transition.
     */
	public static final int     VAR_TRANSITION   = 16;

	public static final ImportedActionType TRANSITION = new ImportedActionType(VAR_TRANSITION);
	
    /**
     * Go to a 3D view.
     */
	public static final int     VAR_GO_TO_3DVIEW   = 17;

	public static final ImportedActionType GO_TO_3DVIEW = new ImportedActionType(VAR_GO_TO_3DVIEW);
	
	@Override
	public boolean equals(Object obj) {
		// Equality depends only on the integer value, so any two instances with the same code are
		// equal; hashCode is not overridden in this class, so it comes from Enums or its
		// supertypes.
		return obj instanceof ImportedActionType ? ((ImportedActionType)obj).getValue() == this.getValue() : false;
	}
	
	
	public String getName()
	{
		// A value outside 0 to 17 would fall back to its decimal text, e.g. 42 gives "42"; each
		// constant defined in this class has a mapped slot.
		switch ( this.getValue()) {
			case  VAR_GO_TO: return names[2];
			case  VAR_GO_TO_REMOTE: return names[13];
			case  VAR_GO_TO_EMBEDDED: return names[15];
			case  VAR_LAUNCH: return names[7];
			case  VAR_THREAD: return names[5];
			case  VAR_URI: return names[16];
			case  VAR_SOUND: return names[4];
			case  VAR_MOVIE: return names[9];
			case  VAR_HIDE: return names[12];
			case  VAR_NAMED: return names[10];
			case  VAR_SUBMIT_FORM: return names[17];
			case  VAR_RESET_FORM: return names[1];
			case  VAR_IMPORT_DATA: return names[3];
			case  VAR_JAVA_SCRIPT: return names[0];
			case  VAR_SET_OCG_STATE: return names[6];
			case  VAR_RENDITION: return names[8];
			case  VAR_TRANSITION: return names[11];
			case  VAR_GO_TO_3DVIEW: return names[14];
		}
		return String.valueOf(this.getValue());
	}
	public String toString()
	{ 
		// Delegates so that string concatenation and logging show the same text as getName.
		return this.getName();
	}

	
}
