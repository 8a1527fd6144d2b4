/*
 * Settings screen that sends taps on the change-password, recovery-mail and language rows to their
 * screens. If an interstitial ad is loaded, it shows the ad first and opens the chosen screen when
 * the ad closes. The id field carries that choice across the ad. isHomePress is set true in
 * onStart and after each onPause, and cleared before any navigation inside the app. A pause the
 * app did not cause therefore finishes the activity with result 1234. onStart also re-reads the
 * stored password row each time.
 */
package com.welreria.imagevideosafelocker.gallerylock;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import com.welreria.imagevideosafelocker.R;
import com.welreria.imagevideosafelocker.commonutils.DBCommunicator;
import com.welreria.imagevideosafelocker.commonutils.Utility;
import com.welreria.imagevideosafelocker.demo.RippleView;
import com.welreria.imagevideosafelocker.language.LanguageActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

public class SettingActivity extends TopParentActivity implements View.OnClickListener, RippleView.OnRippleCompleteListener {

	/**
	 * When true, the next onPause finishes this activity with result 1234; back, btnBack,
	 * onComplete and every load method clear it.
	 */
	boolean isHomePress;
	private boolean isRestoreClick = false;

	DBCommunicator dbcom;
	String password, passwordtime;
	private InterstitialAd interstitial;

	/**
	 * Last tapped row id, read by onAdClosed to pick the screen; while it is 0 before any tap, the
	 * default case opens nothing.
	 */
	private int id;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		loadAd();
		init();
		addListener();
	}

	private void loadAd() {
		// Create the interstitial.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.admob_inter));

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Continue to the screen that was picked before the ad was shown
				switch (id) {
				case R.id.rlChangePassword:
					loadPassChange();
					break;

				case R.id.rlRecoveryMail:
					loadRecovery();
					break;

				case R.id.rlChooseLanguage:
					loadLanguage();
					break;

				default:
					break;
				}
				// An interstitial shows once per load, so a fresh request is made after each close
				// to allow an ad on the next tap.
				requestInterstial();
			}
		});

		// The native ad uses its own request, independent of the interstitial.
		NativeExpressAdView nativeAd = (NativeExpressAdView) findViewById(R.id.adViewN);
		AdRequest adRequest1 = new AdRequest.Builder().build();
		nativeAd.loadAd(adRequest1);
	}

	private void requestInterstial() {
		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);
	}

	private void init() {

		dbcom = new DBCommunicator(this);
	}

	private void addListener() {
		((CheckableRelativeLayout) findViewById(R.id.rlChangePassword)).setOnRippleCompleteListener(this);
		((CheckableRelativeLayout) findViewById(R.id.rlRecoveryMail)).setOnRippleCompleteListener(this);
		((CheckableRelativeLayout) findViewById(R.id.rlChooseLanguage)).setOnRippleCompleteListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);

	}

	public void onBackPressed() {
		isHomePress = false;
		isResume = false;
		// Sets the same shared Utility flags as the btnBack case, so both ways out behave alike.
		Utility.isLoadSetting = false;
		Utility.isBackPress = true;
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			isHomePress = false;
			isResume = false;
			Utility.isLoadSetting = false;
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
		// Leaving the app (not navigating inside it): report back and close
		if (isHomePress) {
			Intent i = new Intent();
			setResult(1234, i);
			finish();
		}
		// Re-armed after every pause, so the next pause finishes the activity unless a navigation
		// clears the flag first.
		isHomePress = true;

		isResume = false;
	}

	public void onResume() {
		if (isRestoreClick) {
			isRestoreClick = false;
			isResume = false;
		}
		super.onResume();
	}

	protected void onStart() {
		super.onStart();
		// Armed on every start, including a return from any of the three child screens.
		isHomePress = true;

		getPasswordFromDB();
	}

	/**
	 * Reads the first logininfo row, taking column 0 into password and column 1 into passwordtime.
	 * Returns true only when a row exists. Any exception is swallowed, leaving both fields
	 * unchanged and returning false. onStart ignores the result.
	 */
	private boolean getPasswordFromDB() {
		SQLiteDatabase db = dbcom.dbhelper.getReadableDatabase();
		try {
			Cursor cursor = db.rawQuery("select * from logininfo", null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				password = cursor.getString(0);
				passwordtime = cursor.getString(1);
				cursor.close();
				db.close();
				return true;
			}
			cursor.close();
			db.close();

		} catch (Exception e) {

		}
		return false;

	}

	@Override
	public void onComplete(RippleView rippleView) {
		// Cleared before an ad or the chosen screen opens, so the onPause either causes does not
		// finish this activity.
		isHomePress = false;
		switch (rippleView.getId()) {

		case R.id.rlChangePassword:
			id = R.id.rlChangePassword;
			// With no ad loaded, the screen opens at once; otherwise onAdClosed opens it using id.
			if (interstitial != null && interstitial.isLoaded()) {
				interstitial.show();
			} else {
				loadPassChange();
			}
			break;

		case R.id.rlRecoveryMail:
			id = R.id.rlRecoveryMail;
			if (interstitial != null && interstitial.isLoaded()) {
				interstitial.show();
			} else {
				loadRecovery();
			}
			break;

		case R.id.rlChooseLanguage:
			id = R.id.rlChooseLanguage;
			if (interstitial != null && interstitial.isLoaded()) {
				interstitial.show();
			} else {
				loadLanguage();
			}
			break;

		default:
			break;
		}

	}

	private void loadLanguage() {
		isHomePress = false;
		Intent intentLanguage = new Intent(SettingActivity.this, LanguageActivity.class);
		// Started with no transition animation, like the other two screens.
		intentLanguage.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		startActivity(intentLanguage);
		overridePendingTransition(0, 0);
	}

	private void loadRecovery() {
		isHomePress = false;
		Intent intentRecovery = new Intent(SettingActivity.this, PasswordRecoveryActivity.class);
		intentRecovery.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// With CLEAR_TOP, an existing instance in the task has the activities above it removed
		// instead of a new one being stacked.
		intentRecovery.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Tells the recovery screen it was opened from settings.
		intentRecovery.putExtra("coming_from", "settings");
		overridePendingTransition(0, 0);
		startActivity(intentRecovery);
		overridePendingTransition(0, 0);
	}

	private void loadPassChange() {
		isHomePress = false;
		Intent intentChangePassword = new Intent(SettingActivity.this, PasswordChangeActivity.class);
		intentChangePassword.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intentChangePassword.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Zero transitions are set before and after the start, along with NO_ANIMATION, so no
		// animation plays either way.
		overridePendingTransition(0, 0);
		startActivity(intentChangePassword);
		overridePendingTransition(0, 0);
	}

}
