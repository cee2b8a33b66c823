/*
 * Holds a page URL, two host strings, and a width and height that default to 300 by 203;
 * subclasses overwrite these fields in their constructors, and toString joins all five values into
 * one line.
 */
package com.bytedance.bdturing.domain;

public abstract class AbsSettingsData {

    public String mUrl = null;
    public String mHost = null;
    public String mBoeHost = null;
    public int mWidth = 300;
    public int mHeight = 203;

    @Override
    public String toString() {
        return "url = " + mUrl + ", host = " + mHost + ", boehost = "
                + mBoeHost + ", width = " + mWidth
                + ", height = " + mHeight;
    }
}
