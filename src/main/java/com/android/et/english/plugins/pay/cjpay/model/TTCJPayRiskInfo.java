/*
 * Builds the risk-control JSON sent with payment requests. toJson writes the ip, nests the device
 * details from RiskStrInfo, and adds identity_token only when it is non-empty. RiskStrInfo copies
 * its own device fields plus the ip it is given, then merges in any extra parameters supplied by
 * the TTCJPayUtils singleton.
 */
package com.android.et.english.plugins.pay.cjpay.model;

import android.text.TextUtils;

import com.android.et.english.plugins.pay.cjpay.utils.TTCJPayUtils;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TTCJPayRiskInfo {
    public String ip;
    public RiskStrInfo risk_str;
    public String identity_token;

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ip", ip);
            // risk_str must be set before calling toJson, because it is dereferenced here without
            // a null check. The ip is passed down so that it appears both at the top level and
            // inside risk_str.
            jsonObject.put("risk_str", risk_str.toJson(ip));
            // TextUtils.isEmpty covers both null and "", so neither value produces an
            // identity_token key.
            if (!TextUtils.isEmpty(identity_token)) {
                jsonObject.put("identity_token", identity_token);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    public static class RiskStrInfo {
        public String device_id;
        public String device_platform;
        public String device_type;
        public String channel;
        public String openudid;
        public int os_api;
        public String os_version;
        public String ac;
        public String iid;
        public String brand;
        public String resolution;

        /**
         * Fields are written first and the extra parameters last, so the order of the puts decides
         * which value wins when keys collide.
         */
        public JSONObject toJson(String ip) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("device_id", device_id);
                jsonObject.put("device_platform", device_platform);
                jsonObject.put("device_type", device_type);
                jsonObject.put("os_api", os_api);
                jsonObject.put("channel", channel);
                jsonObject.put("openudid", openudid);
                jsonObject.put("os_version", os_version);
                jsonObject.put("ac", ac);
                jsonObject.put("brand", brand);
                jsonObject.put("iid", iid);
                jsonObject.put("resolution", resolution);
                // A null ip removes the key instead of storing a null.
                jsonObject.put("ip", ip);
                // The singleton is fetched again on each call, and the merge is skipped when
                // either the instance or its parameter map is null.
                if (TTCJPayUtils.getInstance() != null && TTCJPayUtils.getInstance().getRiskInfoParams() != null) {
                    Iterator mapIterator = TTCJPayUtils.getInstance().getRiskInfoParams().entrySet().iterator();
                    while (mapIterator.hasNext()) {
                        Map.Entry mapEntry = (Map.Entry) mapIterator.next();
                        jsonObject.put((String) mapEntry.getKey(), mapEntry.getValue());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSONException anywhere, including from a map value, makes toJson return null.
                // The outer toJson then stores no risk_str key, because putting null removes the
                // mapping.
                return null;
            }
            return jsonObject;
        }
    }
}
