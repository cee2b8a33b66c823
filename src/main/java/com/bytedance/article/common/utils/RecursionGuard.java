/*
 * A flag that admits one entry at a time: tryEnter sets it and returns true only when clear, and
 * exit clears it.
 */
package com.bytedance.article.common.utils;

public class RecursionGuard {
    private boolean mIn;

    public RecursionGuard() {
        this(false);
    }

    public RecursionGuard(boolean in) {
        mIn = in;
    }

    public boolean tryEnter() {
        if (mIn) {
            return false;
        } else {
            mIn = true;
            return true;
        }
    }

    public void exit() {
        mIn = false;
    }
}
