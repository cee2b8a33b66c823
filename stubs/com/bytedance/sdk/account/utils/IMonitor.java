// Stands in for the account SDK's IMonitor: where the account SDK sends its events.
package com.bytedance.sdk.account.utils;

import org.json.JSONObject;

public interface IMonitor {
    void onEvent(String eventName, JSONObject jsonObject);

    void setAppLogInfo(long userId, String sessionKey);
}
