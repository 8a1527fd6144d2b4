/*
 * Helpers shared by the Robolectric tests. resetStatics clears process-wide state, and savePin
 * writes the login row. type and press drive a keypad and run the main looper after each key.
 * waitUntil polls for work done on real threads, and next builds the activity a screen started.
 * openMainScreen chains these to log in with PIN 1234 and return the screen that opens.
 */
package com.welreria.imagevideosafelocker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.welreria.imagevideosafelocker.commonutils.DBLoginCommunicator;
import com.welreria.imagevideosafelocker.commonutils.EPreferences;
import com.welreria.imagevideosafelocker.commonutils.Utility;
import com.welreria.imagevideosafelocker.gallerylock.LoginActivity;
import com.welreria.imagevideosafelocker.gallerylock.MainActivity_dialog;
import com.welreria.imagevideosafelocker.gallerylock.TopParentActivity;
import com.welreria.imagevideosafelocker.image.utils.GetImageFiles;
import com.welreria.imagevideosafelocker.video.utils.GetVideoFiles;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** What the tests share: a saved PIN, the keypad as a user presses it, and waiting for background work. */
public final class AppTestSupport {
	/**
	 * No instances; every helper is static.
	 */
	private AppTestSupport() {
	}

	/**
	 * Resets what the app keeps in static fields, which Robolectric does not reset between tests,
	 * and points the cached storage roots at this test's external storage.
	 */
	public static void resetStatics() {
		TopParentActivity.isResume = false;
		TopParentActivity.isLock = false;
		MainActivity_dialog.isHomePress = false;
		// A chained assignment: all four flags become false.
		Utility.isLoadSetting = Utility.isLoadHelp = Utility.isLoadLang = Utility.isBackPress = false;
		// Clears the private static pref of EPreferences, so no value held from an earlier test's
		// application stays.
		ReflectionHelpers.setStaticField(EPreferences.class, "pref", null);
		for (Class<?> files : new Class<?>[] { GetImageFiles.class, GetVideoFiles.class }) {
			// The private statics are set by reflection to the storage this test sees, so files a
			// test writes are where the app looks for them.
			ReflectionHelpers.setStaticField(files, "mSdCard", Environment.getExternalStorageDirectory());
			ReflectionHelpers.setStaticField(files, "sdcards", null);
		}
	}

	/** Saves a PIN in logininfo as LoginActivity does on first start. */
	public static void savePin(String pin) {
		ContentValues values = new ContentValues();
		values.put("password", pin);
		values.put("datetxt", "now");
		new DBLoginCommunicator(RuntimeEnvironment.getApplication()).insertvalues(values, "logininfo");
	}

	/** Presses the keys of a keypad (a view holding keys tagged 1..12) for the digits given; '0' is key 11. */
	public static void type(View keyContainer, String digits) {
		for (char c : digits.toCharArray()) {
			// c - '0' is the digit's value, and 0 maps to tag 11. For "1204", keys tagged 1, 2, 11
			// and 4 are pressed in that order.
			press(keyContainer, c == '0' ? 11 : c - '0');
		}
	}

	public static void press(View keyContainer, int keyTag) {
		keyContainer.findViewWithTag(keyTag).performClick();
		// Runs the main-thread work each key posted, so its effect is seen before the next key is
		// pressed.
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (AsyncTasks work on real threads). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Gives up after 20 seconds of wall-clock time.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			// Checked only after the condition fails, so a condition met at the deadline still
			// passes.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The short sleep gives the background threads time to post their results.
			Thread.sleep(20);
		}
	}

	/** The activity that the given one started last, created and resumed; fails when none was started. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			// setup() creates, starts, resumes and shows the activity with the captured intent, so
			// it sees the same extras the screen sent.
			return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The main screen, reached as a user reaches it: PIN 1234 saved, typed on the launcher's keypad. */
	public static MainActivity_dialog openMainScreen() {
		savePin("1234");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The children of keyContainer carry the tags that type presses.
		type(login.findViewById(R.id.keyContainer), "1234");
		return next(login);
	}
}
