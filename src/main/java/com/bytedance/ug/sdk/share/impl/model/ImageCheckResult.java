package com.bytedance.ug.sdk.share.impl.model;

import android.text.TextUtils;

/**
 * What a token check found in an album image: the text of its QR code or of its hidden watermark.
 */
public class ImageCheckResult {
    private final String mPath;
    private final String mQrScan;
    private final String mHiddenStr;

    public ImageCheckResult(String path, String qrScan, String hiddenStr) {
        mPath = path;
        mQrScan = qrScan;
        mHiddenStr = hiddenStr;
    }

    /**
     * The command that the image carries: its QR text, else its watermark text.
     */
    public String getCommand() {
        return TextUtils.isEmpty(mQrScan) ? mHiddenStr : mQrScan;
    }

    public String getQrScan() {
        return mQrScan;
    }

    public String getHiddenStr() {
        return mHiddenStr;
    }
}
