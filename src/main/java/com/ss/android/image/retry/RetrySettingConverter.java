/*
 * Parses a JSON settings string into a retry model. open is true only when use_dynamic_strategy is
 * 1, and the two timeout lists come from the retry_connect_timeout and retry_read_timeout arrays.
 * If the string is not valid JSON, or either array is missing, the built-in default model is
 * returned instead.
 */
package com.ss.android.image.retry;

import com.bytedance.news.common.settings.api.annotation.ITypeConverter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrySettingConverter implements ITypeConverter<RetrySettingModel> {

    @Override
    public RetrySettingModel to(String rawValue) {

        RetrySettingModel retrySettingModel = new RetrySettingModel();

        JSONObject jsonObject = null;

        // Malformed input throws here; jsonObject then stays null and the default is returned.
        try {
            jsonObject = new JSONObject(rawValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject != null) {

            // optInt gives 0 for a missing or non-numeric field, so absence means off, and a value
            // such as 2 also gives false.
            retrySettingModel.open = jsonObject.optInt("use_dynamic_strategy") == 1;

            // connectTimeout
            retrySettingModel.connectTimeOuts = getListByJSON(jsonObject, "retry_connect_timeout");

            // readTimeout
            retrySettingModel.readTimeOuts = getListByJSON(jsonObject, "retry_read_timeout");

            // An empty array still counts as present, so a model with an empty list can be
            // returned.
            if (retrySettingModel.connectTimeOuts != null && retrySettingModel.readTimeOuts != null) {
                return retrySettingModel;
            }
        }

        // Reached on a parse failure or a missing array. Any open flag that was already parsed is
        // discarded here.
        return new DefaultRetrySettingModel().create();
    }

    private ArrayList<Integer> getListByJSON(JSONObject jsonObject, String key) {
        JSONArray jsonArray = jsonObject.optJSONArray(key);
        if (jsonArray != null) {
            int length = jsonArray.length();
            ArrayList<Integer> strategyList = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                try {
                    // Elements that are not Integer throw ClassCastException and are skipped, so
                    // the list can be shorter than the array. For example, [3000, "x", 5000]
                    // yields [3000, 5000].
                    strategyList.add((Integer) jsonArray.get(i));
                } catch (JSONException | ClassCastException e) {
                    e.printStackTrace();
                }
            }
            return strategyList;
        }
        return null;
    }

    @Override
    public String from(RetrySettingModel clazz) {
        return null;
    }
}
