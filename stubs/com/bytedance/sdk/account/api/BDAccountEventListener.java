// Stands in for the account SDK's BDAccountEventListener.
package com.bytedance.sdk.account.api;

public interface BDAccountEventListener {
    void onReceiveAccountEvent(BDAccountEvent event);
}
