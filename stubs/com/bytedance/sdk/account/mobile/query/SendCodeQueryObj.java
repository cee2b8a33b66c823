// Stands in for the account SDK's SendCodeQueryObj.
package com.bytedance.sdk.account.mobile.query;

public class SendCodeQueryObj {
}
