/*
 * Contract for one payment: start sends it and notifyResult delivers the provider's raw result.
 * The constants are the pay type values read from the request and the codes passed to
 * TTCJPayCallback.
 */
package com.android.et.english.plugins.pay.cjpay.session;

import com.android.et.english.plugins.pay.cjpay.exception.TTCJPayException;

/**
 * 支付SESSION
 *
 *
 */
public interface TTCJPaySession {

    public static final int TYPE_WEIXIN = 1;
    public static final int TYPE_ALIPAY = 2;

    public static final int RESULT_SUCCEED = 0;
    public static final int RESULT_FAILED = 1;
    public static final int RESULT_CANCELED = 2;
    public static final int RESULT_UN_INSTALLED = 3;
    public static final int RESULT_UN_SUPPORTED = 4;

    /**
     * 开始一个支付
     * @throws TTCJPayException
     */
    public void start() throws TTCJPayException;

    /**
     * 通知一个支付结果
     * @param result
     */
    public void notifyResult(String result);

}
