/*
 * Configures TLog at startup from two sources: the app channel decides debug mode, and a
 * per-process SharedPreferences file restores the force-close flag saved by an earlier
 * setForceClose. init must run first, because it records the process name that names that file,
 * and then it applies both flags to TLog.
 */
package com.bytedance.article.common.monitor;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.bytedance.services.app.common.context.api.AppCommonContext;

public class TLogInitHelper {

    private static final String TAG = "TLogInitHelper";

    private static final String FORCE_CLOSE = "force_close";

    private static final String TLOG_META_SETTING = "tlog_meta_setting_";

    private static boolean debugMode = false;

    private static SharedPreferences sSp;

    private static String processName;

    public static void init(Context context, String processName, boolean inMainThread) {
        // initInternal builds the preferences file name from the process name, so it must be set
        // first; each process then keeps its own force-close value.
        TLogInitHelper.processName = processName;
        initInternal(context);
    }


    public static void setForceClose(boolean flag) {
        try {
            if (debugMode) {
                Log.i(TAG, "[setForceClose] TLog Force close enable= " + flag );
            }
            TLog.setForceClose(flag);
            // Before init has opened the preferences, the flag changes TLog for this run only and
            // is not saved.
            if (sSp != null) {
                sSp.edit().putBoolean(FORCE_CLOSE,flag).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initInternal(Context context) {

        sSp = context.getSharedPreferences(TLOG_META_SETTING + processName, Context.MODE_PRIVATE);

        boolean forceClose = false;
        if (sSp != null) {
            forceClose = sSp.getBoolean(FORCE_CLOSE, false);
        }

        // Debug mode is open when local test/ local dev Channel
        debugMode = isTestChannel();

        // Debug mode is applied before force-close so that on a test channel, TLog's own log of
        // the force-close change is not dropped.
        TLog.setDebugMode(debugMode);
        TLog.setForceClose(forceClose);
    }

    /**
     * Any exception while reading the channel is logged and treated as not a test channel.
     */
    private static boolean isTestChannel() {
        try {
            AppCommonContext appCommonContext = ServiceManager.getService(AppCommonContext.class);
            String channel = appCommonContext.getChannel();
            if ("local_test".equals(channel) || "local_dev".equals(channel)) {
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "[isTestChannel] getChannel error.", e);
        }
        return false;
    }
}
