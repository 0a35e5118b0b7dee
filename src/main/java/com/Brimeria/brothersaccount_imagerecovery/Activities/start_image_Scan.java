package com.Brimeria.brothersaccount_imagerecovery.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.Brimeria.brothersaccount_imagerecovery.R;
import com.Brimeria.brothersaccount_imagerecovery.image_Scanner;

/**
 * The launcher screen: its Scan button searches external storage for images in hidden folders.
 */
public class start_image_Scan extends Activity {
    /**
     * folder that restored images are copied into; ends with a separator
     */
    public static String RESTORE_DIR;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_scan_activity);
        // Set on every creation; as a static it is null until this screen has been created once.
        RESTORE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RestoredImages/";
        findViewById(R.id.scan_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Each tap builds and starts another scanner.
                new image_Scanner(start_image_Scan.this).execute();
            }
        });
    }
}
