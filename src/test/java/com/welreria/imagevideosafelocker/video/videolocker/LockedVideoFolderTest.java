/*
 * Tests the screen of one locked video folder, built directly with foldername "Trip" and a list of
 * all folders. setUp places two videos, each both as a hidden file named by its id and as a
 * lockedfiles row. The tests cover playing a video, the toasts for an empty selection or no other
 * folder, unlock, delete and move. Failures are forced by a plain file standing where a target
 * folder must be, and one test lets a move finish after pause. open() must run before grid,
 * title() or select() are used.
 */
package com.welreria.imagevideosafelocker.video.videolocker;

import static com.welreria.imagevideosafelocker.AppTestSupport.idle;
import static com.welreria.imagevideosafelocker.AppTestSupport.waitUntil;
import static com.welreria.imagevideosafelocker.video.videolocker.LockVideosTest.clickDialogButton;
import static com.welreria.imagevideosafelocker.video.videolocker.LockVideosTest.row;
import static com.welreria.imagevideosafelocker.video.videolocker.LockVideosTest.rows;
import static com.welreria.imagevideosafelocker.video.videolocker.LockVideosTest.storage;
import static com.welreria.imagevideosafelocker.video.videolocker.LockVideosTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.rey.material.app.Dialog;
import com.welreria.imagevideosafelocker.R;
import com.welreria.imagevideosafelocker.commonutils.DBCommunicator;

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

/** The locked folder "Trip" as the main screen opens it, holding clip.mp4 (id 1) and trip.mp4 (id 2). */
@RunWith(RobolectricTestRunner.class)
public class LockedVideoFolderTest {
	/**
	 * These three fields are set by open() and are null before it runs.
	 */
	ActivityController<VideoChildListHiddenActivity> controller;
	VideoChildListHiddenActivity folder;
	GridView grid;

	@Before
	public void setUp() throws Exception {
		// Borrows LockVideosTest.resetStatics so storage is set before write uses it below.
		new LockVideosTest().resetStatics();
		String[] names = { "clip.mp4", "trip.mp4" };
		for (int i = 0; i < 2; i++) {
			// Hidden file names are the fileids "1" and "2", matching the rows inserted next.
			write(".hidegallerylocker/Videos/Trip/" + (i + 1));
			ContentValues values = new ContentValues();
			values.put("fileid", "" + (i + 1));
			values.put("filepath", "Trip");
			values.put("filename", names[i]);
			values.put("thumbnailpath", "/.thumbnails/x" + i);
			values.put("duration", "");
			values.put("filesize", "12 B");
			values.put("type", "video");
			new DBCommunicator(RuntimeEnvironment.getApplication()).insertvalues(values, "lockedfiles");
		}
	}

	/**
	 * allFolders becomes the "allfolders" extra. The move targets are the folders other than Trip,
	 * so open("Trip") alone leaves nothing to move to, and ("Trip", "Holiday") gives the single
	 * target Holiday.
	 */
	void open(String... allFolders) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoChildListHiddenActivity.class)
				.putExtra("foldername", "Trip")
				.putStringArrayListExtra("allfolders", new ArrayList<>(Arrays.asList(allFolders)));
		controller = Robolectric.buildActivity(VideoChildListHiddenActivity.class, intent).setup();
		folder = controller.get();
		grid = (GridView) folder.findViewById(R.id.imageList);
	}

	String title() {
		return ((TextView) folder.findViewById(R.id.tvTitle)).getText().toString();
	}

	/** Edit, then taps the videos at the given positions. */
	void select(int... positions) {
		// Edit mode is needed for taps to select; outside it a tap plays the video. With no
		// positions, this only enters edit mode, showing "0 selected".
		folder.findViewById(R.id.ibtnEdit).performClick();
		for (int p : positions) {
			grid.performItemClick(row(grid, p), p, 0);
		}
	}

	@Test
	public void tappingAVideoPlaysItsHiddenFile() throws Exception {
		open("Trip");
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("clip.mp4", ((TextView) row(grid, 0).findViewById(R.id.titleTxt)).getText().toString());
		// Not in edit mode, so the tap starts a view intent instead of selecting.
		grid.performItemClick(row(grid, 0), 0, 0);
		Intent play = shadowOf(folder).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		// Canonical files are compared so that differing path forms still match. The played file
		// is the hidden one named by fileid 1, not clip.mp4.
		assertEquals(new File(storage, ".hidegallerylocker/Videos/Trip/1").getCanonicalFile(),
				new File(play.getData().getPath()).getCanonicalFile());
	}

	@Test
	public void withNothingSelectedOrNoOtherFolderEachActionOnlyToasts() throws Exception {
		open("Trip");
		select();
		assertEquals("0 selected", title());
		folder.findViewById(R.id.delete_but).performClick();
		assertEquals(folder.getString(R.string.select_video_to_delete), ShadowToast.getTextOfLatestToast());
		folder.findViewById(R.id.unlockimages_but).performClick();
		assertEquals(folder.getString(R.string.select_video_to_unlock), ShadowToast.getTextOfLatestToast());
		folder.findViewById(R.id.move_images_but).performClick();
		assertEquals(folder.getString(R.string.select_video_to_move), ShadowToast.getTextOfLatestToast());
		// One video is now selected, but Trip is the only folder, so move gives the
		// no-other-folder toast joined to the videos string with a space.
		grid.performItemClick(row(grid, 0), 0, 0);
		folder.findViewById(R.id.move_images_but).performClick();
		assertEquals(folder.getString(R.string.no_other_folder_to_move) + " " + folder.getString(R.string.videos),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unlockMovesTheVideoBackUnderItsName() throws Exception {
		open("Trip");
		select(0);
		assertEquals("1 selected", title());
		folder.findViewById(R.id.unlockimages_but).performClick();
		// "a" is the tag of the confirmation dialog fragment.
		clickDialogButton(folder, "a", Dialog.ACTION_POSITIVE);
		waitUntil(folder::isFinishing);
		assertEquals(1111, shadowOf(folder).getResultCode());
		// Unlock restores the original name under GalleryLocker_UnLocked_Pic/Videos/Trip, removes
		// the hidden file and drops its row, leaving only trip.mp4.
		assertTrue(new File(storage, "GalleryLocker_UnLocked_Pic/Videos/Trip/clip.mp4").exists());
		assertFalse(new File(storage, ".hidegallerylocker/Videos/Trip/1").exists());
		Cursor c = rows(folder);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("trip.mp4", c.getString(2));
		c.close();
	}

	@Test
	public void unlockThatCannotMoveTheVideoKeepsItLockedAndSaysSo() throws Exception {
		// A plain file blocks the unlocked Videos/Trip folder, so the unlock move fails.
		write("GalleryLocker_UnLocked_Pic/Videos/Trip"); // a plain file where the folder must be
		open("Trip");
		select(0);
		folder.findViewById(R.id.unlockimages_but).performClick();
		clickDialogButton(folder, "a", Dialog.ACTION_POSITIVE);
		waitUntil(folder::isFinishing);
		assertEquals(folder.getString(R.string.moving_failed), ShadowToast.getTextOfLatestToast());
		// After the failure, the hidden file and both rows remain.
		assertTrue(new File(storage, ".hidegallerylocker/Videos/Trip/1").exists());
		Cursor c = rows(folder);
		assertEquals(2, c.getCount());
		c.close();
	}

	@Test
	public void deleteRemovesFilesAndRowsAndClosesItsDialog() throws Exception {
		open("Trip");
		select();
		folder.selectAllClicked(folder.findViewById(R.id.selectAllBut));
		assertEquals("2 selected", title());
		folder.findViewById(R.id.delete_but).performClick();
		clickDialogButton(folder, "a", Dialog.ACTION_POSITIVE);
		// The dialog fragment is already gone right after the positive click, before the deletion
		// finishes.
		assertNull(folder.getSupportFragmentManager().findFragmentByTag("a"));
		waitUntil(folder::isFinishing);
		assertFalse(new File(storage, ".hidegallerylocker/Videos/Trip/1").exists());
		assertFalse(new File(storage, ".hidegallerylocker/Videos/Trip/2").exists());
		Cursor c = rows(folder);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void moveTakesTheVideoToTheOtherFolderAndEndsTheSelection() throws Exception {
		open("Trip", "Holiday");
		select(0);
		folder.findViewById(R.id.move_images_but).performClick();
		ListView targets = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvAddFolder);
		assertEquals(1, targets.getAdapter().getCount());
		TextView holiday = (TextView) targets.getAdapter().getView(0, null, targets).findViewById(R.id.row_spn_tv);
		assertEquals("Holiday", holiday.getText().toString());
		holiday.performClick();
		// The grid is refreshed after the move completes, so the test waits for it to drop to one
		// video.
		waitUntil(() -> grid.getAdapter().getCount() == 1);
		// The moved file keeps its id name under Holiday, and its row's filepath changes to
		// Holiday.
		assertTrue(new File(storage, ".hidegallerylocker/Videos/Holiday/1").exists());
		Cursor c = rows(folder);
		c.moveToFirst();
		assertEquals("Holiday", c.getString(1));
		c.close();
		// The move ends the selection: unlock then only toasts, and no confirmation fragment "a"
		// is opened.
		assertEquals("0 selected", title());
		folder.findViewById(R.id.unlockimages_but).performClick();
		idle();
		assertEquals(folder.getString(R.string.select_video_to_unlock), ShadowToast.getTextOfLatestToast());
		assertNull(folder.getSupportFragmentManager().findFragmentByTag("a"));
	}

	/** Taps the move target "Holiday" in the dialog that the move button opens. */
	void moveToHoliday() {
		folder.findViewById(R.id.move_images_but).performClick();
		ListView targets = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvAddFolder);
		targets.getAdapter().getView(0, null, targets).findViewById(R.id.row_spn_tv).performClick();
	}

	@Test
	public void moveThatCannotMoveTheVideoKeepsItInTheFolder() throws Exception {
		write(".hidegallerylocker/Videos/Holiday"); // a plain file where the folder must be
		open("Trip", "Holiday");
		select(0);
		moveToHoliday();
		// Even a failed move ends the selection. The file, its row and both grid entries stay in
		// Trip.
		waitUntil(() -> title().equals("0 selected"));
		assertTrue(new File(storage, ".hidegallerylocker/Videos/Trip/1").exists());
		Cursor c = rows(folder);
		c.moveToFirst();
		assertEquals("Trip", c.getString(1));
		c.close();
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void movingEveryVideoAwayEmptiesTheGrid() throws Exception {
		open("Trip", "Holiday");
		// getChildCount counts laid-out views, not adapter items, so it reads 2 only after setup
		// has laid the grid out.
		assertEquals(2, grid.getChildCount());
		select();
		folder.selectAllClicked(folder.findViewById(R.id.selectAllBut));
		moveToHoliday();
		waitUntil(() -> title().equals("0 selected"));
		// Idling one second lets a layout pass drop the children; the adapter count alone would
		// not prove the grid is empty.
		shadowOf(folder.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a frame lays the grid out
		assertEquals(0, grid.getChildCount());
	}

	@Test
	public void aMoveThatEndsAfterTheScreenPausedFinishesQuietly() throws Exception {
		open("Trip", "Holiday");
		select(0);
		moveToHoliday();
		// Pausing right after choosing the target makes the move complete while the screen is
		// paused. It is still expected to move the file, update the grid and finish the activity.
		controller.pause();
		waitUntil(() -> grid.getAdapter().getCount() == 1);
		assertTrue(new File(storage, ".hidegallerylocker/Videos/Holiday/1").exists());
		assertTrue(folder.isFinishing());
	}
}
