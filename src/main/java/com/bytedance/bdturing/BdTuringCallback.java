package com.bytedance.bdturing;

import org.json.JSONObject;

/**
 * The outcome of one verification: a code and the data that came with it.
 */
public interface BdTuringCallback {
    void onSuccess(int code, JSONObject data);

    void onFail(int code, JSONObject data);
}
