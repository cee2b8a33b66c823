// Stands in for the account SDK's ValidateCodeResponse.
package com.bytedance.sdk.account.api.call;

public class ValidateCodeResponse extends BaseApiResponse {
}
