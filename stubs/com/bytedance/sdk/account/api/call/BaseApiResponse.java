// Stands in for the account SDK's base response: success, error code and error message.
package com.bytedance.sdk.account.api.call;

public class BaseApiResponse {
    public boolean success;
    public int error;
    public String errorMsg;
}
