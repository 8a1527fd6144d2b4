/*
 * Full-screen camera screen that takes one photo, saves it as a JPEG in external storage and moves
 * it into a hidden per-folder location recorded in the "lockedfiles" table. onCreate applies the
 * theme from the configured style color, builds the preview and reads the target folder and stored
 * flash mode; onResume opens the back camera and turns on autofocus where supported, and onPause
 * releases it. A capture tap applies the flash mode, may autofocus first, and hands the JPEG to
 * jpegCallback, which saves it on a worker thread and calls lockPicture to move it, insert the row
 * and finish with result 1111. The static TopParentActivity.isLock and isResume flags are set and
 * cleared as the screen is entered and left.
 */
package com.welreria.imagevideosafelocker.image.imagelocker;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welreria.imagevideosafelocker.R;
import com.welreria.imagevideosafelocker.commonutils.ConfigurationManager;
import com.welreria.imagevideosafelocker.commonutils.DBCommunicator;
import com.welreria.imagevideosafelocker.commonutils.EPreferences;
import com.welreria.imagevideosafelocker.commonutils.FileUtils;
import com.welreria.imagevideosafelocker.gallerylock.TopParentActivity;
import com.welreria.imagevideosafelocker.image.utils.GetImageFiles;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

@SuppressLint("NewApi")
public class CameraPreviewActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Held only between onResume and onPause; null after pause or when opening failed, so every
	 * use checks it.
	 */
	private Camera mCamera;
	private Preview mPreview;
	/**
	 * These values are what gets saved under the "flash" preference, so changing them changes the
	 * meaning of stored settings.
	 */
	private static final int FLASH_ON =1;
	private static final int FLASH_OFF =2;
	private static final int FLASH_AUTO =3;
	private ImageView ivTakepicture, ivLight;
	private FrameLayout flPreviewlayout;
	private String outputFolderName;
	private DBCommunicator dbCommunicator;
	private FileUtils fileUtils;
	private EPreferences preferences;
	private boolean isRestoreClick;
	private ProgressDialog progressDialog;
	private ProgressView progressWheel;
	public ConfigurationManager configurationManager;
	public int currentColor;
	private boolean isFlashAvailable = true;
	int islight = FLASH_OFF;
	/**
	 * Set in init from the screen size with width and height swapped.
	 */
	public static int camerawidth;
	public static int cameraheight;
	boolean canfocus = false;
	String path;
	/**
	 * True from the start of a capture until focus fails or the next onResume resets it.
	 */
	private boolean capturing;
	/**
	 * Written on the save thread in lockPicture and read in the UI runnable it posts.
	 */
	private boolean movingFailed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Theme is chosen and set before super.onCreate so it applies before any view is inflated.
		initTop();
		setStyle(currentColor);
		super.onCreate(savedInstanceState);
		// make the window fullscreen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.preview);
		// Stays true while this screen is shown; back, leaving the app and a successful save each
		// clear it.
		TopParentActivity.isLock = true;
		// Create our Preview view and add it to the preview layout.
		bindView();
		init();
		addListener();
		// mPreview exists only after bindView, and addListener has already attached its tap
		// handler.
		flPreviewlayout.addView(mPreview);

		// Without flash the toggle is hidden and isFlashAvailable stops both the toggle and
		// takePicture from touching flash mode.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){
			ivLight.setVisibility(View.GONE);
			isFlashAvailable = false;
		}
	}

	private void initTop() {
		// The shared ConfigurationManager is initialized with this context before getInstance is
		// asked for it.
		if (configurationManager == null) {
			ConfigurationManager.Init(this);
			configurationManager = ConfigurationManager
					.getInstance();

		}
		currentColor = configurationManager.getStyleColor();
	}

	/**
	 * Matches the stored color against six palette colors; any other value falls back to the green
	 * theme.
	 */
	private void setStyle(int currentStyleColor) {
		if (currentStyleColor == getResources().getColor(R.color.black_500)) {
			setTheme(R.style.AppTheme_Black);
		} else if (currentStyleColor == getResources().getColor(
				R.color.green_500)) {
			setTheme(R.style.AppTheme_Green);
		} else if (currentStyleColor == getResources().getColor(R.color.red_500)) {
			setTheme(R.style.AppTheme_red);
		} else if (currentStyleColor == getResources().getColor(R.color.blue_500)) {
			setTheme(R.style.AppTheme_blue);
		} else if (currentStyleColor == getResources().getColor(
				R.color.orange_500)) {
			setTheme(R.style.AppTheme_orange);
		} else if (currentStyleColor == getResources().getColor(
				R.color.purple_500)) {
			setTheme(R.style.AppTheme_purple);
		} else {
			setTheme(R.style.AppTheme_Green);
		}
	}

	private void bindView() {
		ivLight = (ImageView) findViewById(R.id.ivFlashLight);
		ivTakepicture = (ImageView) findViewById(R.id.ivTakepicture);
		flPreviewlayout = (FrameLayout) findViewById(R.id.flPreviewlayout);
		mPreview = new Preview(this);

	}

	private void init() {
		outputFolderName = getIntent().getStringExtra("outputFolder");
		dbCommunicator = new DBCommunicator(this);
		fileUtils = new FileUtils();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// For a 1080x1920 portrait screen this gives camerawidth 1920 and cameraheight 980.
		camerawidth = metrics.heightPixels;
		cameraheight = metrics.widthPixels-100;
		preferences = new EPreferences(this, "gallerylocker",
				Context.MODE_PRIVATE);
		// With nothing stored this yields FLASH_ON, overriding the field's initial FLASH_OFF.
		islight = preferences.getPreferencesInt("flash", FLASH_ON);
	}

	private void addListener() {
		ivTakepicture.setOnClickListener(this);
		ivLight.setOnClickListener(this);
		// Tapping the preview only refocuses; the focus result is ignored.
		mPreview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCamera != null) {
					mCamera.autoFocus(new Camera.AutoFocusCallback() {

						@Override
						public void onAutoFocus(boolean success, Camera camera) {
						}
					});
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTakepicture:
			takePicture();
			break;
		case R.id.ivFlashLight:
			if (isFlashAvailable) {
				// Cycles ON to OFF to AUTO and back to ON, showing the new state's icon and saving
				// it so the next opening starts in that mode.
				switch (islight) {

				case FLASH_ON: {
					ivLight.setImageResource(R.drawable.flash_selector2);
					preferences.setPreferencesInt("flash", FLASH_OFF);
					islight = FLASH_OFF;
					break;
				}
				case FLASH_OFF: {
					ivLight.setImageResource(R.drawable.flash_selector3);
					preferences.setPreferencesInt("flash", FLASH_AUTO);
					islight = FLASH_AUTO;
					break;
				}
				case FLASH_AUTO: {
					ivLight.setImageResource(R.drawable.flash_selector);
					preferences.setPreferencesInt("flash", FLASH_ON);
					islight = FLASH_ON;
					break;
				}
				}
			}
			break;
		}
	}

	public void takePicture() {
		// One capture at a time: the camera refuses a second one while a picture is being taken.
		if (mCamera != null && !capturing) {
			capturing = true;
			if (isFlashAvailable) {

				// Flash is applied just before each capture from islight, not when the toggle is
				// tapped.
				switch (islight) {
				case FLASH_ON:
					Camera.Parameters p = mCamera.getParameters();
					p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
					mCamera.setParameters(p);
					break;
				case FLASH_OFF:
					Camera.Parameters p1 = mCamera.getParameters();
					p1.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					mCamera.setParameters(p1);
					break;
				case FLASH_AUTO:
					Camera.Parameters p2 = mCamera.getParameters();
					p2.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
					mCamera.setParameters(p2);
					break;

				}
			}

			// On API 17 the capture skips autofocus even when the camera supports it.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
				mCamera.takePicture(null, rawCallback, jpegCallback);
			} else {
				// canfocus comes from the focus-mode check in onResume.
				if (canfocus) {
					mCamera.autoFocus(new Camera.AutoFocusCallback() {

						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							// If focusing fails, no picture is taken and nothing is saved, and the
							// next tap tries again.
							if (success)
								camera.takePicture(null, rawCallback,
										jpegCallback);
							else
								capturing = false;

						}
					});
				} else {
					mCamera.takePicture(null, rawCallback, jpegCallback);
				}

			}
		}
	}

	public Camera.PictureCallback rawCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

		}
	};

	/**
	 * Shows a non-cancelable progress dialog and hands the JPEG bytes to a worker thread for
	 * decoding and saving.
	 */
	public Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(final byte[] data, final Camera camera) {
			progressDialog = new ProgressDialog(CameraPreviewActivity.this,
					R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
			TextView tvPdMessage = (TextView) progressDialog
					.findViewById(R.id.tvPdMessage);
			progressWheel = (ProgressView) progressDialog
					.findViewById(R.id.progress_wheel);
			progressWheel.start();
			tvPdMessage.setText(getString(R.string.saving));
			// The user cannot dismiss the dialog; it closes only through lockPicture or the
			// IOException branch.
			progressDialog.setCancelable(false);
			progressDialog.setProgress(0);

			new Thread(new Runnable() {

				@Override
				public void run() {

					Bitmap bitmap = getPicFromBytes(data);
					// A landscape frame is turned 90 degrees so the saved image is portrait, e.g.
					// 2048x1536 becomes 1536x2048.
					if (bitmap.getWidth() > bitmap.getHeight()){
						Matrix matrix = new Matrix();
						matrix.postRotate(90);

						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

					}
					// Temporary file in the external storage root, named by the current time;
					// lockPicture moves it away.
					File file = new File(Environment.getExternalStorageDirectory(),System.currentTimeMillis()+".jpg");
					try {
						if(!file.getParentFile().exists()){
							file.getParentFile().mkdirs();
						}
						FileOutputStream fos=new FileOutputStream(file);
						try {
							// Re-encodes the decoded bitmap as JPEG at quality 80.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
							fos.flush();
						} finally {
							fos.close();
						}
						// Runs on this worker thread; lockPicture posts the dialog dismissal
						// itself.
						lockPicture(file);
					} catch (IOException e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progressDialog.dismiss();

							}
						});
					}
				// Frees the bitmap's pixel memory once the save attempt is over.
				bitmap.recycle();
				}
			}).start();

		}
	};

	/**
	 * Destination is the location for the storage root's name plus
	 * "/./.hidegallerylocker/Images/<outputFolderName>/<fileId>"; the moved file loses its .jpg
	 * name, which is kept in the filename column. fileId is read from the clock separately from
	 * the temporary file name, so the two can differ.
	 */
	private void lockPicture(File path) {
		movingFailed = false;
		ContentValues contentValues = new ContentValues();
		String fileId = "" + System.currentTimeMillis();
		String thumbnailpath = GetImageFiles
				.getFileLocation(Environment.getExternalStorageDirectory()
						.getName())
				+ "/."
				+ "/.hidegallerylocker"
				+ "/"
				+ "Images/"
				+ outputFolderName
				+ "/"
				+ fileId;
		// The row keys the file by fileId, stores the folder name as filepath and the new location
		// as thumbnailpath.
		contentValues.put("fileid", fileId);
		contentValues.put("filepath", outputFolderName);
		contentValues.put("filename", path.getName());
		contentValues.put("thumbnailpath", thumbnailpath);
		contentValues.put("type", "image");

		// The row is inserted once the file is moved. A failed move leaves the picture where it
		// was saved, with no row, and says so.
		try {
			fileUtils.moveFile(path.getAbsolutePath(), thumbnailpath);
			dbCommunicator.insertvalues(contentValues,
					"lockedfiles");
			// Result code 1111 tells the caller that a picture was locked.
			setResult(1111, new Intent());
			// Makes the next onResume clear TopParentActivity.isResume.
			isRestoreClick = true;
			finish();

			TopParentActivity.isLock = false;

		} catch (IOException e) {
			e.printStackTrace();
			movingFailed = true;
		}
		// Dismissal is posted to the UI thread because this method runs on the save thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressDialog.dismiss();
				if (movingFailed)
					Toast.makeText(CameraPreviewActivity.this, getString(R.string.moving_failed), Toast.LENGTH_SHORT).show();

			}
		});
	}

	/**
	 * Two-pass decode: the first pass reads only the size, then inSampleSize is the longer side
	 * divided by 2048, rounded. A 4000x3000 JPEG gives 4000/2048 = 1.95, rounded to 2, about
	 * 2000x1500; a 3000-pixel side gives 1.46, rounded to 1, so the result can exceed 2048. Null
	 * bytes return null.
	 */
	public static Bitmap getPicFromBytes(byte[] bytes) {
		Bitmap bitmap = null;
		int maxsize=2048;
		if (bytes != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
					options);
			int inSampleSize = 1;
			if (options.outWidth >= options.outHeight) {
				if (options.outWidth >= maxsize)
					inSampleSize = Math.round((float) options.outWidth
							/ maxsize);
			} else {
				if (options.outHeight >= maxsize)
					inSampleSize = Math.round((float) options.outHeight
							/ maxsize);
			}
			// Fresh options so the second pass decodes pixels rather than bounds only.
			options = new BitmapFactory.Options();
			options.inSampleSize = inSampleSize;
			bitmap = BitmapFactory.decodeByteArray(bytes, 0,
					bytes.length, options);
		}
		return bitmap;
	}

	@Override
	protected void onResume() {

		// Set only after a successful save in lockPicture.
		if (isRestoreClick) {
			isRestoreClick = false;
			TopParentActivity.isResume = false;
		}
		super.onResume();
		// Reopened on every resume because onPause releases it, so a capture can start again. With
		// no back camera, or one held by another app, the preview stays blank.
		capturing = false;
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// Passes null when the camera could not be opened.
		mPreview.setCamera(mCamera);
		if (mCamera != null) {
			Camera.Parameters p = mCamera.getParameters();

			focuslist = p.getSupportedFocusModes();
			// The first supported auto focus mode is set on the camera and enables autofocus
			// before captures.
			for (int i = 0; i < focuslist.size(); i++) {
				// canfocus is only ever set to true here.
				if (focuslist.get(i).equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
					canfocus = true;
					p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					mCamera.setParameters(p);
					break;
				}
			}
		}

		// Brings the toggle icon in line with islight, using the same icon per state as the
		// toggle.
		switch (islight) {
		case FLASH_ON:
			ivLight.setImageResource(R.drawable.flash_selector);
			break;
		case FLASH_OFF:
			ivLight.setImageResource(R.drawable.flash_selector2);
			break;
		case FLASH_AUTO:

			ivLight.setImageResource(R.drawable.flash_selector3);
			break;
		}
		// Each resume empties the app's external cache directory on a background thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				File[] file = getExternalCacheDir().listFiles();
				for (int i = 0; i < file.length; i++) {
					FileUtils.deleteFile(file[i]);
				}
			}
		}).start();
	}

	/**
	 * Filled in onResume from the open camera's supported focus modes.
	 */
	List<String> focuslist;

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			mPreview.setCamera(null);
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		finish();
		TopParentActivity.isLock = false;
		TopParentActivity.isResume = true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back clears the lock flag without setting isResume.
		TopParentActivity.isLock = false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
