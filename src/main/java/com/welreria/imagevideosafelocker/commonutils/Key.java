/*
 * Preference key names used by ConfigurationManager to store the language and style colour.
 */
package com.welreria.imagevideosafelocker.commonutils;

public class Key 
{
	//Preferences
	public static final String PREF_KEY_LANGUAGE="pref_key_language";
	public static final String PREF_KEY_SYTLE="pref_key_style";
}
