/*
 * Trade details that serialize to a JSON string rather than a JSONObject.
 */
package com.android.et.english.plugins.pay.cjpay.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TTCJPayTradeInfo {
    /**
     * trade_type is written to the JSON even though it is declared apart from the other fields.
     */
    public String trade_type;
    public long create_time;
    public long expire_time;
    public String out_trade_no;
    public String return_url;
    public int trade_amount;
    public String trade_desc;
    public String trade_name;

    public String trade_no;
    public long trade_time;
    public String trade_status;

    /**
     * The three long fields and trade_amount are always written; any null String field leaves its
     * key out.
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("create_time", create_time);
            jsonObject.put("expire_time", expire_time);
            jsonObject.put("out_trade_no", out_trade_no);
            jsonObject.put("return_url", return_url);
            jsonObject.put("trade_amount", trade_amount);
            jsonObject.put("trade_desc", trade_desc);
            jsonObject.put("trade_name", trade_name);
            jsonObject.put("trade_no", trade_no);
            jsonObject.put("trade_status", trade_status);
            jsonObject.put("trade_time", trade_time);
            jsonObject.put("trade_type", trade_type);
        } catch (JSONException e) {
            e.printStackTrace();
            // Failure is reported as an empty string rather than null, which is unlike the toJson
            // methods that return objects.
            return "";
        }
        return jsonObject.toString();
    }
}
