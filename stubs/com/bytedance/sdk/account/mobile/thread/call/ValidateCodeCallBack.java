// Stands in for the account SDK's ValidateCodeCallBack.
package com.bytedance.sdk.account.mobile.thread.call;

import com.bytedance.sdk.account.api.call.ResultCallback;
import com.bytedance.sdk.account.api.call.ValidateCodeResponse;

public abstract class ValidateCodeCallBack extends ResultCallback<ValidateCodeResponse> {
}
