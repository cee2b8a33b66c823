/*
 * Serves effect-library requests from Flutter over a method channel: listing the "et-effect" and
 * "et-filter" channels, and downloading one effect by id. Each call goes through the EffectManager
 * shared by VESDKHelper. List responses are flattened by parseResponse and parseEffectList into
 * nested lists of string-keyed maps. Every failure is answered through result.success, as an empty
 * map for lists or a "ret" code for downloads, so callers tell failure by a missing "data" key or
 * a nonzero "ret". registerWith must run before any call can arrive.
 */
package com.android.et.english.plugins.camera;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.et.english.help.VESDKHelper;
import com.ss.android.agilelogger.ALog;
import com.ss.android.common.applog.AppLog;
import com.ss.android.ugc.effectmanager.EffectManager;
import com.ss.android.ugc.effectmanager.common.task.ExceptionResult;
import com.ss.android.ugc.effectmanager.effect.listener.IFetchEffectChannelListener;
import com.ss.android.ugc.effectmanager.effect.listener.IFetchEffectListener;
import com.ss.android.ugc.effectmanager.effect.model.Effect;
import com.ss.android.ugc.effectmanager.effect.model.EffectCategoryResponse;
import com.ss.android.ugc.effectmanager.effect.model.EffectChannelResponse;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DuetEffectPlugin implements MethodChannel.MethodCallHandler {
    static final String TAG = "DuetEffectPlugin";
    /**
     * The Dart side must open a channel with exactly this name, or its calls never reach this
     * handler.
     */
    static final String DUET_CAMERA_METHOD_CHANNEL = "com.edu.et.tangyuan/duet_effect_method";
    public static final String PLUGIN_KEY = "com.android.et.english.plugins.camera.DuetEffectPlugin";

    /**
     * Kept so the current activity can be looked up at call time rather than fixed at
     * registration.
     */
    PluginRegistry.Registrar mRegistrar;

    private DuetEffectPlugin (PluginRegistry.Registrar registrar) {
        this.mRegistrar = registrar;

    }
    /**
     * Builds the handler and attaches it to a channel on the registrar's messenger; the channel
     * object itself is not kept.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        DuetEffectPlugin duetCameraPlugin =  new DuetEffectPlugin(registrar);
        final MethodChannel channel = new MethodChannel(registrar.messenger(), DUET_CAMERA_METHOD_CHANNEL);
        channel.setMethodCallHandler(duetCameraPlugin);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String method = call.method;
        // Both the effect manager and the activity are read on every call, so a manager created
        // after registration is still picked up.
        final EffectManager effectManager = VESDKHelper.getInstance().getEffectManager();
        final Activity activity = mRegistrar.activity();
        // Without a manager every method name gets an empty map, answered directly on the calling
        // thread rather than posted to the UI thread.
        if (effectManager == null) {
            result.success(new HashMap<String, Object>(0));
            return;
        }
        if ("getEffectList".equals(method)) {
            ALog.i(TAG, "getEffectList with did:" + AppLog.getServerDeviceId());
            effectManager.fetchEffectList("et-effect", false, new IFetchEffectChannelListener() {
                @Override
                public void onSuccess(EffectChannelResponse effectChannelResponse) {
                    try {
                        Map<String, Object> nativeResult = new HashMap<>(1);
                        nativeResult.put("data", parseResponse(effectChannelResponse));

                        // Posted to the UI thread because Flutter's Result must be completed on
                        // the platform main thread.
                        activity.runOnUiThread(() -> result.success(nativeResult));
                    } catch (Exception e) {
                        ALog.e(TAG, "getEffectList parseResponse error", e);
                        activity.runOnUiThread(() -> result.success(new HashMap<String, Object>(0)));
                    }
                }

                @Override
                public void onFail(ExceptionResult exceptionResult) {
                    ALog.e(TAG, "fetchEffectList error:" + exceptionResult.getMsg());
                    // Effect SDK not initialized yet: initialize it and retry once
                    if ("请先初始化".equals(exceptionResult.getMsg()) || exceptionResult.getErrorCode() == 10008) {
                        ALog.e(TAG, "retry fetchEffectList");
                        // The SDK is initialized before the second fetch, which uses the same
                        // channel name and flag as the first.
                        VESDKHelper.getInstance().initEffectSDK(activity);
                        effectManager.fetchEffectList("et-effect", false, new IFetchEffectChannelListener() {
                            @Override
                            public void onSuccess(EffectChannelResponse effectChannelResponse) {
                                try {
                                    Map<String, Object> nativeResult = new HashMap<>(1);
                                    nativeResult.put("data", parseResponse(effectChannelResponse));
                                    activity.runOnUiThread(() -> result.success(nativeResult));
                                } catch (Exception e) {
                                    ALog.e(TAG, "getEffectList parseResponse error", e);
                                    activity.runOnUiThread(() -> result.success(new HashMap<String, Object>(0)));
                                }
                            }

                            // The retry does not retry again, so one getEffectList call makes at
                            // most two fetches.
                            @Override
                            public void onFail(ExceptionResult exceptionResult) {
                                Map<String, Object> nativeResult = new HashMap<>(0);
                                activity.runOnUiThread(() -> result.success(nativeResult));
                            }
                        });
                    } else {
                        Map<String, Object> nativeResult = new HashMap<>(0);
                        activity.runOnUiThread(() -> result.success(nativeResult));
                    }
                }
            });

        } else if ("getFilterList".equals(method)) {
            ALog.i(TAG, "getFilterList with did:" + AppLog.getServerDeviceId());
            // Follows the same flow as getEffectList but has no initialization retry, so any
            // onFail is answered at once with an empty map.
            effectManager.fetchEffectList("et-filter", false, new IFetchEffectChannelListener() {
                @Override
                public void onSuccess(EffectChannelResponse effectChannelResponse) {
                    try {
                        Map<String, Object> nativeResult = new HashMap<>(1);
                        nativeResult.put("data", parseResponse(effectChannelResponse));

                        activity.runOnUiThread(() -> result.success(nativeResult));
                    } catch (Exception e) {
                        ALog.e(TAG, "getFilterList parseResponse error", e);
                        activity.runOnUiThread(() -> result.success(new HashMap<String, Object>(0)));
                    }
                }

                @Override
                public void onFail(ExceptionResult exceptionResult) {
                    ALog.e(TAG, "fetchEffectList error:" + exceptionResult.getMsg());
                    Map<String, Object> nativeResult = new HashMap<>(0);
                    activity.runOnUiThread(() -> result.success(nativeResult));
                }
            });

        } else if ("downloadEffect".equals(method)) {
            // With no activity there is no UI thread to post a reply to, so the call returns
            // without answering.
            if (activity == null) return;
            String id = call.argument("id");
            ALog.i(TAG, "start download effect:" + id);
            // Shared by both outcomes; it only ever holds "ret": 0 after a successful fetch and 1
            // after a failed one.
            final Map<String, Object> data = new HashMap<>(1);

            effectManager.fetchEffect(id, new IFetchEffectListener() {
                @Override
                public void onStart(Effect effect) {

                }

                @Override
                public void onSuccess(Effect effect) {
                    ALog.i(TAG, "download effect succeed:" + effect.getName());
                    data.put("ret", 0);

                    activity.runOnUiThread(() -> result.success(data));
                }

                @Override
                public void onFail(@Nullable Effect effect, @NonNull ExceptionResult exceptionResult) {
                    // Guards against a null exceptionResult despite the annotation, logging an
                    // empty message instead of throwing inside the callback.
                    ALog.e(TAG, "download effect failed :" + (exceptionResult == null ? "" : exceptionResult.getMsg()));
                    data.put("ret", 1);

                    activity.runOnUiThread(() -> result.success(data));
                }
            });
        }

    }

    /**
     * Builds one map per category holding "name" and "effectList". For example, two categories
     * with 3 and 0 effects give a two-item list whose second "effectList" is empty. An empty
     * category list is only logged and yields an empty list. Exceptions from parseEffectList
     * propagate to the caller's catch block.
     */
    final static List<Map<String, Object>> parseResponse(EffectChannelResponse effectChannelResponse) {
        List<Map<String, Object>> channelList = new ArrayList<>();
        List<EffectCategoryResponse> categoryList = effectChannelResponse.getCategoryResponseList();
        if (categoryList.isEmpty()) {
            ALog.e(TAG, "parseResponse empty list.");
        }
        for (EffectCategoryResponse category: categoryList) {
            Map<String, Object> channelItem = new HashMap<>();
            channelItem.put("name", category.getName());
            channelItem.put("effectList", parseEffectList(category.getTotalEffects()));
            channelList.add(channelItem);
        }
        return channelList;
    }

    /**
     * Turns each effect into a map holding "iconUrl", "path", "isExists", "id" and "name", keeping
     * the input order. An empty input is logged and returns an empty list.
     */
    final static List<Map<String, Object>> parseEffectList(List<Effect> effectList) {
        List<Map<String, Object>> itemList = new ArrayList<>();
        if (effectList.isEmpty()) {
            ALog.e(TAG, "parse List empty list.");
        }
        for (Effect effect: effectList) {
            Map<String, Object> effectItem = new HashMap<>();
            // Only the first icon URL is sent, and a missing icon or an empty URL list throws
            // here.
            effectItem.put("iconUrl", effect.getIconUrl().getUrlList().get(0));
            effectItem.put("path", effect.getUnzipPath());
            // Checked against the file system while the list is being built, so it reports whether
            // the unzip path exists at that moment.
            effectItem.put("isExists", new File(effect.getUnzipPath()).exists());
            effectItem.put("id", effect.getEffectId());
            effectItem.put("name", effect.getName());
            itemList.add(effectItem);
        }

        return itemList;
    }
}
