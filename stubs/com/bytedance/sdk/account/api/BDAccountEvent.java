// Stands in for the account SDK's BDAccountEvent: a change of the session (type 2: it expired).
package com.bytedance.sdk.account.api;

public class BDAccountEvent {
    public int type;
}
