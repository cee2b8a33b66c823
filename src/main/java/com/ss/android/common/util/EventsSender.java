package com.ss.android.common.util;

import android.content.Context;
import android.util.Log;

import com.bytedance.common.utility.NetworkClient;
import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the app's analytics events, as AppLog logs them, to a verification server while it is
 * enabled. Each event is POSTed as JSON to the verify URL, in order, on a background thread, and is
 * also appended as one line to a local event file, kept until deleteLocalEventFile.
 */
public class EventsSender {
    private static final String TAG = "EventsSender";
    private static final String LOCAL_EVENT_FILE = "et_verify_events.log";
    private static final EventsSender sInstance = new EventsSender();

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });
    private volatile boolean mEnable;
    private volatile String mEtVerifyUrl;

    private EventsSender() {
    }

    public static EventsSender inst() {
        return sInstance;
    }

    public void setSenderEnable(boolean enable) {
        mEnable = enable;
    }

    public void setEtVerifyUrl(String url) {
        mEtVerifyUrl = url;
    }

    /** Called by AppLog for each event; does nothing while disabled. */
    public void putEvent(JSONObject event) {
        if (!mEnable) {
            return;
        }
        final String line = event.toString();
        writeLocal(line);
        mExecutor.execute(() -> {
            String url = mEtVerifyUrl;
            NetworkClient client = NetworkClient.getDefault();
            if (!mEnable || url == null || client == null) {
                return;
            }
            try {
                client.post(url, line.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            } catch (Exception e) {
                Log.w(TAG, "send event failed: " + e);
            }
        });
    }

    public synchronized void deleteLocalEventFile() {
        File file = getLocalEventFile();
        if (file != null && file.exists() && !file.delete()) {
            Log.w(TAG, "cannot delete " + file);
        }
    }

    private synchronized void writeLocal(String line) {
        File file = getLocalEventFile();
        if (file == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w(TAG, "write local event failed: " + e);
        }
    }

    /** The file lives in the files dir of the context AppLog was started with; null before that. */
    static File getLocalEventFile() {
        Context context = AppLog.getContext();
        return context != null ? new File(context.getFilesDir(), LOCAL_EVENT_FILE) : null;
    }
}
