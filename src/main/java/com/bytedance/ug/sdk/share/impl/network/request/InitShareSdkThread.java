/*
 * Fetches the SDK's init data. It builds the URL from the init path plus host and common
 * parameters, issues a GET through ShareConfigManager, parses the JSON envelope with org.json and
 * the data field with Gson, then reports to the callback. The request runs on whichever thread
 * calls run, and only the callbacks are moved to the main looper. Success needs a non-empty data
 * field and an err_no of 0. Any other envelope, or any exception, ends in onFailed.
 */
package com.bytedance.ug.sdk.share.impl.network.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.share.impl.config.ShareConfigManager;
import com.bytedance.ug.sdk.share.impl.network.constant.ApiConstants;
import com.bytedance.ug.sdk.share.impl.network.model.InitShareResponse;
import com.bytedance.ug.sdk.share.impl.network.utils.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Des : 分享初始化请求的线程
 */
public class InitShareSdkThread implements Runnable {
    /**
     * Reported when err_no is absent from the response or when an exception is thrown.
     */
    public static final int ERROR_NO_UNKNOWN = -1;
    /**
     * This may be null; each posted runnable checks it, so results are then dropped.
     */
    private InitShareSdkCallback mCallback;

    public InitShareSdkThread(InitShareSdkCallback mCallback) {
        this.mCallback = mCallback;
    }

    public interface InitShareSdkCallback {
        void onSuccess(InitShareResponse init);

        void onFailed(int errNo);
    }

    @Override
    public void run() {
        // Every outcome is posted through this handler, so callbacks run on the main thread
        // whatever thread executes run.
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            String url = NetworkUtils.addHost(ApiConstants.INIT_SHARE_SDK);
            url = NetworkUtils.addCommonParams(url);
            String response = ShareConfigManager.getInstance().executeGet(20480, url);
            final JSONObject origin = new JSONObject(response);
            final String dataStr = origin.optString("data");
            Gson gson = new GsonBuilder().create();
            // This parses before the success check, so malformed data throws here and takes the
            // exception path even when err_no is 0.
            final InitShareResponse shareData = gson.fromJson(dataStr, InitShareResponse.class);
            // For example, a response with data but no err_no yields -1 and ends in onFailed(-1).
            final int errNo = origin.optInt("err_no", ERROR_NO_UNKNOWN);
            if (!TextUtils.isEmpty(dataStr) && errNo == 0) {
                // 数据初始化成功
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback != null) {
                            mCallback.onSuccess(shareData);
                        }
                    }

                });

            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback != null) {
                            mCallback.onFailed(errNo);
                        }
                    }

                });
            }
        } catch (Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onFailed(ERROR_NO_UNKNOWN);
                    }
                }
            });
            // This runs after the failure is already posted, so the callback stays queued even if
            // this call throws.
            ShareConfigManager.getInstance().checkResponseException(e);
        }
    }
}
