/*
 * Builds the MD5 request signature for the cashier. generateSign collects the non-empty order
 * fields into a JSONObject. getSign copies them into a TreeMap so the keys come out in
 * alphabetical order. buildSign joins them as key=value pairs separated by '&', appends the secret
 * and hashes the result with md5Encrypt. The toLimitPay helpers build the JSON value that names
 * the allowed pay channels.
 */
package com.android.et.english.plugins.pay;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付签名
 */
public class CJPayUtil {
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String MERCHANT_ID = "YOUR_MERCHANT_ID";
    public static final String SIGN = "YOUR_SIGN_SECRET";

    /**
     * optString turns each value into text, so numbers or nested JSON are signed in string form.
     * The TreeMap sort keeps the output independent of the JSONObject's key order.
     */
    public static String getSign(JSONObject params, String appSecret) {
        Map<String, String> map = new TreeMap<>();
        Iterator<String> temp = params.keys();
        while (temp.hasNext()) {
            String key = temp.next();
            map.put(key, params.optString(key));
        }
        return buildSign(map, appSecret);
    }

    /**
     * 构建签名
     */
    public static String buildSign(Map<String, String> params, String appSecret) {
        // The pairs follow the iteration order of the map passed in, so only a sorted map, such as
        // the one from getSign, gives a stable signature.
        Set<Map.Entry<String, String>> entrys = params.entrySet();
        StringBuffer buff = new StringBuffer();
        Iterator<Map.Entry<String, String>> iter = entrys.iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            // The last pair gets no '&', and the secret follows with no separator: {a=1, b=2} with
            // secret k gives a=1&b=2k.
            if (iter.hasNext()) {
                buff.append(entry.getKey() + "=" + entry.getValue() + "&");
            } else {
                buff.append(entry.getKey() + "=" + entry.getValue());
            }
        }
        String bizValue = buff.append(appSecret).toString();

        return md5Encrypt(bizValue);
    }

    public static String md5Encrypt(String s) {
        // Empty or null input returns an empty string instead of a hash.
        if (TextUtils.isEmpty(s))
            return "";

        try {
            MessageDigest usercertdigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, which is UTF-8 on Android, so non-ASCII
            // values are hashed as UTF-8.
            byte[] usercertarr = usercertdigest.digest(s.getBytes());
            StringBuilder usercertenc = new StringBuilder("");
            String stmp = "";
            for (int n = 0; n < usercertarr.length; n++) {
                // Masking with 0xFF avoids sign extension, and a single digit gets a leading 0, so
                // the result is 32 lowercase hex characters; e.g. byte 0x0A becomes 0a, not a.
                stmp = Integer.toHexString(usercertarr[n] & 0xFF);
                usercertenc.append(stmp.length() == 1 ? "0" + stmp : stmp);
            }
            return usercertenc.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String generateSign(String appId, String signType, String sign, String tradeNo, String outTradeNo,
                                      String merchantId, String uid, String timestamp, String amount, String tradeType, String extend,
                                      String productCode, String paymentType, String limitPay) {
        JSONObject jsonParams = new JSONObject();
        try {
            // Empty or null fields are left out of both the JSON and the signed string.
            if (!TextUtils.isEmpty(appId)) {
                jsonParams.put("app_id", appId);
            }
            if (!TextUtils.isEmpty(signType)) {
                jsonParams.put("sign_type", signType);
            }
            if (!TextUtils.isEmpty(tradeNo)) {
                jsonParams.put("trade_no", tradeNo);
            }
            if (!TextUtils.isEmpty(outTradeNo)) {
                // The key names differ from the parameter names: outTradeNo is signed as
                // out_order_no and extend as exts.
                jsonParams.put("out_order_no", outTradeNo);
            }
            if (!TextUtils.isEmpty(merchantId)) {
                jsonParams.put("merchant_id", merchantId);
            }
            if (!TextUtils.isEmpty(uid)) {
                jsonParams.put("uid", uid);
            }
            if (!TextUtils.isEmpty(timestamp)) {
                jsonParams.put("timestamp", timestamp);
            }
            if (!TextUtils.isEmpty(amount)) {
                jsonParams.put("total_amount", amount);
            }
            if (!TextUtils.isEmpty(tradeType)) {
                jsonParams.put("trade_type", tradeType);
            }
            if (!TextUtils.isEmpty(extend)) {
                jsonParams.put("exts", extend);
            }
            if (!TextUtils.isEmpty(productCode)) {
                jsonParams.put("product_code", productCode);
            }
            if (!TextUtils.isEmpty(paymentType)) {
                jsonParams.put("payment_type", paymentType);
            }
            if (!TextUtils.isEmpty(limitPay)) {
                jsonParams.put("limit_pay", limitPay);
            }
            // An empty secret returns null rather than an unsigned digest, and so does a
            // JSONException while the object is being filled.
            if (!TextUtils.isEmpty(sign)) {
                return getSign(jsonParams, sign);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONArray toLimitPayJsonArray(ArrayList<String> limitPayArray) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < limitPayArray.size(); i++) {
            jsonArray.put(limitPayArray.get(i));
        }

        return jsonArray;
    }

    /**
     * Wraps the channel list, e.g. ["alipay"] becomes {"limit_pay_channel":["alipay"]}; null is
     * returned if the put fails.
     */
    public static JSONObject toLimitPayJson(ArrayList<String> limitPayArray) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = toLimitPayJsonArray(limitPayArray);
        try {
            jsonObject.put("limit_pay_channel", jsonArray);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
