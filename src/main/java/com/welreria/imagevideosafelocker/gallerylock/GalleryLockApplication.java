/*
 * Configures the process-wide image loader once, before any activity starts. It uses the library's
 * default configuration built from this application.
 */
package com.welreria.imagevideosafelocker.gallerylock;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class GalleryLockApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// ImageFragment and the image screens use the ImageLoader singleton, which throws until it
		// has a configuration.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
