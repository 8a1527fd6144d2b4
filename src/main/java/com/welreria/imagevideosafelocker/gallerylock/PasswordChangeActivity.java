/*
 * Lets the user replace the four-digit unlock PIN through an on-screen keypad built in code.
 * init() sizes a 4×3 grid of keys from the screen width and a dpi resource flag, loads the stored
 * PIN, and starts in phase 1. ButtonClick edits the entry buffer and hands a full entry to
 * validateLogin(), which walks three steps: verify the old PIN, capture the new one, then confirm
 * it. The phase lives in indicator and the first new entry in password1, so the two must change
 * together. On a confirmed match the logininfo table is rewritten with one row and the login
 * screen opens.
 */
package com.welreria.imagevideosafelocker.gallerylock;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.welreria.imagevideosafelocker.R;
import com.welreria.imagevideosafelocker.commonutils.DBLoginCommunicator;
import com.welreria.imagevideosafelocker.commonutils.ThemeColorUtils;
import com.rey.material.widget.Button;

import java.text.DateFormat;
import java.util.Date;

public class PasswordChangeActivity extends TopParentActivity {

	TextView txtDisplay;
	/**
	 * password holds the stored PIN from getPasswordFromDB(); password1 holds the first entry of
	 * the new PIN and stays empty or null until phase 2 captures it.
	 */
	String password, password1;
	/**
	 * Tag for the next key; createButton() increments it, so it must be 1 before createKeys() and
	 * ends at 13.
	 */
	int tagValues;
	/**
	 * Phase: 1 while checking the old PIN, 2 once it has matched; only validateLogin() advances
	 * it.
	 */
	int indicator;
	RelativeLayout keyContainer;
	EditText editPwd;
	String passwordEntries;
	/**
	 * Set by onStart() and after each pause, and cleared only by onBackPressed(), so onPause() can
	 * tell Back apart from leaving the app.
	 */
	boolean isHomePress;
	DBLoginCommunicator dbcom;
	int butWidth, butHeight, spaceValue;
	DisplayMetrics metrics;
	int[] numbers;
	private String[] keyLabels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_change_activity);
		bindView();
		init();
	}

	private void bindView() {
		keyContainer = (RelativeLayout) findViewById(R.id.keyContainer);
		editPwd = (EditText) findViewById(R.id.editPwd);
		txtDisplay = (TextView) findViewById(R.id.txtDisplay);
	}

	private void init() {
		dbcom = new DBLoginCommunicator(PasswordChangeActivity.this);
		metrics = getResources().getDisplayMetrics();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		spaceValue = 0;
		// The dpi_indicator resource picks the key size. With "1" or "2", four keys span the width
		// with 3 px gaps. With "3" to "5", 3.5 keys span it with 4 px gaps. On a 1080 px screen
		// with "4", butWidth = (int)(1080 / 3.5f) = 308. Any other value leaves the size and gap
		// at 0.
		String dpi = getResources().getString(R.string.dpi_indicator);
		if (dpi.equals("1") || dpi.equals("2")) {
			spaceValue = 3;
			butWidth = (int) (displaymetrics.widthPixels / 4f);
			butHeight = (int) getHeightWithRatio(butWidth);
		} else if (dpi.equals("3")) {
			spaceValue = 4;
			butWidth = (int) (displaymetrics.widthPixels / 3.5f);
			butHeight = (int) getHeightWithRatio(butWidth);
		} else if (dpi.equals("4")) {
			butWidth = (int) (displaymetrics.widthPixels / 3.5f);
			butHeight = (int) getHeightWithRatio(butWidth);
			spaceValue = 4;
		} else if (dpi.equals("5")) {
			butWidth = (int) (displaymetrics.widthPixels / 3.5f);
			butHeight = (int) getHeightWithRatio(butWidth);
			spaceValue = 4;
		}
		passwordEntries = "";
		tagValues = 1;
		createKeys();

		// The stored PIN must be loaded before any key press reaches validateLogin(), which
		// compares against it.
		getPasswordFromDB();
		txtDisplay.setText(getString(R.string.enter_old_password));
		indicator = 1;
	}
	private boolean isRestoreClick=false;

	@Override
	public void onPause() {
		super.onPause();
		// While the flag is still true, any pause, such as Home, returns result 1234 and closes
		// the screen, so the change restarts at the old-PIN check.
		if (isHomePress) {

			setResult(1234, new Intent());
			finish();

		}
		isHomePress = true;
	}



	@Override
	protected void onStart() {
		super.onStart();
		isHomePress = true;
	}


	/**
	 * Adds one raised key of size butWidth × butHeight at the given offsets. The key's tag is the
	 * current tagValues and its label is entry tagValues - 1 of R.array.number, so that array
	 * needs twelve items. The tag parameter is not read.
	 */
	private void createButton(int leftMargin, int topMargin, String tag) {
		Button button = new Button(this);
		button.setTag(tagValues);

		button.applyStyle(R.style.RaiseColorButtonRippleStyle);
		keyLabels = getResources().getStringArray(R.array.number);
		button.setText(keyLabels[tagValues - 1]);
		button.setTextColor(Color.WHITE);
		button.setTextSize(18);

        button.setBackgroundColor(ThemeColorUtils.getColorPrimaryDark(PasswordChangeActivity.this));
		button.setTypeface(null, Typeface.BOLD);
		button.setOnClickListener(new ButtonClick());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				butWidth, butHeight);
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;
		button.setLayoutParams(params);
		keyContainer.addView(button);
		tagValues++;
	}

	/**
	 * Builds 4 rows by 3 columns; row i, column j gets tag i*3 + j + 1, so the bottom row holds
	 * tags 10, 11 and 12. Each offset adds one gap per position plus the keys before it: with gap
	 * 4 and width 308, column 2 sits at 4*3 + 2*308 = 628 px.
	 */
	private void createKeys() {
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 3; j++) {
				createButton(
						(spaceValue * (j + 1)) + (j * butWidth),
						(spaceValue * (i + 1)) + (i * butHeight),
						String.valueOf(i) + "," + String.valueOf(j));
			}
		}
	}

	/**
	 * Maps the key tag to an edit of passwordEntries: tags 1–9 and 11 append a digit, 10 deletes
	 * one, and 12 submits.
	 */
	class ButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int tagValue = Integer.parseInt(v.getTag().toString());
			switch (tagValue) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 11:
				// Digits are accepted only while fewer than four are typed. A fifth press fades
				// the field in as feedback and returns before the text refresh.
				if (passwordEntries.length() > 3) {
					Animation fadeInAnimation = AnimationUtils
							.loadAnimation(getApplicationContext(),
									android.R.anim.fade_in);
					editPwd.startAnimation(fadeInAnimation);
					return;
				}
				// key 11 is the "0" key
				if (tagValue == 11) {
					passwordEntries = passwordEntries + "0";
				} else {
					passwordEntries = passwordEntries + tagValue;
				}
				break;
			case 10:
				if (passwordEntries.length() > 0) {
					passwordEntries = passwordEntries.substring(0,
							passwordEntries.length() - 1);
				}
				break;
			case 12:
				// Only an entry of exactly four digits reaches validateLogin() with its digits.
				// Any other length clears the buffer. In phase 2 this also drops the first new
				// entry; in phase 1 it calls validateLogin() with the emptied buffer.
				if (passwordEntries.length() <= 3
						|| passwordEntries.length() >= 5) {
					passwordEntries = "";
					editPwd.setText(passwordEntries);
					if (indicator == 2) {
						password1 = "";
						txtDisplay
								.setText(getString(R.string.create_password_4_8));
					} else {
						validateLogin();
					}
					break;
				} else if (passwordEntries.length() > 4) {
					Animation fadeInAnimation = AnimationUtils
							.loadAnimation(getApplicationContext(),
									android.R.anim.fade_in);
					editPwd.startAnimation(fadeInAnimation);
					return;
				} else {
					validateLogin();
				}
				break;
			}
			// Runs after every edit except the early returns, keeping the field in step with the
			// buffer.
			editPwd.setText(passwordEntries);
		}

	}



	/**
	 * Scales the width by the height/width ratio of R.drawable.one. inJustDecodeBounds reads only
	 * the image size, not its pixels. For a 200×150 image and width 308: 150 / 200 * 308 = 231.
	 */
	private float getHeightWithRatio(int widthPx) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.one, opt);
		return (float) opt.outHeight / opt.outWidth * widthPx;
	}

	/**
	 * Keeps column 0 of the last logininfo row as password and returns true if any row was read.
	 * An exception is swallowed, leaving the result false.
	 */
	private boolean getPasswordFromDB() {
		boolean isGet = false;
		SQLiteDatabase sqldb = dbcom.dbhelper.getReadableDatabase();
		try {
			String selQry = "select * from logininfo";
			Cursor cursor = sqldb.rawQuery(selQry, null);
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				cursor.moveToNext();
				password = cursor
						.getString(0);
				isGet = true;
			}
			cursor.close();
			sqldb.close();
		} catch (Exception err) {
		}
		return isGet;
	}

	/**
	 * In phase 1, a match moves to phase 2; a miss clears the entry, shakes the keypad and
	 * vibrates for 400 ms. In phase 2, the first entry is kept in password1. A matching second
	 * entry saves the new PIN, and a different one clears both and restarts the new PIN.
	 */
	private void validateLogin() {
		if (password.equals(passwordEntries) && indicator == 1) {
			indicator++;
			txtDisplay.setText(getString(R.string.create_password_4_8));
			passwordEntries = "";
			editPwd.setText(passwordEntries);
		} else if (indicator != 2) {
			passwordEntries = "";
			editPwd.setText(passwordEntries);
			txtDisplay.setText("Wrong PIN! "+getString(R.string.enter_old_password));
			YoYo.with(Techniques.Shake)
					.duration(600)
					.playOn(findViewById(R.id.keyContainer));
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(400);
		} else if (TextUtils.isEmpty(password1)) {
			password1 = passwordEntries;
			passwordEntries = "";
			editPwd.setText(passwordEntries);
			txtDisplay.setText(getString(R.string.re_enter_password));
		} else if (password1.equals(passwordEntries)) {
			String date = DateFormat.getDateTimeInstance().format(new Date());
			// Deleting before the insert leaves exactly one row, which is the row
			// getPasswordFromDB() reads.
			dbcom.deleteTable("logininfo");
			ContentValues value = new ContentValues();
			value.put("password", passwordEntries);
			value.put("datetxt", date);
			dbcom.insertvalues(value, "logininfo");
			Toast.makeText(PasswordChangeActivity.this, getString(R.string.change_password_saved),
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(PasswordChangeActivity.this,
					LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			Toast.makeText(PasswordChangeActivity.this, getString(R.string.incorrect), Toast.LENGTH_SHORT)
					.show();
			YoYo.with(Techniques.Shake)
					.duration(600)
					.playOn(findViewById(R.id.keyContainer));
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(400);
			password1 = passwordEntries = "";
			editPwd.setText(passwordEntries);
			txtDisplay.setText(getString(R.string.create_password_4_8));
		}
	}


	@Override
	public void onBackPressed() {
		// Cleared first so the pause that follows skips result 1234. CLEAR_TOP and both
		// overridePendingTransition(0, 0) calls return to SettingActivity without an animation.
		isHomePress = false;
		finish();
		Intent in=new Intent(this,SettingActivity.class);
		in.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		overridePendingTransition(0, 0);
		startActivity(in);
		overridePendingTransition(0, 0);
	}

	@Override
	public void onResume() {
		// Both flags are cleared before super.onResume() runs.
		if(isRestoreClick)
		{
			isRestoreClick=false;
			isResume=false;
		}
		super.onResume();
	}




}
