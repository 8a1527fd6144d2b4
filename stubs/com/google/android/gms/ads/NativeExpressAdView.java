// Stand-in for the Google Mobile Ads SDK (no ads are loaded). Only what the app calls is here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An empty view in the ad's place; loadAd does nothing.
 */
public class NativeExpressAdView extends View {

	public NativeExpressAdView(Context context) {
		super(context);
	}

	/**
	 * Unlike the SDK, ad XML attributes are ignored.
	 */
	public NativeExpressAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
	}
}
