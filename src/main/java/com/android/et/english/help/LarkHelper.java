/*
 * Wires up a single-sign-on helper library. It receives a dependency object that reports the
 * environment, reads the last SSO timestamp and performs HTTP GETs, and a callback that stores
 * that timestamp and logs messages. The callback and LarkSSOImpl use the same lark_sso preferences
 * file and key_timestamp key, so the timestamp one saves is the one the other reads back. HTTP
 * requests run on a background API executor and report the response body, or an empty string on
 * failure, through the supplied callback.
 */
package com.android.et.english.help;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.bytedance.frameworks.core.thread.TTExecutor;
import com.bytedance.frameworks.core.thread.TTRunnable;
import com.bytedance.sso.lark.BaseSSOCallback;
import com.bytedance.sso.lark.BaseSSODepend;
import com.bytedance.sso.lark.LarkSSOHelper;
import com.ss.android.agilelogger.ALog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LarkHelper {
    static final String TAG = "LarkSSO";
    static final String SP_NAME = "lark_sso";
    static final String KEY_TIMESTAMP = "key_timestamp";

    public static void initLarkSSO(Context context){
        LarkSSOHelper.getInstance().init(new LarkSSOImpl(context), new BaseSSOCallback() {
            @Override
            public void saveSSOTimestamp(long timestamp) {
                if (context == null) {
                    return;
                }
                SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                // commit() writes synchronously, so the timestamp is stored before this callback
                // returns.
                sp.edit().putLong(KEY_TIMESTAMP, timestamp).commit();
            }

            @Override
            public void printLog(String log, String value) {
                ALog.i(TAG, "sso log->" + log + ":" + value);
            }
        });
    }

    static class LarkSSOImpl extends BaseSSODepend {

        Context mContext;

        LarkSSOImpl(Context context) {
            this.mContext = context;
        }

        @Override
        public boolean isLocalTest(Context context) {
            return "local_test".equals(AppInfoHelper.getChannel());
        }

        @Override
        public boolean isDebugMode(Context context) {
            return false;
        }

        /**
         * Returns 0 when there is no context or when no timestamp has been saved yet.
         */
        @Override
        public long getLastSSOTimestamp() {
            if (mContext == null) {
                return 0;
            }
            SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            return sp.getLong(KEY_TIMESTAMP, 0);
        }

        /**
         * Returns at once; the request runs later on an executor thread, and its result arrives
         * only through the callback.
         */
        @Override
        public void doHttpGet(@NonNull String url, @NonNull final ICallback callback) {

            TTRunnable ssoTask = new TTRunnable() {
                @Override
                public void run() {
                    InputStream is = null;
                    HttpURLConnection conn = null;

                    try {
                        conn = (HttpURLConnection) new URL(url).openConnection();
                        int code = conn.getResponseCode();
                        // Any status other than 200 is reported as an empty body, just like a
                        // thrown error.
                        if (code != 200) {
                            ALog.e(TAG, "onSSO code error:" + code);
                            callback.onResult("");
                            return;
                        }
                        is = conn.getInputStream();
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        // Reads the body in 1024-byte chunks until read returns -1 and then
                        // decodes the whole buffer as UTF-8, so a multi-byte character split
                        // across chunks still decodes correctly.
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = is.read(buffer)) != -1) {
                            os.write(buffer, 0, length);
                        }
                        String result = os.toString("UTF-8");

                        if (callback != null) {
                            callback.onResult(result);
                        } else {
                            ALog.e(TAG, "onSSO get null callback.");
                        }

                    } catch (Exception e) {
                        // Failures while connecting, reading or decoding all end here and are
                        // reported as an empty result.
                        ALog.e(TAG, "onSSO get error:", e);
                        callback.onResult("");
                    } finally {
                        // Close and disconnect failures are ignored, because the callback has
                        // already been called on every path by this point.
                        try {
                            if (is != null) {
                                is.close();
                            }

                            if (conn != null) {
                                conn.disconnect();
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            };
            TTExecutor.getTTExecutor().executeApiTask(ssoTask);
        }

        @Override
        public String getCustomSecretPath() {
            return null;
        }
    }
}
