/*
 * Pay outcome made of an int code, taken from the PAY_RESULT_ and related constants, plus an
 * optional string map of callback details. As a Parcelable it can be written to a Parcel and
 * rebuilt from one by Android.
 */
package com.android.et.english.plugins.pay.cjpay.httpservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class TTCJPayResult implements Parcelable {
    public static final int PAY_RESULT_SUCCEED = 0;
    public static final int PAY_RESULT_PROCESSING = 101;
    public static final int PAY_RESULT_FAILED = 102;
    public static final int PAY_RESULT_TIMEOUT = 103;
    public static final int PAY_RESULT_CANCELED = 104;
    public static final int PAY_CHECKOUT_COUNTER_TRIGGER_FAILED = 105;
    public static final int H5_TRIGGER_CALLBACK = 106;
    public static final int H5_TRIGGER_FAILED = 107;
    public static final int LOGIN_FAILURE = 108;
    public static final int PAY_NETWORK_ERROR = 109;
    public static final int PROGRESS_BAR_HIDE = 110;
    public static final int NOT_INSTALL = 111;

    /**
     * Defaults to PAY_RESULT_CANCELED (104) until setCode is called; volatile, so a code set on
     * one thread is seen by readers on another.
     */
    private volatile int mCode = PAY_RESULT_CANCELED;
    private Map<String, String> mCallBackInfo;

    public TTCJPayResult(){

    }

    /**
     * Reads fields in the same order writeToParcel writes them, code first and then the map, so
     * the two must change together.
     */
    protected TTCJPayResult(Parcel in) {
        mCode = in.readInt();
        mCallBackInfo = in.readHashMap(HashMap.class.getClassLoader());
    }

    public static final Creator<TTCJPayResult> CREATOR = new Creator<TTCJPayResult>() {
        @Override
        public TTCJPayResult createFromParcel(Parcel in) {
            return new TTCJPayResult(in);
        }

        @Override
        public TTCJPayResult[] newArray(int size) {
            return new TTCJPayResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCode);
        // A null map is written as null and comes back as null from readHashMap.
        dest.writeMap(mCallBackInfo);
    }

    public void setCode(int code) {
        this.mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    public void setCallBackInfo(Map<String, String> callBackInfo) {
        this.mCallBackInfo = callBackInfo;
    }

    public Map<String, String> getCallBackInfo() {
        return mCallBackInfo;
    }
}
