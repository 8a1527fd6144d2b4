/*
 * Checks the recovery side of the app end to end under Robolectric: setting the recovery e-mail
 * and security question, answering that question to make a new PIN, and asking for the PIN by
 * mail. The mail test starts the local RecoveryMailServer, points the app at it through the
 * recovery.url system property, and reads the mail the server writes to a temporary outbox file;
 * stopServer() undoes both after each test. Recovery settings are read from the "kk" shared
 * preferences and from Utility's string preferences. clickDone() and confirmWarning() idle the
 * main looper after each click so that posted work and dialogs have run before the checks.
 */
package com.welreria.imagevideosafelocker.gallerylock;

import static com.welreria.imagevideosafelocker.AppTestSupport.idle;
import static com.welreria.imagevideosafelocker.AppTestSupport.next;
import static com.welreria.imagevideosafelocker.AppTestSupport.openMainScreen;
import static com.welreria.imagevideosafelocker.AppTestSupport.press;
import static com.welreria.imagevideosafelocker.AppTestSupport.savePin;
import static com.welreria.imagevideosafelocker.AppTestSupport.type;
import static com.welreria.imagevideosafelocker.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.rey.material.app.Dialog;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Spinner;
import com.sun.net.httpserver.HttpServer;
import com.welreria.imagevideosafelocker.AppTestSupport;
import com.welreria.imagevideosafelocker.R;
import com.welreria.imagevideosafelocker.commonutils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import recoveryserver.RecoveryMailServer;

/** Recovery: the security question and e-mail, "forgot password", and the PIN sent by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {
	/**
	 * Gives each test its own folder for the outbox file, deleted after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The "kk" preferences hold recovery_mail, recovery_que and recovery_ans; the tests seed them
	 * directly or read them after the recovery screen saves.
	 */
	private final SharedPreferences kk = app.getSharedPreferences("kk", Context.MODE_PRIVATE);
	/**
	 * The question text is stored, not its index, so the tests compare with entries of this array.
	 */
	private final String[] questions = app.getResources().getStringArray(R.array.security_question);
	private HttpServer server;

	@Before
	public void resetStatics() {
		AppTestSupport.resetStatics();
	}

	@After
	public void stopServer() {
		// Clearing the property and stopping the server with no delay keeps one test's server
		// address from reaching another test.
		System.clearProperty("recovery.url");
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void firstRunAsksForRecoveryAndSettingsShowsIt() {
		// Two accounts are added, but only the com.google one is expected in the list, so other
		// account types must be filtered out.
		shadowOf(AccountManager.get(app)).addAccount(new Account("me@example.com", "com.google"));
		shadowOf(AccountManager.get(app)).addAccount(new Account("Phone owner", "com.other"));
		// On the first run the main screen starts the recovery setup screen by itself.
		PasswordRecoveryActivity recovery = next(openMainScreen());
		EditText email = (EditText) recovery.findViewById(R.id.email_edittext);
		EditText answer = (EditText) recovery.findViewById(R.id.etAnswer);
		ListView accounts = (ListView) recovery.findViewById(R.id.mailids_listview);

		// The checks come in order: an empty e-mail is reported first, then an empty answer, then
		// an e-mail without a valid domain.
		clickDone(recovery);
		assertEquals(app.getString(R.string.email_is_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(1, accounts.getAdapter().getCount());
		// Tapping the listed account copies its name into the e-mail field.
		accounts.performItemClick(accounts.getAdapter().getView(0, null, accounts), 0, 0);
		assertEquals("me@example.com", email.getText().toString());
		clickDone(recovery);
		assertEquals(app.getString(R.string.sequrity_ans_is_empty), ShadowToast.getTextOfLatestToast());
		answer.setText("Rex");
		((Spinner) recovery.findViewById(R.id.spSecurityQuestion)).setSelection(1);
		email.setText("me@example");
		clickDone(recovery);
		assertEquals(app.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
		// While the data is invalid, back neither finishes the screen nor saves anything.
		recovery.onBackPressed();
		assertFalse(kk.contains("recovery_mail") || recovery.isFinishing());

		// With a valid e-mail the screen finishes and writes the same answer and question text
		// both to "kk" and to Utility's preferences.
		email.setText("me@example.com");
		clickDone(recovery);
		assertTrue(recovery.isFinishing());
		assertEquals("me@example.com", kk.getString("recovery_mail", null));
		assertEquals("Rex", kk.getString("recovery_ans", null));
		assertEquals(questions[1], kk.getString("recovery_que", null));
		assertEquals("Rex", Utility.getStringPreference(app, "sec_answer"));
		assertEquals(questions[1], Utility.getStringPreference(app, "sec_question"));

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Opening the row from settings must show the saved e-mail, answer and question position.
		settings.onComplete((CheckableRelativeLayout) settings.findViewById(R.id.rlRecoveryMail));
		PasswordRecoveryActivity fromSettings = next(settings);
		assertEquals("me@example.com", ((EditText) fromSettings.findViewById(R.id.email_edittext)).getText().toString());
		assertEquals("Rex", ((EditText) fromSettings.findViewById(R.id.etAnswer)).getText().toString());
		assertEquals(1, ((Spinner) fromSettings.findViewById(R.id.spSecurityQuestion)).getSelectedItemPosition());
		fromSettings.onBackPressed();
		assertTrue(fromSettings.isFinishing());
	}

	@Test
	public void forgotPasswordWithTheRightAnswerMakesANewPin() {
		savePin("1234");
		// Seeds a PIN and recovery data whose question is entry 2 and whose answer is "Paris".
		kk.edit().putString("recovery_mail", "me@example.com").putString("recovery_que", questions[2])
				.putString("recovery_ans", "Paris").commit();

		// From the lock dialog shown when the main screen comes back
		LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Typing the stored PIN starts the main screen, whose intent is used to build it.
		type(start.findViewById(R.id.keyContainer), "1234");
		ActivityController<MainActivity_dialog> main = Robolectric.buildActivity(MainActivity_dialog.class,
				shadowOf(start).getNextStartedActivity()).setup();
		// Pause and resume alone bring up the lock dialog, and its forgot-password link starts
		// ForgetPasswordActivity.
		main.pause().resume();
		ShadowDialog.getLatestDialog().findViewById(R.id.forget_password).performClick();
		assertEquals(ForgetPasswordActivity.class.getName(),
				shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

		// From the PIN screen
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The PIN screen has its own forgot-password link that leads to the same screen.
		login.findViewById(R.id.forget_password).performClick();
		ForgetPasswordActivity forget = next(login);
		Spinner question = (Spinner) forget.findViewById(R.id.spSecurityQuestion);
		EditText answer = (EditText) forget.findViewById(R.id.etAnswer);
		// The right answer with the spinner left at its first entry fails on the question.
		answer.setText("Paris");
		clickDone(forget);
		assertEquals("Question is not Correct", ShadowToast.getTextOfLatestToast());
		question.setSelection(2);
		// With the right question, "paris" is rejected, so the answer is compared
		// case-sensitively.
		answer.setText("paris");
		clickDone(forget);
		assertEquals("Answer is not Correct", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(forget).getNextStartedActivity());

		// A correct pair finishes the screen and opens the login screen with From_Forget_activity
		// set, which starts in create mode.
		answer.setText("Paris");
		clickDone(forget);
		assertTrue(forget.isFinishing());
		LoginActivity create = next(forget);
		assertTrue(create.getIntent().getBooleanExtra("From_Forget_activity", false));
		// Key 12 after each entry moves from create to confirm and then saves.
		type(create.findViewById(R.id.keyContainer), "5678");
		press(create.findViewById(R.id.keyContainer), 12);
		type(create.findViewById(R.id.keyContainer), "5678");
		press(create.findViewById(R.id.keyContainer), 12);
		assertEquals(app.getString(R.string.password_saved), ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity_dialog.class.getName(),
				shadowOf(create).getNextStartedActivity().getComponent().getClassName());

		// On a later start the old PIN no longer opens the app and the new one does.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(again.findViewById(R.id.keyContainer), "1234");
		assertNull(shadowOf(again).getNextStartedActivity());
		type(again.findViewById(R.id.keyContainer), "5678");
		assertEquals(MainActivity_dialog.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pinIsMailedThroughTheRecoveryServer() throws Exception {
		File outbox = new File(tmp.getRoot(), "outbox.txt");
		// Port 0 lets the server take any free port, which is then written into recovery.url.
		server = RecoveryMailServer.start(0, outbox);
		System.setProperty("recovery.url",
				"http://127.0.0.1:" + server.getAddress().getPort() + "/verify/forgetpassword.php");
		savePin("2468");
		kk.edit().putString("recovery_mail", "me@example.com").commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

		// With no active network the request is not sent: a toast asks to check the connection and
		// the outbox file is never created.
		shadowOf(cm).setActiveNetworkInfo(null);
		confirmWarning(login);
		assertEquals(app.getString(R.string.check_network_connection), ShadowToast.getTextOfLatestToast());
		assertFalse(outbox.exists());

		// A connected Wi-Fi network lets the request go out.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		confirmWarning(login);
		final String sent = app.getString(R.string.password_sent_to_your_mailid);
		// Sending runs off the main thread, so the test waits until the latest dialog shows the
		// sent message.
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
				&& sent.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
		// The mail must be addressed to the saved e-mail and carry the stored PIN and the app
		// name.
		String mail = new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8);
		assertTrue(mail, mail.contains("To: me@example.com") && mail.contains("2468")
				&& mail.contains(app.getString(R.string.app_name)));

		// With an empty recovery e-mail the send fails; the toast shadow is reset first so that
		// the wait below only ends on a new toast.
		kk.edit().putString("recovery_mail", "").commit();
		ShadowToast.reset();
		confirmWarning(login);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.sending_failed), ShadowToast.getTextOfLatestToast());
		// The outbox is unchanged, so nothing was mailed for the empty address.
		assertEquals(mail, new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8));
	}

	private static void clickDone(Activity activity) {
		// Idling after the click lets posted work, such as toasts and the finish, run before the
		// test checks it.
		activity.findViewById(R.id.btnDone).performClick();
		idle();
	}

	/** Opens the "forgot password" question and presses its OK. */
	private static void confirmWarning(LoginActivity login) {
		// The dialog is shown as a fragment under tag "a"; idling first makes sure the fragment
		// has been added before it is looked up.
		login.showWarningMessage();
		idle();
		DialogFragment fragment = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("a");
		// The rey material dialog's positive action button is clicked, and idling again lets the
		// request start.
		fragment.getDialog().findViewById(Dialog.ACTION_POSITIVE).performClick();
		idle();
	}
}
