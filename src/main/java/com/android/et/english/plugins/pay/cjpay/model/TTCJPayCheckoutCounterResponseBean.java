/*
 * Data model for a checkout-counter response. It nests user, merchant, trade, process, discount,
 * pay-type, result-page and cash-desk display settings. Every nested object and list is created up
 * front, so a freshly built bean never holds null sub-objects. Several of these sub-types are
 * non-static inner classes, so each instance is bound to an enclosing response object.
 */
package com.android.et.english.plugins.pay.cjpay.model;

import java.util.ArrayList;

public class TTCJPayCheckoutCounterResponseBean {
    public String code;
    public String msg;
    public TTCJPayUserInfo user_info;
    public TTCJPayResultPageShowConf result_page_show_conf;
    public DiscountInfo discount_info;
    public PayTypeInfo paytype_info;
    public TTCJPayTradeInfo trade_info;
    public TTCJPayProcessInfo process_info;
    public TTCJPayMerchantInfo merchant_info;
    public CashDeskShowConf cashdesk_show_conf;


    /**
     * Creating every sub-object here lets code read nested fields, such as
     * paytype_info.ali_pay.title, without null checks when the response omitted a section.
     */
    public TTCJPayCheckoutCounterResponseBean() {
        this.cashdesk_show_conf = new CashDeskShowConf();
        this.discount_info = new DiscountInfo();
        this.merchant_info = new TTCJPayMerchantInfo();
        this.paytype_info = new PayTypeInfo();
        this.process_info = new TTCJPayProcessInfo();
        this.trade_info = new TTCJPayTradeInfo();
        this.user_info = new TTCJPayUserInfo();
        this.result_page_show_conf = new TTCJPayResultPageShowConf();
    }

    /**
     * Because this is an inner class, its constructor creates Theme and UserAgreement through the
     * same enclosing response instance.
     */
    public class CashDeskShowConf {
        public UserAgreement user_agreement;
        public Theme theme;
        /**
         * Flag that pairs with left_time; the shown code does not read either value.
         */
        public boolean whether_show_left_time;
        public long left_time;
        public String confirm_btn_desc;

        public CashDeskShowConf() {
            this.theme = new Theme();
            this.user_agreement = new UserAgreement();
        }
    }

    public class UserAgreement {
        public String title;
        public boolean default_choose;
        public String content_url;
    }

    public class Theme {
        public String button_color;
        public String font_color;
    }

    public class DiscountInfo {
        /**
         * Starts as an empty list rather than null, so iterating it with no discounts simply does
         * nothing.
         */
        public ArrayList<TTCJPayDiscount> discounts;
        public String status;
        public String msg;

        public DiscountInfo() {
            this.discounts = new ArrayList();
        }
    }

    public class PayTypeInfo {
        public AliPay ali_pay;
        public WxPay wx_pay;
        public Balance balance;
        public String default_pay_channel;
        /**
         * Starts empty; default_pay_channel is a separate string and nothing here checks that it
         * appears in this list.
         */
        public ArrayList<String> pay_channels;
        public int show_channel_num;

        /**
         * The three channel objects are created eagerly, so each one is always present even if
         * only some of them are listed in pay_channels.
         */
        public PayTypeInfo() {
            this.pay_channels = new ArrayList();
            this.ali_pay = new AliPay();
            this.wx_pay = new WxPay();
            this.balance = new Balance();
        }
    }

    public class AliPay {
        public String title;
        public String sub_title;
        public String icon_url;
        public String status;
        public String msg;
        public String account;
        public String account_name;
        public String need_pwd;
        public String mark;
    }

    public class WxPay {
        public String title;
        public String sub_title;
        public String icon_url;
        public String status;
        public String msg;
        public String need_pwd;
        public String mark;
    }

    public class Balance {
        public String title;
        public String icon_url;
        public String status;
        public String msg;
        public String need_pwd;
        public String mark;
        public String mobile_mask;
        public String balance_quota;
        /**
         * Amounts are kept as int, unlike balance_quota, which is kept as a String.
         */
        public int balance_amount;
        public int freezed_amount;
    }
}
