// Stands in for the account SDK's BDAccountDelegate. Sign-in is not rebuilt here: there is no
// account server, nobody is ever signed in, and every request answers through its callback's
// failure path with ERROR_NO_SERVER.
package com.bytedance.sdk.account.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.account.api.BDAccountEventListener;
import com.bytedance.sdk.account.api.IBDAccountAPI;
import com.bytedance.sdk.account.api.call.AbsApiCall;
import com.bytedance.sdk.account.api.call.BaseApiResponse;
import com.bytedance.sdk.account.api.call.LogoutApiResponse;
import com.bytedance.sdk.account.api.call.MobileApiResponse;
import com.bytedance.sdk.account.api.call.ValidateCodeResponse;
import com.bytedance.sdk.account.api.callback.LoginByTicketCallback;
import com.bytedance.sdk.account.api.response.LoginByTicketResponse;
import com.bytedance.sdk.account.mobile.thread.call.QuickLoginCallback;
import com.bytedance.sdk.account.mobile.thread.call.SendCodeCallback;
import com.bytedance.sdk.account.mobile.thread.call.ValidateCodeCallBack;
import com.bytedance.sdk.account.platform.api.IAccountSettingsService;
import com.ss.android.TTAccountConfig;
import com.ss.android.account.TTAccountInit;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request calls its callback at once, on the caller's thread and before the request method
 * returns; the SDK instead sends the request over the network and answers later. A canceled or
 * null callback gets no answer. tryUpdateUserInfo sends no request either: it only reports a
 * failure event to the config's monitor on the main looper. A second call before the first has run
 * drops the first, and stopUpdateUserInfo drops any pending one.
 */
public class BDAccountDelegate implements IBDAccountAPI {
    public static final int ERROR_NO_SERVER = -1;
    public static final String ERROR_NO_SERVER_MSG = "no account server";
    /** The event a user-info refresh reports to the config's monitor. */
    public static final String EVENT_USER_INFO = "account_user_info_update";

    private static final BDAccountDelegate sInstance = new BDAccountDelegate();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static BDAccountDelegate instance(Context context) {
        return sInstance;
    }

    public static IBDAccountAPI createBDAccountApi(Context context) {
        return sInstance;
    }

    public static IAccountSettingsService getSettingsInstance(Context context) {
        // Nothing here is steered by the account settings.
        return settings -> {
        };
    }

    public boolean isLogin() {
        return false;
    }

    public String getUserMobile() {
        return null;
    }

    public void addListener(BDAccountEventListener listener) {
        // No session ever starts or expires, so no account event is sent.
    }

    /** Refreshes the user info on the main looper; the refresh fails and is reported to the monitor. */
    public void tryUpdateUserInfo(String scene) {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(() -> {
            TTAccountConfig config = TTAccountInit.getConfig();
            if (config == null || config.getMonitor() == null) {
                return;
            }
            JSONObject params = new JSONObject();
            try {
                params.put("scene", scene).put("error_code", ERROR_NO_SERVER).put("error_msg", ERROR_NO_SERVER_MSG);
            } catch (JSONException ignored) {
            }
            config.getMonitor().onEvent(EVENT_USER_INFO, params);
        });
    }

    public void stopUpdateUserInfo() {
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void sendCode(String mobile, String captcha, int scenario, int retryType, SendCodeCallback callback) {
        refuse(callback, new MobileApiResponse<>());
    }

    @Override
    public void quickLogin(String mobile, String code, String captcha, QuickLoginCallback callback) {
        refuse(callback, new MobileApiResponse<>());
    }

    @Override
    public void requestValidateSMSCode(String code, int scenario, boolean needTicket, int type, String extra,
            ValidateCodeCallBack callback) {
        refuse(callback, new ValidateCodeResponse());
    }

    @Override
    public void logout(String logoutFrom, Map<String, String> extra, AbsApiCall<LogoutApiResponse> callback) {
        refuse(callback, new LogoutApiResponse());
    }

    @Override
    public void quickAuthLoginContinue(String ticket, Map<String, String> extra, LoginByTicketCallback callback) {
        refuse(callback, new LoginByTicketResponse());
    }

    private static <T extends BaseApiResponse> void refuse(AbsApiCall<T> callback, T response) {
        response.success = false;
        response.error = ERROR_NO_SERVER;
        response.errorMsg = ERROR_NO_SERVER_MSG;
        if (callback != null && !callback.isCanceled()) {
            callback.onResponse(response);
        }
    }
}
