/*
 * Collects a recovery email, a security question and its answer, and saves them in the "kk" shared
 * preferences; the question and answer also go to Utility.setStringPreference. When opened with a
 * "coming_from" extra, the screen prefills the saved values and allows Back; otherwise Back is
 * ignored until the form is saved. The list under the email field shows
 * Common.getConfiguredAccounts(), and tapping an entry copies it into the field. btnDone checks
 * the inputs in a fixed order, and only a well-formed email saves and closes the screen.
 */
package com.welreria.imagevideosafelocker.gallerylock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welreria.imagevideosafelocker.R;
import com.welreria.imagevideosafelocker.commonutils.Common;
import com.welreria.imagevideosafelocker.commonutils.Utility;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;

public class PasswordRecoveryActivity extends TopParentActivity implements
		View.OnClickListener {

	EditText email_edittext;
	private ListView email_listview;
	private ArrayList<String> configuredAccounts;
	private SharedPreferences prefs;
	private boolean isRestoreClick = false;
	private Typeface tf;
	private Spinner spSecurityQuestion;
	private EditText etAnswer;
	/**
	 * Replaced by R.array.security_question when the spinner loads. onClick() indexes it by the
	 * spinner position, so it must hold the same items as the spinner adapter.
	 */
	private String[] qustions = new String[9];
	/**
	 * True only with the coming_from extra; it controls prefilling and whether Back works.
	 */
	private boolean isFromSettings;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recovery_email_activity);
		// isLock is inherited; it is set here and again after a successful save.
		isLock = true;
		bindView();
		init();
		addListener();
		loadSpinnerData();
	}

	private void bindView() {
		email_edittext = (EditText) findViewById(R.id.email_edittext);
		email_listview = (ListView) findViewById(R.id.mailids_listview);
		etAnswer = (EditText) findViewById(R.id.etAnswer);
		spSecurityQuestion = (Spinner) findViewById(R.id.spSecurityQuestion);

	}

	private void init() {
		prefs = getSharedPreferences("kk", Activity.MODE_PRIVATE);
		setTitle(getString(R.string.recovery_email));
		if (getIntent().hasExtra("coming_from")) {
			isFromSettings = true;
			email_edittext
					.setText(prefs.getString("recovery_mail", ""));
			etAnswer.setText(prefs.getString("recovery_ans", ""));
			secondloadSpinnerData();
		} else {
			isFromSettings = false;
		}
		// Asset typeface applied to each account row by the list adapter's getView().
		tf = Typeface.createFromAsset(getAssets(), "MUSEOSANSCYRL.OTF");

		configuredAccounts = Common.getConfiguredAccounts(PasswordRecoveryActivity.this);

		email_listview.setAdapter(new ArrayAdapter<String>(PasswordRecoveryActivity.this,
				android.R.layout.simple_list_item_1, configuredAccounts) {
			@Override
			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((TextView) v.findViewById(android.R.id.text1)).setTypeface(tf,
						Typeface.NORMAL);
				((TextView) v.findViewById(android.R.id.text1))
						.setTextColor(Color.BLACK);

				return v;
			}
		});
	}

	private void addListener() {
		email_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tapped account replaces whatever was typed, and the user can still edit it.
				email_edittext.setText(configuredAccounts.get(position));
			}
		});
		findViewById(R.id.btnDone).setOnClickListener(this);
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
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Leaving through Home or another app sets the inherited isResume flag.
		isResume = true;
	}

	@Override
	public void onBackPressed() {
		// When not opened from settings, the Back press is swallowed and the screen stays.
		if (isFromSettings) {
			super.onBackPressed();
		}
	}

	/**
	 * Fills the question spinner from R.array.security_question with the row_spn layouts. The same
	 * array is stored in qustions so the spinner positions line up in onClick().
	 */
	public void loadSpinnerData() {
		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, Arrays.asList(getResources()
						.getStringArray(R.array.security_question))) {

			@Override
			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView,
						parent);
				v.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						getResources().getDrawable(
								R.drawable.down_arrow),
						null);
				v.setTypeface(tf);
				v.setTextColor(Color.BLACK);
				v.setTextSize(18);

				v.setGravity(Gravity.CENTER_VERTICAL);
				v.setPadding(5, 5, 5, 5);

				return v;
			}

			public View getDropDownView(int position, View convertView,
										android.view.ViewGroup parent) {

				TextView v = (TextView) super.getView(position, convertView,
						parent);

				v.setTypeface(tf);
				v.setBackgroundColor(getResources().getColor(
						R.color.white));
				v.setTextSize(16);
				v.setGravity(Gravity.CENTER_VERTICAL);
				v.setPadding(5, 5, 5, 5);

				return v;

			}

		};
		qustions = getResources().getStringArray(R.array.security_question);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(
				PasswordRecoveryActivity.this,
				R.layout.row_spn,
				qustions);
		spAdapter
				.setDropDownViewResource(R.layout.row_spn_dropdown);
		spSecurityQuestion.setAdapter(spAdapter);

	}

	/**
	 * Same spinner setup as loadSpinnerData(), then selects the question saved under recovery_que.
	 * If no question matches, the default selection stays.
	 */
	public void secondloadSpinnerData() {
		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, Arrays.asList(getResources()
						.getStringArray(R.array.security_question))) {

			@Override
			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView,
						parent);
				v.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						getResources().getDrawable(
								R.drawable.down_arrow),
						null);
				v.setTypeface(tf);
				v.setTextColor(Color.BLACK);
				v.setTextSize(18);

				v.setGravity(Gravity.CENTER_VERTICAL);
				v.setPadding(5, 5, 5, 5);

				return v;
			}

			public View getDropDownView(int position, View convertView,
										android.view.ViewGroup parent) {

				TextView v = (TextView) super.getView(position, convertView,
						parent);

				v.setTypeface(tf);
				v.setBackgroundColor(getResources().getColor(
						R.color.white));
				v.setTextSize(16);
				v.setGravity(Gravity.CENTER_VERTICAL);
				v.setPadding(5, 5, 5, 5);

				return v;

			}

		};
		qustions = getResources().getStringArray(R.array.security_question);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(
				PasswordRecoveryActivity.this,
				R.layout.row_spn,
				qustions);
		spAdapter
				.setDropDownViewResource(R.layout.row_spn_dropdown);
		spSecurityQuestion.setAdapter(spAdapter);
		// preselect the previously saved question
		for (int k = 0; k < qustions.length; k++) {
			if (qustions[k].equals(prefs
					.getString("recovery_que", ""))) {
				// getPosition() finds the saved text in spAdapter, which holds the same strings as
				// qustions.
				int spinnerPosition = spAdapter.getPosition(prefs.getString(
						"recovery_que", ""));
				spSecurityQuestion.setSelection(spinnerPosition);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDone:
			String strQuestionAns = etAnswer.getText() + "";
			String strQus = qustions[spSecurityQuestion
					.getSelectedItemPosition()];
			if (TextUtils.isEmpty(email_edittext.getText())) {
				Toast.makeText(PasswordRecoveryActivity.this, getString(R.string.email_is_empty),
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (etAnswer.getText().toString().trim().length() <= 0) {
				Toast.makeText(PasswordRecoveryActivity.this, getString(R.string.sequrity_ans_is_empty),
						Toast.LENGTH_SHORT).show();
				return;

			}

			if (Patterns.EMAIL_ADDRESS.matcher(email_edittext.getText())
					.matches()) {
				// Each of the three commit() calls writes synchronously. The stored question is
				// the spinner's selected text, the same string as strQus.
				prefs.edit()
						.putString("recovery_mail",
								email_edittext.getText().toString()).commit();
				prefs.edit()
						.putString("recovery_ans",
								etAnswer.getText().toString()).commit();
				prefs.edit()
						.putString("recovery_que",
								spSecurityQuestion.getSelectedItem().toString())
						.commit();
				// The answer is stored as typed, without trimming.
				Utility.setStringPreference(getApplicationContext(),
						strQuestionAns, "sec_answer");
				Utility.setStringPreference(PasswordRecoveryActivity.this,
						strQus, "sec_question");
				finish();
				isLock = true;
				break;
			} else if (strQuestionAns == null
					|| strQuestionAns.trim().length() == 0) {
				Toast.makeText(PasswordRecoveryActivity.this,
						getString(R.string.toastPleaseEnterSecurityQuestionAnswer),
						Toast.LENGTH_LONG).show();
				break;
			}

			else {
				Toast.makeText(PasswordRecoveryActivity.this, getString(R.string.invalid_email),
						Toast.LENGTH_SHORT).show();
				break;
			}

		}
	}
}
