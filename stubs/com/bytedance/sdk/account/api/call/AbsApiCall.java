// Stands in for the account SDK's AbsApiCall: the answer of one request; a canceled call gets none.
package com.bytedance.sdk.account.api.call;

public abstract class AbsApiCall<T extends BaseApiResponse> {
    private volatile boolean mCanceled;

    public abstract void onResponse(T response);

    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }
}
