/*
 * Drives the language screen from Settings and checks three things: its list of seven languages
 * keeps a single checked entry, confirming a choice finishes it and brings up the main screen in
 * that language, and every offered language code gives its own translation of the settings string.
 * openLanguage builds a fresh SettingActivity each time. Within a test, the saved language choice
 * is the only thing carried from one screen to the next.
 */
package com.welreria.imagevideosafelocker.language;

import static com.welreria.imagevideosafelocker.AppTestSupport.idle;
import static com.welreria.imagevideosafelocker.AppTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.welreria.imagevideosafelocker.AppTestSupport;
import com.welreria.imagevideosafelocker.R;
import com.welreria.imagevideosafelocker.gallerylock.DefCleanUs;
import com.welreria.imagevideosafelocker.gallerylock.MainActivity_dialog;
import com.welreria.imagevideosafelocker.gallerylock.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Locale;

/** Choose language: the seven languages, single choice, and the chosen one's strings on every screen. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

	@Before
	public void resetStatics() {
		// Each test starts from the statics AppTestSupport resets, so a language or cached value
		// left by an earlier test cannot carry over.
		AppTestSupport.resetStatics();
	}

	/**
	 * Opens the language screen the way a user would. It clicks the choose-language row, then
	 * advances the main looper by one second so work posted by the click, even with a delay, runs
	 * before next(settings) takes the started activity.
	 */
	private static LanguageActivity openLanguage() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.rlChooseLanguage).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return next(settings);
	}

	/**
	 * Joins the language field of every checked row, each followed by ';'. One English choice
	 * reads "English;", no choice reads an empty string, and two checked rows would show as two
	 * names.
	 */
	private static String checked(LanguageActivity activity) {
		ListView list = activity.findViewById(R.id.language_list);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.isItemChecked(i)) {
				names.append(((LanguageItem) list.getItemAtPosition(i)).language).append(';');
			}
		}
		return names.toString();
	}

	private static void tap(ListView list, int position) {
		// getChildAt(position) gives the matching row only while the first visible row is position
		// 0. idle() then runs whatever the click posted.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		idle();
	}

	@Test
	public void chosenLanguageIsCheckedAndShownOnEveryScreen() {
		LanguageActivity language = openLanguage();
		ListView list = language.findViewById(R.id.language_list);
		assertEquals(7, list.getCount());
		assertEquals("English;", checked(language));

		// Taps 2, then 3 twice. The repeated tap must leave 3 checked rather than toggle it off,
		// and the single-choice mode must clear 2, so only French remains.
		tap(list, 2);
		tap(list, 3);
		tap(list, 3);
		assertEquals("French;", checked(language));
		language.findViewById(R.id.btn_done).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(language.getString(R.string.lan_msg), ((TextView) confirm.findViewById(R.id.tvMsg)).getText().toString());
		confirm.findViewById(R.id.btnOk).performClick();
		assertTrue(language.isFinishing());

		// The activity started after confirming resolves resources in French, so "settings" now
		// reads "Paramètres".
		MainActivity_dialog main = next(language);
		assertEquals("Paramètres", main.getString(R.string.settings));
		LanguageActivity again = openLanguage();
		// The reopened list checks the same row, and its name is now shown in French.
		assertEquals("Français;", checked(again));
	}

	@Test
	public void everyOfferedLanguageHasItsOwnStrings() {
		// The English baseline is read before any language has been saved.
		String english = Robolectric.buildActivity(SettingActivity.class).setup().get().getString(R.string.settings);
		for (int lang : DefCleanUs.LANGS) {
			String code = DefCleanUs.getLanguageString(lang);
			// Saved as LanguageActivity saves a choice; every screen then reads it.
			RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
					.putString("pref_key_language", new Locale(code).toString()).commit();
			String shown = Robolectric.buildActivity(SettingActivity.class).setup().get().getString(R.string.settings);
			// The code is the failure message, so a failing assert names the language. The string
			// must equal English exactly when the code is "en" and differ for every other code.
			// For example, "fr" gives "Paramètres", which is not the English string, so false
			// equals false and the check passes. A language without its own translation would fail
			// here.
			assertEquals(code, code.equals("en"), shown.equals(english));
		}
	}
}
