// Stands in for the account SDK's LoginByTicketCallback.
package com.bytedance.sdk.account.api.callback;

import com.bytedance.sdk.account.api.call.ResultCallback;
import com.bytedance.sdk.account.api.response.LoginByTicketResponse;

public abstract class LoginByTicketCallback extends ResultCallback<LoginByTicketResponse> {
}
