/*
 * Scans every mounted external storage root depth-first and collects image files that sit inside
 * hidden folders, meaning any path containing "/.". onPreExecute shows a progress dialog and
 * clears the static folderImage map. doInBackground fills that map with folder path to image paths
 * and publishes after each folder that has images. onPostExecute dismisses the dialog, sorts
 * arrPath and opens photos_List_Activity with the image count. folderImage is public static, so it
 * outlives this task and can be read after the activity starts.
 */
package com.Brimeria.brothersaccount_imagerecovery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Stack;

@SuppressWarnings("rawtypes")
public class image_Scanner extends AsyncTask<Void, HashMap<String, ArrayList<String>>, Void> {
    private ProgressDialog dialog;
    private Activity activity;

    GridView listView;

    /**
     * hidden folders in which images were found, mapped to their image paths
     */

    public static HashMap<String, ArrayList<String>> folderImage = new HashMap<String, ArrayList<String>>();
    public static ArrayList<String> folder = new ArrayList<String>();
    public static ArrayList<ArrayList<String>> image_path= new ArrayList<ArrayList<String>>();

    /**
     * paths of all images found during the scan
     */
    private ArrayList<String> arrPath = new ArrayList<String>();
    private ArrayList<String> deletedFiles = new ArrayList<String>();


    /**
     * Images found by this task; only the constructors reset it, while folderImage is reset in
     * onPreExecute.
     */
    int count = 0;
    /**
     * Sum of the found files' lengths in bytes, shown through convertStorage.
     */
    long total_size = 0;



    public image_Scanner(Activity a) {
        this.activity = a;
        count = 0;
    }

    public image_Scanner(Activity a, GridView listView1) {
        this.activity = a;
        this.listView = listView1;
        count = 0;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
        dialog.setMessage("Searching images...");
        dialog.show();
        // each scan starts from an empty map
        folderImage.clear();
        super.onPreExecute();
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected Void doInBackground(Void... voids) {

        // An explicit stack gives a depth-first walk without recursion, so deep trees don't grow
        // the call stack.
        Stack<String> stack = new Stack<String>();

        HashSet<String> extDirs = image_Utils.getExternalMounts();

        // With no mounts the stack stays empty, and the task ends with zero images.
        if (extDirs != null && extDirs.size() > 0) {
            for (String extDir : extDirs) {
                File externalDir = new File(extDir);
                File[] files = externalDir.listFiles();

                if (files != null && files.length >= 1) {
                    for (File file : files)
                        stack.push(file.getAbsolutePath());
                }
            }
        }

        while (!stack.isEmpty()) {
            String currentPath = stack.pop();
            File currentFile = new File(currentPath);
            // Plain files pushed from a mount root are popped and skipped here, so images lying
            // directly in a root are never collected.
            if (!currentFile.isFile()) {

                // listFiles can return null, for example for an unreadable directory, which the
                // check below treats as empty.
                File[] files = currentFile.listFiles();
                if (files != null && files.length >= 1) {
                    ArrayList<String> fileList = new ArrayList<String>();

                    for (File file : files) {
                        if (file.isDirectory()) {
                            stack.push(file.getAbsolutePath());
                        } else {
                            // only images inside hidden folders are collected
                            if (currentPath.contains("/.")) {

                                if (image_Utils.isImageFile(file)) {
                                    Log.e("currentpath",""+currentPath);
                                    Log.e("currentpath2",""+file.getAbsolutePath());

                                    arrPath.add(file.getAbsolutePath());
                                    fileList.add(file.getAbsolutePath());
                                    total_size += file.length();


                                    count++;

                                    Log.e("size",""+ fileList.size());

                                }
                            }
                        }
                    }

                    // Only folders with at least one image become map entries; the whole map is
                    // published, but onProgressUpdate reads only count and total_size.
                    if (fileList.size() > 0) {
                        folderImage.put(currentPath, fileList);
                        publishProgress(folderImage);
                    }
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onProgressUpdate(HashMap<String, ArrayList<String>>... values) {
        super.onProgressUpdate(values);

        if (count != 0) {
            Log.e("detect",count + " Picture" + " (" + convertStorage(total_size) + ")");
        } else {

            Log.e("no image ","found");
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);



        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        Log.e("size",""+ arrPath.size());
        // sort paths by name as DESC
        Collections.sort(arrPath,
                Collections.reverseOrder());



        // Only the count travels in the intent.
        Intent i = new Intent(activity, photos_List_Activity.class);
        i.putExtra("size", count);
        activity.startActivity(i);

    }

    class EmptyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

        }
    }
    /**
     * formats a byte count as a human-readable size
     * @param size  number of bytes
     * @return the size in GB, MB, KB or B
     */

    @SuppressLint("DefaultLocale")
    public static String convertStorage(long size) {
        // Units step by 1024: 500 gives "500 B", 1536 gives "1.5 KB", and 150 MiB gives f = 150,
        // which is over 100, so it prints "150 MB" with no decimal.
        long kb = 1024;
        long mb = (kb * 1024);
        long gb = (mb * 1024);

        if (size >= gb) {
            return String.format("%.1f GB", (float) size / gb);
        } else if (size >= mb) {
            float f = (float) size / mb;
            return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
        } else if (size >= kb) {
            float f = (float) size / kb;
            return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
        } else
            return String.format("%d B", size);
    }

}
