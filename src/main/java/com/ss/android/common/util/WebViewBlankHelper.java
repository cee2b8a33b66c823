/*
 * Sets up a WebView blank-screen detection module once and reports what it finds. Initialization
 * trims and registers a dump file for upload. It reads detection settings from a JSON settings
 * object, falling back to defaults, and builds one fixed config. The module receives a context
 * whose reportBlankInfo callback appends any DOM dump to the file on a background thread. The
 * callback then sends the remaining info to the monitor, split into listed and extra fields. Only
 * uploadDom is re-read for each report, while everything else is fixed when the config is built.
 */
package com.ss.android.common.util;

import android.app.Application;
import android.util.Log;

import com.bytedance.article.common.monitor.LogConstants;
import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.article.common.monitor.file.FileUploadManager;
import com.bytedance.article.common.monitor.file.IFileUploadCallBack;
import com.bytedance.article.common.monitor.stack.ExceptionMonitor;
import com.bytedance.article.common.webview.module.BlankDetectWebViewContext;
import com.bytedance.article.common.webview.module.BlankDetectWebViewModule;
import com.bytedance.article.common.webview.other.BlankDetectConfig;
import com.bytedance.article.common.webview.other.BlankDetectConfigBuilder;
import com.bytedance.article.common.webview.utils.BlankLogger;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.concurrent.ThreadPlus;
import com.bytedance.common.utility.io.IOUtils;
import com.bytedance.news.common.settings.SettingsManager;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.settings.WebViewSettings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewBlankHelper {
    private static final String TAG = "WebViewBlankHelper";
    // 白屏检测原始纯包url对应key
    public static final String WAPCELL_TEMPLATE_URL = "wapcell_template_url";
    public static final String WEB_CELL = "web_cell";
    public static final String TRAN_ARTICLE = "trans_article";

    // 白屏检测链接类型对应key
    public static final String WEBVIEW_BELONG_TYPE = "webview_belong_type";
    // 白屏检测链接网络类型对应的key
    public static final String WEBVIEW_NETWORK_TYPE = "webview_network_type";
    public static final String WEB_ARTICLE = "web_article";

    // Blank Detect Settings Field
    private static final String KEY_UPLOAD_DOM = "upload_dom";
    private static final String KEY_ENABLE_DETECT = "enable_detect";
    private static final String KEY_DETECT_STRATEGY = "detect_strategy";
    private static final String KEY_DETECT_COUNT = "detect_count";
    private static final String KEY_GET_DOM = "get_dom";
    private static final String KEY_DETECT_INTERVAL = "detect_interval";
    private static final String KEY_COMPRESS_SETTINGS = "compress_settings";
    private static final String KEY_COMPRESS_QUALITY = "compress_quality";
    private static final String KEY_COMPRESS_RATIO = "compress_ratio";

    // 白屏检测配置默认值
    private static final int defaultUploadDom = 0;
    private static final int defaultEnable = 1;
    private static final int defaultStrategy = 0;
    private static final int defaultDetectCount = 10;
    private static final int defaultDetectInterval = 700;
    private static final int defaultCompressQuality = 80;
    private static final double defaultCompressRatio = 0.003;

    /**
     * Computed when the class is first used, from AbsApplication.getInst(), so the application
     * instance must already exist by then; the leading "/" in the child still resolves under the
     * parent directory.
     */
    private static final String FILE_NAME = new File(LogConstants.getFilePath
            (AbsApplication.getInst()), "/web_view/white_screen_monitor.dmp").getPath();
    /**
     * 2 MB is 2,097,152 bytes; the size is checked only in initLogFile, so the file can grow past
     * it within a single run.
     */
    private static int FILE_SIZE_LIMIT = 2 * 1024 * 1024; // 2 MB
    /**
     * Volatile so a completed initialization is visible to other threads, which then return early.
     */
    private static volatile boolean inited = false;

    /**
     * Creates the file if it is missing and returns null when it still does not exist, for example
     * after a failed creation, so that callers skip writing.
     */
    private static File getDiskFile() {
        File file = new File(FILE_NAME);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file.exists() ? file : null;
    }

    /**
     * The parent directory is created first because createNewFile fails when it is missing; an
     * oversized file is deleted and recreated empty on the next getDiskFile call.
     */
    private static void initLogFile() {
        try {
            File file = new File(FILE_NAME);
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            file = getDiskFile();
            if (file != null) {
                long length = file.length();
                if (length > FILE_SIZE_LIMIT) {
                    file.delete();
                }
            }
        }catch (Exception e) {
            // Failures here are reported and logged, but the upload callback below is still
            // registered.
            ExceptionMonitor.ensureNotReachHere(e);
            Logger.e(TAG,e.getMessage());
        }
        // The upload callback always lists just the dump file, and its begin and end notifications
        // do nothing, so nothing here clears the file after an upload.
        FileUploadManager.registerFileCallBack("monitor_webview_white_screen", new IFileUploadCallBack() {
            @Override
            public List<String> getUploadFileList() {
                List<String> files = new ArrayList<>();
                files.add(FILE_NAME);
                return files;
            }

            @Override
            public void notifyUploadBegin(String s) {

            }

            @Override
            public void notifyUploadEnd(String s, boolean b) {

            }
        });
    }

    /**
     * Settings can be null, and each getter below calls this again rather than caching, falling
     * back to its default.
     */
    private static JSONObject getSettings() {
        WebViewSettings webViewSettings = SettingsManager.obtain(WebViewSettings.class);
        return webViewSettings != null ? webViewSettings.getWebViewWhiteScreenDetectSettings() : null;
    }

    private static boolean uploadDom() {
        int value;
        JSONObject settings = getSettings();
        if (settings != null) {
            value = settings.optInt(KEY_UPLOAD_DOM, defaultUploadDom);
        }else {
           value = defaultUploadDom;
        }
        // Any positive value enables the option: 2 gives true, while 0 or -1 give false.
        return value > 0;
    }

    private static boolean enableDetect() {
        int value;
        JSONObject settings = getSettings();
        if (settings != null) {
            value = settings.optInt(KEY_ENABLE_DETECT, defaultEnable);
        }else {
            value = defaultEnable;
        }
        return value > 0;
    }

    private static BlankDetectConfig.DetectType getDetectStrategy() {
        int value;
        JSONObject settings = getSettings();
        if (settings != null) {
            value = settings.optInt(KEY_DETECT_STRATEGY, defaultStrategy);
        }else {
            value = defaultStrategy;
        }
        // Only 1 selects compression-based detection; the default 0 and any other value, such as
        // 2, select pixel detection.
        return value == 1 ? BlankDetectConfig.DetectType.COMPRESS :
                BlankDetectConfig.DetectType.PIX;
    }

    private static int getDetectCount() {
        int value;
        JSONObject settings = getSettings();
        if (settings != null) {
            value = settings.optInt(KEY_DETECT_COUNT, defaultDetectCount);
        }else {
            value = defaultDetectCount;
        }
        return value;
    }

    private static boolean enableGetDom() {
        int value;
        JSONObject settings = getSettings();
        if (settings != null) {
            // Unlike the other options this has no named default; a missing key disables it.
            value = settings.optInt(KEY_GET_DOM, 0);
        }else {
            value = 0;
        }
        return value > 0;
    }

    private static int getDetectInterval() {
        int value;
        JSONObject settings = getSettings();
        if (settings != null) {
            value = settings.optInt(KEY_DETECT_INTERVAL, defaultDetectInterval);
        }else {
            value = defaultDetectInterval;
        }
        return value;
    }

    private static JSONObject getCompressSettings() {
        JSONObject settings = getSettings();
        if (settings != null) {
            return settings.optJSONObject(KEY_COMPRESS_SETTINGS);
        }
        return null;
    }

    private static int getCompressQuality() {
        int quality;
        JSONObject compressObj = getCompressSettings();
        if (compressObj != null) {
            quality = compressObj.optInt(KEY_COMPRESS_QUALITY, defaultCompressQuality);
        }else {
            quality = defaultCompressQuality;
        }
        // 压缩质量有效的范围为 0~100
        if (quality < 0) {
            quality = 0;
        }
        if (quality > 100) {
            quality = 100;
        }
        return quality;
    }

    private static double getCompressRatioThreshold() {
        double ratio;
        JSONObject compressObj = getCompressSettings();
        if (compressObj != null) {
            ratio = compressObj.optDouble(KEY_COMPRESS_RATIO, defaultCompressRatio);
        }else {
            ratio = defaultCompressRatio;
        }
        // The ratio is passed through unclamped; the default is 0.003.
        return ratio;
    }

    public static void initWebViewBlankDetect() {
        if (inited) {
            return;
        }
        // Timestamp used only for the debug timing log below.
        long t1 = System.currentTimeMillis();
        initLogFile();
        // Every setting is sampled once here, so later settings changes do not reach the module
        // while inited stays true in this process.
        final BlankDetectConfig config = BlankDetectConfigBuilder.create()
                .setEnable(enableDetect())
                .setDetectType(getDetectStrategy())
                .setCompressQuality(getCompressQuality())
                .setCompressRatio(getCompressRatioThreshold())
                .setDetectCount(getDetectCount())
                .setDetectInterval(getDetectInterval())
                .setEnableGetDom(enableGetDom())
                .build();

        BlankLogger.disableLog();
        BlankDetectWebViewModule.inst().init(new BlankDetectWebViewContext() {
            @Override
            public Application getApp() {
                return AbsApplication.getInst();
            }

            @Override
            public BlankDetectConfig getConfig() {
                return config;
            }

            @Override
            public void reportBlankInfo(Map<String, Object> allInfo) {
                // Without a network the whole report is dropped, including the DOM dump to disk.
                if (!com.bytedance.common.utility.NetworkUtils.isNetworkAvailable(AbsApplication.getInst())) {
                    return;
                }
                if (allInfo != null && !allInfo.isEmpty()) {
                    // 添加网络类型信息
                    final Map<String, Object> finalAllInfo = new HashMap<>(allInfo);
                    finalAllInfo.put(WEBVIEW_NETWORK_TYPE, com.bytedance.common.utility.NetworkUtils.getNetworkType(AbsApplication.getInst()).getValue());
                    final String dom = (String) allInfo.get("webView_dom");
                    if (dom != null) {
                        // A separate copy is handed to the background write, so removing the DOM
                        // below does not affect the dump; that copy still holds the DOM, so each
                        // dump entry contains it twice.
                        final Map<String, Object> map = new HashMap(finalAllInfo);
                        ThreadPlus.submitRunnable(new Runnable() {
                            @Override
                            public void run() {
                                writeLogToDisk(dom, map);
                            }
                        });
                    }
                    // The DOM is removed from the monitored data unless upload_dom is positive;
                    // the disk copy is written either way.
                    if (!uploadDom()) {
                        finalAllInfo.remove("webView_dom");
                    }

                    Map<String, Object> infoToMonitor = new HashMap<>(finalAllInfo);
                    JSONObject jsonObject = new JSONObject();
                    JSONObject extraJsonObject = new JSONObject();
                    // Keys in the compare list go into the first JSON object and all others into
                    // the extra object; an entry that put rejects, such as a non-finite double, is
                    // skipped.
                    List<String> compareKeys = getCompareKeys();
                    for (Map.Entry<String, Object> entry : infoToMonitor.entrySet()) {
                        try {
                            if (compareKeys.contains(entry.getKey())) {
                                jsonObject.put(entry.getKey(), entry.getValue());
                            } else {
                                extraJsonObject.put(entry.getKey(), entry.getValue());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    MonitorToutiao.monitorDuration("webview_white_screen_detect",
                            jsonObject, extraJsonObject);
                }
            }
        });

        if (Logger.debug()) {
            Log.d(TAG, "WebView BlankHelper init cost " + (System.currentTimeMillis() - t1) + " ms");
        }
        inited = true;
    }

    private static final List<String> sComparedKeys = new ArrayList<>();

    /**
     * Filled with ten fixed keys on the first call and reused afterwards.
     */
    private static List<String> getCompareKeys() {
        if (sComparedKeys.isEmpty()) {
            sComparedKeys.add("detect_duration");
            sComparedKeys.add("activity_name");
            sComparedKeys.add("webView_url");
            sComparedKeys.add("webView_content_height");
            sComparedKeys.add("webView_height");
            sComparedKeys.add("webView_width");
            sComparedKeys.add("webView_progress");
            sComparedKeys.add(WEBVIEW_BELONG_TYPE);
            sComparedKeys.add(WEBVIEW_NETWORK_TYPE);
            sComparedKeys.add(WAPCELL_TEMPLATE_URL);
        }
        return sComparedKeys;
    }

    /**
     * Appends one entry per report: a newline, the current millisecond time, the DOM, then the
     * info map's string form, encoded with the default charset; errors are only printed, and the
     * stream is closed in finally.
     */
    private static void writeLogToDisk(String dom, Map<String, Object> allInfo) {
        File file = getDiskFile();
        if (file != null) {
            OutputStream os = null;
            try {
                long t = System.currentTimeMillis();
                os = new BufferedOutputStream(new FileOutputStream(file, true));
                os.write(("\n" + t + " ------> " + dom).getBytes());
                os.write(("\nallInfo ------> " + allInfo).getBytes());
                os.flush();
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                IOUtils.close(os);
            }
        }
    }
}
