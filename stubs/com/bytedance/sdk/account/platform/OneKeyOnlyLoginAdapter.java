// Stands in for the account SDK's OneKeyOnlyLoginAdapter: turns a carrier token into a sign-in.
// The account stand-in refuses every sign-in, so a token too ends in onLoginError.
package com.bytedance.sdk.account.platform;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.sdk.account.api.response.LoginByTicketResponse;
import com.bytedance.sdk.account.platform.base.AuthorizeCallback;
import com.bytedance.sdk.account.platform.base.AuthorizeErrorResponse;
import com.bytedance.sdk.account.platform.base.OnekeyLoginErrorResponse;

public abstract class OneKeyOnlyLoginAdapter implements AuthorizeCallback {
    protected OneKeyOnlyLoginAdapter(Context context) {
    }

    public abstract void onLoginSuccess(LoginByTicketResponse response);

    public abstract void onLoginError(AuthorizeErrorResponse response);

    @Override
    public void onSuccess(Bundle bundle) {
        OnekeyLoginErrorResponse response = new OnekeyLoginErrorResponse();
        response.errorType = "login_refused";
        onLoginError(response);
    }

    @Override
    public void onError(AuthorizeErrorResponse response) {
        onLoginError(response);
    }
}
