/*
 * Reads color values from a Context's current theme and returns them as packed ARGB ints. Every
 * method is static and stateless, and each resolves one attribute. Two lookup styles are used.
 * Some methods always call Theme.resolveAttribute on the app's own R.attr and fall back to a mid
 * gray, rgb(155,155,155), only when an exception is thrown. The others branch on SDK level: on
 * Lollipop and newer they read the platform android.R.attr through a TypedArray, and below it they
 * use the app attribute with the gray fallback.
 */
package com.welreria.imagevideosafelocker.commonutils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;

import com.welreria.imagevideosafelocker.R;

public class ThemeColorUtils {
	
	
	/**
	 * Private so the class is only used through its static methods.
	 */
	private ThemeColorUtils()
	{
		
	}
	
	/**
	 * resolveRefs is true, so a theme attribute that points at a color resource is followed to the
	 * final value. The boolean result of resolveAttribute is not checked, so a missing attribute
	 * leaves typedValue.data at its initial 0 (fully transparent black) rather than reaching the
	 * gray fallback.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static int getColorAccent(Context context) {
		int colorAccent;
		try {
			TypedValue typedValue = new TypedValue();
			context.getTheme().resolveAttribute(R.attr.colorAccent, typedValue,
					true);
			colorAccent = typedValue.data;
		} catch (Exception e) {
			e.printStackTrace();
			colorAccent = Color.rgb(155, 155, 155);
		}
		return colorAccent;
	}

	/**
	 * On Lollipop and newer the platform attribute is read through obtainStyledAttributes, and
	 * getColor(0, 0) yields 0 when it has no value. recycle returns the TypedArray to the
	 * framework's pool, so it must come after the read. Older versions use the app attribute with
	 * the gray fallback on exception.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static int getColorButtonNormal(Context context) {
		int colorButtonNormal = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			TypedValue typedValue = new TypedValue();
			TypedArray arr = context.obtainStyledAttributes(typedValue.data,
					new int[] { android.R.attr.colorButtonNormal });
			colorButtonNormal = arr.getColor(0, 0);

			arr.recycle();
		} else {
			try {
				TypedValue typedValue = new TypedValue();
				context.getTheme().resolveAttribute(R.attr.colorButtonNormal,
						typedValue, true);
				colorButtonNormal = typedValue.data;
			} catch (Exception e) {
				e.printStackTrace();
				colorButtonNormal = Color.rgb(155, 155, 155);
			}

		}
		return colorButtonNormal;
	}

	
	/**
	 * Same two-branch scheme as getColorButtonNormal, here for the activated-control color.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static int getColorControlActivated(Context context) {
		int colorControlActivated = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			TypedValue typedValue = new TypedValue();
			TypedArray arr = context.obtainStyledAttributes(typedValue.data,
					new int[] { android.R.attr.colorControlActivated });
			colorControlActivated = arr.getColor(0, 0);

			arr.recycle();

		} else {
			try {
				TypedValue typedValue = new TypedValue();
				context.getTheme().resolveAttribute(
						R.attr.colorControlActivated, typedValue, true);
				colorControlActivated = typedValue.data;
			} catch (Exception e) {
				e.printStackTrace();
				colorControlActivated = Color.rgb(155, 155, 155);
			}
		}
		return colorControlActivated;
	}

	/**
	 * Same two-branch scheme as getColorButtonNormal, here for the highlight color; the Lollipop
	 * path returns 0 if the attribute is unset.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static int getColorControlHighlight(Context context) {
		int colorControlHighlight = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			TypedValue typedValue = new TypedValue();
			TypedArray arr = context.obtainStyledAttributes(typedValue.data,
					new int[] { android.R.attr.colorControlHighlight });
			colorControlHighlight = arr.getColor(0, 0);

			arr.recycle();
		} else {
			try {
				TypedValue typedValue = new TypedValue();
				context.getTheme().resolveAttribute(
						R.attr.colorControlHighlight, typedValue, true);
				colorControlHighlight = typedValue.data;
			} catch (Exception e) {
				e.printStackTrace();
				colorControlHighlight = Color.rgb(155, 155, 155);
			}
		}

		return colorControlHighlight;
	}

	
	/**
	 * Same two-branch scheme as getColorButtonNormal, here for the normal-control color.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static int getColorControlNormal(Context context) {
		int colorControlNormal = 0;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			TypedValue typedValue = new TypedValue();
			TypedArray arr = context.obtainStyledAttributes(typedValue.data,
					new int[] { android.R.attr.colorControlNormal });
			colorControlNormal = arr.getColor(0, 0);

			arr.recycle();
		} else {
			try {
				TypedValue typedValue = new TypedValue();
				context.getTheme().resolveAttribute(R.attr.colorControlNormal,
						typedValue, true);
				colorControlNormal = typedValue.data;
			} catch (Exception e) {
				e.printStackTrace();
				colorControlNormal = Color.rgb(155, 155, 155);
			}
		}
		return colorControlNormal;
	}

	/**
	 * Uses only the app-attribute path, whatever the SDK level, with the gray fallback on
	 * exception.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static int getColorPrimary(Context context) {
		int colorPrimary;
		try {
			TypedValue typedValue = new TypedValue();
			context.getTheme().resolveAttribute(R.attr.colorPrimary,
					typedValue, true);
			colorPrimary = typedValue.data;
		} catch (Exception e) {
			e.printStackTrace();
			colorPrimary = Color.rgb(155, 155, 155);
		}

		return colorPrimary;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static int getColorPrimaryDark(Context context) {
		int colorPrimaryDark;
		try {
			TypedValue typedValue = new TypedValue();
			context.getTheme().resolveAttribute(R.attr.colorPrimaryDark,
					typedValue, true);
			colorPrimaryDark = typedValue.data;
		} catch (Exception e) {
			// Unlike the other methods, this fallback to gray does not print the stack trace.
			colorPrimaryDark = Color.rgb(155, 155, 155);
		}
		return colorPrimaryDark;
	}

	/**
	 * No TargetApi annotation and no SDK branch; this is the same resolve-or-gray lookup as
	 * getColorPrimary.
	 */
	public static int getColorSwitchThumbNormal(Context context) {
		int colorSwitchThumbNormal;
		try {
			TypedValue typedValue = new TypedValue();
			context.getTheme().resolveAttribute(R.attr.colorSwitchThumbNormal,
					typedValue, true);
			colorSwitchThumbNormal = typedValue.data;
		} catch (Exception e) {
			e.printStackTrace();
			colorSwitchThumbNormal = Color.rgb(155, 155, 155);
		}
		return colorSwitchThumbNormal;
	}

}
