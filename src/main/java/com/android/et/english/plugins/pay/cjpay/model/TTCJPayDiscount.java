/*
 * Holds one discount offer as parsed fields and converts it for the confirm request. toJson sends
 * only six of the fields: merchant, user, id, type, name and amount. The rules, limits, time range
 * and status are left out.
 */
package com.android.et.english.plugins.pay.cjpay.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TTCJPayDiscount {
    public String merchant_id;
    public String status;
    public String msg;
    public String uid;
    public String discount_name;
    public String discount_id;
    public String discount_type;
    public String discount_rule_desc;
    public String enable_overlap;
    public String discount_abstract;
    public String discount_exts;
    public int discount_amount;
    public int reached_amount;
    public int min_payed_amount;
    public int max_deduction_amount;
    public long discount_begin_time;
    public long discount_end_time;
    // Set when the user picks this discount; the confirm request then sends it.
    public boolean isChecked;

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("merchant_id", merchant_id);
            jsonObject.put("uid", uid);
            jsonObject.put("discount_id", discount_id);
            jsonObject.put("discount_type", discount_type);
            jsonObject.put("discount_name", discount_name);
            jsonObject.put("discount_amount", discount_amount);
        } catch (JSONException e) {
            e.printStackTrace();
            // A failed put returns null rather than the partial object, unlike the request
            // classes, which return what was already written.
            return null;
        }
        return jsonObject;
    }
}
