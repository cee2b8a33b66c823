// Stands in for the video uploader (an upload service that is not rebuilt). There is no upload
// server: start reports failure (code 2) to the listener on the main thread, and logs the attempt
// in UploadEventManager.
package com.ss.ttuploader;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class TTVideoUploader {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile TTVideoUploaderListener mListener;
    private String mPath;

    public void setListener(TTVideoUploaderListener listener) {
        mListener = listener;
    }

    public void setPathName(String path) {
        mPath = path;
    }

    public void setVideoUploadDomain(String domain) {
    }

    public void setFileRetryCount(int count) {
    }

    public void setAuthorization(String authorization) {
    }

    public void setUserKey(String userKey) {
    }

    public void setSocketNum(int num) {
    }

    public void setOpenBoe(boolean boe) {
    }

    public void setEnableHttps(int https) {
    }

    public void start() {
        mHandler.post(() -> {
            try {
                UploadEventManager.instance.add(new JSONObject().put("path", mPath).put("error", "no upload server"));
            } catch (JSONException ignored) {
            }
            TTVideoUploaderListener listener = mListener;
            if (listener != null) {
                listener.onNotify(2, 0, null);
            }
        });
    }

    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
