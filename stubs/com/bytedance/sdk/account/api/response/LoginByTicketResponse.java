// Stands in for the account SDK's LoginByTicketResponse: the signed-in user on success.
package com.bytedance.sdk.account.api.response;

import com.bytedance.sdk.account.api.call.BaseApiResponse;
import com.bytedance.sdk.account.user.IBDAccountUserEntity;

public class LoginByTicketResponse extends BaseApiResponse {
    public IBDAccountUserEntity mUserInfo;
}
