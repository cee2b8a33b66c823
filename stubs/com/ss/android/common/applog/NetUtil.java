// Stands in for the analytics SDK's NetUtil: the common request parameters (ids and app identity
// held by AppLog) plus the custom ones the app adds.
package com.ss.android.common.applog;

import android.os.Build;

import com.ss.android.common.AppContext;

import java.util.LinkedHashMap;
import java.util.Map;

public final class NetUtil {
    private static final Map<String, String> sCustomParams = new LinkedHashMap<>();

    private NetUtil() {
    }

    public static synchronized void addCustomParams(String key, String value) {
        sCustomParams.put(key, value);
    }

    /** isApi is accepted as callers pass it; the same parameters go to every request. */
    public static void putCommonParams(Map<String, String> params, boolean isApi) {
        put(params, "iid", AppLog.getInstallId());
        put(params, "device_id", AppLog.getServerDeviceId());
        AppContext appContext = AppLog.getAppContext();
        if (appContext != null) {
            put(params, "aid", String.valueOf(appContext.getAid()));
            put(params, "app_name", appContext.getAppName());
            put(params, "version_code", String.valueOf(appContext.getVersionCode()));
            put(params, "version_name", appContext.getVersion());
        }
        put(params, "channel", AppLog.getChannel());
        put(params, "device_platform", "android");
        put(params, "device_type", Build.MODEL);
        put(params, "os_api", String.valueOf(Build.VERSION.SDK_INT));
        synchronized (NetUtil.class) {
            params.putAll(sCustomParams);
        }
    }

    private static void put(Map<String, String> params, String key, String value) {
        if (value != null && !value.isEmpty()) {
            params.put(key, value);
        }
    }
}
