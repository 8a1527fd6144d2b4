/*
 * Loads video thumbnails into ImageViews in the background and saves each decoded thumbnail as a
 * PNG file. loadBitmap first calls cancelPotentialWork, then puts an AsyncDrawable on the view
 * that shows a placeholder and holds a weak link to its BitmapWorkerTask. That link lets a later
 * request find and cancel the task, and lets the finished task check that the view still belongs
 * to it. A task that succeeds sets the bitmap, then starts a ThumbnailCreator to write the PNG.
 * The static sampling helpers decode images at about screen size.
 */
package com.welreria.imagevideosafelocker.commonutils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.ImageView;

import com.welreria.imagevideosafelocker.R;
import com.welreria.imagevideosafelocker.image.utils.GetImageFiles;

import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public class BitmapUtils 
{
	
	public BitmapUtils(Activity act) 
	{
	
	}

	/**
	 * Returns the smaller of the two dimension ratios, so neither side falls below the request,
	 * and 1 when the image already fits. Each ratio is an int division before rounding, e.g.
	 * 3000x2000 against 800x480 gives 3 and 4, so 3.
	 */
	public static int calculateInSampleSize(
		    BitmapFactory.Options options, int reqWidth, int reqHeight) 
	{
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) 
	    {
	        final int heightRatio = Math.round(height / reqHeight);
	        final int widthRatio = Math.round(width / reqWidth);

	        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	    }
	    return inSampleSize;
	}

	/**
	 * Decodes in two passes: first bounds only, to read outWidth and outHeight without allocating
	 * pixels, then the real decode at the computed sample size, with the screen's width and height
	 * as the target.
	 */
	public static Bitmap decodeSampledBitmap(Activity act,String file) 
	{
		Display display = act.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(file, options);

	    options.inSampleSize = calculateInSampleSize(options,outMetrics.widthPixels, outMetrics.heightPixels);

	    options.inJustDecodeBounds = false;
	    return BitmapFactory.decodeFile(file, options);
	}
	
	public static Bitmap decodeSampledBitmapFromResource(String file) 
	{
	   // Builds a micro-kind thumbnail from a video file; the result can be null when no frame can
	   // be read, and the worker task treats null as nothing to show.
	   Bitmap bitmap =ThumbnailUtils.createVideoThumbnail(file,MediaStore.Video.Thumbnails.MICRO_KIND);
	    return bitmap;
	}

	/**
	 * Returns true when the caller should start a new load. A task's data stays "" until its
	 * doInBackground runs, so a queued task that has not started is cancelled even for the same
	 * path.
	 */
	public static boolean cancelPotentialWork(String data, ImageView imageView) 
	{
	    final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

	    if (bitmapWorkerTask != null) 
	    {
	        final String bitmapData = bitmapWorkerTask.data;
	        if (!bitmapData.equals(data)) 
	        {
	            // Cancel previous task
	            bitmapWorkerTask.cancel(true);
	        } 
	        else 
	        {
	            // The same work is already in progress
	            return false;
	        }
	    }
	    // No task associated with the ImageView, or an existing task was
	    // cancelled
	    return true;
	}
	
	/**
	 * Finds the task through the view's current drawable; returns null for a null view, a plain
	 * drawable, or a task already collected.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) 
	{
	    if (imageView != null) 
	    {
	        final Drawable drawable = imageView.getDrawable();
	        if (drawable instanceof AsyncDrawable) 
	        {
	            final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
	            return asyncDrawable.getBitmapWorkerTask();
	        }
	    }
	    return null;
	}
	
	/**
	 * Ordering matters: the AsyncDrawable must be on the view before execute, so
	 * cancelPotentialWork and onPostExecute can find this task through the view.
	 */
	public void loadBitmap(Context context,String data, ImageView imageView) 
	{
	    if (cancelPotentialWork(data, imageView)) 
	    {
	        final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
	        final AsyncDrawable asyncDrawable =
	                new AsyncDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_video), task);
	        imageView.setImageDrawable(asyncDrawable);
	        task.execute(data);
	    }
	}

	
	/**
	 * Holds the view only weakly, so a long decode does not keep a discarded view alive.
	 */
	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> 
	{
	    private String data = "";
	    private final WeakReference<ImageView> imageViewReference;

	    public BitmapWorkerTask(ImageView imageView) 
	    {
	    
	        imageViewReference = new WeakReference<ImageView>(imageView);
	    }

	    // Decode image in background.
	    @Override
	    protected Bitmap doInBackground(String... params) 
	    {
	        data = params[0];
	        return decodeSampledBitmapFromResource(data);
	    }

	    // Once complete, see if ImageView is still around and set bitmap.
	    @Override
	    protected void onPostExecute(Bitmap bitmap) 
	    {
	        // A cancelled task drops its result, so an outdated thumbnail never replaces a newer
	        // request.
	        if (isCancelled()) 
	        {
	            bitmap = null;
	        }
	        if (imageViewReference != null && bitmap != null) 
	        {
	            final ImageView imageView = imageViewReference.get();
	            // Recycled views can by now point to a newer task; the bitmap is set and saved
	            // only if the view still names this one.
	            final BitmapWorkerTask bitmapWorkerTask =
	                    getBitmapWorkerTask(imageView);
	            if (this == bitmapWorkerTask && imageView != null) 
	            {
	                imageView.setImageBitmap(bitmap);
	                new ThumbnailCreator(data).execute(bitmap);
	            }
	        }
	    }
	} 
	
	/**
	 * Writes the bitmap as a PNG under the hidden root folder's .thumbnails directory, named after
	 * data without its extension and with slashes removed, e.g. "/sdcard/a/b.mp4" becomes
	 * "sdcardab".
	 */
	class ThumbnailCreator extends AsyncTask<Bitmap,Void,Void>
	{
		String data="";
		public ThumbnailCreator(String dataa) 
		{
			data=dataa;
		}
		@Override
		protected Void doInBackground(Bitmap... params) 
		{
			FileOutputStream mediaFile;
			// All failures are swallowed, including a data path with no dot, where substring(0,
			// -1) throws; nothing is written then.
			try
            {
				mediaFile =new FileOutputStream(GetImageFiles.getFileLocation(data)+"/."+Common.rootFolder+"/.thumbnails/"+ data.substring(0,data.lastIndexOf(".")).replace("/",""));
                // The inner finally closes the stream even when compress throws.
                try
                {
                    params[0].compress(Bitmap.CompressFormat.PNG, 100, mediaFile);
                }
                finally
                {
                    mediaFile.close();
                }
            }
            catch (Exception e)
            {
            }
			
			return null;
		}
		
	}
	/**
	 * Placeholder drawable that shows the first bitmap while it carries a weak link to the task
	 * loading the real one.
	 */
	static class AsyncDrawable extends BitmapDrawable 
	{
	    private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

	    public AsyncDrawable(Resources res, Bitmap bitmap,
	            BitmapWorkerTask bitmapWorkerTask) 
	    {
	        super(res, bitmap);
	        bitmapWorkerTaskReference =
	            new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
	    }

	    public BitmapWorkerTask getBitmapWorkerTask() 
	    {
	        return bitmapWorkerTaskReference.get();
	    }
	}
	
}
