/*
 * Starts the capture activity by class name and waits for its result under REQUEST_CODE.
 */
package com.bytedance.smash.google.zxing.integration.android;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the scanner screen; its result reaches QrcodeManager.onResult.
 */
public class IntentIntegrator {
    /**
     * The scan result comes back in onActivityResult with this request code.
     */
    public static final int REQUEST_CODE = 0x0000c0de;

    private final Activity activity;

    public IntentIntegrator(Activity activity) {
        this.activity = activity;
    }

    public void initiateScan() {
        // setClassName takes the package from the activity, so the capture activity must be in the
        // same app.
        activity.startActivityForResult(new Intent().setClassName(activity, "com.bytedance.smash.journeyapps.barcodescanner.CaptureActivity"), REQUEST_CODE);
    }
}
