/*
 * Holds app-wide preference keys and mutable static flags, plus small helpers for density
 * conversion and for storing and reading strings in the lock_pattern SharedPreferences file. It
 * also has form checks that show a toast on failure and Base64 round-tripping of bitmaps. The
 * static boolean and String fields are global state that any caller can read or overwrite. All
 * four preference methods use the same file, so a value written as a char array can be read back
 * as either a char array or a String.
 */
package com.welreria.imagevideosafelocker.commonutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utility {

	public static final String PREF_NAME = "lock_pattern";
	public static final String PREF_SEC_QUE = "sec_question";
	public static final String PREF_SEC_ANS = "sec_answer";
	public static final String COUNT = "COUNT";
	public static final String FIRSTCALLFAKE = "FIRSTCALLFAKE";
	public static final String MyPREFERENCES = "MyPrefs";
	public static String DEV_NAME = "exampledev";
	/**
	 * Mutable globals with no synchronization; every class in the process sees and changes the
	 * same values.
	 */
	public static boolean isLoadSetting = false;
	public static boolean isLoadHelp = false;
	public static boolean isLoadLang = false;
	public static boolean isLoadImageList = false;
	public static boolean isLoadVideoList = false;
	public static boolean isBackPress = false;
	public static String CURRENTPASSWORD = "CURRENTPASSWORD";
	public static boolean FLAG_LOCK = false;
	public static String FOLDER_KEY = "";
	public static String CurrentPassword;
	public static final String CHECKPASSWORDTYPE = "CHECKPASSWORDTYPE";

	/**
	 * Multiplies by the display density and truncates toward zero: at density 1.5, 10 dp gives 15
	 * px and 3 dp gives 4 (from 4.5).
	 */
	public static int dpToPx(Context c, int dp) {
		DisplayMetrics d = c.getResources().getDisplayMetrics();
		return (int) (d.density * dp);
	}

	/**
	 * Rebuilds the chars into a String because SharedPreferences cannot hold a char array; commit
	 * writes synchronously on the calling thread.
	 */
	public static void setStringPreference(Context ctx, char[] obj, String key) {
		String strings = new String();
		for (char string : obj) {
			strings += string;
		}
		SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, strings);
		editor.commit();

	}

	public static void setStringPreference(Context ctx, String obj, String key) {

		SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, obj);
		editor.commit();

	}

	public static char[] getCharPreference(Context ctx, String key) {
		SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		// An absent key yields the empty default, so the method returns a zero-length array, not
		// null.
		String string = settings.getString(key, "");
		char[] chars = new char[string.length()];
		for (int i = 0; i < chars.length; i++) {
			chars[i] = string.charAt(i);
		}
		return chars;
	}

	public static String getStringPreference(Context ctx, String key) {
		SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		String str = settings.getString(key, "");
		return str;
	}

	/**
	 * Only exactly empty text fails; text made of spaces passes.
	 */
	public static boolean validateBlankField(EditText et, Context ctx,
			String msg) {

		if (et.getText().toString().equals("")) {
			Utility.showToast(ctx, msg);
			return false;
		} else {
			return true;
		}
	}

	public static void showToast(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	public static boolean emailValidator(String email, Context ctx) {
		Pattern pattern;
		Matcher matcher;

		String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		pattern = Pattern.compile(EMAIL_PATTERN);
		matcher = pattern.matcher(email);

		if (!matcher.matches()) {
			Utility.showToast(ctx, "Enter valid email address");
		}

		return matcher.matches();
	}

	/**
	 * Any exception while decoding is swallowed, so the caller gets null on failure and must check
	 * for it.
	 */
	public static Bitmap getAppsBg(int resid, Context ctx) {
		Bitmap bgimage = null;
		try {

			bgimage = BitmapFactory.decodeResource(ctx.getResources(), resid);
		} catch (Exception e) {
		}
		return bgimage;
	}

	public static String encodeTobase64(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG drops the alpha channel, so transparent areas do not survive a round trip through
		// decodeBase64; quality 100 keeps compression loss to a minimum.
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		byte[] b = baos.toByteArray();
		// DEFAULT inserts line breaks into the output; decodeBase64 decodes with the same flags
		// and accepts them.
		String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);

		return imageEncoded;
	}

	public static Bitmap decodeBase64(String input) {
		byte[] decodedByte = Base64.decode(input, 0);
		// Returns null when the decoded bytes are not an image; Base64.decode throws
		// IllegalArgumentException on malformed input.
		return BitmapFactory
				.decodeByteArray(decodedByte, 0, decodedByte.length);
	}
}
