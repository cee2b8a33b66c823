/*
 * Callbacks the host app supplies to BlankDetectWebViewModule.init: its Application, a sink for
 * blank-detection reports, and the detection configuration.
 */
package com.bytedance.article.common.webview.module;

import android.app.Application;

import androidx.annotation.NonNull;

import com.bytedance.article.common.webview.other.BlankDetectConfig;

import java.util.Map;

public interface BlankDetectWebViewContext {

    @NonNull
    Application getApp();

    /**
     * 上报空白检测信息
     *
     * @param info 具体信息
     */
    void reportBlankInfo(@NonNull Map<String, Object> info);

    /**
     * 配置
     *
     * @return 配置
     */
    @NonNull
    BlankDetectConfig getConfig();
}
