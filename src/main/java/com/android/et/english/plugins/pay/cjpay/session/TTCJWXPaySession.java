/*
 * Runs a WeChat payment for one session. sendRequest copies the parsed request into a PayReq and
 * sends it through the IWXAPI inside the run method of TTCJPayThreadIncubator. The result arrives
 * later as a call to notifyResult with the WeChat error code as text, and onPayResult maps that
 * code to a session result code. TTCJPayManager keeps this session in its map under getPrePayId
 * until the session ends. The back-to-third-app flag and the task intent are plain holders set and
 * read through their accessors.
 */
package com.android.et.english.plugins.pay.cjpay.session;

import com.android.et.english.plugins.pay.cjpay.exception.TTCJPayException;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 微信付款实现
 *
 *
 */
public class TTCJWXPaySession extends TTCJBasePaySession {

    private IWXAPI api;

    //是否需要返回第三方APP
    private boolean mIsNeedBackToThirdApp = false;

    // 第三方APP的任务intent
    private String mThirdAppTaskIntent = null;


    TTCJWXPaySession(IWXAPI wxapi, TTCJPayRequest request, TTCJPayCallback callback) {
        super(request, callback);
        this.api = wxapi;
    }

    public void setNeedBackToThirdApp(boolean needBackToThirdApp) {
        this.mIsNeedBackToThirdApp = needBackToThirdApp;
    }

    public boolean getNeedBackToThirdApp() {
        return mIsNeedBackToThirdApp;
    }

    public String getThirdAppTaskIntent() {
        return mThirdAppTaskIntent;
    }

    public void setThirdAppTaskIntent(String thirdAppTaskIntent) {
        this.mThirdAppTaskIntent = thirdAppTaskIntent;
    }

    public IWXAPI getApi() {
        return api;
    }

    /**
     * Returns null only when the session was built without a request. endSession uses this value
     * as the map key.
     */
    public String getPrePayId() {
        if (null != mRequest) {
            return mRequest.prepayId;
        }
        return null;
    }

    @Override
    protected void sendRequest() {
        new TTCJPayThreadIncubator() {
            @Override
            public void run() {
                PayReq request = new PayReq();
                request.appId = mRequest.appId;
                request.partnerId = mRequest.partnerId;
                request.prepayId = mRequest.prepayId;
                request.nonceStr = mRequest.nonceStr;
                request.timeStamp = mRequest.timestamp;
                // 固定的包值
                request.packageValue = "Sign=WXPay";
                request.sign = mRequest.sign;
                if (!api.sendReq(request)) {
                    try {
                        throw new TTCJPayException(1);
                    } catch (TTCJPayException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * An error code of 0 means success and -2 means canceled. Any other code, including null,
     * counts as failed.
     */
    @Override
    protected void onPayResult(String result, TTCJPayCallback callback) {
        //result action.errCode
        if ("0".equals(result)) {
            callback.onPayResult(TTCJPaySession.RESULT_SUCCEED, result);
        } else if ("-2".equals(result)) {
            callback.onPayResult(TTCJPaySession.RESULT_CANCELED, result);
        } else {
            callback.onPayResult(TTCJPaySession.RESULT_FAILED, result);
        }
    }

}
