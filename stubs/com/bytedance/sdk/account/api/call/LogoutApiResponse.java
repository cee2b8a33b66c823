// Stands in for the account SDK's LogoutApiResponse.
package com.bytedance.sdk.account.api.call;

public class LogoutApiResponse extends BaseApiResponse {
}
