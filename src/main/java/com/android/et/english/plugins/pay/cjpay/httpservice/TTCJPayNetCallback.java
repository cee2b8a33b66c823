/*
 * Base okhttp Callback that reduces both outcomes to two hooks. A response's full body text goes
 * to handleResponse and a failed call goes to handleFailure. Each hook also gets the
 * TTCJPayINetRequest recovered from the okhttp request's tag. getErrorObj supplies a standard
 * error JSON that subclasses use to report failures.
 */
package com.android.et.english.plugins.pay.cjpay.httpservice;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础返回，直接返回response content
 */

public abstract class TTCJPayNetCallback implements Callback {
    private static final String TAG = "HttpProviderWrapper";

    public static final String NET_ERROR_MESSAGE = "Network error, please try again";

    public static final int NET_ERROR_CODE = -99;

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Reads the whole body as a string whatever the HTTP status, so non-2xx replies still
        // reach handleResponse; the body can be read only once.
        String content =  response.body().string();
        Log.i(TAG, "content:" + content);
        handleResponse(content, getRequest(response.request()));
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        handleFailure(getRequest(call.request()));
    }

    /**
     * Returns null when the request has no tag or a tag of another type; TTCJPayHttpRequest tags
     * itself, so its requests resolve back to it.
     */
    protected TTCJPayINetRequest getRequest(Request request) {
        TTCJPayINetRequest httpRequest = null;
        if (request != null) {
            Object tag = request.tag();
            if (tag instanceof TTCJPayINetRequest) {
                httpRequest = (TTCJPayINetRequest) tag;
            }
        }
        return httpRequest;
    }

    /**
     * 服务返回成功，各处理的类进行处理
     */
    protected abstract void handleResponse(String content, TTCJPayINetRequest request);

    /**
     * 发生回调错误的处理
     */
    protected abstract void handleFailure(TTCJPayINetRequest request);

    /**
     * 返回对应的错误信息
     */
    protected JSONObject getErrorObj() {
        // Gives {"error_code": -99, "error_msg": NET_ERROR_MESSAGE}.
        JSONObject result = new JSONObject();
        try {
            result.put("error_code", NET_ERROR_CODE);
            result.put("error_msg", NET_ERROR_MESSAGE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
