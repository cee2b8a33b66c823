/*
 * Runs okhttp calls for TTCJPayINetRequest objects on one shared client with a 10-second connect
 * timeout. The client belongs to a singleton that the holder class creates on the first
 * getInstance call. Each request builds its own okhttp Request and supplies its callback. The call
 * then runs on the calling thread or joins okhttp's dispatcher queue, and stopAll cancels every
 * queued and running call on the client.
 */
package com.android.et.english.plugins.pay.cjpay.httpservice;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 执行网络访问，支持同步和异步两种方式
 */

public class TTCJPayHttpProvider implements TTCJPayINetProvider {
    private Callback emptyCallBack = new TTCJPayEmptyCallBack();
    private OkHttpClient okHttpClient;

    private TTCJPayHttpProvider() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        okHttpClient = builder.connectTimeout(10, TimeUnit.SECONDS).build();
    }

    public static TTCJPayHttpProvider getInstance() {
        return TTCJPayHttpProvider.SingleTonHolder.INSTANCE;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    @Override
    public void addRequest(TTCJPayINetRequest httpRequest, boolean forceSync) {
        Callback callback = httpRequest.getResponse();
        // A request without a callback gets the shared empty one, so the calls below never go to a
        // null callback.
        if (null == callback) {
            callback = emptyCallBack;
        }

        Request request = httpRequest.getRequest();
        Call call = okHttpClient.newCall(request);
        if (forceSync) {
            // Blocks the calling thread; an IOException from execute, or one thrown by onResponse
            // while it reads the body, goes to onFailure rather than to the caller.
            try {
                Response response = call.execute();
                callback.onResponse(call, response);
            } catch (IOException e) {
                e.printStackTrace();
                callback.onFailure(call, e);
            }
        } else {
            // Returns at once; okhttp calls the callback later on one of its worker threads.
            call.enqueue(callback);
        }
    }

    @Override
    public void addRequest(TTCJPayINetRequest request) {
        addRequest(request, false);
    }

    @Override
    public void stopAll() {
        if (okHttpClient != null && okHttpClient.dispatcher() != null) {
            okHttpClient.dispatcher().cancelAll();
        }
    }

    @Override
    public void cancel() {

    }

    private static class SingleTonHolder {
        private static TTCJPayHttpProvider INSTANCE = new TTCJPayHttpProvider();
    }
}
