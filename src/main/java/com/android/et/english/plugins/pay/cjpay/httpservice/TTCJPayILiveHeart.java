/*
 * Contract for a repeating task that callers can start and stop.
 */
package com.android.et.english.plugins.pay.cjpay.httpservice;

public interface TTCJPayILiveHeart {
    /**
     * 心跳的开始和停止方法
     */
    void start();
    void stop();
}
