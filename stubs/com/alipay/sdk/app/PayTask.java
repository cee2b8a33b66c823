// Stands in for the Alipay SDK's PayTask. Pay is not rebuilt here: there is no Alipay to pay with, so
// every order ends as the SDK reports a user who left without paying (6001), never paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={Alipay is not available here};result={}";
    }
}
