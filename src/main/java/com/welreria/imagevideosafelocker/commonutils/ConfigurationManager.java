/*
 * Holds the language and style-colour settings on top of the EPreferences singleton. Init must run
 * before getInstance, which otherwise throws; each Init call replaces the instance. getLanguage
 * falls back to the device language when nothing is stored, except for Chinese, where it uses the
 * full locale string such as "zh_TW", so variants of Chinese stay distinct.
 */
package com.welreria.imagevideosafelocker.commonutils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class ConfigurationManager 
{
	private static ConfigurationManager configurationManager=null;
	private static EPreferences preferences=null;
	public static ConfigurationManager getInstance()
	{
		if (configurationManager == null) 
		{
			throw new IllegalStateException(String.format("%s is not initialized, call Init(..) method first.",ConfigurationManager.class.getSimpleName()));
		}
		return configurationManager;
	}


	public static void Init(Context context)
	{
		configurationManager=new ConfigurationManager();
		preferences = EPreferences.getInstance(context);
	}
	
	public void setLanguage(String language)
	{
		preferences.setPreferencesStr(Key.PREF_KEY_LANGUAGE, language);
	}
	public String getLanguage()
	{
		String language;
		
		Locale defaultLocale = Locale.getDefault();
		
		String deviceLanguage;
		Configuration config = new Configuration();
		config.locale = defaultLocale;
		deviceLanguage = config.locale.getLanguage();
		
		 if (deviceLanguage.equals("zh")) 
		 {
			language=preferences.getPreferencesStr(Key.PREF_KEY_LANGUAGE, defaultLocale.toString());
		}
		 else
		 {
		     language=preferences.getPreferencesStr(Key.PREF_KEY_LANGUAGE, deviceLanguage);
		 }
		
		return language;
	}
	
	public void setStyleColor(int color)
	{
		preferences.setPreferencesInt(Key.PREF_KEY_SYTLE, color);
	}
	
	public int getStyleColor()
	{
		// Returns the stored colour, or the given ARGB default when none has been set.
		int newcolor = preferences.getPreferencesInt(Key.PREF_KEY_SYTLE,0xFF3F9FE0);
		
		return newcolor;
	}
	
}
