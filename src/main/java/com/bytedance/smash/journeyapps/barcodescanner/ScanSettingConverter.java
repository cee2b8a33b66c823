/*
 * Turns the stored JSON string into a ScanSettingModel. disable becomes true for any non-zero
 * "disable" value, and a missing safe_url_prefix falls back to a built-in URL. JSON that fails to
 * parse returns a new model whose fields are left unset.
 */
package com.bytedance.smash.journeyapps.barcodescanner;

import com.bytedance.news.common.settings.api.annotation.ITypeConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanSettingConverter implements ITypeConverter<ScanSettingModel> {
    @Override
    public ScanSettingModel to(String content) {
        ScanSettingModel model = new ScanSettingModel();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            model.disable = jsonObject.optInt("disable", 0) != 0;
            model.safeUrlPrefix = jsonObject.optString("safe_url_prefix", "https://link.example/?aid=13&lang=zh&scene=qrcode&target=");
        }
        return model;
    }

    @Override
    public String from(ScanSettingModel model) {
        return null;
    }
}
