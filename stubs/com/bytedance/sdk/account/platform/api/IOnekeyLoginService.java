// Stands in for the account SDK's IOnekeyLoginService: carrier one-key login.
package com.bytedance.sdk.account.platform.api;

import com.bytedance.sdk.account.platform.base.AuthorizeCallback;

public interface IOnekeyLoginService {
    void getPhoneInfo(AuthorizeCallback callback);

    void getAuthToken(AuthorizeCallback callback);
}
