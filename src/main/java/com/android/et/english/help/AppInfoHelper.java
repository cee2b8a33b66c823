/*
 * Resolves the app's distribution channel from two sources loaded by initConfigs: custom values
 * embedded in the installed APK, read by ApkUtil and keyed by integer id, and a properties file in
 * the app's assets. getChannel tries the APK value first, then the properties file, and falls back
 * to "local"; a channel that is found is cached in sChannel. initConfigs should run before
 * getChannel, since until then the APK map is empty and the properties are null, so getChannel can
 * only return the fallback.
 */
package com.android.et.english.help;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.agilelogger.ALog;
import com.ss.android.usergrowth.ApkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * appinfo 工具类
 */
public class AppInfoHelper {

    static final String TAG = "AppInfoHelper";

    private static String sChannel;
    private static Map<Integer, String> sApkConfigs= new HashMap<>();
    private static Properties sProperties;

    /**
     * A missing or unreadable asset is logged and leaves sProperties as an empty Properties, so
     * the properties lookup then finds nothing.
     */
    public static void initConfigs(final Context mContext) {
        sApkConfigs = ApkUtil.findAllCustomValue(mContext.getPackageCodePath());
        sProperties = new Properties();
        try (InputStream in = mContext.getApplicationContext().getAssets().open("flutter_assets/assets/ss.properties")) {
            sProperties.load(in);
        } catch (IOException e) {
            ALog.e(TAG, "load properties error:", e);
        }
    }

    /**
     * 获取渠道名称
     */
    public static String getChannel() {
        if (!TextUtils.isEmpty(sChannel)) {
            return sChannel;
        }
        sChannel = getChannelFromApkConfig();
        if (!TextUtils.isEmpty(sChannel)) {
            return sChannel;
        }
        sChannel = getChannelFromProperties();
        // The "local" fallback is not stored in sChannel, so a later call tries both sources again
        // and can succeed once initConfigs has run.
        if (TextUtils.isEmpty(sChannel)) {
            return "local";
        }
        return sChannel;
    }

    /**
     * 从 apk 配置文件获取渠道名称
     */
    private static String getChannelFromApkConfig() {
        JSONObject jsonObject = getJsonObjectFromApkConfigSafety(1903654775);
        if (jsonObject == null) {
            return null;
        }
        // optString gives an empty string when the key is absent, which getChannel treats as not
        // found and moves on to the properties file.
        return jsonObject.optString("meta_umeng_channel", "");
    }

    /**
     * Returns null when the id is absent, its value is empty, or the value is not valid JSON.
     */
    private static JSONObject getJsonObjectFromApkConfigSafety(Integer id) {
        if (sApkConfigs != null && sApkConfigs.size() != 0 && sApkConfigs.containsKey(id)){
            String json = sApkConfigs.get(id);
            if (TextUtils.isEmpty(json)) {
                return null;
            } else {
                try {
                    return new JSONObject(json);
                } catch (JSONException e) {
                    return null;
                }
            }
        }else{
            return null;
        }

    }

    /**
     * 从properties文件中获取渠道
     */
    private static String getChannelFromProperties() {
        if (sProperties == null) {
            return null;
        }
        if (sProperties.containsKey("meta_umeng_channel")) {
            return sProperties.getProperty("meta_umeng_channel");
        }
        return null;
    }

}
