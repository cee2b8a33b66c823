// Stands in for the Flutter engine's io.flutter.view.NativeLoadCallback.
package io.flutter.view;

import android.graphics.Bitmap;

/**
 * Where an image loader reports results, each for the key of the request.
 */
public interface NativeLoadCallback {
    void onLoadCodecSuccess(String key, NativeCodec codec);

    void onCodecLoadFail(String key);

    void onGetNextFrameSuccess(String key, Bitmap bitmap);

    void onGetNextFrameFail(String key);

    /** A request that could not be made at all. */
    void nativeFailCallback(String message);
}
