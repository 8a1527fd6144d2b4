/*
 * A SurfaceView that is its own SurfaceHolder callback. It tracks in isSurfaceCreated whether the
 * surface exists, and starts the camera preview only when it has both a camera and a surface.
 * setCamera, surfaceCreated and surfaceChanged all start it through startPreview; setCamera and
 * surfaceDestroyed stop it.
 */
package com.welreria.imagevideosafelocker.image.imagelocker;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the frames of the camera given to setCamera while the surface exists. With no camera it
 * stays blank.
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder mHolder;
	private Camera mCamera;
	private boolean isSurfaceCreated;

	public Preview(Context context) {
		super(context);
		mHolder = getHolder();
		// Registered in the constructor, so the surface callbacks reach this view from its first
		// layout.
		mHolder.addCallback(this);
	}

	/**
	 * The previous camera's preview is stopped. The new one starts at once if the surface is
	 * ready, otherwise in surfaceCreated. Null detaches the preview before the camera is released.
	 */
	public void setCamera(Camera camera) {
		if (mCamera != null) {
			mCamera.stopPreview();
		}
		mCamera = camera;
		if (mCamera != null && isSurfaceCreated) {
			startPreview();
		}
	}

	private void startPreview() {
		try {
			// The camera screens are portrait while the back camera's sensor is landscape, the
			// same 90 degrees CameraPreviewActivity turns its pictures by.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			// setPreviewDisplay throws IOException when the surface cannot be used. It is only
			// logged, and the preview stays blank.
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Set before starting, so a later setCamera knows it may start the preview at once.
		isSurfaceCreated = true;
		if (mCamera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera != null) {
			// The preview is restarted so the camera draws into the changed surface.
			mCamera.stopPreview();
			startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared first, so a setCamera while no surface exists waits for surfaceCreated.
		isSurfaceCreated = false;
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}
}
