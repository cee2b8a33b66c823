/*
 * Identifies the merchant and app for a trade, plus an external uid type.
 */
package com.android.et.english.plugins.pay.cjpay.model;

public class TTCJPayMerchantInfo {
    public String app_id;
    public String merchant_id;
    public String merchant_name;
    public int ext_uid_type;
}
