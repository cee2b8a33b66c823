/*
 * Sets up VESDK and its effect manager, and gives the manager JSON and HTTP adapters. initVESDK is
 * static: it configures the SDK globals, schedules a background model update when needed, and sets
 * isInited. initEffectSDK runs on the lazily created singleton and builds an EffectConfiguration
 * that points at an et_effect directory, using ImplJsonConverter and ImplNetWorker. ImplNetWorker
 * turns each EffectRequest into an OkHttp call and returns a stream whose close also closes the
 * response. release destroys the manager, so the next initEffectSDK creates a new one.
 */
package com.android.et.english.help;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.android.et.english.AppConstants;
import com.bef.effectsdk.AssetResourceFinder;
import com.bytedance.frameworks.core.thread.TTExecutor;
import com.bytedance.frameworks.core.thread.TTRunnable;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.google.gson.stream.JsonReader;
import com.ss.android.agilelogger.ALog;
import com.ss.android.common.applog.AppLog;
import com.ss.android.ugc.effectmanager.EffectConfiguration;
import com.ss.android.ugc.effectmanager.EffectManager;
import com.ss.android.ugc.effectmanager.common.EffectRequest;
import com.ss.android.ugc.effectmanager.common.listener.IEffectNetWorker;
import com.ss.android.ugc.effectmanager.common.listener.IJsonConverter;
import com.ss.android.ugc.effectmanager.link.model.host.Host;
import com.ss.android.vesdk.VEAppField;
import com.ss.android.vesdk.VEException;
import com.ss.android.vesdk.VESDK;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class VESDKHelper {

    static final String TAG = "VESDKHelper";

    /**
     * Volatile so that the double-checked locking in getInstance gives other threads a fully
     * constructed instance.
     */
    private volatile static VESDKHelper sInst;

    private VESDKHelper() {
    }

    /**
     * The unsynchronised read serves the common path. The second check inside the lock stops two
     * racing threads from each creating an instance.
     */
    public static VESDKHelper getInstance() {
        if (sInst != null) {
            return sInst;
        }
        synchronized (VESDKHelper.class) {
            if (sInst != null) {
                return sInst;
            }
            sInst = new VESDKHelper();
        }
        return sInst;
    }

    /**
     * Set to true as the last step of initVESDK. The model update has been scheduled by then but
     * may still be running.
     */
    public static boolean isInited = false;

    /**
     * 初始化VESDK
     *
     * @param activity
     */
    public static void initVESDK(Activity activity) {
        VESDK.setCloudConfigEnable(true);
        VESDK.setMonitorServer(0);
        VESDK.setCloudConfigServer(0);

        // getExternalFilesDir returns null when shared storage is unavailable, and the fixed path
        // below is used instead.
        File outSideFileDir = activity.getExternalFilesDir(null);
        String fileDir;
        if(outSideFileDir != null) {
            fileDir = outSideFileDir.getAbsolutePath();
        }else{
            fileDir = "/mnt/sdcard/Android/data/com.android.et.english/files";
        }
        VESDK.init(activity.getApplicationContext(), fileDir);
        VESDK.setEffectResourceFinder(new AssetResourceFinder(activity.getAssets(), "" ));
        VESDK.setLogLevel((byte) 1);
        VESDK.setAssetManagerEnable(false);
        // The model update runs as a background task, so initVESDK does not wait for it. Failures
        // are only logged.
        if (VESDK.needUpdateEffectModelFiles()) {
            TTExecutor.getTTExecutor().executeApiTask(new TTRunnable() {
                @Override
                public void run() {
                    try {
                        VESDK.updateEffectModelFiles();
                    } catch (VEException e) {
                        ALog.e(TAG, "updateEffectModelFiles error:", e);
                    }
                }
            });
        }

        VEAppField veAppField = new VEAppField();
        veAppField.version = AppConstants.APP_VERSION;
        // Null user and device ids are replaced with empty strings before being given to the SDK.
        veAppField.userId = AppLog.getUserId() == null ? "" : AppLog.getUserId();
        veAppField.deviceId = AppLog.getServerDeviceId() == null ? "" : AppLog.getServerDeviceId();
        VESDK.setAppFiled(veAppField);

        VESDK.getEffectSDKVer();

        isInited = true;
        Log.i(TAG, "ve sdk init done.");
    }

    EffectManager mEffectManager;

    /**
     * Falls back to the internal files directory when external storage is unavailable, then makes
     * sure et_effect exists. A failed mkdirs is only logged, and configuration still uses that
     * path.
     */
    public void initEffectSDK(Activity activity) {
        File effectBaseDir = activity.getExternalFilesDir(null);
        if (effectBaseDir == null) {
            effectBaseDir = activity.getFilesDir();
        }
        File effectDir = new File(effectBaseDir, "et_effect");
        if(!effectDir.exists()) {
            if(!effectDir.mkdirs()) {
                ALog.e(TAG, "make dir failed.");
            }
        }
        ALog.i(TAG, "init effect sdk :" + AppInfoHelper.getChannel() + "," +
                VESDK.getEffectSDKVer());
        // deviceId is passed as returned here, without the null-to-empty replacement that
        // initVESDK uses.
        EffectConfiguration config = new EffectConfiguration
                .Builder()
                .accessKey("YOUR_EFFECT_ACCESS_KEY")
                .channel(AppInfoHelper.getChannel())
                .sdkVersion(VESDK.getEffectSDKVer())
                .appVersion(AppConstants.APP_VERSION)
                .platform("android")
                .deviceType(Build.MODEL)
                .deviceId(AppLog.getServerDeviceId())
                .effectDir(effectDir)
                .JsonConverter(new ImplJsonConverter())
                .effectNetWorker(new ImplNetWorker())
                .hosts(Arrays.asList(sHosts))
                .context(activity)
                .build();

        try {
            // Repeated calls reuse the existing manager and initialise it again with the new
            // config. A false result or an exception is only logged, and mEffectManager stays set.
            if (mEffectManager == null) {
                mEffectManager = new EffectManager();
            }
            if(!mEffectManager.init(config)) {
                ALog.e(TAG, "init effect manager error.");
            }
        } catch (Exception e) {
            ALog.e(TAG, "init effect manager error:", e);
        }
    }

    /**
     * Resource host.
     */
    final static Host[] sHosts = new Host[]{
            new Host("https://effect.snssdk.com"),
    };

    /**
     * Clears the field after destroying the manager, so a second call does nothing and a later
     * initEffectSDK builds a new manager.
     */
    public void release() {
        if(mEffectManager != null) {
            mEffectManager.destroy();
            mEffectManager = null;
        }
    }

    static class ImplJsonConverter implements IJsonConverter {

        @Override
        public <T> T convertJsonToObj(InputStream stream, Class<T> clz) {
            Gson gson = new Gson();
            try {
                JsonReader reader = new JsonReader(new InputStreamReader(stream));
                // Primitives.wrap lets the cast succeed when clz is a primitive class such as
                // int.class. Class.cast on a primitive class would reject the boxed value that
                // Gson returns.
                T result = Primitives.wrap(clz).cast(gson.fromJson(reader, clz));
                reader.close();
                // The caller's stream is closed on success too. On any parse error it is closed in
                // the catch and null is returned.
                stream.close();
                return result;
            } catch (Exception e) {
                ALog.e(TAG, "effect sdk convert json error:", e);
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            return null;
        }

        @Override
        public <T> String convertObjToJson(T object) {
            return new Gson().toJson(object);
        }
    }

    static class ImplNetWorker implements IEffectNetWorker {

        @Override
        public InputStream execute(EffectRequest effectRequest) {
            try {
                return request(effectRequest);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        private InputStream request(EffectRequest effectRequest) throws Exception {
            Request.Builder builder = new Request.Builder().url(effectRequest.getUrl());
            //set headers
            if (!effectRequest.getHeaders().isEmpty()) {
                builder = builder.headers(setHeaders(effectRequest.getHeaders()));
            }
            //set body
            if (effectRequest.getHttpMethod().equals("GET")) {
                builder = builder.get();
            } else {
                if(!effectRequest.getParams().isEmpty()) {
                    builder = builder.method(effectRequest.getHttpMethod(),
                            setRequestBody(effectRequest.getContentType(), effectRequest.getParams()));
                } else {
                    builder = builder.method(effectRequest.getHttpMethod(),
                            RequestBody.create(null, new byte[0]));
                }
            }

            Request request = builder.build();

            // The builder is created once per worker and reused, but a new OkHttpClient is built
            // from it for each request. Its cookie jar neither stores nor sends cookies.
            if(mDownloadBuilder == null) {
                mDownloadBuilder = new OkHttpClient.Builder()
                        .cookieJar(new CookieJar() {
                            @Override
                            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                            }

                            @Override
                            public List<Cookie> loadForRequest(HttpUrl url) {
                                return new ArrayList<>();
                            }
                        });
            }

            final Response response = mDownloadBuilder.build().newCall(request).execute();

            Log.d("request message", response.message());
            if (response.code() == 200 && response.body() != null) {
                // The response stays open until the caller closes this stream. Closing the stream
                // closes the underlying body and then the response.
                return new FilterInputStream(response.body().byteStream()) {
                    @Override
                    public void close() throws IOException {
                        super.close();
                        response.close();
                    }
                };
            } else {
                ALog.e(TAG, "effect manager request error:" + response.toString());
                // Non-200 or bodyless responses are closed here and reported as null.
                response.close();
                return null;
            }

        }

        private OkHttpClient.Builder mDownloadBuilder;

        /**
         * The whole params map is serialised as JSON, so {a=1} becomes {"a":1}. An unparseable
         * contentType gives a null media type.
         */
        private RequestBody setRequestBody(String contentType, Map<String, Object> bodys) {
            Gson gson = new Gson();
            String content = gson.toJson(bodys);
            return RequestBody.create(MediaType.parse(contentType), content);
        }

        /**
         * A null map gives empty headers. Headers.Builder.add throws on a null or invalid name or
         * value, and execute turns that into a null stream.
         */
        private Headers setHeaders(Map<String, String> headerMap) {
            Headers.Builder builder = new Headers.Builder();
            if (headerMap != null) {
                for (String key : headerMap.keySet()) {
                    String value = headerMap.get(key);
                    builder.add(key, value);
                }
            }
            return builder.build();
        }

    }

    /**
     * Null before initEffectSDK and after release.
     */
    public EffectManager getEffectManager() {
        return mEffectManager;
    }
}
