/*
 * Drives the settings screen and the screens it leads to under Robolectric: its rows, the drawer's
 * settings and help entries, changing the PIN, choosing a theme colour, the help text's store link
 * and ChangeForgetPassActivity. fromDrawer() reaches a screen as a user would, through
 * openMainScreen and a drawer tap, and returns the activity that tap started. tapRow() clicks a
 * row and idles a second so the row acts after its ripple. PIN changes are checked both on screen
 * and in the stored rows, read by savedPins(), which shows how many passwords are stored as well
 * as their values.
 */
package com.welreria.imagevideosafelocker.gallerylock;

import static com.welreria.imagevideosafelocker.AppTestSupport.next;
import static com.welreria.imagevideosafelocker.AppTestSupport.openMainScreen;
import static com.welreria.imagevideosafelocker.AppTestSupport.press;
import static com.welreria.imagevideosafelocker.AppTestSupport.savePin;
import static com.welreria.imagevideosafelocker.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Vibrator;
import android.support.design.widget.NavigationView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welreria.imagevideosafelocker.AppTestSupport;
import com.welreria.imagevideosafelocker.R;
import com.welreria.imagevideosafelocker.commonutils.ConfigurationManager;
import com.welreria.imagevideosafelocker.commonutils.DBLoginCommunicator;
import com.welreria.imagevideosafelocker.commonutils.ThemeColorUtils;
import com.welreria.imagevideosafelocker.commonutils.Utils;
import com.welreria.imagevideosafelocker.language.LanguageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** Settings and its rows, change PIN, theme colour, help, and ChangeForgetPassActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Runs before every test so that static state from an earlier test, such as the chosen theme
	 * colour, does not carry over.
	 */
	@Before
	public void resetStatics() {
		AppTestSupport.resetStatics();
	}

	/** Opens a drawer item of the main screen as a tap does and returns the screen it started. */
	private static <T extends Activity> T fromDrawer(int itemId) {
		MainActivity_dialog main = openMainScreen();
		((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(itemId, 0);
		// Idling a second lets the drawer's delayed item action start the screen before next()
		// reads it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return next(main);
	}

	/** Taps a settings row and waits for its ripple, after which the row acts. */
	private static Intent tapRow(SettingActivity settings, int rowId) {
		// Earlier starts are cleared and the new one is only peeked, so each tap returns its own
		// intent without consuming it for later calls.
		shadowOf(settings).clearNextStartedActivities();
		settings.findViewById(rowId).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return shadowOf(settings).peekNextStartedActivity();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String savedPins() {
		// Opens a separate helper on the same database so that the rows can be read directly.
		SQLiteDatabase db = new DBLoginCommunicator(RuntimeEnvironment.getApplication()).dbhelper.getReadableDatabase();
		Cursor c = db.rawQuery("select password from logininfo", null);
		StringBuilder pins = new StringBuilder();
		while (c.moveToNext()) {
			// Every row is joined with ";", so "1234;" means exactly one stored PIN and a second
			// row would show up as extra text.
			pins.append(c.getString(0)).append(';');
		}
		c.close();
		db.close();
		return pins.toString();
	}

	@Test
	public void settingsRowsOpenTheirScreensAndBackClosesIt() {
		SettingActivity settings = fromDrawer(R.id.drawer_setting);

		assertEquals(PasswordChangeActivity.class.getName(),
				tapRow(settings, R.id.rlChangePassword).getComponent().getClassName());
		Intent recovery = tapRow(settings, R.id.rlRecoveryMail);
		assertEquals(PasswordRecoveryActivity.class.getName(), recovery.getComponent().getClassName());
		// The recovery row marks its intent as coming from settings.
		assertEquals("settings", recovery.getStringExtra("coming_from"));
		assertEquals(LanguageActivity.class.getName(),
				tapRow(settings, R.id.rlChooseLanguage).getComponent().getClassName());

		// The on-screen back button finishes the settings screen.
		settings.findViewById(R.id.btnBack).performClick();
		assertTrue(settings.isFinishing());
	}

	/** The on-screen back button is in-app navigation: the pause after it is not leaving the app (result 1234). */
	@Test
	public void onScreenBackIsNotTakenForLeavingTheApp() {
		// Both screens are built directly, and after the back button and the pause the result code
		// must still be RESULT_CANCELED.
		for (Class<? extends Activity> screen : Arrays.asList(SettingActivity.class, HelpActivity.class)) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
			controller.get().findViewById(R.id.btnBack).performClick();
			controller.pause();
			assertEquals(screen.getName(), Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
		}
	}

	@Test
	public void changePinAsksOldPinThenNewPinTwice() {
		SettingActivity settings = fromDrawer(R.id.drawer_setting);
		tapRow(settings, R.id.rlChangePassword);
		PasswordChangeActivity change = next(settings);
		View keys = change.findViewById(R.id.keyContainer);
		// Changing the PIN starts by asking for the current one.
		assertEquals(change.getString(R.string.enter_old_password), text(change, R.id.txtDisplay));

		// A wrong old PIN adds a "Wrong PIN! " prefix to the prompt and vibrates for 400 ms.
		type(keys, "1111");
		press(keys, 12);
		assertEquals("Wrong PIN! " + change.getString(R.string.enter_old_password), text(change, R.id.txtDisplay));
		assertEquals(400, shadowOf((Vibrator) change.getSystemService(Activity.VIBRATOR_SERVICE)).getMilliseconds());

		// The right old PIN moves to the same create and confirm stages as first start.
		type(keys, "1234");
		press(keys, 12);
		assertEquals(change.getString(R.string.create_password_4_8), text(change, R.id.txtDisplay));
		type(keys, "5678");
		press(keys, 12);
		assertEquals(change.getString(R.string.re_enter_password), text(change, R.id.txtDisplay));
		// A confirmation that does not match shows the incorrect toast, goes back to the create
		// stage and leaves the stored PIN unchanged.
		type(keys, "5670");
		press(keys, 12);
		assertEquals(change.getString(R.string.incorrect), ShadowToast.getTextOfLatestToast());
		assertEquals(change.getString(R.string.create_password_4_8), text(change, R.id.txtDisplay));
		assertEquals("1234;", savedPins());

		// Create and confirm with the same digits, pressing key 12 after each.
		for (int i = 0; i < 2; i++) {
			type(keys, "5678");
			press(keys, 12);
		}
		// The old row is replaced, not joined by a second one.
		assertEquals("5678;", savedPins());
		assertEquals(change.getString(R.string.change_password_saved), ShadowToast.getTextOfLatestToast());
		// After saving, the screen opens the login screen, where only the new PIN works.
		LoginActivity login = next(change);
		View loginKeys = login.findViewById(R.id.keyContainer);
		type(loginKeys, "1234");
		assertNull(shadowOf(login).getNextStartedActivity());
		type(loginKeys, "5678");
		assertEquals(MainActivity_dialog.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void themeSwatchAsksThenAppliesItsColour() {
		SettingActivity settings = fromDrawer(R.id.drawer_setting);
		// The current colour is kept to prove that cancelling changes nothing.
		int firstColour = ConfigurationManager.getInstance().getStyleColor();

		// Colour swatches are found by their hex string tags on the window's decor view, and a tap
		// asks for confirmation in a dialog.
		settings.getWindow().getDecorView().findViewWithTag("#4CAF50").performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(settings.getString(R.string.apply_theme), ((TextView) ask.findViewById(R.id.tvFileNameForDeteleConfirmDialog)).getText().toString());
		ask.findViewById(R.id.btnCancle).performClick();
		assertEquals(firstColour, ConfigurationManager.getInstance().getStyleColor());

		// Confirming a swatch stores its colour, finishes settings and restarts the main screen.
		settings.getWindow().getDecorView().findViewWithTag("#F44336").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		assertEquals(settings.getResources().getColor(R.color.red_500), ConfigurationManager.getInstance().getStyleColor());
		assertTrue(settings.isFinishing());
		MainActivity_dialog main = next(settings);
		// The restarted screen uses the darker shade of the same colour and the matching dialog
		// theme.
		assertEquals(main.getResources().getColor(R.color.red_700), ThemeColorUtils.getColorPrimaryDark(main));
		assertEquals(R.style.AppDialog_RED, Utils.getDailogTheme(main));
	}

	@Test
	public void helpShowsItsMessageWithTheStoreLinkAndBackClosesIt() {
		HelpActivity help = fromDrawer(R.id.drawer_help);
		TextView msg = help.findViewById(R.id.tvMsg);
		assertTrue(msg.getText().toString().startsWith("How to use"));
		// The help text holds a link span whose URL ends with the app's package id.
		Spanned text = (Spanned) msg.getText();
		URLSpan link = text.getSpans(0, msg.length(), URLSpan.class)[0];
		assertTrue(link.getURL().endsWith("id=" + help.getPackageName()));
		// The touch lands in the middle of the link: the x position is taken from the layout at
		// the middle offset, and y is one pixel above that line's baseline so it falls inside the
		// line.
		int at = (text.getSpanStart(link) + text.getSpanEnd(link)) / 2;
		float x = msg.getTotalPaddingLeft() + msg.getLayout().getPrimaryHorizontal(at);
		float y = msg.getTotalPaddingTop() + msg.getLayout().getLineBaseline(msg.getLayout().getLineForOffset(at)) - 1;
		// A down and an up event make the text view act on the link, starting a view intent for
		// its URL.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			msg.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		}
		Intent store = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(link.getURL(), store.getDataString());
		help.findViewById(R.id.btnBack).performClick();
		assertTrue(help.isFinishing());

		// A fresh help screen checks that the system back key also finishes it.
		HelpActivity again = Robolectric.buildActivity(HelpActivity.class).setup().get();
		again.onBackPressed();
		assertTrue(again.isFinishing());
	}

	@Test
	public void changeForgetPassSavesTheNewPin() {
		savePin("1234");
		ChangeForgetPassActivity change = Robolectric.buildActivity(ChangeForgetPassActivity.class).setup().get();
		View keys = change.findViewById(R.id.keyContainer);
		// Here key 10 is labelled as the delete key.
		assertEquals(change.getString(R.string.key_delete), ((Button) keys.findViewWithTag(10)).getText().toString());
		// Without an extra this screen asks for the stored PIN first and then for the new one
		// twice.
		type(keys, "1234");
		press(keys, 12);
		assertEquals(change.getString(R.string.create_password_4_8), text(change, R.id.txtDisplay));
		for (int i = 0; i < 2; i++) {
			type(keys, "5678");
			press(keys, 12);
		}
		// The stored PIN is replaced by the new one, and the saved toast is shown.
		assertEquals("5678;", savedPins());
		assertEquals(change.getString(R.string.password_saved), ShadowToast.getTextOfLatestToast());

		// With the forgot_activity extra the screen skips the old PIN and starts at the create
		// prompt.
		ChangeForgetPassActivity forgot = Robolectric.buildActivity(ChangeForgetPassActivity.class,
				new Intent().putExtra("forgot_activity", true)).setup().get();
		assertEquals(forgot.getString(R.string.create_password_4_8), text(forgot, R.id.txtDisplay));
	}
}
