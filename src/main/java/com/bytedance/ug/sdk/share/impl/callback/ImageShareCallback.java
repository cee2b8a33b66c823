/*
 * Reports an image save: the local file path on success, or failure.
 */
package com.bytedance.ug.sdk.share.impl.callback;

public interface ImageShareCallback {
    void onShareSuccess(String filePath);

    void onShareFailed();
}
