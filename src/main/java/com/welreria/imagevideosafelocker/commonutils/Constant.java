/*
 * Reads the system status bar height in pixels from the framework's own resources. It needs no
 * context and keeps no state.
 */
package com.welreria.imagevideosafelocker.commonutils;

import android.content.res.Resources;

public class Constant {

	/**
	 * Height in pixels of the system status bar, read from the framework's "status_bar_height"
	 * dimension, so no context is needed. Returns 0 when the framework has no such dimension.
	 */
	public static int getStatusBarHeight() {
		Resources resources = Resources.getSystem();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when no resource of that name exists, so only a positive id is
		// looked up.
		if (resourceId > 0) {
			return resources.getDimensionPixelSize(resourceId);
		}
		return 0;
	}
}
