/*
 * Contract for a sender of network requests, run synchronously or queued, with ways to cancel
 * them.
 */
package com.android.et.english.plugins.pay.cjpay.httpservice;

public interface TTCJPayINetProvider {

    void addRequest(TTCJPayINetRequest request);

    void addRequest(TTCJPayINetRequest request, boolean forceSync);

    void stopAll();

    void cancel();
}
