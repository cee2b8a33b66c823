// Stands in for the analytics SDK's AppLog. Nothing is reported to the analytics server: the ids
// (a device id and an install id made once and kept in SharedPreferences, the user id the app
// sets), the app identity and the events logged are kept here for callers and tests to read back,
// and each event is handed to the app's EventsSender. Config-update listeners are called once the
// ids exist.
package com.ss.android.common.applog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ss.android.common.AppContext;
import com.ss.android.common.util.EventsSender;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class AppLog {
    private static final String PREFS = "applog_stats";

    public interface ConfigUpdateListener {
        void onConfigUpdate();

        void onRemoteConfigUpdate(boolean success);
    }

    private static Context sContext;
    private static AppContext sAppContext;
    private static String sChannel;
    private static String sAbSDKVersion;
    private static String sDeviceId;
    private static String sInstallId;
    private static String sClientId;
    private static long sUserId;
    private static String sSessionKey;
    private static final List<ConfigUpdateListener> sListeners = new ArrayList<>();
    private static final List<JSONObject> sEvents = new ArrayList<>();

    private AppLog() {
    }

    public static void setAppContext(AppContext appContext) {
        sAppContext = appContext;
    }

    public static AppContext getAppContext() {
        return sAppContext;
    }

    public static void setChannel(String channel) {
        sChannel = channel;
    }

    public static String getChannel() {
        return sChannel != null || sAppContext == null ? sChannel : sAppContext.getChannel();
    }

    public static void setAbSDKVersion(String version) {
        sAbSDKVersion = version;
    }

    /** Makes the ids on the first run and reads them back later, then tells the listeners. */
    public static void init(Context context, boolean isMainProcess, UrlConfig urlConfig) {
        List<ConfigUpdateListener> listeners;
        synchronized (AppLog.class) {
            sContext = context.getApplicationContext();
            SharedPreferences prefs = sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            SecureRandom random = new SecureRandom();
            if (!prefs.contains("device_id")) {
                prefs.edit()
                        .putString("device_id", String.valueOf(random.nextLong() & Long.MAX_VALUE))
                        .putString("install_id", String.valueOf(random.nextLong() & Long.MAX_VALUE))
                        .putString("clientudid", UUID.randomUUID().toString())
                        .apply();
            }
            sDeviceId = prefs.getString("device_id", null);
            sInstallId = prefs.getString("install_id", null);
            sClientId = prefs.getString("clientudid", null);
            listeners = new ArrayList<>(sListeners);
        }
        for (ConfigUpdateListener listener : listeners) {
            listener.onConfigUpdate();
        }
    }

    public static Context getContext() {
        return sContext;
    }

    /** A listener added after the ids exist is told at once. */
    public static void setConfigUpdateListener(ConfigUpdateListener listener) {
        boolean ready;
        synchronized (AppLog.class) {
            sListeners.add(listener);
            ready = sDeviceId != null;
        }
        if (ready) {
            listener.onConfigUpdate();
        }
    }

    public static synchronized String getServerDeviceId() {
        return sDeviceId;
    }

    public static synchronized String getInstallId() {
        return sInstallId;
    }

    public static synchronized String getClientId() {
        return sClientId;
    }

    public static synchronized void setUserId(long userId) {
        sUserId = userId;
    }

    public static synchronized String getUserId() {
        return String.valueOf(sUserId);
    }

    public static synchronized void setSessionKey(String sessionKey) {
        sSessionKey = sessionKey;
    }

    public static int getAppId() {
        return sAppContext != null ? sAppContext.getAid() : 0;
    }

    public static String getVersion(Context context) {
        if (sAppContext != null) {
            return sAppContext.getVersion();
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static synchronized void getSSIDs(Map<String, String> ssids) {
        if (sDeviceId != null) {
            ssids.put("device_id", sDeviceId);
            ssids.put("install_id", sInstallId);
            ssids.put("clientudid", sClientId);
        }
        ssids.put("user_id", String.valueOf(sUserId));
    }

    /** Appends the common parameters to a URL held in sb. */
    public static void appendCommonParams(StringBuilder sb, boolean isApi) {
        Map<String, String> params = new HashMap<>();
        NetUtil.putCommonParams(params, isApi);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(sb.indexOf("?") < 0 ? '?' : '&');
            sb.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
        }
    }

    public static void onEvent(Context context, String category, String tag, String label,
                               long value, long extValue, JSONObject extJson) {
        JSONObject event = new JSONObject();
        try {
            event.put("category", category);
            event.put("tag", tag);
            event.put("label", label);
            event.put("value", value);
            event.put("ext_value", extValue);
            merge(event, extJson);
        } catch (JSONException ignored) {
        }
        record(event);
    }

    public static void onEventV3(String event, JSONObject params) {
        JSONObject json = new JSONObject();
        try {
            json.put("event", event);
            json.put("params", params != null ? params : new JSONObject());
        } catch (JSONException ignored) {
        }
        record(json);
    }

    public static void recordMiscLog(Context context, String logType, JSONObject log) {
        JSONObject json = new JSONObject();
        try {
            json.put("log_type", logType);
            merge(json, log);
        } catch (JSONException ignored) {
        }
        record(json);
    }

    // Image and network-error monitoring are not kept.
    public static void onImageSample(String url, long duration, long size, int code, String ip, Throwable t) {
    }

    public static void onImageSample(String url, int networkType, long duration) {
    }

    public static void onImageSuccess() {
    }

    public static void onImageFailure() {
    }

    public static void onImageFailure(String url, int networkType, int errCode) {
    }

    public static boolean getDebugNetError() {
        return false;
    }

    public static void reportNetError(Throwable t, String url, String tag) {
    }

    /** The events logged so far, oldest first. */
    public static synchronized List<JSONObject> getEvents() {
        return new ArrayList<>(sEvents);
    }

    private static void record(JSONObject event) {
        synchronized (AppLog.class) {
            try {
                event.put("local_time_ms", System.currentTimeMillis());
                if (sAbSDKVersion != null) {
                    event.put("ab_sdk_version", sAbSDKVersion);
                }
            } catch (JSONException ignored) {
            }
            sEvents.add(event);
        }
        EventsSender.inst().putEvent(event);
    }

    private static void merge(JSONObject into, JSONObject from) throws JSONException {
        if (from == null) {
            return;
        }
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            into.put(key, from.get(key));
        }
    }
}
