package com.bytedance.smash.journeyapps.barcodescanner;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runs the scanner view with the activity's lifecycle: asks for the camera permission, opens the
 * camera on resume and releases it on pause.
 */
public class CaptureManager {
    private static final int CAMERA_PERMISSION_REQUEST = 250;
    /**
     * Scroll distance, in pixels, that changes the zoom ratio by 1.
     */
    private static final float ZOOM_DISTANCE = 500f;

    private final Activity activity;
    private final DecoratedBarcodeView barcodeView;
    private boolean askedPermission;

    public CaptureManager(Activity activity, DecoratedBarcodeView barcodeView) {
        this.activity = activity;
        this.barcodeView = barcodeView;
    }

    /**
     * The scanner takes no options from the intent or a saved state.
     */
    public void initializeFromIntent(Intent intent, Bundle savedInstanceState) {
    }

    public void decode(BarcodeCallback callback) {
        barcodeView.decodeSingle(callback);
    }

    public void stopDecode() {
        barcodeView.stopDecoding();
    }

    public void restartFocus() {
        barcodeView.restartFocus();
    }

    public void changeZoomByGesture(int distanceY) {
        barcodeView.setZoom(barcodeView.getZoom() + distanceY / ZOOM_DISTANCE);
    }

    public void onResume() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            barcodeView.resume();
        } else if (!askedPermission) {
            askedPermission = true;
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
    }

    public void onPause() {
        barcodeView.pause();
    }

    public void onDestroy() {
        barcodeView.pause();
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            barcodeView.resume();
        }
    }
}
