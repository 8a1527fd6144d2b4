/*
 * Shows the help message with a link to this app's own store listing, made clickable through
 * LinkMovementMethod, plus a native ad. The Back button and the hardware back key do the same
 * thing: they clear isHomePress, isResume and Utility.isLoadHelp, set Utility.isBackPress, and
 * finish. Any other pause finishes the screen with result 1234.
 */
package com.welreria.imagevideosafelocker.gallerylock;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.welreria.imagevideosafelocker.R;
import com.welreria.imagevideosafelocker.commonutils.Utility;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

public class HelpActivity extends TopParentActivity implements View.OnClickListener {
	boolean isHomePress;
	private boolean isRestoreClick = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		loadAd();
		init();
		addListener();
	}

	private void loadAd() {
		NativeExpressAdView nAd = (NativeExpressAdView) findViewById(R.id.adViewN);
		nAd.loadAd(new AdRequest.Builder().build());
	}

	private void init() {
		TextView tvMsg = (TextView) findViewById(R.id.tvMsg);
		String msg = getString(R.string.help_msg);
		// getPackageName makes the link point at this app's own listing; the HTML anchor becomes a
		// clickable span.
		tvMsg.setText(Html
				.fromHtml(msg
						+ " \n "
						+ "<a href=\"https://play.google.com/store/apps/details?id=" + getPackageName()+ "\">"
						+ "Click Here " + "</a>"));
		tvMsg.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void addListener() {
		findViewById(R.id.btnBack).setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		isHomePress = false;
		isResume = false;
		Utility.isLoadHelp = false;
		Utility.isBackPress = true;
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// Same steps as onBackPressed, so the on-screen and hardware back give the same
			// result.
			isHomePress = false;
			isResume = false;
			Utility.isLoadHelp = false;
			Utility.isBackPress = true;
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// True unless a back press came after onStart, so only a pause with no back press first
		// sets result 1234.
		if (isHomePress) {
			setResult(1234, new Intent());
			finish();
		}
		isHomePress = true;
		// isResume is cleared on every pause.
		isResume = false;
	}

	@Override
	public void onResume() {
		if (isRestoreClick) {
			isRestoreClick = false;
			isResume = false;
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		isHomePress = true;
	}
}
