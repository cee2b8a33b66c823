/*
 * Exposes a cashier payment flow to Flutter. A pay call signs the order fields with CJPayUtil and
 * hands the same fields, the signature and an observer to the shared TTCJPayUtils instance. It
 * then asks PayManager to launch the chosen channel. The observer's result code is mapped on the
 * UI thread by doOnPayCallback to one of the status integers below and returned on the original
 * Result. queryPayResult asks the same shared instance for the trade status and returns it
 * unchanged. Both paths call releaseAll on that instance when they finish, except on the
 * login-failure code.
 */
package com.android.et.english.plugins.pay;

import com.android.et.english.plugins.pay.cjpay.httpservice.TTCJPayObserver;
import com.android.et.english.plugins.pay.cjpay.httpservice.TTCJPayResult;
import com.android.et.english.plugins.pay.cjpay.utils.TTCJPayUtils;
import com.ss.android.agilelogger.ALog;
import com.ss.android.common.applog.AppLog;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 收银台插件
 */
public class CJPayPlugin implements MethodChannel.MethodCallHandler {

    private static final String TAG = "CJPayPlugin";
    private static final String CJPAY_METHOD_CHANNEL = "com.et.tangyuan/pay_plugin_method";
    PluginRegistry.Registrar mRegistrar;
    /**
     * These are the status integers sent to Dart; doOnPayCallback translates the SDK's own result
     * codes into them.
     */
    private static int PAY_SUCCESS = 0;
    private static int PAY_FAILED = 1;
    private static int PAY_CANCEL = 2;
    private static int PAY_NOT_INSTALL = 3;
    private static int NETWORK_ERROR = 4;

    public static String PLUGIN_KEY = CJPayPlugin.class.getCanonicalName();

    private PayManager mPayManager;

    private CJPayPlugin(PluginRegistry.Registrar registrar) {
        this.mRegistrar = registrar;

        // PayManager is bound to the activity present at registration, not to whichever activity
        // is current when pay runs.
        mPayManager = new PayManager(registrar.activity());
    }


    public static void registerWith(PluginRegistry.Registrar registrar) {
        CJPayPlugin instance = new CJPayPlugin(registrar);

        MethodChannel channel = new MethodChannel(registrar.messenger(), CJPAY_METHOD_CHANNEL);
        channel.setMethodCallHandler(instance);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        switch (methodCall.method) {
            case "pay":
                if (methodCall.argument("payParams") instanceof Map) {
                    pay((Map) methodCall.argument("payParams"), result);
                }
                break;
            case "queryPayResult":
                // The status is returned exactly as the SDK gives it, not translated to the PAY_*
                // values, and releaseAll runs after the reply has been posted.
                TTCJPayUtils.getInstance().setContext(mRegistrar.activity()).queryTradeResult(new TTCJPayUtils.QueryTradeCallback() {
                    @Override
                    public void notifyResult(int status) {
                        ALog.i(TAG, "query pay result:" + status);
                        mRegistrar.activity().runOnUiThread(() -> {
                            result.success(status);
                        });
                        TTCJPayUtils.getInstance().releaseAll();
                    }
                });
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    private void pay(Map<String, Object> payParams, MethodChannel.Result result) {
        String tradeNo = (String) payParams.get("orderID");
        String timestamp = (String) payParams.get("timeStamp");
        String totalAmount = (String) payParams.get("amount");
        // A payType of 0 selects alipay and any other integer selects "wx"; the cast requires Dart
        // to send an int.
        String payChannel = (int) payParams.get("payType") == 0 ? "alipay" : "wx";

        ArrayList<String> payChannelList = new ArrayList<>();
        payChannelList.add(payChannel);

        String uid = AppLog.getUserId();
        // generateSign drops the empty outTradeNo and extend values, so when every other value is
        // non-empty the signed keys are exactly those put into the map below, minus sign itself.
        // limitPay is never empty here because the list always holds one channel.
        String sign = CJPayUtil.generateSign(CJPayUtil.APP_ID, "MD5", CJPayUtil.SIGN, tradeNo, "", CJPayUtil.MERCHANT_ID, uid, timestamp,
                totalAmount, "SDK", "", "pay", "combine", payChannelList.size() > 0 ? CJPayUtil.toLimitPayJson(payChannelList).toString() : "");

        ALog.i(TAG, "trade no:" + tradeNo + " uid:" + uid + " amount:" + totalAmount + " paytype:" + payChannel + " timeStamp:" + timestamp);

        // The request fields repeat the signed values. limit_pay is rebuilt from the same list,
        // e.g. {"limit_pay_channel":["alipay"]}.
        Map<String, String> map = new HashMap<>();
        map.put("app_id", CJPayUtil.APP_ID);
        map.put("sign_type", "MD5");
        map.put("trade_no", tradeNo);
        map.put("merchant_id", CJPayUtil.MERCHANT_ID);
        map.put("uid", uid);
        map.put("timestamp", timestamp);
        map.put("total_amount", totalAmount);
        map.put("trade_type", "SDK");
        map.put("product_code", "pay");
        map.put("payment_type", "combine");
        map.put("limit_pay", CJPayUtil.toLimitPayJson(payChannelList).toString());
        map.put("sign", sign);
        // The observer is attached before triggerPayExecute so that this launch's outcome reaches
        // this call's Result; onEvent ignores SDK events.
        TTCJPayUtils.getInstance().setContext(mRegistrar.activity()).setRequestParams(map).setObserver(new TTCJPayObserver() {
            @Override
            public void onPayCallback(TTCJPayResult payResult) {
                mRegistrar.activity().runOnUiThread(() -> {
                    doOnPayCallback(payResult, result);
                });
            }

            @Override
            public void onEvent(String tag, Map<String, String> map) {

            }
        });
        mPayManager.triggerPayExecute(payChannel);
    }

    /**
     * Translates SDK codes: 104 (cancel) to 2, 0 (success) to 0, 102 and 108 (fail) to 1, 111 (not
     * installed) to 3, and 109 (network) to 4. Code 101 only logs, and any other code sends no
     * reply from here. Each final branch replies once, and 108 is the only one that skips
     * releaseAll.
     */
    void doOnPayCallback(TTCJPayResult payResult, MethodChannel.Result result) {
        switch (payResult.getCode()) {
            // 取消
            case 104:
                ALog.i(TAG, "pay result cancel:" + payResult.getCode());
                TTCJPayUtils.getInstance().releaseAll();
                result.success(PAY_CANCEL);
                break;
            // 成功
            case 0:
                // The callback info may be null, so it is printed only when present.
                if (payResult.getCallBackInfo() != null) {
                    ALog.i(TAG, "pay result succeed:" + payResult.getCode()
                            + "----"
                            + payResult.getCallBackInfo().toString());
                } else {
                    ALog.i(TAG, "pay result succeed:" + payResult.getCode());
                }
                result.success(PAY_SUCCESS);
                TTCJPayUtils.getInstance().releaseAll();
                break;
            // 失败
            case 102:
                if (payResult.getCallBackInfo() != null) {
                    ALog.e(TAG, "pay result fail:" + payResult.getCode()
                            + "----"
                            + payResult.getCallBackInfo().toString());
                } else {
                    ALog.e(TAG, "pay result fail:" + payResult.getCode());
                }
                result.success(PAY_FAILED);
                TTCJPayUtils.getInstance().releaseAll();
                break;
            // 登录失败
            case 108:
                ALog.e(TAG, "login fail");
                result.success(PAY_FAILED);
                break;
            // 未安装
            case 111:
                ALog.i(TAG, "not install");
                TTCJPayUtils.getInstance().releaseAll();
                result.success(PAY_NOT_INSTALL);
                break;
            // 处理中
            case 101:
                if (payResult.getCallBackInfo() != null) {
                    ALog.i(TAG, "pay result processing:" + payResult.getCode()
                            + "----"
                            + payResult.getCallBackInfo().toString());
                } else {
                    ALog.i(TAG, "pay result processing:" + payResult.getCode());
                }
                break;
            // 网络错误
            case 109:
                ALog.e(TAG, "pay network error:" + payResult.getCode());
                TTCJPayUtils.getInstance().releaseAll();
                result.success(NETWORK_ERROR);
                break;
        }
    }
}
