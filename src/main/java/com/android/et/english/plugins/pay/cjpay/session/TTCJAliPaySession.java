/*
 * Runs an Alipay payment for one session. sendRequest builds the order string from the parsed
 * request, calls TTCJAliPayUtils.pay inside the run method of TTCJPayThreadIncubator, and posts
 * the raw result string to a main-looper handler. The handler calls the base class's notifyResult,
 * which calls onPayResult here and then ends the session with TTCJPayManager. onPayResult finds
 * the status, memo and info fields in the result text by substring search and maps the status to a
 * session result code. The activity is held through a WeakReference, so this session does not keep
 * it reachable while the payment is pending.
 */
package com.android.et.english.plugins.pay.cjpay.session;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.et.english.plugins.pay.cjpay.utils.TTCJAliPayUtils;
import com.ss.android.agilelogger.ALog;

import java.lang.ref.WeakReference;

/**
 * 支付宝付款实现
 */

public class TTCJAliPaySession extends TTCJBasePaySession {

    private WeakReference<Activity> activityRef;
    private Handler handler;

    TTCJAliPaySession(Activity activity, TTCJPayRequest request, TTCJPayCallback callback) {
        super(request, callback);
        this.init(activity);
    }

    void init(Activity activity) {
        // The handler is bound to the main looper, so notifyResult and the caller's callback run
        // on the main thread for every message posted here, from whatever thread it was posted. A
        // null result is dropped, so neither notifyResult nor endSession runs for that message.
        this.handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                String result = (String) msg.obj;
                if (result != null){
                    notifyResult(result);
                }
            }
        };
        this.activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    protected void sendRequest() {
        new TTCJPayThreadIncubator() {
            @Override
            public void run() {
                // If the activity is gone, an empty string is posted so the callback still fires
                // with RESULT_FAILED and the session is ended.
                if (activityRef.get() == null) {
                    Message.obtain(handler, 0, "").sendToTarget();
                    return;
                }
                try {
                    String from = mRequest.url;
                    // With no cashier url, the order string is assembled instead: orderInfo a=1,
                    // sign S and signType RSA give a=1&sign="S"&sign_type="RSA".
                    if (TextUtils.isEmpty(from)){
                        from = String.format("%s&sign=\"%s\"&sign_type=\"%s\"", mRequest.orderInfo,mRequest.sign,mRequest.signType);
                    }
                    String result = TTCJAliPayUtils.pay(activityRef.get(), from);
                    Message.obtain(handler, 0, result).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    Message.obtain(handler, 0, "").sendToTarget();
                }
            }
        }.start();
    }

    @Override
    protected void onPayResult(String result, TTCJPayCallback callback) {
        // Maps the status text to a code: 9000 means succeeded, 6001 means canceled, and empty or
        // any other value means failed. The empty string posted on error yields an empty status,
        // because getContent finds no closing brace and returns the source string unchanged.
        int resultCode = 0;
        String resultStatus = this.getResultStatus(result);
        if (TextUtils.isEmpty(resultStatus)){
            resultCode = TTCJPaySession.RESULT_FAILED;
        } else if ("6001".equals(resultStatus)) {
            resultCode = TTCJPaySession.RESULT_CANCELED;
        } else if ("9000".equals(resultStatus)) {
            resultCode = TTCJPaySession.RESULT_SUCCEED;
        } else {
            resultCode = TTCJPaySession.RESULT_FAILED;
        }
        // The callback receives only the status text, not the whole result. The memo and info are
        // written to the log after the callback returns.
        callback.onPayResult(resultCode, resultStatus);
        String resultMemo = this.getResultMemo(result);
        String resultInfo = this.getResultInfo(result);
        String logInfo = "result info:" + resultInfo + " memo:" + resultMemo;
        ALog.i("pay manager", logInfo);
    }

    private String getResultStatus(String result) {
        try {
            return this.getContent(result, "resultStatus={", "}");
        } catch (Throwable e) {
        }
        return "";
    }

    private String getResultMemo(String result) {
        try {
            return this.getContent(result, "memo={", "}");
        } catch (Throwable e) {
        }
        return "";
    }

    private String getResultInfo(String result) {
        try {
            if (result.contains("alipay_trade_app_pay_response")){
                return this.getContent(result, "alipay_trade_app_pay_response", "}");
            }
        } catch (Throwable e) {
        }
        return "";
    }

    /**
     * Returns the text between the first occurrence of start and the next end after it. For
     * example, resultStatus={9000};memo={} with resultStatus={ and } gives 9000. If start is
     * absent, indexOf gives -1, so the search begins at start.length() - 1.
     */
    private String getContent(String src, String start, String end) {
        String tag = src; //截取失败时返回原字符串
        int tagstart = src.indexOf(start) + start.length(); //获取start在src中的位置并加上start的长度
        try {
            if (end != null) { //假如end不为null
                tag = src.substring(tagstart, src.indexOf(end, tagstart));//用src的子字符串赋值给tag，(tagstart)到(end,tagstart))，即开始位置到结束位置
            } else {
                tag = src.substring(tagstart);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return tag;//返回
    }

}
