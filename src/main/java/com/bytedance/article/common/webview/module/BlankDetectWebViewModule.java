/*
 * Process-wide holder for the host context, configuration and Application. init validates the
 * context once and stores its pieces; every getter and reportBlankInfo first calls ensureInited,
 * which throws IllegalStateException until init has succeeded.
 */
package com.bytedance.article.common.webview.module;

import android.app.Application;

import androidx.annotation.NonNull;

import com.bytedance.article.common.webview.other.BlankDetectConfig;

import java.util.Map;

public class BlankDetectWebViewModule {


    private static final String TAG = "BlankDetectWebViewModule";
    private Application sApp;

    private boolean inited = false;

    private BlankDetectWebViewModule() {
    }

    private static volatile BlankDetectWebViewModule sInstance;

    public static BlankDetectWebViewModule inst() {
        if (sInstance == null) {
            synchronized (BlankDetectWebViewModule.class) {
                if (sInstance == null) {
                    sInstance = new BlankDetectWebViewModule();
                }
            }
        }

        return sInstance;
    }

    /**
     * 初始化方法
     *
     * @param context 上下文
     */
    public void init(@NonNull BlankDetectWebViewContext context) {

        // Later init calls are ignored, even with a different context.
        if (inited) {
            return;
        }

        // The annotation is only a hint to tools, so null is still checked at runtime.
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }


        BlankDetectConfig config = context.getConfig();
        if (config == null) {
            throw new IllegalArgumentException("config is null");
        }

        // The stored config is the object clone returns, not the instance the context handed over.
        config = (BlankDetectConfig) config.clone();
        if (config == null) {
            throw new IllegalArgumentException("config clone is null");
        }

        Application application = context.getApp();
        if (application == null) {
            throw new IllegalArgumentException("app is null");
        }

        // Set only after every check passes, so an init that throws leaves the module
        // uninitialized and can be retried.
        inited = true;
        this.mBlankDetectContext = context;
        this.mConfig = config;
        this.sApp = application;

    }


    private void ensureInited() {
        if (!inited) {
            throw new IllegalStateException("BlankDetectWebViewModuleis not init , please init first");
        }
    }

    public Application getApp() {
        ensureInited();
        return sApp;
    }


    @NonNull
    private BlankDetectWebViewContext mBlankDetectContext;

    /**
     * 上报空白检测信息
     */
    public void reportBlankInfo(@NonNull Map<String, Object> info) {
        ensureInited();
        // Reports go straight to the host context on the calling thread.
        mBlankDetectContext.reportBlankInfo(info);
    }


    @NonNull
    private BlankDetectConfig mConfig;

    @NonNull
    public BlankDetectConfig getConfig() {
        ensureInited();
        return mConfig;
    }


}
