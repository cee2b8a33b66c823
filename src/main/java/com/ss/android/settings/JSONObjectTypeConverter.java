/*
 * Converts settings values between stored text and org.json JSONObject in both directions: text
 * that doesn't parse becomes null, and a null object becomes null text.
 */
package com.ss.android.settings;

import com.bytedance.news.common.settings.api.annotation.ITypeConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectTypeConverter implements ITypeConverter<JSONObject> {

    /**
     * Null when the stored text is not a JSON object.
     */
    @Override
    public JSONObject to(String value) {
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String from(JSONObject value) {
        return value == null ? null : value.toString();
    }
}
