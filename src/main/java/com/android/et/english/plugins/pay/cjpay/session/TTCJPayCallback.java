package com.android.et.english.plugins.pay.cjpay.session;

/**
 * 支付结果回调接口实现
 *
 *
 */
public interface TTCJPayCallback {

    /**
     * 支付结果，有SUCCEED FAILED CANCELED
     * @param resultCode
     * @param result
     */
    public void onPayResult(int resultCode, String result);

}
