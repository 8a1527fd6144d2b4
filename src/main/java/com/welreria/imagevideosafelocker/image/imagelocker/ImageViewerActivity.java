/*
 * Shows a list of images full-screen in a swipeable pager, starting at a given index. The image
 * list and start index come from the intent's "childlist" and "position" extras. Each page
 * inflates a zoomable PhotoView and loads its file through the shared ImageLoader, showing a
 * spinner until the load succeeds or fails. A home press sets result 1234 and finishes, while back
 * finishes with no result.
 */
package com.welreria.imagevideosafelocker.image.imagelocker;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welreria.imagevideosafelocker.R;
import com.welreria.imagevideosafelocker.commonutils.Common;
import com.welreria.imagevideosafelocker.gallerylock.TopParentActivity;
import com.welreria.imagevideosafelocker.image.datasources.ImageListBean;
import com.welreria.imagevideosafelocker.image.utils.GetImageFiles;
import com.welreria.imagevideosafelocker.image.utils.HackyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class ImageViewerActivity extends TopParentActivity {
	
	DisplayImageOptions options;
	ViewPager pager;
	/**
	 * Starts as the intent's position and is then overwritten with each page the pager
	 * instantiates, which can be a neighbour of the visible page, since ViewPager prepares
	 * adjacent pages.
	 */
	int currentImage;
	boolean isHomePress;
	/**
	 * Last PhotoView created; onConfigurationChanged reloads into it.
	 */
	PhotoView imgView;
	private boolean isRestoreClick=false;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	ArrayList<ImageListBean> allImages=new ArrayList<ImageListBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isLock=true;
		setContentView(R.layout.image_viewer_activity);
		bindView();
		init();
		
	}
	private void bindView() {
		pager=(HackyViewPager)findViewById(R.id.pager);
				
	}
	
	private void init() {
		
		// Unchecked cast: the extra must be an ArrayList of ImageListBean.
		allImages=(ArrayList<ImageListBean>)getIntent().getSerializableExtra("childlist");
		currentImage=getIntent().getIntExtra("position", 0);
		
		// EXACTLY_STRETCHED scales the bitmap to the view size, and each image fades in over 300
		// ms.
		options = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.drawable.ic_image).showImageOnFail(R.drawable.ic_image)
						.resetViewBeforeLoading(true)
						.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
												.displayer(new FadeInBitmapDisplayer(300)).build();
		

		pager.setAdapter(new ImagePagerAdapter(allImages));
		// Must follow setAdapter so the pager has pages to jump to.
		pager.setCurrentItem(currentImage);
		
	}	
	
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// isResume is a TopParentActivity field set alongside the home flag.
		isHomePress=true;

		isResume=true;
		if(isHomePress){
			Intent intent=new Intent();
			// 1234: home pressed, close the whole chain of screens
			setResult(1234, intent);
			finish();
		}
	}
	@Override
    protected void onStart() {
         super.onStart();
         isHomePress=true;
     }
	@Override
	public void onBackPressed() {
		
		// Unlike a home press, back finishes without setting a result.
		finish();
	}
	

	private class ImagePagerAdapter extends PagerAdapter {

		private ArrayList<ImageListBean> allImages;
		private LayoutInflater inflater;
		ImagePagerAdapter(ArrayList<ImageListBean> allImages) {
			this.allImages = allImages;
			inflater = getLayoutInflater();
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		@Override
		public void finishUpdate(View container) {}
		@Override
		public int getCount() {
			return allImages.size();
		}
		
		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.image_viewer_item, view, false);
			PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
			
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			// currentImage and imgView follow the most recently built page.
			currentImage=position;
			imgView=imageView;
			// The path is built from the location GetImageFiles returns for the file id, a fixed
			// hidden images directory, the bean's folder name, and the file id as the file name.
			imageLoader.displayImage("file://"+GetImageFiles.getFileLocation(allImages.get(currentImage).getFileid())+"/./.hidegallerylocker/Images/"+allImages.get(currentImage).getFolderName()+"/"+allImages.get(position).getFileid(), imageView,options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// A failed load shows its cause as a toast and hides the spinner.
					Toast.makeText(ImageViewerActivity.this,String.valueOf(failReason.getCause()), Toast.LENGTH_SHORT).show();
					spinner.setVisibility(View.GONE);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});
			view.addView(imageLayout, 0);
			return imageLayout;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}
		@Override
		public Parcelable saveState() {
			// No pager state is kept, and restoreState ignores whatever it is given.
			return null;
		}
		@Override
		public void startUpdate(View container) {}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Common.logI("ImageView", "@@@@@@@@@@@@@ onConfig");
		// Reloads currentImage into imgView with the loader's default options, not the ones built
		// in init.
		imageLoader.displayImage("file://"+GetImageFiles.getFileLocation(allImages.get(currentImage).getFileid())+"/./.hidegallerylocker/Images/"+allImages.get(currentImage).getFolderName()+"/"+allImages.get(currentImage).getFileid(), imgView);

	}
	@Override
	public void onResume() {
	
		// Both flags are cleared before super.onResume() runs.
		if(isRestoreClick){
			isRestoreClick=false;
			isResume=false;
		}
		
		super.onResume();
	}
	
}
