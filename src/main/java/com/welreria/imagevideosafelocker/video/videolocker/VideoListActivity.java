/*
 * Shows the video folders found on storage as a grid, one cell per folder with its name, its video
 * count and a thumbnail of its first video. onCreate binds the views and calls init, which starts
 * a background task. That task's prepareData fills allVideos off the UI thread while a progress
 * dialog shows, and onPostExecute then creates or refreshes the adapter. Tapping a cell opens
 * VideoChildListActivity for a result with that folder's videos. Result codes 1111 and 1234 close
 * this screen, and 1234 is also passed back to this screen's caller.
 */
package com.welreria.imagevideosafelocker.video.videolocker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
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
import com.welreria.imagevideosafelocker.video.datasources.AllVideoListBean;
import com.welreria.imagevideosafelocker.video.datasources.VideoListBean;
import com.welreria.imagevideosafelocker.video.utils.BitmapUtils;
import com.welreria.imagevideosafelocker.video.utils.GetVideoFiles;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.util.ArrayList;

public class VideoListActivity extends TopParentActivity implements
        View.OnClickListener {

    private ProgressDialog progressDialog;
    private GetVideoFiles getVideoFiles;
    private ArrayList<String> allFiles;
    private ArrayList<String> allFolders;
    /**
     * Filled by prepareData on the background thread and read by the adapter and click listener.
     * It is cleared and refilled rather than replaced, so the adapter keeps reading the same list.
     */
    private ArrayList<AllVideoListBean> allVideos = new ArrayList<AllVideoListBean>();
    private GridView imageGrid;
    /**
     * Side of each cell in pixels. It is set in init and read by the adapter for every cell.
     */
    private int imageWidth;
    private TextView tvHeader;
    private String folderName;
    private int deviceModel;
    private int spaceValue;
    private boolean isHomePress;
    private DisplayMetrics displayMetrics;
    private ImageListAdapter adapter;
    ProgressView progressWheel;
    private BitmapUtils bitmapUtils;
    // handler
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagelist_activity);
        isLock = true;
        bindView();
        init();
        addListener();
        loadAd();
    }

    private void bindView() {
        imageGrid = (GridView) findViewById(R.id.imageGrid);
        tvHeader = (TextView) findViewById(R.id.tvHeader);
    }

    // init method for initialize data
    private void init() {
	folderName = getIntent().getStringExtra("folder");
        bitmapUtils = new BitmapUtils(this);
	setTitle(getString(R.string.phone_sdcard_videos));
        getVideoFiles = new GetVideoFiles();
        // The task starts before the column width is computed below. This works because imageWidth
        // is only read when onPostExecute builds the adapter, and that runs on the UI thread after
        // init returns.
        new loading_task().execute();
        deviceModel = Common.getDeviceModel(this);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	
        // image width is calculated
        if (deviceModel == 1) {
            imageWidth = displayMetrics.widthPixels / 2;
        } else if (deviceModel == 2) {
            imageWidth = displayMetrics.widthPixels / 3;
        } else if (deviceModel == 3) {
            imageWidth = displayMetrics.widthPixels / 4;
        }
	
        // A quarter of the raw column becomes spacing. For example, a 1080 px screen with model 2
        // gives 360, so spaceValue is 90, the column is 270 and the vertical spacing is 45.
        spaceValue = imageWidth / 4;
        imageWidth = imageWidth - spaceValue;
        imageGrid.setColumnWidth(imageWidth);
        imageGrid.setVerticalSpacing(spaceValue / 2);
	
        tvHeader.setText(getResources().getString(R.string.phone_sdcard_videos));

    }

    // add listener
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
    protected void onDestroy() {
        super.onDestroy();
        // A load still running when the screen goes (e.g. the phone is turned) must not leave its
        // dialog on the gone window; onPostExecute then finds it null.
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
        // isHomePress stays true unless an item tap cleared it. So leaving this screen for
        // anything other than the child list sets result 1234.
        if (isHomePress) {
            Intent returnIntent = new Intent();
            setResult(1234, returnIntent);
        }
        // When Utility.isLoadVideoList is false, isHomePress is re-armed and the inherited
        // isResume flag is set.
        if (!Utility.isLoadVideoList) {
            isHomePress = true;
            isResume = true;
        }

    }

    // on start of activity
    @Override
    protected void onStart() {
        super.onStart();
        // Re-armed on every start, including the return from the child list after a tap cleared
        // it.
        isHomePress = true;
    }

    // get videos from sd card
    private void prepareData() {

        // Runs on the background thread, so nothing in here touches views.
        allFiles = getVideoFiles.getFileList();
        allFolders = getVideoFiles.getAllFolders();
        allVideos.clear();
        // i am storing all folder
        for (String string : allFolders) {
            AllVideoListBean bean = new AllVideoListBean();

            bean.setFoldername(string.substring(string.lastIndexOf("/") + 1));
            bean.setChildList(new ArrayList<VideoListBean>());
            allVideos.add(bean);
        }

        for (String file : allFiles) {
            File tmpFile = new File(file);
            VideoListBean videoListBean = new VideoListBean();
            videoListBean.setFolderName(file);

            // The thumbnail name is the file path with its extension cut and every slash removed.
            // For example, "/sdcard/Movies/a.mp4" becomes "/.thumbnails/sdcardMoviesa".
            videoListBean.setThumbnailpath("/.thumbnails/"
                    + file.substring(0, file.lastIndexOf(".")).replace("/", ""));
	    videoListBean.setFilename(tmpFile.getName());
	    videoListBean.setFilesize(Common.getReadableFileSize(tmpFile
		    .length()));
	    videoListBean.setDuration(Common.getVideoDuration(tmpFile
		    .toString()));

            // The video joins the folder bean whose full path equals the file's parent directory.
            allVideos.get(allFolders.indexOf(tmpFile.getParent()))
		.getChildList().add(videoListBean);
        }

    }

    // update gridview
    private void updateGridView() {
	// Later calls only notify the adapter, because it reads allVideos directly rather than keeping
	// its own copy.
	if (adapter == null) {
            adapter = new ImageListAdapter(this);
	    imageGrid.setAdapter(adapter);
	} else {
            adapter.notifyDataSetChanged();
	}

    }

    // ASynk TASK TO LOAD ALL THE FILES IN BACKGROUND
    private class loading_task extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
	    prepareData();
	    return null;
	}

	@Override
	protected void onPostExecute(Void result) {
	    super.onPostExecute(result);

	    // The dialog is null here if onDestroy or onUserLeaveHint already dismissed it while the
	    // task was running.
	    if (progressDialog != null) {
		progressDialog.dismiss();
	    }
	    updateGridView();
	}

	@Override
	protected void onPreExecute() {
	    // Runs on the UI thread before doInBackground. requestWindowFeature has to come before
	    // show(), and the custom layout's views can only be found after setContentView.
	    progressDialog = new ProgressDialog(VideoListActivity.this,
		    R.style.dialog);
	    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    progressDialog.show();
	    progressDialog.setContentView(R.layout.progress_dialog);
	    TextView tvPdMessage = (TextView) progressDialog
		    .findViewById(R.id.tvPdMessage);
            progressWheel = (ProgressView) progressDialog.findViewById(R.id.progress_wheel);
            progressWheel.start();
            tvPdMessage.setText(getString(R.string.loading));
            // Not cancelable, so the dialog stays up until the load finishes or the screen is
            // left.
            progressDialog.setCancelable(false);
	    progressDialog.setProgress(0);
	}
    }

    // Image List Adapter
    class ImageListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public ImageListAdapter(Activity context) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

	@Override
	public int getCount() {
            // Counts folders, not videos.
            return allVideos.size();
	}

	@Override
	public Object getItem(int position) {
            return allVideos.get(position);
	}

	@Override
	public long getItemId(int arg0) {
	    // Item ids are unused; the click listener works from the position.
	    return 0;
	}
	// caches the grid items
	private class ViewHolder {
	    TextView txtFolder;
	    TextView folderImageSize;
	    ImageView imgView1;
	    RelativeLayout overall_relative_parent;
	    RelativeLayout overall_relative_parent_overlay;
	    RelativeLayout image_relative_parent;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

	    final ViewHolder holder;

	    // A new cell is inflated only when there is no recycled one. Recycled cells get their
	    // child views from the ViewHolder stored in the tag.
	    if (convertView == null) {
		holder = new ViewHolder();
		convertView = inflater
			.inflate(R.layout.imagelist_folder_items, null);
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
		holder.overall_relative_parent_overlay = (RelativeLayout) convertView
			.findViewById(R.id.overall_relative_parent_overlay);
		convertView.setTag(holder);

	    } else {
		holder = (ViewHolder) convertView.getTag();
	    }
	    AllVideoListBean imgItemBean = allVideos.get(position);

	    holder.txtFolder.setText(
		    String.valueOf(imgItemBean.getFoldername()));
            holder.folderImageSize.setText(
                    String.valueOf(imgItemBean.getChildList().size()));
	    holder.txtFolder.setSelected(true);

	    // Cells are 1.2 times as tall as they are wide. For example, a width of 270 gives 324, and
	    // the image area stays a 270×270 square.
	    int finalImageHeight = (int) (imageWidth + (imageWidth * 0.200));
	    holder.overall_relative_parent_overlay.getLayoutParams().width = imageWidth;
	    holder.overall_relative_parent_overlay.getLayoutParams().height = finalImageHeight;
	    holder.overall_relative_parent.getLayoutParams().width = imageWidth;
	    holder.overall_relative_parent.getLayoutParams().height = finalImageHeight;
	    holder.image_relative_parent.getLayoutParams().width = imageWidth;
	    holder.image_relative_parent.getLayoutParams().height = imageWidth;
	    holder.imgView1.getLayoutParams().width = imageWidth;

            holder.imgView1.getLayoutParams().height = imageWidth;

	    // Only the first video of a folder supplies the thumbnail. A cached file under
	    // "/./.hidegallerylocker/Videos/<folder>" is decoded synchronously if it exists; otherwise
	    // bitmapUtils loads one from the video path, which prepareData stored in folderName. Empty
	    // folders show ic_video.
	    if (imgItemBean.getChildList().size() >= 1) {
		String filepath = GetVideoFiles.getFileLocation(
				imgItemBean.getChildList().get(0)
					.getThumbnailpath());

		// thumbnail stored inside the hidden locker folder
		File file = new File(filepath
			+ "/." + "/.hidegallerylocker" + "/" + "Videos/"
			+ imgItemBean.getFoldername() + "/"
			+ imgItemBean.getChildList().get(0).getThumbnailpath());

		if (file.exists()) {
		    holder.imgView1.setImageBitmap(BitmapFactory
			    .decodeFile(filepath
				    + "/." + "/.hidegallerylocker"
				    + "/" + "Videos/"
				    + imgItemBean.getFoldername()
				    + "/"
				    + imgItemBean.getChildList().get(0)
					    .getThumbnailpath()));
		} else {
		    bitmapUtils.loadBitmap(VideoListActivity.this,
                            imgItemBean.getChildList().get(0).getFolderName(),
			    holder.imgView1);
		}

            } else {
                holder.imgView1.setImageResource(R.drawable.ic_video);
	    }

	    // Reset on every bind, because a recycled cell may still carry a visible overlay.
	    holder.overall_relative_parent_overlay
		    .setVisibility(View.GONE);
	    // The overlay flashes for 100 ms as press feedback. Returning false lets the grid still
	    // receive the touch and fire the item click.
	    convertView.setOnTouchListener(new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
		    switch (event.getAction()) {

		    case android.view.MotionEvent.ACTION_DOWN: {
			holder.overall_relative_parent_overlay
				.setVisibility(View.VISIBLE);
			handler.postDelayed(new Runnable() {
			    @Override
			    public void run() {
				holder.overall_relative_parent_overlay
					.setVisibility(View.GONE);
			    }
			}, 100);
			break;

		    }

		    }
		    return false;
		}
	    });

	    return convertView;
	}

    }

    // click listener for selected item
    class GridItemClickListener implements AdapterView.OnItemClickListener {

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
		int position, long id) {
	    // Cleared so that the leave hint caused by opening the child screen does not set result
	    // 1234.
	    isHomePress = false;
            AllVideoListBean imgItemBean = allVideos.get(position);
            Intent intent = new Intent(VideoListActivity.this,
                    VideoChildListActivity.class);
            // This ArrayList resolves to the Serializable overload of putExtra, so VideoListBean
            // has to be serializable. The "folder" extra this screen received is forwarded
            // unchanged as "outputFolder".
            intent.putExtra("childlist", imgItemBean.getChildList());
            intent.putExtra("foldername", imgItemBean.getFoldername());
            intent.putExtra("outputFolder", folderName);

            startActivityForResult(intent, 0);

	}

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1111 closes this screen without setting a result. Code 1234 is set again before
        // finishing, so each screen in the chain passes it up and closes in turn.
        if (resultCode == 1111) {
            finish();
        }
        if (resultCode == 1234) {
            Intent returnIntent = new Intent();
            setResult(1234, returnIntent);
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        isLock = true;
    }

    // onclick listener
    @Override
    public void onClick(View v) {
	switch (v.getId()) {

	case R.id.btnBack:
	    // isLock is set after finish(); finish() only requests closing, so this line still runs.
	    finish();
            isLock = true;
	    break;

	}

    }
}
