/*
 * Tests the screen that lists the pictures of one locked image folder. It covers opening a picture
 * in the viewer, and deleting, unlocking and moving selected pictures, including failures caused
 * by a plain file blocking the target folder and leaving the screen while a move runs. Every test
 * starts with two pictures already locked into Trip by lock, which writes the hidden file and
 * inserts its row directly, so no lock flow runs. Results are checked through hidden for files on
 * disk and through rows for the table, as "fileid folder" strings.
 */
package com.welreria.imagevideosafelocker.image.imagelocker;

import static com.welreria.imagevideosafelocker.AppTestSupport.idle;
import static com.welreria.imagevideosafelocker.AppTestSupport.next;
import static com.welreria.imagevideosafelocker.image.imagelocker.LockImagesTest.confirm;
import static com.welreria.imagevideosafelocker.image.imagelocker.LockImagesTest.storage;
import static com.welreria.imagevideosafelocker.image.imagelocker.LockImagesTest.tap;
import static com.welreria.imagevideosafelocker.image.imagelocker.LockImagesTest.writeImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The locked image folder, its viewer and its Delete, Unlock and Move. */
@RunWith(RobolectricTestRunner.class)
public class LockedImageFolderTest {

	@Before
	public void setUp() throws Exception {
		LockImagesTest.prepare();
		// Trip holds 101 (a.jpg) and 102 (b.jpg). Rows are ordered by fileid, so expected lists
		// always read 101 before 102.
		lock("Trip", "101", "a.jpg");
		lock("Trip", "102", "b.jpg");
	}

	@Test
	public void aTappedPictureOpensInTheViewer() throws Exception {
		MainActivity_dialog main = AppTestSupport.openMainScreen();
		GridView tiles = main.findViewById(R.id.imageGrid);
		// The main screen shows one tile per locked folder, so a single tile means Trip is the
		// only folder.
		AppTestSupport.waitUntil(() -> tiles.getChildCount() == 1);
		tap(tiles, 0);
		ImageChildListHiddenActivity folder = next(main);
		assertEquals("Trip", ((TextView) folder.findViewById(R.id.tvTitle)).getText().toString());
		GridView grid = folder.findViewById(R.id.imageGrid);
		assertEquals(2, grid.getCount());

		tap(grid, 1);
		ImageViewerActivity viewer = next(folder);
		ViewPager pager = viewer.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		// Tapping position 1 opens the viewer on item 1 of the two pictures.
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertEquals(0, pager.getCurrentItem());
		// Once both pages exist and both loading indicators are gone, both pictures have finished
		// loading. The absence of any toast then means neither page reported a failure.
		AppTestSupport.waitUntil(() -> pager.getChildCount() == 2
				&& pager.getChildAt(0).findViewById(R.id.loading).getVisibility() == View.GONE
				&& pager.getChildAt(1).findViewById(R.id.loading).getVisibility() == View.GONE);
		assertNull("no picture failed to load", ShadowToast.getLatestToast());
	}

	@Test
	public void selectedPicturesAreDeleted() throws Exception {
		ImageChildListHiddenActivity folder = open("Trip");
		TextView title = folder.findViewById(R.id.tvTitle);
		GridView grid = folder.findViewById(R.id.imageGrid);
		folder.findViewById(R.id.ibtnEdit).performClick();
		// Edit mode shows the selection bar and starts at "0 selected". With nothing selected,
		// each action below only shows its toast.
		assertEquals(View.VISIBLE, folder.findViewById(R.id.llEditImgLock).getVisibility());
		assertEquals("0 selected", title.getText().toString());
		folder.findViewById(R.id.delete_but).performClick();
		assertEquals(folder.getString(R.string.select_images_to_delete), ShadowToast.getTextOfLatestToast());
		folder.findViewById(R.id.unlockimages_but).performClick();
		assertEquals(folder.getString(R.string.select_img_to_unlock), ShadowToast.getTextOfLatestToast());
		folder.findViewById(R.id.move_images_but).performClick();
		assertEquals(folder.getString(R.string.select_images_to_move), ShadowToast.getTextOfLatestToast());

		View selectAll = folder.findViewById(R.id.selectAllBut);
		selectAll.performClick();
		assertEquals("2 selected", title.getText().toString());
		selectAll.performClick();
		assertEquals("0 selected", title.getText().toString());
		tap(grid, 1);
		assertEquals("1 selected", title.getText().toString());
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.indicatorImg).getVisibility());
		folder.findViewById(R.id.delete_but).performClick();
		idle();
		confirm(folder, "a");
		AppTestSupport.waitUntil(folder::isFinishing);
		assertEquals(1111, shadowOf(folder).getResultCode());
		// Only 102 was selected, so only its file and row go, and 101 stays.
		assertFalse(hidden("Trip", "102").exists());
		assertTrue(hidden("Trip", "101").exists());
		assertEquals(Arrays.asList("101 Trip"), rows());
	}

	@Test
	public void selectedPicturesAreUnlocked() throws Exception {
		ImageChildListHiddenActivity folder = open("Trip");
		unlockAll(folder);
		assertEquals(1111, shadowOf(folder).getResultCode());
		// Unlocked pictures return under GalleryLocker_UnLocked_Pic/Images/<folder> with their
		// original names, and every lockedfiles row is removed.
		assertTrue(new File(storage, "GalleryLocker_UnLocked_Pic/Images/Trip/a.jpg").isFile());
		assertTrue(new File(storage, "GalleryLocker_UnLocked_Pic/Images/Trip/b.jpg").isFile());
		assertFalse(hidden("Trip", "101").exists());
		assertEquals(Arrays.asList(), rows());
	}

	@Test
	public void selectedPicturesMoveToAnotherFolderAndLeaveTheSelection() throws Exception {
		ImageChildListHiddenActivity alone = open("Trip");
		alone.findViewById(R.id.ibtnEdit).performClick();
		alone.findViewById(R.id.selectAllBut).performClick();
		alone.findViewById(R.id.move_images_but).performClick();
		// allfolders here holds only Trip, so there is no other folder to move to and move only
		// shows its toast.
		assertEquals(alone.getString(R.string.no_other_folder_to_move), ShadowToast.getTextOfLatestToast());

		ImageChildListHiddenActivity folder = open("Trip", "Beach");
		GridView grid = folder.findViewById(R.id.imageGrid);
		folder.findViewById(R.id.ibtnEdit).performClick();
		tap(grid, 0);
		folder.findViewById(R.id.move_images_but).performClick();
		idle();
		// The target dialog lists the folders other than the current one, so it offers Beach
		// alone.
		ListView targets = ShadowDialog.getLatestDialog().findViewById(R.id.lvAddFolder);
		assertEquals(1, targets.getCount());
		View beach = targets.getChildAt(0);
		assertEquals("Beach", ((TextView) beach).getText().toString());
		beach.performClick();
		// The grid drops the moved picture. Its file moves to Beach under the same fileid, its
		// row's filepath becomes Beach, and the selection resets to 0.
		AppTestSupport.waitUntil(() -> grid.getCount() == 1);
		assertTrue(hidden("Beach", "101").isFile());
		assertFalse(hidden("Trip", "101").exists());
		assertEquals(Arrays.asList("101 Beach", "102 Trip"), rows());
		assertEquals("0 selected", ((TextView) folder.findViewById(R.id.tvTitle)).getText().toString());

		folder.findViewById(R.id.unlockimages_but).performClick();
		// The move cleared the selection, so unlock now only shows its toast.
		assertEquals(folder.getString(R.string.select_img_to_unlock), ShadowToast.getTextOfLatestToast());

		// The last picture leaves too: the grid empties.
		tap(grid, 0);
		folder.findViewById(R.id.move_images_but).performClick();
		idle();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvAddFolder)).getChildAt(0).performClick();
		AppTestSupport.waitUntil(() -> rows().equals(Arrays.asList("101 Beach", "102 Beach")));
		// The grid's children change only when a frame lays it out, so a second of looper time
		// passes before the child count is checked.
		shadowOf(folder.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a frame lays the grid out
		assertEquals(0, grid.getChildCount());
	}

	@Test
	public void leavingWhileAMoveRunsLetsItFinish() throws Exception {
		ActivityController<ImageChildListHiddenActivity> screen = folder("Trip", "Beach");
		GridView grid = screen.get().findViewById(R.id.imageGrid);
		moveFirstPicture(screen.get());
		// Pausing during the move does not stop it: the grid, the file and the row still update
		// afterwards.
		screen.pause(); // the screen turns off
		AppTestSupport.waitUntil(() -> grid.getCount() == 1);
		assertTrue(hidden("Beach", "101").isFile());
		assertEquals(Arrays.asList("101 Beach", "102 Trip"), rows());
	}

	@Test
	public void aMoveThatFailsKeepsThePictureInItsFolder() throws Exception {
		// A plain file named Beach blocks the target folder. The picture stays in Trip, both rows
		// keep Trip, and the selection still resets to "0 selected".
		new File(storage, ".hidegallerylocker/Images/Beach").createNewFile();
		ImageChildListHiddenActivity folder = open("Trip", "Beach");
		TextView title = folder.findViewById(R.id.tvTitle);
		moveFirstPicture(folder);
		AppTestSupport.waitUntil(() -> title.getText().toString().equals("0 selected"));
		assertTrue(hidden("Trip", "101").isFile());
		assertEquals(Arrays.asList("101 Trip", "102 Trip"), rows());
		assertEquals(2, ((GridView) folder.findViewById(R.id.imageGrid)).getCount());
	}

	@Test
	public void anUnlockThatCannotMoveAPictureKeepsItAndSaysSo() throws Exception {
		new File(storage, "GalleryLocker_UnLocked_Pic/Images").mkdirs();
		// A plain file where the unlocked Trip folder would go makes the unlock fail. Both hidden
		// files and both rows stay, and moving_failed is shown.
		new File(storage, "GalleryLocker_UnLocked_Pic/Images/Trip").createNewFile();
		ImageChildListHiddenActivity folder = open("Trip");
		unlockAll(folder);
		assertEquals(folder.getString(R.string.moving_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(hidden("Trip", "101").isFile());
		assertEquals(Arrays.asList("101 Trip", "102 Trip"), rows());
	}

	/** Selects every picture, unlocks them and waits for the screen to close. */
	private static void unlockAll(ImageChildListHiddenActivity folder) throws Exception {
		folder.findViewById(R.id.ibtnEdit).performClick();
		folder.findViewById(R.id.selectAllBut).performClick();
		folder.findViewById(R.id.unlockimages_but).performClick();
		idle();
		// Unlock asks for confirmation in a dialog fragment tagged "a", like lock and delete.
		confirm(folder, "a");
		AppTestSupport.waitUntil(folder::isFinishing);
	}

	/** Selects the first picture and picks the first folder the move offers. */
	private static void moveFirstPicture(ImageChildListHiddenActivity folder) {
		folder.findViewById(R.id.ibtnEdit).performClick();
		tap(folder.findViewById(R.id.imageGrid), 0);
		folder.findViewById(R.id.move_images_but).performClick();
		idle();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvAddFolder)).getChildAt(0).performClick();
	}

	/** The locked folder as the main screen opens it: its name and the names of all image folders. */
	static ImageChildListHiddenActivity open(String name, String... others) {
		// open returns only the screen, while folder keeps the controller so tests can drive pause
		// and other lifecycle steps.
		return folder(name, others).get();
	}

	static ActivityController<ImageChildListHiddenActivity> folder(String name, String... others) {
		ArrayList<String> all = new ArrayList<>(Arrays.asList(others));
		// The current folder is put first in allfolders, followed by the others, which the move
		// dialog then offers.
		all.add(0, name);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageChildListHiddenActivity.class)
				.putExtra("foldername", name).putStringArrayListExtra("allfolders", all);
		return Robolectric.buildActivity(ImageChildListHiddenActivity.class, intent).setup();
	}

	/** A picture already locked: its file under the hidden folder and its row, as the lock leaves them. */
	static void lock(String folder, String fileid, String name) throws Exception {
		// The file on disk is named by fileid only, and the original name is kept in the row.
		writeImage(".hidegallerylocker/Images/" + folder + "/" + fileid, 4, 4);
		ContentValues row = new ContentValues();
		row.put("fileid", fileid);
		row.put("filepath", folder);
		row.put("filename", name);
		row.put("thumbnailpath", "");
		row.put("type", "image");
		new DBCommunicator(RuntimeEnvironment.getApplication()).insertvalues(row, "lockedfiles");
	}

	static File hidden(String folder, String fileid) {
		return new File(storage, ".hidegallerylocker/Images/" + folder + "/" + fileid);
	}

	/** "fileid folder" of every row of lockedfiles. */
	static ArrayList<String> rows() {
		SQLiteDatabase db = new DBCommunicator(RuntimeEnvironment.getApplication()).dbhelper.getReadableDatabase();
		// fileid is read as text, so ordering is by string, which keeps 101 before 102.
		Cursor cursor = db.rawQuery("select fileid, filepath from lockedfiles order by fileid", null);
		ArrayList<String> rows = new ArrayList<>();
		while (cursor.moveToNext()) {
			rows.add(cursor.getString(0) + " " + cursor.getString(1));
		}
		db.close();
		return rows;
	}
}
