// Stands in for the account SDK's QuickLoginQueryObj: the phone number of a code login.
package com.bytedance.sdk.account.mobile.query;

public class QuickLoginQueryObj {
    public String mMobile;
}
