/*
 * Bridges a carrier one-key phone login SDK to a Flutter MethodChannel. init registers the mobile,
 * unicom and telecom credentials with the login service, which getPhoneInfo and login later obtain
 * from AuthorizeFramework to fetch phone data or an auth token. Every callback path is turned into
 * a plain map (code, errMsg, securityPhone, netType) and handed to resultSuccess, which posts the
 * reply on the activity's UI thread. Failures come back as successful replies carrying an error
 * message, never through result.error. updateSetting separately feeds one JSON settings string to
 * both the account SDK and the push service.
 */
package com.android.et.english.plugins.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.android.et.english.MainApplication;
import com.bytedance.push.BDPush;
import com.bytedance.sdk.account.api.callback.LoginByTicketCallback;
import com.bytedance.sdk.account.api.response.LoginByTicketResponse;
import com.bytedance.sdk.account.impl.BDAccountDelegate;
import com.bytedance.sdk.account.platform.OneKeyOnlyLoginAdapter;
import com.bytedance.sdk.account.platform.api.IAccountSettingsService;
import com.bytedance.sdk.account.platform.api.IOnekeyLoginService;
import com.bytedance.sdk.account.platform.base.AuthorizeCallback;
import com.bytedance.sdk.account.platform.base.AuthorizeErrorResponse;
import com.bytedance.sdk.account.platform.base.AuthorizeFramework;
import com.bytedance.sdk.account.platform.base.OnekeyLoginErrorResponse;
import com.bytedance.sdk.account.platform.onekey.OnekeyLoginConfig;
import com.bytedance.sdk.account.platform.onekey.OnekeyLoginServiceIniter;
import com.bytedance.sdk.account.user.IBDAccountUserEntity;
import com.ss.android.agilelogger.ALog;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneKeyLoginHelper {
    private static final String TAG = OneKeyLoginHelper.class.getSimpleName();



    /**
     * 平台提供的移动appId
     */
    private static final String CM_APP_ID = "YOUR_CM_APP_ID";
    /**
     * 平台提供的移动AppKey
     */
    private static final String CM_APP_KEY = "YOUR_CM_APP_KEY";
    /**
     * 平台提供的联通appId
     */
    private static final String CU_APP_ID = "YOUR_CU_APP_ID";
    /**
     * 平台提供的联通AppKey
     */
    private static final String CU_APP_KEY = "YOUR_CU_APP_KEY";

    /**
     * 平台提供的telecom appId
     */
    private static final String CT_APP_KEY = "YOUR_CT_APP_KEY";
    /**
     * 平台提供的telecom AppKey
     */
    private static final String CT_APP_SECRET = "YOUR_CT_APP_SECRET";


    /**
     * 一键登录方式初始化
     * 根据联通/电信/移动sdk供应商提供的AppId与AppKey
     *
     * @param context ApplicationContext
     */
    public static void init(Context context) {
        // The three carrier settings are chained into one config, and the monitor lambda writes
        // each event it receives, with its params, to the debug log.
        OnekeyLoginConfig onekeyLoginConfig = new OnekeyLoginConfig()
                .setCMSetting(CM_APP_ID, CM_APP_KEY)
                .setCUSetting(CU_APP_ID, CU_APP_KEY)
                .setCTSetting(CT_APP_KEY, CT_APP_SECRET)
                .setMonitor((event, params) -> ALog.d(TAG, "event:" + event + ",params:" + params));
        OnekeyLoginServiceIniter onekeyLoginServiceIniter = new OnekeyLoginServiceIniter(onekeyLoginConfig);
        // The application context is passed, so the initializer never receives the caller's
        // activity even if one is given.
        onekeyLoginServiceIniter.init(context.getApplicationContext());
    }


    /**
     * 刷新sdk 中的setting
     */
    public static void updateSetting(String settings) {
        // If the account SDK returns no settings service, the push settings are not updated
        // either.
        IAccountSettingsService settingsService = BDAccountDelegate.getSettingsInstance(MainApplication.getInstance());
        if (settingsService != null) {
            try {
                // The string is parsed once for each consumer. Malformed JSON throws at the first
                // parse, so neither service is updated and the error is only printed.
                settingsService.updateSettings(new JSONObject(settings));
                BDPush.getPushService().updateSettings(MainApplication.getInstance(), new JSONObject(settings));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 获取手机信息
     */
    public static void getPhoneInfo(MethodChannel.Result result, Activity activity) {
        AuthorizeFramework.getService(IOnekeyLoginService.class).getPhoneInfo(new AuthorizeCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                // Keys missing from the bundle are left out of the map rather than sent as null,
                // so the Dart side has to treat securityPhone and netType as optional.
                String security_phone = bundle.getString("security_phone");
                String net_type = bundle.getString("net_type");

                Map map = new HashMap<String, Object>();
                if (security_phone != null) {
                    map.put("securityPhone", security_phone);
                }
                if (net_type != null) {
                    map.put("netType", net_type);
                }
                resultSuccess(result, map, activity);
            }

            @Override
            public void onError(AuthorizeErrorResponse response) {
                // Errors are still sent through success. A carrier error yields {errMsg: ...} and
                // any other error yields an empty map, so the caller tells the outcome from which
                // keys are present.
                if (response instanceof OnekeyLoginErrorResponse) {
                    String errMsg = getErrMsgByResponse((OnekeyLoginErrorResponse) response);

                    Map map = new HashMap<String, Object>();
                    map.put("errMsg", errMsg);
                    resultSuccess(result, map, activity);
                } else {
                    resultSuccess(result, new HashMap<String, Object>(), activity);
                }
            }
        });
    }

    /**
     * 一键登录方式获取token
     */
    public static void login(MethodChannel.Result result, Activity activity) {
        // 初始化一键登录方式的适配器 OneKeyOnlyLoginAdapter
        OneKeyOnlyLoginAdapter adapter = new OneKeyOnlyLoginAdapter(MainApplication.getInstance()) {
            @Override
            public void onLoginSuccess(LoginByTicketResponse loginByTicketResponse) {
                loginSuccess(result, loginByTicketResponse, activity);
            }

            @Override
            public void onLoginError(AuthorizeErrorResponse errorResponse) {
                // Only carrier errors can carry a continuation ticket. Any other error type ends
                // as code 1 with an empty errMsg.
                if (errorResponse instanceof OnekeyLoginErrorResponse) {
                    OnekeyLoginErrorResponse response = (OnekeyLoginErrorResponse) errorResponse;
                    String quickLoginTicket = response.smsCodeKey;
                    // When the ticket is used, the continuation's own callbacks take over
                    // reporting, so exactly one reply is still sent whichever way the login ends.
                    if (quickLoginTicket != null && !quickLoginTicket.isEmpty()) {
                        //一键登录失败但返回了quickLoginTicket时，用它继续快捷登录
                        BDAccountDelegate.createBDAccountApi(MainApplication.getInstance())
                                .quickAuthLoginContinue(quickLoginTicket, null, new LoginByTicketCallback() {
                            @Override
                            public void onSuccess(LoginByTicketResponse response) {
                                loginSuccess(result, response, activity);
                            }

                            @Override
                            public void onError(LoginByTicketResponse response, int errorCode) {
                                // For example, error code 1001 with errorMsg "x" is reported as
                                // "error:1001 msg:x".
                                loginError(result, "error:" + errorCode + " msg:" + response.errorMsg, activity);
                            }
                        });
                    } else {
                        String errMsg = getErrMsgByResponse(response);

                        loginError(result, errMsg, activity);
                    }
                } else {
                    loginError(result, "", activity);
                }

            }
        };

        // The adapter receives both the token-exchange result and errors; nothing is replied until
        // one of its callbacks runs.
        AuthorizeFramework.getService(IOnekeyLoginService.class).getAuthToken(adapter);
    }

    /**
     * Flattens the four diagnostic fields into one line, e.g. "errorType:1 platformErrorCode:2
     * platformErrorMsg:m rawResult:r"; a null field appears as the text null.
     */
    private static String getErrMsgByResponse(OnekeyLoginErrorResponse response) {
        return "errorType:" + response.errorType + " platformErrorCode:" +
                response.platformErrorCode + " platformErrorMsg:" +
                response.platformErrorMsg + " rawResult:" + response.rawResult;
    }

    /**
     * Logs the user data from the response and replies {code: 0}; no user fields are passed back
     * over the channel.
     */
    private static void loginSuccess(MethodChannel.Result result, LoginByTicketResponse response, Activity activity) {
        //在这一步可通过账户信息获取api进一步获取用户信息
        IBDAccountUserEntity userInfo = response.mUserInfo;
        ALog.d(TAG, "loginSuccess:" + userInfo.getUserData());

        Map map = new HashMap<String, Object>();
        map.put("code", 0);
        resultSuccess(result, map, activity);
    }

    /**
     * Replies {code: 1, errMsg: ...}, the same shape whether the error came from the token step or
     * from the ticket continuation.
     */
    private static void loginError(MethodChannel.Result result, String errMsg, Activity activity) {
        ALog.d(TAG, "loginError:" + errMsg);

        Map map = new HashMap<String, Object>();
        map.put("code", 1);
        map.put("errMsg", errMsg);
        resultSuccess(result, map, activity);
    }

    /**
     * Flutter requires Result methods to run on the platform main thread, and SDK callbacks may
     * arrive on other threads, so the reply is posted through runOnUiThread. Any exception thrown
     * while posting is caught and discarded, and in that case no reply is sent.
     */
    private static void resultSuccess(MethodChannel.Result result, Object data, Activity activity) {
        try {
            activity.runOnUiThread(() -> {
                result.success(data);
            });
        } catch (Exception e) {
        }
    }
}
