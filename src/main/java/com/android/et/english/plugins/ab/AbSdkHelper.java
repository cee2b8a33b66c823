/*
 * Starts the experiment SDK with the application, an endpoint string, a true flag and four
 * callbacks. Settings lookups return the caller's default value. Serialization goes through one
 * shared Gson. Exposure passes the version to AppLog, and the network hook answers null for every
 * URL.
 */
package com.android.et.english.plugins.ab;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.dataplatform.ExperimentManager;
import com.bytedance.dataplatform.IExposureService;
import com.bytedance.dataplatform.INetService;
import com.bytedance.dataplatform.ISerializationService;
import com.bytedance.dataplatform.ISettings;
import com.google.gson.Gson;
import com.ss.android.common.applog.AppLog;

import java.lang.reflect.Type;

public class AbSdkHelper {

    private static Gson GSON = new Gson();

    public static void init(Application app) {
        ExperimentManager.init(
                app,
                "https://abtest.example/common",
                true,
                new ISettings() {
                    @Override
                    public <T> T getValue(String key, @NonNull Type type, @Nullable T defaultValue) {
                        // No key is looked up, so every setting resolves to the default value the
                        // SDK passes in.
                        return defaultValue;
                    }
                },
                new ISerializationService() {
                    @Override
                    public String object2Json(Object object) {
                        return GSON.toJson(object);
                    }

                    @Override
                    public <T> T parseObject(String json, Type type) {
                        return GSON.fromJson(json, type);
                    }
                },
                new IExposureService() {

                    @Override
                    public void expose(String version) {
                        // Each exposed version string is sent to AppLog as the AB SDK version.
                        AppLog.setAbSDKVersion(version);
                    }
                },
                new INetService() {

                    @Override
                    public String request(String url) {
                        // No request is made, and any URL yields null.
                        return null;
                    }
                }
        );
    }
}
