// Stands in for the effect manager's ExceptionResult: why a fetch failed.
package com.ss.android.ugc.effectmanager.common.task;

public class ExceptionResult {
    private final int mErrorCode;
    private final String mMsg;

    public ExceptionResult(int errorCode, String msg) {
        mErrorCode = errorCode;
        mMsg = msg;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getMsg() {
        return mMsg;
    }
}
