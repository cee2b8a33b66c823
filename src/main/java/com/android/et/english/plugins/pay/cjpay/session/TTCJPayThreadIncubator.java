package com.android.et.english.plugins.pay.cjpay.session;

/**
 * Work that start() runs once on a new background thread.
 */
public abstract class TTCJPayThreadIncubator implements Runnable {
    private static final TTCJPaySimpleThreadFactory sFactory = new TTCJPaySimpleThreadFactory("TTCJPay", false);

    public void start() {
        sFactory.newThread(this).start();
    }
}
