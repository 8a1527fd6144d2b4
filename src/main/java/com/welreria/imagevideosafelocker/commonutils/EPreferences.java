/*
 * Wraps one SharedPreferences file, gallrylock_pref, behind a process-wide singleton with typed
 * getters and setters. The first getInstance call creates the instance from whatever context it
 * gets; later calls return that same object. Setters commit each value at once, one editor per
 * call, and always return 0 whatever the commit result was. Getters return the caller's default
 * when a key is missing.
 */
package com.welreria.imagevideosafelocker.commonutils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class EPreferences
{

	public static final String PREF_NAME = "gallrylock_pref";
	/**
	 * Shared by both getInstance overloads, so the object made first is the one every caller gets.
	 */
	private static EPreferences pref = null;
	public static final String KEY_PREF_NAME = "gallerylocker"; 
	/**
	 * Same value as Context.MODE_PRIVATE, so only this app can read the file.
	 */
	public static final int MODE_PRIVATE = 0x0000;
	public static final String KEY_FLASH = "flash";
	private SharedPreferences m_csPref;
	
	/**
	 * Get object of EPreferences
	 * 
	 * @param activity is the instance of any activity class
	 * @return returns EPreferences object
	 */
	public static EPreferences getInstance(Context activity)
	{
		if (pref == null)
		{
			pref = new EPreferences(activity, PREF_NAME, MODE_PRIVATE);
		}
		return pref;
	}
	
	/**
	 * Chosen at compile time for Activity arguments; it behaves the same as the Context overload.
	 */
	public static EPreferences getInstance(Activity activity)
	{
		if (pref == null)
		{
			pref = new EPreferences(activity, PREF_NAME, MODE_PRIVATE);
		}
		return pref;
	}
	
	
	public EPreferences(Activity act, String name, int mode) 
	{
		m_csPref = act.getSharedPreferences(name, mode);
	}

	public EPreferences(Context act, String name, int mode) 
	{
		m_csPref = act.getSharedPreferences(name, mode);
	}
	
	
	/**
	 * Clears all the Shared Preferences Info
	 */
	public void clear()
	{
		// Removes every key, including the language and style values that ConfigurationManager
		// stores here.
		m_csPref.edit().clear().commit();
	}

	
	/**
	 * Returns the boolean value corresponding to the key
	 */
	public boolean getPreferencesBoolean(String csKey, boolean boolDefVal)
	{
		return m_csPref.getBoolean(csKey, boolDefVal);
	}

	
	/**
	 * Returns the String corresponding to the key
	 */
	public String getPreferencesStr(String csKey, String csDefVal)
	{
		return m_csPref.getString(csKey, csDefVal);
	}

	
	/**
	 * Returns the integer value corresponding to the key
	 */
	public int getPreferencesInt(String csKey, int nDefVal)
	{
		return m_csPref.getInt(csKey, nDefVal);
	}


	
	/**
	 * Sets the Boolean Value corresponding to the Sring Key to SharedPreference
	 */
	public int setPreferencesBoolean(String csKey, boolean nVal) 
	{
		SharedPreferences.Editor csEditor = m_csPref.edit();
		csEditor.putBoolean(csKey, nVal);
		// commit writes synchronously, so a value set here can be read back at once, even from
		// another EPreferences user.
		csEditor.commit();
		csEditor = null;
		return 0;
	}
	
	
	
	/**
	 * Sets the String value corresponding to the Sring Key to SharedPreference
	 */
	public int setPreferencesStr(String csKey, String csVal) 
	{
		SharedPreferences.Editor csEditor = m_csPref.edit();
		csEditor.putString(csKey, csVal);
		csEditor.commit();
		csEditor = null;
		return 0;
		
		
	}

	
	/**
	 * Sets the Integer value corresponding to the Sring Key to SharedPreference
	 */
	public int setPreferencesInt(String csKey, int nVal) 
	{
		SharedPreferences.Editor csEditor = m_csPref.edit();
		csEditor.putInt(csKey, nVal);
		csEditor.commit();
		csEditor = null;
		return 0;
		
	}

	public long getPreferencesLong(String key, long defaultvalue)
	{
		return m_csPref.getLong(key, defaultvalue);
	}
	
	public int setPreferencesLong(String csKey, long nVal) 
	{
		SharedPreferences.Editor csEditor = m_csPref.edit();
		csEditor.putLong(csKey, nVal);
		csEditor.commit();
		csEditor = null;
		return 0;
		
	}

	
}
