// Stands in for the downloader SDK's exception.BaseException: why a download failed.
package com.ss.android.socialbase.downloader.exception;

public class BaseException extends Exception {
    private int mErrorCode;

    public BaseException(String errorMessage) {
        super(errorMessage);
    }

    /** errorCode: the HTTP status of a refused download. */
    public BaseException(int errorCode, String errorMessage) {
        super(errorMessage);
        mErrorCode = errorCode;
    }

    /** 0 unless given. */
    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
