// Stands in for the account SDK's IAccountSettingsService.
package com.bytedance.sdk.account.platform.api;

import org.json.JSONObject;

public interface IAccountSettingsService {
    void updateSettings(JSONObject settings);
}
