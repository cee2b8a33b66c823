package com.ss.android.article.base.app;

import com.bytedance.news.common.settings.api.annotation.ITypeConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class LogV1V3TypeConverter implements ITypeConverter<LogV1V3Model> {
    //解析通用配置
    @Override
    public LogV1V3Model to(String value) {
        LogV1V3Model v1V3Model = new LogV1V3Model();
        // If the JSON cannot be parsed, both flags take the same defaults as a parsed
        // object missing a field, where is_send_v3 defaults to true.
        try {
            JSONObject jsonObject = new JSONObject(value);
            v1V3Model.isSendEventV3 = jsonObject.optBoolean("is_send_v3", true);
            v1V3Model.isOnlySendEventV3 = jsonObject.optBoolean("is_only_send_v3", false);
        } catch (JSONException e) {
            e.printStackTrace();
            v1V3Model.isSendEventV3 = true;
        }
        return v1V3Model;
    }

    @Override
    public String from(LogV1V3Model value) {
        return null;
    }
}
