/*
 * Shows the hidden images of one locker folder in a grid of square cells and lets the user open,
 * select, delete, unlock or move them. The folder name and the list of all folders arrive as
 * intent extras. Each onStart reloads allImages from the lockedfiles table and refreshes the grid.
 * In edit mode a tap toggles an image in selectedImages, and the delete, unlock and move flows
 * then work through that list off the main thread before showing a toast and either finishing or
 * reloading. The isHomePress flag and the result codes 1234 and 1111 tie this screen's lifetime to
 * the activities it starts and to its caller.
 */
package com.welreria.imagevideosafelocker.image.imagelocker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welreria.imagevideosafelocker.R;
import com.welreria.imagevideosafelocker.commonutils.Common;
import com.welreria.imagevideosafelocker.commonutils.DBCommunicator;
import com.welreria.imagevideosafelocker.commonutils.FileUtils;
import com.welreria.imagevideosafelocker.commonutils.ThemeColorUtils;
import com.welreria.imagevideosafelocker.commonutils.Utils;
import com.welreria.imagevideosafelocker.demo.RippleView;
import com.welreria.imagevideosafelocker.gallerylock.CheckableRelativeLayout;
import com.welreria.imagevideosafelocker.gallerylock.MainActivity_dialog;
import com.welreria.imagevideosafelocker.gallerylock.TopParentActivity;
import com.welreria.imagevideosafelocker.image.datasources.ImageListBean;
import com.welreria.imagevideosafelocker.image.utils.GetImageFiles;
import com.welreria.imagevideosafelocker.image.utils.OpenFilesInDefaultView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.ImageButton;
import com.rey.material.widget.ListView;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/*
 * This class shows all hidden images in a grid view.
 * You can perform Multi-select option here. 
 * Get the feature list from "R.layout.imagechildlist_hidden_activity"
 * 
 * */

@SuppressLint("NewApi")
public class ImageChildListHiddenActivity extends TopParentActivity implements
		View.OnClickListener, RippleView.OnRippleCompleteListener {

	ImageButton deleteBut, selectAllBut, addFromCameraBut,
			addFromPhoneBut, unLockImageBut, moveBut;

	/**
	 * selecting is true while edit mode is on, and taps then toggle selection instead of opening
	 * the viewer. isHomePress is set true on every start and pause; it is cleared just before this
	 * screen starts an activity of its own, so that only a pause with no such launch finishes the
	 * screen.
	 */
	boolean selecting,isHomePress=false;

	/**
	 * Mirrors selecting in reverse: true while not in edit mode, so the edit button knows which
	 * way to toggle.
	 */
	private boolean FLAG = true;
	final String TAG = "ImageChildListHiddenActivity";
	GridView imageGrid;
	/**
	 * The images of the current folder, rebuilt from the database by loadHiddenFilesFromDB; the
	 * grid adapter reads this list directly.
	 */
	ArrayList<ImageListBean> allImages = new ArrayList<ImageListBean>();
	/**
	 * Holds the same bean objects as allImages, so setting a bean's selected flag and adding or
	 * removing it here must always happen together.
	 */
	ArrayList<ImageListBean> selectedImages = new ArrayList<ImageListBean>();
	/**
	 * Folder name from the "foldername" extra. It is matched against the filepath column in
	 * queries and used as a path segment for the hidden files.
	 */
	String titleTxt;
	ProgressView progressWheel;
	DBCommunicator dbCommunicator;
	private int deviceModel;
	/**
	 * Side length in pixels of each square grid cell, derived from the screen width in init.
	 */
	private int imageWidth;
	private DisplayMetrics displayMetrics;
	MenuItem  editBut, cancelBut;
	/**
	 * The other folders the selected images can be moved to; init removes the current folder from
	 * the list.
	 */
	ArrayList<String> allFolders =  new ArrayList<String>();
	OpenFilesInDefaultView openFile;
	LinearLayout llAddImg;
	ImageListAdapter adapter;

	private TextView tvTitle;

	/**
	 * Shared by the delete, unlock and move flows; onPause dismisses it and sets it to null, so
	 * each later use checks for null first.
	 */
	private ProgressDialog progressDialog;
	FileUtils fileUtils;

	/**
	 * Snapshot of allFolders taken when the move dialog opens, used for the row labels.
	 */
	private CharSequence[] array;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * The folder picker dialog; a row click dismisses it before the move starts.
	 */
	private Dialog builder;

	private ImageButton btnAddImgSymbol;
	private CheckableRelativeLayout rlAddImg;
	private LinearLayout llEditImgLock;
	private ImageButton ibtnEdit;

	private boolean isRestoreClick;

	/**
	 * Built in init: power-of-two downsampling plus RGB_565, which uses 2 bytes per pixel instead
	 * of 4. resetViewBeforeLoading keeps a recycled cell from showing the previous image while the
	 * new one loads.
	 */
	DisplayImageOptions options;

	/**
	 * bindView must run before init, because init writes to tvTitle and imageGrid. addListener
	 * also needs the views to be bound.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.imagechildlist_hidden_activity);
		bindView();
		init();
		addListener();
		loadAd();

		btnAddImgSymbol.setBackgroundDrawable(Utils.getTintDrawable(this,
				R.drawable.from_phone_msg, ThemeColorUtils.getColorAccent(this)));
	}

	/**
	 * Requests a native express ad for the adViewN view.
	 */
	private void loadAd() {
		NativeExpressAdView nAd = (NativeExpressAdView) findViewById(R.id.adViewN);
		nAd.loadAd(new AdRequest.Builder().build());
	}

	private void bindView() {
		imageGrid = (GridView) findViewById(R.id.imageGrid);
		unLockImageBut = (ImageButton) findViewById(R.id.unlockimages_but);
		deleteBut = (ImageButton) findViewById(R.id.delete_but);
		moveBut = (ImageButton) findViewById(R.id.move_images_but);
		selectAllBut = (ImageButton) findViewById(R.id.selectAllBut);
		addFromPhoneBut = (ImageButton) findViewById(R.id.add_from_phone_but);
		addFromCameraBut = (ImageButton) findViewById(R.id.add_from_camera_but);

		llAddImg = (LinearLayout) findViewById(R.id.llAddImg);
		llEditImgLock = (LinearLayout) findViewById(R.id.llEditImgLock);

		ibtnEdit = (ImageButton) findViewById(R.id.ibtnEdit);

		tvTitle = (TextView) findViewById(R.id.tvTitle);

		btnAddImgSymbol = (ImageButton) findViewById(R.id.btnAddImgSymbol);

		rlAddImg = (CheckableRelativeLayout) findViewById(R.id.rlAddImg);
	}

	/**
	 * Reads the intent extras and sizes the grid columns. Device model 1 gives thirds of the
	 * screen width, 2 gives quarters and 3 gives sevenths; for example, 1080 px with model 1 gives
	 * 360 px cells. Any other value leaves imageWidth at 0.
	 */
	private void init() {
		openFile = new OpenFilesInDefaultView();
		dbCommunicator = new DBCommunicator(this);
		fileUtils = new FileUtils();

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_image)
				.showImageForEmptyUri(R.drawable.ic_image)
				.showImageOnFail(R.drawable.ic_image).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		allFolders = getIntent().getStringArrayListExtra("allfolders");
		tvTitle.setText(titleTxt = getIntent().getStringExtra("foldername"));
		// Removing the current folder keeps it out of the move targets.
		allFolders.remove(titleTxt);
		// -------------------------- for display matrics ------------------//
		deviceModel = Common.getDeviceModel(this);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		if (deviceModel == 1) {
			imageWidth = displayMetrics.widthPixels / 3;
		} else if (deviceModel == 2) {
			imageWidth = displayMetrics.widthPixels / 4;
		} else if (deviceModel == 3) {
			imageWidth = displayMetrics.widthPixels / 7;
		}
		// The width is also applied to each cell in ImageListAdapter.getView, so cells stay
		// square.
		imageGrid.setColumnWidth(imageWidth);

	}

	/**
	 * Taps on the empty-state tile rlAddImg are handled in onComplete after the ripple finishes,
	 * not through onClick.
	 */
	private void addListener() {
		imageGrid.setOnItemClickListener(new GridView_itemClick());
		ibtnEdit.setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);

		rlAddImg.setOnRippleCompleteListener(this);
	}

	/**
	 * If isHomePress is still true here, the pause did not come from one of this screen's own
	 * launches, so it finishes with result 1234. Re-arming the flag afterwards means the next
	 * pause finishes unless something clears it again. The progress dialog is dropped so that
	 * later callbacks see null.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;

		if(isHomePress){
			setResult(1234, new Intent());
			finish();
		}
		isHomePress = true;

		isLock = false;
	}

	/**
	 * When isRestoreClick is set, both it and the inherited isResume flag are cleared before
	 * super.onResume runs, so the parent class sees isResume as false.
	 */
	@Override
	public void onResume() {
		if (isRestoreClick) {
			isRestoreClick = false;
			isResume = false;
		}

		super.onResume();
	}

	/**
	 * Reloads from the database on every start, so changes made by the camera, picker or viewer
	 * screens show up when the user returns.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		isHomePress = true;

		loadHiddenFilesFromDB();
		updateGridView();

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Frees the thumbnail memory cache while the screen is hidden; onStart reloads the data when
	 * it comes back.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		imageLoader.clearMemoryCache();
	}

	/**
	 * Does nothing but show a toast when no image is selected. Otherwise it asks for confirmation,
	 * showing the selection count (for example "… 3 images ?"), and starts DeleteTask only on the
	 * positive action.
	 */
	private void deleteProcess() {
		int count = selectedImages.size();
		if (count == 0) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.select_images_to_delete),
					Toast.LENGTH_SHORT).show();
		} else {
			com.rey.material.app.Dialog.Builder builder = new SimpleDialog.Builder(
					R.style.SimpleDialogLight) {
				@Override
				public void onPositiveActionClicked(DialogFragment fragment) {
					new DeleteTask().execute();

					super.onPositiveActionClicked(fragment);
				}

				@Override
				public void onNegativeActionClicked(DialogFragment fragment) {
					super.onNegativeActionClicked(fragment);
				}

			};
			((SimpleDialog.Builder) builder)
					.message(getResources().getString(
							R.string.are_you_sure_u_want_to_delete)
							+ " "
							+ selectedImages.size()
							+ " "
							+ getResources().getString(R.string.images)
							+ " ?").positiveAction(
							getResources().getString(R.string.delete))
					.negativeAction(
							getResources().getString(R.string.cancel));

			DialogFragment dd = DialogFragment.newInstance(builder);
			dd.show(getSupportFragmentManager(), "a");
		} 
	}

	/**
	 * Clears allImages and fills it from lockedfiles rows whose type is 'image' and whose filepath
	 * equals titleTxt. Columns 0 to 3 map to file id, folder name, file name and thumbnail path.
	 * Rows with an empty file name are skipped. Any exception is printed and leaves whatever rows
	 * were already added.
	 */
	private void loadHiddenFilesFromDB() {
		String hiddenFilesQuery = "";
		allImages.clear();
		SQLiteDatabase db = dbCommunicator.dbhelper.getReadableDatabase();

		try {
			hiddenFilesQuery = "select * from lockedfiles where type='image' and filepath=?";

			Cursor cursor = db.rawQuery(hiddenFilesQuery, new String[] { String.valueOf(titleTxt) });
			// getCount is checked first because do/while would read a row even when the cursor is
			// empty.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					ImageListBean imageListBean = new ImageListBean();
					imageListBean.setFileid(cursor.getString(0));
					imageListBean.setFolderName(cursor.getString(1));
					imageListBean.setFilename(cursor.getString(2));
					imageListBean.setThumbnailpath(cursor.getString(3));
					if (!TextUtils.isEmpty(cursor.getString(2))) {
						allImages.add(imageListBean);
					}

				} while (cursor.moveToNext());
			}

			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like deleteProcess, this shows a toast for an empty selection and otherwise confirms before
	 * starting UnLockingTask.
	 */
	private void imageUnlockProcess() {
		int count = selectedImages.size();
		if (count == 0) {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.select_img_to_unlock),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (selectedImages.size() > 0) {
			com.rey.material.app.Dialog.Builder builder = new SimpleDialog.Builder(
					R.style.SimpleDialogLight) {
				@Override
				public void onPositiveActionClicked(DialogFragment fragment) {
					new UnLockingTask().execute();

					// Clears the flag so the pause that follows is not treated as leaving the app.
					isHomePress = false;

					super.onPositiveActionClicked(fragment);
				}

				@Override
				public void onNegativeActionClicked(DialogFragment fragment) {
					super.onNegativeActionClicked(fragment);
				}
			};
			((SimpleDialog.Builder) builder)
					.message(getResources().getString(
							R.string.are_u_sure_u_want_to_unlock)
							+ " "
							+ selectedImages.size()
							+ " "
							+ getResources().getString(R.string.images)
							+ " ?"
					).positiveAction(
							getResources().getString(R.string.unlock)
					).negativeAction(
							getResources().getString(R.string.cancel)
					);
			
			DialogFragment dd = DialogFragment.newInstance(builder);
			dd.show(getSupportFragmentManager(), "a");
			return;
		}
	}

	/**
	 * The adapter is created once, on the first non-empty load. After that it is only notified,
	 * because it reads allImages live. rlAddImg is the empty-state tile and shows only when there
	 * are no images.
	 */
	private void updateGridView() {
		if (allImages != null && allImages.size() > 0) {
			if (adapter == null) {
				adapter = new ImageListAdapter(this);
				imageGrid.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			rlAddImg.setVisibility(View.GONE);
		} else {
			// An existing adapter is notified too, so the grid drops rows that are gone.
			if (adapter != null)
				adapter.notifyDataSetChanged();
			rlAddImg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * While in edit mode the title shows the selected count, even when it is 0; otherwise it shows
	 * the folder name.
	 */
	private void updateTitleTextView() {
		if (selectedImages.size() > 0 || selecting) {
			tvTitle.setText(String.format(getString(R.string.no_of_items_selected), selectedImages.size()));
			setTitle(String.format(getString(R.string.no_of_items_selected), selectedImages.size()));
		} else {
			setTitle(titleTxt);
			tvTitle.setText(titleTxt);
		}
	}

	/**
	 * Opens the camera screen, which saves into this folder. isHomePress is cleared so the
	 * resulting pause does not finish this screen.
	 */
	public void addFromCamreaImageClicked(View v) {
		isHomePress = false;
		
		Intent i = new Intent(ImageChildListHiddenActivity.this,
				CameraPreviewActivity.class);
		isLock = true;
		i.putExtra("outputFolder", titleTxt);
		startActivityForResult(i, 0);
	}

	/**
	 * Opens the phone image picker for this folder; it is also reached from onComplete with a null
	 * view.
	 */
	public void addFromPhoneImageClicked(View v) {
		isHomePress = false;
		
		Intent imgList = new Intent(ImageChildListHiddenActivity.this,
				ImageListActivity.class);
		imgList.putExtra("folder", titleTxt);
		startActivityForResult(imgList, 0);
	}

	public void backButClick(View v) {
		isLock = true;
		finish();
	}

	public void deleteClick(View v) {
		deleteProcess();
	}

	// ================================== on item click listener
	private class GridView_itemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Outside edit mode the viewer gets the whole list and the tapped position. In edit
			// mode the selection is toggled, and this cell's overlay views are updated directly
			// instead of through the adapter.
			ImageListBean currentImage = allImages.get(position);

			ImageView indicatorImg = (ImageView) view
					.findViewById(R.id.indicatorImg);
			ImageView dullOverlay = (ImageView) view
					.findViewById(R.id.dullOverlay);

			if (!selecting) {
				isHomePress = false;
				
				Intent intent = new Intent(ImageChildListHiddenActivity.this,
						ImageViewerActivity.class);
				isResume = false;
				intent.putExtra("childlist", allImages);
				intent.putExtra("position", position);
				startActivityForResult(intent, 0);
			} else {
				if (currentImage.isSelected()) {
					currentImage.setSelected(false);
					indicatorImg.setVisibility(View.GONE);
					dullOverlay.setVisibility(View.GONE);
					selectedImages.remove(currentImage);
					updateTitleTextView();
				} else {
					currentImage.setSelected(true);
					indicatorImg.setVisibility(View.VISIBLE);
					dullOverlay.setVisibility(View.VISIBLE);
					selectedImages.add(currentImage);
					updateTitleTextView();
				}
			}

		}

	}

	// ================================ on item click listener end
	// ============================ //

	public class ImageListAdapter extends BaseAdapter {
		/**
		 * Reads allImages, imageWidth, titleTxt and selecting straight from the activity, so it
		 * always reflects their current values.
		 */
		public Activity context;
		public LayoutInflater inflater;

		// Constructor
		public ImageListAdapter(Activity activity) {
			context = activity;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		private class ViewHolder {
			RelativeLayout parent_layout;
			ImageView imgView;
			ImageView indicatorImg;
			ImageView dullOverlay;

		}

		@Override
		public int getCount() {
			return allImages.size();
		}

		@Override
		public Object getItem(int position) {
			return allImages.get(position);
		}

		/**
		 * Every row reports id 0; the click handling uses only the position.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.imagechildlist_items,
						null);
				holder.parent_layout = (RelativeLayout) convertView
						.findViewById(R.id.parent_layout);
				holder.imgView = (ImageView) convertView
						.findViewById(R.id.imageview1);
				holder.indicatorImg = (ImageView) convertView
						.findViewById(R.id.indicatorImg);
				holder.dullOverlay = (ImageView) convertView
						.findViewById(R.id.dullOverlay);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageListBean imageContent = allImages.get(position);
			holder.parent_layout.getLayoutParams().width = imageWidth;
			holder.parent_layout.getLayoutParams().height = imageWidth;

			// The hidden copy is stored under the file id, not the original name, in the
			// .hidegallerylocker/Images/<folder> directory under the location returned for that
			// id.
			imageLoader.displayImage("file://"

							+ GetImageFiles.getFileLocation(imageContent
									.getFileid())
							+ "/./.hidegallerylocker/Images/"
							+ titleTxt
							+ "/" + imageContent.getFileid(), holder.imgView,
					options);

			// Overlays are set on every bind because recycled rows keep the visibility from their
			// previous position.
			if (selecting == false) {
				holder.indicatorImg.setVisibility(View.GONE);
				holder.dullOverlay.setVisibility(View.GONE);
			} else if (imageContent.isSelected()) {
				holder.indicatorImg.setVisibility(View.VISIBLE);
				holder.dullOverlay.setVisibility(View.VISIBLE);
			} else {
				holder.indicatorImg.setVisibility(View.GONE);
				holder.dullOverlay.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	// ============================== DELETE IMAGES FROM STORAGE
	// ===================================== //
	private class DeleteTask extends AsyncTask<Void, String, Void> {

		/**
		 * One-based counter for the progress text, so the first of 3 images reads as 1 of 3.
		 */
		int count = 1;

		@Override
		protected Void doInBackground(Void... params) {
			
			// For each image, the database row is deleted before the hidden file, which is found
			// through the bean's own folder name.
			for (ImageListBean imageListBean : selectedImages) {

				publishProgress(String.format(
						getString(R.string.deleting_items), count++,
						selectedImages.size()));

				dbCommunicator.deleteTableRow("lockedfiles",
						imageListBean.getFileid());
				fileUtils.deleteFile(GetImageFiles.getFileLocation(imageListBean.getFileid()) + "/." + "/.hidegallerylocker"
						+ "/" + "Images/" + imageListBean.getFolderName() + "/"
						+ imageListBean.getFileid());
			}
			return null;
		}

		/**
		 * Sets result 1111 and finishes after any delete, so the caller comes back to a list that
		 * is refreshed on its next start.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			
			Toast.makeText(ImageChildListHiddenActivity.this,
					getString(R.string.successfully_deleted), Toast.LENGTH_SHORT).show();
			setResult(1111, new Intent());
			finish();
			adapter.notifyDataSetChanged();
			isLock = true;
		}

		/**
		 * The window feature is requested before show, and the custom layout is set after show.
		 * The dialog cannot be cancelled, so the task runs to the end.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(ImageChildListHiddenActivity.this,R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);

			TextView tvPdMessage = (TextView) progressDialog
					.findViewById(R.id.tvPdMessage);
			progressWheel = (ProgressView) progressDialog
					.findViewById(R.id.progress_wheel);
			progressWheel.start();
			tvPdMessage
					.setText(getString(R.string.deleting));
			progressDialog.setCancelable(false);
			progressDialog.setProgress(0);
		}

		/**
		 * Runs on the main thread for each publishProgress call. The null check covers the dialog
		 * being dropped by onPause.
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			if (progressDialog != null) {
				progressDialog.setMessage(values[0]);
			}
		}

	}

	// ============================== DELETE IMAGES FROM STORAGE end
	// ====================================== //

	// ==================================== UNLOCKING IMAGES
	// ==================================== //
	private class UnLockingTask extends AsyncTask<Void, String, Void> {

		int count = 1;
		/**
		 * Set when any move fails. The final toast then reports failure even if other images were
		 * unlocked.
		 */
		boolean movingFailed;

		@Override
		protected Void doInBackground(Void... params) {

			// Each file goes back to GalleryLocker_UnLocked_Pic/Images/<folder>/<original file
			// name>, and the directory is created first. The row is deleted only after a
			// successful move, so a failed image stays locked. For example, if the second of three
			// moves fails, two rows are deleted and the toast reports failure.
			for (ImageListBean imageListBean : selectedImages) {
				int current = count++;

				publishProgress(String.format(
						getString(R.string.unlocking_items),current,selectedImages.size()));

				// The database row is removed once the file is moved.
				String fileLocation = GetImageFiles.getFileLocation(imageListBean.getFileid());
				
				File dir = new File(fileLocation + "/GalleryLocker_UnLocked_Pic/"
						+ "Images/" + imageListBean.getFolderName());

				dir.mkdirs();

				try {
					fileUtils.moveFile(fileLocation + "/." + "/.hidegallerylocker"
									+ "/" + "Images/" + imageListBean.getFolderName()
									+ "/" + imageListBean.getFileid(),

									fileLocation + "/GalleryLocker_UnLocked_Pic/"
											+ "Images/"
											+ imageListBean.getFolderName() + "/"
											+ imageListBean.getFilename());
					dbCommunicator.deleteTableRow("lockedfiles",
							imageListBean.getFileid());
				} catch (IOException e) {
					e.printStackTrace();
					movingFailed = true;
				}

			}
			return null;
		}

		/**
		 * Like DeleteTask.onPostExecute, this shows a toast, returns result 1111 and finishes,
		 * choosing the toast text from movingFailed.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(ImageChildListHiddenActivity.this,
					getString(movingFailed ? R.string.moving_failed : R.string.successfully_unlocked), Toast.LENGTH_SHORT).show();
			setResult(1111, new Intent());
			finish();
			adapter.notifyDataSetChanged();
			isLock = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(ImageChildListHiddenActivity.this,R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);

			TextView tvPdMessage = (TextView) progressDialog
					.findViewById(R.id.tvPdMessage);
			progressWheel = (ProgressView) progressDialog
					.findViewById(R.id.progress_wheel);
			progressWheel.start();
			tvPdMessage.setText(getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.setProgress(0);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			if (progressDialog != null) {
				progressDialog.setMessage(values[0]);
			}
		}

	}

	// ==================================== UNLOCKING IMAGES ENDS
	// ==================================== //

	public void moveButtonClick(View v) {

		int count = selectedImages.size();
		if (count == 0) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.select_images_to_move),
					Toast.LENGTH_SHORT).show();
		} else {
			this.array = allFolders.toArray(new CharSequence[allFolders.size()]);
			if (array.length == 0) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.no_other_folder_to_move),
						Toast.LENGTH_SHORT).show();
			} else {
				builder = new Dialog(ImageChildListHiddenActivity.this, R.style.dialog);

				builder.getWindow()
						.requestFeature(Window.FEATURE_NO_TITLE);

				builder.setContentView(R.layout.move_folder_custom_dialog);
				ListView lvAddFolder = (ListView) builder
						.findViewById(R.id.lvAddFolder);
				AppAdapter aa = new AppAdapter(allFolders);

				lvAddFolder.setAdapter(aa);
				builder.show();
			}
		}

	}

	// Lists the target folders; clicking one moves the selected images there
	class AppAdapter extends ArrayAdapter<String> {
		private ArrayList<String> adata;

		public AppAdapter(ArrayList<String> data) {
			super(ImageChildListHiddenActivity.this,
					R.layout.move_folder_custom_dialog, data);

			adata = data;
		}

		/**
		 * Rows are inflated from row_spn, not from the layout passed to the super constructor.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = newView(parent);
			}

			bindView(position, convertView);

			return (convertView);
		}

		private View newView(ViewGroup parent) {
			return (getLayoutInflater().inflate(R.layout.row_spn, parent, false));
		}

		/**
		 * Clicking a row dismisses the picker, shows a non-cancellable progress dialog and moves
		 * every selected file, under the same file-id name, into the hidden directory of the
		 * chosen folder on a background thread. Back on the main thread it clears the selection,
		 * reloads and redraws. The moved images drop out because the query filters by this folder.
		 */
		private void bindView(final int position, View row) {
			final com.rey.material.widget.TextView label = (com.rey.material.widget.TextView) row
					.findViewById(R.id.row_spn_tv);

			label.setText(array[position]);
			label.setTextColor(Color.BLACK);

			label.setOnClickListener(new View.OnClickListener() {
				private ImageListBean imageListBean;

				@Override
				public void onClick(View v) {

					builder.dismiss();
					progressDialog = new ProgressDialog(ImageChildListHiddenActivity.this, R.style.dialog);
					progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					progressDialog.show();

					progressDialog.setContentView(R.layout.progress_dialog);

					TextView message = (TextView) progressDialog.findViewById(R.id.tvPdMessage);
					progressWheel = (ProgressView) progressDialog.findViewById(R.id.progress_wheel);
					progressWheel.start();
					message.setText("Move Images");
					progressDialog.setCancelable(false);
					progressDialog.setProgress(0);

					new Thread(new Runnable() {

						public void run() {
							// The background loop only reads selectedImages. The list is cleared
							// later in the runOnUiThread block, after the loop is done.
							for (ImageListBean bean : selectedImages) {
								imageListBean = bean;
								String fileLocation = GetImageFiles.getFileLocation(imageListBean.getFileid());
								try {
									fileUtils.moveFile(fileLocation + "/." + "/.hidegallerylocker" + "/"
											+ "Images/" + imageListBean.getFolderName() + "/"
											+ imageListBean.getFileid(),
											fileLocation + "/." + "/.hidegallerylocker" + "/"
													+ "Images/" + adata.get(position)
													+ "/" + imageListBean.getFileid());
									// The database folder is updated only when the file moved.
									dbCommunicator.updateFolderValues(adata.get(position), imageListBean.getFileid(), "lockedfiles");
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							runOnUiThread(new Runnable() {
								public void run() {
									selectedImages.clear();
									updateTitleTextView();
									loadHiddenFilesFromDB();
									updateGridView();
									// onPause may have dismissed and cleared the dialog.
									if (progressDialog != null)
										progressDialog.dismiss();
								}
							});
						}

					}).start();

				}
			});

		}
	}

	/**
	 * A child that returns 1234 makes this screen return 1234 and finish too, so the code passes
	 * up the chain of activities.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1234) {
			setResult(1234, new Intent());
			finish();
		}
	}
	// ----------------------------------------------------------------------------------------------------------------------------------------//

	public void selectAllClicked(View v) {
		ImageButton selectBtn = (ImageButton) v;
		if (Integer.parseInt(selectBtn.getTag().toString()) == 1) {
			selectedImages.clear();
			for (ImageListBean imgList : allImages) {
				imgList.setSelected(true);
				selectedImages.add(imgList);
			}
			selectBtn.setTag(2);
			selectBtn.setImageResource(R.drawable.unselect_all);
		} else {
			for (ImageListBean imgList : allImages) {
				imgList.setSelected(false);
				selectedImages.remove(imgList);
			}
			selectBtn.setTag(1);
			selectBtn.setImageResource(R.drawable.select_all);
		}
		updateGridView();
		updateTitleTextView();
	}

	public void imageUnLockButtonClick(View v) {
		imageUnlockProcess();
	}

	/**
	 * Finishes and brings MainActivity_dialog forward with CLEAR_TOP. overridePendingTransition(0,
	 * 0) is called both before and after startActivity so that neither transition animates.
	 */
	@Override
	public void onBackPressed() {
		finish();
		Intent intentBack = new Intent(this, MainActivity_dialog.class);
		intentBack.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intentBack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		overridePendingTransition(0, 0);
		startActivity(intentBack);
		overridePendingTransition(0, 0);
	}

	/**
	 * The edit toggle follows FLAG. Leaving edit mode clears every selection and brings back the
	 * add bar. Entering it shows the lock/delete bar. In both cases the grid is redrawn so the
	 * overlays match.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnBack:
			finish();
			isLock = true;
			break;

		case R.id.ibtnEdit:
			if (!FLAG) {
				selecting = false;
				llAddImg.setVisibility(View.VISIBLE);
				llEditImgLock.setVisibility(View.GONE);
				setTitle(titleTxt);
				tvTitle.setText(titleTxt);

				for (ImageListBean imgList : allImages) {
					imgList.setSelected(false);
					selectedImages.remove(imgList);
				}
				ibtnEdit.setImageResource(R.drawable.edit);
				FLAG = true;
			} else {
				selecting = true;
				llAddImg.setVisibility(View.GONE);
				llEditImgLock.setVisibility(View.VISIBLE);
				ibtnEdit.setImageResource(R.drawable.close);
				FLAG = false;
				tvTitle.setText(String
						.format(getString(R.string.no_of_items_selected),
								selectedImages.size()));
			}

			updateGridView();
			updateTitleTextView();
			break;
		}

	}

	/**
	 * Runs after the ripple on the empty-state tile ends and opens the phone picker.
	 */
	@Override
	public void onComplete(RippleView rippleView) {
		switch (rippleView.getId()) {

		case R.id.rlAddImg:
			addFromPhoneImageClicked(null);
			break;
		}
	}
}
