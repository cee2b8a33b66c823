/*
 * Display settings for the payment result page, including a list of discount banners.
 */
package com.android.et.english.plugins.pay.cjpay.model;

import java.util.ArrayList;

public class TTCJPayResultPageShowConf {
    public String success_btn_desc;
    public String success_url;
    public int remain_time;
    public String success_desc;
    public ArrayList<DiscountBanner> discount_banner;
    public int query_result_times;

    public static class DiscountBanner {
        public String banner;
        public String url;
    }

    /**
     * The banner list starts empty rather than null, so callers can iterate it without checking.
     */
    public TTCJPayResultPageShowConf() {
        this.discount_banner = new ArrayList();
    }
}
