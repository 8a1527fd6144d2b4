/*
 * Converts between integer codes for seven languages and their two-letter language strings in both
 * directions, plus a locale lookup. The integer codes run from 0 to 6, and each string constant
 * pairs with the integer constant of the same language.
 */
package com.welreria.imagevideosafelocker.gallerylock;

import java.util.Locale;

public class DefCleanUs {
	/**
     * English language code.
     */
    public static final int LANG_ENGLISH = 0x00;
    /**
     * Catalan language code.
     */
    public static final int LANG_CATALAN = 0x01;
    /**
     * Danish language code.
     */
    public static final int LANG_DANISH = 0x02;
    /**
     * French language code.
     */
    public static final int LANG_FRANCAIS = 0x03;
    /**
     * Hindi language code.
     */
    public static final int LANG_HINDI = 0x04;
    /**
     * Indonesian language code.
     */
    public static final int LANG_INDONESIA = 0x05;
    /**
     * Japanese language code.
     */
    public static final int LANG_JAPANESE = 0x06;

    /**
     * Lists every code in numeric order, so each code equals its index in this array.
     */
    public static final int[] LANGS = {
        LANG_ENGLISH, LANG_CATALAN,
        LANG_DANISH, LANG_FRANCAIS,  LANG_HINDI, LANG_INDONESIA, LANG_JAPANESE};

    /**
     * Defines the string of english language code.
     */
    public static final String STR_LANG_ENGLISH = "en";
    /**
     * Defines the string of catalan language code.
     */
    public static final String STR_LANG_CATALAN = "ca";
    /**
     * Defines the string of danish language code.
     */
    public static final String STR_LANG_DANISH = "da";
    /**
     * Defines the string of french language code.
     */
    public static final String STR_LANG_FRANCAIS= "fr";
    /**
     * Defines the string of hindi language code.
     */
    public static final String STR_LANG_HINDI= "hi";
    /**
     * Defines the string of indonesian language code.
     */
    public static final String STR_LANG_INDONESIA= "in";
    /**
     * Defines the string of japanese language code.
     */
    public static final String STR_LANG_JAPANESE = "ja";
	
	/**
     * Detect current locale language.
     *
     * @param curLocale current language locale.
     * @return the language code of given locale.
     */
    public static int getLanguage(Locale curLocale) {
        // Both branches return LANG_ENGLISH, so the result is English for every non-null locale; a
        // null locale throws NullPointerException.
        if (curLocale.equals(Locale.ENGLISH)) return LANG_ENGLISH;
        		else return LANG_ENGLISH;
    }

    /**
     * Get language code by string.
     *
     * @param string language string
     * @return given language code, or -1 if unknown.
     */

	public static int getLanguageInt(String string) {
		// The match is case-sensitive and calls equals on the argument, so null throws. For
		// example, "hi" gives 4, while "HI" or any unlisted string gives -1.
		if (string.equals(STR_LANG_ENGLISH))
			return LANG_ENGLISH;
		else if (string.equals(STR_LANG_FRANCAIS))
			return LANG_FRANCAIS;
		else if (string.equals(STR_LANG_INDONESIA))
			return LANG_INDONESIA;
		else if (string.equals(STR_LANG_JAPANESE))
			return LANG_JAPANESE;
		else if (string.equals(STR_LANG_CATALAN))
			return LANG_CATALAN;
		else if (string.equals(STR_LANG_HINDI))
			return LANG_HINDI;
		else if (string.equals(STR_LANG_DANISH))
			return LANG_DANISH;
		else
			return -1;
	}
	
    /**
     * Get string by language code.
     *
     * @param lang language code
     * @return given language string.
     */

	public static String getLanguageString(int lang) {
		// Inverse of getLanguageInt: 3 gives "fr". Any code outside 0 to 6, including -1, leaves
		// str null.
		String str = null;
		switch (lang) {
		case LANG_ENGLISH:
			str = STR_LANG_ENGLISH;
			break;
		case LANG_CATALAN:
			str= STR_LANG_CATALAN;
			break;
		case LANG_DANISH:
			str = STR_LANG_DANISH;
			break;
		case LANG_FRANCAIS:
			str = STR_LANG_FRANCAIS;
			break;
		case LANG_HINDI:
			str = STR_LANG_HINDI;
			break;
		case LANG_INDONESIA:
			str = STR_LANG_INDONESIA;
			break;
		case LANG_JAPANESE:
			str = STR_LANG_JAPANESE;
			break;
		}
		return str;
	}
}
