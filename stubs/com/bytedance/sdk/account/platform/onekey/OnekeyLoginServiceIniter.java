// Stands in for the account SDK's OnekeyLoginServiceIniter: registers the one-key login service.
// No carrier SDK is here, so the service finds no carrier and every call fails with "no_carrier".
package com.bytedance.sdk.account.platform.onekey;

import android.content.Context;

import com.bytedance.sdk.account.platform.api.IOnekeyLoginService;
import com.bytedance.sdk.account.platform.base.AuthorizeCallback;
import com.bytedance.sdk.account.platform.base.AuthorizeFramework;
import com.bytedance.sdk.account.platform.base.OnekeyLoginErrorResponse;

public class OnekeyLoginServiceIniter {
    public OnekeyLoginServiceIniter(OnekeyLoginConfig config) {
    }

    public void init(Context context) {
        AuthorizeFramework.registerService(IOnekeyLoginService.class, new IOnekeyLoginService() {
            @Override
            public void getPhoneInfo(AuthorizeCallback callback) {
                callback.onError(noCarrier());
            }

            @Override
            public void getAuthToken(AuthorizeCallback callback) {
                callback.onError(noCarrier());
            }
        });
    }

    private static OnekeyLoginErrorResponse noCarrier() {
        OnekeyLoginErrorResponse response = new OnekeyLoginErrorResponse();
        response.errorType = "no_carrier";
        response.platformErrorMsg = "no carrier found";
        return response;
    }
}
