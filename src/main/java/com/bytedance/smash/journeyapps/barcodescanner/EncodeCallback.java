package com.bytedance.smash.journeyapps.barcodescanner;

/**
 * Receives the drawn QR code.
 */
public interface EncodeCallback {
    void onEncodeResult(EncodeResult result);
}
