// Stands in for the account SDK's OnekeyLoginErrorResponse: why a carrier one-key call failed.
package com.bytedance.sdk.account.platform.base;

public class OnekeyLoginErrorResponse extends AuthorizeErrorResponse {
    public String errorType;
    public String platformErrorCode;
    public String platformErrorMsg;
    public String rawResult;
    public String smsCodeKey;
}
