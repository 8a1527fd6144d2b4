/*
 * Loads video thumbnails into ImageViews off the UI thread. loadBitmap gives the view a
 * placeholder AsyncDrawable that weakly points at its BitmapWorkerTask. cancelPotentialWork reads
 * that link back to cancel a task for another path or to skip a repeat. When a task finishes, the
 * bitmap is shown only if the view still points at that task, and the nested ThumbnailCreator then
 * writes it as a PNG.
 */
package com.welreria.imagevideosafelocker.video.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore.Video.Thumbnails;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.welreria.imagevideosafelocker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public class BitmapUtils {
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    // The ratios use integer division. For a 4000x3000 image with reqWidth 1080 and reqHeight
	    // 1920, heightRatio = 3000/1920 = 1 and widthRatio = 4000/1080 = 3, so the smaller value,
	    // 1, is used. An image no larger than the request keeps 1.
	    if (height > reqHeight || width > reqWidth) {

	        // Calculate ratios of height and width to requested height and width
	        final int heightRatio = Math.round(height / reqHeight);
	        final int widthRatio = Math.round(width / reqWidth);

	        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	    }
	    return inSampleSize;
	}
	public static boolean cancelPotentialWork(String data, ImageView imageView) {
	    // This is null when the view has no AsyncDrawable or its task has been garbage collected,
	    // and then new work may start.
	    final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

	    if (bitmapWorkerTask != null) {
	        // Compared as text. This is "" until the task's doInBackground runs.
	        final String bitmapData = bitmapWorkerTask.data;
	        // If bitmapData is not yet set or it differs from the new data
	        if (!bitmapData.equals(data)) {
	            // Cancel previous task
	            bitmapWorkerTask.cancel(true);
	        } else {
	            // The same work is already in progress
	            return false;
	        }
	    }
	    // No task associated with the ImageView, or an existing task was cancelled
	    return true;
	}
	public static Bitmap decodeSampledBitmap(Activity a, String pathName) {
		
		// First decode with inJustDecodeBounds=true to check dimensions
		
		DisplayMetrics dm = new DisplayMetrics();
		a.getWindowManager().getDefaultDisplay().getMetrics(dm);
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This pass fills only outWidth and outHeight without allocating pixels, so the sample
		// size can be chosen before the real decode below.
		BitmapFactory.decodeFile(pathName, options);
		options.inSampleSize = calculateInSampleSize(options,dm.widthPixels, dm.heightPixels);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pathName, options);

	}
	/**
	 * Despite the name, this builds a micro-size thumbnail from a video file path. ThumbnailUtils
	 * returns null when it cannot, and onPostExecute then skips the result.
	 */
	public static Bitmap decodeSampledBitmapFromResource(String pathName) {

		return ThumbnailUtils.createVideoThumbnail(pathName,Thumbnails.MICRO_KIND);

	}
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}

		return null;
	}

	public BitmapUtils(Activity a) {

		// Constructor

	}


	public void loadBitmap(Context c,String path,ImageView imageView) {

		if (cancelPotentialWork(path, imageView)) {

			final BitmapWorkerTask task = new BitmapWorkerTask(imageView);

			// The placeholder holds a weak link to the task, so the view itself records which task
			// owns it. cancelPotentialWork and onPostExecute both check this link.
			final AsyncDrawable asyncDrawable = new AsyncDrawable(c.getResources(), BitmapFactory.decodeResource(c.getResources(), R.drawable.ic_video), task);



			imageView.setImageDrawable(asyncDrawable);

			task.execute(path);
		}
	}

	static class AsyncDrawable extends BitmapDrawable {

		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,BitmapWorkerTask bitmapWorkerTask) {

			super(res, bitmap);

			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);

		}


		public BitmapWorkerTask getBitmapWorkerTask() {

			return bitmapWorkerTaskReference.get();

		}

	}

	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

		private final WeakReference<ImageView> imageViewReference;

		private String data = "";

		public BitmapWorkerTask(ImageView imageView) {

			// Use a WeakReference to ensure the ImageView can be garbage collected

			imageViewReference = new WeakReference<ImageView>(imageView);

		}



		// Decode image in background.
		@Override
		protected Bitmap doInBackground(String... params) {
			// The path is recorded before decoding so that cancelPotentialWork can compare a
			// running task's path with a new request.
			data = params[0];
			return decodeSampledBitmapFromResource(data);

		}



		// Once complete, see if ImageView is still around and set bitmap.

		@Override
		protected void onPostExecute(Bitmap bitmap) {

			if (isCancelled()) {

				bitmap = null;

			}
			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();

				// A reused view may now hold a newer task's drawable, and comparing it with this
				// task keeps a stale bitmap from overwriting it.
				final BitmapWorkerTask bitmapWorkerTask =getBitmapWorkerTask(imageView);
				if (this == bitmapWorkerTask && imageView != null) {
					imageView.setImageBitmap(bitmap);
					// Only thumbnails that were actually set on a view get saved to disk.
					new ThumbnailCreator(data).execute(bitmap);
				}}}}

	@SuppressWarnings("unused")
	class ThumbnailCreator extends AsyncTask<Bitmap,Void , Void> {
		String thumbPath,data ;
		public ThumbnailCreator(String fileNameWithLocation){
			data = fileNameWithLocation;
			
			// The file name is the video path without its extension and with slashes removed, so
			// /sdcard/Movies/a.mp4 becomes sdcardMoviesa. It goes under the thumbnails folder of
			// the root that getFileLocation returns.
			thumbPath = GetVideoFiles.getFileLocation(data)+"/./.hidegallerylocker/.thumbnails/"+data.substring(0, data.lastIndexOf(".")).replace("/", "");
			File f = new File(thumbPath);
			if(!f.getParentFile().exists())
				f.getParentFile().mkdirs();
		}

		public String getVideoThumbPath(){
			return thumbPath;
		}

		@Override
		protected Void doInBackground(Bitmap... params) {
			try{
				FileOutputStream out = new FileOutputStream(thumbPath);
				try{
					// PNG is lossless, so the quality value 100 has no effect. The finally block
					// closes the stream even if compress throws.
					params[0].compress(Bitmap.CompressFormat.PNG, 100, out);
				}finally{
					out.close();
				}
			}catch (Exception e) {
			}
			
			return null;
		}

	}

}
