/*
 * Holds a decode rectangle as fractions x, y, width and height of a pixel target size. scale
 * enlarges the rectangle about its centre, and getDesiredValue turns a fraction into pixels for a
 * given frame size.
 */
package com.bytedance.smash.journeyapps.barcodescanner;

public class DecodeArea {
    private float[] mProportion;
    private int[] mTargetSize;

    public DecodeArea(float x, float y, float width, float height, int defaultWidth, int defaultHeight) {
        mProportion = new float[4];
        mProportion[0] = x;
        mProportion[1] = y;
        mProportion[2] = width;
        mProportion[3] = height;

        mTargetSize = new int[2];
        mTargetSize[0] = defaultWidth;
        mTargetSize[1] = defaultHeight;
    }

    // 缩放
    public void scale(float ratio) {
        float x = (ratio - 1) / 2 * mProportion[2];
        float y = (ratio - 1) / 2 * mProportion[3];
        mProportion[0] -= x;
        mProportion[1] -= y;

        mProportion[2] *= ratio;
        mProportion[3] *= ratio;
    }

    public float getProportionByIndex(int index) {
        if (index >= 0 && index < mProportion.length) {
            return mProportion[index];
        }
        return -1;
    }

    /**
     * Even indices clamp to the target width and odd indices to the target height, and results
     * below zero become 0. For example, frame 1000 and x 0.2 give 200. An index outside 0 to 3
     * returns 0.
     */
    public int getDesiredValue(int index, int frameSize) {
        if (index < 0 || index > 3) {
            return 0;
        }
        int value = (int) (frameSize * mProportion[index]);
        if (value > mTargetSize[index % 2]) {
            value = mTargetSize[index % 2];
        }
        if (value < 0) {
            value = 0;
        }
        return value;
    }

}
