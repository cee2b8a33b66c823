// Stands in for the account SDK's AuthorizeErrorResponse.
package com.bytedance.sdk.account.platform.base;

public class AuthorizeErrorResponse {
}
