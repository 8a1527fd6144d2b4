/*
 * Records video from the back camera into a temporary file. When recording stops, it moves the
 * file into the hidden Videos folder and adds its database row. onResume opens the camera and
 * hands it to the Preview. startRecording unlocks the camera to a MediaRecorder, and
 * releaseMediaRecorder locks it back. onPause stops any recording before releasing the camera. The
 * static flags TopParentActivity.isLock and isResume are set on entry and cleared on each way out.
 */
package com.welreria.imagevideosafelocker.video.videolocker;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welreria.imagevideosafelocker.R;
import com.welreria.imagevideosafelocker.commonutils.Common;
import com.welreria.imagevideosafelocker.commonutils.DBCommunicator;
import com.welreria.imagevideosafelocker.commonutils.FileUtils;
import com.welreria.imagevideosafelocker.gallerylock.TopParentActivity;
import com.welreria.imagevideosafelocker.image.imagelocker.Preview;
import com.welreria.imagevideosafelocker.image.utils.GetImageFiles;
import com.welreria.imagevideosafelocker.video.utils.GetVideoFiles;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Records a video with the back camera straight into the hidden folder named by the
 * "outputFolder" extra. The capture button starts recording and, pressed again, stops it; the
 * video is then locked the way VideoChildListActivity locks a chosen video, and the screen closes
 * with result 1111.
 */
@SuppressLint("NewApi")
public class VideoCaptureActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Opened in onResume and released in onPause. It is null while paused or when no camera could
	 * be opened.
	 */
	private Camera mCamera;
	private Preview mPreview;
	/**
	 * Non-null only between startRecording and releaseMediaRecorder.
	 */
	private MediaRecorder mediaRecorder;
	private ImageView ivTakepicture;
	private FrameLayout flPreviewlayout;
	/**
	 * Serves both as the row's filepath and as the folder name in the target path.
	 */
	private String outputFolderName;
	private DBCommunicator dbCommunicator;
	private FileUtils fileUtils;
	private boolean isRestoreClick;
	/**
	 * True only after start() succeeded. It decides whether a press or onPause stops the
	 * recording.
	 */
	private boolean isRecording;
	/**
	 * The file the current recording is written to: a temporary file in the storage root, named by
	 * start time, that lockVideo moves into the hidden folder.
	 */
	public String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// make the window fullscreen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.preview);
		// Cleared again only on back, on leaving through home, or after a successful save.
		TopParentActivity.isLock = true;
		bindView();
		init();
		addListener();
		// Added once the view is built; the camera preview starts when both the surface exists and
		// onResume has handed over a camera.
		flPreviewlayout.addView(mPreview);
	}

	private void bindView() {
		ivTakepicture = (ImageView) findViewById(R.id.ivTakepicture);
		flPreviewlayout = (FrameLayout) findViewById(R.id.flPreviewlayout);
		// The layout is shared with CameraPreviewActivity; its flash modes are for pictures only.
		findViewById(R.id.ivFlashLight).setVisibility(View.GONE);
		mPreview = new Preview(this);
	}

	private void init() {
		outputFolderName = getIntent().getStringExtra("outputFolder");
		dbCommunicator = new DBCommunicator(this);
		fileUtils = new FileUtils();
	}

	private void addListener() {
		ivTakepicture.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTakepicture:
			if (isRecording) {
				stopRecording();
			} else {
				startRecording();
			}
			break;
		}
	}

	private void startRecording() {
		// With no camera, a press does nothing and isRecording stays false.
		if (mCamera != null) {
			// Named by the start time in milliseconds, so each start gets a fresh file name.
			path = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".mp4").getAbsolutePath();
			mediaRecorder = new MediaRecorder();
			// The recorder can use the camera only after this process unlocks it.
			mCamera.unlock();
			mediaRecorder.setCamera(mCamera);
			// Both sources are set before setProfile or setOutputFormat; the recorder's state
			// machine rejects them in the other order.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			// Null when the device has no back camera profile; the recorder's defaults are used then.
			CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
			if (profile != null) {
				mediaRecorder.setProfile(profile);
			} else {
				// The format comes before the encoders, which the recorder accepts only after
				// setOutputFormat.
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			}
			mediaRecorder.setOutputFile(path);
			// Recording frames are shown on the same surface the Preview draws to.
			mediaRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());
			// Portrait, as the preview shows it.
			mediaRecorder.setOrientationHint(90);
			try {
				mediaRecorder.prepare();
				mediaRecorder.start();
				isRecording = true;
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the recorder is released, which also locks the camera back, and the
				// partial file is removed. isRecording stays false, so the next press tries again.
				releaseMediaRecorder();
				new File(path).delete();
			}
		}
	}

	private void stopRecording() {
		// Cleared first, so the screen is ready to start again even when stop throws.
		isRecording = false;
		File file = new File(path);
		try {
			mediaRecorder.stop();
		} catch (RuntimeException e) {
			// stop() fails when no data was recorded, e.g. right after start; the file is unusable.
			e.printStackTrace();
			file.delete();
		}
		// Released whether or not stop succeeded, which also gives the camera back to this
		// process.
		releaseMediaRecorder();
		// Only a file that survived a successful stop is locked; a deleted one leaves nothing to
		// move.
		if (file.exists()) {
			lockVideo(file);
		}
	}

	private void releaseMediaRecorder() {
		// reset returns the recorder to its idle state before release frees it.
		mediaRecorder.reset();
		mediaRecorder.release();
		mediaRecorder = null;
		// Takes the camera back from the recorder.
		mCamera.lock();
	}

	/**
	 * Stores the video as VideoChildListActivity's LockingTask does: a "video" row in lockedfiles,
	 * then a move to <location>/./.hidegallerylocker/Videos/<outputFolderName>/<fileid>.
	 */
	private void lockVideo(File file) {
		GetImageFiles.createParentDirectorys();

		ContentValues values = new ContentValues();
		// The same millisecond value is the database id and the stored file's name, which has no
		// extension.
		String fileId = "" + System.currentTimeMillis();
		values.put("fileid", fileId);
		values.put("filepath", outputFolderName);
		values.put("filename", file.getName());
		// Same naming as VideoListActivity: the path without its extension and without any "/".
		values.put("thumbnailpath", "/.thumbnails/"
				+ path.substring(0, path.lastIndexOf(".")).replace("/", ""));
		values.put("duration", Common.getVideoDuration(path));
		// Measured before the move, from the temporary file.
		values.put("filesize", Common.getReadableFileSize(file.length()));
		values.put("type", "video");

		// The row is inserted only after the move, so a move that throws leaves no row.
		try {
			// For folder Trip and id 123, the target is
			// <location>/./.hidegallerylocker/Videos/Trip/123. Each "/." is the current folder, so
			// this is <location>/.hidegallerylocker/Videos/Trip/123.
			fileUtils.moveFile(path, GetVideoFiles.getFileLocation(path) + "/." + "/." + "hidegallerylocker"
					+ "/" + "Videos/" + outputFolderName + "/" + fileId);
			dbCommunicator.insertvalues(values, "lockedfiles");
			setResult(1111, new Intent());
			// Makes the next onResume reset isRestoreClick and clear TopParentActivity.isResume.
			isRestoreClick = true;
			finish();

			// Cleared only on this success path; a failed move leaves isLock set and the screen
			// open.
			TopParentActivity.isLock = false;

		} catch (IOException e) {
			// A failed move leaves the recording at path and inserts no row.
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {

		if (isRestoreClick) {
			isRestoreClick = false;
			TopParentActivity.isResume = false;
		}
		super.onResume();
		// Reopened on every resume because onPause releases it. With no back camera, or one held
		// by another app, the preview stays blank.
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// Called even when the open failed, so the Preview is given no camera to draw from.
		mPreview.setCamera(mCamera);
		if (mCamera == null) {
			return;
		}
		// Continuous video focus is set only where the camera lists it; otherwise the camera keeps
		// its current focus mode.
		Camera.Parameters p = mCamera.getParameters();

		List<String> focuslist = p.getSupportedFocusModes();
		if (focuslist.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
			p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			mCamera.setParameters(p);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving while recording keeps what was recorded: it is stopped and locked as on a press.
		if (isRecording) {
			// The stop must come before the release below, because releaseMediaRecorder calls
			// mCamera.lock and needs the camera still open.
			stopRecording();
		}
		if (mCamera != null) {
			// The preview is detached before release so it does not hold a released camera.
			mPreview.setCamera(null);
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Leaving through home ends this screen rather than keeping it in the back stack.
		finish();
		TopParentActivity.isLock = false;
		TopParentActivity.isResume = true;
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity; isLock is then cleared, as on the other ways out.
		super.onBackPressed();
		TopParentActivity.isLock = false;
	}

}
