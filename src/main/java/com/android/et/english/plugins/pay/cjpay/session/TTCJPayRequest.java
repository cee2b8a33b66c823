/*
 * Parses the payment JSON into one flat request object. sdk_info supplies the provider fields such
 * as sign, prepay id, order info and cashier url, while trade_info supplies the signature and
 * callback fields and can override the pay type. When both blocks exist, it also builds
 * validateStr, a sorted name=value string made of the sign plus the fields of trade_info. Parsing
 * never throws: any error keeps the fields set up to that point and returns the object.
 */
package com.android.et.english.plugins.pay.cjpay.session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 支付请求
 *
 *
 */
public class TTCJPayRequest {

    //交易类型
    public int type;
    //签名信息
    public String sign;
    //时间戳
    public String timestamp;
    //随机字符串
    public String nonceStr;
    //包
    public String pkg;
    //商户ID
    public String partnerId;
    //应用ID
    public String appId;
    //订单ID
    public String prepayId;
    //支付宝订单信息
    public String orderInfo;
    //支付收银台地址
    public String url;
    //验证字符串
    public String validateStr;
    //toutiao 签名
    public String ttSign;
    //toutiao 回调地址
    public String callbackUrl;
    //toutiao 签名类型
    public String ttSignType;
    //签名类型
    public String signType;

    public static TTCJPayRequest parse(String jsonStr) {
        TTCJPayRequest request = new TTCJPayRequest();
        try {
            // A missing data object leaves every field at its default, including type 0, which
            // TTCJPayManager rejects as unsupported.
            JSONObject json = new JSONObject(jsonStr);
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                JSONObject sinkInfo = data.optJSONObject("sdk_info");
                JSONObject tradeInfo = data.optJSONObject("trade_info");
                // getInt throws when pay_way is missing or not a number, which stops parsing with
                // type still 0.
                request.type = data.getInt("pay_way");

                if (sinkInfo != null) {
                    // optString returns an empty string for absent keys, so missing sdk_info
                    // fields are empty rather than null.
                    request.sign = sinkInfo.optString("sign");
                    request.pkg = sinkInfo.optString("package");
                    request.timestamp = sinkInfo.optString("timestamp");
                    request.partnerId = sinkInfo.optString("partnerid");
                    request.appId = sinkInfo.optString("appid");
                    request.prepayId = sinkInfo.optString("prepayid");
                    request.nonceStr = sinkInfo.optString("noncestr");
                    request.signType = sinkInfo.optString("sign_type");
                    request.orderInfo = sinkInfo.optString("order_info");
                    request.url = sinkInfo.optString("url");
                }

                if (tradeInfo != null) {
                    request.ttSign = tradeInfo.optString("tt_sign");
                    request.callbackUrl = tradeInfo.optString("call_back_url");
                    // The way value from trade_info replaces pay_way and defaults to 1 (WeChat)
                    // when trade_info has no way key.
                    request.type = tradeInfo.optInt("way", 1);
                    request.ttSignType = tradeInfo.optString("tt_sign_type");
                }
                if (sinkInfo != null && tradeInfo != null) {
                    List<TTCJPairObject> dataList = new ArrayList<>();
                    // The copy lets the signature keys be removed without changing tradeInfo.
                    JSONObject orderInfo = new JSONObject(tradeInfo.toString());
                    dataList.add(new TTCJPairObject("sign", request.sign));
                    //清除TTSIGN加入内容
                    orderInfo.remove("tt_sign");
                    orderInfo.remove("tt_sign_type");
                    Iterator<String> keys = orderInfo.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Keys are lowercased before sorting, and values come from optString, so
                        // numbers are added as their text.
                        dataList.add(new TTCJPairObject(key.toLowerCase(), orderInfo.optString(key, "")));
                    }
                    //按名称进行排序
                    Collections.sort(dataList, new Comparator<TTCJPairObject>() {
                        @Override
                        public int compare(TTCJPairObject o1, TTCJPairObject o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });
                    //重新连接数据
                    StringBuilder orderBuilder = new StringBuilder();
                    boolean isFirst = true;
                    // Example: sign S with trade_info {way:2, Amount:10, tt_sign:x} gives
                    // amount=10&sign=S&way=2.
                    for (TTCJPairObject item : dataList) {
                        if (!isFirst) {
                            orderBuilder.append("&");
                        }

                        isFirst = false;
                        orderBuilder.append(item.getName());
                        orderBuilder.append("=");
                        orderBuilder.append(item.getValue());
                    }

                    request.validateStr = orderBuilder.toString();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return request;
    }

}
