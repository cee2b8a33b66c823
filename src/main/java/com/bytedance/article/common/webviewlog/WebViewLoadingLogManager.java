/*
 * Appends timestamped URL and resource-request lines to a text file in the app cache directory
 * through a producer-consumer queue. Callers format a line and enqueue it on their own thread; a
 * single background thread started on the first write takes lines one at a time and appends each
 * to the file. The first line written in a process deletes the previous run's file. Nothing is
 * recorded until setEnabled(true).
 */
package com.bytedance.article.common.webviewlog;

import com.bytedance.common.utility.Logger;
import com.ss.android.account.utils.StorageUtils;
import com.ss.android.common.app.AbsApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.LinkedBlockingDeque;

public class WebViewLoadingLogManager {

    private static final String TAG = "WebViewLoadingLogManager";

    private static final String LOG_FILE_NAME = "webview_loading_log.txt";

    static volatile WebViewLoadingLogManager sInstance;

    /**
     * False by default, so both append methods return at once until setEnabled(true) is called.
     */
    boolean enable;

    /**
     * Touched only on the consumer thread, so the old file is deleted once per process, just
     * before the first line is written.
     */
    private boolean hasClearLastLog = false;

    private Thread thread;

    private final LinkedBlockingDeque<String> logs = new LinkedBlockingDeque<>();

    /**
     * SimpleDateFormat is not thread-safe, which is why buildLog is synchronized.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private Object lock = new Object();

    public static WebViewLoadingLogManager getInst() {
        if (sInstance == null) {
            synchronized (WebViewLoadingLogManager.class) {
                if (sInstance == null) {
                    sInstance = new WebViewLoadingLogManager();
                }
            }
        }
        return sInstance;
    }

    private WebViewLoadingLogManager() {
    }

    @SuppressWarnings("unused")
    public void setEnabled(boolean enable) {
        this.enable = enable;
    }

    public void appendUrlLoadingLog(String log) {
        if (!enable) {
            return;
        }
        writeLog(buildLog("url", log));
    }

    public void appendResourceRequest(String request) {
        if (!enable) {
            return;
        }
        writeLog(buildLog("resource", request));
    }

    synchronized String buildLog(String logType, String log) {
        return System.currentTimeMillis() + " " + timeFormat.format(new Date()) + " " + logType + " " + log + "\n";
    }

    private void writeLog(String jsonString) {
        enque(jsonString);
        notifyConsumer();
    }

    /**
     * The deque is unbounded, so put does not block; a line is dropped only if the caller is
     * interrupted.
     */
    private void enque(String jsonString) {
        synchronized (lock) {
            try {
                logs.put(jsonString);
            } catch (InterruptedException ignore) {
            }
        }
    }

    private void notifyConsumer() {
        start();
    }

    /**
     * Blocks until a line is queued; an interrupt returns null, and the write that follows fails
     * and is logged by the consumer loop.
     */
    String getOnePrepareMateriel() {
        try {
            return logs.take();
        } catch (InterruptedException ignore) {
            return null;
        }
    }

    /**
     * Synchronized so that concurrent first writes create and start a single thread. The loop
     * never exits, so on later calls the thread is alive and this does nothing.
     */
    private synchronized void start() {
        if (thread == null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        String event = getOnePrepareMateriel();
                        try {
                            handleWriteMateriel(event);
                        } catch (Exception e) {
                            Logger.e(TAG, "handleWriteMateriel", e);
                        }
                    }
                }
            });
        }
        if (!thread.isAlive()) {
            thread.start();
        }
    }

    /**
     * Opens the file in append mode for each line and closes it right after; parent directories
     * are created when the file is missing.
     */
    void handleWriteMateriel(String materiel) throws IOException {
        File file = new File(StorageUtils.getCacheDirectory(AbsApplication.getInst()), LOG_FILE_NAME);

        if (!hasClearLastLog) {
            hasClearLastLog = true;
            if (file.exists()) {
                file.delete();
            }
        }
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }
        FileWriter fileWriter = new FileWriter(file, true);
        fileWriter.write(materiel);
        fileWriter.close();
    }

}
