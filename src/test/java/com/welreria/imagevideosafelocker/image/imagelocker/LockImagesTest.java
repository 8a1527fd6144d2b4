/*
 * Tests locking pictures from phone storage into a locked image folder. The flow browses the
 * phone's folders, selects pictures, confirms the lock, and checks that the files leave their
 * place, land under .hidegallerylocker/Images/<folder> named by their fileid, and get a
 * lockedfiles row each. It also covers going back from the picture list, a lock that cannot move a
 * picture, and leaving while the folder list still loads. The storage field and the static helpers
 * here are shared with CameraTest and LockedImageFolderTest, so prepare must run before any helper
 * that touches storage.
 */
package com.welreria.imagevideosafelocker.image.imagelocker;

import static com.welreria.imagevideosafelocker.AppTestSupport.idle;
import static com.welreria.imagevideosafelocker.AppTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.EditText;
import com.welreria.imagevideosafelocker.AppTestSupport;
import com.welreria.imagevideosafelocker.R;
import com.welreria.imagevideosafelocker.commonutils.DBCommunicator;
import com.welreria.imagevideosafelocker.gallerylock.MainActivity_dialog;
import com.welreria.imagevideosafelocker.video.videolocker.VideoListActivity;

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
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Pictures of the phone locked into a locked image folder. */
@RunWith(RobolectricTestRunner.class)
public class LockImagesTest {
	/**
	 * External storage root of the running test. prepare sets it, and all image tests build their
	 * expected paths from it.
	 */
	static File storage;

	/** The phone's gallery index, which the lock asks to forget each moved picture. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Every method has no effect: queries return null and delete and update report zero rows,
		 * so requests to the media authority reach a provider and change nothing.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() {
		prepare();
	}

	/** Resets the statics the image screens keep between tests and points the storage roots at this test's storage. */
	static void prepare() {
		// Read again on every prepare rather than kept, so paths always match the storage root of
		// the current test environment.
		storage = Environment.getExternalStorageDirectory();
		AppTestSupport.resetStatics();
		// Registers the provider above under MediaStore.AUTHORITY, so content resolver calls on
		// media URIs have a provider to reach.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	@Test
	public void picturesOfThePhoneAreLockedIntoTheFolder() throws Exception {
		writeImage("DCIM/Camera/a.jpg", 4, 4);
		writeImage("DCIM/Camera/b.png", 4, 4);
		MainActivity_dialog main = AppTestSupport.openMainScreen();
		main.findViewById(R.id.btnAddFolder).performClick();
		idle();
		// The new-folder dialog is a fragment tagged "aa", and its text field takes the folder
		// name, here Trip.
		DialogFragment newFolder = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("aa");
		((EditText) newFolder.getDialog().findViewById(R.id.custom_et_password)).setText("Trip");
		confirm(main, "aa");
		ActivityController<ImageChildListHiddenActivity> folder = Robolectric.buildActivity(
				ImageChildListHiddenActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		ImageChildListHiddenActivity hidden = folder.get();
		assertEquals(View.VISIBLE, hidden.findViewById(R.id.rlAddImg).getVisibility());
		hidden.findViewById(R.id.rlAddImg).performClick();
		// 300 ms of main-looper time lets work posted with a delay by the click run. Pausing and
		// stopping the folder afterwards matches it being covered by the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		folder.pause().stop();

		ImageListActivity phone = next(hidden);
		GridView folders = phone.findViewById(R.id.imageGrid);
		// The phone's folder list fills in later than setup, so the test polls until an adapter is
		// set before counting.
		AppTestSupport.waitUntil(() -> folders.getAdapter() != null);
		assertEquals(1, folders.getCount());
		assertEquals("Camera", ((TextView) folders.getChildAt(0).findViewById(R.id.folderNameDisplay)).getText().toString());
		// The "2" counts a.jpg and b.png, which both sit in DCIM/Camera and so appear under the
		// single folder name Camera.
		assertEquals("2", ((TextView) folders.getChildAt(0).findViewById(R.id.folderImageSize)).getText().toString());
		tap(folders, 0);
		// peek leaves the intent queued for next() below and keeps a copy to hand back with
		// receiveResult at the end.
		Intent openPictures = shadowOf(phone).peekNextStartedActivity();
		ImageChildListActivity pictures = next(phone);
		TextView title = pictures.findViewById(R.id.tvTitle);
		assertEquals("Camera", title.getText().toString());

		GridView grid = pictures.findViewById(R.id.imageGrid);
		View lock = findByText(pictures, pictures.getString(R.string.lock));
		tap(grid, 0);
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.indicatorImg).getVisibility());
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.dullOverlay).getVisibility());
		// While anything is selected the title shows "<n> selected", and it returns to the folder
		// name once the selection is empty.
		assertEquals("1 selected", title.getText().toString());
		tap(grid, 0);
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.indicatorImg).getVisibility());
		// The select-all control is found by its tag "1"; pressing it again clears the selection.
		View selectAll = pictures.getWindow().getDecorView().findViewWithTag("1");
		selectAll.performClick();
		assertEquals("2 selected", title.getText().toString());
		selectAll.performClick();
		assertEquals("Camera", title.getText().toString());
		tap(grid, 1);
		// With one picture selected, btnDelete brings the title back to Camera, which shows it
		// clears the selection rather than deleting anything.
		pictures.findViewById(R.id.btnDelete).performClick();
		assertEquals("Camera", title.getText().toString());
		lock.performClick();
		// With nothing selected, lock only shows the select_img_to_lock toast.
		assertEquals(pictures.getString(R.string.select_img_to_lock), ShadowToast.getTextOfLatestToast());

		selectAll.performClick();
		lock.performClick();
		idle();
		confirm(pictures, "a");
		AppTestSupport.waitUntil(pictures::isFinishing);
		// The screen finishes with result code 1111 after the lock, and the same code is later
		// handed to the phone list.
		assertEquals(1111, shadowOf(pictures).getResultCode());
		assertFalse(new File(storage, "DCIM/Camera/a.jpg").exists());
		assertFalse(new File(storage, "DCIM/Camera/b.png").exists());
		SQLiteDatabase db = new DBCommunicator(RuntimeEnvironment.getApplication()).dbhelper.getReadableDatabase();
		// Rows with an empty filename are left out so only picture rows are counted. Ordering by
		// filename puts a.jpg before b.png, matching the loop below.
		Cursor rows = db.rawQuery("select fileid, filepath, filename from lockedfiles where type='image' and filename != '' order by filename", null);
		assertEquals(2, rows.getCount());
		for (String name : new String[] { "a.jpg", "b.png" }) {
			rows.moveToNext();
			assertEquals("Trip", rows.getString(1));
			assertEquals(name, rows.getString(2));
			// The hidden copy is named by fileid, not by its original name, which stays only in
			// the row.
			assertTrue(new File(storage, ".hidegallerylocker/Images/Trip/" + rows.getString(0)).isFile());
		}
		db.close();

		// Delivering 1111 for the pictures intent makes the phone list finish too, which returns
		// the user to the folder screen.
		shadowOf(phone).receiveResult(openPictures, 1111, new Intent());
		assertTrue(phone.isFinishing());
		// Restarting and resuming the folder reloads it: it now counts both pictures and hides
		// rlAddImg, which was visible while the folder was empty.
		folder.restart().resume();
		assertEquals(2, ((GridView) hidden.findViewById(R.id.imageGrid)).getCount());
		assertEquals(View.GONE, hidden.findViewById(R.id.rlAddImg).getVisibility());
	}

	@Test
	public void backFromThePicturesKeepsTheLockedFolder() throws Exception {
		writeImage("DCIM/Camera/a.jpg", 4, 4);
		ActivityController<ImageListActivity> list = Robolectric.buildActivity(ImageListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ImageListActivity.class).putExtra("folder", "Trip")).setup();
		GridView folders = list.get().findViewById(R.id.imageGrid);
		AppTestSupport.waitUntil(() -> folders.getAdapter() != null);
		tap(folders, 0);
		list.pause();
		ActivityController<ImageChildListActivity> back = Robolectric.buildActivity(
				ImageChildListActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup();
		// Going back must start nothing, must not close the phone list, and must leave no dialog
		// showing.
		back.get().onBackPressed();
		back.pause();
		// stop, restart and resume is the lifecycle the list goes through when the screen above it
		// closes.
		list.stop().restart().resume();
		assertNull(shadowOf(back.get()).getNextStartedActivity());
		assertFalse(list.get().isFinishing());
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}

		// The same list still works after coming back: a second visit locks a.jpg into Trip.
		tap(folders, 0);
		ImageChildListActivity pictures = next(list.get());
		tap(pictures.findViewById(R.id.imageGrid), 0);
		findByText(pictures, pictures.getString(R.string.lock)).performClick();
		idle();
		confirm(pictures, "a");
		AppTestSupport.waitUntil(pictures::isFinishing);
		SQLiteDatabase db = new DBCommunicator(RuntimeEnvironment.getApplication()).dbhelper.getReadableDatabase();
		Cursor rows = db.rawQuery("select fileid from lockedfiles where type='image' and filepath='Trip' and filename='a.jpg'", null);
		assertTrue(rows.moveToFirst());
		assertTrue(new File(storage, ".hidegallerylocker/Images/Trip/" + rows.getString(0)).isFile());
		rows.close();
		db.close();
	}

	@Test
	public void aLockThatCannotMoveAPictureKeepsItOnThePhoneAndSaysSo() throws Exception {
		writeImage("DCIM/Camera/a.jpg", 4, 4);
		new File(storage, ".hidegallerylocker/Images").mkdirs();
		// A plain file named Trip blocks the hidden folder from being created, so moving a.jpg
		// fails.
		new File(storage, ".hidegallerylocker/Images/Trip").createNewFile();
		ImageListActivity list = Robolectric.buildActivity(ImageListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ImageListActivity.class).putExtra("folder", "Trip")).setup().get();
		GridView folders = list.findViewById(R.id.imageGrid);
		AppTestSupport.waitUntil(() -> folders.getAdapter() != null);
		tap(folders, 0);
		ImageChildListActivity pictures = next(list);
		tap(pictures.findViewById(R.id.imageGrid), 0);
		findByText(pictures, pictures.getString(R.string.lock)).performClick();
		idle();
		confirm(pictures, "a");
		AppTestSupport.waitUntil(pictures::isFinishing);
		// The screen still finishes, but it shows moving_failed, the picture stays in DCIM, and no
		// row is written.
		assertEquals(pictures.getString(R.string.moving_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(storage, "DCIM/Camera/a.jpg").isFile());
		assertEquals(new ArrayList<String>(), LockedImageFolderTest.rows());
	}

	@Test
	public void leavingWhileThePhonesFoldersLoadClosesTheDialog() {
		// The paused executor holds the AsyncTask background work until runAll, so the loading
		// dialog is still showing when the screen is destroyed.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		// The same check runs for the image list and the video list.
		for (Class<? extends Activity> screen : Arrays.asList(ImageListActivity.class, VideoListActivity.class)) {
			ActivityController<? extends Activity> list = Robolectric.buildActivity(screen,
					new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("folder", "Trip")).setup();
			android.app.Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			list.pause().stop().destroy(); // the phone is turned while the folders load
			assertFalse(screen.getName(), loading.isShowing());
			// The queued loading work runs only after the screen is gone; idle then lets its
			// posted results run too.
			background.runAll();
			idle();
		}
		background.shutdownNow();
	}

	static void tap(GridView grid, int position) {
		// Passes the child view at that position with id 0 and then idles so the work the click
		// posts runs. This needs the grid already laid out, because getChildAt returns null for
		// positions that have no view.
		grid.performItemClick(grid.getChildAt(position), position, 0);
		idle();
	}

	/** Clicks the positive action of the rey dialog shown under the given tag. */
	static void confirm(AppCompatActivity activity, String tag) {
		// A fragment with this tag must be showing, because findFragmentByTag returns null
		// otherwise and the next call fails.
		DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		fragment.getDialog().findViewById(Dialog.ACTION_POSITIVE).performClick();
		idle();
	}

	static View findByText(Activity activity, String text) {
		ArrayList<View> views = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case. The
		// first match is returned, and an IndexOutOfBoundsException is thrown if nothing matches.
		activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		return views.get(0);
	}

	static File writeImage(String path, int width, int height) throws Exception {
		// Writes a blank width by height bitmap under storage, as PNG when the path ends in .png
		// and as JPEG at quality 90 otherwise, creating parent folders first.
		File file = new File(storage, path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(
					path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}
}
