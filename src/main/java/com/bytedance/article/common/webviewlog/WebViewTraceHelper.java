/*
 * Records WebView trace messages to a file under the monitor log directory, writing when a caller
 * forces it or when auto-tracing has been switched on by repeated error pages. Per-version counts
 * of forced enables and successful uploads live in SharedPreferences, are cached in State, and
 * limit how often auto-tracing can switch on. start() registers the trace file and a ".save"
 * sibling with FileUploadManager, and each successful upload raises the upload count. A remote
 * setting can close auto-tracing entirely through updateSettings.
 */
package com.bytedance.article.common.webviewlog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.article.common.monitor.LogConstants;
import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.article.common.monitor.file.FileUploadManager;
import com.bytedance.article.common.monitor.file.IFileUploadCallBack;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.applog.AppLog;
import com.tt.filewriter.FileWriteHelper;
import com.tt.filewriter.WriteMateriel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class WebViewTraceHelper {
    private static final String SAVE_SUFFIX = ".save";
    public static final String VERSION = "version";
    public static final String FORCE = "force";
    public static final String UPCOUNT = "upcount";
    public static final String WEBVIEWTRACE = "__webviewtrace";
    public static final String DELETE = "delete";
    private static final String TAG = "WebViewTraceHelper";
    /**
     * Handed to the file writer as the size limit for the trace file.
     */
    private static final int MAX_SIZE = 15 * 1024 * 1024;

    /**
     * At construction, an existing trace file of at least this size (14 MiB) is deleted.
     */
    private static final int DELETE_SIZE = 14 * 1024 * 1024;

    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static volatile WebViewTraceHelper sWebViewTraceHelper;
    private String mTracePath;
    /**
     * Kept in memory only, so it restarts at zero in each process.
     */
    private int errorPageCount;
    /**
     * Only ever set to true in this class, by onNewErrorPage.
     */
    private volatile boolean autoEnable;
    private boolean forceClose;
    private Context mContext;
    private State state;

    /**
     * Keeps the application context, creates the trace directory and removes an oversized trace
     * file before any writing.
     */
    private WebViewTraceHelper(Context context) {
        mContext = context.getApplicationContext();
        File file = new File(LogConstants.getFilePath(AbsApplication.getInst()), "/webview/webview_trace" + ".txt");
        mTracePath = file.getPath();

        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }

        if (file.exists()) {
            if (file.length() >= DELETE_SIZE) {
                file.delete();
            }
        }
    }

    /**
     * Double-checked singleton; the context is only used by the call that creates the instance.
     */
    public static WebViewTraceHelper getInstance(Context context) {
        if (sWebViewTraceHelper == null) {
            synchronized (WebViewTraceHelper.class) {
                if (sWebViewTraceHelper == null) {
                    sWebViewTraceHelper = new WebViewTraceHelper(context);
                }
            }
        }
        return sWebViewTraceHelper;
    }

    public static WebViewTraceHelper getInstance() {
        return getInstance(AbsApplication.getInst());
    }

    /**
     * The main trace path is always listed, even when the file does not exist; the .save copy is
     * listed only when present.
     */
    public void start() {
        FileUploadManager.registerFileCallBack("webview_trace", new IFileUploadCallBack() {
            @Override
            public List<String> getUploadFileList() {
                List<String> result = new ArrayList<>();
                result.add(mTracePath);

                File saveFile = new File(mTracePath + SAVE_SUFFIX);
                if (saveFile.exists()) {
                    result.add(saveFile.getAbsolutePath());
                }

                return result;
            }

            @Override
            public void notifyUploadEnd(String filePath, boolean success) {
                if (success) {
                    recordFileUpload();
                }
            }

            @Override
            public void notifyUploadBegin(String filePath) {

            }
        });
    }

    /**
     * Loads the counts once per process. When the stored version equals the current one, the
     * counts are restored; otherwise both stored counts are reset to 0 under the current version,
     * so each new app version starts with a fresh budget. If an exception is thrown, state stays
     * null and the next call tries again.
     */
    private void ensureSate() {
        if (state == null) {
            State newState = new State();
            try {
                SharedPreferences sp = getSp();
                if (sp != null) {
                    String storeVersion = sp.getString(VERSION, null);
                    String currentVersion = AppLog.getVersion(mContext);
                    if ((currentVersion != null) && currentVersion.equals(storeVersion)) {
                        newState.forceCount = sp.getInt(FORCE, 0);
                        newState.fileUpCount = sp.getInt(UPCOUNT, 0);
                    } else {
                        sp.edit().putInt(FORCE, 0).putString(VERSION, currentVersion).putInt(UPCOUNT, 0).apply();
                    }
                }
                this.state = newState;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Persists count + 1 before incrementing the cached count, so the stored and cached values
     * agree; failures are ignored.
     */
    private void recordForce() {
        try {
            SharedPreferences sp = getSp();
            if (sp != null) {
                ensureSate();
                if (state != null) {
                    sp.edit().putInt(FORCE, state.forceCount + 1).apply();
                    state.forceCount++;
                }
            }
        } catch (Exception e) {
        }
    }

    private void recordFileUpload() {
        try {
            SharedPreferences sp = getSp();
            if (sp != null) {
                ensureSate();
                if (state != null) {
                    sp.edit().putInt(UPCOUNT, state.fileUpCount + 1).apply();
                    state.fileUpCount++;
                }
            }
        } catch (Exception e) {
        }
    }

    private SharedPreferences getSp() {
        Context context = mContext;
        return (context != null) ? context.getSharedPreferences(WEBVIEWTRACE, Context.MODE_PRIVATE) : null;
    }

    /**
     * Only the sign matters: -1 closes auto-tracing, while 0 or more leaves it open.
     */
    public void updateSettings(int maxInspectorCount) {
        forceClose = maxInspectorCount < 0;
    }

    public boolean isAutoEnable() {
        return autoEnable && !forceClose;
    }

    /**
     * Error pages are counted even when closed. Auto-tracing may switch on while forceCount < 5,
     * or while fileUpCount < 5 and forceCount < 10; e.g. 7 forces with 2 uploads still qualify,
     * but 7 with 5 do not. It then switches on right away if any earlier force exists, or else on
     * the third error page.
     */
    public void onNewErrorPage() {
        errorPageCount++;
        if (!forceClose) {
            ensureSate();
            State s = state;
            if (!autoEnable && s != null) {
                if (s.forceCount < 5 || (s.fileUpCount < 5 && s.forceCount < 10)) {
                    if (s.forceCount > 0 || errorPageCount >= 3) { // unless we have force record, else error page more than 3
                        autoEnable = true;
                        recordForce();
                        // s is the same object that recordForce incremented, so the reported
                        // forceCount includes this enable.
                        monitorForce(s);
                    }
                }
            }
        }
    }

    private void monitorForce(State state) {
        try {
            JSONObject data = new JSONObject();
            data.put("forceCount", state.forceCount);
            data.put("errorPageCount", errorPageCount);
            data.put("fileUpCount", state.fileUpCount);
            // forceCount doubles as the status value of the "force_webview_trace" event.
            MonitorToutiao.monitorStatusAndDuration("force_webview_trace", state.forceCount, data, null);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Writes only when forced or when auto-tracing is on and not closed; writing goes to
     * FileWriteHelper with mode 1 and the 15 MiB limit.
     */
    private void saveTrace(String traceMsg, boolean force) {
        if (force || (autoEnable && !forceClose)) {
            WriteMateriel materiel = new WriteMateriel();
            materiel.filename = mTracePath;
            materiel.value = traceMsg;
            WriteMateriel.WriteStrategy strategy = new WriteMateriel.WriteStrategy();
            strategy.writeMode = 1;
            strategy.maxSize = MAX_SIZE;
            materiel.writeStrategy = strategy;
            FileWriteHelper.getInstance().writeMateriel(materiel);
        }
    }

    private static class State {
        private int forceCount;
        private int fileUpCount;
    }

    /**
     * Each entry is "date : ..., time : ..., pageInfo : ..., methodInfo : ..." with optional
     * extraInfo and stack lines, ending in a blank line. The entry is built before the enable
     * check, so it is assembled even when nothing is written.
     */
    private void saveTrace(String pageInfo, String methodInfo, boolean needStack, String extraInfo, boolean force) {
        long now = System.currentTimeMillis();
        String msgDate = sDateFormat.format(new Date(now));

        StringBuilder msg = new StringBuilder();
        msg.append("date : ").append(msgDate).append(", ");
        msg.append("time : ").append(now).append(", ");
        msg.append("pageInfo : ").append(pageInfo).append(", ");
        msg.append("methodInfo : ").append(methodInfo).append(", ");
        if (!TextUtils.isEmpty(extraInfo)) {
            msg.append("\n");
            msg.append("extraInfo : ").append(extraInfo).append(", ");
        }
        if (needStack) {
            msg.append("\n");
            // The stack comes from a new Throwable, so it starts with this helper's own frames.
            msg.append("printStackTrace : ").append(Log.getStackTraceString(new Throwable())).append(", ");
        }
        msg.append("\n").append("\n");
        saveTrace(msg.toString(), force);
    }

    /**
     * The key's hashCode identifies the page instance; for example pageName "Detail" with a null
     * key gives "Detail@0", and with a key whose hash is 42 gives "Detail@42".
     */
    public String getPageInfo(String pageName, Object pageKey) {
        int code = 0;
        if (pageKey != null) {
            code = pageKey.hashCode();
        }
        String pageInfo = pageName + '@' + code;
        return pageInfo;
    }

    /**
     * Each public overload turns the page name and key into pageInfo, then fills in the defaults:
     * no stack and no extra text unless passed.
     */
    public void saveTrace(String pageName, Object pageKey, String method, boolean needStack, boolean force) {
        String pageInfo = getPageInfo(pageName, pageKey);

        saveTrace(pageInfo, method, needStack, null, force);
    }

    public void saveTrace(String pageName, Object pageKey, String method, boolean force) {
        String pageInfo = getPageInfo(pageName, pageKey);

        saveTrace(pageInfo, method, false, null, force);
    }

    public void saveTrace(String pageName, Object pageKey, String method, String extraInfo, boolean force) {
        String pageInfo = getPageInfo(pageName, pageKey);

        saveTrace(pageInfo, method, false, extraInfo, force);
    }

    public void saveTrace(String pageName, Object pageKey, String methodName, String extraInfo, boolean needStack, boolean force) {
        String pageInfo = getPageInfo(pageName, pageKey);

        saveTrace(pageInfo, methodName, needStack, extraInfo, force);
    }
}
