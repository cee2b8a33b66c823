package com.android.et.english.plugins.pay.cjpay.httpservice;

import java.util.Map;

import org.json.JSONObject;

/**
 * The biz_content of the trade_create request: the signed request params as one JSON object.
 */
public class TTCJPayCheckoutCounterBizContentRequestParams {
    public Map<String, String> params;

    public String toJsonString() {
        return new JSONObject(params).toString();
    }
}
