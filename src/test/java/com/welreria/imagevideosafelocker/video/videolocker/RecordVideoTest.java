/*
 * Tests recording into a locked folder. The folder screen's camera button starts
 * VideoCaptureActivity, and two taps on the capture button start and stop recording. After the
 * stop, the recording is expected to be moved into the hidden folder with a lockedfiles row and
 * result code 1111. Between the taps the test writes 12 bytes at the recording path, as a device
 * recorder would. The second test blocks the folder with a plain file and expects no row and the
 * recording left in place. Both call LockVideosTest.resetStatics first so storage is set for its
 * helpers.
 */
package com.welreria.imagevideosafelocker.video.videolocker;

import static com.welreria.imagevideosafelocker.video.videolocker.LockVideosTest.rows;
import static com.welreria.imagevideosafelocker.video.videolocker.LockVideosTest.started;
import static com.welreria.imagevideosafelocker.video.videolocker.LockVideosTest.storage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.GridView;

import com.welreria.imagevideosafelocker.R;
import com.welreria.imagevideosafelocker.image.imagelocker.Preview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Add from camera in the locked folder "Trip": record, stop, and the video is locked there. */
@RunWith(RobolectricTestRunner.class)
public class RecordVideoTest {

	@Test
	public void aRecordedVideoIsLockedIntoTheFolder() throws Exception {
		// Sets storage and clears statics before anything reads them.
		new LockVideosTest().resetStatics();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoChildListHiddenActivity.class)
				.putExtra("foldername", "Trip").putStringArrayListExtra("allfolders", new ArrayList<String>());
		ActivityController<VideoChildListHiddenActivity> folderController =
				Robolectric.buildActivity(VideoChildListHiddenActivity.class, intent).setup();
		VideoChildListHiddenActivity folder = folderController.get();
		folder.findViewById(R.id.add_from_camera_but).performClick();
		// Stopping the folder screen lets restart().resume() at the end reload it as on return.
		folderController.pause().stop();
		VideoCaptureActivity camera = LockVideosTest.<VideoCaptureActivity>started(folder).get();
		// The camera screen places a Preview as the first child of its preview layout.
		assertTrue(((ViewGroup) camera.findViewById(R.id.flPreviewlayout)).getChildAt(0) instanceof Preview);

		// Start, then play the device: the recorder writes the video where it was told.
		camera.findViewById(R.id.ivTakepicture).performClick();
		// camera.path is read after the first tap, and the recording is written there.
		File recorded = new File(camera.path);
		try (FileOutputStream out = new FileOutputStream(recorded)) {
			out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
		}
		camera.findViewById(R.id.ivTakepicture).performClick();

		assertTrue(camera.isFinishing());
		assertEquals(1111, shadowOf(camera).getResultCode());
		// The recording is moved rather than copied, so the original no longer exists.
		assertFalse(recorded.exists());
		Cursor c = rows(camera);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Trip", c.getString(1));
		// The row keeps the recording's own file name, while the hidden copy is named by fileid.
		assertEquals(recorded.getName(), c.getString(2));
		assertTrue(new File(storage, ".hidegallerylocker/Videos/Trip/" + c.getString(0)).exists());
		c.close();

		// Back on the folder screen, the grid lists the one recorded video.
		folderController.restart().resume();
		assertEquals(1, ((GridView) folder.findViewById(R.id.imageList)).getAdapter().getCount());
	}

	@Test
	public void aRecordingThatCannotBeMovedGetsNoRow() throws Exception {
		new LockVideosTest().resetStatics();
		// A plain file takes the hidden Trip folder's path, so the recording cannot be moved in.
		LockVideosTest.write(".hidegallerylocker/Videos/Trip"); // a plain file where the folder must be
		// The capture screen is built directly, with the target folder given as the "outputFolder"
		// extra.
		VideoCaptureActivity camera = Robolectric.buildActivity(VideoCaptureActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), VideoCaptureActivity.class).putExtra("outputFolder", "Trip")).setup().get();
		camera.findViewById(R.id.ivTakepicture).performClick();
		// The recording is written at the storage root under the name taken from camera.path,
		// rather than at camera.path itself.
		File recorded = LockVideosTest.write(new File(camera.path).getName());
		camera.findViewById(R.id.ivTakepicture).performClick();

		// The failed move leaves the recording in place.
		assertTrue(recorded.exists());
		Cursor c = rows(camera);
		assertEquals(0, c.getCount());
		c.close();
	}
}
