package com.alvabex.common.videocore.common;

/**
 * Told the device orientation, as an ActivityInfo screen orientation constant.
 */
public interface OnScreenOrientationChangedListener {
    void onScreenOrientationChanged(int orientation);
}
