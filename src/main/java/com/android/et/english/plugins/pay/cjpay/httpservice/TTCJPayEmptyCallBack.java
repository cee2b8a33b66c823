package com.android.et.english.plugins.pay.cjpay.httpservice;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The callback of a request that nobody waits for: it only closes the response.
 */
public class TTCJPayEmptyCallBack implements Callback {
    @Override
    public void onFailure(Call call, IOException e) {
    }

    @Override
    public void onResponse(Call call, Response response) {
        response.close();
    }
}
