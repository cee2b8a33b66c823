/*
 * Performs one blocking HTTP GET with five-second connect and read timeouts, reports the elapsed
 * time and error code to EventReport.statisticFetchConfig, and then passes the status and first
 * body line to the Callback. startGetResponse runs the whole cycle on the calling thread, setting
 * the connection field and clearing it before it returns.
 */
package com.bytedance.bdturing.domain;

import com.bytedance.bdturing.EventReport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class SettingUpdateRequest {

    private static int TIME_OUT = 5000;

    public interface Callback {
        void onResponse(SettingUpdateRequest request, int code, String content);
    }

    private Callback mCallback;
    private String mUrl;
    private String mReqType = "GET";
    private HttpURLConnection mConnection = null;

    /**
     * Package-private; the callback must be non-null because startGetResponse calls it
     * unconditionally.
     */
    SettingUpdateRequest(String url, Callback callback) {
        mCallback = callback;
        mUrl = url;
    }

    // Only the first line of the response body is returned.
    private String getResponseContent(InputStream inputStream, int contentLength) throws IOException {
        String response;

        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        // readLine yields null for an empty body, so the callback can receive null instead of an
        // empty string.
        response = bufferedReader.readLine();
        bufferedReader.close();
        return response;
    }

    public void startGetResponse() {
        String response = "";
        int errCode = 0;
        final long start = System.currentTimeMillis();
        // A failure before the status is read leaves -1 here, and exceptions leave errCode at 0,
        // so only non-200 statuses reach the statistic as errors.
        int httpCode = -1;
        try {
            URL url = new URL(mUrl);
            mConnection = (HttpURLConnection) (url.openConnection());
            mConnection.setConnectTimeout(TIME_OUT);
            mConnection.setReadTimeout(TIME_OUT);
            mConnection.setRequestMethod(mReqType);

            mConnection.connect();
            httpCode = mConnection.getResponseCode();
            if (httpCode == HttpURLConnection.HTTP_OK) {
                int contentLength = mConnection.getContentLength();
                InputStream inputStream = mConnection.getInputStream();
                response = getResponseContent(inputStream, contentLength);
                inputStream.close();
            } else {
                errCode = httpCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mConnection != null) {
                mConnection.disconnect();
                mConnection = null;
            }
        }
        final long stop = System.currentTimeMillis();
        // Elapsed time covers connect, status and body read; for example, start 1000 and stop 1350
        // report 350.
        EventReport.statisticFetchConfig(stop - start, errCode);
        mCallback.onResponse(this, httpCode, response);
    }
}
