/*
 * Process identifier, creation time and opaque process info, which toJson writes out under the
 * same key names.
 */
package com.android.et.english.plugins.pay.cjpay.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TTCJPayProcessInfo {
    public String process_id;
    public long create_time;
    public String process_info;

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("process_id", process_id);
            // A long always serializes, while a null process_id or process_info drops its key from
            // the object.
            jsonObject.put("create_time", create_time);
            jsonObject.put("process_info", process_info);
        } catch (JSONException e) {
            e.printStackTrace();

            // Null signals a failure, so callers must check for it.
            return null;
        }
        return jsonObject;
    }
}
