package com.Brimeria.brothersaccount_imagerecovery.Activities;

import android.app.Activity;

import com.Brimeria.brothersaccount_imagerecovery.photos_FolderActivity;
import com.Brimeria.brothersaccount_imagerecovery.photos_List_Activity;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Base of the list and folder screens: loads the interstitial shown before Delete and Restore.
 */
public class all_ads extends Activity {
    private static final String PLACEMENT_ID = "YOUR_PLACEMENT_ID";
    public InterstitialAd fb_interstitial;

    /**
     * screen is 2 for photos_List_Activity and 3 for photos_FolderActivity; when the ad is closed,
     * that screen's action chosen by its isDelete runs.
     */
    public void loadInterstitialfb(final Activity activity, final int screen) {
        // Each call makes a new ad and listener and replaces the field.
        fb_interstitial = new InterstitialAd(activity, PLACEMENT_ID);
        fb_interstitial.setAdListener(new InterstitialAdListener() {
            public void onInterstitialDismissed(Ad ad) {
                // Any other screen value loads the ad but runs nothing on dismissal.
                if (screen == 2) {
                    // The cast throws ClassCastException unless activity is the screen this value
                    // names.
                    photos_List_Activity list = (photos_List_Activity) activity;
                    // isDelete is read at dismissal, not at load, so the latest choice counts.
                    if (list.isDelete) {
                        list.deleteAll();
                    } else {
                        list.startSearching();
                    }
                } else if (screen == 3) {
                    photos_FolderActivity folder = (photos_FolderActivity) activity;
                    if (folder.isDelete) {
                        folder.deleteAll();
                    } else {
                        folder.startSearching();
                    }
                }
            }
        });
        fb_interstitial.loadAd();
    }

    /**
     * the toast after a restore: copies made into start_image_Scan.RESTORE_DIR and copies failed
     */
    public String restoreMessage(int copied, int errors) {
        // For 3 copied and 1 failed: "Restore 3 file(s) to <RESTORE_DIR>\n    1 error(s)"; the
        // line break and count are part of the second argument.
        return String.format("Restore %1$s file(s) to %2$s error(s)", copied, start_image_Scan.RESTORE_DIR + "\n    " + errors);
    }
}
