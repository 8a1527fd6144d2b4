/*
 * Recovers access through a security question. The user picks a question from a spinner and types
 * an answer, and both are checked against the recovery_que and recovery_ans values in the kk
 * shared preferences file. On a match this screen finishes and LoginActivity opens with the
 * From_Forget_activity extra, with activities above it cleared; otherwise a toast says whether the
 * question or the answer was wrong. The screen also loads a native ad and a font from the assets.
 */
package com.welreria.imagevideosafelocker.gallerylock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welreria.imagevideosafelocker.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Spinner;

import java.util.Arrays;

public class ForgetPasswordActivity extends TopParentActivity implements View.OnClickListener {
	private Spinner spSecurityQuestion;
	private Typeface tf;
	private EditText etAnswer;
	/**
	 * Overwritten in loadSpinnerData with the security_question resource array, so its initial
	 * size of 9 has no effect.
	 */
	private String[] qustions = new String[9];
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password_activity);
		// isLock and isResume are fields inherited from TopParentActivity; this screen sets isLock
		// true on create and false on back, and sets isResume true on every pause.
		isLock = true;
		bindView();
		init();
		addListener();
		loadSpinnerData();
		loadAd();
	}

	private void loadAd() {
		NativeExpressAdView nAd = (NativeExpressAdView) findViewById(R.id.adViewN);
		nAd.loadAd(new AdRequest.Builder().build());
	}

	private void bindView() {
		etAnswer = (EditText) findViewById(R.id.etAnswer);
		spSecurityQuestion = (Spinner) findViewById(R.id.spSecurityQuestion);
	}

	private void init() {
		prefs = getSharedPreferences("kk", Context.MODE_PRIVATE);
		setTitle(getString(R.string.recovery_email));
		// The font must be loaded before loadSpinnerData, whose views apply tf.
		tf = Typeface.createFromAsset(ForgetPasswordActivity.this.getAssets(), "MUSEOSANSCYRL.OTF");
	}

	private boolean isRestoreClick = false;

	private void addListener() {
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
	public void onPause() {
		super.onPause();
		isResume = true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		isLock = false;

	}

	public void loadSpinnerData() {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, Arrays.asList(getResources().getStringArray(R.array.security_question))) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Cast the list view, and inflated view to a text view
				TextView v = (TextView) super.getView(position, convertView, parent);
				v.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.down_arrow), null);
				v.setTypeface(tf);
				v.setTextColor(Color.BLACK);
				v.setTextSize(18);
				v.setGravity(Gravity.CENTER_VERTICAL);
				v.setPadding(5, 5, 5, 5);
				return v;
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, parent);
				v.setTypeface(tf);
				v.setBackgroundColor(getResources().getColor(R.color.white));
				v.setTextSize(16);
				v.setGravity(Gravity.CENTER_VERTICAL);
				v.setPadding(5, 5, 5, 5);
				return v;
			}

		};
		// The spinner shows the security_question array through the row_spn layouts, and the
		// selected item's text is what onClick compares with the stored question.
		qustions = getResources().getStringArray(R.array.security_question);
		int layout = android.R.layout.simple_spinner_dropdown_item;
		dataAdapter.setDropDownViewResource(layout);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.row_spn, qustions);
		adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
		spSecurityQuestion.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnDone:
			String strQuestionAns = prefs.getString("recovery_ans", "");
			
			String strQus = prefs.getString("recovery_que", "");
			// The question is matched ignoring case, but the answer must match exactly, including
			// case.
			if (spSecurityQuestion.getSelectedItem().toString().equalsIgnoreCase(strQus)) {

				if (etAnswer.getText().toString().equals(strQuestionAns)) {
					// Finishing first removes this screen, and FLAG_ACTIVITY_CLEAR_TOP drops any
					// activities above an existing LoginActivity in the task.
					finish();
					Intent in = new Intent(ForgetPasswordActivity.this,LoginActivity.class);
					in.putExtra("From_Forget_activity", true);
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(in);
				} else {
					Toast.makeText(getApplicationContext(), "Answer is not Correct", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "Question is not Correct", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
}
