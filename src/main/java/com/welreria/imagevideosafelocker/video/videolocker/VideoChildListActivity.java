/*
 * Shows a grid of videos passed in by intent, lets the user pick some, and after confirmation
 * moves each picked file into a hidden folder under its storage location, records it in the
 * "lockedfiles" table and deletes its media store entry. The intent supplies the list, the title
 * and the output folder name. The adapter draws from the shared allVideos list, while item clicks,
 * select-all and the clear button keep each bean's selected flag and the selectedVideos list in
 * step. LockingTask does the moves off the UI thread, then finishes with result code 1111; an
 * ordinary pause finishes with 1234 instead.
 */
package com.welreria.imagevideosafelocker.video.videolocker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welreria.imagevideosafelocker.R;
import com.welreria.imagevideosafelocker.commonutils.DBCommunicator;
import com.welreria.imagevideosafelocker.commonutils.FileUtils;
import com.welreria.imagevideosafelocker.commonutils.Utility;
import com.welreria.imagevideosafelocker.gallerylock.TopParentActivity;
import com.welreria.imagevideosafelocker.image.utils.GetImageFiles;
import com.welreria.imagevideosafelocker.video.datasources.VideoListBean;
import com.welreria.imagevideosafelocker.video.utils.BitmapUtils;
import com.welreria.imagevideosafelocker.video.utils.GetVideoFiles;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.ImageButton;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class VideoChildListActivity extends TopParentActivity implements View.OnClickListener {

    private GridView imageList;
    private ImageListAdapter adapter;
    private BitmapUtils bitmapUtils;

    private boolean isRestoreClick = false;

    /**
     * Replaced in init by the intent's list; grid positions, getItem and item clicks all index
     * this same list, so a position means the same bean everywhere.
     */
    private ArrayList<VideoListBean> allVideos = new ArrayList<VideoListBean>();
    /**
     * Holds the same bean objects as allVideos, in click order, and LockingTask locks them in that
     * order; remove() matches by VideoListBean's equals.
     */
    private ArrayList<VideoListBean> selectedVideos = new ArrayList<VideoListBean>();

    private TextView tvTitle;
    private DBCommunicator dbCommunicator;
    private FileUtils fileUtils;
    /**
     * Name of the subfolder under the hidden Videos folder; used both to find thumbnails and as
     * the "filepath" column of each inserted row.
     */
    private String outputFolderName;
    private String titleTxt;
    private ProgressDialog progressDialog;
    private ProgressView progressWheel;
    /**
     * Set true in onStart and again at the end of every onPause; only confirming the lock dialog
     * clears it, so any other pause finishes the activity.
     */
    private boolean isHomePress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videochildlist_activity);
        isLock = true;
        // bindView must run before init, because init writes the title into tvTitle and attaches
        // the adapter to imageList.
        bindView();
        init();
        addListener();
        loadAd();
    }


    private void bindView() {
        imageList = findViewById(R.id.imageList);
        tvTitle = findViewById(R.id.tvTitle);
        findViewById(R.id.btnDelete).setOnClickListener(this);
    }

    private void init() {
        bitmapUtils = new BitmapUtils(this);
        dbCommunicator = new DBCommunicator(this);
        fileUtils = new FileUtils();
        // The caller must put a serializable ArrayList of VideoListBean under "childlist";
        // getCount reads this list directly.
        allVideos = (ArrayList<VideoListBean>) getIntent().getSerializableExtra("childlist");
        titleTxt = getIntent().getStringExtra("foldername");
        outputFolderName = getIntent().getStringExtra("outputFolder");
        this.setTitle(titleTxt);
        tvTitle.setText(titleTxt);
        // adapter is still null here, so this call creates it and attaches it to the grid.
        updateGridView();
    }

    private void addListener() {
        imageList.setOnItemClickListener(new GridView_itemClick());
        findViewById(R.id.btnBack).setOnClickListener(this);
    }

    private void loadAd() {
        NativeExpressAdView nAd = findViewById(R.id.adViewN);
        AdRequest adRequest = new AdRequest.Builder().build();
        nAd.loadAd(adRequest);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The reference is cleared as well as dismissed, so onProgressUpdate and onPostExecute,
        // which check for null, skip the dialog after a pause.
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
        // Any pause while the flag is still true ends the screen with result 1234; the flag is
        // then set true again for the next pause.
        if (isHomePress) {
            setResult(1234, new Intent());
            this.finish();
        }
        isHomePress = true;
    }

    @Override
    public void onResume() {
        // The inherited isResume is changed before super.onResume() runs.
        if (isRestoreClick) {
            isRestoreClick = false;
            isResume = false;
        }
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // isResume is set here only while Utility.isLoadVideoList is false.
        if (!Utility.isLoadVideoList) {
            isResume = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isHomePress = true;
    }

    class GridView_itemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click position indexes allVideos directly, matching the adapter's getItem.
            VideoListBean videoListBean = allVideos.get(position);

            // Only the clicked cell's indicator is changed, so no full grid redraw is needed for a
            // single toggle.
            ImageView imageView = view.findViewById(R.id.indicatorImg);

            if (videoListBean.isSelected()) {
                videoListBean.setSelected(false);
                imageView.setVisibility(View.GONE);
                selectedVideos.remove(videoListBean);
                updateTitleTextView();
            } else {
                videoListBean.setSelected(true);
                imageView.setVisibility(View.VISIBLE);
                selectedVideos.add(videoListBean);
                updateTitleTextView();
            }
        }
    }

    /**
     * Clears every selection and redraws; the select-all button's tag is left as it was, so its
     * next press still acts on its previous state.
     */
    private void close_but_click() {
        for (VideoListBean bean : allVideos) {
            bean.setSelected(false);
            selectedVideos.remove(bean);
        }
        adapter.notifyDataSetChanged();
        this.setTitle(titleTxt);
        tvTitle.setText(titleTxt);
    }

    private void updateGridView() {
        if (adapter == null) {
            adapter = new ImageListAdapter(VideoChildListActivity.this);
            imageList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * With three beans selected, both the bar and the window title show no_of_items_selected
     * formatted with 3; with none, the folder title comes back.
     */
    private void updateTitleTextView() {
        if (selectedVideos.size() > 0) {
            tvTitle.setText(String.format(getString(R.string.no_of_items_selected), selectedVideos.size()));
            this.setTitle(String.format(getString(R.string.no_of_items_selected), selectedVideos.size()));
        } else {
            this.setTitle(titleTxt);
            tvTitle.setText(titleTxt);
        }
    }


    /**
     * With nothing selected only a toast is shown; otherwise a confirm dialog names the count, for
     * example "… 2 videos ?".
     */
    public void videoLockClicked(View view) {
        if (selectedVideos.size() == 0) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_video_to_lock), Toast.LENGTH_SHORT).show();
        } else if (selectedVideos.size() > 0) {
            Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    // Clearing isHomePress keeps the pause that follows the task's finish() from
                    // taking the 1234 branch in onPause.
                    new LockingTask().execute();
                    isHomePress = false;
                    super.onPositiveActionClicked(fragment);
                }

                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                }
            };
            ((SimpleDialog.Builder) builder).message(getResources().getString(R.string.are_u_sure_u_want_to_lock) + " " + selectedVideos.size() + " " + getResources().getString(R.string.videos) + "  ?")
                    .positiveAction(getResources().getString(R.string.lock))
                    .negativeAction(getResources().getString(R.string.cancel));
            DialogFragment fragment = DialogFragment.newInstance(builder);
            fragment.show(getSupportFragmentManager(), "a");
        }
    }

    public class ImageListAdapter extends BaseAdapter {

        public LayoutInflater inflater;
        public Activity context;

        public ImageListAdapter(Activity context) {
            this.context = context;
            // The inflater is fetched once here and reused for every new cell in getView.
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * The count comes straight from allVideos, so changes to that list show after
         * notifyDataSetChanged.
         */
        public int getCount() {
            return allVideos.size();
        }

        public Object getItem(int position) {
            return allVideos.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * A plain suffix test with no dot check: "a.MP4" and "a.3gp" pass, "a.Mp4" does not.
         */
        private boolean isSupportedVideo(String s) {
            return s.endsWith("mp4") || s.endsWith("MP4") || s.endsWith("3gp") || s.endsWith("3GP");
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new cell is inflated only when no recycled view is offered; recycled views carry
            // their ViewHolder in the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.videochildlist_items, null);
                viewHolder.imgView = convertView.findViewById(R.id.imageview1);
                viewHolder.indicatorImg = convertView.findViewById(R.id.indicatorImg);
                viewHolder.title = convertView.findViewById(R.id.titleTxt);
                viewHolder.duration = convertView.findViewById(R.id.timeTxt);
                viewHolder.fileSize = convertView.findViewById(R.id.filesizeTxt);
                viewHolder.title.setSelected(true);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final VideoListBean videoListBean = allVideos.get(position);
            viewHolder.title.setText(videoListBean.getFilename());
            viewHolder.duration.setText(videoListBean.getDuration());
            viewHolder.fileSize.setText(videoListBean.getFilesize());

            // getFolderName holds the video's own file path; it is the move source in LockingTask
            // and the DATA value matched in the media store delete.
            String fileLocation = GetVideoFiles.getFileLocation(videoListBean
                    .getFolderName());
            File f = new File(fileLocation + "/." + "/." + "hidegallerylocker" + "/" + "Videos/" + outputFolderName
                    + "/" + videoListBean.getThumbnailpath());
            // Preference order: stored thumbnail in the hidden folder, then a bitmap built by
            // BitmapUtils for mp4/3gp, then ic_image for avi, mkv or mpeg4, then ic_video. For
            // "/x/clip.AVI" the text after the last dot is "AVI", lowercased to "avi", giving
            // ic_image; with no dot, lastIndexOf returns -1 and the whole path is compared.
            if (f.exists()) {
                viewHolder.imgView.setImageBitmap(BitmapFactory.decodeFile(fileLocation + "/." + "/." + "hidegallerylocker" + "/" + "Videos/" + outputFolderName
                        + "/" + videoListBean.getThumbnailpath()));
            } else if (isSupportedVideo(videoListBean.getFolderName())) {
                bitmapUtils.loadBitmap(VideoChildListActivity.this, videoListBean.getFolderName(), viewHolder.imgView);
            } else if (videoListBean.getFolderName().substring(videoListBean
                    .getFolderName().lastIndexOf(".") + 1, videoListBean
                    .getFolderName().length()).toLowerCase().equals("avi")) {
                viewHolder.imgView.setImageResource(R.drawable.ic_image);
            } else if (videoListBean.getFolderName().substring(videoListBean
                    .getFolderName().lastIndexOf(".") + 1, videoListBean
                    .getFolderName().length()).toLowerCase().equals("mkv")) {
                viewHolder.imgView.setImageResource(R.drawable.ic_image);
            } else if (videoListBean.getFolderName().substring(videoListBean
                    .getFolderName().lastIndexOf(".") + 1, videoListBean
                    .getFolderName().length()).toLowerCase().equals("mpeg4")) {
                viewHolder.imgView.setImageResource(R.drawable.ic_image);
            } else {
                viewHolder.imgView.setImageResource(R.drawable.ic_video);
            }

            // Recycled views keep the last indicator state, so it is set from the bean on every
            // call.
            if (videoListBean.isSelected()) {
                viewHolder.indicatorImg.setVisibility(View.VISIBLE);
            } else {
                viewHolder.indicatorImg.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView imgView;
            ImageView indicatorImg;
            TextView title;
            TextView duration;
            TextView fileSize;
        }
    }

    /**
     * The button's tag toggles between 1 (next press selects all) and 2 (next press clears all);
     * it must parse as an integer.
     */
    public void selectAllClicked(View view) {
        ImageButton ibSelectAll = (ImageButton) view;
        if (Integer.parseInt(ibSelectAll.getTag().toString()) == 1) {
            // Clearing first means pressing select-all after some manual picks does not add those
            // beans twice.
            selectedVideos.clear();
            for (VideoListBean bean : allVideos) {
                bean.setSelected(true);
                selectedVideos.add(bean);
            }
            ibSelectAll.setTag(2);
            ibSelectAll.setImageResource(R.drawable.unselect_all);
        } else {
            for (VideoListBean bean : allVideos) {
                bean.setSelected(false);
                selectedVideos.remove(bean);
            }
            ibSelectAll.setTag(1);
            ibSelectAll.setImageResource(R.drawable.select_all);
        }
        adapter.notifyDataSetChanged();
        updateTitleTextView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDelete:
                close_but_click();
                break;

            case R.id.btnBack:
                // finish() only schedules the close, so isLock is still set afterwards.
                this.finish();
                isLock = true;
                break;
        }
    }

    class LockingTask extends AsyncTask<Void, String, Void> {
        int currentValue;
        /**
         * Set when any move throws and never reset, so one failed video turns the final toast into
         * moving_failed.
         */
        boolean failed;


        @Override
        protected Void doInBackground(Void... params) {


            for (int i = 0; i < selectedVideos.size(); i++) {
                // For the third of five selected videos, i is 2, so locking_items is formatted
                // with 3 and 5.
                publishProgress(String.format(getString(R.string.locking_items), i + 1, selectedVideos.size()));

                VideoListBean videoListBean = selectedVideos.get(i);
                // Called on every pass, before any move, to create the parent folders the moves
                // need.
                GetImageFiles.createParentDirectorys();

                ContentValues values = new ContentValues();
                // The current milliseconds followed by the loop index; this string is both the
                // row's fileid and the locked file's name in the hidden folder, linking the two.
                String value = "" + System.currentTimeMillis() + i;
                values.put("fileid", value);
                values.put("filepath", outputFolderName);
                values.put("filename", videoListBean.getFilename());
                values.put("thumbnailpath", videoListBean.getThumbnailpath());
                values.put("duration", videoListBean.getDuration());
                values.put("filesize", videoListBean.getFilesize());
                values.put("type", "video");

                // The row is inserted only after the move. If the move throws IOException, no row
                // is added, the media store entry stays, the failure is reported when the task
                // ends, and the loop goes on with the next video.
                try {
                    // Destination is the video's storage location, the hidden Videos path,
                    // outputFolderName, then the generated name with no extension.
                    fileUtils.moveFile(videoListBean.getFolderName(), GetVideoFiles.getFileLocation(videoListBean
                            .getFolderName()) + "/." + "/." + "hidegallerylocker" + "/" + "Videos/" + outputFolderName + "/"
                            + value);
                    dbCommunicator.insertvalues(values, "lockedfiles");
                } catch (IOException e) {
                    e.printStackTrace();
                    failed = true;
                    continue;
                }
                // Remove the media store entry; a delete that throws is printed, not retried
                try {
                    // Deletes media store rows whose DATA column equals the original path, so the
                    // video no longer appears in media queries.
                    getContentResolver()
                            .delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    MediaStore.Video.Media.DATA + "=?",
                                    new String[]{videoListBean.getFolderName()});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Asks the system to rescan the external storage root after all moves: a scan-file
            // broadcast on KitKat and later, a media-mounted broadcast before that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                File f = Environment.getExternalStorageDirectory();
                Uri contentUri = Uri.fromFile(f);

                mediaScanIntent.setData(contentUri);
                VideoChildListActivity.this.sendBroadcast(mediaScanIntent);
            } else {
                VideoChildListActivity.this
                        .sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_MOUNTED, Uri
                                .parse("file://"
                                        + Environment
                                        .getExternalStorageDirectory())));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null)
                progressDialog.dismiss();

            Toast.makeText(VideoChildListActivity.this, getString(failed ? R.string.moving_failed : R.string.successfully_locked), Toast.LENGTH_SHORT).show();
            VideoChildListActivity.this.setResult(1111, new Intent());
            VideoChildListActivity.this.finish();
            isLock = true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown before its content view is replaced, then the progress_wheel and
            // message views are found inside that layout.
            progressDialog = new ProgressDialog(VideoChildListActivity.this, R.style.dialog);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);
            TextView tvPdMessage = progressDialog.findViewById(R.id.tvPdMessage);
            progressWheel = progressDialog.findViewById(R.id.progress_wheel);
            progressWheel.start();
            tvPdMessage.setText(getString(R.string.loading));
            // Not cancelable, so the user cannot dismiss the progress while files are being moved.
            progressDialog.setCancelable(false);
            progressDialog.setProgress(0);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Null when onPause has already dismissed and cleared the dialog.
            if (progressDialog != null) {
                progressDialog.setMessage(values[0]);
            }
        }
    }
}
