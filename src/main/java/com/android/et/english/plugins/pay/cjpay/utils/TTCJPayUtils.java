/*
 * Holds one process-wide set of payment settings and results, reached through getInstance, and
 * lets callers chain setters that return the same instance. A payment result is built up in
 * mPayResult, handed to the registered observer by notifyPayResult, then cleared unless the
 * multi-process flag is set. Checkout data in the static checkoutResponseBean can be written to
 * SharedPreferences by saveTradeInfo and read back by getTradeInfo. queryTradeResult starts a
 * TTCJPayLiveHeart that posts to an inner Handler, which turns the first reply or network error
 * into one int result for a QueryTradeCallback. releaseAll returns every instance field to its
 * default.
 */
package com.android.et.english.plugins.pay.cjpay.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.et.english.plugins.pay.cjpay.httpservice.TTCJPayHttpProvider;
import com.android.et.english.plugins.pay.cjpay.httpservice.TTCJPayLiveHeart;
import com.android.et.english.plugins.pay.cjpay.httpservice.TTCJPayObserver;
import com.android.et.english.plugins.pay.cjpay.httpservice.TTCJPayResult;
import com.android.et.english.plugins.pay.cjpay.model.QueryTradeInfoBean;
import com.android.et.english.plugins.pay.cjpay.model.TTCJPayCheckoutCounterResponseBean;
import com.android.et.english.plugins.pay.cjpay.model.TTCJPayProcessInfo;
import com.android.et.english.plugins.pay.cjpay.model.TTCJPayTradeQueryResponseBean;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 全局唯一类，存放支付所需参数，提供操作接口
 */
public class TTCJPayUtils {
    public static final int PAY_SERVIER_TYPE_OFFLINE = 0;
    public static final int PAY_SERVIER_TYPE_ONLINE = 1;
    public static final String TT_CJ_PAY_CHINESE_LANGUAGE = "cn";
    public static final String TT_CJ_PAY_ENGLISH_LANGUAGE = "en";
    public static final String TT_CJ_PAY_KEY_LANGUAGE_PARAMS = "TTCJPayKeyLanguageParams";
    public static final String TT_CJ_PAY_KEY_RISK_INFO_PARAMS = "TTCJPayRiskInfoParams";
    public static final String TT_CJ_PAY_KEY_SERVER_DOMAIN_PARAMS = "TTCJPayServerDomainParams";
    public static final String TT_CJ_PAY_KEY_RESULT_PARAMS = "TTCJPayKeyPayResultParams";
    public static final String TT_CJ_PAY_KEY_PAY_REQUEST_PARAMS = "TTCJPayKeyPayRequestParams";
    public static final String TT_CJ_PAY_KEY_LOGIN_TOKEN_PARAMS = "TTCJPayKeyLoginTokenParams";
    public static final String TT_CJ_PAY_KEY_IS_TRANS_ACTIVITY_WHRN_LOADING_PARAMS = "TTCJPayKeyIsTransActivityWhenLoadingParams";
    public static final String TT_CJ_PAY_KEY_SERVER_TYPE_PARAMS = "TTCJPayKeyServerTypeParams";
    public static final String TT_CJ_PAY_KEY_TITLE_PARAMS = "TTCJPayKeyTitleParams";
    public static final String TT_CJ_PAY_KEY_H5_URL_PARAMS = "TTCJPayPayKeyH5UrlParams";
    public static final String TT_CJ_PAY_KEY_H5_STATUS_BAR_COLOR_PARAMS = "TTCJPayKeyH5StatusBarColorParams";
    public static final String TT_CJ_PAY_KEY_H5_TITLE_PARAMS = "TTCJPayKeyH5TitleParams";

    public static final String TT_CJ_PAY_KEY_H5_BACK_BUTTON_COLOR_PARAMS = "TTCJPayKeyH5BackButtonColorParams";
    // H5相关--标题栏是否透明
    public static final String TT_CJ_PAY_KEY_H5_IS_TRANS_TITLE_BAR_PARAMS = "TTCJPayKeyH5IsTransTitleBarParams";

    /**
     * The trigger and login constants share the value 0 but belong to different groups, so they
     * are only compared within their own group.
     */
    public static final int TT_CJ_PAY_CHECKOUT_COUNTER_TRIGGER_REQUEST = 0; //通过checkOutCounter收银台触发
    public static final int TT_CJ_PAY_CLOSE_SDK = 2; //关闭SDK
    public static final int TT_CJ_PAY_LOGIN_SUCCEED = 0; //登录成功
    public static final int TT_CJ_PAY_LOGIN_FAILED = 1; //登录失败

    /**
     * Static fields are shared by all callers: saveTradeInfo reads checkoutResponseBean, and each
     * trade query reply overwrites responseBean.
     */
    public static TTCJPayCheckoutCounterResponseBean checkoutResponseBean; //收银台返回的信息
    public static TTCJPayTradeQueryResponseBean responseBean;
    /**
     * These private codes are the ints passed to QueryTradeCallback.notifyResult, so callers must
     * match them by value: 0, 1, 4 or 5.
     */
    private static final int TRADE_SUCCESS = 0;
    private static final int TRADE_FAILED = 1;
    private static final int TRADE_NETWORK_ERROR = 4;
    private static final int TRADE_PROCESSING = 5;

    /**
     * Any int is accepted by setServerType; releaseAll resets it to the online value.
     */
    private int serverType = PAY_SERVIER_TYPE_ONLINE;//sdk 服务环境 0为预发环境，1为线上环境，默认为线上环境
    /**
     * Held weakly, so getContext returns null once the context is collected, and every user of it
     * must check for null.
     */
    private WeakReference<Context> mContextRef;

    private TTCJPayObserver mObserver;
    /**
     * Created lazily by either result setter, so setCallBackInfo and setResultCode may be called
     * in any order and both write to the same object until notifyPayResult clears it.
     */
    private volatile TTCJPayResult mPayResult;
    private TradeQueryHandler mTradeQueryHandler;
    private TTCJPayLiveHeart mTradeQueryLiveHeart;

    private String mUrl; //网页包装页URL
    private String mServerDomainStr;  //sdk服务域名
    private String mTitleStr;
    private String mLanguageTypeStr = TT_CJ_PAY_CHINESE_LANGUAGE;//cn代表中文，en代表英文
    private Map<String, String> mPayRequestParams; //SDK到收银台的请求字段
    private Map<String, String> mLoginTokenMap;
    private Map<String, String> mRiskInfoParams; //风控参数

    private boolean mIsMultiProcessPayCanceledFromTriggerThirdPay = false; //多进程模式下，调起第三方支付后是否被取消
    private boolean mIsMultiProcessPayTrigger = false; //是否为多进程模式触发
    private boolean mIsTransCheckoutCounterActivityWhenLoading = false; //收银台加载时是否透明

    private TTCJPayUtils() {
    }

    /**
     * The holder class loads on the first getInstance call, which creates the single instance once
     * under the JVM's class-initialisation lock.
     */
    private static class SingleTonHolder {
        private static TTCJPayUtils INSTANCE = new TTCJPayUtils();
    }

    public static TTCJPayUtils getInstance() {
        return SingleTonHolder.INSTANCE;
    }

    //设置结果接收器
    public TTCJPayUtils setObserver(TTCJPayObserver observer) {
        mObserver = observer;
        return this;
    }

    //获取结果接收器
    public TTCJPayObserver getObserver() {
        return mObserver;
    }


    //设置context
    public TTCJPayUtils setContext(Context context) {
        this.mContextRef = new WeakReference<>(context);
        return this;
    }

    public Context getContext() {
        if (mContextRef != null && mContextRef.get() != null) {
            return mContextRef.get();
        }
        return null;
    }

    //设置网页包装页URL
    public TTCJPayUtils setUrl(String url) {
        this.mUrl = url;
        return this;
    }

    //设置最终返回结果的业务回调信息
    public TTCJPayUtils setCallBackInfo(Map<String, String> cbInfo) {
        if (mPayResult == null) {
            mPayResult = new TTCJPayResult();
        }
        mPayResult.setCallBackInfo(cbInfo);
        return this;
    }

    //设置code，状态码
    public TTCJPayUtils setResultCode(int resultCode) {
        if (mPayResult == null) {
            mPayResult = new TTCJPayResult();
        }
        mPayResult.setCode(resultCode);
        return this;
    }

    //获取TTCJPayResult
    public TTCJPayResult getPayResult() {
        return mPayResult;
    }

    //回调支付结果给第三方开发商
    public void notifyPayResult() {
        // With no result set, the observer still gets a result object, carrying code 104.
        if (mPayResult == null) {
            mPayResult = new TTCJPayResult();
            mPayResult.setCode(104);
        }
        if (mObserver != null) {
            mObserver.onPayCallback(mPayResult);
        }
        // In multi-process mode the result is kept after the callback so getPayResult can still
        // read it; otherwise the next payment starts empty.
        if (!getIsMultiProcessPayTrigger()) {
            mPayResult = null;
        }
    }

    //设置SDK到收银台的请求字段
    public TTCJPayUtils setRequestParams(Map<String, String> paramsMap) {
        // A null map is ignored and the earlier map stays; only releaseAll sets it back to null.
        if (paramsMap != null) {
            mPayRequestParams = paramsMap;
        }
        return this;
    }

    //获取SDK到收银台的请求字段
    public Map<String, String> getRequestParams() {
        return mPayRequestParams;
    }

    //设置风控信息参数
    public TTCJPayUtils setRiskInfoParams(Map<String, String> paramsMap) {
        if (paramsMap != null) {
            mRiskInfoParams = paramsMap;
        }
        return this;
    }

    //获取风控信息参数
    public Map<String, String> getRiskInfoParams() {
        return mRiskInfoParams;
    }


    //设置语言
    public TTCJPayUtils setLanguageTypeStr(String languageTypeStr) {
        this.mLanguageTypeStr = languageTypeStr;
        return this;
    }

    //获取语言
    public String getLanguageTypeStr() {
        return mLanguageTypeStr;
    }

    //获取登录信息
    public Map<String, String> getLoginToken() {
        return mLoginTokenMap;
    }

    //设置服务器类型参数
    public TTCJPayUtils setServerType(int serverType) {
        this.serverType = serverType;
        return this;
    }

    //获取服务器类型
    public int getServerType() {
        return this.serverType;
    }

    //获取是否为多进程模式触发
    public boolean getIsMultiProcessPayTrigger() {
        return mIsMultiProcessPayTrigger;
    }

    //重置所有参数
    public void releaseAll() {
        // The static responseBean is not among the fields cleared here.
        mObserver = null;
        mPayResult = null;
        mUrl = null;

        checkoutResponseBean = null;
        mPayRequestParams = null;
        mLoginTokenMap = null;

        mLanguageTypeStr = TT_CJ_PAY_CHINESE_LANGUAGE;
        mIsTransCheckoutCounterActivityWhenLoading = false;
        serverType = PAY_SERVIER_TYPE_ONLINE;
        mServerDomainStr = null;
        mRiskInfoParams = null;
        mIsMultiProcessPayTrigger = false;
        mIsMultiProcessPayCanceledFromTriggerThirdPay = false;
        mTitleStr = null;
        // Pending requests are stopped only when the provider exists, the context is still alive
        // and the network is available; otherwise they are left running.
        if (null != TTCJPayHttpProvider.getInstance() && mContextRef != null && mContextRef.get() != null) {
            if (TTCJPayBasicUtils.isNetworkAvailable(mContextRef.get())) {
                TTCJPayHttpProvider.getInstance().stopAll();
            }
        }
        // The context is cleared last because the network check above still needs it.
        mContextRef = null;

    }

    public void saveTradeInfo() {
        // Quietly does nothing without a live context or a checkout response.
        if (null == getContext() || null == checkoutResponseBean) {
            return;
        }
        SharedPreferences preferences = getContext().getSharedPreferences("trade info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // trade_info, process_info and merchant_info are dereferenced without checks, so each must
        // be present in checkoutResponseBean.
        editor.putString("trade no", checkoutResponseBean.trade_info.trade_no);
        editor.putString("process id", checkoutResponseBean.process_info.process_id);
        editor.putLong("create time", checkoutResponseBean.process_info.create_time);
        editor.putString("process info",checkoutResponseBean.process_info.process_info);
        editor.putString("app id",checkoutResponseBean.merchant_info.app_id);
        // apply() commits to memory at once and writes to disk in the background, so an immediate
        // getTradeInfo already sees the values.
        editor.apply();
    }

    public QueryTradeInfoBean getTradeInfo() {
        if (null != getContext()) {
            // Keys and file name must match saveTradeInfo exactly. When nothing was saved, the
            // bean holds empty strings, a create time of 0 and the fallback app id shown.
            SharedPreferences preferences = getContext().getSharedPreferences("trade info", Context.MODE_PRIVATE);
            QueryTradeInfoBean bindHistoryReqBean = new QueryTradeInfoBean();
            TTCJPayProcessInfo processInfoBean = new TTCJPayProcessInfo();
            bindHistoryReqBean.tradeNo = preferences.getString("trade no", "");
            processInfoBean.process_id = preferences.getString("process id", "");
            processInfoBean.create_time = preferences.getLong("create time", 0);
            processInfoBean.process_info = preferences.getString("process info","");
            bindHistoryReqBean.payProcessInfo = processInfoBean;
            bindHistoryReqBean.appId =  preferences.getString("app id", "1555");
            return bindHistoryReqBean;
        }
        // Returns null when no context is available, so callers must check before using the bean.
        return null;

    }

    public void queryTradeResult(QueryTradeCallback callback) {
        // Each call replaces the previous handler and heartbeat references, so only the newest
        // query can be stopped through these fields. The Handler binds to the calling thread's
        // Looper, so this must run on a thread that has one.
        mTradeQueryHandler = new TradeQueryHandler(callback);
        mTradeQueryLiveHeart = new TTCJPayLiveHeart(getContext(), mTradeQueryHandler, 1000);
        mTradeQueryLiveHeart.start();
    }

    /**
     * As an inner class it reaches the outer mTradeQueryHandler and mTradeQueryLiveHeart to cancel
     * the query, and it writes the shared static responseBean.
     */
    private class TradeQueryHandler extends Handler {
        private QueryTradeCallback mCallback;

        public TradeQueryHandler(QueryTradeCallback callback) {
            this.mCallback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the first result or timeout answers: a query reply after the timeout is dropped.
            if (mCallback == null) {
                return;
            }
            switch (msg.what) {
                case 17: // 交易查询结果返回
                    if (null != msg.obj) {
                        // A reply with code CD0001 reports TRADE_FAILED at once; any other code is
                        // decided by handleTradeResponse.
                        responseBean = (TTCJPayTradeQueryResponseBean) msg.obj;
                        if (null != responseBean) {
                            if ("CD0001".equals(responseBean.code)) {
                                mCallback.notifyResult(TRADE_FAILED);
                            } else {
                                handleTradeResponse();
                            }
                        }
                    }
                    // Pending messages are removed and the heartbeat stopped so no later post
                    // reaches this handler; clearing mCallback then makes any message that still
                    // arrives return early.
                    if (mTradeQueryHandler != null) {
                        mTradeQueryHandler.removeCallbacksAndMessages(null);
                    }
                    if (mTradeQueryLiveHeart != null) {
                        mTradeQueryLiveHeart.stop();
                    }
                    mCallback = null;
                    break;
                case 34: // 网络错误
                    // A network error reports TRADE_NETWORK_ERROR and drops queued messages. The
                    // heartbeat itself is not stopped in this branch.
                    mCallback.notifyResult(TRADE_NETWORK_ERROR);
                    mCallback = null;
                    if (mTradeQueryHandler != null) {
                        mTradeQueryHandler.removeCallbacksAndMessages(null);
                    }
                    break;
            }
        }

        /**
         * Reports only when the code is CD0000, trade_info is present and trade_status is
         * non-empty. For example, status PROCESSING sends 5 and status CLOSED falls to default and
         * sends 1. In every other case no result is sent, yet the caller clears mCallback
         * afterwards, so the query ends without a callback.
         */
        private void handleTradeResponse() {
            if ("CD0000".equals(responseBean.code) && null != responseBean.trade_info) {
                if (!TextUtils.isEmpty(responseBean.trade_info.trade_status)) {
                    switch (responseBean.trade_info.trade_status) {
                        case "SUCCESS":
                            mCallback.notifyResult(TRADE_SUCCESS);
                            break;
                        case "PROCESSING":
                            mCallback.notifyResult(TRADE_PROCESSING);
                            break;
                        default:
                            mCallback.notifyResult(TRADE_FAILED);
                            break;
                    }
                }
            }
        }
    }


    /**
     * Called on the handler's thread at most once per query, with one of the private TRADE_ codes.
     */
    public interface QueryTradeCallback {
        void notifyResult(int result);

    }
}
