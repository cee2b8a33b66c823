/*
 * Process-wide registry of payment sessions. newSession parses the request, checks the pay type
 * and creates a WeChat or Alipay session, and endSession removes it again. The manager tracks one
 * current session plus a map of WeChat sessions keyed by prepay id, so a WeChat result arriving
 * later can be routed through getWxSession to the session that started it. Sessions call
 * endSession themselves when they fail to start or after they deliver a result.
 */
package com.android.et.english.plugins.pay.cjpay.session;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.et.english.plugins.pay.cjpay.exception.TTCJUnSupportedException;
import com.android.et.english.plugins.pay.cjpay.exception.TTCJWXUnInstalledException;
import com.ss.android.agilelogger.ALog;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付管理
 *
 *
 */
public final class TTCJPayManager {

    ;
    private static TTCJPayManager sInstance = null;

    /**
     * Created on the first call; every later call returns that same instance.
     */
    public static TTCJPayManager inst() {
        if (null == sInstance) {
            sInstance = new TTCJPayManager();
        }
        return sInstance;
    }

    private TTCJPaySession mCurrentSession;
    private Map<String, TTCJPaySession> mWxPaySessionMap = new HashMap<>();
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 创建一个新的支付SESSION
     *
     * @param request  请求信息
     * @param callback 支付结果回调
     * @return 返回创建的SESSION
     * @throws TTCJWXUnInstalledException 微信未安装异常
     * @throws TTCJUnSupportedException   不支持的交易类型异常
     */
    public TTCJPaySession newSession(Activity activity, IWXAPI wxapi, String request, TTCJPayCallback callback) throws TTCJWXUnInstalledException, TTCJUnSupportedException {
        // The current session is cleared before parsing, so any exception below leaves no current
        // session.
        mCurrentSession = null;
        TTCJPayRequest requestObj = TTCJPayRequest.parse(request);
        return this.newSession(activity, wxapi, requestObj, callback);
    }

    private TTCJPaySession newSession(Activity activity, IWXAPI wxapi, TTCJPayRequest request, TTCJPayCallback callback) throws TTCJWXUnInstalledException, TTCJUnSupportedException {
        mCurrentSession = null;
        if (null == request) {
            return mCurrentSession;
        }

        // Type codes other than 1 (WeChat) and 2 (Alipay) are rejected. This includes type 0,
        // which is left when parsing stops before pay_way is read.
        if (request.type != TTCJPaySession.TYPE_WEIXIN && request.type != TTCJPaySession.TYPE_ALIPAY) {
            throw new TTCJUnSupportedException();
        }

        if (request.type == TTCJPaySession.TYPE_WEIXIN) {
            if (null == wxapi) {
                String logInfo = "wxapi is null";
                ALog.e("pay manager", logInfo);
            }
            if (null == wxapi || !wxapi.isWXAppInstalled()) {
                throw new TTCJWXUnInstalledException();
            }
            mCurrentSession = new TTCJWXPaySession(wxapi, request, callback);
            // The map is keyed by prepay id, so a second session with the same id replaces the
            // first one in the map.
            mWxPaySessionMap.put(request.prepayId, mCurrentSession);
        } else if (request.type == TTCJPaySession.TYPE_ALIPAY) {
            // An Alipay request without an activity returns null and throws nothing.
            if (null != activity) {
                mCurrentSession = new TTCJAliPaySession(activity, request, callback);
            }
        }
        return mCurrentSession;
    }

    /**
     * 获取当前支付SESSION
     *
     * @return
     */
    public TTCJPaySession currentSession() {
        return mCurrentSession;
    }

    public TTCJPaySession getWxSession(String prepayId) {
        return mWxPaySessionMap.get(prepayId);
    }

    /**
     * 结束SESSION
     *
     * @param session
     */
    void endSession(TTCJPaySession session) {
        // The current session is cleared only when it is this one, so ending an older session does
        // not drop a newer one.
        if (session == mCurrentSession) {
            mCurrentSession = null;
        }
        if (session instanceof TTCJWXPaySession) {
            String prepayId = ((TTCJWXPaySession) session).getPrePayId();
            mWxPaySessionMap.remove(prepayId);
        }
    }
}
