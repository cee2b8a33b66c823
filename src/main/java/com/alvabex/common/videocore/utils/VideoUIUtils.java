package com.alvabex.common.videocore.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size as held in portrait, whichever way the device is turned.
 */
public class VideoUIUtils {

    public static int getScreenPortraitWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    public static int getScreenPortraitHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.max(dm.widthPixels, dm.heightPixels);
    }
}
