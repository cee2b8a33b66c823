/*
 * Reports a video save: its local path on success, or failure.
 */
package com.bytedance.ug.sdk.share.impl.callback;

public interface VideoShareCallback {
    void onShareSuccess(String videoLocalPath);

    void onShareFailed();
}
