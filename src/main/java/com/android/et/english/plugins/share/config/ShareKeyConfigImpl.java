/*
 * Gives the share SDK a JSON object of per-platform app keys, one entry for WeChat and one for QQ;
 * if building it throws, the exception is printed and null is returned.
 */
package com.android.et.english.plugins.share.config;

import com.bytedance.ug.sdk.share.api.depend.IShareKeyConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareKeyConfigImpl implements IShareKeyConfig {
    @Override
    public JSONObject getKeys() {
        try {
            JSONObject object = new JSONObject();
            object.put("wechat", "YOUR_WECHAT_APP_ID");
            object.put("qq", "YOUR_QQ_APP_ID");
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
