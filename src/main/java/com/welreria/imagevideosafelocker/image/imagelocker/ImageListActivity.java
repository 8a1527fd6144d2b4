/*
 * Shows a grid with one cell per image folder, each cell showing the folder's name, its image
 * count and its first image as a cover. On create, a background task asks GetImageFiles for every
 * image file path and folder path and groups the files into one AllImageListBean per folder on a
 * worker thread. A modal progress dialog stays up meanwhile, and the grid adapter is built or
 * refreshed on the UI thread when the task ends. Tapping a cell opens ImageChildListActivity with
 * that folder's images. Result 1234 from there, or a home press here, is passed back to the
 * caller, while 1111 just closes this screen.
 */
package com.welreria.imagevideosafelocker.image.imagelocker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welreria.imagevideosafelocker.R;
import com.welreria.imagevideosafelocker.commonutils.Common;
import com.welreria.imagevideosafelocker.commonutils.Utility;
import com.welreria.imagevideosafelocker.gallerylock.TopParentActivity;
import com.welreria.imagevideosafelocker.image.datasources.AllImageListBean;
import com.welreria.imagevideosafelocker.image.datasources.ImageListBean;
import com.welreria.imagevideosafelocker.image.utils.GetImageFiles;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.util.ArrayList;

public class ImageListActivity extends TopParentActivity implements View.OnClickListener {

	/**
	 * Shared singleton loader; onStop empties its memory cache, so covers are decoded again from
	 * disk on the next bind.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ArrayList<String> allFolders;
	private ArrayList<String> allFiles;
	/**
	 * Filled in place by prepareData and read by the adapter; keeping the same list object lets
	 * notifyDataSetChanged pick up new contents.
	 */
	private ArrayList<AllImageListBean> allImages = new ArrayList<AllImageListBean>();

	private ImageListAdapter adapter;
	private GetImageFiles getImageFiles;
	/**
	 * Column width in pixels, set once in init and reused by the adapter to size every cell.
	 */
	private int imageWidth;
	private DisplayMetrics displayMetrics;
	private int deviceModel;
	private String folderName;
	/**
	 * Raised in onStart and cleared only when a folder is opened, so leaving for the child screen
	 * is not reported as a home press.
	 */
	private boolean isHomePress;
	private GridView imageGrid;

	private ProgressDialog progressDialog;

	ProgressView progressWheel;
	private int spaceValue;


	private Handler handler= new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		isLock = true;
		setContentView(R.layout.imagelist_activity);
		loadAd();
		bindView();
		init();
		addListener();

	}

	private void bindView(){
		imageGrid = (GridView) findViewById(R.id.imageGrid);
	}

	private void init() {
		folderName = getIntent().getStringExtra("folder");
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_image)
		.showImageForEmptyUri(R.drawable.ic_image)
		.showImageOnFail(R.drawable.ic_image).cacheInMemory(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.resetViewBeforeLoading(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();

		getImageFiles = new GetImageFiles();

		// onPreExecute runs right here on the UI thread and shows the dialog; onPostExecute is
		// posted to the UI thread, so it cannot run before init returns and imageWidth is set.
		new loading_task().execute();
		deviceModel = Common.getDeviceModel(ImageListActivity.this);

		
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// Device class decides the number of grid columns
		if (deviceModel == 1)
			imageWidth = displayMetrics.widthPixels / 2;

		else if (deviceModel == 2)
			imageWidth = displayMetrics.widthPixels / 3;

		else if (deviceModel == 3)
			imageWidth = displayMetrics.widthPixels / 4;

		 // Example: a 1080 px wide screen with deviceModel 2 gives 1080 / 3 = 360, spacing 90,
		 // column width 270 and vertical spacing 45. A deviceModel other than 1, 2 or 3 leaves
		 // imageWidth at 0.
		 spaceValue = imageWidth / 4;
		imageWidth = imageWidth - spaceValue;
		
		imageGrid.setColumnWidth(imageWidth);
		imageGrid.setVerticalSpacing(spaceValue / 2);
	}


	private void addListener() {
		imageGrid.setOnItemClickListener(new GridItemClickListener());
		findViewById(R.id.btnBack).setOnClickListener(this);
	}


	private void loadAd() {
		NativeExpressAdView nAd = (NativeExpressAdView) findViewById(R.id.adViewN);
		AdRequest adRequest = new AdRequest.Builder().build();
		nAd.loadAd(adRequest);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// The dialog is dropped when the user leaves so it does not outlive the visible window.
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
		// isHomePress is false only after a grid tap started the child screen.
		if (isHomePress) {
			Intent intent = new Intent();
			// 1234: home pressed, close the whole chain of screens
			setResult(1234, intent);
		}
		if(!Utility.isLoadImageList){
			isHomePress = true;
			isResume = true;
		}

	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		isLock = true;
	}

	@Override
	protected void onStart() {
        super.onStart();
        isHomePress = true;
    }

	@Override
	protected void onStop() {
		super.onStop();
		// Frees the decoded bitmaps held by the shared loader while the screen is hidden.
		imageLoader.clearMemoryCache();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A load still running when the screen goes (e.g. the phone is turned) must not leave its
		// dialog on the gone window; onPostExecute then finds it null.
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
	}


	/**
	 * Runs on the worker thread. Folders become beans in the order getAllFolders returns them,
	 * then each file is appended to the bean at its parent directory's index in allFolders, so a
	 * file's parent path must equal a folder entry exactly. Example: "/sdcard/DCIM/Camera" becomes
	 * the bean named "Camera", and "/sdcard/DCIM/Camera/a.jpg" lands in its child list.
	 */
	private void prepareData() {
		allFiles = getImageFiles.getFileList();
		allFolders = getImageFiles.getAllFolders();

		allImages.clear();

		for (String folderName : allFolders) {
			AllImageListBean bean = new AllImageListBean();

			bean.setFoldername(folderName.substring(folderName
					.lastIndexOf("/") + 1));

			bean.setChildList(new ArrayList<ImageListBean>());

			allImages.add(bean);

		}

		for (String filePath : allFiles) {
			File file = new File(filePath);

			ImageListBean bean = new ImageListBean();

			// The bean's folder name holds the full file path; the adapter loads the cover from
			// it.
			bean.setFolderName(filePath);

			// Example: "/sdcard/DCIM/a.jpg" loses its extension and slashes, giving
			// "/.thumbnails/sdcardDCIMa".
			bean.setThumbnailpath("/.thumbnails/"
					+ filePath.substring(0, filePath.lastIndexOf(".")).replace(
							"/", ""));

			bean.setFilename(file.getName());

			int position = allFolders.indexOf(file.getParent());

			allImages.get(position).getChildList().add(bean);
		}

	}

	/**
	 * The first call creates and attaches the adapter; later calls only ask the grid to redraw
	 * from allImages.
	 */
	private void updateGridView() {
		if (adapter == null) {
			adapter = new ImageListAdapter(this);
			imageGrid.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1111 closes this screen without a result, while 1234 is forwarded to the caller before
		// closing.
		if(resultCode==1111){
			finish();
		}
		if (resultCode == 1234) {
			Intent intent = new Intent();
			setResult(1234, intent);
			finish();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			isLock=true;
			break;

		default:
			break;
		}

	}

	private class ImageListAdapter extends BaseAdapter {

		public  LayoutInflater inflater;

		public ImageListAdapter(Activity act){
			inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {

			return allImages.size();
		}

		@Override
		public Object getItem(int position) {

			return allImages.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ViewHolder holder ;
			// Cells are recycled: a new view is inflated only when none is offered, and its child
			// views are cached in the tag.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.imagelist_folder_items, null);

				holder.overall_relative_parent = (RelativeLayout) convertView
						.findViewById(R.id.overall_relative_parent);
				holder.image_relative_parent = (RelativeLayout) convertView
						.findViewById(R.id.image_relative_parent);
				holder.imgView1 = (ImageView) convertView
						.findViewById(R.id.imageview1);
				holder.txtFolder = (TextView) convertView
						.findViewById(R.id.folderNameDisplay);
				holder.folderImageSize = (TextView) convertView
						.findViewById(R.id.folderImageSize);

				holder.overall_relative_parent_overlay=(RelativeLayout)convertView
						.findViewById(R.id.overall_relative_parent_overlay);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			AllImageListBean bean  = allImages.get(position);

			holder.txtFolder.setText(String.valueOf(bean.getFoldername()));
			holder.folderImageSize
			.setText(String.valueOf(bean.getChildList().size()));

			holder.txtFolder.setSelected(true);

		
			// The outer cell and its overlay are 20% taller than the square image area; a width of
			// 270 gives 270 + 54 = 324.
			int height=	(int)(imageWidth+(imageWidth*0.2));

			holder.overall_relative_parent.getLayoutParams().width = imageWidth;
			holder.overall_relative_parent.getLayoutParams().height = height;

			holder.overall_relative_parent_overlay.getLayoutParams().width=imageWidth;
			holder.overall_relative_parent_overlay.getLayoutParams().height=height;

			holder.image_relative_parent.getLayoutParams().width=imageWidth;
			holder.image_relative_parent.getLayoutParams().height = imageWidth;
			
			holder.imgView1.getLayoutParams().width = imageWidth;
			holder.imgView1.getLayoutParams().height = imageWidth;
			
			// The cover is the folder's first file, loaded from disk through a file URI with the
			// options built in init.
			imageLoader.displayImage("file://"
					+ bean.getChildList().get(0).getFolderName(),
					holder.imgView1, options);

			// Every bind starts with the overlay hidden.
			holder.overall_relative_parent_overlay.setVisibility(View.GONE);
			// Briefly show the overlay as touch feedback
			convertView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						holder.overall_relative_parent_overlay.setVisibility(View.VISIBLE);

						// The shared handler hides the overlay 100 ms after the press.
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								holder.overall_relative_parent_overlay.setVisibility(View.GONE);

							}
						}, 100);
						break;
					}

					}

					// Returning false leaves the touch unconsumed, so normal handling, including
					// the grid's item click, still runs.
					return false;
				}
			});

			return convertView;
		}

		private class ViewHolder {
			RelativeLayout  overall_relative_parent,overall_relative_parent_overlay,image_relative_parent;
			ImageView imgView1;
			TextView folderImageSize, txtFolder;
		}

	}

	private class GridItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			isHomePress = false;
			AllImageListBean bean = allImages.get(position);
			Intent intent = new Intent(ImageListActivity.this,
					ImageChildListActivity.class);
			// The list goes as a Serializable extra, so every ImageListBean in it must be
			// serializable.
			intent.putExtra("childlist", bean.getChildList());
			intent.putExtra(Utility.FOLDER_KEY, "MAIN");
			intent.putExtra("foldername", bean.getFoldername());
			// Passes on the "folder" extra this screen was started with.
			intent.putExtra("outputFolder",folderName);

			// onActivityResult looks only at the result code, so request code 0 is never checked.
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * onPreExecute shows the dialog on the UI thread, doInBackground groups the files, and
	 * onPostExecute dismisses the dialog and fills the grid.
	 */
	private class loading_task extends AsyncTask<Void, Void, Void>{ 


		@Override
		protected Void doInBackground(Void... params) {


			prepareData();


			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(progressDialog != null){progressDialog.dismiss();}
			updateGridView();
		}
		@Override
		protected void onPreExecute() {

			progressDialog = new ProgressDialog(ImageListActivity.this,R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
			TextView tvPdMessage = (TextView) progressDialog.findViewById(R.id.tvPdMessage);
			progressWheel= (ProgressView) progressDialog.findViewById(R.id.progress_wheel);
			progressWheel.start();
			tvPdMessage.setText(getString(R.string.loading));
			// Non-cancelable so the grid cannot be used before the data is ready.
			progressDialog.setCancelable(false);		     
			progressDialog.setProgress(0);
		}
	}

}
