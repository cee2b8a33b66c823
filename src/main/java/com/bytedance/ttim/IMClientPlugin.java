/*
 * Connects Dart to the IM SDK through three channels. A method channel dispatches calls by name to
 * the login and the conversation and message helpers, an event channel's static sink receives
 * pushed events, and a string message channel is kept in a static field. registerWith must run
 * first, because it sets the registrar and the "im_cache" SharedPreferences that the token getters
 * and initIM read. registerBridge must be called before Dart sends "init", because initIM hands
 * IMClient the bridge stored at that moment. All state is static, so a later registerWith replaces
 * the earlier registrar and preferences.
 */
package com.bytedance.ttim;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.im.core.client.IClientBridge;
import com.bytedance.im.core.client.IMClient;
import com.bytedance.im.core.client.IMOptions;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.StringCodec;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * im flutter插件接口实现
 */
public class IMClientPlugin implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
    private static final String CHANNEL_NAME = "plugins.flutter.bytedance/tt_im";
    private static final String EVENT_CHANNEL = "plugins.flutter.bytedance/tt_im_event";
    private static final String MESSAGE_CHANNEL = "plugins.flutter.bytedance/tt_im_message";

    private static final String KEY_USER_ID = "userId";
    private static final String KEY_TOKEN = "token";
    private static SharedPreferences sp;
    /**
     * userId and token are set by login and renewToken, and are read only as fallbacks when the
     * preferences hold no value.
     */
    private static String userId;
    private static String token;

    private static PluginRegistry.Registrar sRegistrar;
    /**
     * Non-null only while Dart listens on the event channel, between onListen and onCancel; the
     * event senders check it on the main thread.
     */
    public static EventChannel.EventSink sEventSink;
    public static BasicMessageChannel<String> sMessageChannel;

    //方法调用监听器
    private static List<MethodCallListener> sMethodCallListeners = new LinkedList<>();

    private static IClientBridge sClientBridge;

    /**
     * 注册flutter插件
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        // A single instance handles both the method calls and the event stream's listen and
        // cancel.
        final MethodChannel channel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
        IMClientPlugin instance = new IMClientPlugin(registrar);
        channel.setMethodCallHandler(instance);
        sMessageChannel = new BasicMessageChannel<>(registrar.messenger(), MESSAGE_CHANNEL, StringCodec.INSTANCE);
        EventChannel eventChannel = new EventChannel(registrar.messenger(), EVENT_CHANNEL);
        eventChannel.setStreamHandler(instance);
    }

    private IMClientPlugin(PluginRegistry.Registrar registrar) {
        sRegistrar = registrar;
        sp = sRegistrar.context().getSharedPreferences("im_cache", Context.MODE_PRIVATE);
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        sEventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        sEventSink = null;
    }

    //从sp中存储的userId中获取用户id
    public static String getUserId() {
        // The stored value wins. The field is returned only when the key was never written, and it
        // is null if no login has run in this process.
        return sp.getString(KEY_USER_ID, userId);
    }

    //从sp中存储的token字段中获取token
    public static String getToken() {
        return sp.getString(KEY_TOKEN, token);
    }

    //web_socket状态变化，通知dart层
    public static void onWebSocketStatusChanged(int status) {
        // Events reach Dart as the map {"method": name, "args": value}. The sink is checked when
        // the posted task runs, so an event raised while nobody listens is dropped.
        final Map param = new HashMap();
        param.put("method", "im_event_web_socket_status_changed");
        param.put("args", status);
        CommonUtil.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (sEventSink == null) return;
                sEventSink.success(param);
            }
        });
    }

    //token失效回调，通知dart层
    public static void onTokenInvalid() {
        // Uses the same event shape as above, without an "args" entry.
        final Map param = new HashMap();
        param.put("method", "im_event_token_invalid");
        CommonUtil.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (sEventSink == null) return;
                sEventSink.success(param);
            }
        });
    }

    /**
     * The bridge is read only inside initIM, so a bridge registered after "init" does not reach
     * IMClient.
     */
    public static void registerBridge(IClientBridge clientBridge) {
        sClientBridge = clientBridge;
    }

    //添加方法调用监听器
    public static void addMethodCallListener(MethodCallListener listener) {
        sMethodCallListeners.add(listener);
    }

    //移除方法调用监听器
    public static void removeMethodCallListener(MethodCallListener listener) {
        sMethodCallListeners.remove(listener);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            // init always replies true, whatever the options parse produced.
            case "init":
                initIM(call);
                CommonUtil.resultSuccess(result, true);
                break;
            case "login":
                login(call, result);
                break;
            case "logout":
                logout(result);
                break;
            case "isLogined":
                isLogined(result);
                break;
            case "renewToken":
                renewToken(call, result);
                break;
            case "getAllConversations":
                ConversationUtil.getAllConversations(result);
                break;
            case "getConversations":
                ConversationUtil.getConversations(call, result);
                break;
            case "createSingleConversation":
                ConversationUtil.createSingleConversation(call, result);
                break;
            case "deleteConversation":
                ConversationUtil.deleteConversation(call, result);
                break;
            case "markConversationAsRead":
                ConversationUtil.markConversationAsRead(call, result);
                break;
            case "topConversation":
                ConversationUtil.topConversation(call, result);
                break;
            case "muteConversation":
                ConversationUtil.muteConversation(call, result);
                break;
            case "getInitMessages":
                MessageUtil.getInitMessages(call, result);
                break;
            case "getOlderMessages":
                MessageUtil.getOlderMessages(call, result);
                break;
            case "sendMessage":
                MessageUtil.sendMessage(call, result);
                break;
            case "resendMessage":
                MessageUtil.resendMessage(call, result);
                break;
            case "deleteMessage":
                MessageUtil.deleteMessage(call, result);
                break;
            // Unknown names get notImplemented, yet they still reach the listeners below.
            default:
                result.notImplemented();
                break;
        }
        //执行方法调用监听器
        for (MethodCallListener listener : sMethodCallListeners) {
            // Listeners run after the handler returns, for every call including unknown ones, so
            // replies queued through resultSuccess or waiting on IM callbacks may still be
            // pending.
            listener.onMethodCall(call);
        }
    }

    //im初始化
    private void initIM(MethodCall call) {
        IMOptions imOptions;
        try {
            // options is expected as a JSON string of IMOptions; a parse failure or a null result
            // falls back to defaultOptions().
            String options = call.argument("options");
            imOptions = CommonUtil.GSON.fromJson(options, IMOptions.class);
        } catch (Exception ex) {
            imOptions = IMOptions.defaultOptions();
        }
        if (imOptions == null) {
            imOptions = IMOptions.defaultOptions();
        }
        IMClient.inst().init(sRegistrar.context(), imOptions);
        IMClient.inst().setBridge(sClientBridge);
    }

    private void login(MethodCall call, MethodChannel.Result result) {
        // Credentials go to the fields and the preferences before login() starts. apply() updates
        // the in-memory preferences at once, so getUserId and getToken already return them during
        // login.
        userId = call.argument("userId");
        token = call.argument("token");
        sp.edit().putString(KEY_USER_ID, userId).putString(KEY_TOKEN, token).apply();
        IMClient.inst().login();
        CommonUtil.resultSuccess(result, true);
    }

    private void logout(MethodChannel.Result result) {
        // Only the IM client is logged out; the stored credentials stay in the preferences.
        IMClient.inst().logout();
        CommonUtil.resultSuccess(result, true);
    }

    private void isLogined(MethodChannel.Result result) {
        CommonUtil.resultSuccess(result, IMClient.inst().isLogin());
    }

    private void renewToken(MethodCall call, MethodChannel.Result result) {
        // Only the token is replaced; no new login is started here.
        token = call.argument("token");
        sp.edit().putString(KEY_TOKEN, token).apply();
        CommonUtil.resultSuccess(result, true);
    }

    //方法被调用时的监听器
    public interface MethodCallListener {
        /**
         * Receives each incoming MethodCall after it has been dispatched.
         */
        void onMethodCall(MethodCall call);
    }
}
