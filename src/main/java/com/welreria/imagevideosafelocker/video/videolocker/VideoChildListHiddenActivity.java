/*
 * Shows the hidden videos of one folder as a grid and lets the user play, delete, unlock or move
 * them. The folder name and the list of all folders come from the launching intent. onStart
 * reloads the rows of the lockedfiles table whose filepath equals that name, and the grid adapter
 * reads allVideos directly. The edit button switches to selection mode, where taps fill
 * selectedVideos, which is what the delete, unlock and move actions work on. Delete and unlock run
 * on background tasks and then finish with result 1111, while isHomePress and result 1234 let a
 * home-style exit close this screen and the screens it opened.
 */
package com.welreria.imagevideosafelocker.video.videolocker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.widget.TextView;
import android.widget.Toast;

import com.welreria.imagevideosafelocker.R;
import com.welreria.imagevideosafelocker.commonutils.DBCommunicator;
import com.welreria.imagevideosafelocker.commonutils.FileUtils;
import com.welreria.imagevideosafelocker.commonutils.ThemeColorUtils;
import com.welreria.imagevideosafelocker.commonutils.Utils;
import com.welreria.imagevideosafelocker.demo.RippleView;
import com.welreria.imagevideosafelocker.gallerylock.CheckableRelativeLayout;
import com.welreria.imagevideosafelocker.gallerylock.TopParentActivity;
import com.welreria.imagevideosafelocker.image.utils.GetImageFiles;
import com.welreria.imagevideosafelocker.video.datasources.VideoListBean;
import com.welreria.imagevideosafelocker.video.utils.BitmapUtils;
import com.welreria.imagevideosafelocker.video.utils.GetVideoFiles;
import com.welreria.imagevideosafelocker.video.utils.OpenFilesInDefaultView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.ImageButton;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class VideoChildListHiddenActivity extends TopParentActivity implements View.OnClickListener, RippleView.OnRippleCompleteListener  {
	private ImageButton btnAddImgSymbol;
	private LinearLayout llEditVideoLock, llAddVideo;
	private ImageButton ibtnEdit;
	/**
	 * True while the screen is in normal mode, false while in selection mode; the edit button
	 * flips it together with selecting.
	 */
	private boolean FLAG = true;
	private CheckableRelativeLayout rlAddImg;
	private TextView tvTitle;
	private boolean isRestoreClick = false;

	BitmapUtils bitmapUtils;
	private ProgressDialog progressDialog;
	ProgressView progressWheel;
	ImageListAdapter adapter;
	MenuItem editBut, cancelBut;
	DBCommunicator dbCommunicator;
	GridView imageList;
	/**
	 * isHomePress is reset to true on every start and pause, and in-app actions clear it just
	 * before they cause a pause, so onPause can tell them apart from leaving the app. selecting
	 * decides whether a grid tap plays or toggles a video.
	 */
	boolean isHomePress, selecting;
	final String TAG = "ImageChildListHiddenActivity";
	/**
	 * Folder name from the intent; it is the filepath value used in the query and the folder
	 * segment of every hidden-file path built here.
	 */
	String titleTxt;
	/**
	 * Rows of the current folder, rebuilt by loadHiddenFilesFromDB; positions in this list are the
	 * grid positions.
	 */
	ArrayList<VideoListBean> allVideos = new ArrayList<VideoListBean>();
	/**
	 * Holds the same bean objects as allVideos, so setSelected on a bean and membership here are
	 * kept in step by every handler.
	 */
	ArrayList<VideoListBean> selectedVideos = new ArrayList<VideoListBean>();
	/**
	 * Other folders the selection can be moved to; init removes the current folder from it.
	 */
	ArrayList<String> allFolders = new ArrayList<String>();
	ImageButton unLockImageBut, deleteBut, moveBut, selectAllBut,
			addFromPhoneBut, addFromCameraBut;
	OpenFilesInDefaultView openFile;
	/**
	 * Array copy of allFolders made by moveButtonClick; AppAdapter takes its row labels from it by
	 * position.
	 */
	private CharSequence[] array;
	/**
	 * The move dialog, kept in a field so a folder row's click handler can dismiss it.
	 */
	private Dialog builder;
	FileUtils fileUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videochildlist_hidden_activity);
		loadAd();
		bindView();
		init();
		addListener();
	}

	private void loadAd() {
		NativeExpressAdView nAd = (NativeExpressAdView) findViewById(R.id.adViewN);
		nAd.loadAd(new AdRequest.Builder().build());
	}

	private void bindView() {
		imageList = (GridView) findViewById(R.id.imageList);
		this.unLockImageBut = (ImageButton) findViewById(R.id.unlockimages_but);
		this.deleteBut = (ImageButton) findViewById(R.id.delete_but);
		this.moveBut = (ImageButton) findViewById(R.id.move_images_but);
		this.selectAllBut = (ImageButton) findViewById(R.id.selectAllBut);
		this.addFromPhoneBut = (ImageButton) findViewById(R.id.add_from_phone_but);
		this.addFromCameraBut = (ImageButton) findViewById(R.id.add_from_camera_but);
		llAddVideo = (LinearLayout) findViewById(R.id.llAddVideo);
		llEditVideoLock = (LinearLayout) findViewById(R.id.llEditVideoLock);
		ibtnEdit = (ImageButton) findViewById(R.id.ibtnEdit);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnAddImgSymbol = (ImageButton) findViewById(R.id.btnAddVideoSymbol);
		rlAddImg = (CheckableRelativeLayout) findViewById(R.id.rlAddImg);
	}

	public void onBackPressed() {
		super.onBackPressed();
		isLock = true;
	}

	private void init() {
		bitmapUtils = new BitmapUtils(this);
		this.openFile = new OpenFilesInDefaultView();
		this.dbCommunicator = new DBCommunicator(this);
		this.fileUtils = new FileUtils();
		// The current folder is taken out so the move dialog only offers other folders.
		allFolders = getIntent().getStringArrayListExtra("allfolders");
		setTitle(titleTxt = getIntent().getStringExtra("foldername"));
		tvTitle.setText(titleTxt);
		allFolders.remove(titleTxt);
		btnAddImgSymbol.setBackgroundDrawable(Utils.getTintDrawable(this, R.drawable.from_phone_video, ThemeColorUtils.getColorAccent(this)));
	}

	private void addListener() {
		imageList.setOnItemClickListener(new GridView_itemClick());
		this.ibtnEdit.setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		rlAddImg.setOnRippleCompleteListener(this);
	}

	public void onPause() {
		super.onPause();
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
		this.progressDialog = null;
		// A pause with isHomePress still true was not caused by one of this screen's own actions,
		// so the screen finishes with result 1234. Opening a video sets the flag false first, for
		// example, so that pause keeps the screen alive.
		if (isHomePress) {
			setResult(1234, new Intent());
			finish();
		}
		// Re-armed after every pause, so each in-app action has to clear it again right before it
		// leaves.
		isHomePress = true;
		isLock = false;
	}

	public void onResume() {
		if (isRestoreClick) {
			isRestoreClick = false;
			isResume = false;
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		isHomePress = true;
		// Reloading here, not only in onCreate, is what refreshes the grid after returning from
		// the capture, picker or player screens.
		loadHiddenFilesFromDB();
		updateGridView();
	}

	/**
	 * Shows a toast when nothing is selected. Otherwise it asks for confirmation with a message
	 * built from resource text, the selected count and the videos label, for example count 3 gives
	 * "<text> 3 <videos> ?".
	 */
	private void deleteProcess() {
		if (selectedVideos.size() == 0) {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.select_video_to_delete),
					Toast.LENGTH_SHORT).show();
		} else if (selectedVideos.size() > 0) {
			com.rey.material.app.Dialog.Builder builder = new SimpleDialog.Builder(
					R.style.SimpleDialogLight) {
				public void onPositiveActionClicked(DialogFragment fragment) {
					new DeleteTask().execute();
					// Cleared so a pause while the delete runs does not end the screen with result
					// 1234.
					isHomePress = false;
					super.onPositiveActionClicked(fragment);
				}

				public void onNegativeActionClicked(DialogFragment fragment) {
					super.onNegativeActionClicked(fragment);
				}
			};

			((SimpleDialog.Builder) builder)
					.message(getResources().getString(
							R.string.are_you_sure_u_want_to_delete)
							+ " "
							+ selectedVideos.size()
							+ " "
							+ getResources().getString(R.string.videos) + " ?")
					.positiveAction(
							getResources().getString(R.string.delete))
					.negativeAction(
							getResources().getString(R.string.cancel));
			DialogFragment dd = DialogFragment.newInstance(builder);
			dd.show(getSupportFragmentManager(), "a");
		}
	}

	/**
	 * Replaces allVideos with the folder's video rows. Errors are only printed, so a failed query
	 * leaves whatever rows were read before it.
	 */
	private void loadHiddenFilesFromDB() {
		allVideos.clear();
		SQLiteDatabase db = this.dbCommunicator.dbhelper.getReadableDatabase();
		try {
			Cursor mCursor = db
					.rawQuery(
							"select * from lockedfiles where type='video' and filepath=?",
							new String[] { String.valueOf(titleTxt) });
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				do {
					VideoListBean data = new VideoListBean();
					// Columns are read by index: 0 file id, 1 folder name, 2 display filename, 3
					// thumbnail name, 4 duration text, 5 size text.
					data.setFileid(mCursor.getString(0));
					data.setFolderName(mCursor.getString(1));
					data.setFilename(mCursor.getString(2));
					data.setThumbnailpath(mCursor.getString(3));
					data.setDuration(mCursor.getString(4));
					data.setFilesize(mCursor.getString(5));

					// Rows with an empty or null filename are skipped, so they never reach the
					// grid.
					if (!TextUtils.isEmpty(mCursor.getString(2)))
						allVideos.add(data);
				} while (mCursor.moveToNext());
			}

			mCursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as deleteProcess, but confirming starts UnLockingTask.
	 */
	private void videoUnlockProcess() {
		if (selectedVideos.size() == 0) {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.select_video_to_unlock),
					Toast.LENGTH_SHORT).show();
		} else if (selectedVideos.size() > 0) {
			com.rey.material.app.Dialog.Builder builder = new SimpleDialog.Builder(
					R.style.SimpleDialogLight) {
				public void onPositiveActionClicked(DialogFragment fragment) {
					new UnLockingTask().execute();
					isHomePress = false;
					super.onPositiveActionClicked(fragment);
				}

				public void onNegativeActionClicked(DialogFragment fragment) {
					super.onNegativeActionClicked(fragment);
				}
			};

			((SimpleDialog.Builder) builder)
					.message(getResources().getString(
							R.string.are_u_sure_u_want_to_unlock)
							+ " "
							+ selectedVideos.size()
							+ " "
							+ getResources().getString(R.string.videos) + " ?")
					.positiveAction(
							getResources().getString(R.string.unlock))
					.negativeAction(
							getResources().getString(R.string.cancel));
			DialogFragment dd = DialogFragment.newInstance(builder);
			dd.show(getSupportFragmentManager(), "a");
		}
	}

	/**
	 * The adapter is created on the first load that has rows and only notified after that. The
	 * empty-state add area is shown only when there are no rows.
	 */
	private void updateGridView() {
		if (allVideos != null && allVideos.size() > 0) {
			if (adapter == null) {
				adapter = new ImageListAdapter(this);
				imageList.setAdapter(adapter);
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
	 * While selecting, the title shows the selected count even when it is zero; otherwise it falls
	 * back to the folder name.
	 */
	private void updateTitleTextView() {
		if (selectedVideos.size() > 0 || selecting) {
			tvTitle.setText(String.format(
					getString(R.string.no_of_items_selected),
					selectedVideos.size()));
			setTitle(String
					.format(getString(R.string.no_of_items_selected),
							selectedVideos.size()));
		} else {
			setTitle(titleTxt);
			tvTitle.setText(titleTxt);
		}
	}

	/**
	 * In normal mode a tap opens the video in an external player; in selection mode it toggles the
	 * bean, its check indicator and its entry in selectedVideos.
	 */
	private class GridView_itemClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, final View view,
				final int position, long id) {
			isLock = true;
			final VideoListBean data = allVideos.get(position);
			ImageView indicatorImg = (ImageView) view
					.findViewById(R.id.indicatorImg);
			if (!selecting) {
				// Opening the player pauses this screen, so the flag is cleared to keep onPause
				// from finishing it.
				isHomePress = false;

				Intent videoIntent = new Intent();
				videoIntent.setAction(Intent.ACTION_VIEW);
				// The hidden file lives under the location for its id in
				// .hidegallerylocker/Videos/<folder>/ and is named by its file id, not its display
				// name.
				videoIntent.setDataAndType(Uri.fromFile(new File(GetVideoFiles
						.getFileLocation(data.getFileid())
						+ "/."
						+ "/."
						+ "hidegallerylocker"
						+ "/"
						+ "Videos/"
						+ titleTxt + "/" + data.getFileid())), "video/*");
				startActivity(videoIntent);
			} else {
				if (data.isSelected()) {
					data.setSelected(false);
					indicatorImg.setVisibility(View.GONE);
					selectedVideos.remove(data);
					updateTitleTextView();
				} else {
					data.setSelected(true);
					indicatorImg.setVisibility(View.VISIBLE);
					selectedVideos.add(data);
					updateTitleTextView();
				}
			}
		}
	}

	/**
	 * Reads allVideos and the selecting flag from the activity, so notifyDataSetChanged is enough
	 * to show list or mode changes.
	 */
	public class ImageListAdapter extends BaseAdapter {

		public Activity context;
		public LayoutInflater inflater;

		public ImageListAdapter(Activity context) {
			super();
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Matches only an all-lowercase or all-uppercase suffix: "a.mp4" and "A.3GP" pass, "a.Mp4"
		 * does not.
		 */
		private boolean isSupportedVideo(String file) {
			if (file.endsWith("mp4") || file.endsWith("MP4")
					|| file.endsWith("3gp") || file.endsWith("3GP")) {
				return true;
			}
			return false;
		}

		@Override
		public int getCount() {
			return allVideos.size();
		}

		@Override
		public Object getItem(int position) {
			return allVideos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("DefaultLocale")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = inflater
						.inflate(R.layout.videochildlist_items, null);
				viewholder.imgView = (ImageView) convertView
						.findViewById(R.id.imageview1);
				viewholder.indicatorImg = (ImageView) convertView
						.findViewById(R.id.indicatorImg);
				viewholder.title = (TextView) convertView
						.findViewById(R.id.titleTxt);
				viewholder.duration = (TextView) convertView
						.findViewById(R.id.timeTxt);
				viewholder.fileSize = (TextView) convertView
						.findViewById(R.id.filesizeTxt);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			VideoListBean data = allVideos.get(position);
			viewholder.title.setText(data.getFilename());
			viewholder.title.setSelected(true);
			viewholder.duration.setText(data.getDuration());
			viewholder.fileSize.setText(data.getFilesize());

			// The location comes from GetVideoFiles.whereFileLocated here, while the click, delete
			// and unlock paths use getFileLocation.
			String fileLocation = GetVideoFiles.whereFileLocated(data.getFileid());

			File actualVideoFile = new File(fileLocation + "/."
					+ "/.hidegallerylocker" + "/" + "Videos/" + titleTxt + "/"
					+ data.getThumbnailpath());
			if (actualVideoFile.exists()) {
				Bitmap myBitmap = BitmapFactory.decodeFile(fileLocation + "/."
						+ "/.hidegallerylocker" + "/" + "Videos/" + titleTxt
						+ "/" + data.getThumbnailpath());
				viewholder.imgView.setImageBitmap(myBitmap);
			} else {
				if (isSupportedVideo(data.getFilename())) {
					bitmapUtils.loadBitmap(VideoChildListHiddenActivity.this,
							fileLocation + "/." + "/.hidegallerylocker" + "/"
									+ "Videos/" + titleTxt + "/"
									+ data.getFileid(), viewholder.imgView);
				} else if (data
						.getFilename()
						.substring(
								data.getFilename().lastIndexOf(".") + 1,
								data.getFilename().length()).toLowerCase()
						.equals("avi")) {
					viewholder.imgView.setImageResource(R.drawable.ic_image);
				} else if (data
						.getFilename()
						.substring(
								data.getFilename().lastIndexOf(".") + 1,
								data.getFilename().length()).toLowerCase()
						.equals("mkv")) {
					viewholder.imgView.setImageResource(R.drawable.ic_image);
				} else if (data
						.getFilename()
						.substring(
								data.getFilename().lastIndexOf(".") + 1,
								data.getFilename().length()).toLowerCase()
						.equals("mpeg4")) {
					viewholder.imgView.setImageResource(R.drawable.ic_image);
				} else {
					viewholder.imgView.setImageResource(R.drawable.ic_video);
				}
			}
			// Recycled views may carry a visible indicator from another row, so every branch sets
			// the visibility explicitly; it is visible only for a selected bean in selection mode.
			if (!selecting) {
				viewholder.indicatorImg.setVisibility(View.GONE);
			} else if (data.isSelected()) {
				viewholder.indicatorImg.setVisibility(View.VISIBLE);
			} else {
				viewholder.indicatorImg.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView imgView;
			ImageView indicatorImg;
			TextView title, duration, fileSize;
		}
	}

	/**
	 * Deletes each selected video's database row and then its hidden file, reporting "item i of n"
	 * as it goes, and finishes the screen with result 1111.
	 */
	private class DeleteTask extends AsyncTask<Void, String, Void> {
		/**
		 * One-based counter for the progress text, so the first of 3 items reads 1 of 3.
		 */
		int i = 1;

		@Override
		protected Void doInBackground(Void... params) {
			for (VideoListBean listBean : selectedVideos) {
				publishProgress(String.format(
						getString(R.string.deleting_items), i++,
						selectedVideos.size()));
				dbCommunicator.deleteTableRow("lockedfiles",
						listBean.getFileid());
				// The path uses the bean's own folder name, which for rows loaded here equals
				// titleTxt.
				fileUtils.deleteFile(GetVideoFiles
						.getFileLocation(listBean.getFileid())
						+ "/."
						+ "/.hidegallerylocker"
						+ "/"
						+ "Videos/"
						+ listBean.getFolderName() + "/" + listBean.getFileid());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(VideoChildListHiddenActivity.this,
					getString(R.string.successfully_deleted), Toast.LENGTH_SHORT)
					.show();
			// Result 1111 tells the caller the folder's contents changed.
			setResult(1111, new Intent());
			finish();
			adapter.notifyDataSetChanged();
			isLock = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The custom layout is set after show() and the dialog is made non-cancelable, so it
			// stays up until onPostExecute dismisses it.
			progressDialog = new ProgressDialog(VideoChildListHiddenActivity.this, R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			progressDialog.show();

			progressDialog.setContentView(R.layout.progress_dialog);
			TextView tvPdMessage = (TextView) progressDialog.findViewById(R.id.tvPdMessage);
			progressWheel = (ProgressView) progressDialog.findViewById(R.id.progress_wheel);
			progressWheel.start();

			tvPdMessage.setText(getString(R.string.deleting));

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

	public void addFromCamreaVideoClicked(View v) {
		// Cleared so the pause caused by the capture screen does not finish this one; the new
		// video's folder is passed as outputFolder.
		isHomePress = false;
		isLock = true;
		Intent i = new Intent(this, VideoCaptureActivity.class);
		i.putExtra("outputFolder", titleTxt);
		startActivityForResult(i, 0);
	}

	public void addFromPhoneVideoClicked(View view) {
		// The picker gets the current folder name; new rows show up through the reload in onStart
		// on return.
		isHomePress = false;
		Intent in = new Intent(this, VideoListActivity.class);
		in.putExtra("folder", titleTxt);
		startActivityForResult(in, 0);
	}

	public void backButClick(View view) {
		finish();
		isLock = true;
	}

	public void deleteClick(View view) {
		deleteProcess();
	}

	/**
	 * Needs at least one selected video and at least one other folder. Otherwise it shows a toast,
	 * else a dialog listing allFolders.
	 */
	public void moveButtonClick(View view) {
		if (selectedVideos.size() == 0) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.select_video_to_move),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Snapshot used for the row labels; it and allFolders have the same order, so one position
		// picks the same folder in both.
		array = allFolders.toArray(new CharSequence[allFolders.size()]);
		if (array.length == 0) {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.no_other_folder_to_move)
							+ " "
							+ getResources().getString(R.string.videos),
					Toast.LENGTH_SHORT).show();
		} else {
			builder = new Dialog(this, R.style.dialog);
			builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			builder.setContentView(R.layout.move_folder_custom_dialog);

			com.rey.material.widget.ListView lvAddFolder = (com.rey.material.widget.ListView) builder
					.findViewById(R.id.lvAddFolder);
			AppAdapter aa = new AppAdapter(allFolders);
			lvAddFolder.setAdapter(aa);

			builder.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child that ended with 1234 is passed on, so a home-style exit closes this screen too.
		if (resultCode == 1234) {
			setResult(1234, new Intent());
			finish();
		}
	}

	/**
	 * Lists the target folders in the move dialog; tapping one moves every selected video into
	 * that folder.
	 */
	class AppAdapter extends ArrayAdapter<String> {

		private ArrayList<String> adata;

		public AppAdapter(ArrayList<String> data) {
			// Passes data to the ArrayAdapter, so its count is the size of allFolders.
			super(VideoChildListHiddenActivity.this, R.layout.move_folder_custom_dialog, data);
			this.adata = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = newView(parent);
			}
			bindView(position, convertView);

			return convertView;
		}

		private View newView(ViewGroup parent) {
			return (getLayoutInflater().inflate(R.layout.row_spn, parent, false));
		}

		private void bindView(final int position, View row) {
			com.rey.material.widget.TextView label = (com.rey.material.widget.TextView) row.findViewById(R.id.row_spn_tv);
			label.setText(array[position]);
			label.setTextColor(Color.BLACK);
			label.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The folder dialog closes before the progress dialog opens, and the progress
					// dialog stays until the UI-thread refresh after the moves.
					builder.dismiss();
					progressDialog = new ProgressDialog(VideoChildListHiddenActivity.this, R.style.dialog);
					progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

					progressDialog.show();

					progressDialog.setContentView(R.layout.progress_dialog);
					TextView tvPdMessage = (TextView) progressDialog.findViewById(R.id.tvPdMessage);
					progressWheel = (ProgressView) progressDialog.findViewById(R.id.progress_wheel);
					progressWheel.start();

					tvPdMessage.setText("Move Video");

					progressDialog.setCancelable(false);
					progressDialog.setProgress(0);
					
					// Moves run on a plain thread. Each file keeps its id name and only changes
					// folder segment, and a failed move is printed and skipped so later files are
					// still tried.
					new Thread(new Runnable() {
						public void run() {
							for (VideoListBean listBean : selectedVideos) {
								// The base location for each file comes from
								// GetImageFiles.getFileLocation.
								String whereFileLocated = GetImageFiles.getFileLocation(listBean.getFileid());
								try {
									fileUtils.moveFile(whereFileLocated
											+ "/." + "/.hidegallerylocker"
											+ "/" + "Videos/"
											+ listBean.getFolderName() + "/"
											+ listBean.getFileid(),
											whereFileLocated + "/."
													+ "/.hidegallerylocker"
													+ "/" + "Videos/"
													+ adata.get(position)
													+ "/" + listBean.getFileid());
									// The row follows the file only once the move succeeded.
									dbCommunicator.updateFolderValues(
											adata.get(position),
											listBean.getFileid(), "lockedfiles");
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Moved rows no longer match titleTxt, so reloading removes
									// them from this grid, and the selection ends with the move.
									selectedVideos.clear();
									updateTitleTextView();
									loadHiddenFilesFromDB();
									updateGridView();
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
	 * Moves each selected video out of the hidden folder into
	 * GalleryLocker_UnLocked_Pic/Videos/<folder>/ under its display filename, then finishes with
	 * result 1111.
	 */
	private class UnLockingTask extends AsyncTask<Void, String, Void> {
		int i = 1;
		/**
		 * Set by any failed move; it only changes the final toast, and the other videos are still
		 * processed.
		 */
		boolean failed;

		@Override
		protected Void doInBackground(Void... params) {
			for (VideoListBean listBean : selectedVideos) {
				publishProgress(String
						.format(getString(R.string.unlocking_items), i++,
								selectedVideos.size()));
				String fileLocation = GetVideoFiles.getFileLocation(listBean
						.getFileid());
				// The visible destination folder is created first so the move has a parent
				// directory.
				new File(fileLocation + "/GalleryLocker_UnLocked_Pic/"
						+ "Videos/" + listBean.getFolderName()).mkdirs();
				try {
					fileUtils.moveFile(fileLocation + "/."
							+ "/.hidegallerylocker" + "/" + "Videos/"
							+ listBean.getFolderName() + "/"
							+ listBean.getFileid(),

					fileLocation + "/GalleryLocker_UnLocked_Pic/" + "Videos/"
							+ listBean.getFolderName() + "/"
							+ listBean.getFilename());
					// The row is deleted only once the file is out, so a failed move keeps the
					// video in the locked list.
					dbCommunicator.deleteTableRow("lockedfiles",
							listBean.getFileid());
				} catch (IOException e) {
					e.printStackTrace();
					failed = true;
				}
				// A media scan of the destination path is requested for each video, even one whose
				// move failed; the completion callback does nothing.
				MediaScannerConnection
						.scanFile(
								VideoChildListHiddenActivity.this,
								new String[] { fileLocation
										+ "/GalleryLocker_UnLocked_Pic" + "/"
										+ "Videos/" + listBean.getFolderName()
										+ "/" + listBean.getFilename() },
								null,
								new MediaScannerConnection.OnScanCompletedListener() {
									public void onScanCompleted(String path,
											Uri uri) {

									}
								});
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// One failure among several videos is enough to show the failure message instead of
			// the success one.
			Toast.makeText(VideoChildListHiddenActivity.this,
					getString(failed ? R.string.moving_failed : R.string.successfully_unlocked),
					Toast.LENGTH_SHORT).show();
			setResult(1111, new Intent());
			finish();

			isLock = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(VideoChildListHiddenActivity.this, R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			progressDialog.show();

			progressDialog.setContentView(R.layout.progress_dialog);
			TextView tvPdMessage = (TextView) progressDialog.findViewById(R.id.tvPdMessage);
			progressWheel = (ProgressView) progressDialog.findViewById(R.id.progress_wheel);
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

	public void selectAllClicked(View v) {
		ImageButton selAllBut = (ImageButton) v;

		// The tag is read via toString, so it works whether it was set as a string or as an
		// Integer. Tag 1 means the next press selects all, and tag 2 means it clears them.
		if (Integer.parseInt(selAllBut.getTag().toString()) == 1) {
			// Cleared first so beans that were already selected are not added twice.
			selectedVideos.clear();
			for (VideoListBean picBean : allVideos) {
				picBean.setSelected(true);
				selectedVideos.add(picBean);
			}

			selAllBut.setTag(2);
			selAllBut.setImageResource(R.drawable.unselect_all);

		} else {

			// Removing each bean of allVideos empties the selection, since it only holds beans
			// from that list.
			for (VideoListBean picBean : allVideos) {
				picBean.setSelected(false);
				selectedVideos.remove(picBean);
			}

			selAllBut.setTag(1);
			selAllBut.setImageResource(R.drawable.select_all);
		}

		// Refreshes the indicators on the visible rows and the count in the title.
		updateGridView();
		updateTitleTextView();
	}

	public void videoUnLockButtonClick(View view) {
		videoUnlockProcess();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			isLock = true;
			break;

		case R.id.ibtnEdit:
			// FLAG false means selection mode is on, so this branch leaves it and clears every
			// selection. The else branch enters it, showing the edit bar instead of the add bar.
			if (this.FLAG == false) {
				selecting = false;
				llAddVideo.setVisibility(View.VISIBLE);
				llEditVideoLock.setVisibility(View.GONE);
				setTitle(titleTxt);
				tvTitle.setText(titleTxt);
				for (VideoListBean picBean : allVideos) {
					picBean.setSelected(false);
					selectedVideos.remove(picBean);
				}
				ibtnEdit.setImageResource(R.drawable.edit);
				this.FLAG = true;
			} else {
				selecting = true;
				llAddVideo.setVisibility(View.GONE);
				llEditVideoLock.setVisibility(View.VISIBLE);
				ibtnEdit.setImageResource(R.drawable.close);
				this.FLAG = false;
				tvTitle.setText(String.format(
						getString(R.string.no_of_items_selected),
						selectedVideos.size()));
			}
			updateGridView();
			updateTitleTextView();
			break;

		default:
			break;
		}
	}

	@Override
	public void onComplete(RippleView rippleView) {
		switch (rippleView.getId()) {
		case R.id.rlAddImg:
			addFromPhoneVideoClicked(null);
			break;

		default:
			break;
		}
	}
}
