/*
 * Shows one folder's images from photos_List_Activity in a two-column grid, lets the user pick
 * images, and then deletes them or copies them into start_image_Scan.RESTORE_DIR. Taps in the
 * adapter and the select-all and deselect-all buttons keep selected_path and selected_position in
 * step. The action buttons are shown while something is picked and hidden after each action or
 * deselect. Delete and restore either show a loaded interstitial or call deleteAll or
 * startSearching directly. Restore copies on a background task that clears the selection when it
 * finishes, and on back every path deleted during the visit is broadcast locally with the folder
 * name.
 */
package com.Brimeria.brothersaccount_imagerecovery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.Brimeria.brothersaccount_imagerecovery.Activities.all_ads;
import com.Brimeria.brothersaccount_imagerecovery.Activities.start_image_Scan;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class photos_FolderActivity extends all_ads {
    private Toolbar toolbar;
    private LinearLayout delete_btn, deselect_all_btn, select_all_btn, btn_layout, restore_btn;
    private SimpleStringRecyclerViewAdapter rec_adapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout back_btn;

    private boolean clicked = false;
    private int count_copied = 0, count_error = 0;
    /**
     * Paths of the shown folder, taken from photos_List_Activity.image_path; its indices match
     * images, and deleteAll removes each deleted entry from both lists.
     */
    private ArrayList<String> folder = new ArrayList<>();
    private String folder_name;
    private int folder_size = 0;
    /**
     * One entry per path in folder with its checked flag; the same list object is handed to the
     * adapter, so changes here show after setItems.
     */
    private ArrayList<ImageObject> images = new ArrayList<>();
    private LinearLayout loading_layout;
    private int progress = 0;
    /**
     * Every path deleted while this screen is open, sent back in onBackPressed.
     */
    private ArrayList<String> saved_selected_path = new ArrayList<>();
    /**
     * Paths picked for delete or restore; selected_position holds their grid indices, added and
     * removed together with these paths.
     */
    private ArrayList<String> selected_path = new ArrayList<>();
    private ArrayList<Integer> selected_position = new ArrayList<>();

    private final String TAG = photos_FolderActivity.class.getSimpleName();
    /**
     * Set to true before the ad shows for a delete and false for a restore; neither click handler
     * calls deleteAll or startSearching when it shows the ad.
     */
    public boolean isDelete=false;

     boolean isads=false;

    @Override
    public void onBackPressed() {
        // Unless clicked is set, the pending selection is dropped before leaving.
        if (!clicked) {
            selected_path.clear();
        }
        // Local broadcast inside this app: "Deleted List" carries saved_selected_path and
        // "folder_name" tells a receiver which folder those paths came from.
        Intent intent = new Intent("Deleted Paths");
        intent.putExtra("Deleted List", saved_selected_path);
        intent.putExtra("folder_name", folder_name);
        LocalBroadcastManager.getInstance(photos_FolderActivity.this).sendBroadcast(intent);
        finish();
        super.onBackPressed();
    }

    protected void onResume() {
        super.onResume();
}

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_folder_activity);
        loadInterstitialfb(photos_FolderActivity.this,3);

        delete_btn = (LinearLayout) findViewById(R.id.delete_btn);
        this.restore_btn = (LinearLayout) findViewById(R.id.restore_btn);
        btn_layout = (LinearLayout) findViewById(R.id.btn_layout);
        btn_layout.setVisibility(View.GONE);
        select_all_btn = (LinearLayout) findViewById(R.id.select_all_btn);
        deselect_all_btn = (LinearLayout) findViewById(R.id.deselect_all_btn);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // The index picks matching entries in photos_List_Activity.image_path and
        // photos_List_Activity.folder; it is 0 when the extra is missing.
        int folderPos = getIntent().getIntExtra("position", 0);
        this.folder = photos_List_Activity.image_path.get(folderPos);
        Iterator<String> it = this.folder.iterator();
        while (it.hasNext()) {
            this.images.add(new ImageObject(it.next(), false));
        }
        this.folder_name = photos_List_Activity.folder.get(folderPos);

        rec_adapter = new SimpleStringRecyclerViewAdapter(photos_FolderActivity.this, images);
        folder_size = images.size();
        // An empty folder only gets a toast; the grid is still set up with zero items.
        if (images.size() == 0) {
            Toast.makeText(this, "No image found!", Toast.LENGTH_LONG).show();
        }
        recyclerView.setAdapter(rec_adapter);

        select_all_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int i;
                selected_path.clear();
                selected_position.clear();
                // Rebuilds both lists in index order, so the i-th path belongs to the i-th
                // position and deleteAll can pair them.
                for (i = 0; i < images.size(); i++) {
                    images.get(i).setCheck(true);
                    selected_path.add(images.get(i).getPath());
                    selected_position.add(i);
                }
                rec_adapter.setItems(images);
                btn_layout.setVisibility(View.VISIBLE);
            }
        });

        deselect_all_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int i;
                selected_path.clear();
                selected_position.clear();
                for (i = 0; i < images.size(); i++) {
                    images.get(i).setCheck(false);
                }
                rec_adapter.setItems(images);
                btn_layout.setVisibility(View.GONE);
            }
        });
        this.delete_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // With an ad ready, the ad is shown in place of the action; otherwise the action
                // runs at once.
                if (fb_interstitial != null && fb_interstitial.isAdLoaded()) {
                    isDelete=true;
                    fb_interstitial.show();
                } else {
                    deleteAll();
                }
            }
        });
        this.restore_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (fb_interstitial != null && fb_interstitial.isAdLoaded()) {
                    isDelete=false;
                    fb_interstitial.show();
                } else {
                    startSearching();
                }

            }
        });
    }

    /**
     * The task copies selected_path when it is constructed here, so later taps don't change what
     * gets restored.
     */
    public void startSearching() {
        new RestoreBackground().execute();
    }


    public void deleteAll() {
        // Sorted ascending so each removal shifts only later items; for example positions [1, 4]
        // remove index 1, then index 4 - 1 = 3.
        Collections.sort(this.selected_position);
        int count = 0;
        for (String path : this.selected_path) {
            new File(path).delete();
            // Asks the media scanner to rescan the path so the media index is refreshed for the
            // removed file.
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(path))));
            this.folder.remove(path);
            int pos = this.selected_position.get(count);
            // each earlier removal shifts the remaining positions down by one
            this.images.remove(pos - count);
            this.saved_selected_path.add(path);
            count++;
        }
        this.rec_adapter.setItems(this.images);
        // count is the number of selected paths processed; the result of File.delete is not
        // checked.
        Toast.makeText(this, count + " file(s) deleted", Toast.LENGTH_SHORT).show();
        this.selected_position.clear();
        this.selected_path.clear();
        this.btn_layout.setVisibility(View.GONE);
    }

    /**
     * Binds ImageObject entries to grid cells; taps update the activity's selected_path,
     * selected_position and btn_layout directly.
     */
    public class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context mContext;

        private int mBackground;

        private List<ImageObject> mValues;
        private final TypedValue mTypedValue = new TypedValue();

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mImageView;
            public String mBoundString;
            public final LinearLayout des_layout;
            public final ImageView check_img;


            /**
             * The check mark and description start hidden; onBindViewHolder shows the check mark
             * for checked items.
             */
            public ViewHolder(View view) {
                super(view);
                this.mView = view;
                this.mImageView = (ImageView) view.findViewById(R.id.image);
                this.des_layout = (LinearLayout) view.findViewById(R.id.des_layout);
                this.des_layout.setVisibility(View.GONE);
                this.check_img = (ImageView) view.findViewById(R.id.check_img);
                this.check_img.setVisibility(View.GONE);
            }

            public String toString() {
                return super.toString();
            }
        }

        public SimpleStringRecyclerViewAdapter(Context context, List<ImageObject> items) {
            this.mValues = items;
            mContext = context;
        }

        public void setItems(List<ImageObject> items) {
            this.mValues = items;
            notifyDataSetChanged();
        }

        /**
         * Reports 0 items when mValues is null instead of throwing.
         */
        public int getItemCount() {
            try {
                return this.mValues.size();
            } catch (NullPointerException e) {
                return 0;
            }
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            // Checked cells get the check mark and a translucent tint; the alpha-0 filter removes
            // the tint from a recycled cell.
            if (images.get(position).isCheck()) {
                viewHolder.check_img.setVisibility(View.VISIBLE);
                viewHolder.mImageView.setColorFilter(Color.argb(65, 64, 66, 1));
            } else {
                viewHolder.check_img.setVisibility(View.GONE);
                viewHolder.mImageView.setColorFilter(Color.argb(0, 0, 0, 0));
            }
            // Toggles this cell using the position captured at bind time: picking adds its path
            // and position to the selection, unpicking removes them.
            viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (!mValues.get(position).isCheck()) {
                        mValues.get(position).setCheck(true);
                        viewHolder.check_img.setVisibility(View.VISIBLE);
                        viewHolder.mImageView.setColorFilter(Color.argb(65, 64, 66, 1));
                        selected_path.add(folder.get(position));
                        selected_position.add(position);
                        if (selected_path.size() != 0) {
                            btn_layout.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                    // Hidden first, then shown again below if other images are still picked.
                    btn_layout.setVisibility(View.GONE);
                    mValues.get(position).setCheck(false);
                    viewHolder.check_img.setVisibility(View.GONE);
                    viewHolder.mImageView.setColorFilter(Color.argb(0, 0, 0, 0));
                    selected_path.remove(folder.get(position));
                    // Integer.valueOf makes this remove the stored value, not the element at that
                    // index.
                    selected_position.remove(Integer.valueOf(position));
                    if (selected_path.size() != 0) {
                        btn_layout.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Glide loads the file path asynchronously and shows the app logo until the image
            // arrives.
            Glide.with(viewHolder.mImageView.getContext())
                    .load(this.mValues.get(position).getPath())
                    .placeholder(R.drawable.logomain2)
                    .fitCenter()
                    .into(viewHolder.mImageView);
        }

        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item_image, parent, false);
            return new ViewHolder(view);
        }
    }

    /**
     * Copies a single file, or a whole directory tree by recursion, from src to dst.
     */
    public void copy(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            copyDirectory(src, dst);
        } else {
            copyFile(src, dst);
        }
    }

    private void copyDirectory(File src, File dst) throws IOException {
        // mkdir creates only the last level, so dst's parent has to exist already.
        if (!dst.exists()) {
            dst.mkdir();
        }
        // Each child is copied under the same name inside dst.
        for (String f : src.list()) {
            copy(new File(src, f), new File(dst, f));
        }
    }

    private void copyFile(File sourceFile, File destFile) throws IOException {
        try (FileInputStream fis = new FileInputStream(sourceFile);
             FileOutputStream fos = new FileOutputStream(destFile)) {
            // Copies in 1024-byte chunks until read returns -1 at end of file; try-with-resources
            // closes both streams even on failure.
            byte[] buffer = new byte[1024];
            while (true) {
                int read = fis.read(buffer);
                if (read <= 0) {
                    break;
                }
                fos.write(buffer, 0, read);
            }
            // The scan is requested only after the whole file has been written.
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(destFile)));
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown so doInBackground can count the copy as an error.
            throw e;
        }
    }

    /**
     * Copies the picked paths into RESTORE_DIR off the main thread, then reports the counts in a
     * toast.
     */
    private class RestoreBackground extends AsyncTask<Void, Void, Void> {
        // the selection when the task is made, so taps during the restore don't change it
        private final ArrayList<String> paths = new ArrayList<>(selected_path);

        private RestoreBackground() {
        }

        /**
         * Runs off the main thread and copies paths.
         */
        protected Void doInBackground(Void... params) {
            // Reset on each run so the toast counts only this restore.
            count_copied = 0;
            count_error = 0;
            for (int i = 0; i < paths.size(); i++) {
                File sourceFile = new File(paths.get(i));
                File dirs = new File(start_image_Scan.RESTORE_DIR);
                if (!dirs.exists()) {
                    dirs.mkdirs();
                }
                // The name is the current time in milliseconds, the copy's index and ".jpg", so
                // copies made in the same millisecond keep their own names. The path is joined
                // directly, so RESTORE_DIR must end with a separator.
                File destFile = new File(start_image_Scan.RESTORE_DIR + System.currentTimeMillis() + "_" + i + ".jpg");
                try {
                    copy(sourceFile, destFile);
                    count_copied++;
                } catch (Exception e) {
                    // A failed copy is counted and the loop goes on with the next path.
                    count_error++;
                }
            }
            return null;
        }

        /**
         * publishProgress is never called, so this only passes through to the base class.
         */
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Runs on the main thread after all copies, and clears the selection.
         */
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Shows the copies made and failed by this restore.
            Toast.makeText(photos_FolderActivity.this, restoreMessage(count_copied, count_error), Toast.LENGTH_SHORT).show();
            selected_path.clear();
            selected_position.clear();
            btn_layout.setVisibility(View.GONE);
            // Unchecks every image and rebinds the grid so tints and check marks disappear.
            for (int i = 0; i < images.size(); i++) {
                images.get(i).setCheck(false);
            }
            rec_adapter.setItems(images);
        }
    }
}
