/*
 * Supplies the scan's helpers: a set of storage roots to search, which holds just the primary
 * external storage path, and an extension check that decides whether a file counts as an image.
 */
package com.Brimeria.brothersaccount_imagerecovery;

import android.os.Environment;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;

public class image_Utils {
    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    /**
     * the external storage roots to scan
     */
    public static HashSet<String> getExternalMounts() {
        HashSet<String> mounts = new HashSet<String>();
        mounts.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        return mounts;
    }

    /**
     * whether the file is an image, judged by its extension
     */
    public static boolean isImageFile(File file) {
        // Locale.US keeps the lower-casing the same in every device language, so "PHOTO.JPG"
        // always matches ".jpg".
        String name = file.getName().toLowerCase(Locale.US);
        for (String extension : IMAGE_EXTENSIONS) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
