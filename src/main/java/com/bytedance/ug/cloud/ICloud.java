package com.bytedance.ug.cloud;

import android.os.Bundle;

import org.json.JSONObject;

/** Reports the result of an SDK action, and passes it through the added interceptors. */
public interface ICloud {
    void uploadAction(String actionId, int result, String errorMsg, Bundle extra);

    void uploadAction(String actionId, int result, String errorMsg, JSONObject extra);

    ICloud addInterceptor(Interceptor interceptor);
}
