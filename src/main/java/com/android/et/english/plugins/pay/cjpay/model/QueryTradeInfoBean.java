/*
 * Holds a trade number and an app id together with the process info that goes with that trade.
 */
package com.android.et.english.plugins.pay.cjpay.model;

public class QueryTradeInfoBean {
    public TTCJPayProcessInfo payProcessInfo;
    public String tradeNo;
    public String appId;
}
