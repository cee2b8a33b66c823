/*
 * Response to a trade confirmation: a result code and message, password retry and lock state, a
 * pay flow number, a jump URL and channel data.
 */
package com.android.et.english.plugins.pay.cjpay.model;

public class TTCJPayTradeConfirmResponseBean {
    public String code;
    public String msg;
    public int pwd_left_retry_time;
    public int pwd_left_lock_time;
    public String pwd_left_lock_time_desc;
    public ChannelInfo channel_info;
    public String pay_flow_no;
    public String jump_url;

    /**
     * channel_info is created up front so that its fields can be read without a null check.
     */
    public TTCJPayTradeConfirmResponseBean () {
        this.channel_info = new ChannelInfo();
    }

    public class ChannelInfo {
        public String pay_type;
        public String channel_data;
    }
}
