/*
 * Shows the hidden video folders stored in the lockedfiles table as a grid, and lets the user
 * open, rename, unlock or delete a folder. Each start of the fragment runs loading_task, which
 * rebuilds three parallel lists from the table: allFiles, allFolders and allImages. updateGridView
 * then binds them to ImageListAdapter. A tap opens VideoChildListHiddenActivity for one folder. A
 * long tap opens a menu whose choices go through doLongClick to a confirmation dialog. Confirming
 * starts UnLockingTask or DeleteTask, which move or delete the files, edit the table and then
 * start loading_task again. The shared progressDialog field is created by the tasks and dismissed
 * in onPause.
 */
package com.welreria.imagevideosafelocker.gallerylock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.Toast;

import com.welreria.imagevideosafelocker.R;
import com.welreria.imagevideosafelocker.commonutils.BitmapUtils;
import com.welreria.imagevideosafelocker.commonutils.Common;
import com.welreria.imagevideosafelocker.commonutils.DBCommunicator;
import com.welreria.imagevideosafelocker.commonutils.FileUtils;
import com.welreria.imagevideosafelocker.image.utils.GetImageFiles;
import com.welreria.imagevideosafelocker.video.datasources.AllVideoListBean;
import com.welreria.imagevideosafelocker.video.datasources.VideoListBean;
import com.welreria.imagevideosafelocker.video.videolocker.VideoChildListHiddenActivity;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.EditText;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Grid screen of hidden video folders; each grid cell stands for one folder and shows its first
 * video's thumbnail and its video count.
 */
public class VideoFragment extends Fragment {
    final String TAG = "VideoFragment";
    DBCommunicator dbCommunicator;
    FileUtils fileUtils;
    GridView imageGrid;
    View inflate;
    /**
     * One entry per folder, in the order the folder first appears in the table; index i here
     * matches index i in allFolders, and the grid position is that same index.
     */
    ArrayList<AllVideoListBean> allImages = new ArrayList<AllVideoListBean>();

    ProgressView progressWheel;
    private Dialog builder;
    private MainActivity_dialog MainActivity;
    private ProgressDialog progressDialog;
    SharedPreferences prefs;
    /**
     * Static, so they are shared by every instance; init() replaces both lists, and
     * loadHiddenFilesFromDB clears and refills them.
     */
    static ArrayList<String> allFiles;
    static ArrayList<String> allFolders;
    private Handler handler = new Handler();
    BitmapUtils bitmapUtils;
    ImageListAdapter adapter;
    static int videocount;
    private int deviceModel;
    private DisplayMetrics displayMetrics;
    private int imageWidth;
    private int spaceValue;



    public VideoFragment() {
        super();
    }

    public static VideoFragment newInstance() {
        VideoFragment fragment = new VideoFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is kept in a field because the background tasks later read its context for
        // strings and media scanning.
        inflate = inflater.inflate(R.layout.imagelist_hidden_activity,
                container, false);
        // bindView must run before init, since init sizes the grid it finds.
        bindView();
        init();
        addListener();
        return inflate;
    }

    private void bindView() {
        imageGrid = (GridView) inflate.findViewById(R.id.imageGrid);

    }

    private void init() {
        // This dialog is never shown here; getView only dismisses it after deleting an empty
        // folder.
        builder = new Dialog(getActivity(), R.style.dialog);
        bitmapUtils = new BitmapUtils(getActivity());
        dbCommunicator = new DBCommunicator(getActivity());
        fileUtils = new FileUtils();
        prefs = getActivity().getSharedPreferences("kk", Context.MODE_PRIVATE);
        MainActivity = (MainActivity_dialog) getActivity();
        allFiles = new ArrayList<String>();
        allFolders = new ArrayList<String>();

        // Common.getDeviceModel picks how many columns fit: 1 gives two columns, 2 gives three and
        // 3 gives four. Any other value leaves imageWidth at its default of 0.
        deviceModel=Common.getDeviceModel(getActivity());

        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);

        if (deviceModel==1) {
            imageWidth = displayMetrics.widthPixels / 2;
        }
        else if (deviceModel==2) {
            imageWidth  = displayMetrics.widthPixels / 3;
        }
        else if (deviceModel==3) {
            imageWidth  = displayMetrics.widthPixels / 4;
        }

        // A quarter of each column is kept as space. For example, a 1080-pixel-wide screen with
        // deviceModel 1 gives 540, so spaceValue is 135, the column width is 405 and the vertical
        // spacing is 67.
        spaceValue=imageWidth/4;
        imageWidth=imageWidth-spaceValue;
        // getView sizes every cell from imageWidth, so the grid's column width and the cell views
        // stay the same size.
        imageGrid.setColumnWidth(imageWidth);
        imageGrid.setVerticalSpacing(spaceValue/2);

    }

    private void addListener() {
        imageGrid.setOnItemClickListener(new GridItemClickListener());
        imageGrid.setOnItemLongClickListener(new GridItemLongClickListener());

    }

    /**
     * Opens the tapped folder in its own screen. onStart runs loading_task again when this
     * fragment comes back, so any change made there is shown.
     */
    class GridItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            // The flag is cleared before another activity is started; the long-tap menu sets it
            // back to true once an option has been chosen.
            MainActivity_dialog.isHomePress = false;
            AllVideoListBean allImageListBean = allImages.get(arg2);
            Intent intent = new Intent(getActivity(),
                    VideoChildListHiddenActivity.class);
            intent.putExtra("foldername", allImageListBean.getFoldername());
            // The child screen gets every folder name as well as the tapped folder's name.
            intent.putStringArrayListExtra("allfolders", allFolders);
            startActivityForResult(intent, 0);

        }

    }

    /**
     * Handles the menu choices from GridItemLongClickListener by matching the action text exactly,
     * so the strings passed there must match these three checks. Each branch only builds and shows
     * a dialog; the work starts only when the user confirms.
     */
    private void doLongClick(String action, final AllVideoListBean allImageListBean) {
        if (action.equals("Delete Folder")) {
            com.rey.material.app.Dialog.Builder builder = new SimpleDialog.Builder(
                    R.style.SimpleDialogLight) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    // DeleteTask gets the folder's child list as it is now, so it deletes exactly
                    // the videos that were grouped under this folder at the last load.
                    new DeleteTask(allImageListBean.getChildList(),
                            allImageListBean.getFoldername()).execute();
                    super.onPositiveActionClicked(fragment);
                }

                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                }
            };
            ((SimpleDialog.Builder) builder)
                    .message(
                            getResources().getString(
                                    R.string.are_you_sure_u_want_to_delete)
                                    + " "
                                    + allImageListBean.getFoldername()
                                    + " "
                                    + getResources().getString(
                                    R.string.folder))
                    .positiveAction(
                            getResources().getString(R.string.delete))
                    .negativeAction(
                            getResources().getString(R.string.cancel));

            DialogFragment dd = DialogFragment.newInstance(builder);
            // Every dialog here is shown under the same fragment tag.
            dd.show(getFragmentManager(), "a");
        }

        if (action.equals("Rename Folder")) {

            // Rename dialog: its content layout holds the text field and the clear icon that the
            // positive action reads.
            com.rey.material.app.Dialog.Builder builder = new SimpleDialog.Builder(
                    R.style.SimpleDialogLight) {
                @Override
                protected void onBuildDone(com.rey.material.app.Dialog dialog) {
                    dialog.layoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    final EditText edtName = (EditText) fragment.getDialog()
                            .findViewById(R.id.custom_et_password);
                    final ImageView ivClearText = (ImageView) fragment.getDialog()
                            .findViewById(R.id.search_text_delete);

                    // The name is read when the positive button is pressed; an empty name falls
                    // through every branch, and super then closes the dialog without renaming
                    // anything.
                    String newName = edtName.getText().toString();

                    if (newName.equals(allImageListBean.getFoldername())) {
                        Toast.makeText(
                                getActivity(),
                                getString(R.string.folder_already_exists),
                                Toast.LENGTH_SHORT).show();
                    } else if (newName.length() == 0) {

                    } else {
                        // The table is updated only after the directory was renamed. Both must
                        // change so paths built from the folder name keep pointing at the files.
                        if (!allFolders.contains(newName.trim())) {
                            // The hidden folder sits under external storage; the same base path is
                            // used in getView and in the tasks, so a renamed directory must keep
                            // that layout.
                            File from = new File(Environment
                                    .getExternalStorageDirectory()
                                    + "/./.hidegallerylocker/Videos/"
                                    + allImageListBean.getFoldername());
                            File to = new File(Environment
                                    .getExternalStorageDirectory()
                                    + "/./.hidegallerylocker/Videos/" + newName);
                            // renameTo returns false when the move fails, for example if the
                            // target exists; the table then keeps the old name, but the grid is
                            // still reloaded.
                            if (from.renameTo(to))
                                dbCommunicator.updateRenameFolder(newName,
                                        allImageListBean.getFoldername(),
                                        "lockedfiles");
                            // The reload rebuilds allFolders, so a later rename checks against the
                            // new folder names.
                            new loading_task().execute();
                        }

                        if (newName.equals(allImageListBean.getFoldername())) {
                            Toast.makeText(
                                    getActivity(),
                                    getString(R.string.folder_already_exists),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }


                    // These listeners are attached to the views of the dialog whose positive
                    // button was just pressed.
                    ivClearText.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            edtName.setText("");
                        }
                    });

                    edtName.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,int after) {

                        }
                        @Override
                        public void afterTextChanged(Editable s) {
                            if(s.toString().equals("")){
                                ivClearText.setVisibility(View.INVISIBLE);
                            }else{
                                ivClearText.setVisibility(View.VISIBLE);

                            }
                        }
                    });


                    // super dismisses the dialog in every case, including the empty-name case and
                    // the same-name case.
                    super.onPositiveActionClicked(fragment);
                }

                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                }
            };
            ((SimpleDialog.Builder) builder)
                    .title(getResources().getString(
                            R.string.create_new_folder))
                    .positiveAction(
                            getResources().getString(R.string.create))
                    .negativeAction(
                            getResources().getString(R.string.cancel))
                    .contentView(R.layout.layout_dialog_custom);

            DialogFragment dd = DialogFragment.newInstance(builder);
            dd.show(getFragmentManager(), "a");
        }

        // Unlock dialog: confirming moves every video of the folder back to a visible location
        // through UnLockingTask.
        if (action.equals("UnLock Folder")) {
            com.rey.material.app.Dialog.Builder builder = new SimpleDialog.Builder(
                    R.style.SimpleDialogLight) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    new UnLockingTask(allImageListBean.getChildList())
                            .execute();

                    super.onPositiveActionClicked(fragment);
                }

                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                }
            };
            ((SimpleDialog.Builder) builder)
                    .message(
                            getResources().getString(
                                    R.string.are_you_sure_u_want_to_unlock_folder)
                                    + "  "
                                    + allImageListBean.getFoldername() + " ?")
                    .positiveAction(
                            getResources().getString(R.string.unlock))
                    .negativeAction(
                            getResources().getString(R.string.cancel));

            DialogFragment dd = DialogFragment.newInstance(builder);
            dd.show(getFragmentManager(), "a");

        }

    }

    /**
     * Tasks that are still running check progressDialog for null before they update it, because it
     * is dismissed and cleared here.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;

    }

    /**
     * The grid is rebuilt on every start, which covers the first display and every return from the
     * child screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        new loading_task().execute();

        // loading_task fills the lists only later in onPostExecute, so this notify shows the lists
        // as they were before the reload.
        if (adapter!=null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Runs on the UI thread from loading_task.onPostExecute. Rows are grouped by folder, and rows
     * with an empty file name are skipped entirely. For example, rows (a,F1), (b,F2), (c,F1) give
     * allFolders [F1,F2], allImages [F1:{a,c}, F2:{b}] and allFiles [a,b,c]. A folder is added
     * only together with its first row that has a file name, so every folder entry starts with at
     * least one child.
     */
    private void loadHiddenFilesFromDB() {
        // All three lists are cleared together so that their indexes stay parallel.
        allFiles.clear();
        allFolders.clear();
        allImages.clear();
        SQLiteDatabase db = dbCommunicator.dbhelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // The columns are read by position: 0 holds the file id, 1 the folder name, 2 the file
            // name and 3 the thumbnail path. Any change to the table's column order changes what
            // each setter receives.
            cursor = db.rawQuery("select * from lockedfiles where type='video'", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    VideoListBean imageBean = new VideoListBean();
                    imageBean.setFileid(cursor.getString(0));
                    imageBean.setFolderName(cursor.getString(1));
                    imageBean.setFilename(cursor.getString(2));
                    imageBean.setThumbnailpath(cursor.getString(3));
                    if (!TextUtils.isEmpty(cursor.getString(2))) {
                        // allFiles has one entry per video, and its size is the count shown in
                        // MainActivity_dialog.
                        allFiles.add(cursor.getString(2));
                        if (!allFolders.contains(cursor.getString(1))) {
                            allFolders.add(cursor.getString(1));
                            AllVideoListBean allImageListBean = new AllVideoListBean();
                            allImageListBean.setFoldername(cursor.getString(1));
                            ArrayList<VideoListBean> childList = new ArrayList<VideoListBean>();
                            if (!TextUtils.isEmpty(cursor.getString(2))) {
                                childList.add(imageBean);

                            }
                            allImageListBean.setChildList(childList);
                            allImages.add(allImageListBean);
                        } else {
                            // The folder's index in allFolders finds its bean, which works only
                            // because both lists are appended at the same time.
                            allImages.get(
                                    allFolders.indexOf(cursor.getString(1)))
                                    .getChildList().add(imageBean);
                        }
                    }
                } while (cursor.moveToNext());
            }
            // These closes sit inside the try block, so an exception thrown earlier skips them;
            // the lists then keep whatever rows were read before the failure.
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the table and refreshes the grid on the UI thread, since the grid reads the same lists
     * while it lays out, draws and handles taps.
     */
    class loading_task extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        /**
         * No work is done in the background. The table is read in onPostExecute so that the lists
         * change on the thread the grid uses.
         */
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A detached fragment has no grid to fill.
            if (!isAdded())
                return;
            loadHiddenFilesFromDB();
            updateGridView();
        }

    }

    /**
     * The adapter is created on the first load that finds a folder and reused after that. With no
     * folders it is still notified, so the grid empties. The count is always updated.
     */
    private void updateGridView() {

        // When no folder has ever been loaded, no adapter is created and the grid stays empty
        // without an adapter.
        if (imageGrid != null && (allImages.size() > 0 || adapter != null)) {

            if (adapter == null) {
                adapter = new ImageListAdapter(getActivity());
                imageGrid.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

        }
        // The count is written to a static view on MainActivity_dialog, so that view must already
        // exist when a load finishes.
        MainActivity_dialog.tvVideoCount.setText(String.valueOf(allFiles.size()));

    }

    /**
     * Reads the fragment's lists directly, so it sees every reload once it is notified; it keeps
     * no copy of the data.
     */
    class ImageListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ImageListAdapter(Activity context) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

            // Every item reports id 0; callers use the position and never the id.
            return 0;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final ViewHolder holder;

            // Uses the view-holder pattern: a new cell is inflated only when no recycled view is
            // offered, and a recycled cell gets its holder back from the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();

                 convertView = inflater.inflate(R.layout.videolist_items, null);

                 holder.overall_relative_parent = (RelativeLayout) convertView.findViewById(R.id.overall_relative_parent);
                 holder.image_relative_parent = (RelativeLayout) convertView.findViewById(R.id.image_relative_parent);
                 holder.imgView1 = (ImageView) convertView.findViewById(R.id.imageview1);

                 holder.txtFolder = (TextView) convertView.findViewById(R.id.folderNameDisplay);
                 holder.overall_relative_parent_overlay = (RelativeLayout) convertView.findViewById(R.id.overall_relative_parent_overlay);

                 holder.tvfolderImageSize = (TextView) convertView.findViewById(R.id.tvfolderImageSize);
                 convertView.setTag(holder);
            } else{
                holder = (ViewHolder) convertView.getTag();
            }


            // For example, with a 405-pixel column, the outer layouts are 405 by 486 (width plus
            // one fifth), and the image area is a 405 by 405 square.
            int ButtonWidth = imageWidth;

            // With no videos loaded, the cell keeps whatever a recycled view last showed, or the
            // blank inflated layout.
            if (allFiles.size() > 0) {

                AllVideoListBean allImageListBean = allImages.get(position);
                holder.txtFolder.setText(String.valueOf(allImageListBean
                        .getFoldername()));
                holder.tvfolderImageSize.setText(String.valueOf(allImageListBean.getChildList().size()));
                // Selecting the text view allows a long folder name to scroll when the layout sets
                // it to marquee.
                holder.txtFolder.setSelected(true);


                {

                    holder.overall_relative_parent_overlay.getLayoutParams().width = ButtonWidth;
                    holder.overall_relative_parent_overlay.getLayoutParams().height = (int) (ButtonWidth+(ButtonWidth*0.2));
                    holder.overall_relative_parent.getLayoutParams().width = ButtonWidth;
                    holder.overall_relative_parent.getLayoutParams().height = (int) (ButtonWidth+(ButtonWidth*0.2));
                    holder.image_relative_parent.getLayoutParams().width = ButtonWidth;
                    holder.image_relative_parent.getLayoutParams().height = ButtonWidth;
                    holder.imgView1.getLayoutParams().width = ButtonWidth;
                    holder.imgView1.getLayoutParams().height = ButtonWidth;

                }

                // The thumbnail comes from the folder's first video. GetImageFiles.getFileLocation
                // gives the storage root for that file id, and the hidden path is built under that
                // root.
                if (allImageListBean.getChildList().size() > 0) {
                    String tempFilelocation = GetImageFiles
                            .getFileLocation(allImageListBean.getChildList()
                                    .get(0).getFileid());

                    File fileThumb = new File(
                            tempFilelocation
                                    + "/./.hidegallerylocker/Videos/"
                                    + allImageListBean.getFoldername()
                                    + "/"
                                    + allImageListBean.getChildList().get(0)
                                    .getThumbnailpath());
                    // A stored thumbnail file is decoded directly. Otherwise BitmapUtils builds
                    // the image from the hidden video file itself, which is stored under its file
                    // id.
                    if (fileThumb.exists()) {

                        holder.imgView1.setImageBitmap(BitmapFactory
                                .decodeFile(tempFilelocation
                                        + "/./.hidegallerylocker/Videos/"
                                        + allImageListBean.getFoldername()
                                        + "/"
                                        + allImageListBean.getChildList().get(0)
                                        .getThumbnailpath()));
                    } else {
                        bitmapUtils
                                .loadBitmap(
                                        getActivity(),
                                        tempFilelocation
                                                + "/./.hidegallerylocker/Videos/"
                                                + allImageListBean
                                                .getFoldername()
                                                + "/"
                                                + allImageListBean.getChildList()
                                                .get(0).getFileid(),
                                        holder.imgView1);

                    }

                } else {
                    // A folder with no videos left is removed from the table in the background;
                    // the task then reloads the grid so that the folder drops out.
                    new DeleteFolderTask(allImageListBean.getChildList(),
                            allImageListBean.getFoldername()).execute();
                    builder.dismiss();
                }

                // The pressed overlay is hidden on every bind, so a recycled cell does not show a
                // stale highlight.
                holder.overall_relative_parent_overlay.setVisibility(View.GONE);

                // Flash the pressed overlay briefly on touch down
                convertView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // Only ACTION_DOWN is handled: the overlay is shown and then hidden again
                        // 100 ms later by the shared handler.
                        switch(event.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                            {

                                holder.overall_relative_parent_overlay.setVisibility(View.VISIBLE);

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.overall_relative_parent_overlay.setVisibility(View.GONE);
                                    }
                                }, 100L);

                                break;
                            }
                        }

                        // Returning false leaves the event unconsumed, so the grid still gets the
                        // tap and the long tap.
                        return false;
                    }
                });


            }

            return convertView;
        }

        private class ViewHolder {
            TextView txtFolder,tvfolderImageSize;
            ImageView imgView1;
            RelativeLayout overall_relative_parent,overall_relative_parent_overlay,image_relative_parent;
        }

    }

    /**
     * Opens the folder menu. Each option dismisses the menu and passes the folder's bean to
     * doLongClick.
     */
    class GridItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
            // The bean is taken from the lists as they stand at the long tap and is kept by the
            // option listeners.
            final AllVideoListBean allImageListBean = allImages.get(arg2);
            MainActivity_dialog.isHomePress = false;

            final Dialog builder = new Dialog(getActivity(), R.style.dialog);
            builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            builder.setContentView(R.layout.item_long_click_custom_dialog);
            // The dialog is shown before findViewById is called on it, because its content view is
            // only set up once show() has run.
            builder.show();
            com.rey.material.widget.TextView tvRename = (com.rey.material.widget.TextView) builder
                    .findViewById(R.id.tvRename);
            com.rey.material.widget.TextView tvUnloclFolder = (com.rey.material.widget.TextView) builder
                    .findViewById(R.id.tvUnloclFolder);
            com.rey.material.widget.TextView tvDelete = (com.rey.material.widget.TextView) builder
                    .findViewById(R.id.tvDelete);

            tvRename.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    doLongClick("Rename Folder", allImageListBean);
                    builder.dismiss();
                    MainActivity_dialog.isHomePress = true;
                }
            });

            tvUnloclFolder.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    doLongClick("UnLock Folder", allImageListBean);
                    builder.dismiss();
                    MainActivity_dialog.isHomePress = true;
                }
            });

            tvDelete.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    doLongClick("Delete Folder", allImageListBean);
                    builder.dismiss();
                    MainActivity_dialog.isHomePress = true;
                }
            });

            // Returning true consumes the long tap, so the item click listener does not also open
            // the folder.
            return true;
        }

    }

    /**
     * Moves each video of a folder out of the hidden directory into
     * GalleryLocker_UnLocked_Pic/Videos/<folder>/, under its stored file name. Table rows are
     * removed one by one, and a progress dialog shows "n of total".
     */
    class UnLockingTask extends AsyncTask<Void, String, Void> {

        private ArrayList<VideoListBean> listBeans;
        /**
         * The counter starts at 1, so the first message reads 1 of N and the last reads N of N.
         */
        private int i = 1;
        /**
         * Set by any failed move; it decides which toast appears at the end.
         */
        private boolean failed;

        public UnLockingTask(ArrayList<VideoListBean> childList) {
            listBeans = childList;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The list is the folder bean's child list; it is only read here, not changed.
            for (VideoListBean imageListBean : listBeans) {

                // The view's context still answers once the fragment is detached, where getString
                // would throw.
                publishProgress(String.format(
                        inflate.getContext().getString(R.string.unlocking_items), i++,
                        listBeans.size()));
                String tempFilelocation = GetImageFiles
                        .getFileLocation(imageListBean.getFileid());

                // mkdirs does nothing when the directory already exists, so this step repeats
                // safely for each video of the same folder.
                File unlockingPath = new File(tempFilelocation
                        + "/GalleryLocker_UnLocked_Pic/Videos/"
                        + imageListBean.getFolderName());
                unlockingPath.mkdirs();

                try {
                    // The hidden copy is named by its file id; the unlocked copy gets the original
                    // file name back.
                    fileUtils.moveFile(tempFilelocation
                                    + "/./.hidegallerylocker/Videos/"
                                    + imageListBean.getFolderName() + "/"
                                    + imageListBean.getFileid(),

                            tempFilelocation
                                    + "/GalleryLocker_UnLocked_Pic/Videos/"
                                    + imageListBean.getFolderName() + "/"
                                    + imageListBean.getFilename());
                    // The row goes only once the file is out of the hidden folder.
                    dbCommunicator.deleteTableRow("lockedfiles",
                            imageListBean.getFileid());
                } catch (IOException e) {
                    // A failed move keeps its row, is reported when the task ends, and the loop
                    // goes on with the next video.
                    e.printStackTrace();
                    failed = true;
                }

                // The target path is handed to the media scanner so the gallery picks up the file,
                // even when the move above failed.
                MediaScannerConnection.scanFile(
                        inflate.getContext(),
                        new String[]{tempFilelocation
                                + "/GalleryLocker_UnLocked_Pic/Videos/"
                                + imageListBean.getFolderName() + "/"
                                + imageListBean.getFilename()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });

            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity(),
                    R.style.dialog);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.show();
            // The custom layout is set after show(), because showing a ProgressDialog runs its own
            // content setup, which would otherwise replace this layout.
            progressDialog.setContentView(R.layout.progress_dialog);

            TextView tvProgress = (TextView) progressDialog
                    .findViewById(R.id.tvPdMessage);
            progressWheel = (ProgressView) progressDialog
                    .findViewById(R.id.progress_wheel);
            progressWheel.start();
            tvProgress.setText(getActivity().getString(
                    R.string.loading));
            // The dialog cannot be cancelled, so it stays up until onPostExecute or onPause closes
            // it.
            progressDialog.setCancelable(false);
            progressDialog.setProgress(0);

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null)
                progressDialog.dismiss();
            // A fragment detached meanwhile (the screen was left or turned) has nothing to show.
            if (!isAdded())
                return;
            // One toast covers the whole folder: any failure shows the failure text, even when
            // other videos were moved.
            Toast.makeText(getActivity(),
                    getString(failed ? R.string.moving_failed : R.string.successfully_unlocked),
                    Toast.LENGTH_SHORT).show();
            // The reload runs as its own task; the notify that follows only redraws the old lists
            // until that reload finishes.
            new loading_task().execute();
            adapter.notifyDataSetChanged();

        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (progressDialog != null) {
                progressDialog.setMessage(values[0]);
            }
        }

    }

    /**
     * Deletes a whole folder: first its table rows, then each hidden file, and finally the folder
     * directory itself.
     */
    class DeleteTask extends AsyncTask<Void, String, Void> {
        private ArrayList<VideoListBean> listBeans;
        private int i = 1;
        private String folderName;

        public DeleteTask(ArrayList<VideoListBean> childList, String folderName) {
            listBeans = childList;
            this.folderName = folderName;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // All rows of the folder are removed before any file is touched, so the grid no longer
            // lists the folder even if some file deletions fail.
            dbCommunicator.deleteTableFolder("lockedfiles", folderName);
            for (VideoListBean imageBean : listBeans) {
                publishProgress(String.format(
                        inflate.getContext().getString(R.string.deleting_items), i++,
                        listBeans.size()));

                // The files are deleted by their file-id names inside the hidden folder, under the
                // root that getFileLocation gives.
                fileUtils.deleteFile(GetImageFiles.getFileLocation(imageBean
                        .getFileid())
                        + "/./.hidegallerylocker/Videos/"
                        + imageBean.getFolderName()
                        + "/"
                        + imageBean.getFileid());
            }
            // File.delete removes a directory only when it is empty, so any file still inside
            // keeps the directory on disk.
            File file = new File(Environment.getExternalStorageDirectory()
                    + "/./.hidegallerylocker/Videos/" + folderName);
            file.delete();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity(),
                    R.style.dialog);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);

            TextView tvProgress = (TextView) progressDialog
                    .findViewById(R.id.tvPdMessage);
            progressWheel = (ProgressView) progressDialog
                    .findViewById(R.id.progress_wheel);
            progressWheel.start();
            tvProgress.setText(getActivity().getString(
                    R.string.deleting));
            progressDialog.setCancelable(false);
            progressDialog.setProgress(0);

        }

        /**
         * Shows the deleted toast whatever the file deletions returned, since deleteFile gives no
         * result here.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null)
                progressDialog.dismiss();
            // A fragment detached meanwhile (the screen was left or turned) has nothing to show.
            if (!isAdded())
                return;
            Toast.makeText(getActivity(),
                    getString(R.string.successfully_deleted),
                    Toast.LENGTH_SHORT).show();
            new loading_task().execute();
            adapter.notifyDataSetChanged();

        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (progressDialog != null) {
                progressDialog.setMessage(values[0]);
            }
        }

    }

    /**
     * Like DeleteTask but silent: it shows no dialog or toast and leaves the directory in place.
     * Only getView uses it, for a folder whose child list is empty.
     */
    class DeleteFolderTask extends AsyncTask<Void, String, Void> {
        private ArrayList<VideoListBean> listBeans;
        private String folderName;
        private int i = 1;

        public DeleteFolderTask(ArrayList<VideoListBean> childList,
                                String folderName) {
            listBeans = childList;
            this.folderName = folderName;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // With an empty child list the loop below does nothing, so removing the folder's rows
            // is the whole job.
            dbCommunicator.deleteTableFolder("lockedfiles", folderName);
            for (VideoListBean imageBean : listBeans) {
                publishProgress(String.format(
                        inflate.getContext().getString(R.string.deleting_items), i++,
                        listBeans.size()));

                fileUtils.deleteFile(GetImageFiles.getFileLocation(imageBean
                        .getFileid())
                        + "/./.hidegallerylocker/Videos/"
                        + imageBean.getFolderName()
                        + "/"
                        + imageBean.getFileid());
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The grid is reloaded without an isAdded check; this task is started only from getView,
         * while the grid is showing.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            new loading_task().execute();
            adapter.notifyDataSetChanged();

        }

        /**
         * Progress is published but ignored, since this task shows no dialog.
         */
        @Override
        protected void onProgressUpdate(String... values) {

        }

    }

}
