// Stand-in for the Google Mobile Ads SDK (no ads are loaded). Only what the app calls is here.
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {

		/**
		 * Always returns an empty request here; the real Builder's request holds the options set
		 * on it.
		 */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
