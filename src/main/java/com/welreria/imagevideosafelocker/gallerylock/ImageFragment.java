/*
 * Shows the locked images as a grid of folders, one cell per folder, built from the rows of type
 * 'image' in the lockedfiles table. loadHiddenFilesFromDB fills three shared lists: allImages for
 * the adapter and the click listeners, allFolders for duplicate-name checks, and allFiles for the
 * image count. A tap opens ImageChildListHiddenActivity for that folder. A long press offers
 * rename, unlock or delete, each confirmed in a material dialog; unlock and delete run on an
 * AsyncTask that changes files and rows, and a rename changes them on the UI thread. Every change
 * then starts loading_task, which reloads the lists and refreshes the grid. The same reload runs
 * from onStart, and progressDialog is shared between the tasks and onPause.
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
import android.graphics.Bitmap;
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
import com.welreria.imagevideosafelocker.commonutils.Common;
import com.welreria.imagevideosafelocker.commonutils.DBCommunicator;
import com.welreria.imagevideosafelocker.commonutils.FileUtils;
import com.welreria.imagevideosafelocker.commonutils.Utility;
import com.welreria.imagevideosafelocker.image.datasources.AllImageListBean;
import com.welreria.imagevideosafelocker.image.datasources.ImageListBean;
import com.welreria.imagevideosafelocker.image.imagelocker.ImageChildListHiddenActivity;
import com.welreria.imagevideosafelocker.image.utils.GetImageFiles;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.EditText;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class ImageFragment extends Fragment {
    final String TAG = "ImageListHiddenActivity";
    View inflate;

    GridView imageGrid;
    DBCommunicator dbCommunicator;
    /**
     * Static, so the lists are shared by every instance; init replaces both with new lists on each
     * onCreateView. allFolders grows in step with allImages, so a folder's index in one is its
     * index in the other.
     */
    static ArrayList<String> allFiles, allFolders;
    ImageListAdapter adapter;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    DisplayImageOptions options;
    /**
     * One bean per folder, in the order its first row comes from the cursor; a grid position is an
     * index into this list.
     */
    ArrayList<AllImageListBean> allImages;
    /**
     * Side of a grid cell in pixels, set once in init and used by the adapter for every cell.
     */
    private int imageWidth;

    SharedPreferences prefs;

    Handler handler;
    private DisplayMetrics displayMetrics;
    private int spaceValue;
    private int deviceModel;
    ProgressView progressWheel;
    private Dialog builder;
    private ProgressDialog progressDialog;
    FileUtils fileUtils;

    /**
     * ImageLoader is a process-wide singleton, so clearing its memory cache drops cached bitmaps
     * for every screen that uses it. The no-argument Handler binds to the Looper of the thread
     * that builds the fragment, and getView's touch feedback posts to it.
     */
    public ImageFragment() {
        imageLoader.clearMemoryCache();
        allImages = new ArrayList<AllImageListBean>();
        handler = new Handler();
    }

    public static ImageFragment newInstance() {
        return new ImageFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because the background tasks take their Context from this view.
        inflate = inflater.inflate(R.layout.imagelist_hidden_activity, container, false);
        bindView();
        // bindView must run first: init sets the column width and spacing on imageGrid.
        init();
        addListener();
        return inflate;

    }

    private void bindView() {
        imageGrid = (GridView) inflate.findViewById(R.id.imageGrid);
    }

    private void init() {
        builder = new Dialog(getActivity(), R.style.dialog);
        dbCommunicator = new DBCommunicator(getActivity());
        fileUtils = new FileUtils();
        prefs = getActivity().getSharedPreferences("kk", Context.MODE_PRIVATE);

        // The same placeholder drawable is used while loading, for an empty URI and on failure.
        // RGB_565 stores 2 bytes per pixel instead of 4, and IN_SAMPLE_POWER_OF_2 decodes at a
        // power-of-two downscale, both keeping memory low in a grid of thumbnails.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_image).showImageForEmptyUri(R.drawable.ic_image).showImageOnFail(R.drawable.ic_image).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        allFiles = new ArrayList<String>();
        allFolders = new ArrayList<String>();

        deviceModel = Common.getDeviceModel(getActivity());
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Device models 1, 2 and 3 give cells a half, a third or a quarter of the screen width;
        // any other value leaves imageWidth at 0.
        if (deviceModel == 1)
            imageWidth = displayMetrics.widthPixels / 2;
        else if (deviceModel == 2)
            imageWidth = displayMetrics.widthPixels / 3;
        else if (deviceModel == 3)
            imageWidth = displayMetrics.widthPixels / 4;

        // A quarter of the cell becomes spacing. For a 1080 px screen and model 2: 1080 / 3 = 360,
        // spaceValue 90, column width 270, vertical spacing 45.
        spaceValue = imageWidth / 4;
        imageWidth = imageWidth - spaceValue;
        imageGrid.setColumnWidth(imageWidth);
        imageGrid.setVerticalSpacing(spaceValue / 2);
    }

    private void addListener() {
        imageGrid.setOnItemClickListener(new GridItemClickListener());
        imageGrid.setOnItemLongClickListener(new GridItemLongClickListener());
    }

    class GridItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> a, View v, int position, long id) {
            // The adapter serves allImages in the same order, so the position indexes it directly.
            AllImageListBean allImageListBean = allImages.get(position);
            Intent in = new Intent(getActivity(), ImageChildListHiddenActivity.class);
            in.putExtra(Utility.FOLDER_KEY, "MAIN");
            in.putExtra("foldername", allImageListBean.getFoldername());
            // The child screen gets the folder name and every folder name. Its result is not
            // handled here; when this screen comes back, onStart reloads the grid.
            in.putStringArrayListExtra("allfolders", allFolders);
            startActivityForResult(in, 0);
        }

    }

    class GridItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {

            final AllImageListBean allImageListBean = allImages.get(position);
            // A local dialog that hides the builder field; each long press creates and shows a new
            // one.
            final Dialog builder = new Dialog(getActivity(), R.style.dialog);
            // The title feature must be requested before content is set and the dialog shown.
            builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            builder.setContentView(R.layout.item_long_click_custom_dialog);
            builder.show();

            com.rey.material.widget.TextView tvRename = (com.rey.material.widget.TextView) builder.findViewById(R.id.tvRename);
            com.rey.material.widget.TextView tvUnloclFolder = (com.rey.material.widget.TextView) builder.findViewById(R.id.tvUnloclFolder);
            com.rey.material.widget.TextView tvDelete = (com.rey.material.widget.TextView) builder.findViewById(R.id.tvDelete);

            tvRename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each option hands its action string to doLongClick and then closes the menu;
                    // the confirmation is a separate DialogFragment.
                    doLongClick("Rename", allImageListBean);
                    builder.dismiss();
                }
            });
            tvUnloclFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doLongClick("UnLock Folder", allImageListBean);
                    builder.dismiss();
                }
            });
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doLongClick("Delete", allImageListBean);
                    builder.dismiss();
                }
            });
            return true;
        }

    }


    /**
     * Dispatches on the exact strings the three menu options pass; any other string does nothing.
     */
    private void doLongClick(String action, final AllImageListBean allImageListBean) {
        if (action.equals("Delete")) {
            SimpleDialog.Builder mBuilder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    // Runs only on the positive button, with the folder's child list and name.
                    new DeleteTask(allImageListBean.getChildList(), allImageListBean.getFoldername()).execute();
                    super.onPositiveActionClicked(fragment);

                }

                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                }
            };
            mBuilder.message(getResources().getString(R.string.are_you_sure_u_want_to_delete) + " " + allImageListBean.getFoldername() + " " + (getResources().getString(R.string.folder))).positiveAction(getResources().getString(R.string.delete)).negativeAction(getResources().getString(R.string.cancel));

            DialogFragment fragment = DialogFragment.newInstance(mBuilder);
            // All three confirmation dialogs use the same fragment tag.
            fragment.show(getFragmentManager(), "a");
        } else if (action.equals("Rename")) {
            SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                @Override
                protected void onBuildDone(com.rey.material.app.Dialog dialog) {
                    dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {

                    // Both views belong to the custom content view, layout_dialog_custom, and are
                    // looked up when the button is pressed.
                    final EditText edtName = (EditText) fragment.getDialog().findViewById(R.id.custom_et_password);
                    final ImageView ivClearText = (ImageView) fragment.getDialog().findViewById(R.id.search_text_delete);

                    // Typing the current name only shows a toast. Empty text does nothing. A name
                    // already in allFolders after trimming is skipped without a toast. The
                    // duplicate check uses the trimmed text, while the rename and the DB update
                    // use the text as typed.
                    String name = edtName.getText().toString();
                    if (name.equals(allImageListBean.getFoldername())) {
                        Toast.makeText(getActivity(), getString(R.string.folder_already_exists), Toast.LENGTH_SHORT).show();
                    } else if (name.length() != 0) {
                        if (!allFolders.contains(name.trim())) {
                            // The DB rows are renamed only once the directory on disk was, and the
                            // grid is reloaded from the DB afterwards, so the name shown comes from
                            // the table and always matches the directory.
                            if (new File(Environment.getExternalStorageDirectory() + "/./.hidegallerylocker/" + "Images/" + allImageListBean.getFoldername()).renameTo(new File(Environment.getExternalStorageDirectory() + "/./.hidegallerylocker/" + "Images/" + name)))
                                dbCommunicator.updateRenameFolder(name, allImageListBean.getFoldername(), "lockedfiles");
                            // The reload runs whether or not renameTo succeeded, so a failed
                            // rename redraws the grid unchanged.
                            new loading_task().execute();
                        }
                        if (name.equals(allImageListBean.getFoldername())) {
                            Toast.makeText(getActivity(), getString(R.string.folder_already_exists), Toast.LENGTH_SHORT).show();
                        }
                    }

                    ivClearText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            edtName.setText("");
                        }
                    });

                    edtName.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (s.toString().equals("")) {
                                ivClearText.setVisibility(View.INVISIBLE);

                            } else {
                                ivClearText.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    super.onPositiveActionClicked(fragment);
                }

                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    // The cancel toast text is fixed and not taken from resources.
                    Toast.makeText(getActivity(), "Cancelled", Toast.LENGTH_SHORT).show();
                    super.onNegativeActionClicked(fragment);
                }
            };
            // The title is fixed text; the buttons come from string resources.
            builder.title("Rename Folder").positiveAction(getResources().getString(R.string.rename)).negativeAction(getResources().getString(R.string.cancel)).contentView(R.layout.layout_dialog_custom);
            DialogFragment fragment = DialogFragment.newInstance(builder);
            fragment.show(getFragmentManager(), "a");
        } else if (action.equals("UnLock Folder")) {
            SimpleDialog.Builder mBuilder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    // Only the child list is passed, since each bean carries its own folder name.
                    new UnLockingTask(allImageListBean.getChildList()).execute();

                    super.onPositiveActionClicked(fragment);

                }

                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {

                    super.onNegativeActionClicked(fragment);
                }
            };
            mBuilder.message(getResources().getString(R.string.are_you_sure_u_want_to_unlock_folder) + " " + allImageListBean.getFoldername() + " ?").positiveAction(getResources().getString(R.string.unlock)).negativeAction(getResources().getString(R.string.cancel));

            DialogFragment fragment = DialogFragment.newInstance(mBuilder);
            fragment.show(getFragmentManager(), "a");

        }
    }


    /**
     * Reads allImages directly with no copy, so a reload followed by notifyDataSetChanged is
     * enough to redraw it.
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

            // Every item reports id 0; the click listeners work from the position alone.
            return 0;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled cells keep their looked-up views in the tag, so findViewById runs only for
            // newly inflated cells.
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.imagelist_folder_items, null);

                holder.overall_relative_parent = (RelativeLayout) convertView.findViewById(R.id.overall_relative_parent);
                holder.image_relative_parent = (RelativeLayout) convertView.findViewById(R.id.image_relative_parent);
                holder.imgView1 = (ImageView) convertView.findViewById(R.id.imageview1);
                holder.txtFolder = (TextView) convertView.findViewById(R.id.folderNameDisplay);
                holder.folderImageSize = (TextView) convertView.findViewById(R.id.folderImageSize);
                holder.overall_relative_parent_overlay = (RelativeLayout) convertView.findViewById(R.id.overall_relative_parent_overlay);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final AllImageListBean allImageListBean = allImages.get(position);

            holder.txtFolder.setText(String.valueOf(allImageListBean.getFoldername()));
            holder.folderImageSize.setText(String.valueOf(allImageListBean.getChildList().size()));
            // The cell is 20% taller than the square image area. For imageWidth 270 the cell is
            // 324 px high and the image 270, which leaves 54 px.
            int overallHeight = (int) (imageWidth + (imageWidth * 0.2));
            holder.overall_relative_parent.getLayoutParams().width = imageWidth;
            holder.overall_relative_parent.getLayoutParams().height = overallHeight;
            holder.overall_relative_parent_overlay.getLayoutParams().width = imageWidth;
            holder.overall_relative_parent_overlay.getLayoutParams().height = overallHeight;
            holder.image_relative_parent.getLayoutParams().width = imageWidth;
            holder.image_relative_parent.getLayoutParams().height = imageWidth;

            holder.imgView1.getLayoutParams().width = imageWidth;
            holder.imgView1.getLayoutParams().height = imageWidth;

            // The thumbnail is the folder's first file. It sits in the hidden Images/<folder>
            // directory under the root that getFileLocation returns, stored under its file id and
            // not its filename.
            if (allImageListBean.getChildList().size() > 0) {
                imageLoader.displayImage("file://" + GetImageFiles.getFileLocation(allImageListBean.getChildList().get(0).getFileid()) + "/./.hidegallerylocker/" + "Images/" + allImageListBean.getFoldername() + "/" + allImageListBean.getChildList().get(0).getFileid(), holder.imgView1, options);
            } else {
                // A folder whose child list is empty when drawn is removed from the table by
                // DeleteFolderTask, which then reloads the grid. The dismiss acts on the
                // fragment's own builder dialog created in init.
                new DeleteFolderTask(allImageListBean.getChildList(), allImageListBean.getFoldername()).execute();
                builder.dismiss();
            }


            holder.txtFolder.setSelected(true);
            holder.overall_relative_parent_overlay.setVisibility(View.GONE);

            final ViewHolder finalHolder = holder;
            // The overlay flashes for 100 ms on each press as touch feedback. Returning false
            // leaves the event unconsumed, so the grid's click and long-click listeners still
            // fire.
            convertView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            finalHolder.overall_relative_parent_overlay.setVisibility(View.VISIBLE);
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    finalHolder.overall_relative_parent_overlay.setVisibility(View.GONE);
                                }
                            }, 100);
                            break;
                    }
                    return false;
                }
            });

            return convertView;
        }

        private class ViewHolder {
            TextView txtFolder, folderImageSize;
            ImageView imgView1;
            RelativeLayout overall_relative_parent, image_relative_parent, overall_relative_parent_overlay;
        }
    }

    /**
     * Nulling the field makes the tasks' null checks skip progress messages and dismissal once the
     * screen has paused.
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
     * Column indexes are fixed: 0 file id, 1 folder, 2 filename, 3 thumbnail path. Rows with an
     * empty filename are skipped. For example, rows (a, F1), (b, F2), (c, F1) give allFolders [F1,
     * F2], allImages F1:[a, c] and F2:[b], and allFiles holds 3 names.
     */
    private void loadHiddenFilesFromDB() {

        allFiles.clear();
        allFolders.clear();
        allImages.clear();

        // Any exception is printed, and the lists keep whatever was added before it was thrown.
        SQLiteDatabase db = dbCommunicator.dbhelper.getReadableDatabase();
        try {

            String selectQuery = "select * from lockedfiles where type='image'";
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    ImageListBean listBean = new ImageListBean();
                    listBean.setFileid(cursor.getString(0));
                    listBean.setFolderName(cursor.getString(1));
                    listBean.setFilename(cursor.getString(2));
                    listBean.setThumbnailpath(cursor.getString(3));

                    if (!TextUtils.isEmpty(cursor.getString(2))) {
                        allFiles.add(cursor.getString(2));

                        if (!allFolders.contains(cursor.getString(1))) {
                            allFolders.add(cursor.getString(1));
                            AllImageListBean allImageListBean = new AllImageListBean();
                            allImageListBean.setFoldername(cursor.getString(1));
                            ArrayList<ImageListBean> childList = new ArrayList<ImageListBean>();
                            if (!TextUtils.isEmpty(cursor.getString(2)))
                                childList.add(listBean);
                            allImageListBean.setChildList(childList);

                            allImages.add(allImageListBean);
                        } else {
                            // Finds the folder's bean by its index in allFolders, which matches
                            // allImages because both lists are appended together.
                            allImages.get(allFolders.indexOf(cursor.getString(1))).getChildList().add(listBean);
                        }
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
     * Removes a folder's rows and then the files of the beans it was given, with no dialog or
     * toast. Its counter starts at 0, so messages would read 0/n up to (n-1)/n, but
     * onProgressUpdate shows none of them.
     */
    class DeleteFolderTask extends AsyncTask<Void, String, Void> {
        private ArrayList<ImageListBean> listBeans;
        private String folderName;
        private int i = 0;

        public DeleteFolderTask(ArrayList<ImageListBean> listBeans, String folderName) {
            this.listBeans = listBeans;
            this.folderName = folderName;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The rows go first, so if a file deletion fails afterwards its row is already gone.
            dbCommunicator.deleteTableFolder("lockedfiles", folderName);

            Iterator<ImageListBean> iterator = listBeans.iterator();
            while (iterator.hasNext()) {
                ImageListBean bean = iterator.next();

                publishProgress(String.format(inflate.getContext().getString(R.string.deleting_items), (i++), listBeans.size()));

                String fileLocation = GetImageFiles.whereFileLocated(bean.getFileid());
                // The "/." segment names the current directory, so the path is
                // <root>/.hidegallerylocker/Images/<folder>/<id>, with the root from
                // whereFileLocated.
                fileUtils.deleteFile(fileLocation + "/." + "/.hidegallerylocker" + "/" + "Images/" + bean.getFolderName() + "/" + bean.getFileid());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            new loading_task().execute();
            // The adapter exists, because this task is started only from getView. This notify runs
            // on the old lists; the reload started just before finishes later in its own
            // onPostExecute.
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Deletes a whole folder after the user confirms: first its rows, then each file, then the
     * folder directory. The counter starts at 1, so three files give 1/3, 2/3, 3/3.
     */
    class DeleteTask extends AsyncTask<Void, String, Void> {
        private ArrayList<ImageListBean> listBeans;
        private String folderName;
        private int i = 1;

        public DeleteTask(ArrayList<ImageListBean> listBeans, String folderName) {
            this.listBeans = listBeans;
            this.folderName = folderName;
        }

        @Override
        protected Void doInBackground(Void... params) {

            dbCommunicator.deleteTableFolder("lockedfiles", folderName);

            Iterator<ImageListBean> iterator = listBeans.iterator();
            while (iterator.hasNext()) {
                ImageListBean bean = iterator.next();

                publishProgress(String.format(inflate.getContext().getString(R.string.deleting_items), (i++), listBeans.size()));

                // Each file's root comes from getFileLocation for its id, so files of one folder
                // may lie under different roots.
                String fileLocation = GetImageFiles.getFileLocation(bean.getFileid());
                fileUtils.deleteFile(fileLocation + "/." + "/.hidegallerylocker" + "/" + "Images/" + bean.getFolderName() + "/" + bean.getFileid());
            }

            // Only the folder under the primary external storage directory is removed, and
            // File.delete removes a directory only when it is already empty.
            File folderToBeRemoved = new File(Environment.getExternalStorageDirectory() + "/./.hidegallerylocker/" + "Images/" + folderName);
            folderToBeRemoved.delete();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            if (progressDialog != null)
                progressDialog.setMessage(progress[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null)
                progressDialog.dismiss();
            // A fragment detached meanwhile (the screen was left or turned) has nothing to show.
            if (!isAdded())
                return;
            Toast.makeText(getActivity(), getString(R.string.successfully_deleted), Toast.LENGTH_SHORT).show();
            new loading_task().execute();
            // The adapter exists here, because the task starts from a long press on a grid cell.
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground. The dialog goes into the
            // shared field, so onPause can dismiss it and the other callbacks can reach it.
            progressDialog = new ProgressDialog(getActivity(), R.style.dialog);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);
            TextView tvPdMessage = (TextView) progressDialog.findViewById(R.id.tvPdMessage);
            progressWheel = (ProgressView) progressDialog.findViewById(R.id.progress_wheel);
            progressWheel.start();
            tvPdMessage.setText(getActivity().getString(R.string.deleting));
            // The dialog can't be cancelled with Back; only onPostExecute or onPause dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setProgress(0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including the return from the folder screen, so the grid reflects
        // changes made there.
        new loading_task().execute();
    }

    /**
     * doInBackground has no work, so running the task only defers the reload to a later turn of
     * the UI thread.
     */
    class loading_task extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
            // The lists are refilled here on the UI thread, which the grid and its listeners read
            // them on, so they never change under a layout or a tap. A detached fragment has no
            // grid to fill.
            if (!isAdded())
                return;
            loadHiddenFilesFromDB();

            updateGridView();

        }
    }



    /**
     * Called only after loadHiddenFilesFromDB has refilled the lists.
     */
    private void updateGridView() {


        // The adapter is created once, on the first load that finds at least one folder. Later
        // loads only notify it, so a load that finds nothing empties the grid.
        if (imageGrid != null && allImages != null && (allImages.size() > 0 || adapter != null)) {
            if (adapter == null) {
                adapter = new ImageListAdapter(getActivity());
                imageGrid.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        // tvImageCount is a static view in MainActivity_dialog. It shows the number of files, not
        // folders: three files in two folders show 3.
        MainActivity_dialog.tvImageCount.setText(String.valueOf(allFiles.size()));
    }

    /**
     * Moves each file of a folder back to a visible directory and deletes its row. movingFailed
     * records whether at least one move threw, which picks the final toast.
     */
    class UnLockingTask extends AsyncTask<Void, String, Void> {
        private ArrayList<ImageListBean> listBeans;
        private int i = 1;
        private boolean movingFailed;

        public UnLockingTask(ArrayList<ImageListBean> listBeans) {
            this.listBeans = listBeans;
        }

        @Override
        protected Void doInBackground(Void... params) {


            for (ImageListBean bean : listBeans) {

                // The counter starts at 1, so for 3 items the messages read 1/3, 2/3, 3/3, in
                // whatever form the unlocking_items string gives. The view's context still answers
                // once the fragment is detached, where getString would throw.
                publishProgress(String.format(inflate.getContext().getString(R.string.unlocking_items), (i++), listBeans.size()));

                // The row is deleted once the file is moved. The file leaves the hidden folder
                // under its id and arrives under its original filename, in a visible folder with
                // the same folder name.
                String fileLocation = GetImageFiles.getFileLocation(bean.getFileid());
                // Makes <root>/GalleryLocker_UnLocked_Pic/Images/<folder> beside the hidden
                // directory. The result is ignored, so a directory that already exists is fine.
                new File(fileLocation + "/GalleryLocker_UnLocked_Pic/" + "Images/" + bean.getFolderName()).mkdirs();
                try {
                    // A move that throws IOException keeps the file locked with its row, and the
                    // loop goes on with the next bean.
                    fileUtils.moveFile(fileLocation + "/." + "/.hidegallerylocker" + "/" + "Images/" + bean.getFolderName() + "/" + bean.getFileid(), fileLocation + "/GalleryLocker_UnLocked_Pic/" + "Images/" + bean.getFolderName() + "/" + bean.getFilename());
                    dbCommunicator.deleteTableRow("lockedfiles", bean.getFileid());
                } catch (IOException e) {
                    e.printStackTrace();
                    movingFailed = true;
                }

                // A media scan is requested for the target path after every bean, even one whose
                // move failed, so that other apps see the restored file; the completion listener
                // does nothing.
                String scanFile = fileLocation + "/GalleryLocker_UnLocked_Pic/" + "Images/" + bean.getFolderName() + "/" + bean.getFilename();
                MediaScannerConnection.scanFile(inflate.getContext(), new String[]{
                        scanFile}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
            }

            return null;

        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Ignored once onPause has nulled the dialog.
            if (progressDialog != null)
                progressDialog.setMessage(progress[0]);


        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null)
                progressDialog.dismiss();
            if (!isAdded())
                return;
            // A single failed move among many still shows the failure message for the whole
            // folder.
            Toast.makeText(getActivity(), getString(movingFailed ? R.string.moving_failed : R.string.successfully_unlocked), Toast.LENGTH_SHORT).show();
            new loading_task().execute();
            // The adapter exists because the task starts from a long press on a grid cell; this
            // notify runs before the queued reload.
            adapter.notifyDataSetChanged();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same dialog setup as DeleteTask, but its label is the loading string.
            progressDialog = new ProgressDialog(getActivity(), R.style.dialog);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);
            TextView tvPdMessage = (TextView) progressDialog.findViewById(R.id.tvPdMessage);
            progressWheel = (ProgressView) progressDialog.findViewById(R.id.progress_wheel);
            progressWheel.start();
            progressDialog.setCancelable(false);
            progressDialog.setProgress(0);
            tvPdMessage.setText(getActivity().getString(R.string.loading));
        }

    }
}
