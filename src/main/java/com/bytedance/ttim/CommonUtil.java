/*
 * Shared helpers for the plugin's method handlers: one Gson for JSON replies, a main-looper
 * Handler, readers for common call arguments and reply helpers.
 */
package com.bytedance.ttim;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

class CommonUtil {
    static final Gson GSON = new Gson();
    static final Handler HANDLER = new Handler(Looper.getMainLooper());

    static void onArgumentsError(MethodCall call, MethodChannel.Result result) {
        result.error("参数错误 " + call.method + " " + String.valueOf(call.arguments), null, null);
    }

    static String getConversationId(MethodCall call) {
        return call.argument("conversationId");
    }

    static String getUuid(MethodCall call) {
        return call.argument("uuid");
    }

    /**
     * Posts the reply to the main thread, so IM callbacks and Timer threads can call it; any
     * exception thrown by success() is swallowed.
     */
    static void resultSuccess(final MethodChannel.Result result, final Object obj) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                try {
                    result.success(obj);
                } catch (Exception e) {

                }
            }
        });

    }

}
