// Stand-in for the Google Mobile Ads SDK (no ads are loaded). Only what the app calls is here.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Never loaded, so isLoaded() is always false and callers go straight on without an ad.
 */
public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
	}

	/**
	 * Unlike the SDK, requests nothing; listener never fires.
	 */
	public void loadAd(AdRequest adRequest) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
