/*
 * Runnable for a background thread. It builds the token lookup URL from the server host, the
 * common parameters and the token fields, and fetches it through ShareConfigManager.executeGet. It
 * then reads err_no and data from the JSON answer and posts one callback to the main looper.
 */
package com.bytedance.ug.sdk.share.impl.network.request;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.share.impl.config.ShareConfigManager;
import com.bytedance.ug.sdk.share.impl.network.constant.ApiConstants;
import com.bytedance.ug.sdk.share.impl.network.utils.NetworkUtils;

import org.json.JSONObject;

/**
 * Asks the share server what a recognised token stands for. The callback runs on the main thread:
 * onSuccess with the answer's "data" when err_no is 0, else onFailed with err_no (-1 when the
 * request fails).
 */
public class FetchTokenInfoThread implements Runnable {
    private final String mToken;
    private final String mTokenType;
    private final FetchTokenCallback mCallback;

    public FetchTokenInfoThread(String token, String tokenType, FetchTokenCallback callback) {
        mToken = token;
        mTokenType = tokenType;
        mCallback = callback;
    }

    public interface FetchTokenCallback {
        void onSuccess(String tokenInfo);

        void onFailed(int errorCode);
    }

    @Override
    public void run() {
        // Starts as the unknown-error code, so a request that throws, or an answer without err_no,
        // is reported with it.
        int errNo = InitShareSdkThread.ERROR_NO_UNKNOWN;
        String data = null;
        try {
            String url = Uri.parse(NetworkUtils.addCommonParams(NetworkUtils.addHost(ApiConstants.FETCH_TOKEN_INFO)))
                    .buildUpon()
                    .appendQueryParameter("token", mToken)
                    .appendQueryParameter("token_type", mTokenType)
                    .build().toString();
            // A failure here, from the request or from an answer that is not JSON, skips both
            // reads and leaves errNo and data at their defaults.
            JSONObject response = new JSONObject(ShareConfigManager.getInstance().executeGet(20480, url));
            errNo = response.optInt("err_no", errNo);
            // optString gives an empty string when data is absent, which the check below treats as
            // failure.
            data = response.optString("data");
        } catch (Exception e) {
            ShareConfigManager.getInstance().checkResponseException(e);
        }
        final int code = errNo;
        final String tokenInfo = data;
        new Handler(Looper.getMainLooper()).post(() -> {
            // Both conditions are needed: err_no 0 with empty data still calls onFailed(0).
            if (code == 0 && !TextUtils.isEmpty(tokenInfo)) {
                mCallback.onSuccess(tokenInfo);
            } else {
                mCallback.onFailed(code);
            }
        });
    }
}
