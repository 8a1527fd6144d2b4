/*
 * Lets the user replace the stored keypad PIN. A twelve-key grid is built in code, each key press
 * edits an in-memory entry string, and the confirm key hands that string to a small state machine
 * in validateLogin. In change mode the PIN read from the logininfo table must be matched first;
 * when started with the forgot_activity extra that step is skipped. A new PIN of 4 to 8 digits
 * must then be typed twice the same before the table is cleared, the PIN saved with a timestamp,
 * and LoginActivity opened. Leaving any other way than Back finishes the screen with result 1234.
 */
package com.welreria.imagevideosafelocker.gallerylock;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welreria.imagevideosafelocker.R;
import com.welreria.imagevideosafelocker.commonutils.DBLoginCommunicator;

import java.text.DateFormat;
import java.util.Date;

public class ChangeForgetPassActivity extends TopParentActivity {
	String password, password1, passwordEntries;
	/**
	 * Background for each key, indexed by tag minus one; all twelve slots must stay filled because
	 * createButton looks up every tag from 1 to 12.
	 */
	int[] numbers = { R.drawable.one, R.drawable.one, R.drawable.one, R.drawable.one, R.drawable.one, R.drawable.one,
			R.drawable.one, R.drawable.one, R.drawable.one, R.drawable.one, R.drawable.one, R.drawable.one };
	/**
	 * tagValues is the tag the next created key receives; indicator is 1 while the old PIN is
	 * checked and 2 while the new PIN is entered and confirmed.
	 */
	int tagValues, indicator, butWidth, butHeight, spaceValue;
	TextView txtDisplay;
	DisplayMetrics metrics;
	RelativeLayout keyContainer;
	EditText editPwd;
	DBLoginCommunicator dbcom;
	/**
	 * Read from the CHECKPASSWORDTYPE default preference, 0 when absent.
	 */
	private int GETTAG;
	/**
	 * Set true on every start and cleared only by a back press, so onPause can tell a back
	 * navigation from leaving the screen.
	 */
	boolean isHomePress;
	boolean isPasswordForgot=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_change_activity);
		// Views must be bound before init, which writes txtDisplay and adds the keys to
		// keyContainer.
		bindView();
		init();
		loadSavePrefUser();
	}
	private void bindView() {
		keyContainer = (RelativeLayout) findViewById(R.id.keyContainer);
		editPwd = (EditText) findViewById(R.id.editPwd);
		txtDisplay = (TextView) findViewById(R.id.txtDisplay);
	}
	private void init() {
		if(getIntent().hasExtra("forgot_activity")){
			isPasswordForgot=true;
		}
		dbcom = new DBLoginCommunicator(this);
		metrics = getResources().getDisplayMetrics();
		DisplayMetrics outMetrics = new DisplayMetrics();
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		display.getMetrics(outMetrics);
		spaceValue = 0;
		// The dpi_indicator resource picks key size and gap: codes 1 and 2 give a quarter of the
		// screen width with a 3 px gap, codes 3 to 5 give width / 3.5 with a 4 px gap. For
		// example, on a 1080 px wide screen with code 3, butWidth is 308.
		String strDPICode = getResources().getString(R.string.dpi_indicator);
		if (strDPICode.equals("1")) {
			spaceValue = 3;
			butWidth = (int) (outMetrics.widthPixels / 4f);
			butHeight = (int) (getHeightWithRatio(butWidth));
		} else if (strDPICode.equals("2")) {
			spaceValue = 3;
			butWidth = (int) (outMetrics.widthPixels / 4f);
			butHeight = (int) (getHeightWithRatio(butWidth));
		} else if (strDPICode.equals("3")) {
			spaceValue = 4;
			butWidth = (int) (outMetrics.widthPixels / 3.5f);
			butHeight = (int) (getHeightWithRatio(butWidth));
		} else if (strDPICode.equals("4")) {
			butWidth = (int) (outMetrics.widthPixels / 3.5f);
			butHeight = (int) (getHeightWithRatio(butWidth));
			spaceValue = 4;
		} else if (strDPICode.equals("5")) {
			butWidth = (int) (outMetrics.widthPixels / 3.5f);
			butHeight = (int) (getHeightWithRatio(butWidth));
			spaceValue = 4;
		}
		passwordEntries = "";
		// Tags must restart at 1 so createKeys assigns exactly 1 to 12.
		tagValues = 1;
		createKeys();
		// Loads the stored PIN into password before any entry can be checked; the returned flag is
		// not used here.
		getPasswordFromDB();
		if (isPasswordForgot) {
			txtDisplay.setText(getString(R.string.create_password_4_8));
			indicator = 2;
		} else {
			txtDisplay.setText(getString(R.string.enter_old_password));
			indicator = 1;
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Still true from onStart when no back press came first, so the pause is treated as
		// leaving: result 1234 and finish. The flag is then set again for the next pause.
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
	private void createButton(int posX, int posY, String info) {
		Button btn = new Button(this);
		// The tag is the only thing ButtonClick uses to identify the key; the label comes from the
		// number string array at index tag minus one.
		btn.setTag(tagValues);
		btn.setBackgroundResource(numbers[tagValues - 1]);
		btn.setText(getResources().getStringArray(R.array.number)[tagValues - 1]);
		btn.setOnClickListener(new ButtonClick());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				butWidth, butHeight);
		params.leftMargin = posX;
		params.topMargin = posY;
		btn.setLayoutParams(params);
		keyContainer.addView(btn);
		tagValues++;
	}

	private void createKeys() {
		// Four rows of three keys in row-major order, so tag = j * 3 + i + 1. For example, row 1,
		// column 2 gets tag 6 at x = 2 * butWidth + 3 * spaceValue and y = 2 * spaceValue +
		// butHeight.
		for (int j = 0; j < 4; j++) {
			for (int i = 0; i < 3; i++) {
				createButton(i * butWidth + spaceValue * (i + 1), spaceValue
						* (j + 1) + j * butHeight, j + "," + i);
			}
		}
	}

	/**
	 * Decodes only the bounds of the key drawable to get its height-to-width ratio, then scales
	 * the given width by it; a 200 by 150 image with width 300 gives 225.
	 */
	private float getHeightWithRatio(int calculatedWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(),
				R.drawable.one, options);
		return ((float) options.outHeight / options.outWidth)
				* calculatedWidth;
	}

	/**
	 * Takes column 0 of the first row as the stored PIN. On an empty table or any exception it
	 * returns false and leaves password unchanged.
	 */
	private boolean getPasswordFromDB() {
		boolean isPasswordExist = false;
		SQLiteDatabase db = dbcom.dbhelper.getReadableDatabase();
		try {
			Cursor mCursor = db.rawQuery("select * from logininfo", null);
			if (mCursor.getCount() > 0) {
				isPasswordExist = true;
				mCursor.moveToFirst();
				password = mCursor.getString(0);
			} else {
				isPasswordExist = false;
			}
			mCursor.close();
			db.close();
		} catch (Exception e) {
			isPasswordExist = false;
		}
		
		return isPasswordExist;
	}

	private void validateLogin() {
		// The old PIN is compared only in stage 1; a match advances to stage 2 and clears the
		// entry.
		if (password.equals(passwordEntries) && indicator == 1) {
			indicator++;
			txtDisplay.setText(getString(R.string.create_password_4_8));
			passwordEntries = "";
			editPwd.setText(passwordEntries);
		} else {
			if (indicator == 2) {
				// The first stage-2 entry is kept in password1; the next one is compared with it.
				if (TextUtils.isEmpty(password1)) {
					password1 = passwordEntries;
					passwordEntries = "";
					editPwd.setText(passwordEntries);
					txtDisplay.setText(getString(R.string.re_enter_password));
				} else if (password1.equals(passwordEntries)) {
					DateFormat df = DateFormat.getDateTimeInstance();
					String date = df.format(new Date());

					// The table is emptied before the insert so it holds a single row, which is
					// the one getPasswordFromDB reads.
					dbcom.deleteTable("logininfo");
					ContentValues v2 = new ContentValues();
					v2.put("password", passwordEntries);
					v2.put("datetxt", date);
					dbcom.insertvalues(v2, "logininfo");
					Toast.makeText(this, getString(R.string.password_saved),
							Toast.LENGTH_SHORT).show();
					Intent intentLogin = new Intent(this,LoginActivity.class);
					startActivity(intentLogin);
					finish();
				} else {
					Toast.makeText(this, getString(R.string.incorrect),
							Toast.LENGTH_SHORT).show();
					// A mismatch discards both entries and restarts creation of the new PIN.
					password1 = "";
					passwordEntries = "";
					editPwd.setText(passwordEntries);
					txtDisplay.setText(getString(R.string.create_password_4_8));
				}
			} else {
				// A wrong old PIN in stage 1 only clears the entry and asks again.
				passwordEntries = "";
				editPwd.setText(passwordEntries);
				txtDisplay.setText(getString(R.string.enter_old_password));
			}
		}
	}

	// Key tags: 1-9 are digits, 10 deletes, 11 is zero, 12 confirms.
	class ButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Tags 1 to 9 append their own digit, 11 appends 0, 10 removes the last digit, 12
			// submits.
			int index_selected = Integer.parseInt(view.getTag().toString());
			switch (index_selected) {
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
				// Entries are capped at 8 digits; a further press only flashes the field and
				// returns before the field is refreshed.
				if (passwordEntries.length() >= 8) {
					editPwd.startAnimation(AnimationUtils.loadAnimation(
							getApplicationContext(), android.R.anim.fade_in));
					return;
				} else {
					if (index_selected == 11) {
						passwordEntries = passwordEntries + "0";
					} else {
						passwordEntries = passwordEntries + index_selected;
					}
				}
				break;
			case 10:
				if (passwordEntries.length() > 0)
					passwordEntries = passwordEntries.substring(0,
							passwordEntries.length() - 1);
				break;
			case 12:
				// Submitting fewer than 4 digits clears the entry, and in stage 2 it also drops
				// the first entry so confirmation starts over.
				if (passwordEntries.length() > 3) {
					if (passwordEntries.length() > 8) {
						editPwd.startAnimation(AnimationUtils.loadAnimation(
								getApplicationContext(), android.R.anim.fade_in));
						return;
					} else {
						validateLogin();
					}
				} else {
					passwordEntries = "";
					editPwd.setText(passwordEntries);
					if (indicator == 2) {
						password1 = "";
						txtDisplay.setText(getString(R.string.create_password_4_8));
					}
				}
				break;
			}
			// Refreshes the field after every key that did not return early.
			editPwd.setText(passwordEntries);

		}

	}

	@Override
	public void onBackPressed() {
		// Clearing the flag keeps onPause from setting result 1234 when the screen closes.
		isHomePress = false;
		finish();
	}
	private void loadSavePrefUser() {
		SharedPreferences defaultPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		GETTAG = defaultPrefs.getInt("CHECKPASSWORDTYPE", 0);

	}
}
