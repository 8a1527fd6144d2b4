/*
 * Drives the PIN flow through the real screens under Robolectric and checks what the user would
 * see: prompts in txtDisplay, the typed digits in editPwd, toasts, the shake and vibration,
 * started activities and the password row stored by DBLoginCommunicator. Each test starts the app
 * from its launcher intent with launch(), or reaches the main screen with mainScreen() after
 * saving a PIN, then types digits with AppTestSupport.type and presses tagged keys.
 * leaveAndComeBack() pauses, stops and resumes the main screen so that its lock dialog shows.
 * clickShakes() must run straight after a click, before the looper idles, because the shake
 * animation ends on the next idle.
 */
package com.welreria.imagevideosafelocker.gallerylock;

import static com.welreria.imagevideosafelocker.AppTestSupport.press;
import static com.welreria.imagevideosafelocker.AppTestSupport.savePin;
import static com.welreria.imagevideosafelocker.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Vibrator;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.welreria.imagevideosafelocker.AppTestSupport;
import com.welreria.imagevideosafelocker.R;
import com.welreria.imagevideosafelocker.commonutils.DBLoginCommunicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** The PIN: created on first start, typed on later starts, and asked again after leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class PinTest {

	/**
	 * Runs before every test so that static state left by an earlier test's screens does not
	 * change the prompts or lock behaviour seen here.
	 */
	@Before
	public void resetStatics() {
		AppTestSupport.resetStatics();
	}

	@Test
	public void firstStartCreatesThePinAndOpensTheMainScreen() {
		// With no PIN stored, the launcher screen is in create mode: it shows the create prompt
		// and labels key 12 as next.
		LoginActivity login = launch();
		View keys = login.findViewById(R.id.keyContainer);
		assertEquals(login.getString(R.string.create_password_4_8), text(login, R.id.txtDisplay));
		assertEquals(login.getString(R.string.next), key(keys, 12));

		// Key 10 removes the last digit, so "12" becomes "1", and "0567" then brings the entry to
		// "1056"; the assertion expects the trailing 7 not to be kept.
		type(keys, "12");
		press(keys, 10);
		type(keys, "0567");
		assertEquals("1056", text(login, R.id.editPwd));
		// Key 12 with a valid entry moves to the confirm stage: the prompt changes, key 12 becomes
		// OK and the field is emptied for the second entry.
		press(keys, 12);
		assertEquals(login.getString(R.string.re_enter_password), text(login, R.id.txtDisplay));
		assertEquals(login.getString(R.string.Ok), key(keys, 12));
		assertEquals("", text(login, R.id.editPwd));

		// A matching second entry stores the PIN, shows the saved toast, starts the main screen
		// and finishes the login screen so back cannot return to it.
		type(keys, "1056");
		press(keys, 12);
		assertEquals(login.getString(R.string.password_saved), ShadowToast.getTextOfLatestToast());
		assertEquals("1056", savedPin());
		assertStarted(login, MainActivity_dialog.class);
		assertTrue(login.isFinishing());
	}

	@Test
	public void firstStartStartsOverOnAMismatchAndClearsAShortEntry() throws Exception {
		LoginActivity login = launch();
		View keys = login.findViewById(R.id.keyContainer);
		// Three digits are too few, so key 12 refuses the entry with a shake and vibration,
		// empties the field and stays on the create stage.
		type(keys, "123");
		clickShakes(keys, 12, login.findViewById(R.id.rlCenter));
		assertEquals("", text(login, R.id.editPwd));
		assertEquals(login.getString(R.string.create_password_4_8), text(login, R.id.txtDisplay));

		type(keys, "1234");
		press(keys, 12);
		// A confirmation that differs ("4321" against "1234") drops the first entry as well: the
		// test expects the incorrect toast, the create prompt, key 12 labelled next again and no
		// stored row.
		type(keys, "4321");
		clickShakes(keys, 12, login.findViewById(R.id.rlCenter));
		assertEquals(login.getString(R.string.incorrect), ShadowToast.getTextOfLatestToast());
		assertEquals(login.getString(R.string.create_password_4_8), text(login, R.id.txtDisplay));
		assertEquals(login.getString(R.string.next), key(keys, 12));
		assertNull(savedPin());

		// After the failed pair, a fresh create-and-confirm of the same digits is accepted as on a
		// clean start.
		type(keys, "4321");
		press(keys, 12);
		type(keys, "4321");
		press(keys, 12);
		assertEquals("4321", savedPin());
		assertStarted(login, MainActivity_dialog.class);
	}

	@Test
	public void nextStartOpensTheMainScreenWithTheRightPin() {
		// With a stored PIN the screen asks for it, and the fourth correct digit opens the main
		// screen without pressing key 12.
		savePin("1234");
		LoginActivity login = launch();
		assertEquals(login.getString(R.string.enter_password), text(login, R.id.txtDisplay));
		type(login.findViewById(R.id.keyContainer), "1234");
		assertStarted(login, MainActivity_dialog.class);
		assertTrue(login.isFinishing());
	}

	@Test
	public void nextStartRefusesAWrongPinAndItsKeysClearAndGoHome() throws Exception {
		savePin("1234");
		LoginActivity login = launch();
		View keys = login.findViewById(R.id.keyContainer);
		// Key 5 completes "1235"; four wrong digits are refused at once, with the wrong-PIN
		// prompt, an empty field and no screen started.
		type(keys, "123");
		clickShakes(keys, 5, login.findViewById(R.id.rlCenter));
		assertEquals(login.getString(R.string.wrong_password), text(login, R.id.txtDisplay));
		assertEquals("", text(login, R.id.editPwd));
		assertNull(shadowOf(login).getNextStartedActivity());

		// In this mode key 12 deletes one digit, so "12" becomes "1", and "234" then completes the
		// right PIN "1234".
		type(keys, "12");
		press(keys, 12);
		assertEquals("1", text(login, R.id.editPwd));
		type(keys, "234");
		assertStarted(login, MainActivity_dialog.class);

		// A second login screen checks that key 10 and the back key both send the user to the home
		// screen instead of leaving the PIN screen open.
		LoginActivity again = launch();
		press(again.findViewById(R.id.keyContainer), 10);
		assertTrue(shadowOf(again).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		again.onBackPressed();
		assertTrue(shadowOf(again).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void leavingTheAppAndComingBackAsksThePinOverTheSameScreen() throws Exception {
		// The lock shows as a dialog over the existing main screen, not as a new activity.
		ActivityController<MainActivity_dialog> main = mainScreen();
		Dialog lock = leaveAndComeBack(main);
		View keys = lock.findViewById(R.id.keyContainer);

		// A wrong PIN keeps the dialog open and shows the wrong-PIN prompt in the dialog's own
		// txtDisplay.
		type(keys, "999");
		clickShakes(keys, 9, lock.findViewById(R.id.rlCenter));
		assertTrue(lock.isShowing());
		assertEquals(main.get().getString(R.string.wrong_password), ((TextView) lock.findViewById(R.id.txtDisplay)).getText().toString());

		// The right PIN only closes the dialog: the main screen keeps running and nothing new is
		// started.
		type(keys, "1234");
		assertFalse(lock.isShowing());
		assertFalse(main.get().isFinishing());
		assertNull(shadowOf(main.get()).getNextStartedActivity());

		// A second leave-and-return locks again, so unlocking once does not turn the lock off.
		assertTrue(leaveAndComeBack(main).isShowing());
	}

	@Test
	public void forgotPasswordOnTheLockOpensForgetPasswordActivity() {
		ActivityController<MainActivity_dialog> main = mainScreen();
		Dialog lock = leaveAndComeBack(main);
		// The lock dialog offers a forgot-password link, and tapping it starts
		// ForgetPasswordActivity from the main screen.
		View forgot = lock.findViewById(R.id.forget_password);
		assertEquals(View.VISIBLE, forgot.getVisibility());
		forgot.performClick();
		assertStarted(main.get(), ForgetPasswordActivity.class);
	}

	@Test
	public void goingToASettingsScreenAndBackDoesNotLock() {
		// Opening settings from the drawer is in-app navigation: after going there and back, no
		// lock dialog may be showing.
		ActivityController<MainActivity_dialog> main = mainScreen();
		((NavigationView) main.get().findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.drawer_setting, 0);
		// Idling 200 ms lets the drawer action's delayed work run so that the settings intent has
		// been started before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		// The lifecycle calls copy a real round trip in order: main stops, settings opens and goes
		// back, settings pauses, then main restarts and resumes.
		main.pause().stop();
		ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, intent).setup();
		settings.get().onBackPressed();
		settings.pause();
		main.restart().resume();
		// Every dialog shown so far is checked, so a lock opened and hidden by any path would
		// still fail the test.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	/**
	 * Starts from the package's launch intent and asserts that it targets LoginActivity, so the
	 * tests enter the app the way the launcher does.
	 */
	private static LoginActivity launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
	}

	/** The main screen reached through the PIN, with the screens it started on the way drained. */
	private static ActivityController<MainActivity_dialog> mainScreen() {
		// Saving "1234" first puts the login screen in enter mode, so typing it starts the main
		// screen straight away.
		savePin("1234");
		LoginActivity login = launch();
		type(login.findViewById(R.id.keyContainer), "1234");
		Intent intent = shadowOf(login).getNextStartedActivity();
		ActivityController<MainActivity_dialog> main = Robolectric.buildActivity(MainActivity_dialog.class, intent).setup();
		// On setup the main screen may start other screens; clearing them lets later checks for no
		// started activity test only what happens after this point.
		shadowOf(main.get()).clearNextStartedActivities();
		return main;
	}

	private static Dialog leaveAndComeBack(ActivityController<MainActivity_dialog> main) {
		// Resuming after a stop is what brings up the lock; the dialog checked is the latest one
		// shown.
		main.pause().stop().restart().resume();
		Dialog lock = ShadowDialog.getLatestDialog();
		assertTrue(lock.isShowing());
		return lock;
	}

	private static void assertStarted(Activity from, Class<?> screen) {
		// Reads and consumes the next started intent, so two calls in a row check two separate
		// starts.
		assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Clicks the key as a user does and checks that it set the given view shaking (YoYo) and the phone vibrating.
	 * Robolectric runs an animation to its end on the next idle, so the running shake is looked for before that.
	 */
	private static void clickShakes(View keys, int tag, View shaken) throws Exception {
		keys.findViewWithTag(tag).performClick();
		boolean shaking = false;
		// Robolectric keeps running animators in the AnimationHandler singleton's callback list,
		// so the test reads that list by reflection instead of going through the view.
		Object handler = ReflectionHelpers.callStaticMethod(Class.forName("android.animation.AnimationHandler"), "getInstance");
		for (Object running : (List<?>) ReflectionHelpers.getField(handler, "mAnimationCallbacks")) {
			if (running instanceof AnimatorSet) {
				for (Animator a : ((AnimatorSet) running).getChildAnimations()) {
					// A shake counts only if some AnimatorSet child moves the given view along
					// translationX.
					shaking |= a instanceof ObjectAnimator && ((ObjectAnimator) a).getTarget() == shaken
							&& "translationX".equals(((ObjectAnimator) a).getPropertyName());
				}
			}
		}
		assertTrue("shakes", shaking);
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		// The refused entry must also vibrate for 400 ms.
		assertEquals(400, shadowOf(vibrator).getMilliseconds());
		// Resetting the vibrator shadow keeps this vibration from satisfying a later clickShakes,
		// and idling lets the shake finish before the next keys are pressed.
		ShadowVibrator.reset();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Keys are found by integer tag in the key container, and this reads the label shown on the
	 * key.
	 */
	private static String key(View keys, int tag) {
		return ((TextView) keys.findViewWithTag(tag)).getText().toString();
	}

	private static String savedPin() {
		// Reads the first stored password row directly from the database, or null when no PIN has
		// been saved.
		Cursor c = new DBLoginCommunicator(RuntimeEnvironment.getApplication()).dbhelper.getReadableDatabase()
				.rawQuery("select password from logininfo", null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			// The cursor is closed even when reading it throws.
			c.close();
		}
	}
}
