// Stands in for the video uploader, whose upload service can't be had: start sends the file in one
// POST <base>/video/upload, with the authorization and user key it was given, where the base is the
// URL that the system property "upload.domain" names, else https://<upload domain>. It reports the
// progress (code 1, the percent sent), then done (code 0) with the video id of the server's answer
// {"vid": ...}, or failed (code 2), logging the failure in UploadEventManager. The listener is
// called on the main thread.
package com.ss.ttuploader;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * Path, domain and keys are read when start runs, so set them first; each start builds a new
 * request and mCall holds only the latest. Progress is posted after each block that okhttp pulls,
 * up to 64 KiB a block, so a 200 KiB file read in full blocks reports 32, 64, 96, then 100. An
 * empty file gives no progress report, and Math.max keeps the divisor at least 1. stop cancels the
 * call and clears posts already queued, and report posts nothing once the call is cancelled.
 */
public class TTVideoUploader {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile TTVideoUploaderListener mListener;
    private volatile Call mCall;
    private String mPath;
    private String mDomain;
    private String mAuthorization;
    private String mUserKey;

    public void setListener(TTVideoUploaderListener listener) {
        mListener = listener;
    }

    public void setPathName(String path) {
        mPath = path;
    }

    public void setVideoUploadDomain(String domain) {
        mDomain = domain;
    }

    public void setFileRetryCount(int count) {
    }

    public void setAuthorization(String authorization) {
        mAuthorization = authorization;
    }

    public void setUserKey(String userKey) {
        mUserKey = userKey;
    }

    public void setSocketNum(int num) {
    }

    public void setOpenBoe(boolean boe) {
    }

    public void setEnableHttps(int https) {
    }

    public void start() {
        File file = new File(mPath);
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.get("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long sent = 0;
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[64 * 1024];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        sink.write(buffer, 0, n);
                        sent += n;
                        report(1, sent * 100 / Math.max(1, file.length()), null);
                    }
                }
            }
        };
        Request.Builder request = new Request.Builder()
                .url(System.getProperty("upload.domain", "https://" + mDomain) + "/video/upload").post(body);
        if (mAuthorization != null) {
            request.header("Authorization", mAuthorization);
        }
        if (mUserKey != null) {
            request.header("X-User-Key", mUserKey);
        }
        mCall = CLIENT.newCall(request.build());
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response answer = response) {
                    String text = answer.body().string();
                    if (!answer.isSuccessful()) {
                        fail("HTTP " + answer.code() + ": " + text);
                        return;
                    }
                    TTVideoInfo info = new TTVideoInfo();
                    info.mVideoId = new JSONObject(text).getString("vid");
                    report(0, 100, info);
                } catch (JSONException e) {
                    fail(e.toString());
                }
            }
        });
    }

    public void stop() {
        Call call = mCall;
        if (call != null) {
            call.cancel();
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    private void fail(String error) {
        try {
            UploadEventManager.instance.add(new JSONObject().put("path", mPath).put("error", error));
        } catch (JSONException ignored) {
        }
        report(2, 0, null);
    }

    /** A stopped upload reports nothing more. */
    private void report(int what, long parameter, TTVideoInfo info) {
        if (mCall != null && mCall.isCanceled()) {
            return;
        }
        mHandler.post(() -> {
            TTVideoUploaderListener listener = mListener;
            if (listener != null) {
                listener.onNotify(what, parameter, info);
            }
        });
    }
}
