/*
 * Collects the http/https pages a WebView visits into a JSON array and sends them as one
 * webview_history_tracker event. addPagesObject creates the array lazily and appends an entry with
 * the encoded URL, a millisecond timestamp and the jump type. reportPagesInfo sends the array
 * under the pages key and then drops it, so the next report starts empty.
 */
package com.ss.android.newmedia.helper;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.util.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用 WebView 上报模块，用于统计用户在发生跳转前的路径
 */
public class WebHistoryTrackerHelper {
    private JSONArray mPagesArray;

    /**
     * 记录一次页面跳转，jumpType 为跳转类型
     */
    public void addPagesObject(String url, int jumpType) {
        // 仅处理 http/https 为前缀的 URLs
        if (!HttpUtils.isHttpUrl(url)) {
            return;
        }
        if (mPagesArray == null) {
            mPagesArray = new JSONArray();
        }
        long curTimeMs = System.currentTimeMillis();
        try {
            JSONObject obj = new JSONObject();
            obj.put("url", StringUtils.strEncode(url));
            obj.put("timestamp", curTimeMs);
            obj.put("jump_type", jumpType);
            mPagesArray.put(obj);
        } catch (JSONException e) {
            // ignore
        }
    }

    /**
     * 上报 Page Array 信息
     */
    public void reportPagesInfo() {
        // Nothing is sent for an absent or empty array.
        if (mPagesArray == null || mPagesArray.length() <= 0) {
            return;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("pages", mPagesArray);
            AppLogNewUtils.onEventV3("webview_history_tracker", obj);
        } catch (JSONException e) {
            // ignore
        }
        // 上报之后将重置 arr 状态
        mPagesArray = null;
    }

    /**
     * Returns null before the first recorded page and after each report.
     */
    public JSONArray getPagesArray() {
        return mPagesArray;
    }

}
