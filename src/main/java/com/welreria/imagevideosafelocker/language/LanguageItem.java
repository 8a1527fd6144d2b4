/*
 * Plain record for one language row: display name, selected flag and stored language key.
 */
package com.welreria.imagevideosafelocker.language;

public class LanguageItem {
	public String language = "";
	public boolean selected = false;
	public String keyLang = "";

}
