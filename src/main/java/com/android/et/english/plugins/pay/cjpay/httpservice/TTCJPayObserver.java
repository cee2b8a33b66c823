/*
 * Listener for named events with string-map details and for the final pay result.
 */
package com.android.et.english.plugins.pay.cjpay.httpservice;

import java.util.Map;

public interface TTCJPayObserver {
    void onEvent(String eventName, Map<String, String> map);
    void onPayCallback(TTCJPayResult result);
}
