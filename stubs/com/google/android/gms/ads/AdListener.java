// Stand-in for the Google Mobile Ads SDK (no ads are loaded). Only what the app calls is here.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}
}
