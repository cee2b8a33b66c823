/*
 * Turns the fields of a trade_confirm request body into one JSON string. Plain fields are written
 * as they stand. The three optional info objects go through their own toJson. The discount list
 * becomes a JSON array, built item by item from TTCJPayDiscount.toJson.
 */
package com.android.et.english.plugins.pay.cjpay.httpservice;

import com.android.et.english.plugins.pay.cjpay.model.TTCJPayAccountInfo;
import com.android.et.english.plugins.pay.cjpay.model.TTCJPayDiscount;
import com.android.et.english.plugins.pay.cjpay.model.TTCJPayProcessInfo;
import com.android.et.english.plugins.pay.cjpay.model.TTCJPayRiskInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The biz_content of the trade_confirm request. Unset objects leave their keys out.
 */
public class TTCJPayTradeConfirmBizContentParams {
    public String trade_no;
    public String merchant_id;
    public String pay_type;
    public String channel_pay_type;
    public int trade_amount;
    public int pay_amount;
    public TTCJPayProcessInfo process_info;
    public TTCJPayAccountInfo account_info;
    /**
     * Starts as an empty list rather than null, so toJsonString can loop over it without a check
     * and sends an empty array when there are no offers.
     */
    public ArrayList<TTCJPayDiscount> discount = new ArrayList<>();
    public TTCJPayRiskInfo risk_info;

    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trade_no", trade_no);
            jsonObject.put("merchant_id", merchant_id);
            jsonObject.put("pay_type", pay_type);
            jsonObject.put("channel_pay_type", channel_pay_type);
            jsonObject.put("trade_amount", trade_amount);
            jsonObject.put("pay_amount", pay_amount);
            jsonObject.put("process_info", process_info == null ? null : process_info.toJson());
            jsonObject.put("account_info", account_info == null ? null : account_info.toJson());
            JSONArray discounts = new JSONArray();
            for (TTCJPayDiscount item : discount) {
                // Every item in the list is sent; the loop does not look at isChecked, so the
                // caller must put only the chosen discounts here.
                discounts.put(item.toJson());
            }
            jsonObject.put("discount", discounts);
            jsonObject.put("risk_info", risk_info == null ? null : risk_info.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
