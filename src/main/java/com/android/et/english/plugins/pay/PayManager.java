/*
 * Runs a two-step cashier payment: triggerPayExecute sends a "tp.cashdesk.trade_create" request,
 * and its callback parses the reply into the shared static TTCJPayUtils.checkoutResponseBean,
 * saves the trade info and, on code "CD0000", calls paymentConfirmExecute with the same pay type.
 * paymentConfirmExecute reads that shared bean to build a "tp.cashdesk.trade_confirm" request,
 * then hands the returned channel data to TTCJPayExecute to start the payment. Failures on either
 * step are reported through TTCJPayUtils result codes 108 or 109 and notifyPayResult. Both
 * requests carry a tp_log_id query value assembled from the caller's request params.
 */
package com.android.et.english.plugins.pay;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.et.english.plugins.pay.cjpay.httpservice.TTCJPayCheckoutCounterBizContentRequestParams;
import com.android.et.english.plugins.pay.cjpay.httpservice.TTCJPayHttpService;
import com.android.et.english.plugins.pay.cjpay.httpservice.TTCJPayINetRequest;
import com.android.et.english.plugins.pay.cjpay.httpservice.TTCJPayINetResponse;
import com.android.et.english.plugins.pay.cjpay.httpservice.TTCJPayTradeConfirmBizContentParams;
import com.android.et.english.plugins.pay.cjpay.model.TTCJPayAccountInfo;
import com.android.et.english.plugins.pay.cjpay.model.TTCJPayRiskInfo;
import com.android.et.english.plugins.pay.cjpay.model.TTCJPayTradeConfirmResponseBean;
import com.android.et.english.plugins.pay.cjpay.session.TTCJPayExecute;
import com.android.et.english.plugins.pay.cjpay.utils.TTCJPayBasicUtils;
import com.android.et.english.plugins.pay.cjpay.utils.TTCJPayResponseParseUtils;
import com.android.et.english.plugins.pay.cjpay.utils.TTCJPayUtils;
import com.ss.android.agilelogger.ALog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付管理器
 */

public class PayManager {

    private static final String TAG = "PayManager";
    /**
     * These two keys are compared with the payType argument; only these values get channel and
     * account info and can reach the launch path, while any other value still sends a confirm
     * request without channel_pay_type or account_info.
     */
    public static final String TT_CJ_PAY_KEY_FOR_WX = "wx";  // 微信
    public static final String TT_CJ_PAY_KEY_FOR_ALI = "alipay";  // 支付宝

    /**
     * Held from construction; used to post the confirm result onto its UI thread and passed as the
     * host to TTCJPayExecute.
     */
    private Activity mActivity;

    public PayManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * 当前有效的 Activity
     * @return the Activity that is attached to
     */
    private Activity getActivity(){
        return mActivity;
    }

    /**
     * 确认交易
     * 若成功则拉起支付
     * 若失败则通知支付结果
     */
    public void paymentConfirmExecute(String payType){
        // The bean is only set by the triggerPayExecute callback, so calling this before a trade
        // has been created returns silently with no pay result notified.
        if(TTCJPayUtils.checkoutResponseBean == null){
            return;
        }

        // 封装请求中的 biz_content 的参数
        TTCJPayTradeConfirmBizContentParams bizContentParams = new TTCJPayTradeConfirmBizContentParams();

        // 交易id
        bizContentParams.trade_no = TTCJPayUtils.checkoutResponseBean.trade_info.trade_no;
        // 交易金额
        bizContentParams.trade_amount = TTCJPayUtils.checkoutResponseBean.trade_info.trade_amount;
        // 应付金额，选中优惠时减去优惠金额
        bizContentParams.pay_amount = TTCJPayUtils.checkoutResponseBean.trade_info.trade_amount;
        // 商户id
        bizContentParams.merchant_id = TTCJPayUtils.checkoutResponseBean.merchant_info.merchant_id;
        // 支付方式
        bizContentParams.pay_type = payType;
        // 处理步骤信息
        bizContentParams.process_info = TTCJPayUtils.checkoutResponseBean.process_info;
        // 渠道和账户信息
        if(TT_CJ_PAY_KEY_FOR_WX.equals(payType)) {
            // The "wx" type is sent with channel "APP" and an account_info whose account and
            // account_name are empty strings.
            bizContentParams.channel_pay_type = "APP";
            bizContentParams.account_info = new TTCJPayAccountInfo();
            bizContentParams.account_info.account_type = "wx";
            bizContentParams.account_info.account = "";
            bizContentParams.account_info.account_name = "";
        } else if(TT_CJ_PAY_KEY_FOR_ALI.equals(payType)) {
            // The "alipay" type mirrors the branch above with channel "ALI_APP" and account_type
            // "alipay".
            bizContentParams.channel_pay_type = "ALI_APP";
            bizContentParams.account_info = new TTCJPayAccountInfo();
            bizContentParams.account_info.account_type = "alipay";
            bizContentParams.account_info.account = "";
            bizContentParams.account_info.account_name = "";
        }
        // 选择的营销信息，一次只选择一张优惠券
        for (int i = 0; i < TTCJPayUtils.checkoutResponseBean.discount_info.discounts.size(); i++) {
            // Only the first checked discount is sent and the loop stops there; pay_amount becomes
            // trade_amount minus its discount_amount, e.g. 1000 - 200 = 800. With nothing checked,
            // pay_amount keeps the full trade_amount set above.
            if (TTCJPayUtils.checkoutResponseBean.discount_info.discounts.get(i).isChecked) {
                bizContentParams.discount.add(TTCJPayUtils.checkoutResponseBean.discount_info.discounts.get(i));
                bizContentParams.pay_amount = TTCJPayUtils.checkoutResponseBean.trade_info.trade_amount
                        - TTCJPayUtils.checkoutResponseBean.discount_info.discounts.get(i).discount_amount;
                break;
            }
        }

        // 风控信息输入
        bizContentParams.risk_info = new TTCJPayRiskInfo();
        // The risk block is filled from the device through
        // TTCJPayUtils.getInstance().getContext(), which is called here without the null check the
        // callbacks use.
        TTCJPayRiskInfo.RiskStrInfo riskStrInfo = new TTCJPayRiskInfo.RiskStrInfo();
        // 用户ip
        bizContentParams.risk_info.ip = TTCJPayBasicUtils.getIp(TTCJPayUtils.getInstance().getContext());
        bizContentParams.risk_info.identity_token = "";
        riskStrInfo.device_id = TTCJPayBasicUtils.getDeviceId(TTCJPayUtils.getInstance().getContext());
        riskStrInfo.device_platform = "android";
        riskStrInfo.device_type = Build.MODEL;
        riskStrInfo.os_api = Build.VERSION.SDK_INT;
        riskStrInfo.channel = "local_test";
        riskStrInfo.openudid = TTCJPayBasicUtils.getAndroidId(TTCJPayUtils.getInstance().getContext());
        riskStrInfo.os_version = Build.VERSION.RELEASE;
        riskStrInfo.ac = TTCJPayBasicUtils.getNetworkState(TTCJPayUtils.getInstance().getContext());
        riskStrInfo.brand = Build.MANUFACTURER;
        riskStrInfo.iid = "";
        riskStrInfo.resolution = "";  // 分辨率

        bizContentParams.risk_info.risk_str = riskStrInfo;

        // 封装请求中 params 的参数
        Map request_body = new HashMap();
        // biz_content is put as a JSON string produced by toJsonString, not as a nested object,
        // alongside the fixed envelope fields.
        request_body.put("charset", "utf-8");
        request_body.put("format", "JSON");
        request_body.put("method", "tp.cashdesk.trade_confirm");
        // Unlike trade_create, the confirm request carries the app_id taken from the checkout
        // response's merchant info.
        request_body.put("app_id", TTCJPayUtils.checkoutResponseBean.merchant_info.app_id);
        request_body.put("version", "2.0.0");
        request_body.put("biz_content", bizContentParams.toJsonString());

        TTCJPayINetResponse iNetResponse = new TTCJPayINetResponse() {
            @Override
            public void response(TTCJPayINetRequest request, final JSONObject response) {
                // Three outcomes: an "error_code" key reports 109 directly on the callback thread;
                // a "response" object is parsed and handled on the UI thread; a reply with neither
                // key also reports 109.
                if(response.has("error_code")) {
                    ALog.e(TAG, "trade confirm: pay network error");
                    if (TTCJPayUtils.getInstance() != null) {
                        TTCJPayUtils.getInstance().setResultCode(109).notifyPayResult();
                    }
                } else if(response.has("response")) {
                    JSONObject responseObject = response.optJSONObject("response");
                    if(responseObject != null) {
                        final TTCJPayTradeConfirmResponseBean confirmResponseBean =
                                TTCJPayResponseParseUtils.parseTradeConfirmResponse(responseObject);
                        // Parsing happens on the callback thread and only the branching on the
                        // result code is moved to the Activity's UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On "CD0000" a payment is launched only for "wx" or "alipay" with
                                // non-empty channel_data; otherwise this branch ends without
                                // notifying any result.
                                if ("CD0000".equals(confirmResponseBean.code)) {
                                    // 渠道数据不为空，拉起支付
                                    if ((TT_CJ_PAY_KEY_FOR_WX.equals(payType) ||
                                            TT_CJ_PAY_KEY_FOR_ALI.equals(payType))
                                            && !TextUtils.isEmpty(confirmResponseBean.channel_info.channel_data)) {
                                        ALog.i(TAG, "trade confirm success, payType:" + payType);
                                        try {
                                            // channel_data is itself a JSON string; its
                                            // "pay_param" object is wrapped as
                                            // {"data":{"sdk_info":pay_param,"pay_way":n}}, where n
                                            // is 1 for "wx" and 2 otherwise, which after the check
                                            // above means "alipay". A missing pay_param skips the
                                            // launch silently.
                                            JSONObject paySDKInfo = new JSONObject(confirmResponseBean.channel_info.channel_data);
                                            JSONObject paramObject = paySDKInfo.optJSONObject("pay_param");
                                            if (paramObject != null) {
                                                JSONObject innerObj = new JSONObject();
                                                JSONObject dataObj = new JSONObject();
                                                try {
                                                    // optString returns an empty string when "appid" is
                                                    // absent, so TTCJPayExecute may receive an empty app
                                                    // id rather than null.
                                                    String app_id = paramObject.optString("appid");
                                                    dataObj.put("sdk_info", paramObject);
                                                    dataObj.put("pay_way", TT_CJ_PAY_KEY_FOR_WX.equals(payType) ? 1 : 2);
                                                    innerObj.put("data", dataObj);
                                                    // 通过 TTCJPayExecute 拉起支付
                                                    TTCJPayExecute execute = new TTCJPayExecute(mActivity, "10000", app_id, innerObj);
                                                    execute.executePay();

                                                } catch (JSONException e) {
                                                    // A JSON failure while building the wrapper is only
                                                    // printed; no pay result is notified.
                                                    e.printStackTrace();
                                                }
                                            }
                                        } catch (JSONException e) {
                                            // A channel_data string that is not valid JSON is
                                            // likewise only printed, with no result notified.
                                            e.printStackTrace();
                                        }

                                    }
                                } else if("CD0001".equals(confirmResponseBean.code)) {
                                    // "CD0001" is reported with result code 108, the same mapping
                                    // triggerPayExecute uses for its own "CD0001".
                                    ALog.e(TAG, "trade confirm: login failed");
                                    if (TTCJPayUtils.getInstance() != null) {
                                        TTCJPayUtils.getInstance().setResultCode(108)
                                                .notifyPayResult();
                                    }

                                } else {
                                    // Any code other than "CD0000" and "CD0001" is reported as
                                    // 109.
                                    ALog.e(TAG, "trade confirm: pay failed");
                                    if (TTCJPayUtils.getInstance() != null) {
                                        TTCJPayUtils.getInstance().setResultCode(109).notifyPayResult();
                                    }

                                }
                            }
                        });
                    }
                } else {
                    ALog.e(TAG, "trade confirm: pay failed");
                    if (TTCJPayUtils.getInstance() != null) {
                        TTCJPayUtils.getInstance().setResultCode(109).notifyPayResult();
                    }

                }
            }
        };

        // 拼接 tp_log_id
        String tp_log_id = "";
        // tp_log_id joins merchant_id, timestamp, trade_no and out_order_no with underscores; a
        // missing or empty field among the first three still adds "_" so positions stay fixed, and
        // out_order_no is appended with no trailing separator. Example: merchant_id "M1",
        // timestamp "T", no trade_no, out_order_no "O" gives "M1_" + "T_" + "_" + "O" = "M1_T__O";
        // an empty map gives "___", and a null instance or params leaves "".
        if(TTCJPayUtils.getInstance() != null && TTCJPayUtils.getInstance().getRequestParams() != null) {
            Map requestParams = TTCJPayUtils.getInstance().getRequestParams();
            if(requestParams != null) {
                if(requestParams.containsKey("merchant_id") && !TextUtils.isEmpty((CharSequence)requestParams.get("merchant_id"))) {
                    tp_log_id += (String) requestParams.get("merchant_id") + "_";
                } else {
                    tp_log_id += "_";
                }
                if(requestParams.containsKey("timestamp") && !TextUtils.isEmpty((CharSequence)requestParams.get("timestamp"))) {
                    tp_log_id += (String) requestParams.get("timestamp") + "_";
                } else {
                    tp_log_id += "_";
                }
                if(requestParams.containsKey("trade_no") && !TextUtils.isEmpty((CharSequence)requestParams.get("trade_no"))) {
                    tp_log_id += (String) requestParams.get("trade_no") + "_";
                } else {
                    tp_log_id += "_";
                }
                if(requestParams.containsKey("out_order_no") && !TextUtils.isEmpty((CharSequence)requestParams.get("out_order_no"))) {
                    tp_log_id += (String) requestParams.get("out_order_no");
                }
            }
        }

        // 执行 http 请求
        TTCJPayHttpService.newHttpRequest()
                .setResponse(iNetResponse)
                .batchRun(false)
                .setData(request_body)
                .setUrl("https://tp-pay.example/gateway-u?tp_log_id=" + tp_log_id)
                .build()
                .execute(false);
    }



    /**
     * 创建交易，成功后确认交易并拉起支付
     * @param payType 支付方式
     */
    public void triggerPayExecute(final String payType) {

        // 封装请求中的 biz_content 的参数
        TTCJPayCheckoutCounterBizContentRequestParams bizContentParams = new TTCJPayCheckoutCounterBizContentRequestParams();
        // The caller's request params map is reused as the biz_content payload, so
        // TTCJPayUtils.getInstance() must already be non-null when this is called.
        bizContentParams.params = TTCJPayUtils.getInstance().getRequestParams();

        // 封装请求 params 参数
        Map request_body = new HashMap();
        // The create request carries no app_id; it is only learned from this reply's merchant info
        // and used by the confirm request.
        request_body.put("method", "tp.cashdesk.trade_create");
        request_body.put("format", "JSON");
        request_body.put("charset", "utf-8");
        request_body.put("version", "2.0.0");
        request_body.put("biz_content", bizContentParams.toJsonString());

        TTCJPayINetResponse iNetResponse = new TTCJPayINetResponse() {
            @Override
            public void response(TTCJPayINetRequest request, final JSONObject responseObj) {
                // The whole raw reply is logged before any checks.
                ALog.i(TAG, responseObj.toString());
                // The reply is handled on the main looper rather than through the Activity, so
                // paymentConfirmExecute is also started from the main thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(responseObj.has("error_code")){
                            ALog.e(TAG, "pay network error");
                            if (TTCJPayUtils.getInstance() != null) {
                                TTCJPayUtils.getInstance().setResultCode(109).notifyPayResult();  // 回调业务方支付结果
                            }

                        }
                        else if(responseObj.has("response")){
                            JSONObject jsonObject = responseObj.optJSONObject("response");
                            if(jsonObject != null){

                                // This assignment is the shared state paymentConfirmExecute reads,
                                // so it must happen before that call; each create reply replaces
                                // the previous bean.
                                TTCJPayUtils.checkoutResponseBean = TTCJPayResponseParseUtils.parseCheckoutCounterResponse(jsonObject);

                                // 保存交易信息
                                TTCJPayUtils.getInstance().saveTradeInfo();

                                // 创建收银台成功
                                if("CD0000".equals(TTCJPayUtils.checkoutResponseBean.code)){
                                    // 根据 payType 确认交易
                                    paymentConfirmExecute(payType);

                                } else if("CD0001".equals(TTCJPayUtils.checkoutResponseBean.code)) {
                                    // "CD0001" maps to result code 108; every other code maps to
                                    // 109 below.
                                    ALog.e(TAG, "login failed");
                                    if (TTCJPayUtils.getInstance() != null) {
                                        TTCJPayUtils.getInstance().setResultCode(108).notifyPayResult();  // 回调业务方支付结果
                                    }

                                } else {
                                    ALog.e(TAG, "pay failed");
                                    if (TTCJPayUtils.getInstance() != null) {
                                        TTCJPayUtils.getInstance().setResultCode(109).notifyPayResult();  // 回调业务方支付结果
                                    }

                                }
                            } else {
                                // A "response" key whose value is not a JSON object is reported as
                                // 109.
                                ALog.e(TAG, "pay failed, response is null");
                                if (TTCJPayUtils.getInstance() != null) {
                                    TTCJPayUtils.getInstance().setResultCode(109).notifyPayResult();  // 回调业务方支付结果
                                }

                            }
                        } else{
                            // A reply with neither "error_code" nor "response" is also reported as
                            // 109.
                            ALog.e(TAG, "pay failed, without response");
                            if (TTCJPayUtils.getInstance() != null) {
                                TTCJPayUtils.getInstance().setResultCode(109).notifyPayResult();  // 回调业务方支付结果
                            }

                        }
                    }
                });
            }
        };

        // 拼接 tp_log_id
        String tp_log_id = "";
        // Built the same way as in paymentConfirmExecute from the current request params, so both
        // requests send the same tp_log_id as long as those params are unchanged between them.
        if(TTCJPayUtils.getInstance() != null && TTCJPayUtils.getInstance().getRequestParams() != null) {
            Map requestParams = TTCJPayUtils.getInstance().getRequestParams();
            if(requestParams != null) {
                if(requestParams.containsKey("merchant_id") && !TextUtils.isEmpty((CharSequence)requestParams.get("merchant_id"))) {
                    tp_log_id += (String) requestParams.get("merchant_id") + "_";
                } else {
                    tp_log_id += "_";
                }
                if(requestParams.containsKey("timestamp") && !TextUtils.isEmpty((CharSequence)requestParams.get("timestamp"))) {
                    tp_log_id += (String) requestParams.get("timestamp") + "_";
                } else {
                    tp_log_id += "_";
                }
                if(requestParams.containsKey("trade_no") && !TextUtils.isEmpty((CharSequence)requestParams.get("trade_no"))) {
                    tp_log_id += (String) requestParams.get("trade_no") + "_";
                } else {
                    tp_log_id += "_";
                }
                if(requestParams.containsKey("out_order_no") && !TextUtils.isEmpty((CharSequence)requestParams.get("out_order_no"))) {
                    tp_log_id += (String) requestParams.get("out_order_no");
                }
            }
        }

        // 执行 http 请求
        TTCJPayHttpService.newHttpRequest()
                .setResponse(iNetResponse)
                .batchRun(false)
                .setData(request_body)
                .setUrl("https://tp-pay.example/gateway-u?tp_log_id=" + tp_log_id)
                .build()
                .execute(false);
    }
}
