/*
 * Parses response text into a JSONObject and passes it to the subclass's response method. An empty
 * body, text that is not valid JSON and any network failure all reach response as the error object
 * from getErrorObj instead. Subclasses therefore get a single callback and detect failure by its
 * error_code key.
 */
package com.android.et.english.plugins.pay.cjpay.httpservice;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对于相应结果已处理，并返回response的请求器
 */

public abstract class TTCJPayINetResponse extends TTCJPayNetCallback {

    @Override
    protected void handleResponse(String content, TTCJPayINetRequest httpRequest) {
        if (TextUtils.isEmpty(content)) {
            handleFailure(httpRequest);
            return;
        }

        JSONObject result = null;
        try {
            result = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (result == null) {
            handleFailure(httpRequest);
        } else {
            response(httpRequest, result);
        }
    }

    /**
     * 发生错误的hander处理
     */
    @Override
    protected void handleFailure(TTCJPayINetRequest httpRequest) {
        response(httpRequest, getErrorObj());
    }

    public abstract void response(TTCJPayINetRequest httpRequest,
                                  JSONObject response);
}
