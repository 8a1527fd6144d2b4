/*
 * Lets the user pick the app language from a single-select list built from DefCleanUs.LANGS. The
 * list preselects the stored language key. Done opens a confirmation dialog. On OK, the chosen key
 * is written to the "clean_us" EPreferences and to the "MyPrefs" SharedPreferences, and the
 * default Locale and resource configuration are switched. The activity then finishes and starts
 * MainActivity_dialog with CLEAR_TOP so the screens reload in the new language. Leaving the app
 * through home finishes this screen.
 */
package com.welreria.imagevideosafelocker.language;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welreria.imagevideosafelocker.R;
import com.welreria.imagevideosafelocker.commonutils.Constant;
import com.welreria.imagevideosafelocker.commonutils.EPreferences;
import com.welreria.imagevideosafelocker.commonutils.Utility;
import com.welreria.imagevideosafelocker.gallerylock.DefCleanUs;
import com.welreria.imagevideosafelocker.gallerylock.MainActivity_dialog;
import com.welreria.imagevideosafelocker.gallerylock.TopParentActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.rey.material.widget.Button;
import com.rey.material.widget.ListView;

import java.util.Locale;

public class LanguageActivity extends TopParentActivity {

	private Toolbar toolbar;
	private Button btnDone;
	private boolean isRestoreClick = false;
	private ListView listView = null;
	private LanguageAdapter adapter = null;
	private EPreferences pref = null;
	private TextView statusBarView;

	/**
	 * Fires when the user leaves with home or recents, so the picker is not left on the back
	 * stack.
	 */
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		finish();
	}

	/**
	 * Maps the codes 0 to 6 used in DefCleanUs.LANGS to localized display names; any other code
	 * yields "", which shows as an empty row label.
	 */
	private String getLanguage(int value) {
		String lang = "";
		switch (value) {
		case 0:
			lang = getString(R.string.lang_english);
			break;
		case 1:
			lang = getString(R.string.lang_catalan);
			break;
		case 2:
			lang = getString(R.string.lang_danish);
			break;
		case 3:
			lang = getString(R.string.lang_french);
			break;
		case 4:
			lang = getString(R.string.lang_hindi);
			break;
		case 5:
			lang = getString(R.string.lang_indonesia);
			break;
		case 6:
			lang = getString(R.string.lang_japanese);
			break;
		default:
			break;
		}
		return lang;
	}

	/**
	 * Reuses the exit-dialog layout, replacing its file-name line with the language prompt and its
	 * message with the language notice.
	 */
	private void alertdialog() {
		final Dialog exitDialog = new Dialog(this);

		exitDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		exitDialog.setContentView(R.layout.custom_exit_dialogue);

		TextView tvMsg = (TextView) exitDialog.findViewById(R.id.tvMsg);
		TextView t_name_of_file_detele = (TextView) exitDialog
				.findViewById(R.id.tvFileNameForDeteleConfirmDialog);
		t_name_of_file_detele
				.setText(getResources().getString(R.string.hint_select_language));
		tvMsg.setText(getResources().getString(R.string.lan_msg));
		View btnCancle = exitDialog.findViewById(R.id.btnCancle);
		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				exitDialog.dismiss();
			}
		});

		View btnOk = exitDialog.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Writes whichever item is flagged selected; itemClickListener keeps at most one
				// item selected, so this normally applies one language.
				for (int i = 0; i < adapter.getCount(); i++) {
					if (adapter.getItem(i).selected) {
						pref.setPreferencesStr("pref_key_language", adapter
								.getItem(i).keyLang);
						// Reads back the key just stored, so the Locale is built from that item's
						// keyLang, e.g. new Locale("fr").
						Locale locale = new Locale(pref.getPreferencesStr(
								"pref_key_language", ""));
						Locale.setDefault(locale);
						SharedPreferences sharedpreferences = getSharedPreferences(
								"MyPrefs", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedpreferences.edit();
		                // Stores Locale.toString(), which for a language-only locale such as new
		                // Locale("fr") is just "fr".
		                editor.putString("pref_key_language",locale+"");
		                editor.commit();
						Configuration config = new Configuration();
						config.locale = locale;
						// Changes the resources of this process right away, so
						// MainActivity_dialog, started next, inflates its strings in the new
						// language.
						getResources().updateConfiguration(config, null);

						finish();
						Intent finishHoleIntent= new Intent(LanguageActivity.this,
								MainActivity_dialog.class);
						// CLEAR_TOP removes activities above an existing MainActivity_dialog, so
						// the relaunched screen replaces the older-language stack.
						finishHoleIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(finishHoleIntent);

						exitDialog.dismiss();
					}
				}
			}
		});

		exitDialog.show();
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On KitKat and later the status and navigation bars become translucent. A view in
		// orange_500 with the status bar's height is added to the decor view to paint the area
		// behind the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			statusBarView = new TextView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, Constant.getStatusBarHeight());
			statusBarView.setBackgroundColor(getResources().getColor(R.color.orange_500));
			statusBarView.setLayoutParams(params);
			((ViewGroup)getWindow().getDecorView()).addView(statusBarView);
		}
		setContentView(R.layout.activity_language);
      
		// Must run after setContentView, because loadAd looks up the adViewN view in this layout.
		loadAd();

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_back);
		getSupportActionBar().setTitle(R.string.choose_language);
        
		pref = new EPreferences(this, "clean_us",
				Context.MODE_PRIVATE);
		
		
		btnDone = (Button) findViewById(R.id.btn_done);
		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				alertdialog();

			}
		});

		// An empty stored language is first set to "en", so lng below is the stored key rather
		// than the device language whenever a value exists.
		if (pref.getPreferencesStr("pref_key_language", "").equals(
				""))
			pref.setPreferencesStr("pref_key_language",
					"en");

		adapter = new LanguageAdapter(this, R.layout.row_language_list);

		Locale mloclae = Locale.getDefault();
		Configuration conf = new Configuration();
		conf.locale = mloclae;
		String CurrentLangKE = conf.locale.getLanguage();
		String lng = pref.getPreferencesStr("pref_key_language",
				CurrentLangKE);

		for (int i = 0; i < DefCleanUs.LANGS.length; i++) {
			LanguageItem item = new LanguageItem();
			item.language = getLanguage(DefCleanUs.LANGS[i]);
			item.keyLang = DefCleanUs.getLanguageString(DefCleanUs.LANGS[i]);

			// Exact string comparison; if no item's keyLang equals lng, no row starts selected.
			if (item.keyLang.equals(lng))
				item.selected = true;
			else
				item.selected = false;

			adapter.add(item);
		}

		listView = (ListView) findViewById(R.id.language_list);
		listView.setAdapter(adapter);
		listView.setScrollingCacheEnabled(false);
		listView.setItemsCanFocus(false);
		// The list itself allows multiple checks; single selection is enforced by
		// itemClickListener.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(itemClickListener);

		// Mirrors each item's selected flag into the ListView's checked state so the initial
		// choice is shown.
		for (int i = 0; i < listView.getCount(); i++) {
			if (adapter.getItem(i).selected) {
				listView.setItemChecked(i, true);
			} else {
				listView.setItemChecked(i, false);
			}
		}
	}

	/**
	 * In multiple-choice mode, a click toggles the row's check. Clicking an unselected row clears
	 * every item and checks only that one. Clicking the selected row re-checks it, undoing the
	 * toggle so one language always stays chosen.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> av, View view, int position,
				long id) {

			if (!adapter.getItem(position).selected) {
				for (int i = 0; i < adapter.getCount(); i++) {
					adapter.getItem(i).selected = false;
					listView.setItemChecked(i, adapter.getItem(i).selected);
				}

				adapter.getItem(position).selected = true;
				listView.setItemChecked(position,
						adapter.getItem(position).selected);
			} else {
				listView.setItemChecked(position,
						adapter.getItem(position).selected);
			}
		}
	};

	
	private void loadAd() {
		NativeExpressAdView nAd = (NativeExpressAdView) findViewById(R.id.adViewN);
		AdRequest adB = new AdRequest.Builder().build();
		nAd.loadAd(adB);

	}

	@Override
	public void onResume() {
		if (isRestoreClick) {
			isRestoreClick = false;
			isResume = false;
		}
		super.onResume();
	}

	/**
	 * Sets the shared Utility flags that other screens read, then finishes without the default
	 * back handling.
	 */
	@Override
	public void onBackPressed() {
		Utility.isBackPress = true;
		Utility.isLoadLang = false;
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The toolbar's back arrow takes the same path as the hardware back key.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
