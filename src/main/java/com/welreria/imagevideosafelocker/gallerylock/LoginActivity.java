/*
 * Shows a numeric keypad lock screen that either checks a stored PIN or, when none is stored, has
 * the user create one. init() sizes and builds twelve keypad buttons, loads any stored password
 * from the logininfo table, and chooses create or login mode. Every key press goes through
 * ButtonClick, which edits passwordEntries and calls validateLogin(). On a match, or after a
 * confirmed new PIN is saved, it opens MainActivity_dialog and finishes.
 */
package com.welreria.imagevideosafelocker.gallerylock;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.welreria.imagevideosafelocker.R;
import com.welreria.imagevideosafelocker.commonutils.Common;
import com.welreria.imagevideosafelocker.commonutils.DBLoginCommunicator;
import com.welreria.imagevideosafelocker.commonutils.ThemeColorUtils;
import com.welreria.imagevideosafelocker.image.utils.GetImageFiles;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;

import java.text.DateFormat;
import java.util.Date;

public class LoginActivity extends TopParentActivity {
	/**
	 * Keypad buttons, indexed by tag minus one; tags run 1 to 12 in row order, so index 9 is
	 * bottom-left and index 11 is bottom-right.
	 */
	private Button[] btnArray = new Button[12];
	/**
	 * password holds the stored PIN read from the database; password1 holds the first entry while
	 * a new PIN is being created, until it is confirmed.
	 */
	private String password, password1;
	private TextView txtDisplay;
	private TextView appNameDisplay;
	private DBLoginCommunicator dbcom;
	private RelativeLayout keyContainer;
	/**
	 * Digits typed so far; the key handler caps it at four characters.
	 */
	private String passwordEntries;
	private int butWidth, butHeight;
	/**
	 * tagValues is the tag for the next button createButton() makes; init() sets it to 1 before
	 * createKeys() runs.
	 */
	private int tagValues, spaceValue;
	private SharedPreferences prefs;
	private EditText editPwd;
	public static String CurrentPassword;
	private int noOfAttempt;
	private TextView forget_password;
	private boolean isPasswordCreated = false;
	private String[] keyLabels = new String[12];
	private boolean isRestoreClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate(), ahead of any layout work.
		GetImageFiles.getStorageDirectories();
		super.onCreate(savedInstanceState);
		isLock = true;
		setContentView(R.layout.login_activity);
		bindView();
		init();
		addListener();
	}
	
	private void bindView() {
		keyContainer = (RelativeLayout) findViewById(R.id.keyContainer);
	    editPwd = (EditText) findViewById(R.id.editPwd);
        txtDisplay = (TextView) findViewById(R.id.txtDisplay);
        appNameDisplay = (TextView)findViewById(R.id.appNameDisplay);
        forget_password = (TextView) findViewById(R.id.forget_password);
	}

	@SuppressWarnings("deprecation")
	private void init() {
		appNameDisplay.setVisibility(View.GONE);
		dbcom = new DBLoginCommunicator(LoginActivity.this);
		prefs = getSharedPreferences("kk", Context.MODE_PRIVATE);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		spaceValue = 0;
		String dpi_val = getResources().getString(R.string.dpi_indicator);

		// The dpi_indicator resource picks a divisor for the button width and a gap in pixels.
		// Example: with a 1080-pixel-wide screen and "3", butWidth is (int)(1080 / 3.5) = 308 and
		// the gap is 4.
		if (dpi_val.equals("1")) {
			spaceValue = 3;
			butWidth = (int) (metrics.widthPixels / 4.7f);
			butHeight = (int) getHeightWithRatio(butWidth);
		} else if (dpi_val.equals("2")) {
			spaceValue = 3;
			butWidth = (int) (metrics.widthPixels / 4.0f);
			butHeight = (int) getHeightWithRatio(butWidth);
		} else if (dpi_val.equals("3")) {
			spaceValue = 4;
			butWidth = (int) (metrics.widthPixels / 3.5f);
			butHeight = (int) getHeightWithRatio(butWidth);
		} else if (dpi_val.equals("4")) {
			butWidth = (int) (metrics.widthPixels / 3.5f);
			butHeight = (int) getHeightWithRatio(butWidth);
			spaceValue = 4;
		} else if (dpi_val.equals("5")) {
			butWidth = (int) (metrics.widthPixels / 3.5f);
			butHeight = (int) getHeightWithRatio(butWidth);
			spaceValue = 4;
		}

		passwordEntries = "";
		tagValues = 1;
		noOfAttempt = 0;
		
		// Must run after butWidth, butHeight and spaceValue are set and tagValues is reset,
		// because createButton() reads all of them.
		createKeys();
		
		// The bottom-left and bottom-right labels change with the mode: Back and Clear for login,
		// Clear and Next for creating a new PIN.
		if (getPasswordFromDB()) {
			txtDisplay.setText(getString(R.string.enter_password));
			isPasswordCreated = true;
			btnArray[11].setText(getResources().getString(R.string.clear));  
			btnArray[9].setText(getResources().getString(R.string.back));  
			forget_password.setVisibility(View.VISIBLE);
		} else {
			txtDisplay.setText(getString(R.string.create_password_4_8));  
			isPasswordCreated = false;
			btnArray[11].setText(getResources().getString(R.string.next));  
			btnArray[9].setText(getResources().getString(R.string.clear)); 
			forget_password.setVisibility(View.GONE);
		}
	}
	
	private void addListener() {
		forget_password.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent in = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
				startActivity(in);		
			}
		});	
	}

	/**
	 * One listener, shared by all twelve keys, that reads the key's tag to choose what to do.
	 */
	class ButtonClick implements View.OnClickListener {
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			final int id = Integer.parseInt(v.getTag().toString());
			switch (id) {
			// Tags 1 to 9 append their own number, and tag 11 appends "0". A fifth digit is
			// refused with a fade animation and an early return, so the text field is not updated.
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
				if (passwordEntries.length() > 3) {
					editPwd.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),android.R.anim.fade_in));
					return;
				} else if(id == 11) {
					passwordEntries = passwordEntries + "0";
					break;
				}
				passwordEntries = passwordEntries + id;
				break;
			// In login mode the bottom-left key sends the user to the home screen. In create mode
			// it deletes the last digit, and does nothing when the entry is empty.
			case 10:
				if (isPasswordCreated) {
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_HOME);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					break;
				}
				if (passwordEntries.length() > 0) {
					passwordEntries = passwordEntries.substring(0,passwordEntries.length() - 1);
				}
				break;
			// In login mode the bottom-right key deletes the last digit. In create mode it submits
			// only when exactly four digits are entered. Any other length clears the entry, drops
			// the first entry and shakes the screen.
			case 12:
				if (isPasswordCreated ) {
					if (passwordEntries.length() > 0) {
						passwordEntries = passwordEntries.substring(0,passwordEntries.length() - 1);
					}
					break;
				}
				else if (passwordEntries.length() > 3 && passwordEntries.length() < 5) {
					((Button) v).setText("Ok");
				} else {
					passwordEntries="";
					editPwd.setText(passwordEntries);
					if (!isPasswordCreated) {
						password1 = "";
						txtDisplay.setText(getString(R.string.create_password_4_8));
						YoYo.with(Techniques.Shake).duration(600).playOn(findViewById(R.id.rlCenter));
					    ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(400);
					}
					break;
				}
				if (passwordEntries.length() > 4) {
					editPwd.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
					return;
				} else {
					validateLogin();
				}
			}
			// In login mode the PIN is checked as soon as the entry reaches the stored password's
			// length. For example, a stored "1234" is checked on the fourth digit, with no submit
			// press.
			editPwd.setText(passwordEntries);
			if (isPasswordCreated) {
				if (password.length() == passwordEntries.length()) 
					validateLogin();
			}
		}
	}
	
	/**
	 * Each button takes its label from the R.array.number resource at position tagValues - 1 and
	 * is placed by left and top margins inside keyContainer. The tagValue argument is not read.
	 */
	private void createButton(int left, int top, String tagValue) {
		Button btn = new Button(LoginActivity.this);
		btn.setTag(tagValues);
		btn.setId(tagValues);
		btn.applyStyle(R.style.RaiseColorButtonRippleStyle);
		keyLabels = getResources().getStringArray(R.array.number);
		btn.setText(keyLabels[tagValues - 1]); 
		btn.setTextColor(Color.WHITE);
		btn.setTextSize(18);
		btn.setBackgroundColor(ThemeColorUtils.getColorPrimaryDark(LoginActivity.this));
		btn.setTypeface(null, Typeface.BOLD);
		btn.setOnClickListener(new ButtonClick());
		
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				butWidth, butHeight);
		layoutParam.leftMargin = left;
		layoutParam.topMargin = top;
		
		btn.setLayoutParams(layoutParam);
		keyContainer.addView(btn);
		btnArray[tagValues - 1] = btn;
		tagValues++;
	}

	private void createKeys() {
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 3; j++) {
				// Places the buttons in a 3-column, 4-row grid with a gap before each column and
				// row. For example, with butWidth 308 and spaceValue 4, column 2 starts at 308 * 2
				// + 3 * 4 = 628.
				int left = butWidth * j + (j + 1) * spaceValue;
				int top = butHeight * i + (i + 1) * spaceValue;
				createButton(left, top, (i + "," + j));
			}
		}
	}

	/**
	 * Reads only the bounds of the "one" drawable, without decoding its pixels, and scales the
	 * given width by that image's height-to-width ratio. For example, a 200x150 image and a width
	 * of 308 give 231.
	 */
	private float getHeightWithRatio(int butWidth) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.one, opt);
		return (float) butWidth * ((float) opt.outHeight / opt.outWidth);
	}
	
	public boolean getPasswordFromDB() {
		boolean isPasswordExists = false;
		SQLiteDatabase db = dbcom.dbhelper.getReadableDatabase();
		try {
			Cursor cr = db.rawQuery("select * from logininfo", null);
			int count = cr.getCount();
			// When the screen is opened from the forget-password flow, any stored row is ignored
			// and the screen starts in create mode.
			boolean isFromForget = getIntent().getBooleanExtra("From_Forget_activity", false);
			if (isFromForget)
				count = 0;
			if (count > 0) {
				isPasswordExists = true;
				cr.moveToFirst();
				// The first column of the first row is taken as the stored password.
				password = cr.getString(0);
			}
			cr.close();
			db.close();
		} catch (Exception e) {
		}
		return isPasswordExists;
	}
	
	public void showWarningMessage() {
		Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				if (Common.isNetworkAvailable(LoginActivity.this)) {
					// The recovery mail goes to the address saved under "recovery_mail" in the
					// "kk" preferences (empty if unset). It carries the stored password. The
					// dialog closes whether or not the network is available.
					new RecoveryMailSendingTask(LoginActivity.this,prefs.getString("recovery_mail", ""), password).execute();

					super.onPositiveActionClicked(fragment);
				} else {
					Toast.makeText(LoginActivity.this,getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
					super.onPositiveActionClicked(fragment);
				}
			}

			@Override
			public void onNegativeActionClicked(DialogFragment fragment) {
				super.onNegativeActionClicked(fragment);
			}
		};

		((SimpleDialog.Builder) builder).message(getResources().getString(R.string.forgot_password_string))
		.positiveAction(getResources().getString(R.string.Ok))
		.negativeAction(getResources().getString(R.string.cancel));

		DialogFragment fragment = DialogFragment.newInstance(builder);
		fragment.show(getSupportFragmentManager(), "a");
	}
	
	private void test_passed() {
		Intent intent = new Intent(this, MainActivity_dialog.class); 
		 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		startActivity(intent);
		// Finishing here means pressing Back from the next screen does not return to this lock
		// screen.
		finish();
	}
	
	private void validateLogin() {
		// In login mode a wrong PIN clears the entry, counts the attempt in noOfAttempt, and
		// shakes and vibrates.
		if (isPasswordCreated) {
			if (password.equals(passwordEntries)) {
				test_passed();
			} else {
				passwordEntries = "";
				editPwd.setText(passwordEntries);
				noOfAttempt++;
				
				txtDisplay.setText(getString(R.string.wrong_password));
				YoYo.with(Techniques.Shake).duration(600).playOn(this.findViewById(R.id.rlCenter));
			    Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
			    vibrator.vibrate(400);
			}
		} else {
			// Creating a PIN takes two steps. The first submit stores the entry in password1 and
			// asks for it again. The second submit compares the two entries.
			if (TextUtils.isEmpty(password1)) {
				password1 = passwordEntries;
				passwordEntries = "";
				btnArray[11].setText(getResources().getString(R.string.Ok));  
				editPwd.setText(passwordEntries);
				txtDisplay.setText(getString(R.string.re_enter_password));
			} else {
				if (password1.equals(passwordEntries)) {
					String currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());
				    // The table is emptied before the insert, so getPasswordFromDB() finds only
				    // the new PIN as the first row.
				    dbcom.deleteTable("logininfo");
					ContentValues contentValues = new ContentValues();
					contentValues.put("password", passwordEntries);
					contentValues.put("datetxt", currentDateTimeString);
					dbcom.insertvalues(contentValues, "logininfo");

					Toast.makeText(this, getString(R.string.password_saved),Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(LoginActivity.this,MainActivity_dialog.class);
					startActivity(intent);
					finish();
				} else {
				    // On a mismatch the creation starts over: password1 is cleared, the label goes
				    // back to Next and the prompt asks for a new PIN.
				    btnArray[11].setText(getResources().getString(R.string.next));  
					Toast.makeText(this, getString(R.string.incorrect),	Toast.LENGTH_SHORT).show();
					YoYo.with(Techniques.Shake).duration(600).playOn(this.findViewById(R.id.rlCenter));
				    Vibrator vibrator = (Vibrator) LoginActivity.this.getSystemService(VIBRATOR_SERVICE);
				    vibrator.vibrate(400);
					password1 = "";
					passwordEntries = "";
					editPwd.setText(passwordEntries);
					txtDisplay.setText(getString(R.string.create_password_4_8));
				}
			}
		}
	}
	@Override
	public void onBackPressed() {
		// Back leaves for the home screen and finishes this screen instead of going to an earlier
		// one.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	@Override
	public void onResume() {
		// These flags are reset before super.onResume() runs.
		if (isRestoreClick) {
			isRestoreClick = false;
			isResume = false;
		}
		super.onResume();
		// Digits typed earlier are cleared each time the screen comes back to the foreground.
		passwordEntries="";
		editPwd.setText(passwordEntries);
	}

	@Override
	public void onPause() {
		super.onPause();
		isResume = false;
		// isResume is set back to true only when this screen was opened from the forget-password
		// flow.
		boolean isFromForget = getIntent().getBooleanExtra("From_Forget_activity", false);
		if (isFromForget) {
			isResume = true;
		}
	}
}
