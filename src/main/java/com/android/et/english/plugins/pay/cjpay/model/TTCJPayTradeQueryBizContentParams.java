/*
 * Turns a trade_query request body into one JSON string: the trade number plus the process and
 * risk info objects, each converted through its own toJson only when it is set.
 */
package com.android.et.english.plugins.pay.cjpay.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The biz_content of the trade_query request.
 */
public class TTCJPayTradeQueryBizContentParams {
    public String trade_no;
    public TTCJPayProcessInfo process_info;
    public TTCJPayRiskInfo risk_info;

    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trade_no", trade_no);
            jsonObject.put("process_info", process_info == null ? null : process_info.toJson());
            jsonObject.put("risk_info", risk_info == null ? null : risk_info.toJson());
        } catch (JSONException e) {
            // After a JSONException the object is still returned, holding whatever was written
            // before the failure.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
