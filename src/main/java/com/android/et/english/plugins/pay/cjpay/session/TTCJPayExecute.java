/*
 * Entry point that turns a JSON parameter object into a payment. It requires the stored context to
 * be an Activity, builds and registers a WeChat API object when an app id is given, and asks
 * TTCJPayManager for a session built from the serialized parameters. The session's callback posts
 * each result to the main looper and reports it through TTCJPayUtils as a numeric code. Setup
 * failures are reported the same way or only logged and shown as a toast. The context is held
 * through a WeakReference, so if it has been collected, executePay returns without doing anything.
 */
package com.android.et.english.plugins.pay.cjpay.session;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.et.english.plugins.pay.cjpay.exception.TTCJPayException;
import com.android.et.english.plugins.pay.cjpay.exception.TTCJUnSupportedException;
import com.android.et.english.plugins.pay.cjpay.exception.TTCJWXUnInstalledException;
import com.android.et.english.plugins.pay.cjpay.utils.TTCJPayBasicUtils;
import com.android.et.english.plugins.pay.cjpay.utils.TTCJPayUtils;
import com.ss.android.agilelogger.ALog;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class TTCJPayExecute {

    private TTCJPayCallback mPayCallback;
    private String mWxAppId;
    private String mCallbackId;
    private WeakReference<Context> mContextRef;
    private JSONObject mParams;

    public TTCJPayExecute(Context context, String callbackId, String wxppId, JSONObject params) {
        mContextRef = new WeakReference<Context>(context);
        mCallbackId = callbackId;
        mWxAppId = wxppId;
        mParams = params;
    }

    public void executePay() {
        Activity activity = null;
        // Only an Activity context goes on. A non-Activity context, or one already collected, ends
        // the call with no toast and no reported result.
        if (null != mContextRef && null != mContextRef.get() && mContextRef.get() instanceof Activity) {
            activity = (Activity) mContextRef.get();
        }
        if (null == activity) {
            return;
        }
        if (null == mParams) {
            TTCJPayBasicUtils.displayToast(mContextRef.get(), "cj pay params error");
            return;
        }

        // wxapi stays null when no app id is set. That does not matter for Alipay, but a WeChat
        // request then fails in newSession with the not-installed exception.
        IWXAPI wxapi = this.getWxApi(mContextRef.get(), mWxAppId);
        // 将应用的appId注册到微信
        if (wxapi != null) wxapi.registerApp(mWxAppId);
        new JSONObject();
        try {
            mPayCallback = new TTCJPayCallback() {
                @Override
                public void onPayResult(int resultCode, String result) {
                    // Session codes map to reported codes: succeeded gives 0, failed gives 102 and
                    // canceled gives 104. Any other code, such as RESULT_UN_INSTALLED, matches no
                    // case and reports nothing.
                    switch (resultCode) {
                        case TTCJPaySession.RESULT_SUCCEED:
                            //发送结果
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != TTCJPayUtils.getInstance()) {
                                        TTCJPayUtils.getInstance().setResultCode(0).notifyPayResult();
                                    }
                                }
                            });
                            break;
                        case TTCJPaySession.RESULT_FAILED:
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != TTCJPayUtils.getInstance()) {
                                        TTCJPayUtils.getInstance().setResultCode(102).notifyPayResult();
                                    }
                                    String logInfo = "pay fail result code:" + result;
                                    ALog.e("pay manager", logInfo);
                                }
                            });
                            break;
                        case TTCJPaySession.RESULT_CANCELED:
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != TTCJPayUtils.getInstance()) {
                                        TTCJPayUtils.getInstance().setResultCode(104).notifyPayResult();
                                    }
                                }
                            });
                            break;
                    }
                }
            };
            // The params are serialized here and parsed again by TTCJPayRequest.parse. start
            // throws when the parsed request has no sign.
            TTCJPaySession session = TTCJPayManager.inst().newSession(activity, wxapi, mParams.toString(), mPayCallback);
            if (null != session) {
                session.start();
            }
        } catch (TTCJWXUnInstalledException e) {
            // A missing WeChat app, or a WeChat request made without an app id, is reported as
            // 111.
            TTCJPayUtils.getInstance().setResultCode(111).notifyPayResult();
            String logInfo = "uninstall exception:" + e.toString();
            ALog.e("pay manager", logInfo);
            e.printStackTrace();
        } catch (TTCJUnSupportedException e) {
            // A pay type other than WeChat or Alipay is reported with the same 102 code as a
            // failed payment.
            TTCJPayUtils.getInstance().setResultCode(102).notifyPayResult();
            e.printStackTrace();
        } catch (TTCJPayException e) {
            // Other start failures, such as a request without a sign, report no result code. They
            // are only logged, with a toast added when getErrResId is above zero.
            String logInfo = "pay exception:" + e.getErrResId();
            ALog.e("pay manager", logInfo);
            if (e.getErrResId() > 0) {
                TTCJPayBasicUtils.displayToast(mContextRef.get(), e.getErrResId());
            }
        }
    }

    private IWXAPI getWxApi(Context context, String wxppId) {
        if (!TextUtils.isEmpty(wxppId)) {
            return WXAPIFactory.createWXAPI(context.getApplicationContext(), wxppId, true);
        }
        return null;
    }

    private void uploadApplyConfirmClick(String toast){
        if (!TextUtils.isEmpty(toast)) {
            new HashMap<String,String>().put("toast",toast);
        }
    }
}
