package com.bytedance.smash.journeyapps.barcodescanner;

/**
 * Receives one decode Result.
 */
public interface BarcodeCallback {
    void barcodeResult(Result result);
}
