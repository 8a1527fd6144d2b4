/*
 * Tests the camera screen that a locked image folder opens. It checks that a captured JPEG ends up
 * in the hidden folder with a lockedfiles row, that the flash button cycles through three states
 * and keeps the last one for the next opening, that a failed move writes no row, and that a second
 * tap during a capture is ignored. Captures are simulated by calling the screen's jpegCallback
 * directly with JPEG bytes built from a bitmap. Each test starts from LockImagesTest.prepare,
 * which resets the statics and storage shared with the other image tests.
 */
package com.welreria.imagevideosafelocker.image.imagelocker;

import static com.welreria.imagevideosafelocker.AppTestSupport.next;
import static com.welreria.imagevideosafelocker.image.imagelocker.LockImagesTest.storage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welreria.imagevideosafelocker.AppTestSupport;
import com.welreria.imagevideosafelocker.R;
import com.welreria.imagevideosafelocker.commonutils.DBCommunicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

/** A picture taken with the camera screen is locked into the folder. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	@Before
	public void setUp() {
		LockImagesTest.prepare();
		// Declares a camera flash on the device; with the default flash state the first test then
		// expects FLASH_MODE_ON in the camera parameters after a tap.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
	}

	@Test
	public void takenPictureIsLockedIntoTheFolder() throws Exception {
		ImageChildListHiddenActivity folder = LockedImageFolderTest.open("Trip");
		folder.findViewById(R.id.add_from_camera_but).performClick();
		CameraPreviewActivity screen = next(folder);
		assertTrue(((FrameLayout) screen.findViewById(R.id.flPreviewlayout)).getChildAt(0) instanceof Preview);
		// The camera is a private field of the screen, so it is read by reflection; its shadow
		// then reports autofocus requests and the parameters the screen set.
		Camera camera = ReflectionHelpers.getField(screen, "mCamera");
		screen.findViewById(R.id.ivTakepicture).performClick();
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());

		// The picture is 8 wide and 4 high, and the saved file is asserted to be 4 wide and 8
		// high, so the screen stores it turned a quarter, with width and height swapped.
		ByteArrayOutputStream landscape = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, landscape);
		screen.jpegCallback.onPictureTaken(landscape.toByteArray(), camera);
		// waitUntil polls until the screen closes, and the file and row checks below rely on the
		// save having completed by then.
		AppTestSupport.waitUntil(screen::isFinishing);
		assertEquals(1111, shadowOf(screen).getResultCode());
		SQLiteDatabase db = new DBCommunicator(RuntimeEnvironment.getApplication()).dbhelper.getReadableDatabase();
		// The row keeps the original .jpg name, while the file on disk is named by fileid, which
		// is why the path below is built from column 0.
		Cursor row = db.rawQuery("select fileid from lockedfiles where filepath='Trip' and type='image' and filename like '%.jpg'", null);
		assertTrue(row.moveToFirst());
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		// inJustDecodeBounds reads only the header and fills outWidth and outHeight without
		// decoding pixels.
		BitmapFactory.decodeFile(new File(storage, ".hidegallerylocker/Images/Trip/" + row.getString(0)).getPath(), size);
		assertEquals(4, size.outWidth);
		assertEquals(8, size.outHeight);
		db.close();
	}

	@Test
	public void flashCyclesOnOffAutoAndIsRemembered() {
		// The screen is opened directly with outputFolder as an extra, so no folder screen is
		// involved.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraPreviewActivity.class).putExtra("outputFolder", "Trip");
		CameraPreviewActivity screen = Robolectric.buildActivity(CameraPreviewActivity.class, intent).setup().get();
		ImageView flash = screen.findViewById(R.id.ivFlashLight);
		// getCreatedFromResId reports which drawable resource the shadow was built from, so each
		// tap is checked by resource: selector, then selector2, then selector3, then back to
		// selector.
		assertEquals(R.drawable.flash_selector, shadowOf(flash.getDrawable()).getCreatedFromResId());
		flash.performClick();
		assertEquals(R.drawable.flash_selector2, shadowOf(flash.getDrawable()).getCreatedFromResId());
		flash.performClick();
		assertEquals(R.drawable.flash_selector3, shadowOf(flash.getDrawable()).getCreatedFromResId());
		flash.performClick();
		assertEquals(R.drawable.flash_selector, shadowOf(flash.getDrawable()).getCreatedFromResId());
		// This fourth tap leaves the state at selector2. The fresh screen below must show
		// selector2 again, which proves the state is remembered across openings, and with it a
		// capture sets FLASH_MODE_OFF (selector gives ON, as the first test shows).
		flash.performClick();

		CameraPreviewActivity again = Robolectric.buildActivity(CameraPreviewActivity.class, intent).setup().get();
		assertEquals(R.drawable.flash_selector2,
				shadowOf(((ImageView) again.findViewById(R.id.ivFlashLight)).getDrawable()).getCreatedFromResId());
		again.findViewById(R.id.ivTakepicture).performClick();
		Camera camera = ReflectionHelpers.getField(again, "mCamera");
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
	}

	@Test
	public void aPictureThatCannotBeMovedLeavesNoRowAndSaysSo() throws Exception {
		// A plain file named Trip sits where the hidden folder must go, so the folder cannot be
		// created and moving the picture fails.
		new File(storage, ".hidegallerylocker/Images").mkdirs();
		new File(storage, ".hidegallerylocker/Images/Trip").createNewFile();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraPreviewActivity.class).putExtra("outputFolder", "Trip");
		CameraPreviewActivity screen = Robolectric.buildActivity(CameraPreviewActivity.class, intent).setup().get();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		screen.jpegCallback.onPictureTaken(jpeg.toByteArray(), ReflectionHelpers.getField(screen, "mCamera"));
		// The progress dialog closing marks the end of the failed save. The screen stays open,
		// shows the moving_failed toast, and leaves lockedfiles empty.
		AppTestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(screen.getString(R.string.moving_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals(new ArrayList<String>(), LockedImageFolderTest.rows());
	}

	@Test
	public void aSecondTapWhileAPictureIsTakenStartsNoSecondCapture() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraPreviewActivity.class).putExtra("outputFolder", "Trip");
		CameraPreviewActivity screen = Robolectric.buildActivity(CameraPreviewActivity.class, intent).setup().get();
		Camera camera = ReflectionHelpers.getField(screen, "mCamera");
		int[] taken = { 0 };
		// The replacement callback only counts calls and never saves, so the screen stays busy
		// with the first picture.
		screen.jpegCallback = (data, c) -> taken[0]++; // the picture is still being saved
		screen.findViewById(R.id.ivTakepicture).performClick();
		// The shadow camera never calls back on its own, so invoking the autofocus callback is
		// what triggers the capture and reaches the counting callback exactly once.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		assertEquals(1, taken[0]);
		screen.findViewById(R.id.ivTakepicture).performClick();
		// Invoking the callback cleared the shadow's pending request, so false here means the
		// second tap requested no new autofocus.
		assertFalse(shadowOf(camera).hasRequestedAutoFocus());
	}
}
