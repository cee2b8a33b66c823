/*
 * Holds one camera frame, its bytes, width, height and format, which are set once in the
 * constructor and have no setters. The preview callback hands it to the decoder, which reads the
 * bytes and the dimensions; the array is kept as given, not copied.
 */
package com.bytedance.smash.journeyapps.barcodescanner;

/**
 * 描述：待解析数据
 */
public class SourceData {

    private byte[] mData;
    private int mFormat;
    private int mHeight;
    private int mWidth;

    public SourceData(byte[] data, int width, int height, int format) {
        mData = data;
        mHeight = height;
        mWidth = width;
        mFormat = format;
    }

    public byte[] getData() {
        return mData;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getFormat() {
        return mFormat;
    }
}
