package com.android.et.english.plugins.pay.cjpay.session;

/**
 * One name=value pair of a string to sign.
 */
public class TTCJPairObject {
    private String name;
    private String value;

    public TTCJPairObject(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
