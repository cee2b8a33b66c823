/*
 * Connects a Flutter account screen to the native account SDK. A method channel takes phone-code,
 * login, verification, logout and one-key requests, and an event channel pushes session-expiry
 * notices back. Most asynchronous requests park their Flutter result in mMethodResult and start an
 * SDK call. The SDK callback then answers that result, usually after moving to the activity's UI
 * thread, and clears the field. The constructor creates the account API, registers the session
 * listener and prepares the security SDK and one-key helper before any call arrives. WeChat login
 * hands its result off through a public static field instead.
 */
package com.android.et.english.plugins.login;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.android.et.english.AppConstants;
import com.android.et.english.wxapi.WXEntryActivity;
import com.bytedance.sdk.account.api.BDAccountEvent;
import com.bytedance.sdk.account.api.BDAccountEventListener;
import com.bytedance.sdk.account.api.IBDAccountAPI;
import com.bytedance.sdk.account.api.call.AbsApiCall;
import com.bytedance.sdk.account.api.call.LogoutApiResponse;
import com.bytedance.sdk.account.api.call.MobileApiResponse;
import com.bytedance.sdk.account.api.call.ValidateCodeResponse;
import com.bytedance.sdk.account.impl.BDAccountDelegate;
import com.bytedance.sdk.account.mobile.query.QuickLoginQueryObj;
import com.bytedance.sdk.account.mobile.query.SendCodeQueryObj;
import com.bytedance.sdk.account.mobile.thread.call.QuickLoginCallback;
import com.bytedance.sdk.account.mobile.thread.call.SendCodeCallback;
import com.bytedance.sdk.account.mobile.thread.call.ValidateCodeCallBack;
import com.ss.android.agilelogger.ALog;
import com.ss.android.common.applog.AppLog;
import com.ss.sys.ces.out.ISdk;
import com.ss.sys.ces.out.StcSDKFactory;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

/*
* 本插件包含：
* 1. 发送验证码
* 2. 登录
* 3. 微信登录
* 4. 校验手机验证码
* 5. 登出
* */
public class LoginPlugin implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
    public static String PLUGIN_KEY = "com.android.et.english.plugins.share.LoginPluginPlugin";
    /**
     * Held for the plugin's lifetime: callbacks use its activity to post replies to the UI thread
     * and its context for account lookups.
     */
    PluginRegistry.Registrar mRegistrar;
    MethodChannel.Result mMethodResult;
    /**
     * Set by onListen and cleared by onCancel; while it is null, session-expiry events are
     * dropped, not queued.
     */
    EventChannel.EventSink mEventSink;
    /**
     * Public and static so a WeChat login result can be answered outside this instance; being
     * separate from mMethodResult, it is not overwritten by the other requests.
     */
    public static MethodChannel.Result wxLoginMethodResult;

    /**
     * Created on the first code login and reused afterwards; releaseLoginCallback cancels and
     * clears it so the next login builds a fresh one.
     */
    private QuickLoginCallback mQuickLoginCallback;
    private BDAccountEventListener mAccountEventListener;
    private static final String LOGIN_METHOD_CHANNEL = "com.et.tangyuan/account_plugin_method";
    private static final String LOGIN_EVENT_CHANNEL = "com.et.tangyuan/account_plugin_event";
    private static final int SUCCEED = 0;
    private static final int FAILED = 1;
    private static final String TAG = "login plugin";

    private IBDAccountAPI mAccountApi;
    private String mLoginPhoneNum;
    private String mLastPhoneNum;
    private int mLastScenario;

    /**
     * Private, so instances come only from registerWith.
     */
    private LoginPlugin(PluginRegistry.Registrar registrar) {
        this.mRegistrar = registrar;
        mAccountApi = BDAccountDelegate.createBDAccountApi(registrar.context());
        mAccountEventListener = new BDAccountEventListener() {
            @Override
            public void onReceiveAccountEvent(BDAccountEvent bdAccountEvent) {
                // 会话过期时通知 flutter：method=session_expired_event, args=true
                if(bdAccountEvent.type == 2){
                    // 登录状态过期
                    ALog.e(TAG, "session expired");
                    // Both checks cover an event that arrives before Flutter listens or after it
                    // cancels; the emit is posted to the activity's UI thread, where event sinks
                    // are meant to be used.
                    if(mEventSink != null && mRegistrar != null){
                        Map<String,Object> arg = new HashMap<>();
                        arg.put("method", "session_expired_event");
                        arg.put("args", true);
                        mRegistrar.activity().runOnUiThread(()->{mEventSink.success(arg);});
                    }
                }
            }
        };
        // Added on the shared delegate instance, so expiry events from the account system reach
        // this plugin.
        BDAccountDelegate.instance(registrar.context()).addListener(mAccountEventListener);
        init();
        OneKeyLoginHelper.init(registrar.context());
    }

    /**
     * Configures the security SDK for this app with the session id read from the web cookie and
     * with AppLog's server device id and install id.
     */
    private void init() {
        ISdk sdk = StcSDKFactory.getSDK(mRegistrar.context(), AppConstants.APP_ID);
        sdk.SetRegionType(0); //国际化版本 0：中国地区 1：非中国地区
        sdk.setSession(getSessionId());
        sdk.setParams(AppLog.getServerDeviceId(), AppLog.getInstallId());
    }

    /**
     * One instance serves both channels, so the sink set by onListen is the one the account
     * listener emits to.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        LoginPlugin plugin = new LoginPlugin(registrar);
        MethodChannel channel = new MethodChannel(registrar.messenger(), LOGIN_METHOD_CHANNEL);
        channel.setMethodCallHandler(plugin);
        // 监听登录状态改变
        EventChannel eventChannel = new EventChannel(registrar.messenger(), LOGIN_EVENT_CHANNEL);
        eventChannel.setStreamHandler(plugin);
    }

    // 监听Session 过期
    @Override
    public void onListen(Object o, EventChannel.EventSink eventSink) {
        mEventSink = eventSink;
    }
    @Override
    public void onCancel(Object o) {
        mEventSink = null;
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        // Only the latest pending request's result is kept. Every reply path answers through this field and
        // then nulls it, so a result gets at most one answer, and a newer call overwrites an older
        // pending one.
        String method = methodCall.method;
        switch (method) {
            case "sendLoginAuthCode":
            case "sendNormalAuthCode":
                mMethodResult = result;
                String areaCode = "";
                String phoneNum = "";
                boolean isFirstTimeSendCode = false;
                // A missing or wrongly typed argument falls back to an empty string and the SDK is
                // still called; e.g. no areaCode with phoneNum "2345" sends "2345" alone.
                if (methodCall.argument("areaCode") instanceof String) {
                    areaCode = methodCall.argument("areaCode");
                }
                if (methodCall.argument("phoneNum") instanceof String) {
                    phoneNum = methodCall.argument("phoneNum");
                    mLastPhoneNum = phoneNum;
                }
                if (methodCall.argument("isFirstTimeSendCode") instanceof Boolean) {
                    isFirstTimeSendCode = (boolean) methodCall.argument("isFirstTimeSendCode");
                }
                // The method name picks the scenario for sendCode: 24 for login codes, 22 for
                // normal codes. verifyNormalAuthCode also validates with 22, so a normal code is
                // checked under the scenario it was sent with.
                int scenario;
                if (methodCall.method.equals("sendLoginAuthCode")) {
                    scenario = 24;
                } else {
                    scenario = 22;
                }
                mLastScenario = scenario;
                sendAuthCode(areaCode, phoneNum, scenario);
                break;
            case "loginWithAuthCode":
                mMethodResult = result;
                String loginAreaCode = "";
                String loginPhoneNum = "";
                String authCode = "";
                if (methodCall.argument("areaCode") instanceof String) {
                    loginAreaCode = methodCall.argument("areaCode");
                }
                if (methodCall.argument("phoneNum") instanceof String) {
                    loginPhoneNum = methodCall.argument("phoneNum");
                    mLastPhoneNum = loginPhoneNum;
                }
                if (methodCall.argument("authCode") instanceof String) {
                    authCode = methodCall.argument("authCode");
                }
                loginWithAuthCode(loginAreaCode, loginPhoneNum, authCode);
                break;
            case "verifyNormalAuthCode":
                mMethodResult = result;
                String normalAuthCode = "";
                if (methodCall.argument("authCode") instanceof String) {
                    normalAuthCode = methodCall.argument("authCode");
                }
                verifyNormalAuthCode(normalAuthCode);
                break;
            case "wechatLogin":
                // No reply is given here, so Flutter waits until the static result is answered;
                // mMethodResult is left alone.
                wxLoginMethodResult = result;
                // 调用微信
                WXEntryActivity.wxLogin();
                break;
            case "isLogin":
                // 判断是否登录
                result.success(BDAccountDelegate.instance(mRegistrar.context()).isLogin());
                break;
            case "logout":
                // 用户登出
                mMethodResult = result;
                logout("user_logout");
                break;
            case "getUserPhoneNum":
                // 获取用户手机号用来在App内展示
                String userMobile = BDAccountDelegate.instance(mRegistrar.context()).getUserMobile();
                // A null and an empty mobile both reply with "", so Flutter always receives a
                // String.
                if (userMobile != null && !userMobile.isEmpty()) {
                    result.success(userMobile);
                } else {
                    result.success("");
                }
                break;
            case "releaseLoginCallback":
                // 释放登录回调
                releaseLoginCallback();
                result.success(null);
                break;
            case "getPhoneInfo":
                // The one-key requests go straight to OneKeyLoginHelper with the result and
                // current activity; they do not touch mMethodResult, so a pending code request
                // keeps its result.
                OneKeyLoginHelper.getPhoneInfo(result, mRegistrar.activity());
                break;
            case "oneKeyLogin":
                OneKeyLoginHelper.login(result, mRegistrar.activity());
                break;
            case "updateOneKeyLoginSettings":
                OneKeyLoginHelper.updateSetting(methodCall.argument("settings"));
                result.success(null);
                break;
            default:
                result.notImplemented();
                break;
        }
    }


    /* Summary: 校验验证码
     * Parameters:
     *     @param authCode:验证码(必填)`
     * Return: 无
     */
    private void verifyNormalAuthCode(String authCode) {
        Map<String,Object> arg = new HashMap<>();
        // An empty code is rejected locally without an SDK round trip: Flutter gets code FAILED
        // with a prompt asking for the code.
        if (authCode == null || authCode.isEmpty()) {
            ALog.e(TAG, "auth code is null");
            arg.put("code", FAILED);
            arg.put("errorMsg", "请输入验证码");
            if (mMethodResult != null) {
                mMethodResult.success(arg);
                mMethodResult = null;
            }
            return;
        }

        // These callbacks answer directly, without posting to the UI thread as the login and
        // send-code callbacks do.
        ValidateCodeCallBack bdAccountSmsCall = new ValidateCodeCallBack() {
            @Override
            public void onSuccess(ValidateCodeResponse response) {
                ALog.i(TAG, "verify auth code success");
                if (mMethodResult != null) {
                    Map<String,Object> arg = new HashMap<>();
                    arg.put("code", SUCCEED);
                    mMethodResult.success(arg);
                    mMethodResult = null;
                }
            }

            @Override
            public void onError(ValidateCodeResponse response, int errorCode) {
                if (mMethodResult != null) {
                    Map<String,Object> arg = new HashMap<>();
                    arg.put("code", FAILED);
                    arg.put("errorMsg", response.errorMsg);
                    mMethodResult.success(arg);
                    mMethodResult = null;
                }
            }
        };
        if (mAccountApi != null) {
            mAccountApi.requestValidateSMSCode(authCode, 22, false, 0, null, bdAccountSmsCall);
        } else {
            ALog.e(TAG, "account api is null");
            // Without an API the reply carries only code FAILED and no errorMsg.
            if (mMethodResult != null) {
                arg.put("code", FAILED);
                mMethodResult.success(arg);
                mMethodResult = null;
            }
        }
    }

    /* Summary: 用验证码登录到账户中心
     * Parameters:
     *     @param authCode:验证码(必填)`
     * Return: 无
     */
    private void loginWithAuthCode(String areaCode, String phoneNum, String authCode) {
        mLoginPhoneNum = phoneNum;

        if (mQuickLoginCallback == null) {
            mQuickLoginCallback = new QuickLoginCallback() {
                @Override
                public void onSuccess(MobileApiResponse<QuickLoginQueryObj> mobileApiResponse) {
                    ALog.i(TAG, "login success:" + mobileApiResponse.mobileObj.mMobile);
                    Map<String,Object> arg = new HashMap<>();
                    arg.put("code", SUCCEED);
                    arg.put("userId", AppLog.getUserId());
                    ALog.i(TAG, "login succeed:"+AppLog.getUserId());
                    // The reply is posted to the UI thread. An exception thrown while answering is
                    // swallowed, and the field is cleared only when success returns normally.
                    mRegistrar.activity().runOnUiThread(() -> {
                        try {
                            if (mMethodResult != null) {
                                mMethodResult.success(arg);
                                mMethodResult = null;
                            }
                        }catch (Exception e){
                        }
                    });
                }

                @Override
                public void onError(MobileApiResponse<QuickLoginQueryObj> mobileApiResponse, int errorCode) {
                    String errorMsg = mobileApiResponse.errorMsg;
                    ALog.e(TAG, "login error:" + errorMsg+"error code:" + mobileApiResponse.error);
                    Map<String,Object> arg = new HashMap<>();
                    arg.put("code", FAILED);
                    // For error codes 1104 and 1105 the reply also carries errorCode and, if the
                    // server sent no message, a fixed account-risk text. Any other error sends
                    // only the server's errorMsg, which may be null.
                    if (errorCode == 1105 || errorCode == 1104) {
                        arg.put("errorCode", errorCode);
                        if (errorMsg == null || errorMsg.isEmpty()) errorMsg = "您的账户存在风险，需要验证";
                        arg.put("errorMsg", errorMsg);
                    } else {
                        arg.put("errorMsg", errorMsg);
                    }
                    mRegistrar.activity().runOnUiThread(() -> {
                        if (mMethodResult != null) {
                            mMethodResult.success(arg);
                            mMethodResult = null;
                        }
                    });
                }
            };
        }
        if (mAccountApi != null) {
            // Area code and number are joined with no separator; e.g. "+1" and "2345" give
            // "+12345".
            mAccountApi.quickLogin(areaCode + phoneNum, authCode, null, mQuickLoginCallback);
        } else {
            ALog.e(TAG, "account api is null");
            if (mMethodResult != null) {
                Map<String,Object> arg = new HashMap<>();
                arg.put("code", FAILED);
                mMethodResult.success(arg);
                mMethodResult = null;
            }
        }
    }

    /* Summary: 发送验证码
     * Parameters:
     *     @param areaCode:手机号的区号(必填)`
     *     @param phoneNum:手机号(必填)`
     * Return: 无
     */
    private void sendAuthCode(String areaCode, String phoneNum, int scenario) {
        SendCodeCallback sendCodeCallback = new SendCodeCallback() {
            @Override
            public void onSuccess(MobileApiResponse<SendCodeQueryObj> response) {
                ALog.i(TAG, "send code success");
                // Checked once before building the reply and again on the UI thread, since another
                // callback may clear the field in between. Here the field is cleared even if
                // success throws.
                if (mMethodResult != null) {
                    Map<String,Object> arg = new HashMap<>();
                    arg.put("code", SUCCEED);
                    mRegistrar.activity().runOnUiThread(() -> {
                        if (mMethodResult != null) {
                            try{
                                mMethodResult.success(arg);
                            }catch (Exception e){
                            }
                            mMethodResult = null;
                        }});
                }
            }

            @Override
            public void onError(MobileApiResponse<SendCodeQueryObj> response, int errorCode) {
                ALog.e(TAG, "send code error:" + response.errorMsg + " error code:" + response.error);
                Map<String,Object> arg = new HashMap<>();
                String errorMsg = response.errorMsg;
                arg.put("code", FAILED);
                // Same error shaping as the login callback: errorCode and a fallback message are
                // added only for 1104 and 1105.
                if (errorCode == 1105 || errorCode == 1104) {
                    arg.put("errorCode", errorCode);
                    if (errorMsg == null || errorMsg.isEmpty()) errorMsg = "您的账户存在风险，需要验证";
                    arg.put("errorMsg", errorMsg);
                } else {
                    arg.put("errorMsg", errorMsg);
                }
                mRegistrar.activity().runOnUiThread(() -> {
                    try{
                        if (mMethodResult != null) {
                            mMethodResult.success(arg);
                            mMethodResult = null;
                        }
                    }catch (Exception e){
                    }
                });
            }
        };
        if (mAccountApi != null) {
            // Uses the joined number and the scenario chosen by onMethodCall.
            mAccountApi.sendCode(areaCode + phoneNum, null, scenario, 0, sendCodeCallback);
        } else {
            ALog.e(TAG, "account api is null");
            if (mMethodResult != null) {
                Map<String,Object> arg = new HashMap<>();
                arg.put("code", FAILED);
                mMethodResult.success(arg);
                mMethodResult = null;
            }
        }
    }

    /* Summary: 登出接口
     * Parameters:
     *    @param type:登出原因
     * Return: 无
     */
    private void logout(String type) {
        if (mAccountApi != null) {
            // The reply is the SDK's success flag, posted to the UI thread and answered once
            // through mMethodResult.
            mAccountApi.logout(type, null, new AbsApiCall<LogoutApiResponse>() {
                @Override
                public void onResponse(LogoutApiResponse response) {
                    ALog.i(TAG, "logout:"+response.success);
                    mRegistrar.activity().runOnUiThread(() -> {
                        try {
                            if (mMethodResult != null) {
                                mMethodResult.success(response.success);
                                mMethodResult = null;
                            }
                        } catch (Exception e) {
                        }});
                }
            });
        }
    }

    /**
     * Summary: 释放未释放的登录回调。
     * \namespace
     * \ingroup account_title
     */
    private void releaseLoginCallback() {
        // Does nothing when no login callback exists, so repeated release calls act only once.
        if (mQuickLoginCallback != null) {
            ALog.i(TAG, "releaseLoginCallback");
            mQuickLoginCallback.cancel();
            mQuickLoginCallback = null;
        }
    }

    /**
     * Summary: 从 webView 的 cookie 中获取 sessionId
     * \namespace
     * \ingroup device_param_title
     */
    public static String getSessionId() {
        // Any exception from the cookie store is caught and treated like a missing cookie.
        try {
            String cookieStr = CookieManager.getInstance().getCookie("http://ib.snssdk.com");
            if (!TextUtils.isEmpty(cookieStr)) {
                if (cookieStr.contains("sessionid=")) {
                    // Example: the cookie "a=1; sessionid=abc; b=2" splits into "a=1", "
                    // sessionid=abc" and " b=2". The trimmed second entry matches, and
                    // substring(10) drops the ten-character "sessionid=" prefix, giving "abc".
                    String[] cookies = cookieStr.split(";");
                    for (String temp : cookies) {
                        if (temp.trim().startsWith("sessionid=")) {
                            return temp.trim().substring(10);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        // Returns an empty string when there is no cookie, no sessionid entry or an error, so init
        // always gets a non-null session.
        return "";
    }
}
