/*
 * Shows the folders found by an image scan as a two-column grid of thumbnails with picture counts,
 * and deletes or copies every listed image. onResume rebuilds the static image_path lists and the
 * thumbnail_list from image_Scanner.folderImage on every resume, and the adapter reads both by
 * position. Select all only redraws the grid and shows the action bar. Delete and restore show an
 * interstitial when one is loaded; otherwise they call deleteAll or start RestoreBackground, which
 * copies each file into start_image_Scan.RESTORE_DIR off the main thread.
 */
package com.Brimeria.brothersaccount_imagerecovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class photos_List_Activity extends all_ads {
    /**
     * Holds the last path segment of each folder's thumbnail path, in the same order as
     * thumbnail_list; it is static, so it outlives any one instance and is cleared on each resume.
     */
    public static ArrayList<String> folder = new ArrayList<>();
    /**
     * Holds one list of image paths per non-empty folder, largest first; it is static, and an
     * adapter position, which becomes the "position" extra sent to photos_FolderActivity, is an
     * index into it.
     */
    public static ArrayList<ArrayList<String>> image_path = new ArrayList<>();
    private LinearLayout back_btn;
    private LinearLayout btn_layout;
    private LinearLayout delete_btn;
    private LinearLayout deselect_all_btn;
    private SharedPreferences.Editor editor;
    private RelativeLayout layout_ads_main_screen;
    private LinearLayout loading_layout;
    private SimpleStringRecyclerViewAdapter rec_adapter;
    private RecyclerView recyclerView;
    private LinearLayout restore_btn;
    private LinearLayout select_all_btn;
    private String selected_folder;
    private SharedPreferences sharedPreferences;
    private Toolbar toolbar;
    /**
     * Set only by RestoreBackground: count_copied counts files copied and count_error counts files
     * whose copy threw, so their sum is the number of files tried.
     */
    private int count_copied = 0;
    private int count_error = 0;
    /**
     * Paths taken out of every folder list on each resume before thumbnails are chosen.
     */
    private ArrayList<String> deleted_images = new ArrayList<>();
    private ArrayList<String> image_full_list = new ArrayList<>();
    /**
     * Refers to image_Scanner.folderImage after resume, so its lists are the same objects that
     * image_path holds and any removal changes both.
     */
    private HashMap<String, ArrayList<String>> list = new HashMap<>();
    /**
     * Reset to 0 on each resume; onBindViewHolder sets the count text and selection tint inside
     * its first check only while this is 0.
     */
    private int position_a = 0;
    private int progress = 0;
    BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
        }
    };
    /**
     * True after select all and false after deselect all; each bind reads it to show or hide the
     * check mark and tint.
     */
    private boolean selected = false;
    private int size = 0;
    private ArrayList<String> thumbnail_list = new ArrayList<>();
    private boolean isAdLoaded = false;
    /**
     * Records whether the interstitial being shown was started by the delete button (true) or the
     * restore button (false).
     */
    public boolean isDelete = false;

    // Orders folders by image count, largest first.
    class SizeComparator implements Comparator<ArrayList<String>> {
        SizeComparator() {
        }

        /**
         * Subtracts the first list's size from the second's: sizes 3 and 5 give 5 - 3 = 2, a
         * positive result, so the 5-item list sorts first.
         */
        public int compare(ArrayList<String> arrayList, ArrayList<String> arrayList2) {
            return arrayList2.size() - arrayList.size();
        }
    }

    /**
     * Directories are copied recursively through copyDirectory, which calls back into copy for
     * each child, so nested folders are copied to any depth.
     */
    public void copy(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            copyDirectory(src, dst);
        } else {
            copyFile(src, dst);
        }
    }

    private void copyDirectory(File src, File dst) throws IOException {
        if (!dst.exists()) {
            // mkdir creates only the last level; the parent of dst must already exist.
            dst.mkdir();
        }
        // Each child keeps its name under dst; copy picks the directory or file branch again for
        // it.
        for (String str : src.list()) {
            copy(new File(src, str), new File(dst, str));
        }
    }

    private void copyFile(File src, File dst) throws IOException {
        try (FileInputStream fileInputStream = new FileInputStream(src);
             FileOutputStream fileOutputStream = new FileOutputStream(dst)) {
            // Copies in 1 KB chunks until read returns -1 at end of stream; an empty source
            // creates an empty dst.
            byte[] buffer = new byte[1024];
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read > 0) {
                    fileOutputStream.write(buffer, 0, read);
                } else {
                    // The media scan request for dst is sent only after the last chunk is written,
                    // so the gallery sees the whole file.
                    sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(dst)));
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The streams are already closed by try-with-resources; rethrowing lets the caller
            // count the file as failed.
            throw e;
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.image_list_activity);
        loadInterstitialfb(photos_List_Activity.this, 2);
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Two vertical staggered columns; onResume sets a new manager of the same kind again.
        this.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        this.select_all_btn = (LinearLayout) findViewById(R.id.select_all_btn);
        this.deselect_all_btn = (LinearLayout) findViewById(R.id.deselect_all_btn);
        this.btn_layout = (LinearLayout) findViewById(R.id.btn_layout);
        this.delete_btn = (LinearLayout) findViewById(R.id.delete_btn);
        this.restore_btn = (LinearLayout) findViewById(R.id.restore_btn);
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(photos_List_Activity.this);
        this.editor = this.sharedPreferences.edit();
        // The delete and restore bar stays hidden until select all is pressed.
        this.btn_layout.setVisibility(View.GONE);
    }

    protected void onDestroy() {
        // Unregisters the receiver that each onResume registers for the "Deleted Paths" action.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
        try {
            this.position_a = 0;
            LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, new IntentFilter("Deleted Paths"));
            this.size = getIntent().getIntExtra("size", 0);
            // Rebuilt from the scan results on every resume; clearing the static and thumbnail
            // lists first keeps repeated resumes from adding the same folders twice.
            this.list = image_Scanner.folderImage;
            folder.clear();
            image_path.clear();
            this.thumbnail_list.clear();
            for (String str : this.list.keySet()) {
                // Folders with no images are left out, so every image_path entry starts non-empty.
                if (this.list.get(str).size() > 0) {
                    image_path.add(this.list.get(str));
                }
            }
            Collections.sort(image_path, new SizeComparator());
            Iterator<ArrayList<String>> it = image_path.iterator();
            while (it.hasNext()) {
                ArrayList<String> arrayList = it.next();
                try {
                    // Removing paths here changes the scan's own lists, because image_path holds
                    // the map's list objects rather than copies.
                    for (String next : this.deleted_images) {
                        arrayList.remove(next);
                    }
                    // thumbnail_list index i matches image_path index i only while no list is
                    // emptied by the removal above, since an emptied list adds no thumbnail.
                    if (arrayList.size() > 0) {
                        String str2 = arrayList.get(0);
                        this.thumbnail_list.add(str2);
                        // For "/a/b/c.jpg" the split gives "c.jpg" last, and the substring takes
                        // that many characters from the end, giving "c.jpg".
                        String[] split = str2.split("/");
                        folder.add(str2.substring(str2.length() - split[split.length - 1].length()));
                    }
                } catch (Exception e) {
                }
            }
            this.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            // The adapter keeps this same thumbnail_list object, so clearing the list later
            // empties the grid after notifyDataSetChanged.
            this.rec_adapter = new SimpleStringRecyclerViewAdapter(this, this.thumbnail_list);
            this.recyclerView.setAdapter(this.rec_adapter);
            this.select_all_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    photos_List_Activity.this.selected = true;
                    photos_List_Activity.this.rec_adapter.notifyDataSetChanged();
                    photos_List_Activity.this.btn_layout.setVisibility(View.VISIBLE);
                }
            });
            this.deselect_all_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    photos_List_Activity.this.selected = false;
                    photos_List_Activity.this.rec_adapter.notifyDataSetChanged();
                    photos_List_Activity.this.btn_layout.setVisibility(View.GONE);
                }
            });
            this.delete_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // With a loaded ad, isDelete marks the pending action and the ad is shown;
                    // only the branch without an ad calls deleteAll here.
                    if (fb_interstitial != null && fb_interstitial.isAdLoaded()) {
                        isDelete = true;
                        fb_interstitial.show();
                    } else {
                        deleteAll();
                    }
                }
            });
            this.restore_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Same as delete, with isDelete false marking restore; without a loaded ad the
                    // copy starts at once.
                    if (fb_interstitial != null && fb_interstitial.isAdLoaded()) {
                        isDelete = false;
                        fb_interstitial.show();
                    } else {
                        startSearching();
                    }
                }
            });
        } catch (Exception e2) {
        }
    }

    /**
     * Deletes every path in every image_path list, not just the visible thumbnails, and asks the
     * media scanner to rescan each path so the gallery drops it.
     */
    public void deleteAll() {
        int i = 0;
        Iterator<ArrayList<String>> it = image_path.iterator();
        while (it.hasNext()) {
            Iterator<String> it2 = it.next().iterator();
            while (it2.hasNext()) {
                File file = new File(it2.next());
                // The result of delete is not checked, so i counts paths tried: folders of 3 and 2
                // images report "5 file(s) deleted".
                file.delete();
                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
                i++;
            }
        }
        // Clearing the shared lists and notifying the adapter leaves the grid empty, since mValues
        // is thumbnail_list.
        folder.clear();
        image_path.clear();
        this.thumbnail_list.clear();
        Toast.makeText(this, i + " file(s) deleted", Toast.LENGTH_SHORT).show();
        this.rec_adapter.notifyDataSetChanged();
    }

    public void startSearching() {
        // AsyncTask.execute runs the copy on a background thread and posts onPostExecute back to
        // the main thread.
        new RestoreBackground().execute();
    }

    /**
     * Binds one grid cell per thumbnail: the thumbnail comes from mValues and the count and click
     * target from image_path at the same position.
     */
    public class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context mContext;
        private int mBackground;
        private List<String> mValues;
        private final TypedValue mTypedValue = new TypedValue();

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final TextView countTextView;
            public final ImageView check_img;
            public String mBoundString;
            public final ImageView mImageView;
            public final View mView;

            public ViewHolder(View view) {
                super(view);
                this.mView = view;
                this.mImageView = (ImageView) view.findViewById(R.id.image);
                this.countTextView = (TextView) view.findViewById(R.id.folder_count);
                this.check_img = (ImageView) view.findViewById(R.id.check_img);
                // The check mark starts hidden; onBindViewHolder shows it only while selected is
                // true.
                this.check_img.setVisibility(View.GONE);
            }

            public String toString() {
                return super.toString();
            }
        }

        public SimpleStringRecyclerViewAdapter(Context context, List<String> list) {
            this.mValues = list;
            this.mContext = context;
        }

        /**
         * A null list yields 0 items instead of a crash.
         */
        public int getItemCount() {
            try {
                return this.mValues.size();
            } catch (NullPointerException e) {
                return 0;
            }
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Count text and selection tint are set here only for a non-empty folder while
            // position_a is 0.
            if (photos_List_Activity.image_path.get(position).size() != 0 && photos_List_Activity.this.position_a == 0) {
                viewHolder.countTextView.setText(photos_List_Activity.image_path.get(position).size() + " Picture");
                if (photos_List_Activity.this.selected) {
                    viewHolder.check_img.setVisibility(View.VISIBLE);
                    // A partly transparent tint (alpha 65 of 255) dims selected thumbnails; the
                    // fully transparent filter in the else branch removes it when a recycled cell
                    // is rebound.
                    viewHolder.mImageView.setColorFilter(Color.argb(65, 64, 66, 1));
                } else {
                    viewHolder.check_img.setVisibility(View.GONE);
                    viewHolder.mImageView.setColorFilter(Color.argb(0, 0, 0, 0));
                }
            }
            viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(photos_List_Activity.this, photos_FolderActivity.class);
                        // Opens the folder screen only for a non-empty folder; an exception from a
                        // stale position, such as after deleteAll cleared image_path, is caught
                        // and the tap does nothing.
                        if (photos_List_Activity.image_path.get(position).size() != 0) {
                            intent.putExtra("position", position);
                            photos_List_Activity.this.startActivity(intent);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            // Glide loads the thumbnail path from disk off the main thread, showing the
            // placeholder drawable until it is ready.
            Glide.with(viewHolder.mImageView.getContext()).load(this.mValues.get(position)).placeholder(R.drawable.logomain2).fitCenter().into(viewHolder.mImageView);
            // Sets the count text again on every bind, whatever the earlier check decided.
            viewHolder.countTextView.setText(photos_List_Activity.image_path.get(position).size() + " Picture");
        }

        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.image_item_image, viewGroup, false);
            // mBackground is never assigned, so this passes 0, which Android treats as no
            // background.
            inflate.setBackgroundResource(this.mBackground);
            return new ViewHolder(inflate);
        }
    }

    public class RestoreBackground extends AsyncTask<Void, Void, Void> {
        /**
         * Copies every image in image_path in folder order; a failed file only adds to
         * count_error, and the loop goes on with the next one.
         */
        protected Void doInBackground(Void... voidArr) {
            photos_List_Activity.this.count_copied = 0;
            photos_List_Activity.this.count_error = 0;
            int i = 0;
            while (i < photos_List_Activity.image_path.size()) {
                ArrayList<String> arrayList = photos_List_Activity.image_path.get(i);
                for (int i2 = 0; i2 < arrayList.size(); i2++) {
                    File file = new File(arrayList.get(i2));
                    File file2 = new File(start_image_Scan.RESTORE_DIR);
                    // The restore folder, with any missing parents, is created when absent; the
                    // check runs before each file.
                    if (!file2.exists()) {
                        file2.mkdirs();
                    }
                    try {
                        // The file name is the current time in milliseconds, the copy's number in
                        // this restore and ".jpg", appended directly to RESTORE_DIR, so it lands
                        // inside that folder only if RESTORE_DIR ends with a separator.
                        File file3 = new File(start_image_Scan.RESTORE_DIR + System.currentTimeMillis() + "_" + (photos_List_Activity.this.count_copied + photos_List_Activity.this.count_error) + ".jpg");
                        photos_List_Activity.this.copy(file, file3);
                        // The count moves only after copy returns; an exception from copy skips it
                        // and adds to count_error. Ten files with one failure end as 9 copied and
                        // 1 error.
                        photos_List_Activity.this.count_copied++;
                    } catch (Exception e) {
                        photos_List_Activity.this.count_error++;
                    }
                }
                i++;
            }
            return null;
        }

        protected void onProgressUpdate(Void... voidArr) {
            super.onProgressUpdate(voidArr);
        }

        protected void onPostExecute(Void voidR) {
            super.onPostExecute(voidR);
            // Shows the copies made and failed by this restore.
            Toast.makeText(photos_List_Activity.this, restoreMessage(photos_List_Activity.this.count_copied, photos_List_Activity.this.count_error), Toast.LENGTH_SHORT).show();
            // Runs on the main thread after the copy: the action bar is hidden and the grid is
            // redrawn, but selected keeps its value.
            photos_List_Activity.this.btn_layout.setVisibility(View.GONE);
            photos_List_Activity.this.rec_adapter.notifyDataSetChanged();
        }
    }
}
