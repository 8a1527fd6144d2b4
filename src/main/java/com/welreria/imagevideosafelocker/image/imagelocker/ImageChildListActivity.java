/*
 * Shows the images of one folder, handed over in the launching intent, in a grid where the user
 * picks images and then locks them. Tapping a cell or the select-all button flips an
 * ImageListBean's selected flag and adds the bean to or removes it from selectedImages; the
 * adapter and the title text both read that state back. Confirming the lock dialog starts
 * LockingTask, which moves each selected file into a hidden folder, records it in the
 * "lockedfiles" table, drops it from the media store and finishes the screen with result 1111. A
 * pause while isHomePress is true instead finishes it with result 1234.
 */
package com.welreria.imagevideosafelocker.image.imagelocker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welreria.imagevideosafelocker.R;
import com.welreria.imagevideosafelocker.commonutils.Common;
import com.welreria.imagevideosafelocker.commonutils.DBCommunicator;
import com.welreria.imagevideosafelocker.commonutils.FileUtils;
import com.welreria.imagevideosafelocker.gallerylock.TopParentActivity;
import com.welreria.imagevideosafelocker.image.datasources.ImageListBean;
import com.welreria.imagevideosafelocker.image.utils.GetImageFiles;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.ImageButton;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ImageChildListActivity extends TopParentActivity implements OnClickListener {

    private GridView imageGrid;

    /**
     * Replaced in init by the intent's "childlist" extra; grid positions index this list directly.
     */
    private ArrayList<ImageListBean> allImages = new ArrayList<>();
    /**
     * Holds the same bean objects as allImages, so a bean's selected flag and its membership here
     * must be changed together.
     */
    private ArrayList<ImageListBean> selectedImages = new ArrayList<>();
    private ImageListAdapter adapter;
    private ProgressDialog progressDialog;

    public ImageListBean imageListBean;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    private String titleTxt;
    /**
     * Used twice by the lock task: as the stored "filepath" value and as the subfolder name under
     * the hidden Images folder.
     */
    private String outputFolderName;

    private FileUtils fileUtils;
    /**
     * Set true on every start and pause, and cleared only when the lock is confirmed, so only that
     * path survives a pause without the screen finishing.
     */
    private boolean isHomePress;
    private ProgressView progressWheel;
   private int deviceModel;
    /**
     * Computed once in init and used both as the grid column width and as the width and height of
     * each square cell.
     */
    private int imageWidth;
    private DisplayMetrics displayMetrics;
    private DBCommunicator dbCommunicator;
    private TextView tvTitle;
    private boolean isRestoreClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagechildlist_activity);
        // Runs before any view work so the parent folders exist before anything reads or writes
        // them.
        GetImageFiles.createParentDirectorys();
        loadAd();
        // Must run before init, which writes to tvTitle and imageGrid.
        bindView();
        init();
        addListener();
    }

   @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Sets the inherited isResume flag whenever the user leaves through home or a similar
        // action.
        isResume = true;
    }

    private void bindView() {
        imageGrid = (GridView) findViewById(R.id.imageGrid);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        findViewById(R.id.btnDelete).setOnClickListener(this);
    }


    private void init() {
        dbCommunicator = new DBCommunicator(this);
        fileUtils = new FileUtils();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_image) //resource or drawable
                .showImageForEmptyUri(R.drawable.ic_image) //resource or drawable
                .showImageOnFail(R.drawable.ic_image) //resource or drawable
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        // The grid, the selection handlers and the lock task all read this list.
        allImages = (ArrayList<ImageListBean>) getIntent().getSerializableExtra("childlist");
        titleTxt = getIntent().getStringExtra("foldername");
        outputFolderName = getIntent().getStringExtra("outputFolder");
        tvTitle.setText(titleTxt);

        deviceModel = Common.getDeviceModel(this);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // 1: phone, 2: 7" tablet, 3: 10" tablet
        if(deviceModel == 1){
            imageWidth = displayMetrics.widthPixels / 3;
        }else if(deviceModel == 2){
            imageWidth = displayMetrics.widthPixels / 4;
        }else if(deviceModel == 3){
            imageWidth = displayMetrics.widthPixels / 7;
        }
        imageGrid.setColumnWidth(imageWidth);
        // On this first call the adapter is still null, so it is created and attached here.
        updateGridView();
    }

    private void loadAd() {
        /************* Admob ************/
        NativeExpressAdView nAd = (NativeExpressAdView) this.findViewById(R.id.adViewN);
        AdRequest nAdRequest = new AdRequest.Builder().build();
        nAd.loadAd(nAdRequest);
    }

    private void addListener() {
        imageGrid.setOnItemClickListener(new GridView_itemClick());
        findViewById(R.id.btnBack).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the inherited isLock flag after the parent has handled the back press.
        isLock = true;
    }

    @Override
    public void onResume() {
        // Clears both flags before the parent's onResume runs, so the parent sees isResume as
        // false after a restore click.
        if(isRestoreClick){
            isRestoreClick = false;
            isResume = false;
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed here so the dialog is not left attached to a window that is going away;
        // progressDialog is then nulled, and the lock task checks for null.
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
        // A pause with the flag still set, such as the home button, ends the screen with result
        // 1234; the flag is then reset so the next pause is treated the same way.
        if (isHomePress) {
            setResult(1234, new Intent());
            finish();
        }
        isHomePress = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isHomePress = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Frees cached thumbnails once the screen is hidden; the loader fetches them again when
        // cells are redrawn.
        imageLoader.clearMemoryCache();
    }

    /**
     * Clears every selection by resetting each bean's flag and removing it from selectedImages,
     * then redraws the grid and restores the folder title.
     */
    private void close_but_click() {
        for (ImageListBean image: allImages) {
            image.setSelected(false);
            selectedImages.remove(image);
        }
        adapter.notifyDataSetChanged();
        setTitle(titleTxt);
        tvTitle.setText(titleTxt);
    }

    /**
     * Creates and attaches the adapter on the first call; later calls only tell it to redraw from
     * allImages.
     */
    private void updateGridView() {
        if (adapter == null) {
            adapter = new ImageListAdapter(this);
            imageGrid.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateTitleTextView() {
        // With three images picked, both the title bar and tvTitle show the no_of_items_selected
        // text formatted with 3.
        if(selectedImages.size() > 0){
            tvTitle.setText(String.format(getString(R.string.no_of_items_selected), selectedImages.size()));
            setTitle(String.format(getString(R.string.no_of_items_selected), selectedImages.size()));
        }else{
            setTitle(titleTxt);
            tvTitle.setText(titleTxt);
        }
    }

    /**
     * Shows a toast when nothing is selected; otherwise asks for confirmation with the count of
     * selected images before locking.
     */
    public void imageLockClicked(View v) {
        if (selectedImages.size() == 0) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_img_to_lock), Toast.LENGTH_SHORT).show();
        } else if (selectedImages.size() > 0) {
            final Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    // The task is started before isHomePress is cleared; clearing it keeps the
                    // later pause from finishing the screen with result 1234.
                    new LockingTask().execute();
                    isHomePress = false;
                    super.onPositiveActionClicked(fragment);
                }

                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                }
            };

            ((SimpleDialog.Builder) builder).message(getResources().getString(R.string.you_are_selected) + " " + selectedImages.size() + " " + getResources().getString(R.string.images_do_u_want_to_lock_it) + " ")
                    .positiveAction(getResources().getString(R.string.lock))
                    .negativeAction(getResources().getString(R.string.cancel));
            DialogFragment fragment = DialogFragment.newInstance(builder);
            fragment.show(getSupportFragmentManager(), "a");
        }
    }

    public void selectAllClicked(View v) {
        ImageButton b = (ImageButton) v;
        // The tag is read through toString, so it parses whether it holds a string or the Integer
        // set below; 1 means select all and 2 means unselect all.
        if (Integer.parseInt(b.getTag().toString()) == 1) {
            // Cleared first so selecting all never adds a bean twice.
            selectedImages.clear();
            for (ImageListBean image : allImages) {
                image.setSelected(true);
                selectedImages.add(image);
            }
            b.setTag(2);
            b.setImageResource(R.drawable.unselect_all);
        } else {
            for (ImageListBean image : allImages) {
                image.setSelected(false);
                selectedImages.remove(image);
            }
            b.setTag(1);
            b.setImageResource(R.drawable.select_all);
        }
        adapter.notifyDataSetChanged();
        updateTitleTextView();
    }

    @Override
    public void onClick(View v) {
        // Back finishes the screen and sets isLock; btnDelete clears the current selection.
        switch (v.getId()){
            case R.id.btnBack:
                finish();
                isLock = true;
                break;
            case R.id.btnDelete:
                close_but_click();
                break;
        }
    }

    class GridView_itemClick implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> adapterView,View arg1, int arf2, long arg3) {
            // The position indexes allImages directly, and only the tapped cell's indicator and
            // overlay are toggled rather than redrawing the whole grid.
            ImageListBean image = allImages.get(arf2);
            ImageView indicatorImg=(ImageView)arg1.findViewById(R.id.indicatorImg);
            ImageView dullOverlay = (ImageView) arg1.findViewById(R.id.dullOverlay);
            if (image.isSelected()) {
                    image.setSelected(false);
                    indicatorImg.setVisibility(View.GONE);
                dullOverlay.setVisibility(View.GONE);
                selectedImages.remove(image);
                updateTitleTextView();
            } else {
                    image.setSelected(true);
                    indicatorImg.setVisibility(View.VISIBLE);
                dullOverlay.setVisibility(View.VISIBLE);
                selectedImages.add(image);
                updateTitleTextView();
            }
        }

    }


    /**
     * Draws one square cell per bean in allImages, showing the file as a thumbnail plus an
     * indicator and a dimming overlay when the bean is selected.
     */
    public class ImageListAdapter extends BaseAdapter
    {
        public Activity context;
        public LayoutInflater inflater;

        public ImageListAdapter(Activity localContext)
        {
            context = localContext;
            inflater = ( LayoutInflater )context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A recycled cell reuses its ViewHolder from the tag, so findViewById runs only when a
            // cell is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.imagechildlist_items, null);
                holder.parent_layout = (RelativeLayout) convertView.findViewById(R.id.parent_layout);
                holder.imgView = (ImageView) convertView.findViewById(R.id.imageview1);
                holder.indicatorImg = (ImageView) convertView.findViewById(R.id.indicatorImg);
                holder.dullOverlay = (ImageView) convertView.findViewById(R.id.dullOverlay);
                convertView.setTag(holder);
            }
            else{
                holder = (ViewHolder)convertView.getTag();
            }

            ImageListBean imageBean = allImages.get(position);
            holder.parent_layout.getLayoutParams().width=imageWidth;
            holder.parent_layout.getLayoutParams().height=imageWidth;
            imageLoader.displayImage("file://"+imageBean.getFolderName(), holder.imgView, options);

            // Both branches set visibility because a recycled cell may still show the state of the
            // bean it held before.
            if (imageBean.isSelected()) {
                    holder.indicatorImg.setVisibility(View.VISIBLE);
                holder.dullOverlay.setVisibility(View.VISIBLE);
            } else {
                    holder.indicatorImg.setVisibility(View.GONE);
                holder.dullOverlay.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class ViewHolder{
            ImageView imgView;
            ImageView indicatorImg;
            RelativeLayout parent_layout;
            ImageView dullOverlay;
        }
    }

    /**
     * Runs the move-and-record loop off the main thread, reports "i of n" progress and finishes
     * the screen when done.
     */
    class LockingTask extends AsyncTask<Void, String, Void> {
        int currentValue;
        boolean movingFailed;

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < selectedImages.size(); i++) {
                // For the first of five images the message is locking_items formatted with 1 and
                // 5.
                publishProgress(String.format(getString(R.string.locking_items), i + 1, selectedImages.size()));
                imageListBean = selectedImages.get(i);

                ContentValues initialValues = new ContentValues();
                // The id is the current milliseconds followed by the loop index, so with i = 2 the
                // id ends in "2"; it names the moved file and keys the database row.
                String fileId = ""+System.currentTimeMillis()+i;
                initialValues.put("fileid", fileId);
                initialValues.put("filepath", outputFolderName);
                initialValues.put("filename", imageListBean.getFilename());
                initialValues.put("thumbnailpath", imageListBean.getThumbnailpath());
                initialValues.put("type", "image");

                // The row is inserted once the file is moved. If the move throws, the image stays
                // where it is, in the gallery and with no row, and the loop goes on to the next
                // image.
                try {
                    // The file moves to the file location's
                    // "/./.hidegallerylocker/Images/<outputFolderName>/<fileId>" path, losing its
                    // name on disk; the original name survives only in the row's "filename"
                    // column.
                    fileUtils.moveFile(imageListBean.getFolderName(), GetImageFiles.getFileLocation(imageListBean.getFolderName())+"/."+"/.hidegallerylocker"+"/"+"Images/"+ outputFolderName+File.separator+fileId);
                    dbCommunicator.insertvalues(initialValues, "lockedfiles");
                } catch (IOException e) {
                    e.printStackTrace();
                    movingFailed = true;
                    continue;
                }


                // Runs only above JELLY_BEAN_MR2, and only for paths without an apostrophe,
                // because the path is placed inside a single-quoted selection string.
                if ((Build.VERSION.SDK_INT) > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if (!imageListBean.getFolderName().contains("'")) {
                        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "='" + imageListBean.getFolderName() + "'", null);
                    }
                }
            }

            // One broadcast after the loop asks the system to rescan the external storage root, so
            // gallery apps stop listing the moved files.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File f = Environment.getExternalStorageDirectory();
                Uri contentUri = Uri.fromFile(f);
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);

            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null)
                progressDialog.dismiss();
            Toast.makeText(ImageChildListActivity.this, getString(movingFailed ? R.string.moving_failed : R.string.successfully_locked), Toast.LENGTH_SHORT).show();
            setResult(1111, new Intent());
            finish();

            isLock = true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses a custom layout with a spinning ProgressView and cannot be cancelled, so the
            // user waits until the loop ends.
            progressDialog = new ProgressDialog(ImageChildListActivity.this, R.style.dialog);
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
            // Checked because onPause can dismiss and null the dialog while the task is still
            // running.
            if (progressDialog != null)
                progressDialog.setMessage(values[0]);
        }
    }

}
