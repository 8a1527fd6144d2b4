/*
 * Walks the video-locking path end to end. The main screen creates a locked folder, add-from-phone
 * lists the phone's folders that hold videos, and one folder's videos are selected and locked. The
 * test then checks the lockedfiles rows, the hidden files under .hidegallerylocker/Videos, and
 * that the originals are gone. A second test blocks the target folder and expects no row and a
 * failure toast. The static helpers and the shared storage field are reused by the other video
 * tests in this package, which call resetStatics first so storage is set before write or rows run.
 */
package com.welreria.imagevideosafelocker.video.videolocker;

import static com.welreria.imagevideosafelocker.AppTestSupport.idle;
import static com.welreria.imagevideosafelocker.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.EditText;
import com.welreria.imagevideosafelocker.AppTestSupport;
import com.welreria.imagevideosafelocker.R;
import com.welreria.imagevideosafelocker.commonutils.DBCommunicator;
import com.welreria.imagevideosafelocker.gallerylock.MainActivity_dialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Add from phone: a locked video folder → the phone's video folders → a folder's videos → Lock. */
@RunWith(RobolectricTestRunner.class)
public class LockVideosTest {
	/**
	 * External storage root for the current test, set in resetStatics. It is static so other test
	 * classes can share it, and it stays null until resetStatics has run.
	 */
	static File storage;

	/** The storage roots the app caches in statics, pointed at this test's external storage. */
	@Before
	public void resetStatics() throws Exception {
		storage = Environment.getExternalStorageDirectory();
		AppTestSupport.resetStatics();
	}

	/**
	 * Creates path under storage, with parent folders, and writes the same 12 bytes every time.
	 * This is why each file's size reads "12 B". An existing file is overwritten.
	 */
	static File write(String path) throws Exception {
		File f = new File(storage, path);
		// The mkdirs result is ignored. If a plain file sits where a parent folder belongs,
		// opening the stream below throws instead.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
		}
		return f;
	}

	/** The activity that from started last, with its controller, created and resumed. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> started(Activity from) throws Exception {
		// getNextStartedActivity removes the intent from the queue, so each call consumes one
		// start. The class is loaded from the component name and the same intent is passed on, so
		// its extras reach the new activity. If nothing was started, the intent is null and this
		// throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
	}

	static void clickDialogButton(android.support.v4.app.FragmentActivity a, String tag, int action) {
		// Idling first lets the shown dialog fragment commit so findFragmentByTag finds it. Idling
		// after the click runs the work the click posted.
		idle();
		((Dialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog())
				.findViewById(action).performClick();
		idle();
	}

	static View row(GridView grid, int position) {
		// Asks the adapter for a fresh view with no convertView, so a row can be read whether or
		// not the grid has laid out its children.
		return grid.getAdapter().getView(position, null, grid);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Returns video rows with a non-empty filename, sorted by name. The column order is fixed (0
	 * fileid, 1 filepath, 2 filename, 3 duration, 4 filesize), and the tests read by these
	 * indexes. The caller must close the cursor.
	 */
	static Cursor rows(Activity a) {
		return new DBCommunicator(a).dbhelper.getReadableDatabase()
				.rawQuery("select fileid, filepath, filename, duration, filesize from lockedfiles where type='video' and filename<>'' order by filename", null);
	}

	@Test
	public void phoneVideosAreListedByFolderAndLockedIntoTheFolder() throws Exception {
		File mp4 = write("Movies/clip.mp4");
		File mov = write("Movies/trip.mov");
		write("Music/song.mp3");
		// Only clip.mp4 gets a duration. 65000 ms is 65 s, which is expected to show as "01:05".
		ShadowMediaMetadataRetriever.addMetadata(mp4.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");

		// Main screen → Videos tab → new folder "Trip".
		MainActivity_dialog main = AppTestSupport.openMainScreen();
		// Consumes this start so that started(main) below picks up the folder screen instead.
		shadowOf(main).getNextStartedActivity(); // the recovery screen shown on first start
		// The first child of the tab strip holds the tabs, and index 1 is tapped to reach the
		// videos tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_tpi)).getChildAt(0);
		tabs.getChildAt(1).performClick();
		idle();
		main.findViewById(R.id.btnAddFolder).performClick();
		idle();
		// The new-folder dialog is the fragment tagged "aa". The folder name is typed into its
		// field before the positive button is clicked.
		DialogFragment newFolder = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("aa");
		((EditText) newFolder.getDialog().findViewById(R.id.custom_et_password)).setText("Trip");
		clickDialogButton(main, "aa", Dialog.ACTION_POSITIVE);
		ActivityController<VideoChildListHiddenActivity> hiddenController = started(main);
		VideoChildListHiddenActivity hidden = hiddenController.get();
		assertEquals("Trip", ((TextView) hidden.findViewById(R.id.tvTitle)).getText().toString());

		// Add from phone: the folders that hold videos, with their counts.
		hidden.findViewById(R.id.add_from_phone_but).performClick();
		// Pausing and stopping the folder screen lets restart().resume() at the end bring it back
		// as if returning to it.
		hiddenController.pause().stop();
		VideoListActivity list = LockVideosTest.<VideoListActivity>started(hidden).get();
		final GridView folders = (GridView) list.findViewById(R.id.imageGrid);
		// The folder adapter is set after the screen starts, so the test waits for it before
		// counting.
		waitUntil(() -> folders.getAdapter() != null);
		// Only Movies is listed, with a count of 2: the .mov counts as a video and Music/song.mp3
		// does not.
		assertEquals(1, folders.getAdapter().getCount());
		assertEquals("Movies", text(row(folders, 0), R.id.folderNameDisplay));
		assertEquals("2", text(row(folders, 0), R.id.folderImageSize));

		// The folder's videos with name, duration and size.
		folders.performItemClick(row(folders, 0), 0, 0);
		// peek keeps the intent queued for started(list) and holds it for the receiveResult call
		// further down.
		Intent toChild = shadowOf(list).peekNextStartedActivity();
		VideoChildListActivity child = LockVideosTest.<VideoChildListActivity>started(list).get();
		GridView videos = (GridView) child.findViewById(R.id.imageList);
		assertEquals(2, videos.getAdapter().getCount());
		View first = row(videos, 0);
		assertEquals("clip.mp4", text(first, R.id.titleTxt));
		assertEquals("01:05", text(first, R.id.timeTxt));
		assertEquals("12 B", text(first, R.id.filesizeTxt));

		// Lock with nothing selected.
		child.videoLockClicked(null);
		assertEquals(child.getString(R.string.select_video_to_lock), ShadowToast.getTextOfLatestToast());

		// Select one, clear, then select all and lock.
		TextView title = (TextView) child.findViewById(R.id.tvTitle);
		videos.performItemClick(first, 0, 0);
		assertEquals("1 selected", title.getText().toString());
		child.findViewById(R.id.btnDelete).performClick();
		assertEquals("Movies", title.getText().toString());
		// Select-all is driven through the view tagged "1" in the window, then the title counts
		// both videos.
		child.selectAllClicked(child.getWindow().getDecorView().findViewWithTag("1"));
		assertEquals("2 selected", title.getText().toString());
		child.videoLockClicked(null);
		clickDialogButton(child, "a", Dialog.ACTION_POSITIVE);
		waitUntil(child::isFinishing);
		// 1111 is the result code that the phone list receives below.
		assertEquals(1111, shadowOf(child).getResultCode());

		Cursor c = rows(child);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		// filepath holds the locked folder's name rather than the source path, and filename keeps
		// the original name. The hidden file itself is named by fileid under
		// .hidegallerylocker/Videos/Trip.
		assertEquals("Trip", c.getString(1));
		assertEquals("clip.mp4", c.getString(2));
		assertEquals("01:05", c.getString(3));
		assertEquals("12 B", c.getString(4));
		assertTrue(new File(storage, ".hidegallerylocker/Videos/Trip/" + c.getString(0)).exists());
		c.moveToNext();
		assertEquals("trip.mov", c.getString(2));
		assertTrue(new File(storage, ".hidegallerylocker/Videos/Trip/" + c.getString(0)).exists());
		c.close();
		// Both sources are gone, so locking moves the files rather than copying them.
		assertFalse(mp4.exists() || mov.exists());

		// The lock closes the phone lists; the locked folder shows the videos.
		shadowOf(list).receiveResult(toChild, 1111, null);
		assertTrue(list.isFinishing());
		hiddenController.restart().resume();
		// Back on the locked folder after restart, the grid lists both locked videos.
		assertEquals(2, ((GridView) hidden.findViewById(R.id.imageList)).getAdapter().getCount());
	}

	@Test
	public void aVideoThatCannotBeMovedGetsNoRowAndTheLockSaysSo() throws Exception {
		File mp4 = write("Movies/clip.mp4");
		// A plain 12-byte file named Trip occupies the folder's path, so moving into it cannot
		// succeed.
		write(".hidegallerylocker/Videos/Trip"); // a plain file where the folder must be
		// Opens the phone folder list directly with the "folder" extra, skipping the main screen.
		VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class).putExtra("folder", "Trip")).setup().get();
		final GridView folders = (GridView) list.findViewById(R.id.imageGrid);
		waitUntil(() -> folders.getAdapter() != null);
		folders.performItemClick(row(folders, 0), 0, 0);
		VideoChildListActivity child = LockVideosTest.<VideoChildListActivity>started(list).get();
		child.selectAllClicked(child.getWindow().getDecorView().findViewWithTag("1"));
		child.videoLockClicked(null);
		clickDialogButton(child, "a", Dialog.ACTION_POSITIVE);
		waitUntil(child::isFinishing);
		assertEquals(child.getString(R.string.moving_failed), ShadowToast.getTextOfLatestToast());
		Cursor c = rows(child);
		assertEquals(0, c.getCount());
		c.close();
		// The failed move leaves the source video where it was.
		assertTrue(mp4.exists());
	}
}
