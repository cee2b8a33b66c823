/*
 * Runs an Alipay PayTask for the given order string and returns its raw result, or an empty string
 * when activity is null or params are empty.
 */
package com.android.et.english.plugins.pay.cjpay.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

public class TTCJAliPayUtils {

    public static String pay(final Activity activity, String alipayParams) {
        String resultStatus = "";
        if ((activity != null) && !TextUtils.isEmpty(alipayParams)) {
            PayTask aliPay = new PayTask(activity);
            resultStatus = aliPay.pay(alipayParams, true);
        }
        return resultStatus;
    }
}
