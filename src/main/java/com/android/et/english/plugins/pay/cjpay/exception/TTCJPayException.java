/*
 * Checked exception carrying only an int error resource id, set by the constructor and read
 * through getErrResId.
 */
package com.android.et.english.plugins.pay.cjpay.exception;

/**
 * 系统异常
 */

public class TTCJPayException extends Exception {
    private static final long serialVersionUID = 2553530176596096710L;

    private int mErrResId;

    public TTCJPayException(int errResId) {
        this.mErrResId = errResId;
    }

    public int getErrResId(){
        return mErrResId;
    }
}
