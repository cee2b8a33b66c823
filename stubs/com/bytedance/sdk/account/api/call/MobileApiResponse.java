// Stands in for the account SDK's MobileApiResponse: the answer of a phone request.
package com.bytedance.sdk.account.api.call;

public class MobileApiResponse<T> extends BaseApiResponse {
    public T mobileObj;
}
