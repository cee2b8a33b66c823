// Stands in for the account SDK's QuickLoginCallback.
package com.bytedance.sdk.account.mobile.thread.call;

import com.bytedance.sdk.account.api.call.MobileApiResponse;
import com.bytedance.sdk.account.api.call.ResultCallback;
import com.bytedance.sdk.account.mobile.query.QuickLoginQueryObj;

public abstract class QuickLoginCallback extends ResultCallback<MobileApiResponse<QuickLoginQueryObj>> {
}
