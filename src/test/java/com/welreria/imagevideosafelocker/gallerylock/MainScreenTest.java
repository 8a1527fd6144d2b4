/*
 * Robolectric tests of the main screen. Each test seeds hidden files and lockedfiles rows
 * directly, opens the screen by logging in, and then drives tabs, the drawer, long-press menus and
 * rey dialogs. AsyncTasks are queued on a PausedExecutorService and run only through settle or
 * explicit runAll calls, so a test can fix the order of main-looper and background work. Results
 * are checked on disk under external storage, in the lockedfiles table through rows, in the grids
 * through tiles, and through the intents and toasts the screen produced.
 */
package com.welreria.imagevideosafelocker.gallerylock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.EditText;
import com.welreria.imagevideosafelocker.AppTestSupport;
import com.welreria.imagevideosafelocker.R;
import com.welreria.imagevideosafelocker.commonutils.DBCommunicator;
import com.welreria.imagevideosafelocker.commonutils.Utility;
import com.welreria.imagevideosafelocker.image.imagelocker.ImageChildListHiddenActivity;
import com.welreria.imagevideosafelocker.video.videolocker.VideoChildListHiddenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The main screen: tabs, new folders, drawer, exit, and the folder long-press on both tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/** Background work runs only when settle() lets it, so each step sees one order of events. */
	private PausedExecutorService background;
	/**
	 * Set by openMainScreen, or by the test that builds the screen itself; all the helpers below
	 * act on it.
	 */
	private MainActivity_dialog main;

	@Before
	public void setUp() {
		AppTestSupport.resetStatics();
		// Each test gets its own paused executor, and overrideExecutor routes every AsyncTask to
		// it.
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		// A saved recovery mail keeps PasswordRecoveryActivity from opening on top.
		RuntimeEnvironment.getApplication().getSharedPreferences("kk", Context.MODE_PRIVATE).edit()
				.putString("recovery_mail", "me@example.com").commit();
	}

	@After
	public void tearDown() {
		// Discards background work still queued, so nothing carries over to the next test.
		background.shutdownNow();
	}

	/** The two tabs, as the folder names under .hidegallerylocker. */
	private static final String[] KINDS = { "Images", "Videos" };

	private static String type(String kind) {
		// Maps a tab folder to the value of lockedfiles' type column: Images gives image, anything
		// else gives video.
		return kind.equals("Images") ? "image" : "video";
	}

	private static Class<? extends Fragment> page(String kind) {
		return kind.equals("Images") ? ImageFragment.class : VideoFragment.class;
	}

	private static File storage(String path) {
		// Paths resolve against the test's external storage, e.g.
		// ".hidegallerylocker/Images/Trip".
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	/** A file hidden as the app hides it: stored under its id in .hidegallerylocker, with its row. */
	private static void lock(String kind, String folder, String fileid, String filename) throws Exception {
		// lock("Images", "Trip", "101", "a.jpg") writes .hidegallerylocker/Images/Trip/101 and a
		// row with fileid 101, filepath Trip and filename a.jpg.
		File file = storage(".hidegallerylocker/" + kind + "/" + folder + "/" + fileid);
		file.getParentFile().mkdirs();
		// The file holds its own name as content, so a test can read a moved file and tell which
		// one it is.
		Files.write(file.toPath(), filename.getBytes());
		ContentValues values = new ContentValues();
		values.put("fileid", fileid);
		values.put("filepath", folder);
		values.put("filename", filename);
		values.put("thumbnailpath", "");
		values.put("type", type(kind));
		new DBCommunicator(RuntimeEnvironment.getApplication()).insertvalues(values, "lockedfiles");
	}

	/** The folder column of every lockedfiles row of the type. */
	private static List<String> rows(String type) {
		List<String> folders = new ArrayList<String>();
		SQLiteDatabase db = new DBCommunicator(RuntimeEnvironment.getApplication()).dbhelper.getReadableDatabase();
		// There is no ORDER BY; the assertions compare lists in the order SQLite returns the rows.
		Cursor cursor = db.rawQuery("select filepath from lockedfiles where type=?", new String[] { type });
		while (cursor.moveToNext()) {
			folders.add(cursor.getString(0));
		}
		cursor.close();
		// Closed here because each call builds its own DBCommunicator.
		db.close();
		return folders;
	}

	/** Runs the main looper and the queued background work until neither has anything left. */
	private void settle() {
		do {
			// Advances the clock by a second each pass, so posts delayed by up to a second run
			// too.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		} while (background.runAll() > 0);
	}

	private void openMainScreen() {
		main = AppTestSupport.openMainScreen();
		settle();
	}

	private GridView grid(Class<? extends Fragment> page) {
		// Both pages' fragments are present at once, so a tab's grid is found without switching to
		// it.
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (page.isInstance(fragment)) {
				return (GridView) fragment.getView().findViewById(R.id.imageGrid);
			}
		}
		// A page that is not among the fragments fails the test, naming the class.
		throw new AssertionError(page);
	}

	/** The folder names of the tiles the grid shows. */
	private List<String> tiles(GridView grid) {
		List<String> names = new ArrayList<String>();
		// Only laid-out children are read, so these are the tiles the grid shows now.
		for (int i = 0; i < grid.getChildCount(); i++) {
			names.add(((TextView) grid.getChildAt(i).findViewById(R.id.folderNameDisplay)).getText().toString());
		}
		return names;
	}

	private void showTab(int position) {
		// The tab strip's children are tagged with their page position: 0 for images, 1 for
		// videos.
		main.findViewById(R.id.main_tpi).findViewWithTag(position).performClick();
		settle();
	}

	/** Long-presses the grid's tile at position and picks an item of the menu that opens. */
	private void longPress(GridView grid, int position, int menuItem) {
		// Calls the grid's listener directly with the tile's view and position, as a touch would,
		// and passes 0 as the id.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, 0);
		// The menu is the latest dialog shown; menuItem is tvRename, tvUnloclFolder or tvDelete.
		ShadowDialog.getLatestDialog().findViewById(menuItem).performClick();
		settle();
	}

	/** Types the name (when given) into the open rey dialog and presses its positive button. */
	private void confirm(String tag, String name) {
		// The rey dialogs live in DialogFragments found by tag: "aa" for a new folder, "a" for the
		// long-press actions.
		android.app.Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
		// Null for dialogs that only ask for confirmation, such as unlock and delete.
		if (name != null) {
			((EditText) dialog.findViewById(R.id.custom_et_password)).setText(name);
		}
		// ACTION_POSITIVE is the id rey gives the dialog's positive button.
		dialog.findViewById(Dialog.ACTION_POSITIVE).performClick();
		settle();
	}

	@Test
	public void tabsListHiddenFoldersWithTheirCountsAndTheSelectedTabTurnsWhite() throws Exception {
		// Three images in two folders and one video, so the counts should read 3 and 1 and Trip's
		// tile should show 2.
		lock("Images", "Trip", "101", "a.jpg");
		lock("Images", "Trip", "102", "b.jpg");
		lock("Images", "Home", "103", "c.jpg");
		lock("Videos", "Clips", "201", "v.mp4");
		openMainScreen();

		// The count views are static fields of MainActivity_dialog, shared by both tabs.
		TextView imageCount = MainActivity_dialog.tvImageCount, videoCount = MainActivity_dialog.tvVideoCount;
		assertEquals("3", imageCount.getText().toString());
		assertEquals("1", videoCount.getText().toString());
		GridView images = grid(ImageFragment.class);
		// Tiles follow row order, so Trip comes before Home.
		assertEquals(Arrays.asList("Trip", "Home"), tiles(images));
		assertEquals("2", ((TextView) images.getChildAt(0).findViewById(R.id.folderImageSize)).getText().toString());
		assertEquals(Arrays.asList("Clips"), tiles(grid(VideoFragment.class)));

		// The colour an unselected tab's texts fall back to.
		int dim = main.getResources().getColor(R.color.white_text);
		// Selecting the video tab turns its count and message white and dims the image tab's
		// texts.
		showTab(1);
		assertEquals(Color.WHITE, videoCount.getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.tvHiddenVideoMsg)).getCurrentTextColor());
		assertEquals(dim, imageCount.getCurrentTextColor());
		assertEquals(dim, ((TextView) main.findViewById(R.id.tvHiddenImageMsg)).getCurrentTextColor());
		showTab(0);
		assertEquals(Color.WHITE, imageCount.getCurrentTextColor());
		assertEquals(dim, videoCount.getCurrentTextColor());
	}

	@Test
	public void newFolderOnEachTabMakesItsDirectoryAndOpensIt() {
		openMainScreen();
		main.findViewById(R.id.btnAddFolder).performClick();
		settle();
		// On the image tab, the new directory appears and the screen opens it by name.
		confirm("aa", "Trip");
		assertTrue(storage(".hidegallerylocker/Images/Trip").isDirectory());
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(ImageChildListHiddenActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("Trip", opened.getStringExtra("foldername"));

		// The same steps on the video tab create the folder under Videos and open the video list
		// instead.
		showTab(1);
		main.findViewById(R.id.btnAddFolder).performClick();
		settle();
		confirm("aa", "Clips");
		assertTrue(storage(".hidegallerylocker/Videos/Clips").isDirectory());
		opened = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoChildListHiddenActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("Clips", opened.getStringExtra("foldername"));
	}

	@Test
	public void newFolderRefusesAnEmptyNameAndOneTheTabAlreadyHas() throws Exception {
		lock("Images", "Trip", "101", "a.jpg");
		lock("Videos", "Clips", "201", "v.mp4");
		openMainScreen();
		main.findViewById(R.id.btnAddFolder).performClick();
		settle();
		// An empty name closes the dialog without making anything, so Trip stays the only folder.
		confirm("aa", "");
		assertNull(main.getSupportFragmentManager().findFragmentByTag("aa"));
		assertArrayEquals(new String[] { "Trip" }, storage(".hidegallerylocker/Images").list());

		main.findViewById(R.id.btnAddFolder).performClick();
		settle();
		// A name the tab already has is refused with a toast.
		confirm("aa", "Trip");
		assertEquals(main.getString(R.string.folder_already_exists), ShadowToast.getTextOfLatestToast());
		// Reset, so the next assertion sees only the video tab's toast.
		ShadowToast.reset();
		showTab(1);
		main.findViewById(R.id.btnAddFolder).performClick();
		settle();
		confirm("aa", "Clips");
		assertEquals(main.getString(R.string.folder_already_exists), ShadowToast.getTextOfLatestToast());
		// Neither refusal opened a folder.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void drawerItemsOpenTheirScreenOrHandOffOnce() {
		openMainScreen();
		Toolbar toolbar = (Toolbar) main.findViewById(R.id.main_toolbar);
		// The navigation button is the toolbar's ImageButton child; clicking it starts opening the
		// drawer.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof ImageButton) {
				toolbar.getChildAt(i).performClick();
			}
		}
		settle();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.main_dl);
		drawer.computeScroll(); // as drawing a frame does: the slide ends, the drawer is open
		settle();
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));

		// Rate and like both open the store page for this package.
		String store = "market://details?id=" + main.getPackageName();
		assertEquals(SettingActivity.class.getName(), drawer(R.id.drawer_setting).getComponent().getClassName());
		assertEquals(HelpActivity.class.getName(), drawer(R.id.drawer_help).getComponent().getClassName());
		assertEquals(store, drawer(R.id.drawer_rate).getDataString());
		assertEquals(store, drawer(R.id.drawer_like).getDataString());
		Intent share = drawer(R.id.drawer_share);
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(main.getString(R.string.app_name) + " at here : "
				+ "https://play.google.com/store/apps/details?id=" + main.getPackageName()));
		// Feedback is sent through a chooser, and the wrapped intent carries the address.
		Intent mail = drawer(R.id.drawer_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { main.getString(R.string.feedback_mailid) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("market://search?q=pub:" + Utility.DEV_NAME, drawer(R.id.drawer_about).getDataString());
		assertEquals(Intent.ACTION_VIEW, drawer(R.id.drawer_privacy).getAction());
	}

	/** Picks the drawer item and returns the one intent it started. */
	private Intent drawer(int item) {
		((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(item, 0);
		settle();
		Intent started = shadowOf(main).getNextStartedActivity();
		// A second intent would mean one tap started two screens.
		assertNull("started twice", shadowOf(main).getNextStartedActivity());
		return started;
	}

	@Test
	public void backAsksBeforeLeaving() {
		openMainScreen();
		main.onBackPressed();
		// Cancel in the exit dialog keeps the screen open; OK finishes it.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCancle).performClick();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void renameMovesRowsAndDirectoryAndRefusesTakenNames() throws Exception {
		lock("Images", "Trip", "101", "a.jpg");
		lock("Images", "Home", "102", "b.jpg");
		lock("Videos", "Clips", "201", "v.mp4");
		openMainScreen();
		GridView images = grid(ImageFragment.class);
		longPress(images, 0, R.id.tvRename);
		// The rename moves both the row and the directory, and the file keeps its id as its name.
		confirm("a", "Paris");
		assertEquals(Arrays.asList("Paris", "Home"), rows("image"));
		assertTrue(storage(".hidegallerylocker/Images/Paris/101").isFile());
		assertFalse(storage(".hidegallerylocker/Images/Trip").exists());
		assertEquals(Arrays.asList("Paris", "Home"), tiles(images));

		// Renaming to the name just taken is refused.
		longPress(images, 0, R.id.tvRename);
		confirm("a", "Paris");
		assertEquals(main.getString(R.string.folder_already_exists), ShadowToast.getTextOfLatestToast());
		// Renaming Trip's successor into its neighbour Home must not merge the folders, so rows
		// and files stay as they were.
		longPress(images, 0, R.id.tvRename);
		confirm("a", "Home");
		assertEquals(Arrays.asList("Paris", "Home"), rows("image"));
		assertTrue(storage(".hidegallerylocker/Images/Paris/101").isFile());

		GridView videos = grid(VideoFragment.class);
		// The video tab renames the same way, with its own rows and directory.
		longPress(videos, 0, R.id.tvRename);
		confirm("a", "Films");
		assertEquals(Arrays.asList("Films"), rows("video"));
		assertTrue(storage(".hidegallerylocker/Videos/Films/201").isFile());
		assertEquals(Arrays.asList("Films"), tiles(videos));
	}

	@Test
	public void unlockMovesEveryFileBackUnderItsNameAndDropsTheFolder() throws Exception {
		lock("Images", "Trip", "101", "a.jpg");
		lock("Images", "Trip", "102", "b.jpg");
		lock("Images", "Home", "103", "c.jpg");
		lock("Videos", "Clips", "201", "v.mp4");
		openMainScreen();
		GridView images = grid(ImageFragment.class);
		longPress(images, 0, R.id.tvUnloclFolder);
		// Unlock only asks for confirmation, so no name is typed.
		confirm("a", null);
		// Unlocked files go to GalleryLocker_UnLocked_Pic/<tab>/<folder> under their stored file
		// names; the content check shows that 101 became a.jpg.
		assertEquals("a.jpg", new String(Files.readAllBytes(storage("GalleryLocker_UnLocked_Pic/Images/Trip/a.jpg").toPath())));
		assertTrue(storage("GalleryLocker_UnLocked_Pic/Images/Trip/b.jpg").isFile());
		assertFalse(storage(".hidegallerylocker/Images/Trip/101").exists());
		assertEquals(Arrays.asList("Home"), rows("image"));
		assertEquals(Arrays.asList("Home"), tiles(images));
		// The count drops from 3 to 1 once Trip's two images leave.
		assertEquals("1", MainActivity_dialog.tvImageCount.getText().toString());

		// The last video folder: the grid must then show none.
		GridView videos = grid(VideoFragment.class);
		longPress(videos, 0, R.id.tvUnloclFolder);
		confirm("a", null);
		assertTrue(storage("GalleryLocker_UnLocked_Pic/Videos/Clips/v.mp4").isFile());
		assertFalse(storage(".hidegallerylocker/Videos/Clips/201").exists());
		assertEquals(Collections.<String>emptyList(), rows("video"));
		assertEquals(Collections.<String>emptyList(), tiles(videos));
	}

	@Test
	public void deleteRemovesFilesAndRowsAndDropsTheFolder() throws Exception {
		lock("Images", "Trip", "101", "a.jpg");
		lock("Videos", "Clips", "201", "v.mp4");
		lock("Videos", "Films", "202", "w.mp4");
		openMainScreen();
		GridView videos = grid(VideoFragment.class);
		longPress(videos, 0, R.id.tvDelete);
		confirm("a", null);
		// Delete removes the directory itself, not just the files in it.
		assertFalse(storage(".hidegallerylocker/Videos/Clips").exists());
		assertEquals(Arrays.asList("Films"), rows("video"));
		assertEquals(Arrays.asList("Films"), tiles(videos));

		// The last image folder: the grid must then show none.
		GridView images = grid(ImageFragment.class);
		longPress(images, 0, R.id.tvDelete);
		confirm("a", null);
		assertFalse(storage(".hidegallerylocker/Images/Trip").exists());
		assertEquals(Collections.<String>emptyList(), rows("image"));
		assertEquals(Collections.<String>emptyList(), tiles(images));
		// With no image folders left, the count reads 0.
		assertEquals("0", MainActivity_dialog.tvImageCount.getText().toString());
	}

	@Test
	public void aTapWhileTheFoldersReloadOpensTheTileShown() throws Exception {
		// Each tab gets Trip and Home. The ids are "10" or "20" plus the index: 100 and 200 for
		// Images, 101 and 201 for Videos.
		for (int i = 0; i < KINDS.length; i++) {
			lock(KINDS[i], "Trip", "10" + i, "a");
			lock(KINDS[i], "Home", "20" + i, "b");
		}
		openMainScreen();
		for (String kind : KINDS) {
			GridView grid = grid(page(kind));
			longPress(grid, 0, R.id.tvDelete);
			// Only the main looper runs, so the delete is queued but does not run yet.
			pressPositive("a");
			background.runAll(); // the delete; its end starts a reload
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			background.runAll(); // the reload's background part, before the grid hears of it
			// The grid still shows Trip and Home, but the reloaded list holds only Home. A tap at
			// position 1 must open the tile shown, Home.
			grid.performItemClick(grid.getChildAt(1), 1, 0);
			assertEquals(kind, "Home", shadowOf(main).getNextStartedActivity().getStringExtra("foldername"));
			settle();
			// Once the reload reaches the grid, only Home remains.
			assertEquals(Arrays.asList("Home"), tiles(grid));
		}
	}

	@Test
	public void renameOrUnlockThatCannotMoveTheFilesKeepsTheFolderAndSaysSo() throws Exception {
		for (int i = 0; i < KINDS.length; i++) {
			lock(KINDS[i], "Trip", "10" + i, "a");
			// A plain file named Paris blocks renaming Trip into a Paris directory.
			Files.write(storage(".hidegallerylocker/" + KINDS[i] + "/Paris").toPath(), new byte[0]); // a plain file of that name
			storage("GalleryLocker_UnLocked_Pic/" + KINDS[i]).mkdirs();
			// A plain file where the unlock folder would go blocks the unlock.
			Files.write(storage("GalleryLocker_UnLocked_Pic/" + KINDS[i] + "/Trip").toPath(), new byte[0]); // no folder
		}
		openMainScreen();
		for (int i = 0; i < KINDS.length; i++) {
			GridView grid = grid(page(KINDS[i]));
			longPress(grid, 0, R.id.tvRename);
			confirm("a", "Paris");
			// The failed rename leaves the row in Trip.
			assertEquals(Arrays.asList("Trip"), rows(type(KINDS[i])));
			longPress(grid, 0, R.id.tvUnloclFolder);
			confirm("a", null);
			assertEquals(main.getString(R.string.moving_failed), ShadowToast.getTextOfLatestToast());
			// After the failed unlock, the file is still hidden, its row is still in Trip, and the
			// tile still shows.
			assertTrue(storage(".hidegallerylocker/" + KINDS[i] + "/Trip/10" + i).isFile());
			assertEquals(Arrays.asList("Trip"), rows(type(KINDS[i])));
			assertEquals(Arrays.asList("Trip"), tiles(grid));
		}
	}

	@Test
	public void turningThePhoneWhileTheFoldersLoadOrAnUnlockRunsLetsThemFinish() throws Exception {
		for (int i = 0; i < KINDS.length; i++) {
			lock(KINDS[i], "Trip", "10" + i, "a");
		}
		// Built directly, without logging in, so the fragments' folder loads are still queued when
		// the screen is recreated.
		ActivityController<MainActivity_dialog> screen = Robolectric.buildActivity(MainActivity_dialog.class).setup();
		screen.recreate(); // before the folders have loaded
		for (String kind : KINDS) {
			main = screen.get();
			settle();
			// The unlock is confirmed on the recreated screen.
			longPress(grid(page(kind)), 0, R.id.tvUnloclFolder);
			pressPositive("a");
			screen.recreate(); // the phone is turned before the unlock has run
			main = screen.get();
			// settle runs the queued unlock and the new screen's reload.
			settle();
			assertTrue(storage("GalleryLocker_UnLocked_Pic/" + kind + "/Trip/a").isFile());
			assertEquals(Collections.<String>emptyList(), rows(type(kind)));
			// The recreated screen's grid is empty, so the unlock's result reached the new
			// activity's fragments.
			assertEquals(Collections.<String>emptyList(), tiles(grid(page(kind))));
		}
	}

	/** Presses the positive button of the open rey dialog and lets the main looper run, not the background work. */
	private void pressPositive(String tag) {
		((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(Dialog.ACTION_POSITIVE).performClick();
		// Advances the main looper only; background tasks wait for runAll.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
