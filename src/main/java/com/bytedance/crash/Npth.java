/*
 * init stores the application context, the common parameters and an AppStrategy filled from the
 * package info; enableALogCollector adds the log folder, flusher and strategy. The Java handler
 * and reportDartError both pass through buildReport and then writeReport, and these read that
 * shared static state. init must come before any report, because writeReport needs sContext. For
 * Java crashes the filter runs first, the report is written next, and the callbacks run last.
 */
package com.bytedance.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.bytedance.crash.alog.DefaultAlogUploadStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Crash monitoring. The Java monitor chains an uncaught-exception handler; Dart errors come in
 * through reportDartError. Each report carries the header from ICommonParams and AppStrategy, the
 * attach data and tags kept in CallCenter and, once enableALogCollector was called, the ALog files.
 *
 * The crash upload is an analytics upload service that is not rebuilt: here a report is kept as a
 * JSON file in the "crash" folder under the app's files dir, and it counts as uploaded once written
 * (afterUpload(true)); a failed write answers afterUpload(false). ANR and native crash capture
 * need the system's ANR signal and the native library, neither of which runs here: those two
 * monitors only log that they are off.
 */
public final class Npth {
    private static final String TAG = "Npth";

    static final CallCenter sCallCenter = new CallCenter();
    private static Context sContext;
    private static ICommonParams sParams;
    private static AppStrategy sAppStrategy;
    private static boolean sJavaMonitorOpen;
    private static String sAlogDir;
    private static Runnable sAlogFlusher;
    private static DefaultAlogUploadStrategy sAlogStrategy;

    private Npth() {
    }

    /**
     * The three flags (Java, launch, native) are not read: the caller opens each monitor itself.
     */
    public static void init(Context context, ICommonParams params, boolean javaCrash, boolean launchCrash,
                            boolean nativeCrash) {
        // The application context is stored so that the static field does not hold an activity.
        sContext = context.getApplicationContext();
        sParams = params;
        // The process name is set to the package name and is not read from the running process.
        sAppStrategy = new AppStrategy().setProcessName(sContext.getPackageName());
        // If the package lookup fails, the version fields keep AppStrategy's defaults and
        // reporting still works.
        try {
            PackageInfo info = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
            sAppStrategy.setVersionName(info.versionName).setVersionCode(info.versionCode);
        } catch (Exception e) {
            Log.w(TAG, "no package info", e);
        }
    }

    public static void openANRMonitor() {
        Log.i(TAG, "ANR monitor is off: no system ANR signal here");
    }

    public static void openNativeCrashMonitor() {
        Log.i(TAG, "native crash monitor is off: no native library here");
    }

    /**
     * Installs the handler once; it reports the crash, then hands it on to the handler found before.
     */
    public static synchronized void openJavaCrashMonitor() {
        // Later calls return here, so the handler is never chained to itself.
        if (sJavaMonitorOpen) {
            return;
        }
        sJavaMonitorOpen = true;
        // The earlier handler is kept so that its behaviour, such as ending the process, still
        // follows the report.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // Any error while reporting is logged and swallowed, so the chained handler always
                // runs.
                try {
                    onJavaCrash(thread, ex);
                } catch (Throwable t) {
                    Log.e(TAG, "java crash handling failed", t);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                } else {
                    Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
                }
            }
        });
    }

    /**
     * buildReport runs the flusher and the strategy whenever the folder is non-null, so a non-null
     * folder needs both of the other two as well.
     */
    public static void enableALogCollector(String alogDir, Runnable flusher, DefaultAlogUploadStrategy strategy) {
        sAlogDir = alogDir;
        sAlogFlusher = flusher;
        sAlogStrategy = strategy;
    }

    public static void reportDartError(String error, Map<String, String> customData,
                                       Map<String, String> customLongData, IUploadCallback callback) {
        // Stays false if building or writing the report throws, and the callback gets exactly this
        // value.
        boolean written = false;
        try {
            writeReport(CrashType.DART,
                    buildReport(CrashType.DART, error, System.currentTimeMillis(), customData, customLongData));
            written = true;
        } catch (Exception e) {
            Log.w(TAG, "dart error report not written", e);
        }
        if (callback != null) {
            callback.afterUpload(written);
        }
    }

    private static void onJavaCrash(Thread thread, Throwable ex) {
        ICrashFilter filter = sCallCenter.getCrashFilter();
        // A filter that returns false drops the crash entirely: no file is written and no
        // callbacks run.
        if (filter != null && !filter.onJavaCrashFilter(ex, thread)) {
            return;
        }
        long time = System.currentTimeMillis();
        // The stack text is built once and shared by the report and the callbacks.
        String stack = Log.getStackTraceString(ex);
        try {
            JSONObject report = buildReport(CrashType.JAVA, stack, time, null, null);
            report.put("thread_name", thread.getName());
            writeReport(CrashType.JAVA, report);
        } catch (Exception e) {
            Log.w(TAG, "java crash report not written", e);
        }
        // The callbacks run even when writing the report failed.
        for (ICrashCallback callback : sCallCenter.getJavaCrashCallbackMap()) {
            callback.onCrash(CrashType.JAVA, stack, thread);
        }
        // OutOfMemoryError also reaches the OOM callbacks, after the general ones, with the same
        // time stamp the report carries.
        if (ex instanceof OutOfMemoryError) {
            for (IOOMCallback callback : sCallCenter.getOOMCallbackMap()) {
                callback.onCrash(CrashType.JAVA, ex, thread, time);
            }
        }
    }

    private static JSONObject buildReport(CrashType type, String data, long time, Map<String, String> custom,
                                          Map<String, String> customLong) throws JSONException {
        // The header starts empty and is replaced by a copy of the common parameters when they are
        // given.
        JSONObject header = new JSONObject();
        if (sParams != null) {
            Map<String, Object> common = sParams.getCommonParams();
            if (common != null) {
                header = new JSONObject(common);
            }
            // These keys overwrite any of the same name from the common parameters: if the common
            // map has "device_id":"x" and getDeviceId returns "y", the header holds "y".
            header.put("device_id", sParams.getDeviceId());
            header.put("user_id", sParams.getUserId());
            header.put("session_id", sParams.getSessionId());
        }
        if (sAppStrategy != null) {
            header.put("app_version", sAppStrategy.getVersionName());
            header.put("version_code", sAppStrategy.getVersionCode());
            header.put("process_name", sAppStrategy.getProcessName());
        }
        JSONObject report = new JSONObject();
        report.put("crash_type", type.name());
        report.put("crash_time", time);
        report.put("data", data);
        report.put("header", header);
        report.put("custom", collect(sCallCenter.getAttachUserData(type), type, custom));
        report.put("custom_long", collect(sCallCenter.getAttachLongUserData(type), type, customLong));
        report.put("tags", new JSONObject(sCallCenter.getTagMap()));
        // Flushing first puts the newest log lines on disk with a fresh modification time before
        // the files are listed.
        if (sAlogDir != null) {
            sAlogFlusher.run();
            // The crash time is passed so the strategy picks files by their time relative to this
            // crash.
            report.put("alog_files", new JSONArray(sAlogStrategy.getUploadAlogFiles(sAlogDir, time)));
        }
        return report;
    }

    /**
     * Attach data is merged in list order, so later providers overwrite earlier keys, and the
     * per-call extras win over all of them: a provider giving {"k":"a"} with extras {"k":"b"}
     * yields "b". A null list, a null provider map or null extras are skipped, and nothing at all
     * gives {}.
     */
    private static JSONObject collect(List<AttachUserData> list, CrashType type, Map<String, String> extra) {
        Map<String, String> all = new HashMap<>();
        if (list != null) {
            for (AttachUserData userData : list) {
                Map<? extends String, ? extends String> data = userData.getUserData(type);
                if (data != null) {
                    all.putAll(data);
                }
            }
        }
        if (extra != null) {
            all.putAll(extra);
        }
        return new JSONObject(all);
    }

    private static void writeReport(CrashType type, JSONObject report) throws IOException {
        // Needs init first, because sContext is null until then.
        File dir = new File(sContext.getFilesDir(), "crash");
        // The mkdirs result is not checked; if the folder is missing, createTempFile throws
        // IOException, which both callers catch.
        dir.mkdirs();
        // createTempFile makes a new unique name such as "java_" followed by generated digits and
        // ".json", so reports written at the same moment do not overwrite each other.
        File file = File.createTempFile(type.name().toLowerCase(Locale.ROOT) + "_", ".json", dir);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(report.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
