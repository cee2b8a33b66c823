/*
 * Model of a trade query response. It holds a result code, discounts, per-channel payment amounts,
 * and merchant, trade, user and result-page info. The constructor fills every list and sub-object,
 * so reading from a fresh instance never meets null.
 */
package com.android.et.english.plugins.pay.cjpay.model;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TTCJPayTradeQueryResponseBean {

    public String code;
    public String msg;
    public ArrayList<TTCJPayDiscount> discount;
    public ArrayList<PayInfo> pay_info;
    public TTCJPayMerchantInfo merchant_info;
    public TTCJPayTradeInfo trade_info;
    public TTCJPayUserInfo user_info;
    public TTCJPayResultPageShowConf result_page_show_conf;



    /**
     * Lists start empty and objects start with default fields, so a response that omits a section
     * still reads as empty or zero values.
     */
    public TTCJPayTradeQueryResponseBean() {
        this.discount = new ArrayList();
        this.pay_info = new ArrayList();
        this.merchant_info = new TTCJPayMerchantInfo();
        this.trade_info = new TTCJPayTradeInfo();
        this.user_info = new TTCJPayUserInfo();
        this.result_page_show_conf = new TTCJPayResultPageShowConf();
    }

    /**
     * A static nested class, so it can be created without an enclosing response, unlike the inner
     * classes in the checkout bean.
     */
    public static class PayInfo {
        public int amount;
        public String paytype;

        /**
         * Produces JSON such as {"amount":100,"paytype":"x"}; a null paytype drops that key.
         */
        public String toJsonString() {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("amount", amount);
                jsonObject.put("paytype", paytype);
            } catch (JSONException e) {
                e.printStackTrace();

                // Returns an empty string on failure, matching TTCJPayTradeInfo.toJsonString.
                return "";
            }

            return jsonObject.toString();
        }
    }
}
