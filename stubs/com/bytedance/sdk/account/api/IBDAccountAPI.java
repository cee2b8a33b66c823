// Stands in for the account SDK's IBDAccountAPI: the sign-in requests.
package com.bytedance.sdk.account.api;

import com.bytedance.sdk.account.api.call.AbsApiCall;
import com.bytedance.sdk.account.api.call.LogoutApiResponse;
import com.bytedance.sdk.account.api.callback.LoginByTicketCallback;
import com.bytedance.sdk.account.mobile.thread.call.QuickLoginCallback;
import com.bytedance.sdk.account.mobile.thread.call.SendCodeCallback;
import com.bytedance.sdk.account.mobile.thread.call.ValidateCodeCallBack;

import java.util.Map;

public interface IBDAccountAPI {
    void sendCode(String mobile, String captcha, int scenario, int retryType, SendCodeCallback callback);

    void quickLogin(String mobile, String code, String captcha, QuickLoginCallback callback);

    void requestValidateSMSCode(String code, int scenario, boolean needTicket, int type, String extra,
            ValidateCodeCallBack callback);

    void logout(String logoutFrom, Map<String, String> extra, AbsApiCall<LogoutApiResponse> callback);

    void quickAuthLoginContinue(String ticket, Map<String, String> extra, LoginByTicketCallback callback);
}
