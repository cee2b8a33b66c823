// Stands in for the account SDK's OnekeyLoginConfig: the carriers' app ids and keys and a monitor.
// No carrier SDK is here (see OnekeyLoginServiceIniter), so they steer nothing.
package com.bytedance.sdk.account.platform.onekey;

import org.json.JSONObject;

public class OnekeyLoginConfig {
    public interface Monitor {
        void onEvent(String event, JSONObject params);
    }

    public OnekeyLoginConfig setCMSetting(String appId, String appKey) {
        return this;
    }

    public OnekeyLoginConfig setCUSetting(String appId, String appKey) {
        return this;
    }

    public OnekeyLoginConfig setCTSetting(String appKey, String appSecret) {
        return this;
    }

    public OnekeyLoginConfig setMonitor(Monitor monitor) {
        return this;
    }
}
