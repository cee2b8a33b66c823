/*
 * Turns the JSON bodies of three payment responses (checkout counter, trade confirm and trade
 * query) into their model beans. Each parser reads sections with the org.json opt accessors, so a
 * missing key gives an empty string, 0 or false rather than throwing, and a missing section leaves
 * the bean's own default for it. Some sections are copied field by field into nested objects the
 * fresh bean already holds. Others are built as new objects and assigned only when present.
 * Parsing a trade confirm also writes into the checkout bean held statically in TTCJPayUtils, and
 * only when one has been stored there.
 */
package com.android.et.english.plugins.pay.cjpay.utils;

import android.text.TextUtils;

import com.android.et.english.plugins.pay.cjpay.model.TTCJPayCheckoutCounterResponseBean;
import com.android.et.english.plugins.pay.cjpay.model.TTCJPayDiscount;
import com.android.et.english.plugins.pay.cjpay.model.TTCJPayMerchantInfo;
import com.android.et.english.plugins.pay.cjpay.model.TTCJPayProcessInfo;
import com.android.et.english.plugins.pay.cjpay.model.TTCJPayResultPageShowConf;
import com.android.et.english.plugins.pay.cjpay.model.TTCJPayTradeConfirmResponseBean;
import com.android.et.english.plugins.pay.cjpay.model.TTCJPayTradeInfo;
import com.android.et.english.plugins.pay.cjpay.model.TTCJPayTradeQueryResponseBean;
import com.android.et.english.plugins.pay.cjpay.model.TTCJPayUserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static parsers only; the one state they touch outside their return values is the write into
 * TTCJPayUtils in parseTradeConfirmResponse.
 */
public class TTCJPayResponseParseUtils {
    /**
     * resultJsonObject must be non-null, since every section is looked up before any check. Each
     * top-level section is fetched once up front and then handled in its own null-guarded block,
     * so any subset of sections may be absent.
     */
    public static TTCJPayCheckoutCounterResponseBean parseCheckoutCounterResponse(JSONObject resultJsonObject) {
        TTCJPayCheckoutCounterResponseBean responseBean = new TTCJPayCheckoutCounterResponseBean();

        // merchantInfo, tradeInfo and processInfo are filled in their matching blocks and attached
        // only when that section exists, replacing the object the bean was created with.
        TTCJPayMerchantInfo merchantInfo = new TTCJPayMerchantInfo();
        TTCJPayTradeInfo tradeInfo = new TTCJPayTradeInfo();
        TTCJPayUserInfo userInfo = new TTCJPayUserInfo();
        TTCJPayProcessInfo processInfo = new TTCJPayProcessInfo();
        JSONObject showConf = resultJsonObject.optJSONObject("cashdesk_show_conf");
        JSONObject merchantInfoJsonObject = resultJsonObject.optJSONObject("merchant_info");
        JSONObject payTypeJsonObject = resultJsonObject.optJSONObject("paytype_info");
        JSONObject processJSONObject = resultJsonObject.optJSONObject("process_info");
        JSONObject tradeInfoJSONObject = resultJsonObject.optJSONObject("trade_info");
        JSONObject userInfoJSONObject = resultJsonObject.optJSONObject("user_info");
        JSONObject discountJSONObject = resultJsonObject.optJSONObject("discount_info");

        // Written into the cashdesk_show_conf the new bean already holds, so those nested objects
        // must exist on a fresh bean. Without this section every field keeps its default; with it,
        // a missing left_time reads as 0 and a missing whether_show_left_time as false.
        if (showConf != null) {
            responseBean.cashdesk_show_conf.confirm_btn_desc = showConf.optString("confirm_btn_desc");
            responseBean.cashdesk_show_conf.whether_show_left_time = showConf.optBoolean("whether_show_left_time");
            responseBean.cashdesk_show_conf.left_time = showConf.optLong("left_time");
            // The agreement is optional; when absent, content_url, default_choose and title stay
            // at their defaults.
            JSONObject agreement = showConf.optJSONObject("user_agreement");
            if (agreement != null) {
                responseBean.cashdesk_show_conf.user_agreement.content_url = agreement.optString("content_url");
                responseBean.cashdesk_show_conf.user_agreement.default_choose = agreement.optBoolean("default_choose");
                responseBean.cashdesk_show_conf.user_agreement.title = agreement.optString("title");
            }
            // theme is read as text and then parsed again. This works whether the server sends a
            // nested object, for which optString yields its JSON text, or a string holding JSON.
            // For example, the text {"font_color":"x"} gives font_color "x" and an empty
            // button_color.
            String theme = showConf.optString("theme");
            if (!TextUtils.isEmpty(theme)) {
                try {
                    JSONObject themeObject = new JSONObject(theme);
                    responseBean.cashdesk_show_conf.theme.button_color = themeObject.optString("button_color");
                    responseBean.cashdesk_show_conf.theme.font_color = themeObject.optString("font_color");

                } catch (JSONException e) {
                    // Malformed theme text is only logged, so the rest of the response still
                    // parses and both theme colours keep their defaults.
                    e.printStackTrace();
                }
            }

        }
        if (merchantInfoJsonObject != null) {

            merchantInfo.ext_uid_type = merchantInfoJsonObject.optInt("ext_uid_type");
            merchantInfo.merchant_id = merchantInfoJsonObject.optString("merchant_id");
            merchantInfo.merchant_name = merchantInfoJsonObject.optString("merchant_name");
            merchantInfo.app_id = merchantInfoJsonObject.optString("app_id");

            // Assigned only here, so when merchant_info is absent the bean keeps the merchant
            // object it was constructed with.
            responseBean.merchant_info = merchantInfo;

        }

        // Channel blocks are filled independently, so a response offering only wx_pay leaves
        // ali_pay and balance at their defaults.
        if (payTypeJsonObject != null) {
            JSONObject aliPayObject = payTypeJsonObject.optJSONObject("ali_pay");
            JSONObject wxPayObject = payTypeJsonObject.optJSONObject("wx_pay");
            JSONObject quickPayObject = payTypeJsonObject.optJSONObject("quick_pay");
            JSONObject balanceObject = payTypeJsonObject.optJSONObject("balance");

            if (aliPayObject != null) {
                responseBean.paytype_info.ali_pay.account = aliPayObject.optString("account");
                responseBean.paytype_info.ali_pay.account_name = aliPayObject.optString("account_name");
                responseBean.paytype_info.ali_pay.mark = aliPayObject.optString("mark");
                responseBean.paytype_info.ali_pay.msg = aliPayObject.optString("msg");
                responseBean.paytype_info.ali_pay.status = aliPayObject.optString("status");
                responseBean.paytype_info.ali_pay.sub_title = aliPayObject.optString("sub_title");
                responseBean.paytype_info.ali_pay.title = aliPayObject.optString("title");
                responseBean.paytype_info.ali_pay.icon_url = aliPayObject.optString("icon_url");
                responseBean.paytype_info.ali_pay.need_pwd = aliPayObject.optString("need_pwd");
            }

            if (wxPayObject != null) {
                responseBean.paytype_info.wx_pay.mark = wxPayObject.optString("mark");
                responseBean.paytype_info.wx_pay.msg = wxPayObject.optString("msg");
                responseBean.paytype_info.wx_pay.status = wxPayObject.optString("status");
                responseBean.paytype_info.wx_pay.sub_title = wxPayObject.optString("sub_title");
                responseBean.paytype_info.wx_pay.title = wxPayObject.optString("title");
                responseBean.paytype_info.wx_pay.icon_url = wxPayObject.optString("icon_url");
                responseBean.paytype_info.wx_pay.need_pwd = wxPayObject.optString("need_pwd");
            }

            if (balanceObject != null) {
                // balance_amount and freezed_amount are read as ints while balance_quota stays
                // text; a missing amount reads as 0.
                responseBean.paytype_info.balance.balance_amount = balanceObject.optInt("balance_amount");
                responseBean.paytype_info.balance.balance_quota = balanceObject.optString("balance_quota");
                responseBean.paytype_info.balance.freezed_amount = balanceObject.optInt("freezed_amount");
                responseBean.paytype_info.balance.mark = balanceObject.optString("mark");
                responseBean.paytype_info.balance.msg = balanceObject.optString("msg");
                responseBean.paytype_info.balance.icon_url = balanceObject.optString("icon_url");
                responseBean.paytype_info.balance.status = balanceObject.optString("status");
                responseBean.paytype_info.balance.title = balanceObject.optString("title");
                responseBean.paytype_info.balance.need_pwd = balanceObject.optString("need_pwd");
                responseBean.paytype_info.balance.mobile_mask = balanceObject.optString("mobile_mask");
            }


            // Read whenever paytype_info exists, even if none of the channel objects above were
            // present.
            responseBean.paytype_info.default_pay_channel = payTypeJsonObject.optString("default_pay_channel");

            JSONArray pay_channels = payTypeJsonObject.optJSONArray("pay_channels");

            // Entries are appended in server order onto the bean's existing list, so
            // ["wx_pay","ali_pay"] adds wx_pay and then ali_pay. optString turns any non-string
            // entry into its text form.
            if (pay_channels != null) {
                for (int i = 0; i < pay_channels.length(); i++) {
                    responseBean.paytype_info.pay_channels.add(pay_channels.optString(i));
                }
            }

            responseBean.paytype_info.show_channel_num = payTypeJsonObject.optInt("show_channel_num");

        }

        // process_info is replaced only when present. parseTradeConfirmResponse later overwrites
        // the same three fields on the checkout bean stored in TTCJPayUtils.
        if (processJSONObject != null) {
            processInfo.create_time = processJSONObject.optLong("create_time");
            processInfo.process_id = processJSONObject.optString("process_id");
            processInfo.process_info = processJSONObject.optString("process_info");

            responseBean.process_info = processInfo;
        }

        // Read outside any guard, so a response carrying only code and msg still yields a bean,
        // with empty strings when they are missing.
        responseBean.code = resultJsonObject.optString("code");
        responseBean.msg = resultJsonObject.optString("msg");

        if (tradeInfoJSONObject != null) {
            // Times are read as longs and trade_amount as an int; a missing expire_time, for
            // example, becomes 0.
            tradeInfo.create_time = tradeInfoJSONObject.optLong("create_time");
            tradeInfo.expire_time = tradeInfoJSONObject.optLong("expire_time");
            tradeInfo.out_trade_no = tradeInfoJSONObject.optString("out_trade_no");
            tradeInfo.trade_amount = tradeInfoJSONObject.optInt("trade_amount");
            tradeInfo.trade_desc = tradeInfoJSONObject.optString("trade_desc");
            tradeInfo.trade_name = tradeInfoJSONObject.optString("trade_name");
            tradeInfo.trade_no = tradeInfoJSONObject.optString("trade_no");
            tradeInfo.trade_status = tradeInfoJSONObject.optString("trade_status");
            tradeInfo.trade_time = tradeInfoJSONObject.optLong("trade_time");
            tradeInfo.trade_type = tradeInfoJSONObject.optString("trade_type");

            responseBean.trade_info = tradeInfo;
        }

        // Copied straight into the bean's own user_info object rather than a local holder, so no
        // assignment follows.
        if (userInfoJSONObject != null) {
            responseBean.user_info.mid = userInfoJSONObject.optString("mid");
            responseBean.user_info.uid = userInfoJSONObject.optString("uid");
            responseBean.user_info.auth_status = userInfoJSONObject.optString("auth_status");
            responseBean.user_info.auth_url = userInfoJSONObject.optString("auth_url");
            responseBean.user_info.certificate_num = userInfoJSONObject.optString("certificate_num");
            responseBean.user_info.certificate_type = userInfoJSONObject.optString("certificate_type");
            responseBean.user_info.m_name = userInfoJSONObject.optString("m_name");
            responseBean.user_info.uid_type = userInfoJSONObject.optInt("uid_type");
            responseBean.user_info.find_pwd_url = userInfoJSONObject.optString("find_pwd_url");
            responseBean.user_info.pwd_status = userInfoJSONObject.optString("pwd_status");
            responseBean.user_info.bind_url = userInfoJSONObject.optString("bind_url");
            responseBean.user_info.declive_url = userInfoJSONObject.optString("declive_url");

        }
        // msg and status of discount_info are read even when the discounts array is missing. The
        // list can therefore stay unchanged while status is still filled.
        if (discountJSONObject != null) {
            JSONArray discountArray = discountJSONObject.optJSONArray("discounts");
            if (discountArray != null) {
                for (int i = 0; i < discountArray.length(); i++) {
                    // Each element is taken as a JSON object. A null from opt is skipped, so the
                    // remaining discounts are still added in array order.
                    JSONObject discountObject = (JSONObject) discountArray.opt(i);
                    if (discountObject != null) {
                        TTCJPayDiscount discount = new TTCJPayDiscount();
                        discount.merchant_id = discountObject.optString("merchant_id");
                        discount.merchant_id = discountObject.optString("merchant_id");
                        discount.discount_amount = discountObject.optInt("discount_amount");
                        discount.status = discountObject.optString("status");
                        discount.msg = discountObject.optString("msg");
                        discount.uid = discountObject.optString("uid");
                        discount.discount_name = discountObject.optString("discount_name");
                        discount.discount_id = discountObject.optString("discount_id");
                        discount.discount_type = discountObject.optString("discount_type");
                        discount.discount_begin_time = discountObject.optLong("discount_begin_time");
                        discount.discount_end_time = discountObject.optLong("discount_end_time");
                        discount.discount_rule_desc = discountObject.optString("discount_rule_desc");
                        discount.enable_overlap = discountObject.optString("enable_overlap");
                        discount.discount_abstract = discountObject.optString("discount_abstract");
                        discount.discount_exts = discountObject.optString("discount_exts");
                        // Unlike the trade query parser, this one also reads reached_amount,
                        // min_payed_amount and max_deduction_amount, each 0 when missing.
                        discount.reached_amount = discountObject.optInt("reached_amount");
                        discount.min_payed_amount = discountObject.optInt("min_payed_amount");
                        discount.max_deduction_amount = discountObject.optInt("max_deduction_amount");

                        responseBean.discount_info.discounts.add(discount);
                    }
                }
            }

            responseBean.discount_info.msg = discountJSONObject.optString("msg");
            responseBean.discount_info.status = discountJSONObject.optString("status");

        }

        // Parsed the same way as in parseTradeQueryResponse; keep the two blocks in step when
        // changing banner or result-page fields.
        JSONObject resultPageObject = resultJsonObject.optJSONObject("result_page_show_conf");

        if (resultPageObject != null) {
            JSONArray bannerArray = resultPageObject.optJSONArray("discount_banner");
            // The length check only skips an empty array. Each element is read with optJSONObject
            // and used directly as a banner object, appended in array order.
            if (bannerArray != null && bannerArray.length() > 0) {
                for (int i = 0; i < bannerArray.length(); i++) {
                    JSONObject banneObject = bannerArray.optJSONObject(i);
                    TTCJPayResultPageShowConf.DiscountBanner discountBanner = new TTCJPayResultPageShowConf.DiscountBanner();
                    discountBanner.banner = banneObject.optString("banner");
                    discountBanner.url = banneObject.optString("url");

                    responseBean.result_page_show_conf.discount_banner.add(discountBanner);
                }
            }

            // When absent, remain_time and query_result_times default to 0 and the three success
            // texts to empty strings.
            responseBean.result_page_show_conf.remain_time = resultPageObject.optInt("remain_time");
            responseBean.result_page_show_conf.success_desc = resultPageObject.optString("success_desc");
            responseBean.result_page_show_conf.success_url = resultPageObject.optString("success_url");
            responseBean.result_page_show_conf.success_btn_desc = resultPageObject.optString("success_btn_desc");
            responseBean.result_page_show_conf.query_result_times = resultPageObject.optInt("query_result_times");
        }
        return responseBean;
    }

    /**
     * Builds a new confirm bean; responseObject must be non-null. Besides the returned bean, it
     * updates shared checkout state as noted below.
     */
    public static TTCJPayTradeConfirmResponseBean parseTradeConfirmResponse(JSONObject responseObject) {

        TTCJPayTradeConfirmResponseBean bean = new TTCJPayTradeConfirmResponseBean();

        bean.code = responseObject.optString("code");
        bean.msg = responseObject.optString("msg");
        // jump_url and pay_flow_no are empty strings when absent, and the password retry and lock
        // counts are 0.
        bean.jump_url = responseObject.optString("jump_url");
        bean.pay_flow_no = responseObject.optString("pay_flow_no");
        bean.pwd_left_retry_time = responseObject.optInt("pwd_left_retry_time");
        bean.pwd_left_lock_time = responseObject.optInt("pwd_left_lock_time");
        bean.pwd_left_lock_time_desc = responseObject.optString("pwd_left_lock_time_desc");
        JSONObject channelInfoObject = responseObject.optJSONObject("channel_info");
        // channel_data is kept as raw text, not parsed. When channel_info is absent, both channel
        // fields keep the bean's defaults.
        if (channelInfoObject != null) {
            bean.channel_info.channel_data = channelInfoObject.optString("channel_data");
            bean.channel_info.pay_type = channelInfoObject.optString("pay_type");
        }
        JSONObject processObject = responseObject.optJSONObject("process_info");
        // The process values are not stored on the returned bean. Instead they overwrite
        // process_info of the checkout bean held in TTCJPayUtils.checkoutResponseBean, and only
        // when that bean exists, so the stored checkout state carries the process id from the
        // latest confirm response. That stored bean's process_info must be non-null here.
        if (processObject != null && TTCJPayUtils.checkoutResponseBean != null) {
            TTCJPayUtils.checkoutResponseBean.process_info.create_time = processObject.optLong("create_time");
            TTCJPayUtils.checkoutResponseBean.process_info.process_id = processObject.optString("process_id");
            TTCJPayUtils.checkoutResponseBean.process_info.process_info = processObject.optString("process_info");
        }

        return bean;
    }

    /**
     * resultJSONObject must be non-null. Reads a narrower field set than the checkout parser:
     * merchant_info has no app_id and user_info has no URL or password fields, while trade_info
     * adds return_url.
     */
    public static TTCJPayTradeQueryResponseBean parseTradeQueryResponse(JSONObject resultJSONObject) {
        TTCJPayTradeQueryResponseBean responseBean = new TTCJPayTradeQueryResponseBean();
        responseBean.code = resultJSONObject.optString("code");
        responseBean.msg = resultJSONObject.optString("msg");
        // Discounts come from a top-level "discount" array here, not discount_info.discounts. The
        // amount-limit fields are not read, and each element from optJSONObject is used directly.
        JSONArray discountArray = resultJSONObject.optJSONArray("discount");
        if (discountArray != null && discountArray.length() > 0) {
            for (int i = 0; i < discountArray.length(); i++) {
                JSONObject discountJSONObject = discountArray.optJSONObject(i);
                TTCJPayDiscount discount = new TTCJPayDiscount();
                discount.discount_abstract = discountJSONObject.optString("discount_abstract");
                discount.discount_amount = discountJSONObject.optInt("discount_amount");
                discount.discount_begin_time = discountJSONObject.optLong("discount_begin_time");
                discount.discount_end_time = discountJSONObject.optLong("discount_end_time");
                discount.discount_exts = discountJSONObject.optString("discount_exts");
                discount.discount_id = discountJSONObject.optString("discount_id");
                discount.discount_name = discountJSONObject.optString("discount_name");
                discount.discount_rule_desc = discountJSONObject.optString("discount_rule_desc");
                discount.discount_type = discountJSONObject.optString("discount_type");
                discount.enable_overlap = discountJSONObject.optString("enable_overlap");
                discount.merchant_id = discountJSONObject.optString("merchant_id");
                discount.msg = discountJSONObject.optString("msg");
                discount.status = discountJSONObject.optString("status");
                discount.uid = discountJSONObject.optString("uid");
                responseBean.discount.add(discount);
            }

        }

        // Only three merchant fields are copied, into the bean's existing merchant_info; without
        // the section they keep their defaults.
        JSONObject merchantJSONObject = resultJSONObject.optJSONObject("merchant_info");
        if (merchantJSONObject != null) {
            responseBean.merchant_info.ext_uid_type = merchantJSONObject.optInt("ext_uid_type");
            responseBean.merchant_info.merchant_id = merchantJSONObject.optString("merchant_id");
            responseBean.merchant_info.merchant_name = merchantJSONObject.optString("merchant_name");
        }

        JSONArray payInfoArray = resultJSONObject.optJSONArray("pay_info");

        // Each element becomes one PayInfo in array order. For example,
        // [{"amount":100,"paytype":"balance"}] adds one entry with amount 100, and a missing
        // amount reads as 0.
        if (payInfoArray != null && payInfoArray.length() > 0) {
            for (int i = 0; i < payInfoArray.length(); i++) {
                JSONObject payInfoJSONObject = payInfoArray.optJSONObject(i);
                TTCJPayTradeQueryResponseBean.PayInfo bean = new TTCJPayTradeQueryResponseBean.PayInfo();
                bean.amount = payInfoJSONObject.optInt("amount");
                bean.paytype = payInfoJSONObject.optString("paytype");
                responseBean.pay_info.add(bean);
            }
        }

        JSONObject tradeInfoJSONObject = resultJSONObject.optJSONObject("trade_info");
        if (tradeInfoJSONObject != null) {
            responseBean.trade_info.create_time = tradeInfoJSONObject.optLong("create_time");
            responseBean.trade_info.expire_time = tradeInfoJSONObject.optLong("expire_time");
            responseBean.trade_info.out_trade_no = tradeInfoJSONObject.optString("out_trade_no");
            // return_url is read only by this parser; the checkout parser skips it.
            responseBean.trade_info.return_url = tradeInfoJSONObject.optString("return_url");
            responseBean.trade_info.trade_amount = tradeInfoJSONObject.optInt("trade_amount");
            responseBean.trade_info.trade_desc = tradeInfoJSONObject.optString("trade_desc");
            responseBean.trade_info.trade_name = tradeInfoJSONObject.optString("trade_name");
            responseBean.trade_info.trade_no = tradeInfoJSONObject.optString("trade_no");
            responseBean.trade_info.trade_status = tradeInfoJSONObject.optString("trade_status");
            responseBean.trade_info.trade_time = tradeInfoJSONObject.optLong("trade_time");
            responseBean.trade_info.trade_type = tradeInfoJSONObject.optString("trade_type");
        }

        JSONObject userInfoJSONObject = resultJSONObject.optJSONObject("user_info");

        // Only identity and certification fields are read, so any other user_info fields keep
        // their defaults.
        if (userInfoJSONObject != null) {
            responseBean.user_info.auth_status = userInfoJSONObject.optString("auth_status");
            responseBean.user_info.certificate_num = userInfoJSONObject.optString("certificate_num");
            responseBean.user_info.certificate_type = userInfoJSONObject.optString("certificate_type");
            responseBean.user_info.m_name = userInfoJSONObject.optString("m_name");
            responseBean.user_info.mid = userInfoJSONObject.optString("mid");
            responseBean.user_info.uid = userInfoJSONObject.optString("uid");
            responseBean.user_info.uid_type = userInfoJSONObject.optInt("uid_type");
        }

        JSONObject resultPageObject = resultJSONObject.optJSONObject("result_page_show_conf");

        // The banner list is appended in array order, and an empty or missing array adds nothing.
        if (resultPageObject != null) {
            JSONArray bannerArray = resultPageObject.optJSONArray("discount_banner");
            if (bannerArray != null && bannerArray.length() > 0) {
                for (int i = 0; i < bannerArray.length(); i++) {
                    JSONObject banneObject = bannerArray.optJSONObject(i);
                    TTCJPayResultPageShowConf.DiscountBanner discountBanner = new TTCJPayResultPageShowConf.DiscountBanner();
                    discountBanner.banner = banneObject.optString("banner");
                    discountBanner.url = banneObject.optString("url");

                    responseBean.result_page_show_conf.discount_banner.add(discountBanner);
                }
            }

            // Same defaults as in the checkout parser: 0 for remain_time and query_result_times,
            // and empty texts, when missing.
            responseBean.result_page_show_conf.remain_time = resultPageObject.optInt("remain_time");
            responseBean.result_page_show_conf.success_desc = resultPageObject.optString("success_desc");
            responseBean.result_page_show_conf.success_url = resultPageObject.optString("success_url");
            responseBean.result_page_show_conf.success_btn_desc = resultPageObject.optString("success_btn_desc");
            responseBean.result_page_show_conf.query_result_times = resultPageObject.optInt("query_result_times");
        }
        return responseBean;
    }
}
