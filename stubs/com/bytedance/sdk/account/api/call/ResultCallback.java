// Stands in for the account SDK's request callbacks: splits an answer into success and error.
package com.bytedance.sdk.account.api.call;

public abstract class ResultCallback<T extends BaseApiResponse> extends AbsApiCall<T> {
    public abstract void onSuccess(T response);

    public abstract void onError(T response, int errorCode);

    @Override
    public void onResponse(T response) {
        if (response.success) {
            onSuccess(response);
        } else {
            onError(response, response.error);
        }
    }
}
