package com.bytedance.bdturing.methods;

import com.bytedance.bdturing.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The messages between the verification page and the SDK, all JSON objects:
 * {"type", "func", "callback_id", "code", "data"}. The page sends func, callback_id and data; an
 * answer carries the callback_id of the call it answers.
 */
public class JsCallParser {
    private String mFunc = "";
    private String mCallbackId = "";
    private JSONObject mData = new JSONObject();

    /** Reads a call from the page; a message that is not JSON leaves func empty. */
    public JsCallParser(String message) {
        try {
            JSONObject json = new JSONObject(message);
            mFunc = json.optString("func");
            mCallbackId = json.optString("callback_id");
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                mData = data;
            }
        } catch (JSONException e) {
            LogUtil.printException(e);
        }
    }

    public String getFunc() {
        return mFunc;
    }

    public JSONObject getData() {
        return mData;
    }

    /** A call from the SDK to the page, or null if it can't be built. */
    public static String parseNativeCallJs(int code, String func, String type, JSONObject data, String callbackId) {
        try {
            return message(code, func, type, data, callbackId).toString();
        } catch (JSONException e) {
            LogUtil.printException(e);
            return null;
        }
    }

    /** The answer to the page's call that parser read. */
    public static JSONObject parseNativeResponse(int code, String type, JSONObject data, JsCallParser parser)
            throws JSONException {
        return message(code, parser.mFunc, type, data, parser.mCallbackId);
    }

    /** The events of a getData answer, or null if it holds none. */
    public static JSONArray parseGetDataResponse(String response) {
        try {
            return new JSONObject(response).getJSONObject("data").optJSONArray("data");
        } catch (JSONException e) {
            LogUtil.printException(e);
            return null;
        }
    }

    private static JSONObject message(int code, String func, String type, JSONObject data, String callbackId)
            throws JSONException {
        return new JSONObject().put("type", type).put("func", func).put("callback_id", callbackId)
                .put("code", code).put("data", data);
    }
}
