package com.ss.android.article.common.http;

/** A request the server answered with an error: its code and the tip text to show the user. */
public class ApiError extends Exception {
    public final int mErrorCode;
    public final String mErrorTips;

    public ApiError(int errorCode, String errorTips) {
        super(errorTips);
        mErrorCode = errorCode;
        mErrorTips = errorTips;
    }
}
