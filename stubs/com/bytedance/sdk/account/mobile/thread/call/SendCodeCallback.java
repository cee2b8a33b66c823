// Stands in for the account SDK's SendCodeCallback.
package com.bytedance.sdk.account.mobile.thread.call;

import com.bytedance.sdk.account.api.call.MobileApiResponse;
import com.bytedance.sdk.account.api.call.ResultCallback;
import com.bytedance.sdk.account.mobile.query.SendCodeQueryObj;

public abstract class SendCodeCallback extends ResultCallback<MobileApiResponse<SendCodeQueryObj>> {
}
