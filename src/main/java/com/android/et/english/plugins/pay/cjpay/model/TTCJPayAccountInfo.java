/*
 * Account record that can be serialized and that writes its three string fields into a JSON object
 * under keys with the same names.
 */
package com.android.et.english.plugins.pay.cjpay.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTCJPayAccountInfo implements Serializable {
    public String account_type;
    public String account;
    public String account_name;

    /**
     * A null field leaves its key out of the result, because JSONObject.put with a null value
     * removes the mapping.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account_type", account_type);
            jsonObject.put("account", account);
            jsonObject.put("account_name", account_name);
        } catch (JSONException e) {
            e.printStackTrace();
            // Callers get null instead of a partly filled object, so they must check for null
            // before they use the result.
            return null;
        }
        return jsonObject;
    }
}
